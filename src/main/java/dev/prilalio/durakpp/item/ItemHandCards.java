package dev.prilalio.durakpp.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.prilalio.durakpp.Mino;
import dev.prilalio.durakpp.block.BlockEntityMinoTable;
import dev.prilalio.durakpp.game.CardPlayer;
import dev.prilalio.durakpp.network.C2SPlayCardPacket;
import dev.prilalio.durakpp.platform.multiver.WorldShim;

import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4844;

import org.jetbrains.annotations.Nullable;

/**
 * The cards a seated player holds. The stack only carries a binding to the table's core and to its
 * bearer; the cards themselves live in the table's game.
 */
public class ItemHandCards extends class_1792 {
    public ItemHandCards(class_1792.class_1793 settings) {
        super(settings);
    }

    /**
     * tablePos is the core of the card table; bearerId is the player the cards were dealt to.
     */
    public record CardGameBindingComponent(class_2338 tablePos, UUID bearerId) {
        public static final Codec<CardGameBindingComponent> CODEC = RecordCodecBuilder.create(i -> i.group(
                class_2338.field_25064.fieldOf("tablePos").forGetter(CardGameBindingComponent::tablePos),
                class_4844.field_25122.fieldOf("bearerId").forGetter(CardGameBindingComponent::bearerId)
        ).apply(i, CardGameBindingComponent::new));
    }

    /** Using the held cards plays the selected card; the client sends it, as only it sorts the hand. */
    @Override
    public class_1269 method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        if (WorldShim.isClientSide(level) && C2SPlayCardPacket.Client.playSelected()) return class_1269.field_5812;
        return class_1269.field_5811;
    }

    /** A hand-cards stack bound to the table at core for bearer. */
    public static class_1799 create(class_2338 core, UUID bearer) {
        class_1799 stack = new class_1799(Mino.ITEM_HAND_CARDS.get());
        stack.method_57379(Mino.DATA_COMPONENT_TYPE_CARD_GAME_BINDING.get(), new CardGameBindingComponent(core.method_10062(), bearer));
        return stack;
    }

    public static @Nullable CardGameBindingComponent getBinding(class_1799 stack) {
        return stack.method_58694(Mino.DATA_COMPONENT_TYPE_CARD_GAME_BINDING.get());
    }

    /**
     * The binding of the cards the player holds, main hand first. Cards dealt to someone else do
     * not count, so a picked-up stack shows no one's hand.
     */
    private static @Nullable CardGameBindingComponent heldBinding(class_1657 player) {
        for (class_1799 stack : new class_1799[] { player.method_6047(), player.method_6079() }) {
            CardGameBindingComponent binding = getBinding(stack);
            if (binding != null && binding.bearerId().equals(player.method_5667())) return binding;
        }
        return null;
    }

    /** The core position of the table whose cards the player holds, or null. */
    public static @Nullable class_2338 getHandCardGamePos(class_1657 player) {
        CardGameBindingComponent binding = heldBinding(player);
        return binding == null ? null : binding.tablePos();
    }

    /** A hand-less copy of the player; equal to the seated player in the game. */
    public static @Nullable CardPlayer getCardPlayer(class_1657 player) {
        if (heldBinding(player) == null) return null;
        return new CardPlayer(player.method_5667(), player.method_7334().name());
    }

    /** The selected card in the sorted hand; callers clamp it. */
    public static int getClientHandIndex(class_1657 player) {
        return Client.handIndex;
    }

    public static final class Client {
        private static int handIndex;

        private Client() {
        }

        /**
         * Moves the selection while the player holds their cards in a game, and then swallows the
         * scroll.
         */
        public static boolean handleScrollWheel(int wheel) {
            class_310 client = class_310.method_1551();
            class_2338 pos = client.field_1724 == null ? null : getHandCardGamePos(client.field_1724);
            if (pos == null || client.field_1687 == null) return false;
            int size = client.field_1687.method_8321(pos) instanceof BlockEntityMinoTable table && table.game != null
                    && table.game.deAmputate(client.field_1724.method_5667()) instanceof CardPlayer player
                    ? player.visibleHandSize() : 0;
            if (size == 0 || wheel == 0) return false;
            handIndex = class_3532.method_15340(handIndex - Integer.signum(wheel), 0, Math.max(size - 1, 0));
            return true;
        }
    }
}
