/*
 * Gives hand cards first claim on the mouse wheel by wrapping the selected-slot calculation inside
 * the mouse handler's scroll method.
 */
package dev.prilalio.durakpp.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.prilalio.durakpp.item.ItemHandCards;

import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_312.class)
public class MouseHandlerMixin {
    @WrapOperation(
            method = "method_1598",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_9928;method_61972(DII)I")
    )
    private int durakpp$handleScroll(double wheel, int selectedSlot, int selectionSize, Operation<Integer> original) {
        // The wheel amount is truncated toward zero, so 0.7 becomes 0 and −1.0 becomes −1. When
        // the cards consume the scroll, returning selectedSlot leaves the hotbar slot unchanged.
        if (ItemHandCards.Client.handleScrollWheel((int) wheel)) {
            return selectedSlot;
        }
        return original.call(wheel, selectedSlot, selectionSize);
    }
}
