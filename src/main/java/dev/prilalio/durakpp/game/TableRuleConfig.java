package dev.prilalio.durakpp.game;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * Runtime table rule switches.
 *
 * @param use52CardDeck whether to include ranks 2-5 in the deck.
 * @param maxAttackCards max attack cards allowed.
 * @param allowThrowAfterTake whether cards may still be thrown in after the defender takes.
 * @param allowOtherAttackers whether non-defending players may throw cards.
 * @param lowestTrumpStarts whether the lowest trump decides who starts.
 * @param allowTransfer whether the defender may transfer the attack.
 */
public record TableRuleConfig(
        boolean use52CardDeck,
        int maxAttackCards,
        boolean allowThrowAfterTake,
        boolean allowOtherAttackers,
        boolean lowestTrumpStarts,
        boolean allowTransfer
) {
    /** Default profile: 36-card deck, up to 6 attacks, throw after take on, others may attack, lowest trump starts, transfer off. */
    public static final TableRuleConfig DEFAULT = new TableRuleConfig(false, CardGame.MAX_ATTACK_CARDS, true, true, true, false);

    /** Convenience ctor with transfer off. */
    public TableRuleConfig(boolean use52CardDeck, int maxAttackCards, boolean allowThrowAfterTake,
                           boolean allowOtherAttackers, boolean lowestTrumpStarts) {
        // Transfer is off here, matching DEFAULT and the codec's default for allowTransfer.
        this(use52CardDeck, maxAttackCards, allowThrowAfterTake, allowOtherAttackers, lowestTrumpStarts, false);
    }

    /**
     * Codec for persistence/sync payloads; maxAttackCards must lie in 1-6.
     */
    public static final MapCodec<TableRuleConfig> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.BOOL.optionalFieldOf("use52CardDeck", false).forGetter(TableRuleConfig::use52CardDeck),
            Codec.intRange(1, CardGame.MAX_ATTACK_CARDS).optionalFieldOf("maxAttackCards", CardGame.MAX_ATTACK_CARDS).forGetter(TableRuleConfig::maxAttackCards),
            Codec.BOOL.optionalFieldOf("allowThrowAfterTake", true).forGetter(TableRuleConfig::allowThrowAfterTake),
            Codec.BOOL.optionalFieldOf("allowOtherAttackers", true).forGetter(TableRuleConfig::allowOtherAttackers),
            Codec.BOOL.optionalFieldOf("lowestTrumpStarts", true).forGetter(TableRuleConfig::lowestTrumpStarts),
            Codec.BOOL.optionalFieldOf("allowTransfer", false).forGetter(TableRuleConfig::allowTransfer)
    ).apply(instance, TableRuleConfig::new));

    /**
     * Missing fields decode to the same values as DEFAULT. maxAttackCards is range-checked to 1–6
     * through intRange, but the record constructor does not check it. A config built in code with
     * 0 or 7 is therefore accepted until it is encoded.
     */
    public static final Codec<TableRuleConfig> CODEC = MAP_CODEC.codec();
}
