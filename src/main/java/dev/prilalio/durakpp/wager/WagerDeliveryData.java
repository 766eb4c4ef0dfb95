/*
 * Gets settled stakes into player inventories and keeps whatever does not fit in saved data until
 * the player can take it. deliverOrQueue hands a copy to an online player's inventory and queues
 * any leftover, or queues the whole stack for an offline player; deliverPending retries one
 * player's queue. Both reach a single instance kept in the overworld's saved-data storage, and
 * each change to the queue marks it dirty so it is written out.
 */
package dev.prilalio.durakpp.wager;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.prilalio.durakpp.platform.multiver.PlayerShim;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_10741;
import net.minecraft.class_1799;
import net.minecraft.class_18;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4284;
import net.minecraft.class_4844;

/**
 * Delivers settled wager items into player inventories. Items for offline
 * players or full inventories are queued in saved data on the overworld, so
 * they survive a restart.
 */
public final class WagerDeliveryData extends class_18 {
    /**
     * Stored as a flat list of owner and stack entries; decoding regroups them by owner.
     */
    private static final Codec<WagerDeliveryData> CODEC = Entry.CODEC.listOf()
            .<WagerDeliveryData>xmap(WagerDeliveryData::new, WagerDeliveryData::entries);
    private static final class_10741<WagerDeliveryData> TYPE = new class_10741<>(
            "durakpp_wager_deliveries",
            WagerDeliveryData::new,
            CODEC,
            class_4284.field_45077
    );

    /**
     * Per-owner lists in the order items were queued; an owner with nothing pending has no key.
     */
    private final Map<UUID, List<class_1799>> pending = new LinkedHashMap<>();

    public WagerDeliveryData() {}

    private WagerDeliveryData(List<Entry> entries) {
        for (Entry entry : entries) {
            if (!entry.stack().method_7960()) {
                pending.computeIfAbsent(entry.owner(), ignored -> new ArrayList<>()).add(entry.stack().method_7972());
            }
        }
    }

    /**
     * The stack passed in is never changed: an offline owner gets it queued as a copy, and an
     * online owner receives a copy that the inventory insert shrinks by what it took.
     */
    public static void deliverOrQueue(class_3218 level, UUID owner, class_1799 original) {
        if (original.method_7960()) return;
        class_3222 player = level.method_8503().method_3760().method_14602(owner);
        if (player == null) {
            get(level).queue(owner, original);
            return;
        }
        class_1799 remaining = original.method_7972();
        player.method_31548().method_7394(remaining);
        if (!remaining.method_7960()) {
            get(level).queue(owner, remaining);
            PlayerShim.sendSystemMessage(player, class_2561.method_43471("game.durakpp.wager.delivery_pending"));
        }
    }

    /**
     * The owner's list is removed and the data marked dirty before retrying, so leftovers are
     * re-queued as fresh entries instead of duplicating the old ones. With 64 stored and room for
     * 40, delivered becomes 40 and 24 go back into the queue, which sends both messages.
     */
    public static void deliverPending(class_3222 player) {
        class_3218 level = PlayerShim.serverLevel(player).method_8503().method_30002();
        WagerDeliveryData data = get(level);
        List<class_1799> deliveries = data.pending.remove(player.method_5667());
        if (deliveries == null || deliveries.isEmpty()) return;
        data.method_80();
        int delivered = 0;
        for (class_1799 stored : deliveries) {
            class_1799 remaining = stored.method_7972();
            player.method_31548().method_7394(remaining);
            delivered += stored.method_7947() - remaining.method_7947();
            if (!remaining.method_7960()) data.queue(player.method_5667(), remaining);
        }
        if (delivered > 0) {
            PlayerShim.sendSystemMessage(player, class_2561.method_43469("game.durakpp.wager.delivery_received", new Object[]{delivered}));
        }
        if (data.pending.containsKey(player.method_5667())) {
            PlayerShim.sendSystemMessage(player, class_2561.method_43471("game.durakpp.wager.delivery_pending"));
        }
    }

    /**
     * Always reads the overworld's storage, whatever level is passed, so every dimension shares
     * one queue.
     */
    private static WagerDeliveryData get(class_3218 level) {
        return level.method_8503().method_30002().method_17983().method_17924(TYPE);
    }

    private void queue(UUID owner, class_1799 stack) {
        pending.computeIfAbsent(owner, ignored -> new ArrayList<>()).add(stack.method_7972());
        method_80();
    }

    private List<Entry> entries() {
        List<Entry> result = new ArrayList<>();
        pending.forEach((owner, stacks) -> stacks.forEach(stack -> result.add(new Entry(owner, stack.method_7972()))));
        return result;
    }

    private record Entry(UUID owner, class_1799 stack) {
        private static final Codec<Entry> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                class_4844.field_25122.fieldOf("owner").forGetter(Entry::owner),
                class_1799.field_24671.fieldOf("stack").forGetter(Entry::stack)
        ).apply(instance, Entry::new));
    }
}
