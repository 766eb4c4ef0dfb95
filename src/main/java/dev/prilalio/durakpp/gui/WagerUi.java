/*
 * Derives a wager table's wager availability on the client and a status line describing it. Limits
 * and any fixed stake item are read from the shared ClientWagerPolicy instance.
 */
package dev.prilalio.durakpp.gui;

import dev.prilalio.durakpp.block.WagerTable;
import dev.prilalio.durakpp.wager.ClientWagerPolicy;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_7923;

public final class WagerUi {
    private WagerUi() {}

    public static ClientWagerPolicy.Availability availability(WagerTable table) {
        // A single bot among the wager players is enough to report bots.
        final boolean hasBots = table.wagerPlayers().stream().anyMatch(table::wagerPlayerIsBot);
        return ClientWagerPolicy.get().availability(table.wagerGameId(), hasBots);
    }

    static class_2561 status(ClientWagerPolicy.Availability availability) {
        // The switch expression must cover every Availability constant, so adding one to the enum
        // requires a case here.
        return switch (availability) {
            // With a fixed item, its display name is looked up in the item registry; an
            // unregistered id falls back to the raw id text. Both hints also show min and max.
            case ENABLED -> ClientWagerPolicy.get().fixedItem()
                    .map(id -> class_2561.method_43469("gui.durakpp.wager.hint_fixed",
                            class_7923.field_41178.method_17966(id).map(item -> new class_1799(item).method_7964())
                                    .orElse(class_2561.method_43470(id.toString())),
                            ClientWagerPolicy.get().min(), ClientWagerPolicy.get().max()))
                    .orElseGet(() -> class_2561.method_43469("gui.durakpp.wager.hint_range",
                            ClientWagerPolicy.get().min(), ClientWagerPolicy.get().max()));
            case SERVER_DISABLED -> class_2561.method_43471("gui.durakpp.wager.disabled_server");
            case GAME_DISABLED -> class_2561.method_43471("gui.durakpp.wager.disabled_game");
            case BOTS_DISABLED -> class_2561.method_43471("gui.durakpp.wager.disabled_bots");
        };
    }
}
