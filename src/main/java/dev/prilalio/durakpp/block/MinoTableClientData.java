package dev.prilalio.durakpp.block;

import com.mojang.datafixers.util.Pair;

import dev.prilalio.durakpp.game.Card;
import dev.prilalio.durakpp.game.CardGame;
import dev.prilalio.durakpp.game.CardPlayer;
import dev.prilalio.durakpp.game.shard.ActionReportShard;

import it.unimi.dsi.fastutil.longs.Long2FloatArrayMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * Client-side state of one card table: zoom, hand animation and the shards shown for a while.
 * Each table entity holds one; it is never saved or synced.
 */
public class MinoTableClientData {
    /** Zoom moves linearly toward its target, this much a second, so the overshoot reaches 1.5. */
    private static final double ZOOM_PER_SECOND = 4.0;
    /** The base gap between two hand cards and the top margin, as the HUD draws them. */
    private static final int CARD_SPACING = 20;
    private static final int TOP_MARGIN = 20;
    private static final float MIN_SPACING = 0.35f;
    /** How far the hand sits lower while not zoomed in. */
    private static final float LOWERED_OFFSET = 24f;

    private double zoomTarget;
    private double zoomProgress;
    private long lastAnimationNanos = -1L;
    private final List<Pair<ActionReportShard, Long>> ephemeralShards = new ArrayList<>();
    private final Long2FloatArrayMap handCardXOff = new Long2FloatArrayMap();
    /** The local player's hand as last seen, and the round it was seen in; null before the deal. */
    private @Nullable Set<Long> trackedHand;
    private int trackedRoundId;
    private Set<Long> highlightHashes = Set.of();

    public void setZoomTarget(double target) {
        this.zoomTarget = target;
    }

    public double getZoomTarget() {
        return zoomTarget;
    }

    public double getZoomProgress() {
        return zoomProgress;
    }

    /** Live and mutable: each shard with the time (ms) it was added; the HUD drops expired ones. */
    public List<Pair<ActionReportShard, Long>> getEphemeralShards() {
        return ephemeralShards;
    }

    /** Shards to show for a while from now, e.g. those of a state the table has just replaced. */
    public void addEphemeralShards(Collection<ActionReportShard> shards) {
        final long now = System.currentTimeMillis();
        // The HUD prunes only the table it shows; a table nobody watches drops its own old ones.
        ephemeralShards.removeIf(entry -> now - entry.getSecond() > 8000L);
        for (ActionReportShard shard : shards) ephemeralShards.add(new Pair<>(shard, now));
    }

    /** The sliding offset of each hand card, by card hash. */
    public Long2FloatArrayMap getHandCardXOff() {
        return handCardXOff;
    }

    /**
     * Follows the local player's hand: cards that arrived since it last changed are highlighted
     * until the next change brings others. The deal of a new game highlights nothing.
     */
    public void updateLocalPlayerTracking(CardGame game, UUID localPlayer) {
        final CardPlayer self = game.deAmputate(localPlayer);
        if (self == null || self.isHandRedacted()) return;
        // roundId starts again at 0 with every game.
        if (game.roundId < trackedRoundId) trackedHand = null;
        trackedRoundId = game.roundId;
        final Set<Long> hand = new HashSet<>();
        for (Card card : self.hand) hand.add(hash(card));
        if (trackedHand == null) {
            highlightHashes = Set.of();
        } else if (!hand.equals(trackedHand)) {
            final Set<Long> arrived = new HashSet<>(hand);
            arrived.removeAll(trackedHand);
            final Set<Long> highlight = new HashSet<>(arrived.isEmpty() ? highlightHashes : arrived);
            highlight.retainAll(hand);
            highlightHashes = Set.copyOf(highlight);
        }
        trackedHand = hand;
    }

    /** Moves the zoom toward its target by the wall-clock time since the last frame. */
    public void tickAnimations(float partialTick) {
        final long now = System.nanoTime();
        // A long pause (or the first frame) moves at most a quarter second.
        final double seconds = lastAnimationNanos < 0 ? 0 : Math.min(0.25, (now - lastAnimationNanos) / 1.0e9);
        lastAnimationNanos = now;
        final double step = ZOOM_PER_SECOND * seconds;
        zoomProgress = zoomProgress < zoomTarget ? Math.min(zoomTarget, zoomProgress + step) : Math.max(zoomTarget, zoomProgress - step);
    }

    /**
     * The hand as the HUD draws it: the cards in the given order, packed closer when the column
     * would not fit the screen, and lowered while not zoomed in.
     */
    public HandRenderState getHandRenderState(CardPlayer realPlayer, int clientHandIndex, int screenHeight) {
        final List<Card> cards = List.copyOf(realPlayer.hand);
        final LongArrayList hashes = new LongArrayList(cards.size());
        for (Card card : cards) hashes.add(hash(card));
        final double zoom = Math.clamp(zoomProgress, 0.0, 1.0);
        final float cardHeight = (float) (100 * (0.93 + 0.07 * zoom) * (8.9 / 5.6));
        final float fit = cards.isEmpty() ? 1f : (screenHeight - cardHeight / 2f - TOP_MARGIN) / (CARD_SPACING * cards.size());
        return new HandRenderState(cards, hashes, zoomProgress, (float) ((1.0 - zoom) * LOWERED_OFFSET),
                Math.clamp(fit, MIN_SPACING, 1f), cards.isEmpty() ? -1 : clientHandIndex, highlightHashes, true);
    }

    /** One number per card: 52 cards, no two alike. */
    private static long hash(Card card) {
        return (long) card.suit.ordinal() << 8 | card.rank.ordinal();
    }

    public record HandRenderState(List<Card> cards, LongArrayList cardHashes, double zoomProgress, float yOffset,
                                  float spacingMultiplier, int selectedIndex, Set<Long> highlightHashes,
                                  boolean useXOffAnimation) {
    }
}
