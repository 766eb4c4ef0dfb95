/*
 * Draws the client's HUD frame over a Durak card table at CORE and checks what it shows. While a
 * game runs, it shows the active-game panel, the other seat's avatar and the six card textures of
 * the player's own hand. Once the game is over, it shows the winner's star, the durak's card count
 * and the start hint. Setup places the table and has Alice use it once to take a seat. Each test
 * then fills the second seat, drives the game on the server, and calls host.sync before host.frame
 * so the client draws the latest state.
 */
package dev.prilalio.durakpp.gui;

import static org.junit.jupiter.api.Assertions.*;

import dev.prilalio.durakpp.ClientHost;
import dev.prilalio.durakpp.Mino;
import dev.prilalio.durakpp.MinoClient;
import dev.prilalio.durakpp.block.BlockEntityMinoTable;
import dev.prilalio.durakpp.entity.EntityAutoPlayer;
import dev.prilalio.durakpp.game.AutoPlayer;
import dev.prilalio.durakpp.game.Card;
import dev.prilalio.durakpp.game.CardGame;
import dev.prilalio.durakpp.game.CardPlayer;

import java.io.File;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_332;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The HUD over a live card table, while the client's player holds the cards dealt there. */
class GameOverlayLayerTest {
    // The client skips a repeated hand request for one table position within 250 ms: a place of its own.
    private static final class_2338 CORE = new class_2338(5, 0, 2);

    private ClientHost host;
    private BlockEntityMinoTable table;

    @BeforeEach
    void aliceSitsAtTheCardTable(@TempDir File runDirectory) {
        // Each test gets a fresh host in its own temporary run directory, and close disposes of
        // it, so no table or player carries over.
        host = new ClientHost(runDirectory, "Alice");
        host.server.placeBlock(null, CORE, Mino.BLOCK_MINO_TABLE.get());
        // The block entity is read from the server world, so the tests inspect and drive the
        // server's game rather than the client's copy.
        table = (BlockEntityMinoTable) host.server.method_30002().method_8321(CORE);
        // Alice's first use seats her; a second use once another seat is filled starts the game,
        // as both tests do.
        host.useOnServer(host.player, CORE);
    }

    @AfterEach
    void close() {
        host.close();
    }

    @Test
    void anActiveGameShowsItsPanelThePlayersAndTheOwnHand() {
        // The other seat is a bot wearing a texture of its own: its avatar comes from its renderer.
        class_2960 skin = Mino.id("textures/entity/dealer.png");
        EntityAutoPlayer bot = Mino.ENTITY_TYPE_AUTO_PLAYER.get().method_5883(host.server.method_30002());
        // The bot stands at x = 5 - 0.5 = 4.5, z = 2 + 0.5 = 2.5, just off the core's corner on
        // the lower x side.
        bot.method_5814(CORE.method_10263() - 0.5, 0, CORE.method_10260() + 0.5);
        // The skin goes in as its string id; the same id is later looked for among the drawn
        // textures.
        bot.applyConfig(new EntityAutoPlayer.Config(true, false, skin.toString(), new AutoPlayer(), Optional.empty(), false));
        host.server.method_30002().method_8649(bot);
        // One tick lets the bot take its seat, Alice's second use then starts the game, and sync
        // carries that state to the client before the frame is drawn.
        host.server.tick();
        host.useOnServer(host.player, CORE);
        host.sync();

        class_332 frame = host.frame();
        assertTrue(frame.texts.contains("gui.durakpp.play.game_active"), frame.texts::toString);
        assertTrue(frame.textures.contains(skin), "the bot's avatar");
        // Only textures under textures/card/ are counted, so the avatar and panel textures can't
        // add to the six.
        assertEquals(6, frame.textures.stream().filter(texture -> texture.method_12832().startsWith("textures/card/")).count(),
                "the own hand of six");
        // This flag is global client state: it is on while a game holds the player's cards, and
        // the other test checks that it is off after the game.
        assertTrue(MinoClient.handCardOverlayActive);
    }

    @Test
    void aFinishedGameShowsTheWinnerAndTheDuraksCards() {
        class_3222 bob = host.server.addPlayer("Bob");
        host.useOnServer(bob, CORE);
        host.useOnServer(host.player, CORE);
        CardGame game = table.game;
        // With no deck and a single card in the attacker's hand, one attack and one answer end the
        // game, because the attacker has nothing left and nothing to draw.
        game.deck.clear();
        CardPlayer attacker = game.players.get(game.attackerIndex), defender = game.players.get(game.defenderIndex);
        attacker.hand.clear();
        attacker.hand.add(new Card(Card.Suit.SPADES, Card.Rank.SIX));
        table.playCard(attacker.uuid, new Card(Card.Suit.SPADES, Card.Rank.SIX));
        // The defender's no-card counts as a take, so the defender keeps the six and the attacker
        // is out; the game ends and table.game becomes null.
        table.playNoCard(defender.uuid);
        assertNull(table.game);
        host.sync();

        List<String> texts = host.frame().texts;
        // The star marks the winner's line in the results.
        assertTrue(texts.contains("★"), texts::toString);
        // The durak's count is the defender's hand size after taking the six.
        assertTrue(texts.contains(Integer.toString(defender.hand.size())), "the durak's cards left");
        assertTrue(texts.contains("gui.durakpp.play.start_hint"));
        assertFalse(MinoClient.handCardOverlayActive);
    }
}
