/*
 * Runs a two-seat Battleship table: it seats humans or bots, lets each side lay out a fleet and
 * mark ready, turns clicks on the table top into shots, ends games and settles wagers, and keeps
 * server, save data and clients in step. interact is the single entry for clicks and hands off to
 * handleSetupButton, placeShip or BattleshipGame.fire depending on the phase. The phase is held in
 * active and finishedAt: setup has active false and finishedAt below zero, battle has active true,
 * and a finished board has finishedAt set or the game itself finished. Nearly every mutator ends
 * in sync, which bumps stateRevision, pushes the public state and sends each seated player their
 * own fleet. Saving and loading go through the State record and its MAP_CODEC, while clients
 * receive a public view with hidden fleets removed.
 */
package dev.prilalio.durakpp.block;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.prilalio.durakpp.Mino;
import dev.prilalio.durakpp.battleship.BattleshipBot;
import dev.prilalio.durakpp.battleship.BattleshipGame;
import dev.prilalio.durakpp.battleship.BattleshipTableLayout;
import dev.prilalio.durakpp.network.C2SPrivateTableStatePacket;
import dev.prilalio.durakpp.network.S2CPrivateTableStatePacket;
import dev.prilalio.durakpp.platform.multiver.PlayerShim;
import dev.prilalio.durakpp.wager.TableLeaderboard;
import dev.prilalio.durakpp.wager.TableWagerPot;
import dev.prilalio.durakpp.wager.WagerClientSync;
import dev.prilalio.durakpp.wager.WagerServerConfig;

import java.util.Collection;
import java.util.List;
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

public final class BlockEntityBattleshipTable extends class_2586 implements WaitingSeatTable, WagerTable {
    /**
     * Holds both fleets and all shots. prepareNewSetup, adminReset and apply replace it as a whole
     * rather than clearing it in place.
     */
    public BattleshipGame game = BattleshipGame.empty();
    /**
     * Only ever incremented, by apply and by applyPrivateFleet when a private fleet is accepted,
     * so readers can detect that the visible board changed.
     */
    public int renderRevision;
    @Nullable
    public UUID firstPlayer;
    @Nullable
    public UUID secondPlayer;
    public String firstName = "";
    public String secondName = "";
    public boolean active;
    public boolean firstReady;
    public boolean secondReady;
    public boolean firstHorizontal = true;
    public boolean secondHorizontal = true;
    /**
     * -1 means no finished game is on the table. finishGame and surrender stamp it with the
     * level's method_75260 value, or 0 when there is no level. While not active, any value of 0 or
     * more makes isFinished true.
     */
    public long finishedAt = -1L;
    /**
     * Cleared when a battle starts and set through markWagerResultSettled.
     */
    public boolean resultSettled;
    /**
     * Bumped by sync only on a class_3218 level, wrapping from Integer.MAX_VALUE to 0. Private
     * fleet packets carry it, and applyPrivateFleet drops any packet whose revision differs.
     */
    public int stateRevision;
    public TableWagerPot wagerPot = new TableWagerPot();
    public TableLeaderboard leaderboard = new TableLeaderboard();
    @Nullable
    private BattleshipGame.Side clientPrivateFleetSide;

    public BlockEntityBattleshipTable(class_2338 pos, class_2680 state) {
        super(Mino.BLOCK_ENTITY_TYPE_BATTLESHIP_TABLE.get(), pos, state);
    }

    /**
     * Checks run in a fixed order: free first seat, free second seat, bot takeover, waiting for an
     * opponent, non-player, setup clicks, then shots. Because each seat check rejects an id
     * already in the other seat, one player can never hold both seats.
     */
    public void interact(class_3222 player, class_243 hit) {
        UUID id = player.method_5667();
        if (this.firstPlayer == null && !id.equals(this.secondPlayer)) {
            this.firstPlayer = id;
            this.firstName = player.method_7334().name();
            this.sync();
            tell(player, "game.durakpp.battleship.joined_first");
            return;
        }
        if (this.secondPlayer == null && !id.equals(this.firstPlayer)) {
            this.secondPlayer = id;
            this.secondName = player.method_7334().name();
            this.sync();
            tell(player, "game.durakpp.battleship.joined_second");
            return;
        }
        // Reached when both seats are taken or the caller already holds one. A human can take over
        // a bot's seat only between games, and the first seat is tried first.
        if (!this.active && !this.hasPlayer(id) && this.replaceBot(player)) {
            return;
        }
        if (this.secondPlayer == null) {
            tell(player, "game.durakpp.battleship.waiting");
            return;
        }
        BattleshipGame.Side side = this.sideOf(id);
        if (side == null) {
            tell(player, "game.durakpp.battleship.not_a_player");
            return;
        }
        // A finished board blocks clicks until start resets it. Setup buttons are tried before the
        // grid, so a click on a button never places a ship.
        if (!this.active) {
            if (this.isFinished()) {
                tell(player, "game.durakpp.battleship.finished");
                return;
            }
            if (this.handleSetupButton(player, side, hit)) {
                return;
            }
            this.placeShip(player, side, hit);
            return;
        }
        if (this.game.turn() != side) {
            tell(player, "game.durakpp.battleship.not_your_turn");
            return;
        }
        // The shot lands on the opponent's 10x10 board, which lies on the other half of the table.
        double x = hit.field_1352 - this.method_11016().method_10263();
        double z = hit.field_1350 - this.method_11016().method_10260();
        // Example: the second side aims at the first side's grid, so xMin is 0.08. A hit at x 0.5
        // gives (0.5 - 0.08) / 0.084 = 5, which is column 5.
        boolean targetFirst = side == BattleshipGame.Side.SECOND;
        double xMin = targetFirst ? 0.08 : 1.08;
        if (x < xMin || x >= xMin + 0.84 || z < 0.58 || z >= 1.42) {
            tell(player, "game.durakpp.battleship.wrong_board");
            return;
        }
        // Cells are 0.084 wide, and 10 of them span the 0.84 range. Math.min keeps a quotient that
        // rounds up to 10 at the far edge inside the 0 to 9 grid.
        int boardX = Math.min(9, (int)((x - xMin) / 0.084));
        int boardZ = Math.min(9, (int)((z - 0.58) / 0.084));
        BattleshipGame.Result result = this.game.fire(side, boardX, boardZ);
        // A repeated cell returns before sync, so the table state and clients are left untouched.
        if (result == BattleshipGame.Result.ALREADY_SHOT) {
            tell(player, "game.durakpp.battleship.already_shot");
            return;
        }
        this.sync();
        // The key is formed from the result constant's lowercased name, so every Result value
        // needs a matching translation key.
        tell(player, "game.durakpp.battleship." + result.name().toLowerCase());
        // finishGame runs first so that wagers are settled and state is synced before announce
        // reads the outcome.
        if (this.game.finished()) {
            this.finishGame();
            this.announce();
        }
    }

    /**
     * Returns true if the id already holds a seat, which makes repeated joins harmless. It fills
     * the first free seat and gives the bot a random fleet at once, so a bot never has to place
     * ships.
     */
    public boolean joinBot(UUID id, String name) {
        if (this.hasPlayer(id)) {
            return true;
        }
        if (this.active) {
            return false;
        }
        if (this.firstPlayer == null) {
            this.firstPlayer = id;
            this.firstName = name;
            this.game.randomizeFleet(BattleshipGame.Side.FIRST);
        } else {
            if (this.secondPlayer != null) {
                return false;
            }
            this.secondPlayer = id;
            this.secondName = name;
            this.game.randomizeFleet(BattleshipGame.Side.SECOND);
        }
        this.sync();
        return true;
    }

    public boolean hasPlayer(UUID id) {
        return id.equals(this.firstPlayer) || id.equals(this.secondPlayer);
    }

    public BattleshipGame.Side sideOf(UUID id) {
        // Returns null for anyone not seated. The first seat is checked first.
        return id.equals(this.firstPlayer) ? BattleshipGame.Side.FIRST : (id.equals(this.secondPlayer) ? BattleshipGame.Side.SECOND : null);
    }

    public boolean isTurn(UUID id) {
        BattleshipGame.Side side = this.sideOf(id);
        return this.active && side != null && !this.game.finished() && this.game.turn() == side;
    }

    /**
     * If a battle is still marked active after its last shot, this call closes the game and
     * reports false. It returns true only when the bot's shot landed on a new cell.
     */
    public boolean playBotTurn(UUID id) {
        if (this.active && this.game.finished()) {
            this.finishGame();
            this.announce();
            return false;
        }
        BattleshipGame.Side side = this.sideOf(id);
        if (side == null || !this.isTurn(id)) {
            return false;
        }
        BattleshipBot.Move move = BattleshipBot.choose(this.game, side);
        // A null move from BattleshipBot.choose ends the turn attempt with no state change.
        if (move == null) {
            return false;
        }
        BattleshipGame.Result result = this.game.fire(side, move.x(), move.y());
        this.sync();
        if (this.game.finished()) {
            this.finishGame();
            this.announce();
        }
        return result != BattleshipGame.Result.ALREADY_SHOT;
    }

    public boolean canStart() {
        return !this.active && this.firstPlayer != null && this.secondPlayer != null;
    }

    public boolean canReady(UUID id) {
        BattleshipGame.Side side = this.sideOf(id);
        // A player can ready only during setup, only before readying, and only with a complete
        // fleet.
        return side != null && !this.active && !this.isFinished() && !this.isReady(side) && this.game.fleetComplete(side);
    }

    public boolean isReady(BattleshipGame.Side side) {
        return side == BattleshipGame.Side.FIRST ? this.firstReady : this.secondReady;
    }

    public boolean horizontal(BattleshipGame.Side side) {
        return side == BattleshipGame.Side.FIRST ? this.firstHorizontal : this.secondHorizontal;
    }

    /**
     * During setup finishedAt is -1, so this holds only after a finish or a surrender, until the
     * next setup.
     */
    public boolean isFinished() {
        return this.game.finished() || !this.active && this.finishedAt >= 0L;
    }

    public boolean allPlayersAreBots() {
        // Uses the three-argument isBot, which also receives the table position.
        return this.firstPlayer != null && this.secondPlayer != null && BoardBotSupport.isBot(this.field_11863, this.firstPlayer, this.method_11016()) && BoardBotSupport.isBot(this.field_11863, this.secondPlayer, this.method_11016());
    }

    /**
     * Also serves as the new-round button: on a finished board it only resets to setup. Otherwise
     * it readies the caller, also readies any bot seat whose fleet is complete, and starts the
     * battle once both flags are set. Both seats, the caller's seat and wagersReady must all pass
     * first.
     */
    public void start(UUID id) {
        BattleshipGame.Side side;
        if (!this.hasPlayer(id) || !this.canStart() || !this.wagersReady()) {
            return;
        }
        if (this.isFinished()) {
            this.prepareNewSetup();
            return;
        }
        if (!this.game.fleetComplete(side = this.sideOf(id))) {
            return;
        }
        if (side == BattleshipGame.Side.FIRST) {
            this.firstReady = true;
        } else {
            this.secondReady = true;
        }
        this.readyCompleteBot(BattleshipGame.Side.FIRST, this.firstPlayer);
        this.readyCompleteBot(BattleshipGame.Side.SECOND, this.secondPlayer);
        if (this.firstReady && this.secondReady) {
            this.active = true;
            // A new battle clears the previous settlement and finish time, so the coming result
            // can be settled again.
            this.resultSettled = false;
            this.finishedAt = -1L;
        }
        this.sync();
    }

    /**
     * Skips empty seats, human seats and bot seats whose fleets are incomplete.
     */
    private void readyCompleteBot(BattleshipGame.Side side, @Nullable UUID playerId) {
        if (playerId == null || !BoardBotSupport.isBot(this.field_11863, playerId, this.method_11016()) || !this.game.fleetComplete(side)) {
            return;
        }
        if (side == BattleshipGame.Side.FIRST) {
            this.firstReady = true;
        } else {
            this.secondReady = true;
        }
    }

    /**
     * Only flips the orientation used for later placements. Ships already placed stay where they
     * are.
     */
    public void rotateFleet(UUID id) {
        BattleshipGame.Side side = this.sideOf(id);
        // Ignored for non-players, during battle, after ready and on a finished board.
        if (side == null || this.active || this.isReady(side) || this.isFinished()) {
            return;
        }
        if (side == BattleshipGame.Side.FIRST) {
            this.firstHorizontal = !this.firstHorizontal;
        } else {
            this.secondHorizontal = !this.secondHorizontal;
        }
        this.sync();
    }

    public void resetFleet(UUID id) {
        BattleshipGame.Side side = this.sideOf(id);
        if (side == null || this.active || this.isReady(side) || this.isFinished()) {
            return;
        }
        this.game.clearFleet(side);
        this.sync();
    }

    /**
     * Works only on a running all-bot game. It pauses the demo and starts a fresh setup without
     * calling settleWagers.
     */
    public void stop(UUID id) {
        if (!this.active || !this.allPlayersAreBots()) {
            return;
        }
        BotDemoControl.pause(this);
        this.prepareNewSetup();
    }

    public void resetSeats(UUID id) {
        if (!this.hasPlayer(id) || this.active) {
            return;
        }
        this.leave(id);
    }

    /**
     * Refunds every wager, then clears seats, readiness, board and finish time. Orientation flags,
     * resultSettled, the pot object and the leaderboard are left as they are.
     */
    public void adminReset() {
        BotDemoControl.resume(this);
        this.refundAllWagers();
        this.firstPlayer = null;
        this.secondPlayer = null;
        this.firstName = "";
        this.secondName = "";
        this.active = false;
        this.firstReady = false;
        this.secondReady = false;
        this.game = BattleshipGame.empty();
        this.finishedAt = -1L;
        this.sync();
    }

    public void leave(UUID id) {
        if (!this.hasPlayer(id)) {
            return;
        }
        // Captured before active is cleared below, because the choice at the end depends on it.
        boolean played = this.active || this.isFinished();
        if (this.active) {
            this.active = false;
            // Leaving mid-battle counts as a forfeit, and the opponent's UUID is passed as winner.
            // If that seat is empty, it is null.
            this.settleWagers(id.equals(this.firstPlayer) ? this.secondPlayer : this.firstPlayer);
        } else {
            // Outside a battle, only the leaver's own wager is returned.
            this.refundWager(id);
        }
        if (id.equals(this.firstPlayer)) {
            this.firstPlayer = null;
            this.firstName = "";
            this.firstReady = false;
            this.game.clearFleet(BattleshipGame.Side.FIRST);
        }
        if (id.equals(this.secondPlayer)) {
            this.secondPlayer = null;
            this.secondName = "";
            this.secondReady = false;
            this.game.clearFleet(BattleshipGame.Side.SECOND);
        }
        this.active = false;
        this.finishedAt = -1L;
        // After a played game the remaining seat starts over too (fresh board, no old shots or
        // ready flag); during setup it keeps its fleet.
        if (played) this.prepareNewSetup(); else this.sync();
    }

    /**
     * Unlike leave, both players keep their seats. finishedAt is set, so the finished board stays
     * visible until someone starts again.
     */
    public void surrender(UUID id) {
        if (!this.active || !this.hasPlayer(id)) {
            return;
        }
        UUID winner = id.equals(this.firstPlayer) ? this.secondPlayer : this.firstPlayer;
        this.active = false;
        this.finishedAt = this.field_11863 == null ? 0L : this.field_11863.method_75260();
        this.settleWagers(winner);
        this.sync();
        this.announceSurrender(id.equals(this.firstPlayer) ? this.firstName : this.secondName, id.equals(this.firstPlayer) ? this.secondName : this.firstName);
    }

    @Override
    public Collection<UUID> seatedPlayerIds() {
        // Returns zero, one or two ids in seat order, with empty seats left out.
        return Stream.of(this.firstPlayer, this.secondPlayer).filter(Objects::nonNull).toList();
    }

    @Override
    public boolean hasActiveGame() {
        return this.active;
    }

    /**
     * Timed-out seats are cleared only outside a battle. An active game keeps its players.
     */
    @Override
    public void leaveTimedOutSeat(UUID id) {
        if (!this.active) {
            this.leave(id);
        }
    }

    /**
     * On a finished board with no finish time, the first call stamps the current time, syncs and
     * returns false. After that it returns true once at least 1200 has passed since finishedAt.
     * Example: finishedAt 5000 gives false at 6199 and true at 6200.
     */
    public boolean botRematchReady() {
        if (this.active || !this.isFinished() || this.field_11863 == null) {
            return false;
        }
        if (this.finishedAt < 0L) {
            this.finishedAt = this.field_11863.method_75260();
            this.sync();
            return false;
        }
        return this.field_11863.method_75260() - this.finishedAt >= 1200L;
    }

    private void finishGame() {
        this.active = false;
        this.finishedAt = this.field_11863 == null ? 0L : this.field_11863.method_75260();
        // Any outcome other than FIRST_WINS credits the second seat.
        UUID winner = this.game.outcome() == BattleshipGame.Outcome.FIRST_WINS ? this.firstPlayer : this.secondPlayer;
        this.settleWagers(winner);
        this.sync();
    }

    /**
     * Tries the first seat before the second and uses the two-argument isBot. played is read
     * before finishedAt is cleared, so a finished board becomes a fresh setup, while mid-setup
     * only the taken seat's fleet is cleared.
     */
    private boolean replaceBot(class_3222 player) {
        BotDemoControl.resume(this);
        UUID id = player.method_5667();
        boolean played = this.isFinished();
        if (BoardBotSupport.isBot(this.field_11863, this.firstPlayer)) {
            this.firstPlayer = id;
            this.firstName = player.method_7334().name();
            this.firstReady = false;
            this.game.clearFleet(BattleshipGame.Side.FIRST);
            this.finishedAt = -1L;
            if (played) this.prepareNewSetup(); else this.sync();
            tell(player, "game.durakpp.battleship.joined_first");
            return true;
        }
        if (BoardBotSupport.isBot(this.field_11863, this.secondPlayer)) {
            this.secondPlayer = id;
            this.secondName = player.method_7334().name();
            this.secondReady = false;
            this.game.clearFleet(BattleshipGame.Side.SECOND);
            this.finishedAt = -1L;
            if (played) this.prepareNewSetup(); else this.sync();
            tell(player, "game.durakpp.battleship.joined_second");
            return true;
        }
        return false;
    }

    /**
     * Sends the winner message only to seated players who are online. Missing seats and offline
     * players are skipped.
     */
    private void announce() {
        if (this.field_11863 == null || this.field_11863.method_8503() == null) {
            return;
        }
        String winner = this.game.outcome() == BattleshipGame.Outcome.FIRST_WINS ? this.firstName : this.secondName;
        class_2561 message = class_2561.method_43469("game.durakpp.battleship.won", winner);
        for (UUID id : new UUID[]{this.firstPlayer, this.secondPlayer}) {
            class_3222 player;
            if (id == null || (player = this.field_11863.method_8503().method_3760().method_14602(id)) == null) continue;
            PlayerShim.sendOverlayMessage(player, message);
        }
    }

    private void announceSurrender(String loser, String winner) {
        if (this.field_11863 == null || this.field_11863.method_8503() == null) {
            return;
        }
        class_2561 message = class_2561.method_43469("game.durakpp.board.surrendered", loser, winner);
        for (UUID id : new UUID[]{this.firstPlayer, this.secondPlayer}) {
            class_3222 player;
            if (id == null || (player = this.field_11863.method_8503().method_3760().method_14602(id)) == null) continue;
            PlayerShim.sendOverlayMessage(player, message);
        }
    }

    /**
     * Sends a translatable message with no arguments to one player.
     */
    private static void tell(class_3222 player, String key) {
        PlayerShim.sendOverlayMessage(player, class_2561.method_43471(key));
    }

    /**
     * Steps run in order: the server bumps the revision, method_5431 is called, the level receives
     * a method_8413 call with the unchanged state and flag 2, and each seated player then gets
     * their private fleet tagged with the same revision.
     */
    public void sync() {
        if (this.field_11863 instanceof class_3218) {
            // Example: at Integer.MAX_VALUE the next value is 0 instead of overflowing to a
            // negative number.
            this.stateRevision = this.stateRevision == Integer.MAX_VALUE ? 0 : this.stateRevision + 1;
        }
        this.method_5431();
        if (this.field_11863 != null) {
            class_2680 state = this.field_11863.method_8320(this.method_11016());
            this.field_11863.method_8413(this.method_11016(), state, state, 2);
            if (this.field_11863 instanceof class_3218 serverLevel) {
                // Each seated player gets their own fleet privately; the block update only carries the public view.
                for (UUID id : new UUID[]{this.firstPlayer, this.secondPlayer}) {
                    BattleshipGame.Side side;
                    if (id == null) continue;
                    class_3222 target = serverLevel.method_8503().method_3760().method_14602(id);
                    // Skips players who are offline, on another level, or no longer mapped to a
                    // side.
                    if (target == null || target.method_51469() != serverLevel || (side = this.sideOf(id)) == null) continue;
                    S2CPrivateTableStatePacket.sendBattleship(target, this.method_11016(), this.game, side, this.stateRevision);
                }
            }
        }
    }

    /**
     * True only when the owner's own side is the one whose private fleet has already been merged
     * on this side.
     */
    public boolean hasPrivateFleet(UUID owner) {
        BattleshipGame.Side side = this.sideOf(owner);
        return side != null && side == this.clientPrivateFleetSide;
    }

    /**
     * Accepts a fleet only on a level where method_8608 holds, only for the owner's own seat, and
     * only when it matches the current stateRevision. Example: once public state revision 7 has
     * been applied, a packet tagged 6 is ignored.
     */
    public void applyPrivateFleet(UUID owner, BattleshipGame.Side side, int revision, List<Integer> fleet) {
        if (this.field_11863 == null || !this.field_11863.method_8608() || this.sideOf(owner) != side || revision != this.stateRevision) {
            return;
        }
        // On failure nothing is recorded, so hasPrivateFleet stays false.
        if (this.game.applyPrivateFleet(side, fleet)) {
            this.clientPrivateFleetSide = side;
            ++this.renderRevision;
        }
    }

    @Override
    public void method_66473(class_2338 pos, class_2680 state) {
        // Wagers are returned only on a class_3218 level, and always before the parent method
        // runs.
        if (this.field_11863 instanceof class_3218) {
            this.returnWagersOnRemoval();
        }
        super.method_66473(pos, state);
    }

    /**
     * Ships go on the player's own grid, which is the opposite half from the one targeted when
     * firing. Each click places the next ship at the clicked cell in the current orientation. It
     * syncs and reports the placement result even when placement fails.
     */
    private void placeShip(class_3222 player, BattleshipGame.Side side, class_243 hit) {
        if (this.isReady(side)) {
            tell(player, "game.durakpp.battleship.already_ready");
            return;
        }
        double x = hit.field_1352 - this.method_11016().method_10263();
        double z = hit.field_1350 - this.method_11016().method_10260();
        double xMin = side == BattleshipGame.Side.FIRST ? 0.08 : 1.08;
        if (x < xMin || x >= xMin + 0.84 || z < 0.58 || z >= 1.42) {
            tell(player, "game.durakpp.battleship.place_own_board");
            return;
        }
        int boardX = Math.min(9, (int)((x - xMin) / 0.084));
        int boardZ = Math.min(9, (int)((z - 0.58) / 0.084));
        BattleshipGame.PlacementResult result = this.game.placeNextShip(side, boardX, boardZ, this.horizontal(side));
        this.sync();
        tell(player, "game.durakpp.battleship.place_" + result.name().toLowerCase());
    }

    /**
     * Returns false when the hit is not on a setup button, and interact then treats the click as a
     * ship placement. Any button click returns true, even if it is refused.
     */
    private boolean handleSetupButton(class_3222 player, BattleshipGame.Side side, class_243 hit) {
        double x = hit.field_1352 - this.method_11016().method_10263();
        double z = hit.field_1350 - this.method_11016().method_10260();
        BattleshipTableLayout.SetupAction action = BattleshipTableLayout.actionAt(side, x, z);
        if (action == null) {
            return false;
        }
        if (action == BattleshipTableLayout.SetupAction.ROTATE) {
            this.rotateFleet(player.method_5667());
            // The message shows the orientation after rotateFleet. If rotation was refused, it
            // shows the unchanged one.
            tell(player, this.horizontal(side) ? "game.durakpp.battleship.direction_horizontal" : "game.durakpp.battleship.direction_vertical");
            return true;
        }
        if (action == BattleshipTableLayout.SetupAction.RESET) {
            if (this.isReady(side)) {
                tell(player, "game.durakpp.battleship.already_ready");
                return true;
            }
            this.resetFleet(player.method_5667());
            tell(player, "game.durakpp.battleship.fleet_reset");
            return true;
        }
        // The remaining action is ready. These checks repeat the ones in start so that each
        // refusal can name its reason.
        if (this.isReady(side)) {
            tell(player, "game.durakpp.battleship.already_ready");
            return true;
        }
        if (!this.game.fleetComplete(side)) {
            tell(player, "game.durakpp.battleship.fleet_incomplete");
            return true;
        }
        if (!this.wagersReady()) {
            tell(player, "game.durakpp.wager.not_ready");
            return true;
        }
        this.start(player.method_5667());
        // battle_started is shown only if this click made both sides ready.
        tell(player, this.active ? "game.durakpp.battleship.battle_started" : "game.durakpp.battleship.ready_waiting");
        return true;
    }

    /**
     * Keeps seats, names, orientation flags and wagers. It clears the board, readiness and finish
     * time, and gives each bot seat a random fleet again.
     */
    private void prepareNewSetup() {
        this.game = BattleshipGame.empty();
        this.firstReady = false;
        this.secondReady = false;
        this.active = false;
        this.finishedAt = -1L;
        if (BoardBotSupport.isBot(this.field_11863, this.firstPlayer, this.method_11016())) {
            this.game.randomizeFleet(BattleshipGame.Side.FIRST);
        }
        if (BoardBotSupport.isBot(this.field_11863, this.secondPlayer, this.method_11016())) {
            this.game.randomizeFleet(BattleshipGame.Side.SECOND);
        }
        this.sync();
    }

    @Override
    public TableWagerPot wagerPot() {
        return this.wagerPot;
    }

    @Override
    public TableLeaderboard leaderboard() {
        return this.leaderboard;
    }

    @Override
    public String wagerPlayerName(UUID id) {
        if (id == null) {
            return "";
        }
        if (id.equals(this.firstPlayer)) {
            return this.firstName;
        }
        if (id.equals(this.secondPlayer)) {
            return this.secondName;
        }
        return "";
    }

    @Override
    public boolean wagerResultSettled() {
        return this.resultSettled;
    }

    @Override
    public void markWagerResultSettled() {
        // Marks the state dirty without sync, so clients are not sent an update for this change.
        this.resultSettled = true;
        this.method_5431();
    }

    @Override
    public class_2960 wagerGameId() {
        return WagerServerConfig.BATTLESHIP_GAME_ID;
    }

    @Override
    public Collection<UUID> wagerPlayers() {
        return this.seatedPlayerIds();
    }

    @Override
    public class_3218 wagerLevel() {
        // The cast succeeds for a null level and for a class_3218 level. Any other level type
        // throws ClassCastException.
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

    private State state() {
        // The full server state, including the hidden fleets, with setupVersion always written as
        // 1.
        return new State(Optional.ofNullable(this.firstPlayer), Optional.ofNullable(this.secondPlayer), this.firstName, this.secondName, this.game, this.active, this.firstReady, this.secondReady, this.firstHorizontal, this.secondHorizontal, this.finishedAt, 1, this.stateRevision, this.resultSettled, this.wagerPot, this.leaderboard);
    }

    private State clientState() {
        State state = this.state();
        // Same as state but with game.publicView and the clientView of the pot and leaderboard, so
        // hidden fleets are left out of client updates.
        return new State(state.first(), state.second(), state.firstName(), state.secondName(), state.game().publicView(), state.active(), state.firstReady(), state.secondReady(), state.firstHorizontal(), state.secondHorizontal(), state.finishedAt(), state.setupVersion(), state.stateRevision(), state.resultSettled(), this.wagerPot.clientView(), this.leaderboard.clientView());
    }

    /**
     * Overwrites every field with the decoded values and forgets any merged private fleet. On a
     * level where method_8608 holds, it then asks for the private fleet again through
     * C2SPrivateTableStatePacket.
     */
    private void apply(State state) {
        this.firstPlayer = state.first().orElse(null);
        this.secondPlayer = state.second().orElse(null);
        this.firstName = state.firstName();
        this.secondName = state.secondName();
        this.game = state.game();
        this.active = state.active();
        this.firstReady = state.firstReady();
        this.secondReady = state.secondReady();
        this.firstHorizontal = state.firstHorizontal();
        this.secondHorizontal = state.secondHorizontal();
        this.finishedAt = state.finishedAt();
        this.stateRevision = state.stateRevision();
        this.resultSettled = state.resultSettled();
        this.wagerPot = state.wagerPot();
        this.leaderboard = state.leaderboard();
        this.clientPrivateFleetSide = null;
        // States saved without a setup version that are not mid-game start from an empty board.
        if (state.setupVersion() < 1 && !this.active && this.finishedAt < 0L) {
            this.game = BattleshipGame.empty();
        }
        ++this.renderRevision;
        if (this.field_11863 != null && this.field_11863.method_8608()) {
            C2SPrivateTableStatePacket.Client.requestBattleshipIfSeated(this.method_11016(), this);
        }
    }

    @Override
    protected void method_11007(class_11372 output) {
        super.method_11007(output);
        // Saves the full state rather than clientState, including both fleets.
        output.method_71460(State.MAP_CODEC, this.state());
    }

    @Override
    protected void method_11014(class_11368 input) {
        super.method_11014(input);
        // If the state is missing from the input, nothing is applied and the current fields stay.
        input.method_71418(State.MAP_CODEC).ifPresent(this::apply);
    }

    @NotNull
    public class_2487 method_16887(class_7225.class_7874 provider) {
        // Clients get the public view only. Real fleets arrive separately through the private
        // packets that sync sends.
        return WagerClientSync.encode(State.MAP_CODEC, this.clientState(), provider);
    }

    @Nullable
    public class_2596<class_2602> method_38235() {
        return class_2622.method_38585(this);
    }

    /**
     * Every field has a default except game, which is required. A missing setupVersion reads as 0,
     * so apply resets the board unless a game was in progress or finished. A missing wagerPot or
     * leaderboard becomes a new empty one.
     */
    public record State(Optional<UUID> first, Optional<UUID> second, String firstName, String secondName, BattleshipGame game, boolean active, boolean firstReady, boolean secondReady, boolean firstHorizontal, boolean secondHorizontal, long finishedAt, int setupVersion, int stateRevision, boolean resultSettled, TableWagerPot wagerPot, TableLeaderboard leaderboard) {
        static final MapCodec<State> MAP_CODEC = RecordCodecBuilder.mapCodec((instance)->instance.group(class_4844.field_25122.optionalFieldOf("first").forGetter(State::first), class_4844.field_25122.optionalFieldOf("second").forGetter(State::second), Codec.STRING.optionalFieldOf("firstName", "").forGetter(State::firstName), Codec.STRING.optionalFieldOf("secondName", "").forGetter(State::secondName), BattleshipGame.CODEC.fieldOf("game").forGetter(State::game), Codec.BOOL.optionalFieldOf("active", false).forGetter(State::active), Codec.BOOL.optionalFieldOf("firstReady", false).forGetter(State::firstReady), Codec.BOOL.optionalFieldOf("secondReady", false).forGetter(State::secondReady), Codec.BOOL.optionalFieldOf("firstHorizontal", true).forGetter(State::firstHorizontal), Codec.BOOL.optionalFieldOf("secondHorizontal", true).forGetter(State::secondHorizontal), Codec.LONG.optionalFieldOf("finishedAt", -1L).forGetter(State::finishedAt), Codec.INT.optionalFieldOf("setupVersion", 0).forGetter(State::setupVersion), Codec.INT.optionalFieldOf("stateRevision", 0).forGetter(State::stateRevision), Codec.BOOL.optionalFieldOf("resultSettled", false).forGetter(State::resultSettled), TableWagerPot.CODEC.optionalFieldOf("wagerPot").forGetter(s -> Optional.of(s.wagerPot())), TableLeaderboard.CODEC.optionalFieldOf("leaderboard").forGetter(s -> Optional.of(s.leaderboard()))).apply(instance, (first, second, firstName, secondName, game, active, firstReady, secondReady, firstHorizontal, secondHorizontal, finishedAt, setupVersion, stateRevision, resultSettled, wagerPot, leaderboard) -> new State(first, second, firstName, secondName, game, active, firstReady, secondReady, firstHorizontal, secondHorizontal, finishedAt, setupVersion, stateRevision, resultSettled, wagerPot.orElseGet(TableWagerPot::new), leaderboard.orElseGet(TableLeaderboard::new))));
    }
}
