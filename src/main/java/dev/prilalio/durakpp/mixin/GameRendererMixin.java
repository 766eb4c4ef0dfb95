package dev.prilalio.durakpp.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import dev.prilalio.durakpp.MinoClient;

import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_757.class)
public class GameRendererMixin {
    @ModifyReturnValue(method = "method_3196", at = @At("RETURN"))
    private float durakpp$handCardZoom(float fov) {
        // While the hand cards are drawn, the HUD's zoom narrows the view a little.
        return MinoClient.handCardOverlayActive ? (float) (fov * MinoClient.globalFovModifier) : fov;
    }
}
