/*
 * Checks the per-table wager pot. The tests cover which deposits it accepts under a given config,
 * that it keeps its own copy of the stack, that a refund returns the stack to the player's
 * inventory only once, and how splitStacks divides a pot among winners. The ANY_ITEM config and
 * the stack helper are shared with EscrowBankTest. Most calls go to the pot directly; only the
 * refund test needs a bare server with one player.
 */
package dev.prilalio.durakpp.wager;

import static dev.prilalio.durakpp.wager.TableWagerPot.Result.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

class TableWagerPotTest {
    static final class_2960 CHESS = WagerServerConfig.CHESS_GAME_ID;
    /**
     * Enabled, any item, amounts 2 to 32, chess only.
     */
    static final WagerServerConfig ANY_ITEM = new WagerServerConfig(true, WagerServerConfig.Mode.ANY_ITEM,
            Optional.empty(), 2, 32, Set.of(CHESS), false, true);
    private final UUID alice = UUID.randomUUID();
    private final UUID bob = UUID.randomUUID();
    private final UUID cleo = UUID.randomUUID();

    @Test
    void depositMustBeAllowedInRangeAndMatchTheFirstStack() {
        var pot = new TableWagerPot();
        assertEquals(DISABLED, pot.depositStack(alice, stack(class_1802.field_8477, 8), CHESS, WagerServerConfig.FAIL_CLOSED));
        assertEquals(GAME_NOT_ALLOWED, pot.depositStack(alice, stack(class_1802.field_8477, 8), WagerServerConfig.GO_GAME_ID, ANY_ITEM));
        assertEquals(EMPTY_HAND, pot.depositStack(alice, class_1799.field_8037, CHESS, ANY_ITEM));
        // One item is below the minimum of 2.
        assertEquals(AMOUNT_OUT_OF_RANGE, pot.depositStack(alice, stack(class_1802.field_8477, 1), CHESS, ANY_ITEM));
        var held = stack(class_1802.field_8477, 8);
        assertEquals(DEPOSITED, pot.depositStack(alice, held, CHESS, ANY_ITEM));
        held.method_7939(3);
        assertEquals(8, pot.snapshotMap().get(alice).method_7947(), "the pot keeps its own copy");
        assertEquals(ALREADY_DEPOSITED, pot.depositStack(alice, stack(class_1802.field_8477, 8), CHESS, ANY_ITEM));
        // Later deposits must match the first stack in both item and count, so a different item or
        // 7 instead of 8 is refused.
        assertEquals(MUST_MATCH_FIRST, pot.depositStack(bob, stack(class_1802.field_8687, 8), CHESS, ANY_ITEM));
        assertEquals(MUST_MATCH_FIRST, pot.depositStack(bob, stack(class_1802.field_8477, 7), CHESS, ANY_ITEM));
        assertEquals(DEPOSITED, pot.depositStack(bob, stack(class_1802.field_8477, 8), CHESS, ANY_ITEM));
        var emeraldsOnly = new WagerServerConfig(true, WagerServerConfig.Mode.FIXED_ITEM,
                Optional.of(class_2960.method_60656("emerald")), 1, 64, Set.of(CHESS), false, true);
        // A fresh pot has no first stack, so only FIXED_ITEM's rule applies, and it admits only
        // the configured item id.
        assertEquals(WRONG_ITEM, new TableWagerPot().depositStack(alice, stack(class_1802.field_8477, 8), CHESS, emeraldsOnly));
    }

    @Test
    void refundGivesTheStackBackToItsOwnerOnce() {
        var server = new MinecraftServer();
        var player = server.addPlayer("Alice");
        var inventory = player.method_31548();
        inventory.method_5447(4, stack(class_1802.field_8477, 8));
        var pot = new TableWagerPot();
        assertEquals(DEPOSITED, pot.depositInventorySlot(player, 4, CHESS, ANY_ITEM));
        // The deposit takes the whole stack out of slot 4.
        assertTrue(inventory.method_5438(4).method_7960());
        assertEquals(REFUNDED, pot.refundOne(server.method_30002(), class_2338.field_10980, player.method_5667()));
        // The refund lands in slot 0 rather than back in slot 4.
        assertEquals(8, inventory.method_5438(0).method_7947());
        // The stake was already returned, so a second refund finds nothing.
        assertEquals(NOTHING_TO_REFUND, pot.refundOne(server.method_30002(), class_2338.field_10980, player.method_5667()));
    }

    @Test
    void payoutSplitsEachItemKindEvenlyWithTheRemainderToTheFirstWinners() {
        // Worked split: 64 + 36 = 100 of the first kind go to three distinct winners, the repeated
        // Alice counting once. That is 33 each, with the remainder 1 going to the first winner,
        // Alice, for 34. The 2 of the second kind give one each to Alice and Bob, the first two,
        // and none to Cleo.
        var shares = TableWagerPot.splitStacks(List.of(stack(class_1802.field_8477, 64), stack(class_1802.field_8477, 36),
                stack(class_1802.field_8687, 2)), List.of(alice, bob, cleo, alice));
        assertEquals(List.of(34, 1), counts(shares.get(alice)));
        assertEquals(List.of(33, 1), counts(shares.get(bob)));
        assertEquals(List.of(33), counts(shares.get(cleo)));
        var single = TableWagerPot.splitStacks(List.of(stack(class_1802.field_8477, 64), stack(class_1802.field_8477, 64),
                stack(class_1802.field_8477, 2)), List.of(alice));
        // A single winner gets all 130, cut into stacks of 64, 64 and 2.
        assertEquals(List.of(64, 64, 2), counts(single.get(alice)), "shares are cut into full stacks");
    }

    static class_1799 stack(class_1792 item, int count) {
        return new class_1799(item, count);
    }

    private static List<Integer> counts(List<class_1799> stacks) {
        return stacks.stream().map(class_1799::method_7947).toList();
    }
}
