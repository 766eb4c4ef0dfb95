// Stand-in for Fabric's KeyBindingHelper: registers a mod's key binding with the client.
package net.fabricmc.fabric.api.client.keybinding.v1;

import net.minecraft.class_304;

public final class KeyBindingHelper {
    private KeyBindingHelper() {}

    /** The binding takes key presses from its creation on; registering hands it back. */
    public static class_304 registerKeyBinding(class_304 binding) {
        return binding;
    }
}
