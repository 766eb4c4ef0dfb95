/*
 * Holds the server's wager policy as an immutable record and converts it to and from JSON through
 * a Mojang serialization codec. RAW_CODEC reads each field and falls back to a default when the
 * field is absent. CODEC then runs validationError on both decode and encode, so a policy that
 * breaks a rule comes back as a DataResult error. The compact constructor rejects a null mode,
 * fixedItem or allowedGameIds and stores an order-preserving unmodifiable copy of the game set.
 * enrichEmptyDocument swaps an empty JSON object for a template that carries "_comments".
 */
package dev.prilalio.durakpp.wager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_2960;

/** Server-side wager policy. */
public record WagerServerConfig(boolean enabled, Mode mode, Optional<class_2960> fixedItem,
        int min, int max, Set<class_2960> allowedGameIds, boolean allowBots, boolean displayRating) {
    /**
     * Upper bound for both min and max, enforced by the codec's intRange and again in
     * validationError.
     */
    public static final int ABSOLUTE_MAX_ITEMS = 1_000_000;
    /**
     * Cap on the size of allowedGameIds, checked only in validationError.
     */
    public static final int MAX_ALLOWED_GAME_IDS = 64;
    /**
     * These six identifiers, all in the "durakpp" namespace, form the default allowed set used by
     * DEFAULT, FAIL_CLOSED, the RAW_CODEC default and the template.
     */
    public static final class_2960 DEFAULT_GAME_ID = class_2960.method_60655("durakpp", "durak");
    public static final class_2960 GOMOKU_GAME_ID = class_2960.method_60655("durakpp", "gomoku");
    public static final class_2960 GO_GAME_ID = class_2960.method_60655("durakpp", "go");
    public static final class_2960 CHECKERS_GAME_ID = class_2960.method_60655("durakpp", "checkers");
    public static final class_2960 CHESS_GAME_ID = class_2960.method_60655("durakpp", "chess");
    public static final class_2960 BATTLESHIP_GAME_ID =
            class_2960.method_60655("durakpp", "battleship");

    /** Wagers are disabled by default; the rating is shown. */
    public static final WagerServerConfig DEFAULT = new WagerServerConfig(
            false, Mode.ANY_ITEM, Optional.empty(), 1, 64,
            Set.of(
                    DEFAULT_GAME_ID,
                    GOMOKU_GAME_ID,
                    GO_GAME_ID,
                    CHECKERS_GAME_ID,
                    CHESS_GAME_ID,
                    BATTLESHIP_GAME_ID),
            false, true);

    /** Disabled policy that also hides the rating. */
    public static final WagerServerConfig FAIL_CLOSED = new WagerServerConfig(
            false, Mode.ANY_ITEM, Optional.empty(), 1, 64,
            Set.of(
                    DEFAULT_GAME_ID,
                    GOMOKU_GAME_ID,
                    GO_GAME_ID,
                    CHECKERS_GAME_ID,
                    CHESS_GAME_ID,
                    BATTLESHIP_GAME_ID),
            false, false);

    /**
     * Duplicates collapse and first-occurrence order is kept, so
     * ["durakpp:go","durakpp:chess","durakpp:go"] decodes to {go, chess}. Encoding writes the set
     * back as a list in iteration order.
     */
    private static final Codec<Set<class_2960>> IDENTIFIER_SET_CODEC = class_2960.field_25139
            .listOf()
            .xmap(
                    values -> Collections.unmodifiableSet(new LinkedHashSet<>(values)),
                    values -> new ArrayList<>(values));

    /**
     * Every field is optional, with defaults equal to DEFAULT's values, so {} decodes to a
     * disabled ANY_ITEM policy. A min or max outside 1..1,000,000 fails here already. Cross-field
     * rules such as min <= max wait for CODEC.
     */
    private static final Codec<WagerServerConfig> RAW_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.BOOL.optionalFieldOf("enabled", false).forGetter(WagerServerConfig::enabled),
            Mode.CODEC.optionalFieldOf("mode", Mode.ANY_ITEM).forGetter(WagerServerConfig::mode),
            class_2960.field_25139.optionalFieldOf("fixedItem").forGetter(WagerServerConfig::fixedItem),
            Codec.intRange(1, ABSOLUTE_MAX_ITEMS).optionalFieldOf("min", 1).forGetter(WagerServerConfig::min),
            Codec.intRange(1, ABSOLUTE_MAX_ITEMS).optionalFieldOf("max", 64).forGetter(WagerServerConfig::max),
            IDENTIFIER_SET_CODEC.optionalFieldOf("allowedGameIds", Set.of(
                    DEFAULT_GAME_ID,
                    GOMOKU_GAME_ID,
                    GO_GAME_ID,
                    CHECKERS_GAME_ID,
                    CHESS_GAME_ID,
                    BATTLESHIP_GAME_ID))
                    .forGetter(WagerServerConfig::allowedGameIds),
            Codec.BOOL.optionalFieldOf("allowBots", false).forGetter(WagerServerConfig::allowBots),
            Codec.BOOL.optionalFieldOf("displayRating", true).forGetter(WagerServerConfig::displayRating)
    ).apply(instance, WagerServerConfig::new));
    /**
     * Validation runs in both directions. Decoding min 10 with max 5 yields "min must not exceed
     * max", and encoding the same config built in code fails the same way.
     */
    public static final Codec<WagerServerConfig> CODEC = RAW_CODEC.flatXmap(
            WagerServerConfig::validated, WagerServerConfig::validated);

    /**
     * A null component throws NullPointerException here instead of producing a DataResult error.
     * Null elements inside allowedGameIds pass through and are reported later by validationError.
     */
    public WagerServerConfig {
        mode = Objects.requireNonNull(mode, "mode");
        fixedItem = Objects.requireNonNull(fixedItem, "fixedItem");
        Objects.requireNonNull(allowedGameIds, "allowedGameIds");
        // Defensive, order-preserving, unmodifiable copy.
        allowedGameIds = Collections.unmodifiableSet(new LinkedHashSet<>(allowedGameIds));
    }

    /** Builds a template config with bilingual explanations under "_comments". */
    public static JsonObject createCommentedTemplate() {
        JsonObject comments = new JsonObject();
        comments.addProperty("enabled",
                "Ставки по умолчанию выключены. После проверки настроек поставьте true. / Wagers are disabled by default; set true only after reviewing the policy.");
        comments.addProperty("displayRating",
                "Показывает топ-3 над столами; на учёт результатов не влияет. / Shows the public top-3 above tables; result recording continues either way.");
        comments.addProperty("mode",
                "FIXED_ITEM принимает только fixedItem; ANY_ITEM позволяет первой ставке выбрать стек. / FIXED_ITEM accepts only fixedItem; ANY_ITEM lets the first wager define the stack.");
        comments.addProperty("fixedItem",
                "ID фиксированного предмета, например minecraft:diamond; используется в режиме FIXED_ITEM. / Fixed item id, for example minecraft:diamond; used in FIXED_ITEM mode.");
        comments.addProperty("min/max",
                "Минимальный и максимальный размер ставки каждого игрока. / Inclusive amount limits for each human player's stack.");
        comments.addProperty("allowedGameIds",
                "Ставки разрешены только перечисленным играм. / Only listed games may use wagers.");
        comments.addProperty("allowBots",
                "Разрешает ставки за столами с ботами; бот никогда не получает банк людей. / Allows wagers at bot tables; bots never receive a human player's pot.");

        JsonArray games = new JsonArray();
        games.add(DEFAULT_GAME_ID.toString());
        games.add(GOMOKU_GAME_ID.toString());
        games.add(GO_GAME_ID.toString());
        games.add(CHECKERS_GAME_ID.toString());
        games.add(CHESS_GAME_ID.toString());
        games.add(BATTLESHIP_GAME_ID.toString());
        JsonObject template = new JsonObject();
        template.add("_comments", comments);
        template.addProperty("enabled", false);
        template.addProperty("displayRating", true);
        // The template picks FIXED_ITEM with minecraft:diamond, unlike DEFAULT's ANY_ITEM with no
        // item. So a template-filled file and a file with fields left out decode to different
        // modes.
        template.addProperty("mode", Mode.FIXED_ITEM.name());
        template.addProperty("fixedItem", "minecraft:diamond");
        template.addProperty("min", 1);
        template.addProperty("max", 64);
        template.add("allowedGameIds", games);
        template.addProperty("allowBots", false);
        return template;
    }

    /** Replaces an empty JSON object with the commented template; anything else is returned unchanged. */
    public static JsonElement enrichEmptyDocument(JsonElement document) {
        // Only an object with zero members is replaced. Null, arrays, primitives and partial
        // objects such as {"enabled": true} are returned as given, so a partial object gets codec
        // defaults, not template values.
        return document != null && document.isJsonObject() && document.getAsJsonObject().size() == 0
                ? createCommentedTemplate()
                : document;
    }

    /**
     * Rules are checked in a fixed order and only the first failure is returned; an empty result
     * means valid. The range check repeats the codec's intRange because a record built directly in
     * code never passes through the codec.
     */
    public Optional<String> validationError() {
        if (min < 1 || max < 1 || min > ABSOLUTE_MAX_ITEMS || max > ABSOLUTE_MAX_ITEMS) {
            return Optional.of("min and max must be between 1 and " + ABSOLUTE_MAX_ITEMS);
        }
        // Equal bounds are allowed: min 5 with max 5 passes and allows exactly 5.
        if (min > max) return Optional.of("min must not exceed max");
        if (mode == Mode.FIXED_ITEM && fixedItem.isEmpty()) {
            return Optional.of("fixedItem is required in FIXED_ITEM mode");
        }
        // This applies in both modes, so an air fixedItem is rejected even under ANY_ITEM, where
        // the item is not required.
        if (fixedItem.filter(Wager::isAir).isPresent()) {
            return Optional.of("minecraft:air cannot be used as a wager item");
        }
        // A disabled policy may list no games; only an enabled one needs at least one id.
        if (enabled && allowedGameIds.isEmpty()) {
            return Optional.of("an enabled wager policy must allow at least one game id");
        }
        // With the six default ids plus 58 more the set holds 64 and passes; one more gives 65 and
        // fails.
        if (allowedGameIds.size() > MAX_ALLOWED_GAME_IDS) {
            return Optional.of("allowedGameIds must contain at most " + MAX_ALLOWED_GAME_IDS + " entries");
        }
        // The copied LinkedHashSet accepts null entries; report them as a validation error.
        if (allowedGameIds.stream().anyMatch(Objects::isNull)) {
            return Optional.of("allowedGameIds must not contain null");
        }
        return Optional.empty();
    }

    /**
     * Adapts validationError to the shape flatXmap needs: a message becomes an error result,
     * otherwise the same instance is wrapped as success.
     */
    private static DataResult<WagerServerConfig> validated(WagerServerConfig config) {
        return config.validationError()
                .map(message -> DataResult.<WagerServerConfig>error(() -> message))
                .orElseGet(() -> DataResult.success(config));
    }

    public enum Mode {
        ANY_ITEM, FIXED_ITEM;

        /**
         * Input is upper-cased with Locale.ROOT, so "fixed_item" or "Any_Item" parse the same
         * regardless of the server's default locale. Encoding writes Enum::name, which is always
         * upper case.
         */
        public static final Codec<Mode> CODEC = Codec.STRING.comapFlatMap(value -> {
            try {
                return DataResult.success(Mode.valueOf(value.toUpperCase(Locale.ROOT)));
            } catch (IllegalArgumentException exception) {
                // An unknown name becomes a DataResult error instead of letting valueOf's
                // exception escape decoding.
                return DataResult.error(() -> "Unknown wager mode: " + value);
            }
        }, Enum::name);
    }
}
