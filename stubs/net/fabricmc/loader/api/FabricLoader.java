// Stand-in for Fabric's FabricLoader: the game directory and its config folder. The host may move the game
// directory (setGameDir); until then it is a fresh temporary folder, so runs leave nothing in the project.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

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
}
