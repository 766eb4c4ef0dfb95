package dev.prilalio.durakpp.game.client.gui;

import dev.prilalio.durakpp.game.Card;

import net.minecraft.class_2561;

import org.jetbrains.annotations.Nullable;

/** The card a player put on the table, as rank and suit sign, e.g. "10♥". No card shows nothing. */
public class PlayBadgeGuiShard extends BadgeGuiShard {
    private static final String[] SUIT_SIGNS = {"♣", "♦", "♥", "♠"};

    private final @Nullable Card card;

    public PlayBadgeGuiShard(@Nullable Card card) {
        this.card = card;
    }

    @Override
    public class_2561 getLabel() {
        if (card == null) return class_2561.method_43473();
        final String rank = switch (card.rank) {
            case JACK -> "J";
            case QUEEN -> "Q";
            case KING -> "K";
            case ACE -> "A";
            default -> Integer.toString(card.rank.strength);
        };
        return class_2561.method_43470(rank + SUIT_SIGNS[card.suit.ordinal()]);
    }
}
