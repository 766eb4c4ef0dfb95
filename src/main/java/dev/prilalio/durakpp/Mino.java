/*
 * Registers the mod's content and sets up its server side. Each static RegistryObject field holds
 * a lambda that registers one thing: a block, block-entity type, data component, item, sound or
 * entity type. onInitialize calls get() on all of them, listing each block ahead of the
 * block-entity types whose lambdas read it, then sets up channels, server hooks and the
 * creative-tab entries. Every server start reloads the decks and the wager policy from the config
 * folder. Every join sends that player the policy, the cosmetics and any pending wager deliveries.
 */
package dev.prilalio.durakpp;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import dev.prilalio.durakpp.block.BlockBattleshipTable;
import dev.prilalio.durakpp.block.BlockCheckersTable;
import dev.prilalio.durakpp.block.BlockChessTable;
import dev.prilalio.durakpp.block.BlockEntityBattleshipTable;
import dev.prilalio.durakpp.block.BlockEntityCheckersTable;
import dev.prilalio.durakpp.block.BlockEntityChessTable;
import dev.prilalio.durakpp.block.BlockEntityGoTable;
import dev.prilalio.durakpp.block.BlockEntityGomokuTable;
import dev.prilalio.durakpp.block.BlockEntityMinoTable;
import dev.prilalio.durakpp.block.BlockGoTable;
import dev.prilalio.durakpp.block.BlockGomokuTable;
import dev.prilalio.durakpp.block.BlockMinoTable;
import dev.prilalio.durakpp.cosmetic.DeckCatalog;
import dev.prilalio.durakpp.cosmetic.DeckLoader;
import dev.prilalio.durakpp.entity.EntityAutoPlayer;
import dev.prilalio.durakpp.item.ItemHandCards;
import dev.prilalio.durakpp.network.C2SPacketGuard;
import dev.prilalio.durakpp.network.S2CPlayerCosmeticPacket;
import dev.prilalio.durakpp.network.S2CWagerPolicyPacket;
import dev.prilalio.durakpp.platform.RegistryObject;
import dev.prilalio.durakpp.platform.ServerPlatform;
import dev.prilalio.durakpp.wager.WagerDeliveryData;
import dev.prilalio.durakpp.wager.WagerPolicy;
import dev.prilalio.durakpp.wager.WagerServerConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2378;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_5321;
import net.minecraft.class_7706;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_9331;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The mod's main entry point: ids, registrations and the server hooks. */
public final class Mino implements ModInitializer {
    /**
     * The first half of every id() below: tables, items, sounds, the data component and the bot
     * entity all register with it.
     */
    public static final String MOD_ID = "durakpp";
    public static final Logger LOGGER = LoggerFactory.getLogger("Blocktop Games");

    /**
     * Pairs MOD_ID with the given path, so id("mino_table") joins "durakpp" and "mino_table".
     */
    public static class_2960 id(String path) {
        return class_2960.method_60655(MOD_ID, path);
    }

    /**
     * Builds an id from the path alone, without MOD_ID.
     */
    public static class_2960 vanillaId(String path) {
        return class_2960.method_60656(path);
    }

    // --- Board tables: blocks with their block items, and their block-entity types ---
    public static final RegistryObject<BlockChessTable> BLOCK_CHESS_TABLE = new RegistryObject<>(() -> registerTable(new BlockChessTable()));
    /**
     * Like the chess table above, each of these board blocks gets its id from its own tableId(),
     * and registerTable uses that id for both the block and its item.
     */
    public static final RegistryObject<BlockCheckersTable> BLOCK_CHECKERS_TABLE = new RegistryObject<>(() -> registerTable(new BlockCheckersTable()));
    public static final RegistryObject<BlockGoTable> BLOCK_GO_TABLE = new RegistryObject<>(() -> registerTable(new BlockGoTable()));
    public static final RegistryObject<BlockGomokuTable> BLOCK_GOMOKU_TABLE = new RegistryObject<>(() -> registerTable(new BlockGomokuTable()));
    public static final RegistryObject<BlockBattleshipTable> BLOCK_BATTLESHIP_TABLE = new RegistryObject<>(() -> registerTable(new BlockBattleshipTable()));
    /**
     * Each type's lambda calls get() on its block, so the block must be reachable first;
     * onInitialize lists every block before these types, and the type then registers under the
     * block's tableId().
     */
    public static final RegistryObject<class_2591<BlockEntityChessTable>> BLOCK_ENTITY_TYPE_CHESS_TABLE =
            new RegistryObject<>(() -> registerTableType(BlockEntityChessTable::new, BLOCK_CHESS_TABLE.get()));
    public static final RegistryObject<class_2591<BlockEntityCheckersTable>> BLOCK_ENTITY_TYPE_CHECKERS_TABLE =
            new RegistryObject<>(() -> registerTableType(BlockEntityCheckersTable::new, BLOCK_CHECKERS_TABLE.get()));
    public static final RegistryObject<class_2591<BlockEntityGoTable>> BLOCK_ENTITY_TYPE_GO_TABLE =
            new RegistryObject<>(() -> registerTableType(BlockEntityGoTable::new, BLOCK_GO_TABLE.get()));
    public static final RegistryObject<class_2591<BlockEntityGomokuTable>> BLOCK_ENTITY_TYPE_GOMOKU_TABLE =
            new RegistryObject<>(() -> registerTableType(BlockEntityGomokuTable::new, BLOCK_GOMOKU_TABLE.get()));
    public static final RegistryObject<class_2591<BlockEntityBattleshipTable>> BLOCK_ENTITY_TYPE_BATTLESHIP_TABLE =
            new RegistryObject<>(() -> registerTableType(BlockEntityBattleshipTable::new, BLOCK_BATTLESHIP_TABLE.get()));

    // --- The card table, its hand cards and the sounds of the game ---
    public static final RegistryObject<BlockMinoTable> BLOCK_MINO_TABLE = new RegistryObject<>(() -> registerTable(new BlockMinoTable(id("mino_table"))));
    /**
     * Unlike the board tables, the card table is built with an explicit id("mino_table"), which
     * then names its block, its block item and this block-entity type alike.
     */
    public static final RegistryObject<class_2591<BlockEntityMinoTable>> BLOCK_ENTITY_TYPE_MINO_TABLE =
            new RegistryObject<>(() -> registerTableType(BlockEntityMinoTable::new, BLOCK_MINO_TABLE.get()));
    /** Which table's cards a hand-cards stack is, and whose. */
    public static final RegistryObject<class_9331<ItemHandCards.CardGameBindingComponent>> DATA_COMPONENT_TYPE_CARD_GAME_BINDING =
            new RegistryObject<>(() -> class_2378.method_10230(class_7923.field_49658, id("card_game_binding"),
                    class_9331.<ItemHandCards.CardGameBindingComponent>method_57873().method_57881(ItemHandCards.CardGameBindingComponent.CODEC).method_57880()));
    /**
     * The item's key is built from the same path as its registered id, hand_cards, the same
     * pairing registerTable uses for the table items.
     */
    public static final RegistryObject<ItemHandCards> ITEM_HAND_CARDS = new RegistryObject<>(() ->
            class_2378.method_10230(class_7923.field_41178, id("hand_cards"), new ItemHandCards(new class_1792.class_1793().method_7889(1)
                    .method_63686(class_5321.method_29179(class_7924.field_41197, id("hand_cards"))))));
    /** The same cards as a plain model, without the special renderer: the talon and held fans draw it. */
    public static final RegistryObject<class_1792> ITEM_HAND_CARDS_NO_BEWLR = new RegistryObject<>(() ->
            class_2378.method_10230(class_7923.field_41178, id("hand_cards_no_bewlr"), new class_1792(new class_1792.class_1793().method_7889(1)
                    .method_63686(class_5321.method_29179(class_7924.field_41197, id("hand_cards_no_bewlr"))))));
    /** The sound events of the ids CardGame's reports name. */
    public static final List<RegistryObject<class_3414>> GAME_SOUNDS = Stream.of(
            "game.play", "game.turn_notice", "game.pass", "game.win", "game.draw", "game.draw_multi")
            .map(path -> new RegistryObject<>(() -> class_2378.method_10230(class_7923.field_41172, id(path), class_3414.method_47908(id(path)))))
            .toList();

    // --- The auto player (bot) ---
    public static final RegistryObject<class_1299<EntityAutoPlayer>> ENTITY_TYPE_AUTO_PLAYER = new RegistryObject<>(() ->
            class_2378.method_10230(class_7923.field_41177, id("auto_player"), class_1299.class_1300
                    .<EntityAutoPlayer>method_5903(EntityAutoPlayer::new, class_1311.field_17715).method_17687(0.6F, 1.8F)
                    .method_5905(class_5321.method_29179(class_7924.field_41266, id("auto_player")))));

    /** Registers a table block under its id, with a block item of the same id. */
    private static <B extends BlockMinoTable> B registerTable(B block) {
        // The block and its item share block.tableId(), so the creative-tab code can look up the
        // item by the block's id alone.
        class_2378.method_10230(class_7923.field_41175, block.tableId(), block);
        class_2378.method_10230(class_7923.field_41178, block.tableId(), new class_1747(block,
                new class_1792.class_1793().method_63686(class_5321.method_29179(class_7924.field_41197, block.tableId())).method_63685()));
        // Returns the block itself so the RegistryObject lambda yields the same instance that was
        // registered.
        return block;
    }

    /** Registers the block-entity type of a table block under the block's id. */
    private static <T extends class_2586> class_2591<T> registerTableType(class_2591.class_5559<T> factory, BlockMinoTable block) {
        // Set.of(block) ties the type to this one block, so each table block gets its own type
        // under its own id.
        return class_2378.method_10230(class_7923.field_41181, block.tableId(), new class_2591<>(factory, Set.of(block)));
    }

    @Override
    public void onInitialize() {
        // Board tables.
        List.of(BLOCK_CHESS_TABLE, BLOCK_CHECKERS_TABLE, BLOCK_GO_TABLE, BLOCK_GOMOKU_TABLE, BLOCK_BATTLESHIP_TABLE,
                BLOCK_ENTITY_TYPE_CHESS_TABLE, BLOCK_ENTITY_TYPE_CHECKERS_TABLE, BLOCK_ENTITY_TYPE_GO_TABLE,
                BLOCK_ENTITY_TYPE_GOMOKU_TABLE, BLOCK_ENTITY_TYPE_BATTLESHIP_TABLE).forEach(RegistryObject::get);
        // The card table, its hand cards and the game's sounds.
        List.of(BLOCK_MINO_TABLE, BLOCK_ENTITY_TYPE_MINO_TABLE, DATA_COMPONENT_TYPE_CARD_GAME_BINDING,
                ITEM_HAND_CARDS, ITEM_HAND_CARDS_NO_BEWLR).forEach(RegistryObject::get);
        // Each of the six sound paths is registered as its own event under id(path), with the
        // event built from that same id.
        GAME_SOUNDS.forEach(RegistryObject::get);
        ENTITY_TYPE_AUTO_PLAYER.get();
        // Networking and the hooks come after every registration above, within the same init call.
        registerNetworking();
        // This only adds listeners; their work runs later, when a server starts or a player joins
        // or leaves.
        registerServerHooks();
        // The tables' items in the creative inventory's functional-blocks tab.
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_40197).register(entries -> Stream.of(BLOCK_MINO_TABLE, BLOCK_CHESS_TABLE,
                BLOCK_CHECKERS_TABLE, BLOCK_GO_TABLE, BLOCK_GOMOKU_TABLE, BLOCK_BATTLESHIP_TABLE)
                .forEach(table -> entries.method_45420(new class_1799(class_7923.field_41178.method_63535(table.get().tableId())))));
    }

    // --- Networking, and the server's start, join and leave hooks ---
    /** The mod's folder in the game's config folder: the server decks and the wager policy. */
    private static Path configDir() {
        // Resolved again on each call; loadServerConfig reads the decks folder and wagers.json
        // inside it.
        return FabricLoader.getInstance().getConfigDir().resolve("blocktop-games");
    }

    private static void registerNetworking() {
        // All channel setup lives in ServerPlatform; this method only forwards to it.
        ServerPlatform.registerChannels();
    }

    private static void registerServerHooks() {
        // Runs on every server start in this process, so a second world opened later rereads the
        // decks and the wager policy.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> loadServerConfig());
        // Each joining player is handed to onJoin, which sends the policy, then the cosmetics,
        // then pending deliveries.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> onJoin(handler.field_14140));
        // On disconnect, whatever C2SPacketGuard keeps for the player is forgotten, so it does not
        // outlast the connection.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> C2SPacketGuard.forget(handler.field_14140));
    }

    /** The server decks, then the wager policy. A deck folder that cannot be set up leaves the built-in decks only. */
    private static void loadServerConfig() {
        // The deck step has its own try, so a deck folder that fails still lets the wager policy
        // below be read.
        try {
            // Warnings about single decks are logged and loading goes on; only an IOException
            // falls back to the empty list below.
            DeckCatalog.replace(DeckLoader.load(configDir().resolve("decks"), warning -> LOGGER.warn("Server decks: {}", warning)));
        } catch (IOException e) {
            LOGGER.warn("Server decks not loaded: {}", e.toString());
            // Replacing with an empty list, rather than leaving the catalog as it was, drops decks
            // loaded by any earlier server start.
            DeckCatalog.replace(List.of());
        }
        // A null from readWagerConfig is passed to WagerPolicy.set as it is.
        WagerPolicy.set(readWagerConfig(configDir().resolve("wagers.json")));
    }

    /**
     * An absent or empty file is first written from the commented template (which keeps wagers
     * off). A file that cannot be read or decoded gives null, so the policy stays closed.
     */
    private static WagerServerConfig readWagerConfig(Path file) {
        try {
            // A missing file reads as empty text, and the next line turns blank text into an empty
            // JSON object, so both cases reach enrichEmptyDocument alike.
            String text = Files.exists(file) ? Files.readString(file) : "";
            JsonElement document = text.isBlank() ? new JsonObject() : JsonParser.parseString(text);
            JsonElement enriched = WagerServerConfig.enrichEmptyDocument(document);
            // Compared by identity: the file is written only when enrichEmptyDocument returned a
            // different element, so a document it hands back unchanged leaves the file as it was.
            if (enriched != document) {
                // Creates the config folder first, since on a first start neither it nor the file
                // may exist yet.
                Files.createDirectories(file.getParent());
                Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(enriched));
            }
            // A freshly written template goes through the codec as well, so its config takes
            // effect on the same start.
            DataResult<WagerServerConfig> result = WagerServerConfig.CODEC.parse(JsonOps.INSTANCE, enriched);
            // A failed decode is logged here; its result is then empty, and orElse turns that into
            // null.
            result.error().ifPresent(error -> LOGGER.warn("Wager policy {} rejected: {}", file, error.message()));
            return result.result().orElse(null);
        } catch (IOException | RuntimeException e) {
            // RuntimeException also covers Gson's syntax errors from parseString, so broken JSON
            // ends here too, with a warning and a null config.
            LOGGER.warn("Wager policy {} not read: {}", file, e.toString());
            return null;
        }
    }

    private static void onJoin(class_3222 player) {
        // Policy, cosmetic sync and pending deliveries go out in this order, each to the joining
        // player.
        S2CWagerPolicyPacket.sendS2C(player);
        S2CPlayerCosmeticPacket.syncJoin(player);
        WagerDeliveryData.deliverPending(player);
    }
}
