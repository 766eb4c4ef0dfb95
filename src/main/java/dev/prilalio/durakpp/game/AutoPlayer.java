/*
 * Holds the settings for automated seats and lets one such seat take a turn. The fields are plain
 * values that copy() duplicates and CODEC persists, and CODEC's defaults mirror the no-argument
 * constructor. playAtGame asks the CardGame to validate each card in the player's hand. It then
 * plays the cheapest legal card, or has the game perform the no-card action when none is legal.
 */
package dev.prilalio.durakpp.game;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Comparator;

import net.minecraft.server.MinecraftServer;

/**
 * 自动玩家配置。
 *
 * <p>用于控制非真实玩家如何自动出牌以及相关行为开关。
 */
public class AutoPlayer {

    /** 是否忽略胜利条件。 */
    public boolean noWin;
    /** 是否禁止真实玩家摸牌。 */
    public boolean noHumanDraw;
    /** 遗忘概率。 */
    public float forgetChance;
    /** 停顿方式开关。 */
    public byte noDelay;

    /**
     * Only stored, copied and serialized here under the key StartGame, defaulting to false.
     */
    public boolean startGame;

    public enum SevenZeroStrategy {
        SMART,
        RANDOM,
        PREFER,
        NEVER;

        /**
         * Out-of-range indexes fall back to SMART, so a stored 7 or -1 decodes as SMART instead of
         * failing; CODEC relies on this when it reads the integer field.
         */
        public static SevenZeroStrategy fromOrdinal(int idx) {
            if (idx < 0 || idx >= values().length) return SMART;
            return values()[idx];
        }
    }

    public SevenZeroStrategy sevenZeroStrategy;

    /**
     * 创建默认配置。
     */
    public AutoPlayer() {
        // These defaults must stay equal to CODEC's optional-field defaults (0.2, 0, and SMART as
        // ordinal 0) so that a missing key and a fresh object agree.
        this(false, false, 0.2f, (byte) 0, false, SevenZeroStrategy.SMART);
    }

    /**
     * 创建配置对象并指定各项行为。
     */
    public AutoPlayer(boolean noWin, boolean noHumanDraw, float forgetChance, byte noDelay, boolean startGame, SevenZeroStrategy sevenZeroStrategy) {
        // Parameter order must match CODEC's field order, because apply passes the decoded values
        // to this constructor by position.
        this.noWin = noWin;
        this.noHumanDraw = noHumanDraw;
        this.forgetChance = forgetChance;
        this.noDelay = noDelay;
        this.startGame = startGame;
        this.sevenZeroStrategy = sevenZeroStrategy;
    }

    /**
     * 复制当前配置并返回新的实例。
     */
    public AutoPlayer copy() {
        // All fields are primitives or an enum constant, so the copy shares no mutable state with
        // this instance.
        return new AutoPlayer(noWin, noHumanDraw, forgetChance, noDelay, startGame, sevenZeroStrategy);
    }

    /**
     * 在给定的 CardGame 中为当前玩家尝试执行一次自动行动（出牌）。
     * 在所有合法出牌中选择最便宜的一张（优先非主牌、点数小者）；若无合法出牌则执行无牌行动。
     *
     * @param theGame 牌局上下文，用于校验和执行动作。
     * @param realPlayer 当前要自动执行的玩家实例。
     * @param server 服务器实例（当前未使用）。
     * @param rules 游戏规则标志集合，影响动作校验。
     * @return {@code ActionReport} 描述此次自动操作的结果。
     */
    public ActionReport playAtGame(CardGame theGame, CardPlayer realPlayer, MinecraftServer server, TableRuleConfig rules) {
        return playAtGame(theGame, realPlayer, server, rules, false);
    }

    /**
     * 带 trace 参数的重载；trace 当前未被使用。
     */
    public ActionReport playAtGame(CardGame theGame, CardPlayer realPlayer, MinecraftServer server, TableRuleConfig rules, boolean trace) {
        // 比较器：先比较是否为主牌、再比较点数大小、最后按花色序号排序。
        Comparator<Card> comparator = Comparator.comparing((Card card) -> card.suit == theGame.trumpSuit)
                .thenComparingInt(card -> card.rank.strength)
                .thenComparingInt(card -> card.suit.ordinal());
        // A card is legal when validatePlayCard returns null. The comparator sorts false before
        // true, so non-trumps come first, then lower strength, then lower suit ordinal. Example
        // with HEARTS as trump and ACE_OF_CLUBS, SEVEN_OF_SPADES and SIX_OF_HEARTS legal: the two
        // non-trumps rank ahead of the trump, and 7 is below 14, so SEVEN_OF_SPADES is played. An
        // empty hand or a hand with no legal card leads to playNoCard.
        return realPlayer.hand.stream()
                .filter(card -> theGame.validatePlayCard(realPlayer, card, rules) == null)
                .min(comparator)
                .map(card -> theGame.playCard(realPlayer, card, null, false, rules, null))
                .orElseGet(() -> theGame.playNoCard(realPlayer, rules));
    }

    /**
     * AutoPlayer 配置的编解码器。
     */
    public static final Codec<AutoPlayer> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.BOOL.optionalFieldOf("NoWin", false).forGetter(player -> player.noWin),
            Codec.BOOL.optionalFieldOf("NoPlayerDraw", false).forGetter(player -> player.noHumanDraw),
            Codec.FLOAT.optionalFieldOf("ForgetChance", 0.2f).forGetter(player -> player.forgetChance),
            Codec.BYTE.optionalFieldOf("NoDelay", (byte) 0).forGetter(player -> player.noDelay),
            Codec.BOOL.optionalFieldOf("StartGame", false).forGetter(player -> player.startGame),
            Codec.INT.optionalFieldOf("SevenZeroStrategy", 0)
                    .xmap(SevenZeroStrategy::fromOrdinal, SevenZeroStrategy::ordinal)
                    .forGetter(player -> player.sevenZeroStrategy)
    ).apply(instance, AutoPlayer::new));
}
