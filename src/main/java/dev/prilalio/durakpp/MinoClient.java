/*
 * Sets up the client side once at start: packet receivers, the HUD layer, a renderer for each
 * table's block-entity type and for the bot, the held cards' special model and the menu key. After
 * that it acts on each client tick and on each disconnect. On a tick, a press of the key opens the
 * games menu when field_1724 is set and no screen is open. On a disconnect, the server-sent client
 * state and the static HUD fields go back to their starting values.
 */
package dev.prilalio.durakpp;

import dev.prilalio.durakpp.cosmetic.ClientCosmeticState;
import dev.prilalio.durakpp.cosmetic.ClientMenuSettings;
import dev.prilalio.durakpp.gui.BlocktopGamesScreen;
import dev.prilalio.durakpp.gui.GameOverlayLayer;
import dev.prilalio.durakpp.gui.TurnDeadMan;
import dev.prilalio.durakpp.platform.ClientPlatform;
import dev.prilalio.durakpp.profile.ClientProfileState;
import dev.prilalio.durakpp.render.BlockEntityBattleshipTableRenderer;
import dev.prilalio.durakpp.render.BlockEntityCheckersTableRenderer;
import dev.prilalio.durakpp.render.BlockEntityChessTableRenderer;
import dev.prilalio.durakpp.render.BlockEntityGoTableRenderer;
import dev.prilalio.durakpp.render.BlockEntityGomokuTableRenderer;
import dev.prilalio.durakpp.render.BlockEntityMinoTableRenderer;
import dev.prilalio.durakpp.render.EntityAutoPlayerRenderer;
import dev.prilalio.durakpp.render.HandCardsSpecialRenderer;
import dev.prilalio.durakpp.wager.ClientWagerPolicy;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.SpecialModelRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.class_304;
import net.minecraft.class_310;

/** The mod's client entry point: packets, HUD, renderers, the games-menu key and the client hooks. */
public final class MinoClient implements ClientModInitializer {
    /** GLFW's code of the G key, the menu key's default. */
    private static final int DEFAULT_MENU_KEY = 71;

    /** Whether the HUD drew the held hand this frame. */
    public static boolean handCardOverlayActive;
    /** The field-of-view factor while the hand overlay draws: 1.0 down to 0.97 as the hand zooms in. */
    public static double globalFovModifier = 1.0;
    /** Opens the games menu. */
    public static class_304 openMenuKey;

    @Override
    public void onInitializeClient() {
        ClientPlatform.registerReceivers();
        // Added last, so the game overlay is placed after the HUD layers already registered.
        HudElementRegistry.addLast(Mino.id("game_overlay"), GameOverlayLayer.INSTANCE::render);
        // Each renderer is bound to a type registered by Mino, read through the same
        // RegistryObjects the server side uses.
        BlockEntityRendererRegistry.register(Mino.BLOCK_ENTITY_TYPE_MINO_TABLE.get(), BlockEntityMinoTableRenderer::new);
        BlockEntityRendererRegistry.register(Mino.BLOCK_ENTITY_TYPE_CHESS_TABLE.get(), BlockEntityChessTableRenderer::new);
        BlockEntityRendererRegistry.register(Mino.BLOCK_ENTITY_TYPE_CHECKERS_TABLE.get(), BlockEntityCheckersTableRenderer::new);
        BlockEntityRendererRegistry.register(Mino.BLOCK_ENTITY_TYPE_GO_TABLE.get(), BlockEntityGoTableRenderer::new);
        BlockEntityRendererRegistry.register(Mino.BLOCK_ENTITY_TYPE_GOMOKU_TABLE.get(), BlockEntityGomokuTableRenderer::new);
        BlockEntityRendererRegistry.register(Mino.BLOCK_ENTITY_TYPE_BATTLESHIP_TABLE.get(), BlockEntityBattleshipTableRenderer::new);
        EntityRendererRegistry.register(Mino.ENTITY_TYPE_AUTO_PLAYER.get(), EntityAutoPlayerRenderer::new);
        // The special model type of the held cards' fan.
        SpecialModelRendererRegistry.register(Mino.id("hand_cards"), HandCardsSpecialRenderer.Unbaked.MAP_CODEC);
        // The category comes from Mino.id("games"); G is only the default, and the binding can be
        // changed.
        openMenuKey = KeyBindingHelper.registerKeyBinding(new class_304("key.durakpp.games_menu", DEFAULT_MENU_KEY,
                class_304.class_11900.method_74698(Mino.id("games"))));
        // tick runs at the end of every client tick, for the menu key and the cosmetic state.
        ClientTickEvents.END_CLIENT_TICK.register(MinoClient::tick);
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> reset());
        // Menu settings load once, at startup, after the hooks above are in place.
        ClientMenuSettings.load();
    }

    private static void tick(class_310 client) {
        // Loops as long as the key call returns true, handling each reported press within this
        // tick.
        while (openMenuKey.method_1436()) {
            // Opens only when field_1724 is set and field_1755 is null; a press at any other time
            // does nothing.
            if (client.field_1724 != null && client.field_1755 == null) client.method_1507(new BlocktopGamesScreen());
        }
        // Cosmetic state advances every client tick, whether or not the menu opened.
        ClientCosmeticState.tick();
    }

    /** Leaving a server forgets what it sent: decks, wager policy, profiles and the HUD's state. */
    private static void reset() {
        ClientCosmeticState.reset();
        // Null policy and profile stand for nothing received yet from the next server.
        ClientWagerPolicy.set(null);
        ClientProfileState.set(null);
        TurnDeadMan.setOutsideGame();
        // These match the fields' starting values, false and 1.0, so the next server begins from
        // the HUD state of a freshly started client.
        handCardOverlayActive = false;
        globalFovModifier = 1.0;
    }
}
