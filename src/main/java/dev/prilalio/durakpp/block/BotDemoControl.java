/*
 * Tracks which tables have bot play paused, in one shared weakly keyed set guarded by the class
 * lock; an entry disappears once its table is no longer referenced elsewhere.
 */
package dev.prilalio.durakpp.block;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class BotDemoControl {
    private static final Set<Object> PAUSED = Collections.newSetFromMap(new WeakHashMap<>());

    private BotDemoControl() {
    }

    public static synchronized void pause(Object table) {
        PAUSED.add(table);
    }

    public static synchronized void resume(Object table) {
        PAUSED.remove(table);
    }

    public static synchronized boolean isPaused(Object table) {
        return PAUSED.contains(table);
    }
}
