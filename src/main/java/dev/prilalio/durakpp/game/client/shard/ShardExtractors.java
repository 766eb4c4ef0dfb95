/*
 * Maps each shard type to an extractor that turns a shard into HUD pieces: badges keyed by player
 * UUID, or lines for the message list. The static block fills the map once, when the class is
 * loaded, and getUnchecked looks an extractor up by its type instance. Extractors built by badges
 * return no messages, and those built by messages return no badges, so each registered type yields
 * only one kind of output. The message extractors ignore the player identifier function they are
 * given.
 */
package dev.prilalio.durakpp.game.client.shard;

import dev.prilalio.durakpp.game.client.gui.BadgeGuiShard;
import dev.prilalio.durakpp.game.client.gui.MessageGuiShard;
import dev.prilalio.durakpp.game.client.gui.PassBadgeGuiShard;
import dev.prilalio.durakpp.game.client.gui.PlayBadgeGuiShard;
import dev.prilalio.durakpp.game.client.gui.SkipBadgeGuiShard;
import dev.prilalio.durakpp.game.shard.ActionReportShard;
import dev.prilalio.durakpp.game.shard.ActionReportShards;
import dev.prilalio.durakpp.game.shard.ShardType;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.class_2561;

import org.jetbrains.annotations.Nullable;

/**
 * The extractor of each shard type: what a play, pass, draw, system message, rejection or won game
 * shows on the HUD.
 */
public final class ShardExtractors {
    /**
     * ARGB colors with a full alpha byte.
     */
    private static final int MESSAGE_COLOR = 0xFFE0E0E0;
    private static final int REJECTION_COLOR = 0xFFFF5555;

    /**
     * The map compares keys with ==, which is enough because the only ShardType instances are the
     * constants in ActionReportShards; an equal record built elsewhere would not be found.
     */
    private static final Map<ShardType<?>, ShardExtractor<?>> EXTRACTORS = new IdentityHashMap<>();

    static {
        register(ActionReportShards.PLAY, badges(shard -> Map.of(shard.player(), List.of(new PlayBadgeGuiShard(shard.card())))));
        // A pass forced on the player shows the skip sign; Durak's passes are chosen.
        register(ActionReportShards.PASS, badges(shard -> Map.of(shard.player(),
                List.of(shard.skipped() ? new SkipBadgeGuiShard() : new PassBadgeGuiShard()))));
        // A count of 3 shows the badge "+3".
        register(ActionReportShards.DRAW, badges(shard -> Map.of(shard.player(), List.of(label("+" + shard.count())))));
        register(ActionReportShards.SYSTEM, messages(shard -> new MessageGuiShard(shard.message(), MESSAGE_COLOR, false)));
        // preserveColor is true here, so a rejection keeps its own color while it fades as an
        // ephemeral message.
        register(ActionReportShards.REJECTION, messages(shard -> new MessageGuiShard(shard.message(), REJECTION_COLOR, true)));
        // The winner gets a star; every other player the cards left in hand (a tick when none).
        register(ActionReportShards.GAME_WON, badges(shard -> {
            // Insertion order puts the winner first, then the other players in the order the
            // shard's map yields them. If the winner also appears in that map, put replaces the
            // star.
            Map<UUID, List<BadgeGuiShard>> badges = new LinkedHashMap<>();
            badges.put(shard.winner(), List.of(label("★")));
            // For example, hand sizes {A: 2, B: 0} give A the badge "2" and B the badge "✔".
            shard.otherPlayersHandSizes().forEach((player, cards) -> badges.put(player, List.of(label(cards > 0 ? cards.toString() : "✔"))));
            return badges;
        }));
    }

    private ShardExtractors() {
    }

    /** The extractor of the type, taking any shard; null for a type without one. */
    @SuppressWarnings("unchecked")
    public static @Nullable ShardExtractor<ActionReportShard> getUnchecked(ShardType<?> type) {
        // The cast is unchecked. The caller must pass only shards whose shardType() is this type,
        // or the extractor's function fails with a ClassCastException.
        return (ShardExtractor<ActionReportShard>) EXTRACTORS.get(type);
    }

    /**
     * The shared type parameter ties each extractor to its own shard type, and that is what makes
     * the later cast in getUnchecked hold.
     */
    private static <T extends ActionReportShard> void register(ShardType<T> type, ShardExtractor<T> extractor) {
        EXTRACTORS.put(type, extractor);
    }

    /**
     * A badge with fixed text, used for draw counts, the star and the hand sizes.
     */
    private static BadgeGuiShard label(String text) {
        return new BadgeGuiShard() {
            @Override
            public class_2561 getLabel() {
                return class_2561.method_43470(text);
            }
        };
    }

    /**
     * Wraps a function that gives each player's badges.
     */
    private static <T extends ActionReportShard> ShardExtractor<T> badges(Function<T, Map<UUID, List<BadgeGuiShard>>> badges) {
        return new ShardExtractor<>() {
            @Override
            public Map<UUID, List<BadgeGuiShard>> extractBadges(T shard) {
                return badges.apply(shard);
            }

            @Override
            public List<MessageGuiShard> extractMessages(T shard, Function<UUID, String> playerIdentifierSupplier) {
                return List.of();
            }
        };
    }

    /**
     * Wraps a function that gives a single message line.
     */
    private static <T extends ActionReportShard> ShardExtractor<T> messages(Function<T, MessageGuiShard> message) {
        return new ShardExtractor<>() {
            @Override
            public Map<UUID, List<BadgeGuiShard>> extractBadges(T shard) {
                return Map.of();
            }

            @Override
            public List<MessageGuiShard> extractMessages(T shard, Function<UUID, String> playerIdentifierSupplier) {
                return List.of(message.apply(shard));
            }
        };
    }
}
