/*
 * Keeps client display and download preferences in static fields, loads them from a JSON file
 * under config/blocktop-games and writes the whole set back after every change. load only assigns
 * the fields it reads, and a missing file leaves the initial values. An oversized or unparsable
 * file is logged and ignored, but a failure partway through leaves the fields assigned before it
 * changed. Each toggle or cycle method changes one field and then calls save, which writes a
 * temporary file and moves it over the target.
 */
package dev.prilalio.durakpp.cosmetic;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.prilalio.durakpp.Mino;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Locale;

import net.minecraft.class_310;

/** Client-local visual and download preferences. Missing or invalid values use
 * the safe defaults. */
public final class ClientMenuSettings {
    public enum Theme { MIDNIGHT, WARM, HIGH_CONTRAST }

    /**
     * Files over 16 * 1024 = 16384 bytes are rejected before they are read.
     */
    private static final int MAX_CONFIG_BYTES = 16 * 1024;
    private static Theme theme = Theme.MIDNIGHT;
    /**
     * Stored values other than 60, 80 or 95 load as 80.
     */
    private static int backgroundOpacity = 80;
    private static boolean compactStatistics;
    private static boolean autoDownload = true;
    private static boolean animatedPreviews = true;
    private static boolean showDeckAuthors = true;
    /**
     * Stored values other than 10, 25 or 50 load as 25.
     */
    private static int leaderboardRows = 25;

    private ClientMenuSettings() {}

    public static void load() {
        Path path = path();
        if (!Files.isRegularFile(path)) return;
        try {
            // Thrown into the same catch as parse errors, so an oversized file is logged and
            // ignored like a malformed one.
            if (Files.size(path) > MAX_CONFIG_BYTES) throw new IOException("oversized settings");
            // A top level that is not an object makes getAsJsonObject throw, which the catch turns
            // into a warning.
            JsonObject json = JsonParser.parseString(Files.readString(path, StandardCharsets.UTF_8)).getAsJsonObject();
            theme = readTheme(json, "theme", Theme.MIDNIGHT);
            backgroundOpacity = allowedOpacity(readInt(json, "backgroundOpacity", 80));
            compactStatistics = readBoolean(json, "compactStatistics", false);
            // Stored under autoDownloadServerCosmetics rather than the field's name; save uses the
            // same key.
            autoDownload = readBoolean(json, "autoDownloadServerCosmetics", true);
            animatedPreviews = readBoolean(json, "animatedPreviews", true);
            showDeckAuthors = readBoolean(json, "showDeckAuthors", true);
            leaderboardRows = allowedRows(readInt(json, "leaderboardRows", 25));
        } catch (IOException | RuntimeException exception) {
            Mino.LOGGER.warn("Ignored invalid Blocktop Games client settings");
        }
    }

    public static void save() {
        JsonObject json = new JsonObject();
        // Written in lower case; readTheme upper-cases it with Locale.ROOT, so the round trip does
        // not depend on the user's locale.
        json.addProperty("theme", theme.name().toLowerCase(Locale.ROOT));
        json.addProperty("backgroundOpacity", backgroundOpacity);
        json.addProperty("compactStatistics", compactStatistics);
        json.addProperty("autoDownloadServerCosmetics", autoDownload);
        json.addProperty("animatedPreviews", animatedPreviews);
        json.addProperty("showDeckAuthors", showDeckAuthors);
        json.addProperty("leaderboardRows", leaderboardRows);
        Path target = path();
        try {
            Files.createDirectories(target.getParent());
            // An interrupted write leaves the previous settings file in place; the non-atomic move
            // is the fallback when ATOMIC_MOVE fails.
            Path temporary = target.resolveSibling(target.getFileName() + ".tmp");
            Files.writeString(temporary, json.toString(), StandardCharsets.UTF_8);
            try {
                Files.move(temporary, target, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException atomicFailure) {
                Files.move(temporary, target, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException exception) {
            // Failures are only logged, and the value in memory stays changed.
            Mino.LOGGER.warn("Could not save Blocktop Games client settings");
        }
    }

    public static Theme theme() { return theme; }
    public static int backgroundOpacity() { return backgroundOpacity; }
    public static boolean compactStatistics() { return compactStatistics; }
    public static boolean autoDownload() { return autoDownload; }
    public static boolean animatedPreviews() { return animatedPreviews; }
    public static boolean showDeckAuthors() { return showDeckAuthors; }
    public static int leaderboardRows() { return leaderboardRows; }

    public static void cycleTheme() {
        // The modulo wraps HIGH_CONTRAST back to MIDNIGHT.
        theme = Theme.values()[(theme.ordinal() + 1) % Theme.values().length];
        save();
    }

    public static void cycleBackgroundOpacity() {
        // Steps 60 to 80 to 95 and back to 60; any other value becomes 60.
        backgroundOpacity = backgroundOpacity == 60 ? 80 : backgroundOpacity == 80 ? 95 : 60;
        save();
    }

    public static void toggleCompactStatistics() {
        compactStatistics = !compactStatistics;
        save();
    }

    public static void toggleAutoDownload() {
        autoDownload = !autoDownload;
        save();
    }

    public static void toggleAnimatedPreviews() {
        animatedPreviews = !animatedPreviews;
        save();
    }

    public static void toggleShowDeckAuthors() {
        showDeckAuthors = !showDeckAuthors;
        save();
    }

    public static void cycleLeaderboardRows() {
        // Steps 10 to 25 to 50 and back to 10; any other value becomes 10.
        leaderboardRows = leaderboardRows == 10 ? 25 : leaderboardRows == 25 ? 50 : 10;
        save();
    }

    private static Path path() {
        return class_310.method_1551().field_1697.toPath().resolve("config").resolve("blocktop-games")
                .resolve("client-settings.json").toAbsolutePath().normalize();
    }

    private static boolean readBoolean(JsonObject json, String key, boolean fallback) {
        // Only primitives are read; objects, arrays and JSON null use the fallback.
        return json.has(key) && json.get(key).isJsonPrimitive() ? json.get(key).getAsBoolean() : fallback;
    }

    private static int readInt(JsonObject json, String key, int fallback) {
        // A non-numeric string primitive makes getAsInt throw, which stops the rest of load
        // through its catch.
        return json.has(key) && json.get(key).isJsonPrimitive() ? json.get(key).getAsInt() : fallback;
    }

    private static Theme readTheme(JsonObject json, String key, Theme fallback) {
        if (!json.has(key) || !json.get(key).isJsonPrimitive()) return fallback;
        // An unknown theme name uses the fallback instead of failing the whole load.
        try { return Theme.valueOf(json.get(key).getAsString().toUpperCase(Locale.ROOT)); }
        catch (IllegalArgumentException ignored) { return fallback; }
    }

    private static int allowedOpacity(int value) {
        return value == 60 || value == 80 || value == 95 ? value : 80;
    }

    private static int allowedRows(int value) {
        return value == 10 || value == 25 || value == 50 ? value : 25;
    }
}
