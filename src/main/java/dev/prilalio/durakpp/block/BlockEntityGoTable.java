/*
 * Runs a two-seat Go table on a GoGame. Clicks fill the black seat and then the white seat, and a
 * click during an active game is mapped to a board intersection and played. Bots can take seats
 * through joinBot and play through playBotTurn. Each state change goes through sync(), which marks
 * the entity dirty and sends a block update, so the State record is saved with MAP_CODEC and
 * clients get clientState(). A game ends by score, surrender or leave; each path calls
 * settleWagers with the winner, or null for a draw, and the wager pot and leaderboard are also
 * exposed through the WagerTable methods.
 */
package dev.prilalio.durakpp.block;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.prilalio.durakpp.Mino;
import dev.prilalio.durakpp.go.GoBot;
import dev.prilalio.durakpp.go.GoColor;
import dev.prilalio.durakpp.go.GoGame;
import dev.prilalio.durakpp.go.GoMoveResult;
import dev.prilalio.durakpp.go.GoScore;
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

public final class BlockEntityGoTable extends class_2586 implements WaitingSeatTable, WagerTable {
    /**
     * Starts at size 9. Resets keep the chosen size and komi by building new GoGame(game.size(),
     * game.komi()).
     */
    public GoGame game = new GoGame(9);
    /** Incremented every time a saved or synced state is applied, so clients can tell the board changed. */
    public int renderRevision;
    @Nullable public UUID blackPlayer;
    @Nullable public UUID whitePlayer;
    public String blackName = "";
    public String whiteName = "";
    /**
     * True from start() until finishGame, surrender, leave or stop. While it is false, seats can
     * change and the black player can cycle size and komi.
     */
    public boolean active;
    /**
     * -1 means no finish has been recorded. Otherwise it holds field_11863.method_75260() at the
     * finish, or 0 when there is no level. isFinished() counts any value of 0 or more on an
     * inactive table as finished.
     */
    public long finishedAt = -1L;
    /**
     * Cleared by start() and set by markWagerResultSettled(). It is saved, so a reload does not
     * lose it.
     */
    public boolean resultSettled;
    public TableWagerPot wagerPot = new TableWagerPot();
    public TableLeaderboard leaderboard = new TableLeaderboard();

    public BlockEntityGoTable(class_2338 pos, class_2680 state) {
        super(Mino.BLOCK_ENTITY_TYPE_GO_TABLE.get(), pos, state);
    }

    /**
     * The checks run in order, and the first match decides the outcome: take a free seat, replace
     * a bot, wait for a second player, report that the table is idle or finished, reject
     * non-players and out-of-turn clicks, and only then play the move.
     */
    public void interact(class_3222 player, class_243 hit) {
        UUID id = player.method_5667();
        // The first player to click takes black. A different second player takes white. A player
        // already seated never takes the other seat; the call falls through to the waiting message.
        if (blackPlayer == null && !id.equals(whitePlayer)) {
            blackPlayer = id;
            blackName = player.method_7334().name();
            tell(player, "game.durakpp.go.joined_black", game.size(), game.size());
            sync();
            return;
        }
        if (whitePlayer == null && !id.equals(blackPlayer)) {
            whitePlayer = id;
            whiteName = player.method_7334().name();
            tell(player, "game.durakpp.go.joined_white", game.size(), game.size());
            sync();
            return;
        }
        // Reached only by a clicker who could not take a free seat. An outsider at an idle table
        // can take over a bot's seat; a seated player falls through.
        if (!active && !hasPlayer(id) && replaceBot(player)) return;

        if (whitePlayer == null) {
            tell(player, "game.durakpp.go.waiting");
            return;
        }
        if (!active) {
            tell(
                    player,
                    isFinished() ? "game.durakpp.go.finished" : "game.durakpp.board.waiting_start");
            return;
        }
        // The game can be over while active is still true. finishGame() then settles the wagers
        // here before the click is answered.
        if (game.isFinished()) {
            finishGame();
            tell(player, "game.durakpp.go.finished");
            return;
        }
        if (!isParticipant(id)) {
            tell(player, "game.durakpp.go.not_a_player");
            return;
        }
        // The player expected to move comes from the colour to play, so a player seated in both
        // seats is never needed.
        UUID expected = game.currentPlayer() == GoColor.BLACK ? blackPlayer : whitePlayer;
        if (!id.equals(expected)) {
            tell(player, "game.durakpp.go.not_your_turn");
            return;
        }

        int size = game.size();
        // The hit goes to the nearest intersection as drawn: lines from 0.12 to 1.88 of the two
        // blocks. On a 9 grid, an offset of 1.1 gives (1.1 - 0.12) / 1.76 * 8 = 4.45, which rounds
        // to column 4. The clamp keeps hits on the margins on the edge lines.
        int x =
                Math.min(
                        size - 1,
                        Math.max(
                                0,
                                (int)
                                        Math.round(
                                                (hit.field_1352 - method_11016().method_10263() - 0.12)
                                                        / 1.76
                                                        * (size - 1))));
        // Same mapping and clamp as x, using field_1350 of the hit against method_10260() of the
        // block position.
        int y =
                Math.min(
                        size - 1,
                        Math.max(
                                0,
                                (int)
                                        Math.round(
                                                (hit.field_1350 - method_11016().method_10260() - 0.12)
                                                        / 1.76
                                                        * (size - 1))));
        // The intersection goes to GoGame.play. A rejected move is reported with a key built from
        // its status name in lower case, so each rejection status needs its own translation entry.
        GoMoveResult result = game.play(x, y);
        if (!result.accepted()) {
            tell(player, "game.durakpp.go.error." + result.status().name().toLowerCase());
            return;
        }
        // play() can also accept a move as a pass; this only adds a notice, and the board is still
        // synced below.
        if (result.status() == GoMoveResult.Status.PASSED)
            tell(player, "game.durakpp.go.passed");
        sync();
        // Checked after sync(), so clients get the final move before finishGame settles wagers and
        // announceScore reports the result.
        if (game.isFinished()) {
            finishGame();
            announceScore();
        }
    }

    /**
     * Returns true when the bot is already seated, so repeated calls are harmless. Returns false
     * during a game or when both seats are taken; unlike interact, it never replaces a bot.
     */
    public boolean joinBot(UUID id, String name) {
        if (isParticipant(id)) return true;
        if (active) return false;
        if (blackPlayer == null) {
            blackPlayer = id;
            blackName = name;
        } else if (whitePlayer == null) {
            whitePlayer = id;
            whiteName = name;
        } else return false;
        sync();
        return true;
    }

    public boolean hasPlayer(UUID id) {
        return isParticipant(id);
    }

    /**
     * False when there is no game to play, including while the white seat is empty.
     */
    public boolean isTurn(UUID id) {
        if (!active || game.isFinished() || whitePlayer == null) return false;
        return id.equals(game.currentPlayer() == GoColor.BLACK ? blackPlayer : whitePlayer);
    }

    /**
     * GoBot.chooseMove returning null means the bot passes. A rejected move returns false and
     * leaves the table unsynced.
     */
    public boolean playBotTurn(UUID id) {
        if (!active || game.isFinished() || whitePlayer == null || !isTurn(id)) return false;
        GoBot.Move move = GoBot.chooseMove(game);
        GoMoveResult result = move == null ? game.pass() : game.play(move.x(), move.y());
        if (!result.accepted()) return false;
        sync();
        if (game.isFinished()) {
            finishGame();
            announceScore();
        }
        return true;
    }

    /**
     * During a game, the player left behind wins the wagers; at an idle table, only the leaver's
     * stake is refunded. Both seats are then checked, so a player in both seats frees both, and
     * the board is reset.
     */
    public void leave(UUID id) {
        if (!hasPlayer(id)) return;
        if (active) {
            active = false;
            UUID remaining = id.equals(blackPlayer) ? whitePlayer : blackPlayer;
            settleWagers(remaining);
        } else refundWager(id);
        if (id.equals(blackPlayer)) {
            blackPlayer = null;
            blackName = "";
        }
        if (id.equals(whitePlayer)) {
            whitePlayer = null;
            whiteName = "";
        }
        game = new GoGame(game.size(), game.komi());
        active = false;
        finishedAt = -1L;
        sync();
    }

    /**
     * The pass result is not checked for acceptance. Only a GAME_FINISHED status, such as the
     * second pass in a row if GoGame ends that way, triggers settlement and the score message.
     */
    public void pass(UUID id) {
        if (!active || !isTurn(id)) return;
        GoMoveResult result = game.pass();
        sync();
        if (result.status() == GoMoveResult.Status.GAME_FINISHED) {
            finishGame();
            announceScore();
        }
    }

    /**
     * Only the black player can do this, and only between games. The size cycles 9, 13, 19, 9; any
     * other size goes back to 9.
     */
    public void cycleSize(UUID id) {
        if (!id.equals(blackPlayer) || active) return;
        int size = game.size() == 9 ? 13 : game.size() == 13 ? 19 : 9;
        game = new GoGame(size, game.komi());
        sync();
    }

    /**
     * Komi below 1 becomes 6.5, below 7 becomes 7.5, and anything else becomes 0.5. So 0.5 goes to
     * 6.5, then 7.5, then back to 0.5.
     */
    public void cycleKomi(UUID id) {
        if (!id.equals(blackPlayer) || active) return;
        double komi = game.komi() < 1.0 ? 6.5 : game.komi() < 7.0 ? 7.5 : 0.5;
        game = new GoGame(game.size(), komi);
        sync();
    }

    public boolean canStart() {
        return !active && blackPlayer != null && whitePlayer != null;
    }
    /**
     * The second clause covers a game ended by surrender, where GoGame itself is not finished but
     * finishedAt was set.
     */
    public boolean isFinished() {
        return game.isFinished() || (!active && finishedAt >= 0L);
    }

    /**
     * Uses the three-argument BoardBotSupport.isBot with this table's position; replaceBot uses
     * the two-argument form.
     */
    public boolean allPlayersAreBots() {
        return blackPlayer != null
                && whitePlayer != null
                && BoardBotSupport.isBot(field_11863, blackPlayer, method_11016())
                && BoardBotSupport.isBot(field_11863, whitePlayer, method_11016());
    }

    /**
     * The caller must be seated, both seats must be filled, no game may be running, and
     * wagersReady() must pass. A fresh board clears any finished game, and resultSettled is
     * cleared for the new result.
     */
    public void start(UUID id) {
        if (!hasPlayer(id) || !canStart() || !wagersReady()) return;
        game = new GoGame(game.size(), game.komi());
        active = true;
        resultSettled = false;
        finishedAt = -1L;
        sync();
    }

    /** Stops a bot-only game and resets the board without selecting a winner. */
    public void stop(UUID id) {
        // The id is not checked; only a running game with bots in both seats can be stopped.
        // Wagers are not settled here.
        if (!active || !allPlayersAreBots()) return;
        BotDemoControl.pause(this);
        active = false;
        game = new GoGame(game.size(), game.komi());
        finishedAt = -1L;
        sync();
    }

    public void resetSeats(UUID id) {
        // Only an idle seated player is removed, through leave, which refunds that player's stake.
        if (hasPlayer(id) && !active) leave(id);
    }

    /**
     * Runs whatever the state. It resumes bot demo control, refunds every wager, empties both
     * seats and resets the board while keeping size and komi.
     */
    public void adminReset() {
        BotDemoControl.resume(this);
        refundAllWagers();
        blackPlayer = null;
        whitePlayer = null;
        blackName = "";
        whiteName = "";
        game = new GoGame(game.size(), game.komi());
        active = false;
        finishedAt = -1L;
        sync();
    }

    /** Stops a running game, otherwise starts a new one. */
    public void restart(UUID id) {
        if (active) stop(id);
        else start(id);
    }

    @Override
    public Collection<UUID> seatedPlayerIds() {
        // Black comes first and empty seats are dropped, so the list has zero, one or two entries.
        return Stream.of(blackPlayer, whitePlayer).filter(Objects::nonNull).toList();
    }

    @Override
    public boolean hasActiveGame() {
        return active;
    }

    @Override
    public void leaveTimedOutSeat(UUID id) {
        // A timed-out seat is freed only between games, so a running game is never ended this way.
        if (!active) leave(id);
    }

    /**
     * The opponent wins. finishedAt is set so isFinished() and botRematchReady() treat the table
     * as finished, though the board is left as it was.
     */
    public void surrender(UUID id) {
        if (!active || !hasPlayer(id)) return;
        UUID winner = id.equals(blackPlayer) ? whitePlayer : blackPlayer;
        active = false;
        finishedAt = field_11863 == null ? 0L : field_11863.method_75260();
        settleWagers(winner);
        sync();
        announceSurrender(
                id.equals(blackPlayer) ? blackName : whiteName,
                id.equals(blackPlayer) ? whiteName : blackName);
    }

    /** A bot rematch becomes ready 1200 ticks after the game has finished. */
    public boolean botRematchReady() {
        // When a finished table has no recorded time, the first poll records the current tick and
        // returns false, so the wait counts from that poll. For a finish at tick 5000, the method
        // returns true from tick 6200.
        if (active || !isFinished() || field_11863 == null) return false;
        if (finishedAt < 0L) {
            finishedAt = field_11863.method_75260();
            sync();
            return false;
        }
        return field_11863.method_75260() - finishedAt >= 1_200L;
    }

    /**
     * Maps the winning colour to its seat; an empty winner from GoScore means a draw, and
     * settleWagers gets null.
     */
    private void finishGame() {
        active = false;
        finishedAt = field_11863 == null ? 0L : field_11863.method_75260();
        UUID winner =
                game.score()
                        .winner()
                        .map(color -> color == GoColor.BLACK ? blackPlayer : whitePlayer)
                        .orElse(null);
        settleWagers(winner);
        sync();
    }

    private void announceSurrender(String loser, String winner) {
        // Only seated players who are online get the message; there is no broadcast to bystanders.
        if (field_11863 == null || field_11863.method_8503() == null) return;
        class_2561 message =
                class_2561.method_43469("game.durakpp.board.surrendered", loser, winner);
        for (UUID id : new UUID[] {blackPlayer, whitePlayer}) {
            if (id == null) continue;
            class_3222 participant = field_11863.method_8503().method_3760().method_14602(id);
            if (participant != null) PlayerShim.sendOverlayMessage(participant, message);
        }
    }

    /**
     * Resumes bot demo control before any check, even when no seat holds a bot. Black is checked
     * first, so only one bot is replaced per click. The board is reset and finishedAt cleared so
     * the newcomer starts fresh.
     */
    private boolean replaceBot(class_3222 player) {
        BotDemoControl.resume(this);
        UUID id = player.method_5667();
        if (BoardBotSupport.isBot(field_11863, blackPlayer)) {
            blackPlayer = id;
            blackName = player.method_7334().name();
            game = new GoGame(game.size(), game.komi());
            finishedAt = -1L;
            sync();
            tell(player, "game.durakpp.go.joined_black", game.size(), game.size());
            return true;
        }
        if (BoardBotSupport.isBot(field_11863, whitePlayer)) {
            whitePlayer = id;
            whiteName = player.method_7334().name();
            game = new GoGame(game.size(), game.komi());
            finishedAt = -1L;
            sync();
            tell(player, "game.durakpp.go.joined_white", game.size(), game.size());
            return true;
        }
        return false;
    }

    /**
     * A null id would throw here, because equals is called on it.
     */
    private boolean isParticipant(UUID id) {
        return id.equals(blackPlayer) || id.equals(whitePlayer);
    }

    private void announceScore() {
        if (field_11863 == null || field_11863.method_8503() == null) return;
        GoScore score = game.score();
        // Black and white scores go in as arguments, followed by a colour label, or the draw label
        // when GoScore has no winner.
        class_2561 result =
                class_2561.method_43469(
                        "game.durakpp.go.result",
                        score.blackScore(),
                        score.whiteScore(),
                        score.winner()
                                .map(
                                        color ->
                                                (class_2561)
                                                        (color == GoColor.BLACK
                                                                ? class_2561.method_43471(
                                                                        "game.durakpp.go.black")
                                                                : class_2561.method_43471(
                                                                        "game.durakpp.go.white")))
                                .orElse(class_2561.method_43471("game.durakpp.go.draw")));
        for (UUID id : new UUID[] {blackPlayer, whitePlayer}) {
            if (id == null) continue;
            class_3222 participant = field_11863.method_8503().method_3760().method_14602(id);
            if (participant != null) PlayerShim.sendOverlayMessage(participant, result);
        }
    }

    private static void tell(class_3222 player, String key, Object... args) {
        PlayerShim.sendOverlayMessage(player, class_2561.method_43469(key, args));
    }

    /**
     * Wraps nullable seats in Optional because MAP_CODEC writes them as optional fields.
     */
    private State state() {
        return new State(
                Optional.ofNullable(blackPlayer),
                Optional.ofNullable(whitePlayer),
                blackName,
                whiteName,
                game,
                active,
                finishedAt,
                resultSettled,
                wagerPot,
                leaderboard);
    }

    private State clientState() {
        State state = state();
        // Clients only receive the client views of the wager pot and leaderboard.
        return new State(
                state.blackPlayer(),
                state.whitePlayer(),
                state.blackName(),
                state.whiteName(),
                state.game(),
                state.active(),
                state.finishedAt(),
                state.resultSettled(),
                wagerPot.clientView(),
                leaderboard.clientView());
    }

    /**
     * Used both when loading saved data and when clients receive synced data. renderRevision is
     * bumped on each call, so the renderer can see the change.
     */
    private void apply(State state) {
        blackPlayer = state.blackPlayer().orElse(null);
        whitePlayer = state.whitePlayer().orElse(null);
        blackName = state.blackName();
        whiteName = state.whiteName();
        game = state.game();
        active = state.active();
        finishedAt = state.finishedAt();
        resultSettled = state.resultSettled();
        wagerPot = state.wagerPot();
        leaderboard = state.leaderboard();
        renderRevision++;
    }

    @Override
    public TableWagerPot wagerPot() {
        return wagerPot;
    }

    @Override
    public TableLeaderboard leaderboard() {
        return leaderboard;
    }

    @Override
    public String wagerPlayerName(UUID id) {
        // A name is returned only for a seated id; anything else, including null, gives an empty
        // string.
        if (id == null) return "";
        if (id.equals(blackPlayer)) return blackName;
        if (id.equals(whitePlayer)) return whiteName;
        return "";
    }

    @Override
    public boolean wagerResultSettled() {
        return resultSettled;
    }

    @Override
    public void markWagerResultSettled() {
        resultSettled = true;
        method_5431();
    }

    @Override
    public class_2960 wagerGameId() {
        return WagerServerConfig.GO_GAME_ID;
    }

    @Override
    public Collection<UUID> wagerPlayers() {
        return seatedPlayerIds();
    }

    @Override
    public class_3218 wagerLevel() {
        // Casts without checking; callers must only use this while the table is in a class_3218
        // level.
        return (class_3218) field_11863;
    }

    @Override
    public class_2338 wagerPos() {
        return method_11016();
    }

    @Override
    public boolean wagerGameActive() {
        return active;
    }

    @Override
    public boolean wagerPlayerIsBot(UUID id) {
        return BoardBotSupport.isBot(field_11863, id, method_11016());
    }

    @Override
    public void syncWagers() {
        sync();
    }

    /**
     * Every change to the table ends here. It marks the entity dirty for saving and, when a level
     * is present, sends a block update with flag 2 and an unchanged state, so the update packet
     * from method_38235 goes out.
     */
    public void sync() {
        method_5431();
        if (field_11863 != null) {
            class_2680 state = field_11863.method_8320(method_11016());
            field_11863.method_8413(method_11016(), state, state, 2);
        }
    }



    @Override
    public void method_66473(class_2338 pos, class_2680 state) {
        // Stakes are returned only when the level is a class_3218, the same type wagerLevel casts
        // to. This runs before the superclass call.
        if (field_11863 instanceof class_3218)
            returnWagersOnRemoval();
        super.method_66473(pos, state);
    }

    @Override
    protected void method_11007(class_11372 output) {
        super.method_11007(output);
        // Writes the full server state, including the real wager pot and leaderboard.
        output.method_71460(State.MAP_CODEC, state());
    }

    @Override
    protected void method_11014(class_11368 input) {
        super.method_11014(input);
        // A missing State leaves the fields as they are, and apply is not called.
        input.method_71418(State.MAP_CODEC).ifPresent(this::apply);
    }

    @Override
    public @NotNull class_2487 method_16887(class_7225.class_7874 provider) {
        // Sends clientState(), so clients only get the client views of the wager pot and
        // leaderboard.
        return WagerClientSync.encode(State.MAP_CODEC, clientState(), provider);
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
            GoGame game,
            boolean active,
            long finishedAt,
            boolean resultSettled,
            TableWagerPot wagerPot,
            TableLeaderboard leaderboard) {
        /**
         * Every field except game is optional on read. Missing seats become empty, names become
         * "", flags become false, finishedAt becomes -1, and a missing wagerPot or leaderboard
         * becomes a new empty instance. Both of those are always written, wrapped with
         * Optional.of.
         */
        public static final MapCodec<State> MAP_CODEC =
                RecordCodecBuilder.mapCodec(
                        instance ->
                                instance.group(
                                                class_4844.field_25122
                                                        .optionalFieldOf("blackPlayer")
                                                        .forGetter(State::blackPlayer),
                                                class_4844.field_25122
                                                        .optionalFieldOf("whitePlayer")
                                                        .forGetter(State::whitePlayer),
                                                Codec.STRING
                                                        .optionalFieldOf("blackName", "")
                                                        .forGetter(State::blackName),
                                                Codec.STRING
                                                        .optionalFieldOf("whiteName", "")
                                                        .forGetter(State::whiteName),
                                                GoGame.CODEC.fieldOf("game").forGetter(State::game),
                                                Codec.BOOL
                                                        .optionalFieldOf("active", false)
                                                        .forGetter(State::active),
                                                Codec.LONG
                                                        .optionalFieldOf("finishedAt", -1L)
                                                        .forGetter(State::finishedAt),
                                                Codec.BOOL
                                                        .optionalFieldOf("resultSettled", false)
                                                        .forGetter(State::resultSettled),
                                                TableWagerPot.CODEC
                                                        .optionalFieldOf("wagerPot")
                                                        .forGetter(state -> Optional.of(state.wagerPot())),
                                                TableLeaderboard.CODEC
                                                        .optionalFieldOf("leaderboard")
                                                        .forGetter(state -> Optional.of(state.leaderboard())))
                                        .apply(
                                                instance,
                                                (black, white, blackName, whiteName, game, active, finishedAt, resultSettled, wagerPot, leaderboard) ->
                                                        new State(
                                                                black,
                                                                white,
                                                                blackName,
                                                                whiteName,
                                                                game,
                                                                active,
                                                                finishedAt,
                                                                resultSettled,
                                                                wagerPot.orElseGet(TableWagerPot::new),
                                                                leaderboard.orElseGet(TableLeaderboard::new))));}
}
