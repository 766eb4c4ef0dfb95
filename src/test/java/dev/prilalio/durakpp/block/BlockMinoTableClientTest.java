package dev.prilalio.durakpp.block;

import static org.junit.jupiter.api.Assertions.*;

import dev.prilalio.durakpp.ClientHost;
import dev.prilalio.durakpp.Mino;
import dev.prilalio.durakpp.game.Card;
import dev.prilalio.durakpp.game.CardGame;
import dev.prilalio.durakpp.item.ItemHandCards;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client's half of a use of the card table: scroll to a card and play it, or pass on the pile. */
class BlockMinoTableClientTest {
    // The client skips a repeated hand request for one table position within 250 ms: a place of its own.
    private static final class_2338 CORE = new class_2338(2, 0, 5);

    @Test
    void aScrollPicksTheCardAUsePlaysAndAUseOnThePilePasses(@TempDir File runDirectory) {
        ClientHost host = new ClientHost(runDirectory, "Alice");
        host.server.placeBlock(null, CORE, Mino.BLOCK_MINO_TABLE.get());
        BlockEntityMinoTable table = (BlockEntityMinoTable) host.server.method_30002().method_8321(CORE);
        class_3222 bob = host.server.addPlayer("Bob");
        host.useOnServer(host.player, CORE);
        host.useOnServer(bob, CORE);
        host.sync();
        assertFalse(ItemHandCards.Client.handleScrollWheel(-1), "no game yet: the hotbar scrolls");
        host.useOnServer(host.player, CORE);
        // Alice attacks.
        CardGame game = table.game;
        int alice = game.players.indexOf(game.deAmputate(host.player.method_5667()));
        game.attackerIndex = game.currentPlayerIndex = alice;
        game.defenderIndex = 1 - alice;
        table.sync();
        host.sync();

        // Up to the first card, then one down: the second of the sorted hand.
        for (int i = 0; i < 6; i++) ItemHandCards.Client.handleScrollWheel(1);
        assertTrue(ItemHandCards.Client.handleScrollWheel(-1));
        List<Card> sorted = new ArrayList<>(game.players.get(alice).hand);
        sorted.sort(Card::compareTo);
        Card selected = sorted.get(1);
        host.useOnClient(CORE, class_243.method_24953(CORE).method_1031(0, 0.5, 0));
        host.sync();
        assertEquals(List.of(new CardGame.AttackPair(selected, null, host.player.method_5667())), game.table);

        // Bob takes; Alice, done throwing in, passes on the pile and Bob gets the card.
        UUID bobId = bob.method_5667();
        table.playNoCard(bobId);
        host.sync();
        host.useOnClient(CORE.method_34592(1, 0, 0), new class_243(CORE.method_10263() + 1.62, 1.0, CORE.method_10260() + 0.42));
        host.sync();
        assertTrue(game.table.isEmpty());
        assertTrue(game.deAmputate(bobId).hand.contains(selected));
        host.close();
    }
}
