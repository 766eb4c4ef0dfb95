// Stand-in for Fabric's FabricLoader: the game directory and its config folder, and the mods' entry points
// named in each fabric.mod.json on the classpath. The host may move the game directory (setGameDir); until
// then it is a fresh temporary folder, so runs leave nothing in the project.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private Path gameDir;

    private FabricLoader() {}

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public synchronized Path getGameDir() {
        if (gameDir == null) {
            try {
                gameDir = Files.createTempDirectory("game");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return gameDir;
    }

    public Path getConfigDir() {
        return getGameDir().resolve("config");
    }

    /** Host: where the game's files live from now on. */
    public synchronized void setGameDir(Path dir) {
        gameDir = dir.toAbsolutePath();
    }

    /** A new instance of each class listed under key in the mods' fabric.mod.json "entrypoints", in order. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        List<T> entrypoints = new ArrayList<>();
        try {
            Enumeration<URL> files = classLoader.getResources("fabric.mod.json");
            while (files.hasMoreElements()) {
                try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject named = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
                    if (named == null || !named.has(key)) continue;
                    for (JsonElement name : named.getAsJsonArray(key)) {
                        Class<?> entrypoint = Class.forName(name.getAsString(), true, classLoader);
                        entrypoints.add(type.cast(entrypoint.getDeclaredConstructor().newInstance()));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create a " + key + " entry point", e);
        }
        return entrypoints;
    }
}
