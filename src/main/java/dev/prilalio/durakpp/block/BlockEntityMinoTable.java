package dev.prilalio.durakpp.block;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.prilalio.durakpp.Mino;
import dev.prilalio.durakpp.game.ActionReport;
import dev.prilalio.durakpp.game.AutoPlayer;
import dev.prilalio.durakpp.game.Card;
import dev.prilalio.durakpp.game.CardGame;
import dev.prilalio.durakpp.game.CardPlayer;
import dev.prilalio.durakpp.game.TableRuleConfig;
import dev.prilalio.durakpp.game.shard.ActionReportShard;
import dev.prilalio.durakpp.game.shard.ActionReportShards;
import dev.prilalio.durakpp.game.shard.GameWonShard;
import dev.prilalio.durakpp.game.shard.SystemShard;
import dev.prilalio.durakpp.item.ItemHandCards;
import dev.prilalio.durakpp.network.C2SPrivateTableStatePacket;
import dev.prilalio.durakpp.platform.multiver.PlayerShim;
import dev.prilalio.durakpp.wager.TableLeaderboard;
import dev.prilalio.durakpp.wager.TableWagerPot;
import dev.prilalio.durakpp.wager.WagerClientSync;
import dev.prilalio.durakpp.wager.WagerServerConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1657;
import net.minecraft.class_1767;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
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
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_7225;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Durak card table. Up to six players sit (each gets hand cards bound to this core), a seated
 * player starts a game with the table's rules, and every play, pass or take goes through CardGame.
 * The last report's shards stay in stateShards for the HUD. Clients get the public view only; each
 * seated player's own hand follows privately.
 */
public class BlockEntityMinoTable extends class_2586 implements WagerTable, WaitingSeatTable {
    public static final int MAX_SEATS = 6;

    public @Nullable CardGame game;
    public TableRuleConfig rules = TableRuleConfig.DEFAULT;
    /** The shards of the last accepted action, plus a GameWonShard once a game has been won. */
    public List<ActionReportShard> stateShards = new ArrayList<>();
    /** Mirrors the block state's TABLE_COLOR. */
    public class_1767 tableColor;
    /** Bumped on every applied state and private hand; never saved. */
    public int renderRevision;
    public final MinoTableClientData clientData = new MinoTableClientData();
    public boolean resultSettled;
    public TableWagerPot wagerPot = new TableWagerPot();
    public TableLeaderboard leaderboard = new TableLeaderboard();
    /** Seated players in seat order, with empty hands; a game deals to copies of them. */
    private final ArrayList<CardPlayer> seats = new ArrayList<>();
    /** Report sounds waiting for their delay, by the game time they are due. */
    private final List<PendingSound> pendingSounds = new ArrayList<>();

    public BlockEntityMinoTable(class_2338 pos, class_2680 state) {
        super(Mino.BLOCK_ENTITY_TYPE_MINO_TABLE.get(), pos, state);
        this.tableColor = state.method_11654(BlockMinoTable.TABLE_COLOR);
    }

    /**
     * A use of the table on the server: someone without a seat sits down while no game runs; a
     * seated player gets their hand cards back if they lost them, and starts when no game runs.
     */
    public void interact(class_3222 player) {
        UUID id = player.method_5667();
        if (this.seat(id) == null) {
            if (this.game != null) tell(player, "game.durakpp.play.game_running");
            else if (this.seats.size() >= MAX_SEATS) tell(player, "game.durakpp.play.table_full");
            else {
                this.seats.add(new CardPlayer(id, player.method_7334().name()));
                this.giveHandCards(player);
                tell(player, "game.durakpp.play.joined");
                this.sync();
            }
            return;
        }
        this.giveHandCards(player);
        if (this.game == null && !this.isStakeUse(player, this.wageringApplies())) this.startGame(id);
    }

    /**
     * A use between games by a seated player holding a stack other than the hand cards, while
     * wagers apply: the client's half stakes that stack, or takes the stake back, and the game
     * does not start.
     */
    public boolean isStakeUse(class_1657 player, boolean wagersApply) {
        class_1799 held = player.method_6047();
        return this.game == null && wagersApply && this.seat(player.method_5667()) != null
                && !held.method_7960() && !(held.method_7909() instanceof ItemHandCards);
    }

    /** Seats a bot between games. True when it is seated afterwards. */
    public boolean joinBot(UUID id, String name) {
        if (this.seat(id) != null) return true;
        if (this.game != null || this.seats.size() >= MAX_SEATS) return false;
        this.seats.add(new CardPlayer(id, name));
        this.sync();
        return true;
    }

    /**
     * Starts a game with every seated player, the table's rules and the initiator as the one who
     * starts it. Refused without a seat, while a game runs, before every stake is in, and with
     * fewer than two players.
     */
    public boolean startGame(UUID initiatorId) {
        CardPlayer initiator = this.seat(initiatorId);
        if (initiator == null || this.game != null) return false;
        if (!this.wagersReady()) {
            this.tell(initiatorId, class_2561.method_43471("game.durakpp.wager.not_ready"));
            return false;
        }
        ArrayList<CardPlayer> players = new ArrayList<>();
        for (CardPlayer seated : this.seats) players.add(new CardPlayer(seated.uuid, seated.name));
        CardGame newGame = new CardGame(players);
        ActionReport report = newGame.initiate(initiator, CardGame.HAND_SIZE, this.rules);
        if (report.rejected()) {
            this.tell(initiatorId, class_2561.method_43471("game.durakpp.play.need_players"));
            return false;
        }
        this.game = newGame;
        this.resultSettled = false;
        this.applyReport(report, initiatorId);
        return true;
    }

    /** Plays a card of the player's hand: an attack, a defence, a transfer or a throw-in. */
    public ActionReport playCard(UUID playerId, Card card) {
        if (this.game == null) return ActionReport.NO_GAME;
        ActionReport report = this.game.playCard(this.inGame(playerId), card, null, false, this.rules, null);
        this.applyReport(report, playerId);
        return report;
    }

    /** Plays no card: a pass (beaten or done throwing in) or, for the defender, a take. */
    public ActionReport playNoCard(UUID playerId) {
        if (this.game == null) return ActionReport.NO_GAME;
        ActionReport report = this.game.playNoCard(this.inGame(playerId), this.rules);
        this.applyReport(report, playerId);
        return report;
    }

    public boolean isTurn(UUID id) {
        return this.game != null && this.game.players.get(this.game.currentPlayerIndex).uuid.equals(id);
    }

    /** A bot's move, chosen by its AutoPlayer. False when it is not its turn or nothing was played. */
    public boolean playBotTurn(UUID id, AutoPlayer ai) {
        if (!this.isTurn(id) || this.field_11863 == null) return false;
        ActionReport report = ai.playAtGame(this.game, this.game.deAmputate(id), this.field_11863.method_8503(), this.rules);
        this.applyReport(report, id);
        return !report.rejected();
    }

    /** The rules change only between games and only for a seated player. */
    public boolean applyRules(UUID playerId, TableRuleConfig newRules) {
        if (this.game != null || this.seat(playerId) == null) return false;
        this.rules = newRules;
        this.sync();
        return true;
    }

    /**
     * Leaving while still in play forfeits: everyone else wins and the game ends. A player who has
     * already gone out leaves the game running. Between games only this player's stake is
     * returned. The hand cards go with the seat.
     */
    public void leave(UUID id) {
        CardPlayer seated = this.seat(id);
        if (seated == null) return;
        if (this.game == null) {
            this.refundWager(id);
        } else if (this.game.deAmputate(id) instanceof CardPlayer player && player.isActive()) {
            this.stateShards = new ArrayList<>(List.of(new SystemShard(
                    class_2561.method_43469("game.durakpp.play.forfeit", seated.name))));
            // Settled before the game is dropped, so its players are all counted.
            this.settleWagers(this.game.forfeitWinnerIds(id));
            this.game = null;
        }
        this.seats.remove(seated);
        this.takeHandCards(id);
        this.sync();
    }

    /**
     * A refused action only tells the actor why. Otherwise its shards become the table's state,
     * its sounds are played (or queued for their delay), and a finished game is settled and
     * dropped.
     */
    private void applyReport(ActionReport report, @Nullable UUID actor) {
        if (report.rejected()) {
            if (report.rejection != null && actor != null) this.tell(actor, report.rejection);
            return;
        }
        this.stateShards = new ArrayList<>(report.shards);
        long now = this.field_11863 == null ? 0L : this.field_11863.method_75260();
        for (ActionReport.Sound sound : report.sounds) {
            // Delays are in milliseconds; a tick is 50.
            this.pendingSounds.add(new PendingSound(sound, now + (sound.delayMs() + 49) / 50));
        }
        this.playDueSounds();
        if (report.shouldDestroyGame && this.game != null) this.finishGame(this.game);
        this.sync();
    }

    /**
     * Winners are the players who went out; the first of them heads the finished panel, with every
     * other player's cards left. A draw has no winner, no GameWonShard, and refunds every stake.
     */
    private void finishGame(CardGame finished) {
        List<UUID> winners = finished.terminalWinnerIds();
        if (!winners.isEmpty()) {
            Map<UUID, Integer> handSizes = new LinkedHashMap<>();
            for (CardPlayer player : finished.players) {
                if (!player.uuid.equals(winners.get(0))) handSizes.put(player.uuid, player.hand.size());
            }
            this.stateShards.add(new GameWonShard(winners.get(0), handSizes));
        }
        // Settled before the game is dropped, so players who went out and left are counted.
        this.settleWagers(winners);
        this.game = null;
    }

    /** Runs from the block's ticker. */
    public void tick() {
        this.playDueSounds();
    }

    private void playDueSounds() {
        if (!(this.field_11863 instanceof class_3218 level) || this.pendingSounds.isEmpty()) return;
        long now = level.method_75260();
        class_2338 pos = this.method_11016();
        for (PendingSound pending : List.copyOf(this.pendingSounds)) {
            if (pending.dueTime() > now) continue;
            this.pendingSounds.remove(pending);
            class_3414 event = class_3414.method_47908(pending.sound().id());
            UUID onlyFor = pending.sound().onlyFor();
            if (onlyFor == null) {
                level.method_43128(null, pos.method_10263() + 1.0, pos.method_10264() + 1.0, pos.method_10260() + 1.0,
                        event, class_3419.field_15245, 1.0f, 1.0f);
            } else if (level.method_8503().method_3760().method_14602(onlyFor) instanceof class_3222 player) {
                player.method_17356(event, class_3419.field_15245, 1.0f, 1.0f);
            }
        }
    }

    private @Nullable CardPlayer seat(UUID id) {
        for (CardPlayer seated : this.seats) {
            if (seated.uuid.equals(id)) return seated;
        }
        return null;
    }

    /** The player's seat in the running game, or a stand-in the game refuses as unseated. */
    private CardPlayer inGame(UUID id) {
        CardPlayer player = this.game.deAmputate(id);
        return player != null ? player : new CardPlayer(id, "");
    }

    /** Seated players in seat order, also between games. */
    public List<CardPlayer> getPlayersList() {
        return Collections.unmodifiableList(this.seats);
    }

    /** Hand cards bound to this table, unless the player already carries them. */
    private void giveHandCards(class_3222 player) {
        for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
            if (this.isOwnCards(player.method_31548().method_5438(slot), player.method_5667())) return;
        }
        player.method_31548().method_7394(ItemHandCards.create(this.method_11016(), player.method_5667()));
    }

    private void takeHandCards(UUID id) {
        if (!(this.field_11863 instanceof class_3218 level)) return;
        class_3222 player = level.method_8503().method_3760().method_14602(id);
        if (player == null) return;
        for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
            if (this.isOwnCards(player.method_31548().method_5438(slot), id)) player.method_31548().method_5447(slot, class_1799.field_8037);
        }
    }

    private boolean isOwnCards(class_1799 stack, UUID bearer) {
        ItemHandCards.CardGameBindingComponent binding = ItemHandCards.getBinding(stack);
        return binding != null && binding.tablePos().equals(this.method_11016()) && binding.bearerId().equals(bearer);
    }

    /**
     * Client side: the owner's own hand, taken only for the round it was sent for, so a hand
     * built for an older state is never shown.
     */
    public void applyPrivateHand(UUID owner, int roundId, List<Card> hand) {
        if (this.field_11863 == null || !this.field_11863.method_8608() || this.game == null || roundId != this.game.roundId) return;
        if (this.game.applyPrivateHand(owner, hand)) ++this.renderRevision;
    }

    @Override
    public Collection<UUID> seatedPlayerIds() {
        return this.seats.stream().map(player -> player.uuid).toList();
    }

    @Override
    public boolean hasActiveGame() {
        return this.game != null;
    }

    @Override
    public void leaveTimedOutSeat(UUID id) {
        if (this.game == null) this.leave(id);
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
    public class_2960 wagerGameId() {
        return WagerServerConfig.DEFAULT_GAME_ID;
    }

    /** Seated players, and those still in the game after leaving their seat once out. */
    @Override
    public Collection<UUID> wagerPlayers() {
        LinkedHashSet<UUID> ids = new LinkedHashSet<>(this.seatedPlayerIds());
        if (this.game != null) this.game.players.forEach(player -> ids.add(player.uuid));
        return List.copyOf(ids);
    }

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
        return this.game != null;
    }

    @Override
    public boolean wagerPlayerIsBot(UUID id) {
        return BoardBotSupport.isBot(this.field_11863, id, this.method_11016());
    }

    @Override
    public String wagerPlayerName(UUID id) {
        CardPlayer seated = this.seat(id);
        if (seated == null && this.game != null) seated = this.game.deAmputate(id);
        return seated == null ? "" : seated.name;
    }

    @Override
    public boolean wagerResultSettled() {
        return this.resultSettled;
    }

    @Override
    public void markWagerResultSettled() {
        this.resultSettled = true;
        this.method_5431();
    }

    @Override
    public void syncWagers() {
        this.sync();
    }

    private void tell(UUID id, class_2561 message) {
        if (this.field_11863 instanceof class_3218 level && level.method_8503().method_3760().method_14602(id) instanceof class_3222 player) {
            PlayerShim.sendOverlayMessage(player, message);
        }
    }

    private static void tell(class_3222 player, String key) {
        PlayerShim.sendOverlayMessage(player, class_2561.method_43471(key));
    }

    /**
     * Marks the entity changed and sends a block update (flag 2, unchanged state) carrying the
     * public view. Seated clients then ask for their own hand (see apply).
     */
    public void sync() {
        this.tableColor = this.method_11010().method_11654(BlockMinoTable.TABLE_COLOR);
        this.method_5431();
        if (this.field_11863 == null) return;
        class_2680 state = this.field_11863.method_8320(this.method_11016());
        this.field_11863.method_8413(this.method_11016(), state, state, 2);
    }

    @Override
    public void method_66473(class_2338 pos, class_2680 state) {
        if (this.field_11863 instanceof class_3218) this.returnWagersOnRemoval();
        super.method_66473(pos, state);
    }

    /** Full state for saving, hands and talon included. */
    private State state() {
        return new State(List.copyOf(this.seats), this.rules, Optional.ofNullable(this.game),
                List.copyOf(this.stateShards), this.resultSettled, this.wagerPot, this.leaderboard);
    }

    /** What clients get: the game's public view and the pot's and leaderboard's client views. */
    private State clientState() {
        return new State(List.copyOf(this.seats), this.rules, Optional.ofNullable(this.game).map(CardGame::publicView),
                List.copyOf(this.stateShards), this.resultSettled, this.wagerPot.clientView(), this.leaderboard.clientView());
    }

    private void apply(State state) {
        this.seats.clear();
        this.seats.addAll(state.seats());
        this.rules = state.rules();
        this.game = state.game().orElse(null);
        // On the client the replaced shards fade out on the HUD for a while.
        if (this.field_11863 != null && this.field_11863.method_8608() && !this.stateShards.equals(state.stateShards())) {
            this.clientData.addEphemeralShards(this.stateShards);
        }
        this.stateShards = new ArrayList<>(state.stateShards());
        this.resultSettled = state.resultSettled();
        this.wagerPot = state.wagerPot();
        this.leaderboard = state.leaderboard();
        this.tableColor = this.method_11010().method_11654(BlockMinoTable.TABLE_COLOR);
        ++this.renderRevision;
        // A new public view hides the own hand again, so a seated client asks for it: the server
        // answers with S2CPrivateTableStatePacket for this round. A hand sent along with the
        // change would arrive before the block update and be dropped as an older round.
        if (this.field_11863 != null && this.field_11863.method_8608() && this.game != null) {
            C2SPrivateTableStatePacket.Client.requestDurakIfSeated(this.method_11016(), this.game);
        }
    }

    @Override
    protected void method_11007(class_11372 output) {
        super.method_11007(output);
        output.method_71460(State.MAP_CODEC, this.state());
    }

    @Override
    protected void method_11014(class_11368 input) {
        super.method_11014(input);
        input.method_71418(State.MAP_CODEC).ifPresent(this::apply);
    }

    @Override
    public @NotNull class_2487 method_16887(class_7225.class_7874 provider) {
        return WagerClientSync.encode(State.MAP_CODEC, this.clientState(), provider);
    }

    @Override
    public @Nullable class_2596<class_2602> method_38235() {
        return class_2622.method_38585(this);
    }

    private record PendingSound(ActionReport.Sound sound, long dueTime) {
    }

    public record State(
            List<CardPlayer> seats,
            TableRuleConfig rules,
            Optional<CardGame> game,
            List<ActionReportShard> stateShards,
            boolean resultSettled,
            TableWagerPot wagerPot,
            TableLeaderboard leaderboard
    ) {
        /**
         * Every field but the game may be absent: no seats, DEFAULT rules, no shards, unsettled,
         * and a new pot and leaderboard.
         */
        public static final MapCodec<State> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                CardPlayer.CODEC.listOf().optionalFieldOf("seats", List.of()).forGetter(State::seats),
                TableRuleConfig.CODEC.optionalFieldOf("rules", TableRuleConfig.DEFAULT).forGetter(State::rules),
                CardGame.CODEC.optionalFieldOf("game").forGetter(State::game),
                ActionReportShards.CODEC.listOf().optionalFieldOf("stateShards", List.of()).forGetter(State::stateShards),
                Codec.BOOL.optionalFieldOf("resultSettled", false).forGetter(State::resultSettled),
                TableWagerPot.CODEC.optionalFieldOf("wagerPot").forGetter(state -> Optional.of(state.wagerPot())),
                TableLeaderboard.CODEC.optionalFieldOf("leaderboard").forGetter(state -> Optional.of(state.leaderboard()))
        ).apply(instance, (seats, rules, game, stateShards, resultSettled, wagerPot, leaderboard) -> new State(
                seats, rules, game, stateShards, resultSettled,
                wagerPot.orElseGet(TableWagerPot::new), leaderboard.orElseGet(TableLeaderboard::new))));
    }
}
