/*
 * Defines the checkers table block, which turns a click on any part of the table into an action on
 * the single block entity at the table's core. The click position is first reduced to the core
 * through getCore. The client opens the seat-control screen for players for whom method_5715
 * holds. The server hands all other clicks, with their hit point, to
 * BlockEntityCheckersTable.interact.
 */
package dev.prilalio.durakpp.block;

import dev.prilalio.durakpp.Mino;
import dev.prilalio.durakpp.platform.multiver.WorldShim;

import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_3965;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BlockCheckersTable extends BlockMinoTable {
    public BlockCheckersTable() {
        super(Mino.id("checkers_table"));
    }

    @Override
    protected @NotNull class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_3965 hit) {
        class_2338 core = getCore(state, pos);
        if (WorldShim.isClientSide(level)) {
            if (player.method_5715()) Client.openBoardSeatControlScreen(core);
            return class_1269.field_5812;
        }
        if (player.method_5715()) return class_1269.field_5812;
        if (level.method_8321(core) instanceof BlockEntityCheckersTable table && player instanceof class_3222 p) {
            table.interact(p, hit.method_17784());
            return class_1269.field_5812;
        }
        // Returns field_5814 when the core holds no checkers entity or the player is not a
        // class_3222.
        return class_1269.field_5814;
    }

    @Override
    public @Nullable class_2586 method_10123(class_2338 pos, class_2680 state) {
        // A multi-part table has exactly one entity, on its X_LESS_Z_LESS part. Every other part
        // returns null and relies on getCore to reach that entity.
        return state.method_11654(PART) == TablePartType.X_LESS_Z_LESS ? new BlockEntityCheckersTable(pos, state) : null;
    }

}
