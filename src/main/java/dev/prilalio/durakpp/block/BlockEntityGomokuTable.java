/*
 * Runs a two-seat gomoku table: players or bots fill the black seat and then the white seat,
 * clicks on the board become moves in GomokuGame, and a finish, surrender or mid-game leave passes
 * the winner to the wager settlement methods it calls. The public fields are the table's shared
 * state. Each change is followed by sync, which marks the entity for saving and pushes a block
 * update to clients. State bundles the fields for both the saved form and the client copy; the
 * client copy swaps the pot and leaderboard for their client views. A game goes seat both, start,
 * play until finished, then start again or leave.
 */
package dev.prilalio.durakpp.block;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.prilalio.durakpp.Mino;
import dev.prilalio.durakpp.gomoku.GomokuBot;
import dev.prilalio.durakpp.gomoku.GomokuGame;
import dev.prilalio.durakpp.gomoku.GomokuGameCodec;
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

public final class BlockEntityGomokuTable extends class_2586 implements WaitingSeatTable, WagerTable {
    /**
     * Every reset builds a new game from game.winRule(), so the chosen rule survives resets; only
     * cycleWinRule changes it.
     */
    public GomokuGame game = new GomokuGame(GomokuGame.WinRule.EXACTLY_FIVE);
    /**
     * Bumped only by apply, once for each saved or received State taken in, so a change in the
     * counter means new data arrived.
     */
    public int renderRevision;
    /**
     * Null means the seat is empty; the id may belong to a player or a bot entity.
     */
    public @Nullable UUID blackPlayer;
    public @Nullable UUID whitePlayer;
    /**
     * Kept in step with the seat id and cleared to "" when the seat empties; used in surrender
     * messages and wager naming.
     */
    public String blackName = "";
    public String whiteName = "";
    /**
     * True only from start until finishGame, surrender, leave or stop clears it.
     */
    public boolean active;
    /**
     * -1 means no finish time is recorded; otherwise it holds the level time of the finish, or 0
     * when there was no level. botRematchReady may fill it in later.
     */
    public long finishedAt = -1L;
    /**
     * Cleared by start so the next result can be settled; set by markWagerResultSettled.
     */
    public boolean resultSettled;
    public TableWagerPot wagerPot = new TableWagerPot();
    public TableLeaderboard leaderboard = new TableLeaderboard();

    public BlockEntityGomokuTable(class_2338 pos, class_2680 state) {
        super(Mino.BLOCK_ENTITY_TYPE_GOMOKU_TABLE.get(), pos, state);
    }

    /**
     * Order matters: the black seat is filled first, then white (a seated player never takes the
     * other seat).
     * Next, a bot seat may be taken between games. Moves are considered only after both seats are
     * filled and the game is active.
     */
    public void interact(class_3222 player, class_243 hit) {
        UUID id = player.method_5667();
        if (this.blackPlayer == null && !id.equals(this.whitePlayer)) {
            this.blackPlayer = id;
            this.blackName = player.method_7334().name();
            tell(player, "game.durakpp.gomoku.joined_black");
            this.sync();
            return;
        }
        if (this.whitePlayer == null && !id.equals(this.blackPlayer)) {
            this.whitePlayer = id;
            this.whiteName = player.method_7334().name();
            tell(player, "game.durakpp.gomoku.joined_white");
            this.sync();
            return;
        }
        // Someone not seated who clicks while no game runs may take over a bot's seat. replaceBot
        // returns false when neither seat holds a bot, and the click then falls through to the
        // messages below.
        if (!this.active && !this.hasPlayer(id) && this.replaceBot(player)) return;
        // Black is always filled by this point, so an empty white seat means the table is still
        // waiting for an opponent.
        if (this.whitePlayer == null) {
            tell(player, "game.durakpp.gomoku.waiting");
            return;
        }
        if (!this.active) {
            tell(player, this.isFinished() ? "game.durakpp.gomoku.finished" : "game.durakpp.board.waiting_start");
            return;
        }
        // Closes out a game that is over but still marked active, for example one loaded that way,
        // before reporting it.
        if (this.game.isFinished()) {
            this.finishGame();
            tell(player, "game.durakpp.gomoku.finished");
            return;
        }
        // The stone due to move selects which seat's id may play.
        UUID expected = this.game.currentPlayer() == GomokuGame.Stone.BLACK
                ? this.blackPlayer
                : this.whitePlayer;
        if (!id.equals(expected)) {
            tell(player, "game.durakpp.gomoku.not_your_turn");
            return;
        }
        // The 15x15 board spans two blocks; map the hit point onto an intersection.
        double relativeX = hit.field_1352 - this.method_11016().method_10263();
        double relativeZ = hit.field_1350 - this.method_11016().method_10260();
        // The nearest of the 15 lines as drawn, from 0.12 to 1.88, 1.76 / 14 apart. Example:
        // relativeX 1.0 gives round(7.0) = 7. The clamp keeps hits on the margins inside 0..14.
        int x = Math.min(14, Math.max(0, (int)Math.round((relativeX - 0.12) / 1.76 * 14.0)));
        // Example: relativeZ 0.0 gives round(-0.95) = -1, clamped to 0; relativeZ 2.0 gives
        // round(14.95) = 15, clamped to 14.
        int y = Math.min(14, Math.max(0, (int)Math.round((relativeZ - 0.12) / 1.76 * 14.0)));
        GomokuGame.MoveResult result = this.game.play(x, y);
        if (!result.accepted()) {
            tell(player, result.error() == GomokuGame.MoveError.CELL_OCCUPIED
                    ? "game.durakpp.gomoku.occupied"
                    : "game.durakpp.gomoku.invalid_move");
            return;
        }
        // The stone is pushed to clients at once; finishGame below syncs again after settling.
        this.sync();
        if (this.game.isFinished()) {
            this.finishGame();
            this.announceResult();
        }
    }

    /**
     * Returns true when the id is already seated, so repeated calls do nothing more. Returns false
     * while a game runs or both seats are taken. Otherwise it seats the bot in black first, then
     * white.
     */
    public boolean joinBot(UUID id, String name) {
        if (this.hasPlayer(id)) return true;
        if (this.active) return false;
        if (this.blackPlayer == null) {
            this.blackPlayer = id;
            this.blackName = name;
        } else if (this.whitePlayer == null) {
            this.whitePlayer = id;
            this.whiteName = name;
        } else return false;
        this.sync();
        return true;
    }

    public boolean hasPlayer(UUID id) {
        return id.equals(this.blackPlayer) || id.equals(this.whitePlayer);
    }

    /**
     * False with no game running, a finished game or an empty white seat; otherwise true only for
     * the seat matching the current stone.
     */
    public boolean isTurn(UUID id) {
        if (!this.active || this.game.isFinished() || this.whitePlayer == null) return false;
        UUID expected = this.game.currentPlayer() == GomokuGame.Stone.BLACK
                ? this.blackPlayer
                : this.whitePlayer;
        return id.equals(expected);
    }

    /**
     * Asks GomokuBot for a move on the live game. Returns false when the bot may not move, finds
     * no move, or the game rejects it. A finishing move settles and announces exactly as a
     * player's move does in interact.
     */
    public boolean playBotTurn(UUID id) {
        if (!this.active || this.game.isFinished() || this.whitePlayer == null) return false;
        if (!this.isTurn(id)) return false;
        GomokuBot.Move move = GomokuBot.chooseMove(this.game);
        if (move == null || !this.game.play(move.x(), move.y()).accepted()) return false;
        this.sync();
        if (this.game.isFinished()) {
            this.finishGame();
            this.announceResult();
        }
        return true;
    }

    /**
     * Leaving a running game forfeits it and the other seat is settled as winner; leaving between
     * games refunds only the leaver's wager. In both cases only the leaver's seat is emptied, and
     * the board is rebuilt with the same rule and no finish time.
     */
    public void leave(UUID id) {
        if (!this.hasPlayer(id)) return;
        if (this.active) {
            this.active = false;
            this.settleWagers(id.equals(this.blackPlayer) ? this.whitePlayer : this.blackPlayer);
        } else {
            this.refundWager(id);
        }
        if (id.equals(this.blackPlayer)) {
            this.blackPlayer = null;
            this.blackName = "";
        }
        if (id.equals(this.whitePlayer)) {
            this.whitePlayer = null;
            this.whiteName = "";
        }
        this.game = new GomokuGame(this.game.winRule());
        this.active = false;
        this.finishedAt = -1L;
        this.sync();
    }

    public boolean canStart() {
        return !this.active && this.blackPlayer != null && this.whitePlayer != null;
    }

    /**
     * && binds tighter than ||, so this is true while the game itself is over, or after a
     * surrender: the board is undecided there, but active is off and a finish time is set.
     */
    public boolean isFinished() {
        return this.game.isFinished() || !this.active && this.finishedAt >= 0L;
    }

    /**
     * Uses the table-aware check, so a bot bound to this table is found near it even when the
     * plain id lookup fails.
     */
    public boolean allPlayersAreBots() {
        return this.blackPlayer != null && this.whitePlayer != null
                && BoardBotSupport.isBot(this.field_11863, this.blackPlayer, this.method_11016())
                && BoardBotSupport.isBot(this.field_11863, this.whitePlayer, this.method_11016());
    }

    /**
     * Requires a seated caller, both seats filled, no game running and wagersReady. The board is
     * rebuilt and resultSettled cleared so the coming result is settled once.
     */
    public void start(UUID id) {
        if (!this.hasPlayer(id) || !this.canStart() || !this.wagersReady()) return;
        this.game = new GomokuGame(this.game.winRule());
        this.active = true;
        this.resultSettled = false;
        this.finishedAt = -1L;
        this.sync();
    }

    /**
     * Toggles between EXACTLY_FIVE and AT_LEAST_FIVE. The new game discards the board, so this is
     * allowed only between games and only for a seated player.
     */
    public void cycleWinRule(UUID id) {
        if (!this.hasPlayer(id) || this.active) return;
        GomokuGame.WinRule next = this.game.winRule() == GomokuGame.WinRule.EXACTLY_FIVE
                ? GomokuGame.WinRule.AT_LEAST_FIVE
                : GomokuGame.WinRule.EXACTLY_FIVE;
        this.game = new GomokuGame(next);
        this.sync();
    }

    /**
     * Acts only on a running game between two bots. It pauses the table in BotDemoControl and
     * discards the board without settling wagers.
     */
    public void stop(UUID id) {
        if (!this.active || !this.allPlayersAreBots()) return;
        BotDemoControl.pause(this);
        this.active = false;
        this.game = new GomokuGame(this.game.winRule());
        this.finishedAt = -1L;
        this.sync();
    }

    /**
     * A seated player between games leaves through leave, which refunds their wager and empties
     * only their own seat.
     */
    public void resetSeats(UUID id) {
        if (!this.hasPlayer(id) || this.active) return;
        this.leave(id);
    }

    /**
     * Runs with no checks: it resumes bot play, refunds every wager, empties both seats and
     * rebuilds the board. The win rule and the leaderboard are kept.
     */
    public void adminReset() {
        BotDemoControl.resume(this);
        this.refundAllWagers();
        this.blackPlayer = null;
        this.whitePlayer = null;
        this.blackName = "";
        this.whiteName = "";
        this.game = new GomokuGame(this.game.winRule());
        this.active = false;
        this.finishedAt = -1L;
        this.sync();
    }

    /**
     * Toggles: a running game goes through stop's bot-only rule, an idle table through all of
     * start's checks.
     */
    public void restart(UUID id) {
        if (this.active) this.stop(id);
        else this.start(id);
    }

    @Override
    public Collection<UUID> seatedPlayerIds() {
        return Stream.of(this.blackPlayer, this.whitePlayer).filter(Objects::nonNull).toList();
    }

    @Override
    public boolean hasActiveGame() {
        return this.active;
    }

    /**
     * A timed-out seat is released only between games; during a running game the seat is kept.
     */
    @Override
    public void leaveTimedOutSeat(UUID id) {
        if (!this.active) this.leave(id);
    }

    /**
     * The opponent is settled as winner and a finish time is stamped, so isFinished reports true
     * even though the board has no winner. The names are passed as loser, then winner.
     */
    public void surrender(UUID id) {
        if (!this.active || !this.hasPlayer(id)) return;
        UUID winner = id.equals(this.blackPlayer) ? this.whitePlayer : this.blackPlayer;
        this.active = false;
        this.finishedAt = this.field_11863 == null ? 0L : this.field_11863.method_75260();
        this.settleWagers(winner);
        this.sync();
        this.announceSurrender(id.equals(this.blackPlayer) ? this.blackName : this.whiteName,
                id.equals(this.blackPlayer) ? this.whiteName : this.blackName);
    }

    /**
     * The first call after a finish with no recorded time stamps the current level time and
     * returns false. Later calls return true once 20 * 60 = 1200 has passed; for example,
     * finishedAt 5000 becomes ready from 6200.
     */
    public boolean botRematchReady() {
        if (this.active || !this.isFinished() || this.field_11863 == null) return false;
        if (this.finishedAt < 0L) {
            this.finishedAt = this.field_11863.method_75260();
            this.sync();
            return false;
        }
        return this.field_11863.method_75260() - this.finishedAt >= 20L * 60L;
    }

    /**
     * A draw, or any status other than a win, gives a null winner to settleWagers.
     */
    private void finishGame() {
        this.active = false;
        this.finishedAt = this.field_11863 == null ? 0L : this.field_11863.method_75260();
        UUID winner = switch (this.game.status()) {
            case BLACK_WON -> this.blackPlayer;
            case WHITE_WON -> this.whitePlayer;
            default -> null;
        };
        this.settleWagers(winner);
        this.sync();
    }

    /**
     * Sent only to seated players found online; skipped when there is no level or server.
     */
    private void announceSurrender(String loser, String winner) {
        if (this.field_11863 == null || this.field_11863.method_8503() == null) return;
        class_2561 message = class_2561.method_43469("game.durakpp.board.surrendered", loser, winner);
        for (UUID id : new UUID[] { this.blackPlayer, this.whitePlayer }) {
            if (id == null) continue;
            class_3222 participant = this.field_11863.method_8503().method_3760().method_14602(id);
            if (participant != null) PlayerShim.sendOverlayMessage(participant, message);
        }
    }

    /**
     * Resumes bot play first and checks black before white. It uses the one-argument isBot, which
     * matches only an EntityAutoPlayer looked up by id on a server level. The board is rebuilt,
     * but wagers are left untouched here.
     */
    private boolean replaceBot(class_3222 player) {
        BotDemoControl.resume(this);
        UUID id = player.method_5667();
        if (BoardBotSupport.isBot(this.field_11863, this.blackPlayer)) {
            this.blackPlayer = id;
            this.blackName = player.method_7334().name();
            this.game = new GomokuGame(this.game.winRule());
            this.finishedAt = -1L;
            this.sync();
            tell(player, "game.durakpp.gomoku.joined_black");
            return true;
        }
        if (BoardBotSupport.isBot(this.field_11863, this.whitePlayer)) {
            this.whitePlayer = id;
            this.whiteName = player.method_7334().name();
            this.game = new GomokuGame(this.game.winRule());
            this.finishedAt = -1L;
            this.sync();
            tell(player, "game.durakpp.gomoku.joined_white");
            return true;
        }
        return false;
    }

    /**
     * IN_PROGRESS maps to no key, so nothing is sent for an undecided game.
     */
    private void announceResult() {
        if (this.field_11863 == null || this.field_11863.method_8503() == null) return;
        String key = switch (this.game.status()) {
            case BLACK_WON -> "game.durakpp.gomoku.black_won";
            case WHITE_WON -> "game.durakpp.gomoku.white_won";
            case DRAW -> "game.durakpp.gomoku.draw";
            case IN_PROGRESS -> null;
        };
        if (key == null) return;
        for (UUID id : new UUID[] { this.blackPlayer, this.whitePlayer }) {
            if (id == null) continue;
            class_3222 player = this.field_11863.method_8503().method_3760().method_14602(id);
            if (player != null) tell(player, key);
        }
    }

    private static void tell(class_3222 player, String key) {
        PlayerShim.sendOverlayMessage(player, class_2561.method_43471(key));
    }

    /**
     * Seats are wrapped in Optional to match the codec's optional UUID fields.
     */
    private State state() {
        return new State(
                Optional.ofNullable(this.blackPlayer),
                Optional.ofNullable(this.whitePlayer),
                this.blackName,
                this.whiteName,
                this.game,
                this.active,
                this.finishedAt,
                this.resultSettled,
                this.wagerPot,
                this.leaderboard);
    }

    /**
     * Same as state, except the pot and leaderboard are replaced by their client views; the full
     * state is kept for saving only.
     */
    private State clientState() {
        State state = this.state();
        return new State(
                state.blackPlayer(),
                state.whitePlayer(),
                state.blackName(),
                state.whiteName(),
                state.game(),
                state.active(),
                state.finishedAt(),
                state.resultSettled(),
                this.wagerPot.clientView(),
                this.leaderboard.clientView());
    }

    /**
     * Replaces every field, including the pot and leaderboard objects, then bumps renderRevision.
     */
    private void apply(State state) {
        this.blackPlayer = state.blackPlayer().orElse(null);
        this.whitePlayer = state.whitePlayer().orElse(null);
        this.blackName = state.blackName();
        this.whiteName = state.whiteName();
        this.game = state.game();
        this.active = state.active();
        this.finishedAt = state.finishedAt();
        this.resultSettled = state.resultSettled();
        this.wagerPot = state.wagerPot();
        this.leaderboard = state.leaderboard();
        ++this.renderRevision;
    }

    @Override
    public TableWagerPot wagerPot() {
        return this.wagerPot;
    }

    @Override
    public TableLeaderboard leaderboard() {
        return this.leaderboard;
    }

    /**
     * Returns "" for null or for an id that holds no seat.
     */
    @Override
    public String wagerPlayerName(UUID id) {
        if (id == null) return "";
        if (id.equals(this.blackPlayer)) return this.blackName;
        if (id.equals(this.whitePlayer)) return this.whiteName;
        return "";
    }

    @Override
    public boolean wagerResultSettled() {
        return this.resultSettled;
    }

    /**
     * Marks the entity changed for saving but sends no block update.
     */
    @Override
    public void markWagerResultSettled() {
        this.resultSettled = true;
        this.method_5431();
    }

    @Override
    public class_2960 wagerGameId() {
        return WagerServerConfig.GOMOKU_GAME_ID;
    }

    @Override
    public Collection<UUID> wagerPlayers() {
        return this.seatedPlayerIds();
    }

    /**
     * The cast assumes the table sits on a server level.
     */
    @Override
    public class_3218 wagerLevel() {
        return (class_3218)this.field_11863;
    }

    @Override
    public class_2338 wagerPos() {
        return this.method_11016();
    }

    @Override
    public boolean wagerGameActive() {
        return this.active;
    }

    @Override
    public boolean wagerPlayerIsBot(UUID id) {
        return BoardBotSupport.isBot(this.field_11863, id, this.method_11016());
    }

    @Override
    public void syncWagers() {
        this.sync();
    }

    /**
     * Marks the entity changed for saving, then re-sends the unchanged block state at this
     * position with flag 2, so clients fetch the new data. Without a level, only the mark happens.
     */
    public void sync() {
        this.method_5431();
        if (this.field_11863 != null) {
            class_2680 state = this.field_11863.method_8320(this.method_11016());
            this.field_11863.method_8413(this.method_11016(), state, state, 2);
        }
    }

    @Override
    public void method_66473(class_2338 pos, class_2680 state) {
        // Held wagers are handed back only on a server level, and before the superclass handling.
        if (this.field_11863 instanceof class_3218) this.returnWagersOnRemoval();
        super.method_66473(pos, state);
    }

    @Override
    protected void method_11007(class_11372 output) {
        super.method_11007(output);
        // Saves the full State, including the server-side pot and leaderboard.
        output.method_71460(State.MAP_CODEC, this.state());
    }

    @Override
    protected void method_11014(class_11368 input) {
        super.method_11014(input);
        // When no saved state is present, the fields keep their current values.
        input.method_71418(State.MAP_CODEC).ifPresent(this::apply);
    }

    @Override
    public @NotNull class_2487 method_16887(class_7225.class_7874 provider) {
        // The client payload is built from clientState, never from the full state.
        return WagerClientSync.encode(State.MAP_CODEC, this.clientState(), provider);
    }

    @Override
    public @Nullable class_2596<class_2602> method_38235() {
        return class_2622.method_38585(this);
    }

    public record State(
            Optional<UUID> blackPlayer,
            Optional<UUID> whitePlayer,
            String blackName,
            String whiteName,
            GomokuGame game,
            boolean active,
            long finishedAt,
            boolean resultSettled,
            TableWagerPot wagerPot,
            TableLeaderboard leaderboard
    ) {
        /**
         * Missing optional fields fall back to an empty seat, "" names, inactive, -1, unsettled,
         * and a new pot and leaderboard; only "game" is required. The pot and leaderboard are
         * always written, wrapped in Optional.of.
         */
        public static final MapCodec<State> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                class_4844.field_25122.optionalFieldOf("blackPlayer").forGetter(State::blackPlayer),
                class_4844.field_25122.optionalFieldOf("whitePlayer").forGetter(State::whitePlayer),
                Codec.STRING.optionalFieldOf("blackName", "").forGetter(State::blackName),
                Codec.STRING.optionalFieldOf("whiteName", "").forGetter(State::whiteName),
                GomokuGameCodec.CODEC.fieldOf("game").forGetter(State::game),
                Codec.BOOL.optionalFieldOf("active", false).forGetter(State::active),
                Codec.LONG.optionalFieldOf("finishedAt", -1L).forGetter(State::finishedAt),
                Codec.BOOL.optionalFieldOf("resultSettled", false).forGetter(State::resultSettled),
                TableWagerPot.CODEC.optionalFieldOf("wagerPot").forGetter(state -> Optional.of(state.wagerPot())),
                TableLeaderboard.CODEC.optionalFieldOf("leaderboard").forGetter(state -> Optional.of(state.leaderboard()))
        ).apply(instance, (blackPlayer, whitePlayer, blackName, whiteName, game, active, finishedAt,
                resultSettled, wagerPot, leaderboard) -> new State(
                blackPlayer, whitePlayer, blackName, whiteName, game, active, finishedAt, resultSettled,
                wagerPot.orElseGet(TableWagerPot::new), leaderboard.orElseGet(TableLeaderboard::new))));
    }
}
