// Stand-in for Minecraft's ItemGroups (class_7706): the key of the vanilla functional-blocks tab (Fabric's
// item-group API widens it to public in the game). The stand-in host builds a tab's contents: no vanilla
// entries, then the tab's Fabric modify-entries event adds the mods' entries, as in the game.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroupEntries;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;

public final class class_7706 {
    public static final class_5321<class_1761> field_40197 =
            new class_5321<>(class_2960.method_60656("creative_mode_tab"), class_2960.method_60656("functional_blocks"));

    private class_7706() {}

    /** Host: the stacks the tab under the key shows. */
    public static List<class_1799> contents(class_5321<class_1761> key) {
        List<class_1799> stacks = new ArrayList<>();
        ItemGroupEvents.modifyEntriesEvent(key).invoker().modifyEntries(new FabricItemGroupEntries(stacks));
        return stacks;
    }
}
