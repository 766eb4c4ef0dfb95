package dev.prilalio.durakpp.entity;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.prilalio.durakpp.block.BlockEntityBattleshipTable;
import dev.prilalio.durakpp.block.BlockEntityCheckersTable;
import dev.prilalio.durakpp.block.BlockEntityChessTable;
import dev.prilalio.durakpp.block.BlockEntityGoTable;
import dev.prilalio.durakpp.block.BlockEntityGomokuTable;
import dev.prilalio.durakpp.block.BlockEntityMinoTable;
import dev.prilalio.durakpp.block.BlockMinoTable;
import dev.prilalio.durakpp.block.BoardBotSupport;
import dev.prilalio.durakpp.block.BotDemoControl;
import dev.prilalio.durakpp.game.AutoPlayer;
import dev.prilalio.durakpp.gui.AutoPlayerScreen;
import dev.prilalio.durakpp.platform.multiver.AdminAccess;
import dev.prilalio.durakpp.platform.multiver.WorldShim;

import java.util.Optional;
import java.util.UUID;
import java.util.function.BiPredicate;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2509;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_8824;

import org.jetbrains.annotations.Nullable;

/**
 * A bot. It binds to the nearest table around it, takes a free seat and plays there: Durak through
 * its AutoPlayer, the board tables through their own bots. It starts a game only when its
 * startGame setting is on or every seat holds a bot, waits 1200 ticks before a rematch, and does
 * nothing at a paused demo table or while it is not active. Using it opens its settings.
 */
public class EntityAutoPlayer extends class_1297 {
    /** Ticks between two moves, by the AI's noDelay setting (0, 1, 2). */
    private static final int[] THINK_TICKS = {20, 6, 1};
    /** How far, in blocks each way, a bot looks for a table part. */
    private static final int SEARCH_RADIUS = 2;
    /** As the board tables' botRematchReady: the rest after a finished Durak game. */
    private static final long REMATCH_TICKS = 1200L;
    /** The settings, encoded with Config.MAP_CODEC, tracked so that clients see them. */
    private static final class_2940<class_2487> CONFIG = class_2945.method_12791(EntityAutoPlayer.class, class_2943.field_13318);
    /** The core of the table this bot is bound to, tracked so that clients see it. */
    private static final class_2940<Optional<class_2338>> TABLE_POS = class_2945.method_12791(EntityAutoPlayer.class, class_2943.field_13315);

    private int thinkCooldown;
    private boolean sawDurakGame;
    private long durakRestUntil = -1L;

    public EntityAutoPlayer(class_1299<? extends EntityAutoPlayer> type, class_1937 world) {
        super(type, world);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        // Empty: every setting at its default.
        builder.method_56912(CONFIG, new class_2487());
        builder.method_56912(TABLE_POS, Optional.empty());
    }

    /** The core of the table this bot is bound to, or null. */
    public @Nullable class_2338 tablePos() {
        return method_5841().method_12789(TABLE_POS).orElse(null);
    }

    private void bindTable(@Nullable class_2338 core) {
        method_5841().method_12778(TABLE_POS, Optional.ofNullable(core));
    }

    /** The bot's settings, decoded afresh (its own AI settings), and its custom name. */
    public Config getConfig() {
        Config tracked = Config.MAP_CODEC.codec().parse(class_2509.field_11560, method_5841().method_12789(CONFIG)).getOrThrow();
        return new Config(tracked.active(), tracked.noPush(), tracked.skin(), tracked.aiConfig(),
                Optional.ofNullable(method_5797()), tracked.configEditRestricted());
    }

    /** Tracks the settings; the name is the entity's own (method_5665), which getConfig reads. */
    public void applyConfig(Config config) {
        method_5841().method_12778(CONFIG, (class_2487) Config.MAP_CODEC.codec().encodeStart(class_2509.field_11560, config).getOrThrow());
        method_5665(config.customName().orElse(null));
    }

    /** The name (or texture id) whose skin the bot wears; empty for the default one. */
    public String getSkin() {
        return getConfig().skin();
    }

    /** The name the bot sits under: its custom name, else "Bot" and the start of its UUID. */
    private String seatName() {
        return method_16914() ? method_5797().getString() : "Bot " + method_5667().toString().substring(0, 4);
    }

    @Override
    public boolean method_5810() {
        return !getConfig().noPush();
    }

    @Override
    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        if (WorldShim.isClientSide(method_37908())) Client.openConfigScreen(this);
        return class_1269.field_5812;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        Config config = getConfig();
        AutoPlayer aiConfig = config.aiConfig();
        if (!config.active() || !(method_37908() instanceof class_3218 level)) return;
        if (thinkCooldown > 0) {
            thinkCooldown--;
            return;
        }
        thinkCooldown = THINK_TICKS[Math.clamp(aiConfig.noDelay, 0, THINK_TICKS.length - 1)] - 1;
        class_2586 table = findTable(level);
        if (table == null || BotDemoControl.isPaused(table)) return;
        if (table instanceof BlockEntityMinoTable cardTable) {
            playDurak(level, cardTable, aiConfig);
        } else {
            BoardHooks board = BoardHooks.of(table);
            if (board != null) playBoard(board, aiConfig);
        }
    }

    /** The bound table, or the nearest one around the bot, which it then binds to. */
    private @Nullable class_2586 findTable(class_3218 level) {
        if (tablePos() != null) {
            class_2586 bound = level.method_8321(tablePos());
            if (isTable(bound)) return bound;
            bindTable(null);
        }
        class_2338 here = method_24515();
        class_2586 nearest = null;
        double best = Double.MAX_VALUE;
        for (int dx = -SEARCH_RADIUS; dx <= SEARCH_RADIUS; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -SEARCH_RADIUS; dz <= SEARCH_RADIUS; dz++) {
                    class_2338 at = here.method_34592(dx, dy, dz);
                    class_2680 state = level.method_8320(at);
                    if (!(state.method_26204() instanceof BlockMinoTable)) continue;
                    class_2338 core = BlockMinoTable.getCore(state, at);
                    class_2586 candidate = level.method_8321(core);
                    double distance = core.method_46558().method_1025(method_73189());
                    if (isTable(candidate) && distance < best) {
                        nearest = candidate;
                        best = distance;
                    }
                }
            }
        }
        if (nearest != null) bindTable(nearest.method_11016());
        return nearest;
    }

    private static boolean isTable(@Nullable class_2586 blockEntity) {
        return blockEntity instanceof BlockEntityMinoTable || BoardHooks.of(blockEntity) != null;
    }

    /**
     * Sits down between games, plays its turns through the AI, and starts a game once two are
     * seated, after the rest that follows a finished game.
     */
    private void playDurak(class_3218 level, BlockEntityMinoTable table, AutoPlayer aiConfig) {
        UUID id = method_5667();
        if (table.game != null) {
            sawDurakGame = true;
            table.playBotTurn(id, aiConfig);
            return;
        }
        if (!table.joinBot(id, seatName())) return;
        if (sawDurakGame) {
            sawDurakGame = false;
            durakRestUntil = level.method_75260() + REMATCH_TICKS;
        }
        if (level.method_75260() < durakRestUntil || table.getPlayersList().size() < 2) return;
        boolean allBots = table.getPlayersList().stream()
                .allMatch(player -> BoardBotSupport.isBot(level, player.uuid, table.method_11016()));
        if (aiConfig.startGame || allBots) table.startGame(id);
    }

    /** Sits down, plays its turns, and starts a fresh game or (once the table allows it) a rematch. */
    private void playBoard(BoardHooks table, AutoPlayer aiConfig) {
        UUID id = method_5667();
        if (!table.joinBot().test(id, seatName())) return;
        if (table.active().getAsBoolean()) {
            table.playBotTurn().test(id);
            return;
        }
        if (!table.canStart().test(id) || !(aiConfig.startGame || table.allPlayersAreBots().getAsBoolean())) return;
        if (!table.isFinished().getAsBoolean() || table.botRematchReady().getAsBoolean()) table.start().accept(id);
    }

    /** Gives up the seat at the bound table; a game in play is forfeited. */
    public void leaveTable() {
        if (tablePos() == null || !(method_37908() instanceof class_3218 level)) return;
        class_2586 table = level.method_8321(tablePos());
        if (table instanceof BlockEntityMinoTable cardTable) {
            cardTable.leave(method_5667());
        } else if (BoardHooks.of(table) instanceof BoardHooks board) {
            board.leave().accept(method_5667());
        }
    }

    /** A bot has no health: a hit does nothing. */
    @Override
    public boolean method_64397(class_3218 world, class_1282 source, float amount) {
        return false;
    }

    @Override
    protected void method_5749(class_11368 view) {
        view.method_71418(Config.MAP_CODEC).ifPresent(this::applyConfig);
        bindTable(view.method_71418(class_2338.field_25064.fieldOf("TablePos")).orElse(null));
    }

    @Override
    protected void method_5652(class_11372 view) {
        view.method_71460(Config.MAP_CODEC, getConfig());
        if (tablePos() != null) view.method_71460(class_2338.field_25064.fieldOf("TablePos"), tablePos());
    }

    /** The bot's settings, as the settings screen edits them and the config packet carries them. */
    public record Config(boolean active, boolean noPush, String skin, AutoPlayer aiConfig,
                         Optional<class_2561> customName, boolean configEditRestricted) {
        public static final MapCodec<Config> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Codec.BOOL.optionalFieldOf("Active", true).forGetter(Config::active),
                Codec.BOOL.optionalFieldOf("NoPush", false).forGetter(Config::noPush),
                Codec.STRING.optionalFieldOf("Skin", "").forGetter(Config::skin),
                AutoPlayer.CODEC.optionalFieldOf("AI").forGetter(config -> Optional.of(config.aiConfig())),
                class_8824.field_46597.optionalFieldOf("CustomName").forGetter(Config::customName),
                Codec.BOOL.optionalFieldOf("ConfigEditRestricted", false).forGetter(Config::configEditRestricted)
        ).apply(instance, (active, noPush, skin, ai, customName, restricted) ->
                new Config(active, noPush, skin, ai.orElseGet(AutoPlayer::new), customName, restricted)));
    }

    /** The bot hooks every board table has under the same names. */
    private record BoardHooks(BiPredicate<UUID, String> joinBot, BooleanSupplier active, Predicate<UUID> playBotTurn,
                              Predicate<UUID> canStart, BooleanSupplier isFinished, BooleanSupplier botRematchReady,
                              BooleanSupplier allPlayersAreBots, Consumer<UUID> start, Consumer<UUID> leave) {
        static @Nullable BoardHooks of(@Nullable class_2586 table) {
            return switch (table) {
                case BlockEntityChessTable t -> new BoardHooks(t::joinBot, () -> t.active, t::playBotTurn, id -> t.canStart(),
                        t::isFinished, t::botRematchReady, t::allPlayersAreBots, t::start, t::leave);
                case BlockEntityCheckersTable t -> new BoardHooks(t::joinBot, () -> t.active, t::playBotTurn, id -> t.canStart(),
                        t::isFinished, t::botRematchReady, t::allPlayersAreBots, t::start, t::leave);
                case BlockEntityGoTable t -> new BoardHooks(t::joinBot, () -> t.active, t::playBotTurn, id -> t.canStart(),
                        t::isFinished, t::botRematchReady, t::allPlayersAreBots, t::start, t::leave);
                case BlockEntityGomokuTable t -> new BoardHooks(t::joinBot, () -> t.active, t::playBotTurn, id -> t.canStart(),
                        t::isFinished, t::botRematchReady, t::allPlayersAreBots, t::start, t::leave);
                // Between games a battleship seat is readied once; on a finished table start sets up anew.
                case BlockEntityBattleshipTable t -> new BoardHooks(t::joinBot, () -> t.active, t::playBotTurn,
                        id -> t.canStart() && (t.isFinished() || t.canReady(id)),
                        t::isFinished, t::botRematchReady, t::allPlayersAreBots, t::start, t::leave);
                case null, default -> null;
            };
        }
    }

    /** Client-only: the settings screen. */
    public static final class Client {
        private Client() {
        }

        public static void openConfigScreen(EntityAutoPlayer target) {
            class_310.method_1551().method_1507(AutoPlayerScreen.create(target, class_310.method_1551().field_1755,
                    AdminAccess.mayShowAdminControls(class_310.method_1551().field_1724)));
        }
    }
}
