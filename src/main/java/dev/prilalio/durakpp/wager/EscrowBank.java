/*
 * Holds the stakes of one wagered match. It keeps deposits keyed by participant, a set of every
 * wager id ever accepted, and a state that only payout moves from OPEN to PAID_OUT. deposit runs
 * the same checks as validate under the same lock before storing a wager. refund and refundAll
 * hand stakes back while the bank is OPEN, and payout gives all stakes to one depositor and closes
 * the bank. Each result is an OperationResult with a ResultCode, and any Settlement it carries
 * lists the wagers to return or award. CODEC persists the bank through a private Snapshot record
 * and rejects data that invariantError flags.
 */
package dev.prilalio.durakpp.wager;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_156;
import net.minecraft.class_2960;
import net.minecraft.class_4844;

/**
 * Escrow state machine for one wagered match.
 *
 * <p>Every mutation either validates the complete request and mutates the bank,
 * or returns a typed failure with the bank unchanged.</p>
 */
public final class EscrowBank {
    /**
     * Cap on held deposits. validateLocked refuses a deposit once this many are held, and
     * invariantError rejects restored data above it.
     */
    public static final int MAX_PARTICIPANTS = 64;

    private final UUID escrowId;
    private final class_2960 gameId;
    private final LinkedHashMap<UUID, Wager> deposits;
    /**
     * Wager ids accepted at any time. Refunds and payout never remove them, so a replayed wager id
     * still gets WAGER_ALREADY_PROCESSED after its deposit is gone.
     */
    private final LinkedHashSet<UUID> processedWagerIds;
    /**
     * Only payout changes this, to PAID_OUT. Nothing in this class sets it back to OPEN.
     */
    private State state;

    public EscrowBank(UUID escrowId, class_2960 gameId) {
        this(escrowId, gameId, State.OPEN, List.of(), Set.of());
        // A new bank has no deposits, so this check can only fail on escrowId equal to
        // class_156.field_25140 or on a gameId that Wager.isAir accepts.
        String error = invariantError().orElse(null);
        if (error != null) {
            throw new IllegalArgumentException(error);
        }
    }

    /**
     * Shared by the public constructor and CODEC. It copies its inputs without checking them, so
     * each caller runs invariantError itself. A later wager with the same participant id replaces
     * an earlier one in deposits.
     */
    private EscrowBank(UUID escrowId,
                       class_2960 gameId,
                       State state,
                       List<Wager> wagers,
                       Set<UUID> processedWagerIds) {
        this.escrowId = java.util.Objects.requireNonNull(escrowId, "escrowId");
        this.gameId = java.util.Objects.requireNonNull(gameId, "gameId");
        this.state = java.util.Objects.requireNonNull(state, "state");
        this.deposits = new LinkedHashMap<>();
        for (Wager wager : wagers) {
            deposits.put(wager.participantId(), wager);
        }
        this.processedWagerIds = new LinkedHashSet<>(processedWagerIds);
    }

    /**
     * Dry run of the checks in deposit; the bank is unchanged whatever the result.
     */
    public synchronized OperationResult validate(WagerServerConfig config, Wager wager) {
        return validateLocked(config, wager);
    }

    public synchronized OperationResult deposit(WagerServerConfig config, Wager wager) {
        // Checking and storing happen under one lock, so no other deposit can land between the
        // check and the put.
        var validation = validateLocked(config, wager);
        if (!validation.success()) {
            return validation;
        }
        deposits.put(wager.participantId(), wager);
        // Recording the wager id makes a retry of the same wager fail even after this deposit is
        // refunded.
        processedWagerIds.add(wager.wagerId());
        return OperationResult.accepted();
    }

    public synchronized OperationResult refund(UUID participantId) {
        // Only an OPEN bank refunds; after payout every call reports BANK_CLOSED rather than
        // NOTHING_TO_REFUND.
        if (state != State.OPEN) {
            return OperationResult.failure(ResultCode.BANK_CLOSED);
        }
        // A null id, or one equal to class_156.field_25140, is rejected before the lookup.
        if (participantId == null || participantId.equals(class_156.field_25140)) {
            return OperationResult.failure(ResultCode.INVALID_PARTICIPANT);
        }
        Wager wager = deposits.get(participantId);
        if (wager == null) {
            return OperationResult.failure(ResultCode.NOTHING_TO_REFUND);
        }
        Settlement settlement = Settlement.refund(participantId, wager);
        // The participant may deposit again later, but only under a new wager id, because the old
        // one stays in processedWagerIds.
        deposits.remove(participantId);
        return OperationResult.accepted(settlement);
    }

    public synchronized List<Settlement> refundAll() {
        // Returns an empty list instead of a failure, so a closed bank and an empty one look the
        // same to the caller.
        if (state != State.OPEN || deposits.isEmpty()) {
            return List.of();
        }
        // Settlements come out in deposit order because deposits is a LinkedHashMap.
        List<Settlement> refunds = deposits.entrySet().stream()
            .map(entry -> Settlement.refund(entry.getKey(), entry.getValue()))
            .toList();
        // The state stays OPEN, so new deposits are still accepted after a full refund.
        deposits.clear();
        return refunds;
    }

    /**
     * Checks run in a fixed order: closed bank, invalid winner, no deposits, then a winner with no
     * deposit. For example, an empty OPEN bank asked to pay a stranger reports NO_DEPOSITS.
     */
    public synchronized OperationResult payout(UUID winnerId) {
        if (state != State.OPEN) {
            return OperationResult.failure(ResultCode.BANK_CLOSED);
        }
        if (winnerId == null || winnerId.equals(class_156.field_25140)) {
            return OperationResult.failure(ResultCode.INVALID_PARTICIPANT);
        }
        if (deposits.isEmpty()) {
            return OperationResult.failure(ResultCode.NO_DEPOSITS);
        }
        if (!deposits.containsKey(winnerId)) {
            return OperationResult.failure(ResultCode.WINNER_NOT_PARTICIPANT);
        }
        // The winner's own stake is included; with three deposits of 10 each, the settlement lists
        // all three wagers.
        Settlement settlement = Settlement.payout(winnerId, new ArrayList<>(deposits.values()));
        deposits.clear();
        // Setting PAID_OUT after clearing keeps the rule that a closed escrow holds no deposits.
        // Every later mutation then returns BANK_CLOSED or an empty list.
        state = State.PAID_OUT;
        return OperationResult.accepted(settlement);
    }

    /**
     * Callers must hold the lock. The first failing check decides the code: validity of config and
     * wager first, then policy, then bank state. So a malformed wager on a closed bank reports
     * INVALID_WAGER, not BANK_CLOSED.
     */
    private OperationResult validateLocked(WagerServerConfig config, Wager wager) {
        if (config == null || config.validationError().isPresent()) {
            return OperationResult.failure(ResultCode.INVALID_CONFIG);
        }
        if (wager == null || wager.validationError().isPresent()) {
            return OperationResult.failure(ResultCode.INVALID_WAGER);
        }
        if (!config.enabled()) {
            return OperationResult.failure(ResultCode.WAGERING_DISABLED);
        }
        if (state != State.OPEN) {
            return OperationResult.failure(ResultCode.BANK_CLOSED);
        }
        if (!gameId.equals(wager.gameId())) {
            return OperationResult.failure(ResultCode.WRONG_GAME);
        }
        if (!config.allowedGameIds().contains(gameId)) {
            return OperationResult.failure(ResultCode.GAME_NOT_ALLOWED);
        }
        if (wager.bot() && !config.allowBots()) {
            return OperationResult.failure(ResultCode.BOT_NOT_ALLOWED);
        }
        // Both bounds are inclusive: with min 1 and max 64, amounts 1 and 64 pass and 65 fails.
        if (wager.amount() < config.min() || wager.amount() > config.max()) {
            return OperationResult.failure(ResultCode.AMOUNT_OUT_OF_RANGE);
        }
        // Under FIXED_ITEM the wager's item must equal the configured item; orElseThrow throws if
        // the config carries none.
        if (config.mode() == WagerServerConfig.Mode.FIXED_ITEM
            && !config.fixedItem().orElseThrow().equals(wager.itemId())) {
            return OperationResult.failure(ResultCode.ITEM_NOT_ALLOWED);
        }
        // Participant is checked before wager id, so resending a wager that is already stored
        // reports PARTICIPANT_ALREADY_DEPOSITED.
        if (deposits.containsKey(wager.participantId())) {
            return OperationResult.failure(ResultCode.PARTICIPANT_ALREADY_DEPOSITED);
        }
        if (processedWagerIds.contains(wager.wagerId())) {
            return OperationResult.failure(ResultCode.WAGER_ALREADY_PROCESSED);
        }
        // With 64 deposits held, the 65th is refused even when every other check passes.
        if (deposits.size() >= MAX_PARTICIPANTS) {
            return OperationResult.failure(ResultCode.BANK_FULL);
        }
        return OperationResult.accepted();
    }

    /**
     * escrowId and gameId are final, so their getters take no lock.
     */
    public UUID escrowId() {
        return escrowId;
    }

    public class_2960 gameId() {
        return gameId;
    }

    public synchronized State state() {
        return state;
    }

    public synchronized int size() {
        return deposits.size();
    }

    public synchronized boolean hasDeposit(UUID participantId) {
        return deposits.containsKey(participantId);
    }

    /**
     * Returns an unmodifiable copy in deposit order, so later deposits or refunds do not show
     * through it.
     */
    public synchronized Map<UUID, Wager> depositsSnapshot() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(deposits));
    }

    /**
     * Copies the live collections under the lock for the encoder in CODEC.
     */
    private synchronized Snapshot snapshot() {
        return new Snapshot(escrowId, gameId, state, new ArrayList<>(deposits.values()), new ArrayList<>(processedWagerIds));
    }

    /**
     * Returns the first broken rule as a message, or empty when the bank is consistent. Both the
     * public constructor and the decoder in CODEC use it.
     */
    private synchronized java.util.Optional<String> invariantError() {
        if (escrowId.equals(class_156.field_25140)) {
            return java.util.Optional.of("escrowId must not be the nil UUID");
        }
        if (Wager.isAir(gameId)) {
            return java.util.Optional.of("gameId must not be minecraft:air");
        }
        if (deposits.size() > MAX_PARTICIPANTS) {
            return java.util.Optional.of("too many escrow participants");
        }
        // This matches payout, which clears deposits before it sets PAID_OUT.
        if (state != State.OPEN && !deposits.isEmpty()) {
            return java.util.Optional.of("a closed escrow must not contain deposits");
        }
        Set<UUID> participantIds = new LinkedHashSet<>();
        Set<UUID> activeWagerIds = new LinkedHashSet<>();
        for (Wager wager : deposits.values()) {
            var wagerError = wager.validationError();
            if (wagerError.isPresent()) {
                return java.util.Optional.of("invalid wager: " + wagerError.get());
            }
            if (!gameId.equals(wager.gameId())) {
                return java.util.Optional.of("wager belongs to another game");
            }
            if (!participantIds.add(wager.participantId())) {
                return java.util.Optional.of("duplicate participant");
            }
            if (!activeWagerIds.add(wager.wagerId())) {
                return java.util.Optional.of("duplicate wager id");
            }
        }
        if (processedWagerIds.contains(class_156.field_25140)) {
            return java.util.Optional.of("processed wager id must not be nil");
        }
        // Every held wager id must also be processed, since deposit adds to both. Processed ids
        // without a held deposit are allowed, because refunds leave them behind.
        if (!processedWagerIds.containsAll(activeWagerIds)) {
            return java.util.Optional.of("active wager is missing from the replay-protection set");
        }
        return java.util.Optional.empty();
    }

    private record Snapshot(UUID escrowId,
                            class_2960 gameId,
                            State state,
                            List<Wager> deposits,
                            List<UUID> processedWagerIds) {
    }

    /**
     * Only escrowId and gameId are required; a missing state decodes as OPEN and missing lists as
     * empty.
     */
    private static final Codec<Snapshot> SNAPSHOT_CODEC = RecordCodecBuilder.create(instance -> instance.group(
        class_4844.field_25122.fieldOf("escrowId").forGetter(Snapshot::escrowId),
        class_2960.field_25139.fieldOf("gameId").forGetter(Snapshot::gameId),
        State.CODEC.optionalFieldOf("state", State.OPEN).forGetter(Snapshot::state),
        Wager.CODEC.listOf().optionalFieldOf("deposits", List.of()).forGetter(Snapshot::deposits),
        class_4844.field_25122.listOf().optionalFieldOf("processedWagerIds", List.of()).forGetter(Snapshot::processedWagerIds)
    ).apply(instance, Snapshot::new));

    /**
     * Duplicates are checked in the raw lists first, because the private constructor would merge
     * them silently into its set and map. The decoder then builds the bank and runs
     * invariantError. Encoding never fails.
     */
    public static final Codec<EscrowBank> CODEC = SNAPSHOT_CODEC.flatXmap(snapshot -> {
        if (new LinkedHashSet<>(snapshot.processedWagerIds()).size() != snapshot.processedWagerIds().size()) {
            return DataResult.error(() -> "duplicate processed wager id");
        }
        if (snapshot.deposits().stream().map(Wager::participantId).distinct().count() != snapshot.deposits().size()) {
            return DataResult.error(() -> "duplicate escrow participant");
        }
        EscrowBank bank = new EscrowBank(
            snapshot.escrowId(),
            snapshot.gameId(),
            snapshot.state(),
            snapshot.deposits(),
            new LinkedHashSet<>(snapshot.processedWagerIds())
        );
        return bank.invariantError()
            .<DataResult<EscrowBank>>map(message -> DataResult.error(() -> message))
            .orElseGet(() -> DataResult.success(bank));
    }, bank -> DataResult.success(bank.snapshot()));

    public enum State {
        OPEN,
        PAID_OUT;

        /**
         * Parsing ignores case, so "paid_out" decodes to PAID_OUT; encoding writes the upper-case
         * name.
         */
        private static final Codec<State> CODEC = Codec.STRING.comapFlatMap(value -> {
            try {
                return DataResult.success(valueOf(value.toUpperCase(java.util.Locale.ROOT)));
            } catch (IllegalArgumentException exception) {
                return DataResult.error(() -> "Unknown escrow state: " + value);
            }
        }, Enum::name);
    }

    /**
     * OK is the only success code; every other value names the check that failed.
     */
    public enum ResultCode {
        OK,
        INVALID_CONFIG,
        INVALID_WAGER,
        INVALID_PARTICIPANT,
        WAGERING_DISABLED,
        BANK_CLOSED,
        WRONG_GAME,
        GAME_NOT_ALLOWED,
        BOT_NOT_ALLOWED,
        AMOUNT_OUT_OF_RANGE,
        ITEM_NOT_ALLOWED,
        PARTICIPANT_ALREADY_DEPOSITED,
        WAGER_ALREADY_PROCESSED,
        BANK_FULL,
        NOTHING_TO_REFUND,
        NO_DEPOSITS,
        WINNER_NOT_PARTICIPANT
    }

    /**
     * A settlement is present only when refund or payout succeeds. deposit and validate succeed
     * without one, and failures never carry one.
     */
    public record OperationResult(ResultCode code, Optional<Settlement> settlement) {
        public OperationResult {
            java.util.Objects.requireNonNull(code, "code");
            settlement = java.util.Objects.requireNonNull(settlement, "settlement");
        }

        public boolean success() {
            return code == ResultCode.OK;
        }

        private static OperationResult accepted() {
            return new OperationResult(ResultCode.OK, Optional.empty());
        }

        private static OperationResult accepted(Settlement settlement) {
            return new OperationResult(ResultCode.OK, Optional.of(settlement));
        }

        private static OperationResult failure(ResultCode code) {
            return new OperationResult(code, Optional.empty());
        }
    }

    /**
     * Each refund or payout gets a fresh random settlementId, and wagers is copied into an
     * unmodifiable list.
     */
    public record Settlement(UUID settlementId, Kind kind, UUID beneficiaryId, List<Wager> wagers) {
        public enum Kind {
            REFUND,
            PAYOUT;

            private static final Codec<Kind> CODEC = Codec.STRING.comapFlatMap(value -> {
                try {
                    return DataResult.success(valueOf(value.toUpperCase(java.util.Locale.ROOT)));
                } catch (IllegalArgumentException exception) {
                    return DataResult.error(() -> "Unknown settlement kind: " + value);
                }
            }, Enum::name);
        }

        private static final Codec<Settlement> RAW_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            class_4844.field_25122.fieldOf("settlementId").forGetter(Settlement::settlementId),
            Kind.CODEC.fieldOf("kind").forGetter(Settlement::kind),
            class_4844.field_25122.fieldOf("beneficiaryId").forGetter(Settlement::beneficiaryId),
            Wager.CODEC.listOf().fieldOf("wagers").forGetter(Settlement::wagers)
        ).apply(instance, Settlement::new));

        /**
         * Validation runs on both decode and encode. A settlement whose id or beneficiary equals
         * class_156.field_25140, or that has no wagers, can be neither read nor written.
         */
        public static final Codec<Settlement> CODEC = RAW_CODEC.flatXmap(
            Settlement::validated,
            Settlement::validated
        );

        public Settlement {
            java.util.Objects.requireNonNull(settlementId, "settlementId");
            java.util.Objects.requireNonNull(kind, "kind");
            java.util.Objects.requireNonNull(beneficiaryId, "beneficiaryId");
            wagers = List.copyOf(java.util.Objects.requireNonNull(wagers, "wagers"));
        }

        private static Settlement refund(UUID participantId, Wager wager) {
            return new Settlement(UUID.randomUUID(), Kind.REFUND, participantId, List.of(wager));
        }

        private static Settlement payout(UUID winnerId, List<Wager> wagers) {
            return new Settlement(UUID.randomUUID(), Kind.PAYOUT, winnerId, wagers);
        }

        private static DataResult<Settlement> validated(Settlement settlement) {
            if (settlement.settlementId().equals(class_156.field_25140)) {
                return DataResult.error(() -> "settlementId must not be nil");
            }
            if (settlement.beneficiaryId().equals(class_156.field_25140)) {
                return DataResult.error(() -> "beneficiaryId must not be nil");
            }
            if (settlement.wagers().isEmpty()) {
                return DataResult.error(() -> "settlement must contain at least one wager");
            }
            return DataResult.success(settlement);
        }
    }
}
