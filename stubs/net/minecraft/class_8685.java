// Stand-in for Minecraft's SkinTextures (class_8685): a player's skin; comp_1626 is its body texture.
package net.minecraft;

public record class_8685(class_8685.Asset comp_1626) {
    /** A texture asset (its type is never named by the callers); comp_3627 is the texture's id. */
    public record Asset(class_2960 comp_3627) {}
}
