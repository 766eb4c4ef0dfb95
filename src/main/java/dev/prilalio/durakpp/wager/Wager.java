/*
 * Describes one participant's stake: who placed it, for which game, which item and how many, and
 * whether the participant is a bot. The constructor rejects null ids, while the nil-id, air and
 * amount checks live in validationError, which CODEC applies both when reading and when writing,
 * so an invalid wager can exist in memory but cannot be persisted or loaded.
 */
package dev.prilalio.durakpp.wager;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_156;
import net.minecraft.class_2960;
import net.minecraft.class_4844;

/**
 * Persisted wager identity. {@link #create} assigns a random wagerId; the codec
 * rejects wagers that fail {@link #validationError()}.
 */
public record Wager(UUID wagerId, UUID participantId, class_2960 gameId, class_2960 itemId, int amount, boolean bot) {
    private static final class_2960 AIR = class_2960.method_60656("air");
    /**
     * Data without a bot field decodes as a non-bot wager.
     */
    private static final Codec<Wager> RAW_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            class_4844.field_25122.fieldOf("wagerId").forGetter(Wager::wagerId),
            class_4844.field_25122.fieldOf("participantId").forGetter(Wager::participantId),
            class_2960.field_25139.fieldOf("gameId").forGetter(Wager::gameId),
            class_2960.field_25139.fieldOf("itemId").forGetter(Wager::itemId),
            Codec.INT.fieldOf("amount").forGetter(Wager::amount),
            Codec.BOOL.optionalFieldOf("bot", false).forGetter(Wager::bot)
    ).apply(instance, Wager::new));

    /**
     * Validation runs on both sides, so encoding an invalid wager fails as well as decoding one.
     */
    public static final Codec<Wager> CODEC = RAW_CODEC.flatXmap(Wager::validated, Wager::validated);

    public Wager {
        java.util.Objects.requireNonNull(wagerId, "wagerId");
        java.util.Objects.requireNonNull(participantId, "participantId");
        java.util.Objects.requireNonNull(gameId, "gameId");
        java.util.Objects.requireNonNull(itemId, "itemId");
    }

    public static Wager create(UUID participantId, class_2960 gameId, class_2960 itemId, int amount, boolean bot) {
        return new Wager(UUID.randomUUID(), participantId, gameId, itemId, amount, bot);
    }

    /**
     * Checks run in order and the first failure is returned; an amount of 0 together with a nil
     * wagerId reports the wagerId message.
     */
    public Optional<String> validationError() {
        if (wagerId.equals(class_156.field_25140)) return Optional.of("wagerId must not be the nil UUID");
        if (participantId.equals(class_156.field_25140)) return Optional.of("participantId must not be the nil UUID");
        if (isAir(itemId)) return Optional.of("minecraft:air cannot be wagered");
        if (amount < 1 || amount > WagerServerConfig.ABSOLUTE_MAX_ITEMS) return Optional.of("amount must be between 1 and 1000000");
        return Optional.empty();
    }

    static boolean isAir(class_2960 itemId) { return AIR.equals(itemId); }

    private static DataResult<Wager> validated(Wager wager) {
        return wager.validationError().map(message -> DataResult.<Wager>error(() -> message)).orElseGet(() -> DataResult.success(wager));
    }
}
