/*
 * Holds one Russian checkers table: two UUID seats with display names, the running game, the
 * selected square, a wager pot and a leaderboard. On the server, clicks enter through interact,
 * which seats players, swaps a human in for a bot before a game, and turns hit points into
 * selections and moves; bots move through playBotTurn instead. Each state change ends in sync,
 * which marks the entity for saving and pushes a block update so clients receive the clientState
 * snapshot. The State record and its MAP_CODEC carry every persisted field, and apply restores
 * them on load.
 */
package dev.prilalio.durakpp.block;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.prilalio.durakpp.Mino;
import dev.prilalio.durakpp.checkers.CheckersBot;
import dev.prilalio.durakpp.checkers.RussianCheckersGame;
import dev.prilalio.durakpp.platform.multiver.PlayerShim;
import dev.prilalio.durakpp.wager.TableLeaderboard;
import dev.prilalio.durakpp.wager.TableWagerPot;
import dev.prilalio.durakpp.wager.WagerClientSync;
import dev.prilalio.durakpp.wager.WagerServerConfig;

import java.util.Collection;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4844;
import net.minecraft.class_7225;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BlockEntityCheckersTable extends class_2586 implements WaitingSeatTable, WagerTable {
    /**
     * This is replaced by a fresh game on start, leave, stop, adminReset and replaceBot.
     */
    public RussianCheckersGame game = new RussianCheckersGame();
    /**
     * Incremented on every apply, and nowhere else in this class; it is never persisted.
     */
    public int renderRevision;
    public @Nullable UUID whitePlayer;
    public @Nullable UUID blackPlayer;
    public String whiteName = "";
    public String blackName = "";
    /**
     * Square index y * 8 + x of the chosen piece, or -1 for none. For example, x 3 and y 2 give
     * 19.
     */
    public int selected = -1;
    public boolean active;
    /**
     * The game time at which the last game ended, or -1 for none. finishGame and surrender set it,
     * and botRematchReady stamps it if a finished game still has -1.
     */
    public long finishedAt = -1L;
    /**
     * Cleared by start and set through markWagerResultSettled, so each new game can be settled
     * once.
     */
    public boolean resultSettled;
    public TableWagerPot wagerPot = new TableWagerPot();
    public TableLeaderboard leaderboard = new TableLeaderboard();

    public BlockEntityCheckersTable(class_2338 pos, class_2680 state) {
        super(Mino.BLOCK_ENTITY_TYPE_CHECKERS_TABLE.get(), pos, state);
    }

    public void interact(class_3222 player, class_243 hit) {
        UUID id = player.method_5667();
        // White is filled first, then black by a different player. Each join only seats the player
        // and returns; play waits for start.
        if (whitePlayer == null && !id.equals(blackPlayer)) {
            whitePlayer = id;
            whiteName = player.method_7334().name();
            tell(player, "game.durakpp.checkers.joined_white");
            sync();
            return;
        }
        if (blackPlayer == null && !id.equals(whitePlayer)) {
            blackPlayer = id;
            blackName = player.method_7334().name();
            tell(player, "game.durakpp.checkers.joined_black");
            sync();
            return;
        }
        // When both seats are taken and no game runs, an outsider may take over a bot's seat.
        if (!active && !hasPlayer(id) && replaceBot(player)) return;
        if (blackPlayer == null) {
            tell(player, "game.durakpp.checkers.waiting");
            return;
        }
        if (!active) {
            tell(player, isFinished() ? "game.durakpp.checkers.finished" : "game.durakpp.board.waiting_start");
            return;
        }
        // This handles a game that reports finished while still marked active: finishGame clears
        // active and settles wagers before the reply.
        if (game.finished()) {
            finishGame();
            tell(player, "game.durakpp.checkers.finished");
            return;
        }
        if (!isTurn(id)) {
            tell(player, "game.durakpp.checkers.not_your_turn");
            return;
        }
        // Map the hit point to one of the 8x8 squares as drawn: 0.23 wide, from 0.08 to 1.92.
        int x = Math.min(7, Math.max(0, (int) Math.floor((hit.field_1352 - method_11016().method_10263() - 0.08) / 0.23)));
        // For example, a hit 1.3 blocks past the core gives (1.3 - 0.08) / 0.23 = 5.3, which floors
        // to cell 5. Hits on the margins are clamped to 0 and 7.
        int y = Math.min(7, Math.max(0, (int) Math.floor((hit.field_1350 - method_11016().method_10260() - 0.08) / 0.23)));
        // Square coordinates from the hit, clamped to 0..7 as shown above.
        RussianCheckersGame.Piece piece = game.at(x, y);
        // With nothing selected, a click only selects one of the side-to-move's own pieces. Clicks
        // on empty or opposing squares are ignored without a message.
        if (selected < 0) {
            if (piece != RussianCheckersGame.Piece.EMPTY && piece.color() == game.turn()) {
                selected = y * 8 + x;
                sync();
            }
            return;
        }
        // Decodes the stored index. For example, 19 gives sx 3 and sy 2.
        int sx = selected % 8;
        int sy = selected / 8;
        // A move is matched only by its from and to squares among the legal moves, and the first
        // match wins.
        RussianCheckersGame.Move move = game.legalMoves().stream().filter(m -> m.fromX() == sx && m.fromY() == sy && m.toX() == x && m.toY() == y).findFirst().orElse(null);
        if (move != null) {
            game.play(move);
            // Instead of clearing the selection, the game's forcedIndex decides which square stays
            // selected after the move.
            selected = game.forcedIndex();
            sync();
            if (game.finished()) {
                finishGame();
                announce();
            }
            return;
        }
        // A click that is not a legal target but lands on the mover's own piece switches the
        // selection. Anything else keeps the old selection and reports an invalid move.
        if (piece != RussianCheckersGame.Piece.EMPTY && piece.color() == game.turn()) {
            selected = y * 8 + x;
            sync();
        } else tell(player, "game.durakpp.checkers.invalid_move");
    }

    /**
     * Returns true at once if the bot is already seated. It fails while a game runs or when both
     * seats are full, and fills white before black.
     */
    public boolean joinBot(UUID id, String name) {
        if (hasPlayer(id)) return true;
        if (active) return false;
        if (whitePlayer == null) {
            whitePlayer = id;
            whiteName = name;
        } else if (blackPlayer == null) {
            blackPlayer = id;
            blackName = name;
        } else return false;
        sync();
        return true;
    }

    public boolean hasPlayer(UUID id) {
        return id.equals(whitePlayer) || id.equals(blackPlayer);
    }

    /**
     * The side to move picks which seat is compared with id. The move is refused unless a game is
     * active, not finished, and has a black seat.
     */
    public boolean isTurn(UUID id) {
        return active && !game.finished() && blackPlayer != null && id.equals(game.turn() == RussianCheckersGame.Color.WHITE ? whitePlayer : blackPlayer);
    }

    /**
     * CheckersBot.choose may give null and play may refuse. Only a played move clears the
     * selection, unlike human moves, which take forcedIndex.
     */
    public boolean playBotTurn(UUID id) {
        if (!isTurn(id)) return false;
        RussianCheckersGame.Move move = CheckersBot.choose(game);
        if (move != null && game.play(move)) {
            selected = -1;
            sync();
            if (game.finished()) {
                finishGame();
                announce();
            }
            return true;
        }
        return false;
    }

    /**
     * Leaving mid-game forfeits: active drops and the pot goes to the other seat. Leaving between
     * games only refunds the leaver's own wager. Either way the seat is freed and the board reset.
     */
    public void leave(UUID id) {
        if (!hasPlayer(id)) return;
        if (active) {
            active = false;
            settleWagers(id.equals(whitePlayer) ? blackPlayer : whitePlayer);
        } else refundWager(id);
        if (id.equals(whitePlayer)) {
            whitePlayer = null;
            whiteName = "";
        }
        if (id.equals(blackPlayer)) {
            blackPlayer = null;
            blackName = "";
        }
        active = false;
        finishedAt = -1L;
        game = new RussianCheckersGame();
        selected = -1;
        sync();
    }

    public boolean canStart() {
        return !this.active && this.whitePlayer != null && this.blackPlayer != null;
    }

    /**
     * True also after a surrender, where the game itself is not finished but finishedAt was
     * recorded while inactive.
     */
    public boolean isFinished() {
        return this.game.finished() || !this.active && this.finishedAt >= 0L;
    }

    public boolean allPlayersAreBots() {
        return this.whitePlayer != null && this.blackPlayer != null && BoardBotSupport.isBot(this.field_11863, this.whitePlayer, this.method_11016()) && BoardBotSupport.isBot(this.field_11863, this.blackPlayer, this.method_11016());
    }

    /**
     * Only a seated player can start, with both seats filled, no game running and wagersReady
     * true. resultSettled is cleared so the new result can be settled.
     */
    public void start(UUID id) {
        if (!hasPlayer(id) || !canStart() || !wagersReady()) return;
        game = new RussianCheckersGame();
        selected = -1;
        active = true;
        resultSettled = false;
        finishedAt = -1L;
        sync();
    }

    /**
     * Only bot-versus-bot games can be stopped. The bot demo is paused and the board discarded
     * without settling wagers.
     */
    public void stop(UUID id) {
        if (!active || !allPlayersAreBots()) return;
        BotDemoControl.pause(this);
        active = false;
        finishedAt = -1L;
        game = new RussianCheckersGame();
        selected = -1;
        sync();
    }

    /**
     * Frees only the caller's own seat, and only between games, so leave takes its refund path.
     */
    public void resetSeats(UUID id) {
        if (!hasPlayer(id) || active) return;
        leave(id);
    }

    /**
     * Refunds every wager, empties both seats, resumes the bot demo and resets the board
     * regardless of game state.
     */
    public void adminReset() {
        BotDemoControl.resume(this);
        refundAllWagers();
        whitePlayer = null;
        blackPlayer = null;
        whiteName = "";
        blackName = "";
        active = false;
        finishedAt = -1L;
        game = new RussianCheckersGame();
        selected = -1;
        sync();
    }

    /**
     * Toggles the table: it stops a running game, otherwise tries to start one, with the same
     * checks as stop and start.
     */
    public void restart(UUID id) {
        if (active) stop(id);
        else start(id);
    }

    @Override
    public java.util.Collection<UUID> seatedPlayerIds() {
        return java.util.stream.Stream.of(whitePlayer, blackPlayer).filter(java.util.Objects::nonNull).toList();
    }

    @Override
    public boolean hasActiveGame() {
        return active;
    }

    /**
     * A timeout frees a seat only between games; during play the seat is kept.
     */
    @Override
    public void leaveTimedOutSeat(UUID id) {
        if (!active) leave(id);
    }

    /**
     * The other seat wins and the wagers are settled to it. The seats stay filled, and finishedAt
     * falls back to 0 when there is no level.
     */
    public void surrender(UUID id) {
        if (!active || !hasPlayer(id)) return;
        UUID winner = id.equals(whitePlayer) ? blackPlayer : whitePlayer;
        active = false;
        finishedAt = field_11863 == null ? 0L : field_11863.method_75260();
        settleWagers(winner);
        sync();
        announceSurrender(id.equals(whitePlayer) ? whiteName : blackName, id.equals(whitePlayer) ? blackName : whiteName);
    }

    /**
     * Reports true once a finished game has rested long enough for bots to rematch.
     */
    public boolean botRematchReady() {
        if (active || !isFinished() || field_11863 == null) return false;
        // The first call after a finish with no timestamp records the current time and answers
        // false. For example, a stamp of 5000 makes the table ready at 6200.
        if (finishedAt < 0L) {
            finishedAt = field_11863.method_75260();
            sync();
            return false;
        }
        // Bots wait 1200 ticks after a finished game before a rematch.
        return field_11863.method_75260() - finishedAt >= 1_200L;
    }

    /**
     * A draw settles wagers with a null winner; otherwise the winning colour's seat is passed on.
     */
    private void finishGame() {
        active = false;
        finishedAt = field_11863 == null ? 0L : field_11863.method_75260();
        UUID winner = game.isDraw() ? null : game.winner() == RussianCheckersGame.Color.WHITE ? whitePlayer : blackPlayer;
        settleWagers(winner);
        sync();
    }

    /**
     * Resumes the bot demo and checks white before black. The human gets a fresh board rather than
     * the bot's game in progress.
     */
    private boolean replaceBot(class_3222 player) {
        BotDemoControl.resume(this);
        UUID id = player.method_5667();
        if (BoardBotSupport.isBot(field_11863, whitePlayer)) {
            whitePlayer = id;
            whiteName = player.method_7334().name();
            game = new RussianCheckersGame();
            selected = -1;
            finishedAt = -1L;
            sync();
            tell(player, "game.durakpp.checkers.joined_white");
            return true;
        }
        if (BoardBotSupport.isBot(field_11863, blackPlayer)) {
            blackPlayer = id;
            blackName = player.method_7334().name();
            game = new RussianCheckersGame();
            selected = -1;
            finishedAt = -1L;
            sync();
            tell(player, "game.durakpp.checkers.joined_black");
            return true;
        }
        return false;
    }

    /**
     * Sends the surrender message only to seated players who are online, and does nothing without
     * a server.
     */
    private void announceSurrender(String loser, String winner) {
        if (field_11863 == null || field_11863.method_8503() == null) return;
        class_2561 c = class_2561.method_43469("game.durakpp.board.surrendered", loser, winner);
        for (UUID id : new UUID[]{whitePlayer, blackPlayer}) {
            if (id == null) continue;
            class_3222 p = field_11863.method_8503().method_3760().method_14602(id);
            if (p != null) PlayerShim.sendOverlayMessage(p, c);
        }
    }

    /**
     * Reports a draw, or the winner's seat name, to both seated players who are online.
     */
    private void announce() {
        if (field_11863 == null || field_11863.method_8503() == null) return;
        class_2561 c = game.isDraw() ? class_2561.method_43471("game.durakpp.checkers.draw") : class_2561.method_43469("game.durakpp.checkers.won", game.winner() == RussianCheckersGame.Color.WHITE ? whiteName : blackName);
        for (UUID id : new UUID[]{whitePlayer, blackPlayer}) {
            if (id == null) continue;
            class_3222 p = field_11863.method_8503().method_3760().method_14602(id);
            if (p != null) PlayerShim.sendOverlayMessage(p, c);
        }
    }

    private static void tell(class_3222 p, String key) {
        PlayerShim.sendOverlayMessage(p, class_2561.method_43471(key));
    }

    /**
     * method_5431 records the change for saving. Reissuing the current block state at the same
     * position with flag 2 runs the block update that carries the entity data out.
     */
    public void sync() {
        method_5431();
        if (field_11863 != null) {
            class_2680 s = field_11863.method_8320(method_11016());
            field_11863.method_8413(method_11016(), s, s, 2);
        }
    }

    /**
     * On a server level, wagers are handed back before the block entity goes away.
     */
    @Override
    public void method_66473(class_2338 pos, class_2680 state) {
        if (field_11863 instanceof net.minecraft.class_3218) returnWagersOnRemoval();
        super.method_66473(pos, state);
    }

    public TableWagerPot wagerPot() {
        return wagerPot;
    }

    public TableLeaderboard leaderboard() {
        return leaderboard;
    }

    /**
     * Returns "" for null or for an id in neither seat.
     */
    public String wagerPlayerName(UUID id) {
        if (id == null) return "";
        if (id.equals(whitePlayer)) return whiteName;
        if (id.equals(blackPlayer)) return blackName;
        return "";
    }

    public boolean wagerResultSettled() {
        return resultSettled;
    }

    /**
     * Marks the entity for saving without calling sync, so clients are not sent an update from
     * here.
     */
    public void markWagerResultSettled() {
        resultSettled = true;
        method_5431();
    }

    public class_2960 wagerGameId() {
        return WagerServerConfig.CHECKERS_GAME_ID;
    }

    public java.util.Collection<UUID> wagerPlayers() {
        return seatedPlayerIds();
    }

    public net.minecraft.class_3218 wagerLevel() {
        return (net.minecraft.class_3218) this.field_11863;
    }

    public class_2338 wagerPos() {
        return method_11016();
    }

    public boolean wagerGameActive() {
        return active;
    }

    public boolean wagerPlayerIsBot(UUID id) {
        return BoardBotSupport.isBot(this.field_11863, id, this.method_11016());
    }

    public void syncWagers() {
        sync();
    }

    /**
     * The full snapshot used for saving, including the complete wager pot and leaderboard.
     */
    private State state() {
        return new State(Optional.ofNullable(whitePlayer), Optional.ofNullable(blackPlayer), whiteName, blackName, game, selected, active, finishedAt, resultSettled, wagerPot, leaderboard);
    }

    /**
     * Matches state() except that the pot and leaderboard are replaced by their clientView forms
     * before being sent to clients.
     */
    private State clientState() {
        State s = state();
        return new State(s.white(), s.black(), s.whiteName(), s.blackName(), s.game(), s.selected(), s.active(), s.finishedAt(), s.resultSettled(), wagerPot.clientView(), leaderboard.clientView());
    }

    /**
     * Copies every saved field back and increments renderRevision, so each load or client update
     * bumps it.
     */
    private void apply(State s) {
        whitePlayer = s.white().orElse(null);
        blackPlayer = s.black().orElse(null);
        whiteName = s.whiteName();
        blackName = s.blackName();
        game = s.game();
        selected = s.selected();
        active = s.active();
        finishedAt = s.finishedAt();
        resultSettled = s.resultSettled();
        wagerPot = s.wagerPot();
        leaderboard = s.leaderboard();
        renderRevision++;
    }

    @Override
    protected void method_11007(class_11372 out) {
        super.method_11007(out);
        out.method_71460(State.MAP_CODEC, state());
    }

    /**
     * If the data holds no state, every field keeps its current value.
     */
    @Override
    protected void method_11014(class_11368 in) {
        super.method_11014(in);
        in.method_71418(State.MAP_CODEC).ifPresent(this::apply);
    }

    /**
     * The update tag is built from the client snapshot, not the saved one.
     */
    @Override
    public @NotNull class_2487 method_16887(class_7225.class_7874 provider) {
        return WagerClientSync.encode(State.MAP_CODEC, clientState(), provider);
    }

    @Override
    public @Nullable class_2596<class_2602> method_38235() {
        return class_2622.method_38585(this);
    }

    public record State(Optional<UUID> white, Optional<UUID> black, String whiteName, String blackName, RussianCheckersGame game, int selected, boolean active, long finishedAt, boolean resultSettled, TableWagerPot wagerPot, TableLeaderboard leaderboard) {
        /**
         * Only game is required. Seats are optional, names default to "", selected to -1, active
         * to false, finishedAt to -1 and resultSettled to false. A missing pot or leaderboard
         * becomes a new empty one.
         */
        static final MapCodec<State> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(class_4844.field_25122.optionalFieldOf("white").forGetter(State::white), class_4844.field_25122.optionalFieldOf("black").forGetter(State::black), Codec.STRING.optionalFieldOf("whiteName", "").forGetter(State::whiteName), Codec.STRING.optionalFieldOf("blackName", "").forGetter(State::blackName), RussianCheckersGame.CODEC.fieldOf("game").forGetter(State::game), Codec.INT.optionalFieldOf("selected", -1).forGetter(State::selected), Codec.BOOL.optionalFieldOf("active", false).forGetter(State::active), Codec.LONG.optionalFieldOf("finishedAt", -1L).forGetter(State::finishedAt), Codec.BOOL.optionalFieldOf("resultSettled", false).forGetter(State::resultSettled), TableWagerPot.CODEC.optionalFieldOf("wagerPot").forGetter(s -> Optional.of(s.wagerPot())), TableLeaderboard.CODEC.optionalFieldOf("leaderboard").forGetter(s -> Optional.of(s.leaderboard()))).apply(i, (white, black, whiteName, blackName, game, selected, active, finishedAt, resultSettled, wagerPot, leaderboard) -> new State(white, black, whiteName, blackName, game, selected, active, finishedAt, resultSettled, wagerPot.orElseGet(TableWagerPot::new), leaderboard.orElseGet(TableLeaderboard::new))));
    }
}
