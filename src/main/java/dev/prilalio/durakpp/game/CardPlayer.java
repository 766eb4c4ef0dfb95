package dev.prilalio.durakpp.game;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_4844;

/**
 * One seat of a Durak game. Players are equal by uuid, so a hand-less copy (as ItemHandCards
 * builds one) finds the seated player with equals or indexOf.
 *
 * <p>A public view hides the hand: its list is empty and only the number of cards is kept, until
 * applyPrivateHand fills it on the owner's client.
 */
public class CardPlayer {
    private static final Codec<Status> STATUS_CODEC = Codec.STRING.comapFlatMap(value -> {
        try {
            return DataResult.success(Status.valueOf(value));
        } catch (IllegalArgumentException exception) {
            return DataResult.error(() -> "Unknown card player status: " + value);
        }
    }, Enum::name);

    /**
     * "hiddenCards" is written only for a redacted hand, so a decoded public view stays redacted
     * and keeps its size.
     */
    public static final Codec<CardPlayer> CODEC = RecordCodecBuilder.create(i -> i.group(
            class_4844.field_25122.fieldOf("uuid").forGetter(player -> player.uuid),
            Codec.STRING.fieldOf("name").forGetter(player -> player.name),
            Card.CODEC.listOf().optionalFieldOf("hand", List.of()).forGetter(player -> player.hand),
            Codec.intRange(0, Card.STANDARD_DECK_SIZE).optionalFieldOf("hiddenCards")
                    .forGetter(player -> player.handRedacted ? Optional.of(player.hiddenCards) : Optional.empty()),
            STATUS_CODEC.optionalFieldOf("status", Status.ACTIVE).forGetter(player -> player.status)
    ).apply(i, CardPlayer::new));

    public final UUID uuid;
    public final String name;
    /** Always a mutable list: the client sorts it in place. */
    public final List<Card> hand = new ArrayList<>();
    public Status status = Status.ACTIVE;
    // Left from the old game; Durak only resets them.
    public boolean hasShoutedMino;
    public int swapGeneration;
    private boolean handRedacted;
    private int hiddenCards;

    public CardPlayer(UUID uuid, String name) {
        this.uuid = Objects.requireNonNull(uuid, "uuid");
        this.name = Objects.requireNonNull(name, "name");
    }

    private CardPlayer(UUID uuid, String name, List<Card> hand, Optional<Integer> hiddenCards, Status status) {
        this(uuid, name);
        this.hand.addAll(hand);
        this.handRedacted = hiddenCards.isPresent();
        this.hiddenCards = hiddenCards.orElse(0);
        this.status = status;
    }

    public boolean isActive() {
        return status == Status.ACTIVE;
    }

    /**
     * A copy whose hand is hidden; only its size stays visible.
     */
    public CardPlayer publicView() {
        var view = new CardPlayer(uuid, name);
        view.status = status;
        view.hasShoutedMino = hasShoutedMino;
        view.swapGeneration = swapGeneration;
        view.handRedacted = true;
        view.hiddenCards = visibleHandSize();
        return view;
    }

    /**
     * Shows the owner's own cards in a public view. The cards are copied into the hand, so an
     * unmodifiable list may be passed. Returns whether the hand changed.
     */
    public boolean applyPrivateHand(List<Card> cards) {
        var copy = List.copyOf(cards);
        boolean changed = handRedacted || !hand.equals(copy);
        hand.clear();
        hand.addAll(copy);
        handRedacted = false;
        hiddenCards = 0;
        return changed;
    }

    public boolean isHandRedacted() {
        return handRedacted;
    }

    public int visibleHandSize() {
        return handRedacted ? hiddenCards : hand.size();
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || obj instanceof CardPlayer other && uuid.equals(other.uuid);
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }

    public enum Status { ACTIVE, OUT, DURAK }
}
