/*
 * Handles use of a multi-block gomoku table by routing every click to the core position, whose
 * X_LESS_Z_LESS part alone holds the BlockEntityGomokuTable. On the client, sneaking opens the
 * seat control screen for the core; on the server, sneaking does nothing.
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

public final class BlockGomokuTable extends BlockMinoTable {
    public BlockGomokuTable() {
        super(Mino.id("gomoku_table"));
    }

    @Override
    protected @NotNull class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos,
            class_1657 player, class_3965 hit) {
        class_2338 core = this.getCore(state, pos);
        if (WorldShim.isClientSide(level)) {
            if (player.method_5715()) {
                BlockMinoTable.Client.openBoardSeatControlScreen(core);
            }
            return class_1269.field_5812;
        }
        if (player.method_5715()) return class_1269.field_5812;
        if (level.method_8321(core) instanceof BlockEntityGomokuTable table && player instanceof class_3222 serverPlayer) {
            // The exact hit point feeds the intersection mapping in interact.
            table.interact(serverPlayer, hit.method_17784());
            return class_1269.field_5812;
        }
        // Reached when the core has no gomoku entity or the user is not a server player.
        return class_1269.field_5814;
    }

    @Override
    public @Nullable class_2586 method_10123(class_2338 pos, class_2680 state) {
        if (state.method_11654(PART) != TablePartType.X_LESS_Z_LESS) return null;
        return new BlockEntityGomokuTable(pos, state);
    }
}
