/*
 * Walks one chess escrow bank through its states. Deposits are checked for a repeat participant,
 * the game, bots and the amount. A refunded wager can't be replayed, though a new one from the
 * same player is accepted, and the deposits survive a codec round trip. A payout to a participant
 * then settles both wagers and closes the bank. Each call returns a result whose code is asserted,
 * and refund and payout also carry a settlement.
 */
package dev.prilalio.durakpp.wager;

import static dev.prilalio.durakpp.wager.EscrowBank.ResultCode.*;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.serialization.JsonOps;

import java.util.UUID;

import net.minecraft.class_2960;

import org.junit.jupiter.api.Test;

class EscrowBankTest {
    private static final class_2960 CHESS = WagerServerConfig.CHESS_GAME_ID;
    private static final class_2960 DIAMOND = class_2960.method_60656("diamond");

    @Test
    void depositsAreCheckedReplaysRefusedAndAPayoutClosesTheBank() {
        // The config is borrowed from TableWagerPotTest: any item, amounts 2 to 32, chess allowed.
        var config = TableWagerPotTest.ANY_ITEM;
        var bank = new EscrowBank(UUID.randomUUID(), CHESS);
        UUID alice = UUID.randomUUID();
        UUID bob = UUID.randomUUID();
        var first = Wager.create(alice, CHESS, DIAMOND, 8, false);
        assertEquals(OK, bank.deposit(config, first).code());
        // A fresh wager on the same terms is still refused, because the check is per participant.
        assertEquals(PARTICIPANT_ALREADY_DEPOSITED, bank.deposit(config, Wager.create(alice, CHESS, DIAMOND, 8, false)).code());
        assertEquals(WRONG_GAME, bank.deposit(config, Wager.create(bob, WagerServerConfig.GO_GAME_ID, DIAMOND, 8, false)).code());
        assertEquals(BOT_NOT_ALLOWED, bank.deposit(config, Wager.create(bob, CHESS, DIAMOND, 8, true)).code());
        assertEquals(INVALID_WAGER, bank.deposit(config, Wager.create(bob, CHESS, DIAMOND, 0, false)).code());

        assertEquals(EscrowBank.Settlement.Kind.REFUND, bank.refund(alice).settlement().orElseThrow().kind());
        // The same wager object is refused after its refund, since the bank remembers processed
        // wagers and not only current deposits.
        assertEquals(WAGER_ALREADY_PROCESSED, bank.deposit(config, first).code(), "a refunded wager cannot be replayed");
        assertEquals(OK, bank.deposit(config, Wager.create(alice, CHESS, DIAMOND, 8, false)).code());
        assertEquals(OK, bank.deposit(config, Wager.create(bob, CHESS, DIAMOND, 8, false)).code());
        var saved = EscrowBank.CODEC.encodeStart(JsonOps.INSTANCE, bank).getOrThrow();
        assertEquals(bank.depositsSnapshot(), EscrowBank.CODEC.parse(JsonOps.INSTANCE, saved).getOrThrow().depositsSnapshot());

        // A payout to someone who never deposited is refused, and the bank stays open for the real
        // payout.
        assertEquals(WINNER_NOT_PARTICIPANT, bank.payout(UUID.randomUUID()).code());
        var payout = bank.payout(bob).settlement().orElseThrow();
        assertEquals(EscrowBank.Settlement.Kind.PAYOUT, payout.kind());
        // The two wagers paid out are Alice's second deposit and Bob's.
        assertEquals(2, payout.wagers().size());
        assertEquals(EscrowBank.State.PAID_OUT, bank.state());
        // After the payout the bank refuses every further refund.
        assertEquals(BANK_CLOSED, bank.refund(alice).code());
    }
}
