/*
 * Runs a two-seat chess table block entity. Clicks on the board top either claim a free seat, take
 * over a bot's seat, or select a square and play a legal move through ChessGame. Seat, game,
 * selection and timing fields are shared by every action, and each change ends with sync() so the
 * saved data and the client view follow. A finished game or a surrender settles the wager pot,
 * while leaving an unstarted table refunds the stake. The whole state round-trips through the
 * State record codec, and the client packet carries a reduced view of the pot and leaderboard.
 */
package dev.prilalio.durakpp.block;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.prilalio.durakpp.Mino;
import dev.prilalio.durakpp.chess.ChessBot;
import dev.prilalio.durakpp.chess.ChessGame;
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

public final class BlockEntityChessTable extends class_2586 implements WaitingSeatTable, WagerTable {
    /**
     * selected holds a square index y * 8 + x, or -1 when nothing is selected. finishedAt is -1
     * until a game ends, then holds the level time read through method_75260. renderRevision only
     * grows, once per apply().
     */
    public ChessGame game = new ChessGame(); public int renderRevision; @Nullable public UUID whitePlayer, blackPlayer; public String whiteName = "", blackName = ""; public int selected = -1; public ChessGame.Promotion promotion = ChessGame.Promotion.QUEEN; public boolean active; public long finishedAt = -1L;
    /**
     * Set through markWagerResultSettled and cleared again in start(), so each new game can settle
     * once.
     */
    public boolean resultSettled = false;
    public TableWagerPot wagerPot = new TableWagerPot();
    public TableLeaderboard leaderboard = new TableLeaderboard();
    public BlockEntityChessTable(class_2338 pos, class_2680 state) { super(Mino.BLOCK_ENTITY_TYPE_CHESS_TABLE.get(), pos, state); }
    /**
     * Steps run in a fixed order: fill a free seat, take over a bot seat, report why nothing can
     * be played, then handle board clicks from the player whose turn it is.
     */
    public void interact(class_3222 player, class_243 hit) {
        UUID id = player.method_5667();
        // White is filled first, unless the clicker already sits as black.
        if (whitePlayer == null && !id.equals(blackPlayer)) { whitePlayer = id; whiteName = player.method_7334().name(); tell(player, "game.durakpp.chess.joined_white"); sync(); return; }
        // The empty branch falls through when black is taken or the clicker is white, so a second
        // click never seats one player twice.
        if (blackPlayer != null || id.equals(whitePlayer)) {}
        else { blackPlayer = id; blackName = player.method_7334().name(); tell(player, "game.durakpp.chess.joined_black"); sync(); return; }
        // Only an unseated player at an inactive table can displace a bot.
        if (!active && !hasPlayer(id) && replaceBot(player)) return;
        if (!active) { tell(player, isFinished() ? "game.durakpp.chess.finished" : "game.durakpp.chess.waiting_start"); return; }
        // A game that reached its outcome while still marked active is closed here, which settles
        // wagers.
        if (game.finished()) { finishGame(); tell(player, "game.durakpp.chess.finished"); return; }
        if (blackPlayer == null || !isTurn(id)) { tell(player, "game.durakpp.chess.not_your_turn"); return; }
        // Maps the hit to a square as the renderer draws them: 8 squares of 0.23 from 0.08 to 1.92.
        // An x offset of 1.3 gives (1.3 - 0.08) / 0.23 = 5.3, so column 5. The clamp keeps hits on
        // the margins on columns 0 and 7.
        int x = Math.min(7, Math.max(0, (int) Math.floor((hit.field_1352 - this.method_11016().method_10263() - 0.08) / 0.23)));
        // Same mapping along z for the row.
        int y = Math.min(7, Math.max(0, (int) Math.floor((hit.field_1350 - this.method_11016().method_10260() - 0.08) / 0.23)));
        ChessGame.Piece piece = game.at(x, y);
        if (selected < 0) {
            // The first click must pick a piece of the side to move. For example x 5 and y 2 store
            // 2 * 8 + 5 = 21.
            if (piece != ChessGame.Piece.EMPTY && piece.color() == game.turn()) { selected = y * 8 + x; sync(); } else tell(player, "game.durakpp.chess.select_piece"); return;
        }
        // Decodes the stored index again: 21 % 8 = 5 and 21 / 8 = 2.
        int fromX = selected % 8, fromY = selected / 8;
        // A candidate matches on its from and to squares. A pawn landing on row 0 or 7 matches
        // only the candidate whose promotion equals the chosen piece, so the promotion cycled with
        // cyclePromotion decides which piece appears.
        ChessGame.Move move = game.legalMoves().stream().filter(candidate -> candidate.fromX() == fromX && candidate.fromY() == fromY && candidate.toX() == x && candidate.toY() == y
            && (candidate.promotion() == promotion || game.at(fromX, fromY).type() != ChessGame.Type.PAWN || (y != 0 && y != 7))).findFirst().orElse(null);
        // After a move, turn() already names the other side, so the check warning goes to the
        // player who must now respond.
        if (move != null) { game.play(move); selected = -1; sync(); if (game.finished()) { finishGame(); announce(); } else if (game.inCheck(game.turn())) notifyTurnPlayer("game.durakpp.chess.check"); return; }
        // Clicking another own piece moves the selection instead of counting as an invalid move.
        if (piece != ChessGame.Piece.EMPTY && piece.color() == game.turn()) { selected = y * 8 + x; sync(); } else tell(player, "game.durakpp.chess.invalid_move");
    }
    /**
     * Returns true if the id is already seated, and false only when both seats are taken.
     */
    public boolean joinBot(UUID id, String name) { if (hasPlayer(id)) return true; if (whitePlayer == null) { whitePlayer = id; whiteName = name; } else if (blackPlayer == null) { blackPlayer = id; blackName = name; } else return false; sync(); return true; }
    public boolean hasPlayer(UUID id) { return id.equals(whitePlayer) || id.equals(blackPlayer); }
    /**
     * A missing black player or a finished game makes every id fail, including the bots'.
     */
    public boolean isTurn(UUID id) { return active && !game.finished() && blackPlayer != null && id.equals(game.turn() == ChessGame.Color.WHITE ? whitePlayer : blackPlayer); }
    /**
     * Fails without changing anything when it isn't this id's turn, when ChessBot finds no move,
     * or when play rejects the move.
     */
    public boolean playBotTurn(UUID id) { if (!isTurn(id)) return false; ChessGame.Move move = ChessBot.choose(game); if (move == null || !game.play(move)) return false; selected = -1; sync(); if (game.finished()) { finishGame(); announce(); } else if (game.inCheck(game.turn())) notifyTurnPlayer("game.durakpp.chess.check"); return true; }
    /**
     * A player who leaves a running game forfeits the pot to the opponent, while leaving an
     * unstarted table refunds only that player's stake. In both cases the board is reset and the
     * other seat is kept.
     */
    public void leave(UUID id) {
        if (!hasPlayer(id)) return;
        if (active) {
            active = false;
            settleWagers(id.equals(whitePlayer) ? blackPlayer : whitePlayer);
        } else {
            refundWager(id);
        }
        if (id.equals(whitePlayer)) { whitePlayer = null; whiteName = ""; }
        if (id.equals(blackPlayer)) { blackPlayer = null; blackName = ""; }
        active = false;
        finishedAt = -1L;
        game = new ChessGame();
        selected = -1;
        sync();
    }
    public boolean canStart() { return !active && whitePlayer != null && blackPlayer != null; }
    /**
     * The second case covers a surrender, where the game has no outcome but finishedAt was set.
     */
    public boolean isFinished() { return game.finished() || !active && finishedAt >= 0L; }
    public boolean allPlayersAreBots() { return whitePlayer != null && blackPlayer != null
        && BoardBotSupport.isBot(this.field_11863, whitePlayer, this.method_11016())
        && BoardBotSupport.isBot(this.field_11863, blackPlayer, this.method_11016()); }
    /**
     * The requester must be seated, both seats filled and the wagers ready. Otherwise nothing
     * changes.
     */
    public void start(UUID id) { if (!hasPlayer(id) || !canStart()) return; if (!wagersReady()) return; game = new ChessGame(); selected = -1; active = true; resultSettled = false; finishedAt = -1L; sync(); }
    /**
     * Only games where both seats are bots can be stopped. The seats stay filled and the bot demo
     * is paused.
     */
    public void stop(UUID id) {
        if (!active || !allPlayersAreBots()) return;
        BotDemoControl.pause(this);
        active = false; finishedAt = -1L; game = new ChessGame(); selected = -1; sync();
    } // keep bot seats
    /**
     * Does nothing during a game, so a running game cannot be left this way.
     */
    public void resetSeats(UUID id) { if (hasPlayer(id) && !active) leave(id); }
    /**
     * Stakes are refunded before the seats are cleared, while the pot still knows who paid.
     */
    public void adminReset() {
        BotDemoControl.resume(this);
        refundAllWagers();
        whitePlayer = null; blackPlayer = null; whiteName = ""; blackName = "";
        active = false; finishedAt = -1L; game = new ChessGame(); selected = -1; sync();
    }
    /**
     * Toggles between stop and start, and both of those apply their own checks.
     */
    public void restart(UUID id) { if (!hasPlayer(id)) return; if (active) stop(id); else start(id); }
    @Override public Collection<UUID> seatedPlayerIds() { return Stream.of(whitePlayer, blackPlayer).filter(Objects::nonNull).toList(); }
    @Override public boolean hasActiveGame() { return active; }
    @Override public void leaveTimedOutSeat(UUID id) { if (!active) leave(id); }
    public void cyclePromotion(UUID id) { if (!hasPlayer(id)) return; promotion = promotion.next(); sync(); }
    public void surrender(UUID id) {
        if (!active || !hasPlayer(id)) return;
        UUID winner = id.equals(whitePlayer) ? blackPlayer : whitePlayer;
        // finishedAt falls back to 0 without a level, which still counts as finished in
        // isFinished().
        active = false; selected = -1; finishedAt = field_11863 == null ? 0L : field_11863.method_75260(); settleWagers(winner); sync();
        announceSurrender(id.equals(whitePlayer) ? whiteName : blackName, id.equals(whitePlayer) ? blackName : whiteName);
    }
    /**
     * The first call after a finish that has no timestamp records one and returns false. After
     * that the table is ready once 1200 has passed, e.g. finishedAt 5000 is ready at 6200.
     */
    public boolean botRematchReady() {
        if (active || !isFinished() || field_11863 == null) return false;
        if (finishedAt < 0L) { finishedAt = field_11863.method_75260(); sync(); return false; }
        return field_11863.method_75260() - finishedAt >= 1200L;
    }
    /**
     * Every result other than a win passes a null winner to settleWagers.
     */
    private void finishGame() { active = false; finishedAt = field_11863 == null ? 0L : field_11863.method_75260(); UUID winner = switch (game.outcome()) { case WHITE_WINS -> whitePlayer; case BLACK_WINS -> blackPlayer; default -> null; }; settleWagers(winner); sync(); }
    /**
     * Only seated players who are currently online on the server receive the message.
     */
    private void announceSurrender(String loser, String winner) {
        if (field_11863 == null || field_11863.method_8503() == null) return;
        class_2561 message = class_2561.method_43469("game.durakpp.board.surrendered", loser, winner);
        for (UUID id : new UUID[]{whitePlayer, blackPlayer}) {
            if (id == null) continue; class_3222 participant = field_11863.method_8503().method_3760().method_14602(id);
            if (participant != null) PlayerShim.sendOverlayMessage(participant, message);
        }
    }
    /**
     * Resumes the bot demo, then replaces the white bot before the black one and starts a fresh
     * board, since the old position belonged to the bots.
     */
    private boolean replaceBot(class_3222 player) {
        BotDemoControl.resume(this);
        UUID id = player.method_5667();
        if (BoardBotSupport.isBot(field_11863, whitePlayer)) {
            whitePlayer = id; whiteName = player.method_7334().name(); game = new ChessGame(); selected = -1; finishedAt = -1L; sync();
            tell(player, "game.durakpp.chess.joined_white"); return true;
        }
        if (BoardBotSupport.isBot(field_11863, blackPlayer)) {
            blackPlayer = id; blackName = player.method_7334().name(); game = new ChessGame(); selected = -1; finishedAt = -1L; sync();
            tell(player, "game.durakpp.chess.joined_black"); return true;
        }
        return false;
    }
    /**
     * Every outcome not named here falls back to the generic finished message.
     */
    private void announce() { class_2561 message = switch (game.outcome()) { case WHITE_WINS -> class_2561.method_43469("game.durakpp.chess.won", whiteName); case BLACK_WINS -> class_2561.method_43469("game.durakpp.chess.won", blackName); case STALEMATE -> class_2561.method_43471("game.durakpp.chess.draw.stalemate"); case DRAW_FIFTY_MOVE -> class_2561.method_43471("game.durakpp.chess.draw.fifty_move"); case DRAW_REPETITION -> class_2561.method_43471("game.durakpp.chess.draw.repetition"); case DRAW_INSUFFICIENT_MATERIAL -> class_2561.method_43471("game.durakpp.chess.draw.insufficient"); default -> class_2561.method_43471("game.durakpp.chess.finished"); }; for (UUID id : new UUID[]{whitePlayer, blackPlayer}) if (id != null && field_11863 != null && field_11863.method_8503() != null) { class_3222 p = field_11863.method_8503().method_3760().method_14602(id); if (p != null) PlayerShim.sendOverlayMessage(p, message); } }
    /**
     * Looks up whoever is to move, and skips the message when that seat is empty or the player is
     * offline.
     */
    private void notifyTurnPlayer(String key) { if (field_11863 == null || field_11863.method_8503() == null) return; UUID id = game.turn() == ChessGame.Color.WHITE ? whitePlayer : blackPlayer; if (id == null) return; class_3222 player = field_11863.method_8503().method_3760().method_14602(id); if (player != null) tell(player, key); }
    private static void tell(class_3222 player, String key) { PlayerShim.sendOverlayMessage(player, class_2561.method_43471(key)); }
    /**
     * Marks the entity changed, then passes the unchanged block state to method_8413 so listeners
     * are notified without altering the block.
     */
    public void sync() { method_5431(); if (field_11863 != null) { class_2680 state = field_11863.method_8320(method_11016()); field_11863.method_8413(method_11016(), state, state, 2); } }
    /**
     * Returns held stakes only on a server level, before the parent's own handling runs.
     */
    @Override public void method_66473(class_2338 pos, class_2680 state) { if (field_11863 instanceof class_3218) returnWagersOnRemoval(); super.method_66473(pos, state); }
    @Override public TableWagerPot wagerPot() { return wagerPot; }
    @Override public TableLeaderboard leaderboard() { return leaderboard; }
    @Override public String wagerPlayerName(UUID id) { return id == null ? "" : id.equals(whitePlayer) ? whiteName : id.equals(blackPlayer) ? blackName : ""; }
    @Override public boolean wagerResultSettled() { return resultSettled; }
    /**
     * Marks the entity for saving only; no client update is sent here.
     */
    @Override public void markWagerResultSettled() { this.resultSettled = true; method_5431(); }
    @Override public class_2960 wagerGameId() { return WagerServerConfig.CHESS_GAME_ID; }
    @Override public Collection<UUID> wagerPlayers() { return seatedPlayerIds(); }
    @Override public class_3218 wagerLevel() { return (class_3218) field_11863; }
    @Override public class_2338 wagerPos() { return method_11016(); }
    @Override public boolean wagerGameActive() { return active; }
    @Override public boolean wagerPlayerIsBot(UUID id) { return BoardBotSupport.isBot(field_11863, id, method_11016()); }
    @Override public void syncWagers() { sync(); }
    /**
     * The full server snapshot used for saving, with null seats wrapped as empty Optionals.
     */
    private State state() { return new State(Optional.ofNullable(whitePlayer), Optional.ofNullable(blackPlayer), whiteName, blackName, game, selected, promotion, active, finishedAt, resultSettled, wagerPot, leaderboard); }
    /**
     * Identical to state() except that the pot and leaderboard are swapped for their clientView
     * forms, so saved data and client data differ only there.
     */
    private State clientState() { State s = state(); return new State(s.white(), s.black(), s.whiteName(), s.blackName(), s.game(), s.selected(), s.promotion(), s.active(), s.finishedAt(), s.resultSettled(), wagerPot.clientView(), leaderboard.clientView()); }
    /**
     * Loading replaces every field, including the pot and leaderboard objects, and bumps
     * renderRevision.
     */
    private void apply(State state) { whitePlayer = state.white().orElse(null); blackPlayer = state.black().orElse(null); whiteName = state.whiteName(); blackName = state.blackName(); game = state.game(); selected = state.selected(); promotion = state.promotion(); active = state.active(); finishedAt = state.finishedAt(); resultSettled = state.resultSettled(); wagerPot = state.wagerPot(); leaderboard = state.leaderboard(); this.renderRevision++; }
    @Override protected void method_11007(class_11372 output) { super.method_11007(output); output.method_71460(State.MAP_CODEC, state()); }
    /**
     * When no State can be read, the fields keep their current values.
     */
    @Override protected void method_11014(class_11368 input) { super.method_11014(input); input.method_71418(State.MAP_CODEC).ifPresent(this::apply); }
    /**
     * The initial client data uses the reduced client view rather than the saved form.
     */
    @Override @NotNull public class_2487 method_16887(class_7225.class_7874 provider) { return WagerClientSync.encode(State.MAP_CODEC, clientState(), provider); }
    @Nullable @Override public class_2596<class_2602> method_38235() { return class_2622.method_38585(this); }
    public record State(Optional<UUID> white, Optional<UUID> black, String whiteName, String blackName, ChessGame game,
                  int selected, ChessGame.Promotion promotion, boolean active, long finishedAt, boolean resultSettled, TableWagerPot wagerPot, TableLeaderboard leaderboard) {
        /**
         * Only game is required. The other fields default to the same values as the field
         * initializers, and a missing pot or leaderboard becomes a new empty instance.
         */
        static final MapCodec<State> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(class_4844.field_25122.optionalFieldOf("white").forGetter(State::white), class_4844.field_25122.optionalFieldOf("black").forGetter(State::black),
            Codec.STRING.optionalFieldOf("whiteName", "").forGetter(State::whiteName), Codec.STRING.optionalFieldOf("blackName", "").forGetter(State::blackName),
            ChessGame.CODEC.fieldOf("game").forGetter(State::game), Codec.INT.optionalFieldOf("selected", -1).forGetter(State::selected),
            ChessGame.Promotion.CODEC.optionalFieldOf("promotion", ChessGame.Promotion.QUEEN).forGetter(State::promotion), Codec.BOOL.optionalFieldOf("active", false).forGetter(State::active), Codec.LONG.optionalFieldOf("finishedAt", -1L).forGetter(State::finishedAt), Codec.BOOL.optionalFieldOf("resultSettled", false).forGetter(State::resultSettled), TableWagerPot.CODEC.optionalFieldOf("wagerPot").forGetter(s -> Optional.of(s.wagerPot())), TableLeaderboard.CODEC.optionalFieldOf("leaderboard").forGetter(s -> Optional.of(s.leaderboard()))).apply(i, (white, black, whiteName, blackName, game, selected, promotion, active, finishedAt, resultSettled, wagerPot, leaderboard) -> new State(white, black, whiteName, blackName, game, selected, promotion, active, finishedAt, resultSettled, wagerPot.orElseGet(TableWagerPot::new), leaderboard.orElseGet(TableLeaderboard::new))));
    }
}
