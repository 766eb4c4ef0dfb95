/*
 * Models one playing card as an immutable suit and rank pair, and builds ordered decks for the
 * 36-card or 52-card variant. Rank strength drives the SIX cutoff for the short deck, the
 * same-suit test in beats, and the second key of compareTo. Serialized names feed translation keys
 * and texture names, while CODEC stores the uppercase enum names.
 */
package dev.prilalio.durakpp.game;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import net.minecraft.class_2561;

import org.jetbrains.annotations.NotNull;

/**
 * 桌游中的单张牌，包含花色和点数，提供渲染名称、压制判定和 Codec 支持。
 *
 * @param suit 牌的花色，用于决定比较优先级和 UI 颜色。
 * @param rank 牌的点数，承载比较强度和显示文本。
 */
public final class Card implements Comparable<Card> {
    /**
     * These counts follow from createDeck: 4 suits times the 9 ranks from SIX to ACE, or times all
     * 13 ranks.
     */
    public static final int DURAK_DECK_SIZE = 36;
    public static final int STANDARD_DECK_SIZE = 52;
    /** Default deck size. */
    public static final int DECK_SIZE = DURAK_DECK_SIZE;

    public final Suit suit;
    public final Rank rank;

    /**
     * 创建牌实例并校验花色和点数不为空。
     *
     * @param suit 牌的花色
     * @param rank 牌的点数
     */
    public Card(Suit suit, Rank rank) {
        // Both parts are required, which keeps equals, hashCode and the comparisons free of null
        // checks.
        this.suit = Objects.requireNonNull(suit, "suit");
        this.rank = Objects.requireNonNull(rank, "rank");
    }

    /**
     * 该方法会创建一个 36 张牌的顺序列表，用于初始化洗牌池前的基础数据。
     */
    public static ArrayList<Card> createDeck() {
        return createDeck(false);
    }

    /**
     * 依据当前规则生成基础牌堆；开启 52 张时包含 2-5。
     */
    public static ArrayList<Card> createDeck(boolean use52CardDeck) {
        int capacity = use52CardDeck ? STANDARD_DECK_SIZE : DURAK_DECK_SIZE;
        ArrayList<Card> cards = new ArrayList<>(capacity);
        for (Suit suit : Suit.values()) {
            for (Rank rank : Rank.values()) {
                // The 36-card deck skips TWO through FIVE (strength below 6). Cards come out suit
                // by suit in enum order with rank rising, so the short deck starts at SIX_OF_CLUBS
                // and the long one at TWO_OF_CLUBS.
                if (!use52CardDeck && rank.strength < Rank.SIX.strength) {
                    continue;
                }
                cards.add(new Card(suit, rank));
            }
        }
        return cards;
    }

    /**
     * 判断当前牌能否在指定局内规则下覆盖给定的攻击牌。
     *
     * @param attackCard 攻击牌实例（需要压制者）
     * @param trumpSuit 当前局内的主牌花色
     * @return 如果本牌满足压制条件则返回 {@code true}
     */
    public boolean beats(@NotNull Card attackCard, @NotNull Suit trumpSuit) {
        Objects.requireNonNull(attackCard, "attackCard");
        Objects.requireNonNull(trumpSuit, "trumpSuit");
        // Within one suit only strength counts; across suits only a trump beats a non-trump. With
        // SPADES as trump, SIX_OF_SPADES beats ACE_OF_HEARTS, and KING_OF_HEARTS does not beat
        // SIX_OF_DIAMONDS.
        if (this.suit == attackCard.suit) {
            return this.rank.strength > attackCard.rank.strength;
        }
        return this.suit == trumpSuit && attackCard.suit != trumpSuit;
    }

    /**
     * 返回可直接用于 GUI 与日志的显示名称。
     */
    public class_2561 getDisplayName() {
        return class_2561.method_43469("game.durakpp.card.display", getRankDisplayName(), getSuitDisplayName());
    }

    /**
     * Returns the rank label alone, without the suit.
     */
    public class_2561 getCardFaceName() {
        return getRankDisplayName();
    }

    /**
     * 获取点数的本地化名称，供卡牌 UI 额外显示。
     */
    public class_2561 getRankDisplayName() {
        // The key is built from the lowercase rank name, e.g. ACE gives
        // game.durakpp.card.rank.ace.
        return class_2561.method_43471("game.durakpp.card.rank." + rank.serializedName());
    }

    /**
     * 获取花色的本地化名称，供卡牌 UI 额外显示。
     */
    public class_2561 getSuitDisplayName() {
        return class_2561.method_43471("game.durakpp.card.suit." + suit.serializedName());
    }

    /**
     * 返回纹理文件名，供 GUI 渲染使用。
     */
    public String textureFileName() {
        // The switch has no default, so any new Rank constant needs a case here. Example: QUEEN of
        // HEARTS yields queen_hearts.png.
        String rankName = switch (rank) {
            case TWO -> "2";
            case THREE -> "3";
            case FOUR -> "4";
            case FIVE -> "5";
            case SIX -> "6";
            case SEVEN -> "7";
            case EIGHT -> "8";
            case NINE -> "9";
            case TEN -> "10";
            case JACK -> "jack";
            case QUEEN -> "queen";
            case KING -> "king";
            case ACE -> "ace";
        };
        return rankName + "_" + suit.serializedName() + ".png";
    }

    @Override
    public int compareTo(@NotNull Card other) {
        // Orders by suit ordinal first and then strength, so sorted hands group by suit. This is
        // not the cheapness order AutoPlayer uses.
        int suitCompare = Integer.compare(this.suit.ordinal(), other.suit.ordinal());
        if (suitCompare != 0) {
            return suitCompare;
        }
        return Integer.compare(this.rank.strength, other.rank.strength);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Card other)) {
            return false;
        }
        // Equality depends on suit and rank, matching hashCode, so two separately created cards
        // are interchangeable in sets and maps.
        return this.suit == other.suit && this.rank == other.rank;
    }

    @Override
    public int hashCode() {
        return Objects.hash(suit, rank);
    }

    @Override
    public String toString() {
        // Uses the uppercase enum names, e.g. ACE_OF_SPADES.
        return this.rank.name() + "_OF_" + this.suit.name();
    }

    /**
     * 卡牌花色，定义 UI 颜色映射以及可序列化名称。
     */
    public enum Suit {
        /**
         * DIAMONDS and HEARTS share one ARGB value and CLUBS and SPADES share another, so color
         * alone only tells the two pairs apart.
         */
        CLUBS(0xFF20_2020),
        DIAMONDS(0xFFD1_2C2C),
        HEARTS(0xFFD1_2C2C),
        SPADES(0xFF20_2020);

        public final int color;

        Suit(int colorARGB) {
            this.color = colorARGB;
        }

        /**
         * Locale.ROOT keeps the lowercase form the same under any default locale, which matters
         * because it goes into translation keys and texture file names.
         */
        public String serializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * 点数及其显示强度，用于表示牌的压制力和可视化文本。
     */
    public enum Rank {
        /**
         * Each rank has its own strength, rising to 14 for ACE, so aces rank highest in every
         * comparison.
         */
        TWO(2),
        THREE(3),
        FOUR(4),
        FIVE(5),
        SIX(6),
        SEVEN(7),
        EIGHT(8),
        NINE(9),
        TEN(10),
        JACK(11),
        QUEEN(12),
        KING(13),
        ACE(14);

        public final int strength;

        Rank(int strength) {
            this.strength = strength;
        }

        public String serializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * Stores the uppercase enum names rather than serializedName; an unknown name makes valueOf
     * throw IllegalArgumentException during decoding.
     */
    public static final Codec<Card> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.xmap(Suit::valueOf, Suit::name).fieldOf("suit").forGetter(c -> c.suit),
            Codec.STRING.xmap(Rank::valueOf, Rank::name).fieldOf("rank").forGetter(c -> c.rank)
    ).apply(instance, Card::new));
}
