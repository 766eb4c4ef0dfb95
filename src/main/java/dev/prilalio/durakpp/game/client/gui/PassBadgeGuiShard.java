/*
 * Badge whose only change is the literal label ". . .", which the base render draws.
 */
package dev.prilalio.durakpp.game.client.gui;

import net.minecraft.class_2561;

public class PassBadgeGuiShard extends BadgeGuiShard {
    @Override
    public class_2561 getLabel() {
        return class_2561.method_43470(". . .");
    }
}
