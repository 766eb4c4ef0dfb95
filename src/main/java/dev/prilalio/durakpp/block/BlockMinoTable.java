package dev.prilalio.durakpp.block;

import dev.prilalio.durakpp.Mino;
import dev.prilalio.durakpp.gui.BoardSeatControlScreen;
import dev.prilalio.durakpp.gui.TableRuleConfigScreen;
import dev.prilalio.durakpp.gui.WagerUi;
import dev.prilalio.durakpp.item.ItemHandCards;
import dev.prilalio.durakpp.network.C2SPlayCardPacket;
import dev.prilalio.durakpp.network.C2SWagerPacket;
import dev.prilalio.durakpp.platform.multiver.WorldShim;
import dev.prilalio.durakpp.wager.ClientWagerPolicy;

import java.util.Locale;

import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1767;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2343;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2754;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3542;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5321;
import net.minecraft.class_5558;
import net.minecraft.class_7924;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A table two blocks wide on X and Z. The block is placed at its X_LESS_Z_LESS core and fills the
 * other three parts; breaking any part takes the whole table down. Only the core holds the block
 * entity, and every part resolves to it through getCore. The card table uses this class as it is;
 * the board tables override method_55766 and method_10123.
 */
public class BlockMinoTable extends class_2248 implements class_2343 {
    public static final class_2754<TablePartType> PART = class_2754.method_11850("part", TablePartType.class);
    public static final class_2754<class_1767> TABLE_COLOR = class_2754.method_11850("table_color", class_1767.class);

    private final class_2960 id;

    public BlockMinoTable(class_2960 id) {
        super(class_4970.class_2251.method_9637().method_9629(2.0F, 3.0F).method_22488().method_63500(class_5321.method_29179(class_7924.field_41254, id)));
        this.id = id;
        method_9590(method_9564().method_11657(PART, TablePartType.X_LESS_Z_LESS).method_11657(TABLE_COLOR, class_1767.field_7952));
    }

    /** The id this table is registered under. */
    public class_2960 tableId() {
        return id;
    }

    /** The core position of the table the part at pos belongs to; any other block gives pos back. */
    public static class_2338 getCore(class_2680 state, class_2338 pos) {
        if (!state.method_28498(PART)) return pos;
        TablePartType part = state.method_11654(PART);
        return pos.method_34592(-part.dx, 0, -part.dz);
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(PART, TABLE_COLOR);
    }

    /** The clicked position becomes the core; null (no placement) when the other three are not free. */
    @Override
    public @Nullable class_2680 method_9605(class_1750 context) {
        class_2338 core = context.method_8037();
        class_1937 level = context.method_8045();
        for (TablePartType part : TablePartType.values()) {
            if (part != TablePartType.X_LESS_Z_LESS && !level.method_8320(part.from(core)).method_45474()) return null;
        }
        return method_9564();
    }

    @Override
    public void method_9567(class_1937 level, class_2338 pos, class_2680 state, @Nullable class_1309 placer, class_1799 stack) {
        super.method_9567(level, pos, state, placer, stack);
        if (WorldShim.isClientSide(level)) return;
        for (TablePartType part : TablePartType.values()) {
            if (part != TablePartType.X_LESS_Z_LESS) level.method_8652(part.from(pos), state.method_11657(PART, part), 3);
        }
    }

    /** Breaking one part removes the other three; the core's entity goes with its block. */
    @Override
    public class_2680 method_9576(class_1937 level, class_2338 pos, class_2680 state, class_1657 player) {
        class_2338 core = getCore(state, pos);
        for (TablePartType part : TablePartType.values()) {
            class_2338 at = part.from(core);
            if (!at.equals(pos) && level.method_8320(at).method_27852(this)) level.method_8650(at, false);
        }
        return super.method_9576(level, pos, state, player);
    }

    /**
     * The card table's seats and start (BlockEntityMinoTable.interact); cards are played through
     * C2SPlayCardPacket, sent by the client's side of the use (Client.use). Sneaking does nothing
     * on the server. The board tables override this.
     */
    @Override
    protected @NotNull class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_3965 hit) {
        if (WorldShim.isClientSide(level)) {
            Client.use(level, getCore(state, pos), player, hit);
            return class_1269.field_5812;
        }
        if (player.method_5715()) return class_1269.field_5812;
        if (level.method_8321(getCore(state, pos)) instanceof BlockEntityMinoTable table && player instanceof class_3222 serverPlayer) {
            table.interact(serverPlayer);
            return class_1269.field_5812;
        }
        return class_1269.field_5814;
    }

    /** The card table's entity at the core; the board tables override this. */
    @Override
    public @Nullable class_2586 method_10123(class_2338 pos, class_2680 state) {
        return state.method_11654(PART) == TablePartType.X_LESS_Z_LESS ? new BlockEntityMinoTable(pos, state) : null;
    }

    /** Every table entity at a server core ticks: seats held too long without a game are freed. */
    @Override
    public <T extends class_2586> @Nullable class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> type) {
        return WorldShim.isClientSide(level) ? null : (world, pos, blockState, blockEntity) -> tickTable(world, blockEntity);
    }

    private static void tickTable(class_1937 level, class_2586 blockEntity) {
        if (blockEntity instanceof WaitingSeatTable table) table.tickWaitingSeats(level);
        // The card table plays the report sounds whose delay has passed.
        if (blockEntity instanceof BlockEntityMinoTable table) table.tick();
        // Bot turns (joinBot, playBotTurn, botRematchReady, BotDemoControl.isPaused) belong to the
        // bots' part and are not ticked here.
    }

    /** The four blocks of the table, named by their place relative to the core on X and Z. */
    public enum TablePartType implements class_3542 {
        X_LESS_Z_LESS(0, 0),
        X_MORE_Z_LESS(1, 0),
        X_LESS_Z_MORE(0, 1),
        X_MORE_Z_MORE(1, 1);

        private final int dx;
        private final int dz;

        TablePartType(int dx, int dz) {
            this.dx = dx;
            this.dz = dz;
        }

        /** This part's position in the table whose core is at core. */
        public class_2338 from(class_2338 core) {
            return core.method_34592(dx, 0, dz);
        }

        @Override
        public String method_15434() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /** Client-only helpers. */
    public static class Client {
        /** The discard pile, in the core's block space: using it passes, or takes for the defender. */
        private static final class_238 PILE_AABB = new class_238(1.45, 0.94, 0.22, 1.79, 1.0, 0.62);

        /** The core of the card table under the crosshair, or null. */
        public static @Nullable class_2338 getCursorPickedGame() {
            class_310 client = class_310.method_1551();
            if (client.field_1687 == null || !(client.field_1765 instanceof class_3965 hit)
                    || hit.method_17783() != class_239.class_240.field_1332) return null;
            class_2680 state = client.field_1687.method_8320(hit.method_17777());
            return state.method_27852(Mino.BLOCK_MINO_TABLE.get()) ? getCore(state, hit.method_17777()) : null;
        }

        /** Whether the crosshair is on the pile of the card table it picks. */
        public static boolean isCursorHittingPile() {
            class_2338 core = getCursorPickedGame();
            return core != null && class_310.method_1551().field_1687.method_8321(core) instanceof BlockEntityMinoTable table
                    && hitsPile(table, class_310.method_1551().field_1765.method_17784());
        }

        public static class_238 getPileAabb(BlockEntityMinoTable table) {
            return PILE_AABB;
        }

        private static boolean hitsPile(BlockEntityMinoTable table, class_243 point) {
            class_2338 core = table.method_11016();
            // The hit lies on the block's top face, just above the box.
            return getPileAabb(table).method_1014(0.02).method_1006(
                    point.method_1031(-core.method_10263(), -core.method_10264(), -core.method_10260()));
        }

        /** The seat panel of a board table. */
        public static void openBoardSeatControlScreen(class_2338 core) {
            class_310.method_1551().method_1507(new BoardSeatControlScreen(core));
        }

        /**
         * The client's side of a use of the card table: sneaking opens its rules; holding one's
         * own cards of the game there plays the selected card, or passes (takes) on the pile;
         * between games, holding another stack while wagers apply stakes it or takes the stake back.
         */
        static void use(class_1937 level, class_2338 core, class_1657 player, class_3965 hit) {
            if (!(level.method_8321(core) instanceof BlockEntityMinoTable table)) return;
            class_310 client = class_310.method_1551();
            if (player.method_5715()) {
                client.method_1507(TableRuleConfigScreen.create(table, client.field_1755));
            } else if (table.game != null && core.equals(ItemHandCards.getHandCardGamePos(player))) {
                if (hitsPile(table, hit.method_17784())) C2SPlayCardPacket.Client.playNoCard(core);
                else C2SPlayCardPacket.Client.playSelected();
            } else if (table.isStakeUse(player, WagerUi.availability(table) == ClientWagerPolicy.Availability.ENABLED)) {
                C2SWagerPacket.Client.toggle(core);
            }
        }
    }
}
