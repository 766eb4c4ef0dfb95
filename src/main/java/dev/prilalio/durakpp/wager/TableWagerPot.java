/*
 * Keeps one escrowed stack per player for a single table and settles it. Deposits go through
 * depositStack, which checks config, game, amount, item mode and a match against the first deposit
 * before storing a copy. The hand and slot variants empty the player's stack only after that
 * succeeds. Refunds and payouts empty the map before handing stacks to WagerDeliveryData, and
 * payoutSplit uses the static splitStacks to group equal stacks and divide them. The public
 * methods that touch the map synchronize on the pot.
 */
package dev.prilalio.durakpp.wager;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4844;
import net.minecraft.class_7923;

/**
 * Live wager escrow for a table. Every deposit and drain mutates the stored
 * stacks under the same synchronized monitor; callers receive independent
 * copies. The pot is persisted through {@link #CODEC}.
 */
public final class TableWagerPot {
    /**
     * Keyed by owner with one stack each; insertion order matters because the earliest entry fixes
     * the item and count every later deposit must match.
     */
    private final LinkedHashMap<UUID, class_1799> deposits = new LinkedHashMap<>();

    public TableWagerPot() {
    }

    private TableWagerPot(List<Entry> entries) {
        for (Entry entry : entries) {
            if (!entry.stack().method_7960()) {
                deposits.put(entry.owner(), entry.stack().method_7972());
            }
        }
    }

    public synchronized boolean hasDeposit(UUID owner) {
        return deposits.containsKey(owner);
    }

    public synchronized int size() {
        return deposits.size();
    }

    public synchronized Map<UUID, class_1799> snapshotMap() {
        LinkedHashMap<UUID, class_1799> copy = new LinkedHashMap<>();
        deposits.forEach((owner, stack) -> copy.put(owner, stack.method_7972()));
        return Map.copyOf(copy);
    }

    /**
     * Returns a separate pot holding only the item and count of each deposit,
     * without exposing the live pot.
     */
    public synchronized TableWagerPot clientView() {
        // Each stack is rebuilt from just its item and count, so components on the escrowed stack
        // are not carried into the view.
        List<Entry> visible = deposits.entrySet().stream()
                .map(entry -> new Entry(entry.getKey(), new class_1799(entry.getValue().method_7909(), entry.getValue().method_7947())))
                .toList();
        return new TableWagerPot(visible);
    }

    /**
     * Deposits the player's main-hand stack; the hand is cleared only when the
     * check and the escrow commit succeed under this pot's lock.
     */
    public synchronized Result deposit(class_3222 player, class_2960 gameId, WagerServerConfig config) {
        class_1799 held = player.method_6047();
        // depositStack stores its own copy, so emptying the held stack afterwards leaves the
        // escrow intact.
        Result result = depositStack(player.method_5667(), held, gameId, config);
        if (result == Result.DEPOSITED) {
            held.method_7934(held.method_7947());
        }
        return result;
    }

    /**
     * Deposits the stack from a player-inventory slot. Only the main inventory
     * slots 0..35 are accepted.
     */
    public synchronized Result depositInventorySlot(class_3222 player, int inventorySlot, class_2960 gameId, WagerServerConfig config) {
        // Out-of-range slots are reported as EMPTY_HAND, the same result as an empty slot, before
        // the inventory is read.
        if (inventorySlot < 0 || inventorySlot >= 36) return Result.EMPTY_HAND;
        class_1799 offered = player.method_31548().method_5438(inventorySlot);
        Result result = depositStack(player.method_5667(), offered, gameId, config);
        if (result == Result.DEPOSITED) offered.method_7934(offered.method_7947());
        return result;
    }

    /**
     * Checks run in a fixed order and the first failure wins, so an unusable config reports
     * DISABLED even for a player who already deposited. The offered stack is not changed here;
     * clearing it is left to the caller.
     */
    public synchronized Result depositStack(UUID owner, class_1799 held, class_2960 gameId, WagerServerConfig config) {
        if (config == null || config.validationError().isPresent() || !config.enabled()) return Result.DISABLED;
        if (!config.allowedGameIds().contains(gameId)) return Result.GAME_NOT_ALLOWED;
        if (deposits.containsKey(owner)) return Result.ALREADY_DEPOSITED;
        if (held.method_7960()) return Result.EMPTY_HAND;
        int amount = held.method_7947();
        // Bounds are inclusive: with min 1 and max 64, a count of 64 is accepted and 65 is not.
        if (amount < config.min() || amount > config.max()) return Result.AMOUNT_OUT_OF_RANGE;
        class_2960 itemId = class_7923.field_41178.method_10221(held.method_7909());
        if (config.mode() == WagerServerConfig.Mode.FIXED_ITEM && !config.fixedItem().orElseThrow().equals(itemId)) return Result.WRONG_ITEM;
        // The earliest stored deposit is the reference; an empty pot yields the empty stack, which
        // skips the match check so the first depositor sets the terms.
        class_1799 first = deposits.values().stream().findFirst().orElse(class_1799.field_8037);
        // Item and components are compared apart from count, then count is checked on its own:
        // after a first deposit of 16 of an item, 16 of the same item with the same components
        // passes, while 15 of it or 16 of a differently tagged stack returns MUST_MATCH_FIRST.
        if (!first.method_7960() && (!class_1799.method_31577(first, held) || first.method_7947() != amount)) {
            return Result.MUST_MATCH_FIRST;
        }
        class_1799 escrowed = held.method_7972();
        escrowed.method_7939(amount);
        deposits.put(owner, escrowed);
        return Result.DEPOSITED;
    }

    /**
     * Removal comes before delivery, so a second call for the same owner returns NOTHING_TO_REFUND
     * instead of paying twice.
     */
    public synchronized Result refundOne(class_3218 level, class_2338 tablePos, UUID owner) {
        class_1799 stack = deposits.remove(owner);
        if (stack == null) return Result.NOTHING_TO_REFUND;
        grant(level, tablePos, owner, stack);
        return Result.REFUNDED;
    }

    public synchronized void refundAll(class_3218 level, class_2338 tablePos) {
        // Entries are captured and the map cleared before any grant, so the pot is already empty
        // while stacks are delivered.
        List<Map.Entry<UUID, class_1799>> pending = new ArrayList<>(deposits.entrySet());
        deposits.clear();
        pending.forEach(entry -> grant(level, tablePos, entry.getKey(), entry.getValue()));
    }

    public synchronized List<class_1799> payout(class_3218 level, class_2338 tablePos, UUID winner) {
        // A null winner means no one won: every deposit goes back to its owner and the returned
        // list is empty.
        if (winner == null) {
            refundAll(level, tablePos);
            return List.of();
        }
        return payoutSplit(level, tablePos, List.of(winner)).getOrDefault(winner, List.of());
    }

    /**
     * Deterministically pays the escrow among the given winners. Stacks are
     * aggregated by full item/component identity and each aggregate is divided
     * with long arithmetic: every receiver gets the floor share, and the
     * remainder goes one each to the first winners in supplied order.
     *
     * <p>Duplicate and null winners are ignored. With no winners left, every
     * deposit is refunded to its owner and an empty map is returned.</p>
     */
    public synchronized Map<UUID, List<class_1799>> payoutSplit(class_3218 level, class_2338 tablePos, Collection<UUID> winners) {
        // The LinkedHashSet drops repeats while keeping first-seen order; removing null afterwards
        // means a collection of only nulls falls through to the refund.
        List<UUID> recipients = new ArrayList<>(new LinkedHashSet<>(winners == null ? List.of() : winners));
        recipients.removeIf(java.util.Objects::isNull);
        if (recipients.isEmpty()) {
            refundAll(level, tablePos);
            return Map.of();
        }
        List<class_1799> winnings = deposits.values().stream().map(class_1799::method_7972).toList();
        deposits.clear();
        Map<UUID, List<class_1799>> allocations = splitStacks(winnings, recipients);
        allocations.forEach((owner, stacks) -> stacks.forEach(stack -> grant(level, tablePos, owner, stack)));
        return allocations;
    }

    /** Pure split of the winnings among the winners, used by payoutSplit. */
    static Map<UUID, List<class_1799>> splitStacks(Collection<class_1799> winnings, Collection<UUID> winners) {
        List<UUID> recipients = new ArrayList<>(new LinkedHashSet<>(winners == null ? List.of() : winners));
        recipients.removeIf(java.util.Objects::isNull);
        if (recipients.isEmpty()) return Map.of();
        LinkedHashMap<UUID, List<class_1799>> allocations = new LinkedHashMap<>();
        // Every recipient gets a list up front, so someone whose share is zero still appears with
        // an empty list.
        recipients.forEach(id -> allocations.put(id, new ArrayList<>()));
        List<ItemGroup> groups = new ArrayList<>();
        // Null, empty or non-positive stacks are skipped; each remaining stack joins the first
        // group whose prototype has the same item and components, or starts a new one.
        for (class_1799 stack : winnings == null ? List.<class_1799>of() : winnings) {
            if (stack == null || stack.method_7960() || stack.method_7947() <= 0) continue;
            ItemGroup group = groups.stream()
                    .filter(candidate -> class_1799.method_31577(candidate.prototype, stack))
                    .findFirst().orElse(null);
            if (group == null) {
                group = new ItemGroup(stack.method_7972(), 0L);
                groups.add(group);
            }
            // Totals are kept in a long and saturate at Long.MAX_VALUE instead of wrapping.
            group.count = saturatedAdd(group.count, stack.method_7947());
        }
        for (ItemGroup group : groups) {
            // Floor share plus one extra for the first remainder recipients: 10 items among 3
            // winners gives quotient 3 and remainder 1, so the first winner gets 4 and the other
            // two get 3 each. The remainder is below the recipient count, so the int cast cannot
            // overflow.
            long quotient = group.count / recipients.size();
            int remainder = (int) (group.count % recipients.size());
            for (int index = 0; index < recipients.size(); index++) {
                long share = quotient + (index < remainder ? 1L : 0L);
                appendStacks(allocations.get(recipients.get(index)), group.prototype, share);
            }
        }
        LinkedHashMap<UUID, List<class_1799>> result = new LinkedHashMap<>();
        allocations.forEach((owner, stacks) -> result.put(owner, stacks.stream().map(class_1799::method_7972).toList()));
        return Map.copyOf(result);
    }

    /**
     * Cuts an amount into stacks no larger than the prototype's maximum: 130 with a maximum of 64
     * gives 64, 64 and 2. A zero amount adds nothing, and the floor of 1 keeps the loop advancing
     * if the maximum were zero.
     */
    private static void appendStacks(List<class_1799> destination, class_1799 prototype, long amount) {
        int maxStackSize = Math.max(1, prototype.method_7914());
        while (amount > 0L) {
            int count = (int) Math.min(amount, maxStackSize);
            class_1799 split = prototype.method_7972();
            split.method_7939(count);
            destination.add(split);
            amount -= count;
        }
    }

    private static long saturatedAdd(long left, long right) {
        if (right <= 0L) return left;
        return left >= Long.MAX_VALUE - right ? Long.MAX_VALUE : left + right;
    }

    private static final class ItemGroup {
        private final class_1799 prototype;
        private long count;
        private ItemGroup(class_1799 prototype, long count) { this.prototype = prototype; this.count = count; }
    }

    private List<Entry> snapshot() {
        return deposits.entrySet().stream().map(entry -> new Entry(entry.getKey(), entry.getValue().method_7972())).toList();
    }

    /**
     * Duplicate owners fail the whole decode instead of letting a later entry overwrite an earlier
     * one in the map.
     */
    private static DataResult<TableWagerPot> decode(List<Entry> entries) {
        LinkedHashSet<UUID> owners = new LinkedHashSet<>();
        for (Entry entry : entries) {
            if (!owners.add(entry.owner())) {
                return DataResult.error(() -> "Duplicate wager owner in persisted table pot: " + entry.owner());
            }
        }
        return DataResult.success(new TableWagerPot(entries));
    }

    private static void grant(class_3218 level, class_2338 tablePos, UUID owner, class_1799 stack) {
        WagerDeliveryData.deliverOrQueue(level, owner, stack);
    }

    /**
     * Encoding always succeeds, while decoding can fail on duplicate owners; empty stacks in the
     * data are dropped rather than rejected.
     */
    public static final Codec<TableWagerPot> CODEC = Entry.CODEC.listOf()
            .flatXmap(TableWagerPot::decode, pot -> DataResult.success(pot.snapshot()));

    private record Entry(UUID owner, class_1799 stack) {
        private static final Codec<Entry> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                class_4844.field_25122.fieldOf("owner").forGetter(Entry::owner),
                class_1799.field_24671.fieldOf("stack").forGetter(Entry::stack)
        ).apply(instance, Entry::new));
    }

    public enum Result {
        DEPOSITED, REFUNDED, DISABLED, GAME_NOT_ALLOWED, ALREADY_DEPOSITED,
        EMPTY_HAND, AMOUNT_OUT_OF_RANGE, WRONG_ITEM, MUST_MATCH_FIRST, NOTHING_TO_REFUND
    }
}
