package dev.prilalio.durakpp.wager;

/** Current server-side wager policy; missing or invalid configs fall back to FAIL_CLOSED. */
public final class WagerPolicy {
    /**
     * volatile makes a config set on one thread visible to readers on other threads.
     */
    private static volatile WagerServerConfig current = WagerServerConfig.FAIL_CLOSED;
    private WagerPolicy() {}

    public static WagerServerConfig get() { return current; }
    public static void set(WagerServerConfig config) {
        // A null or invalid config becomes FAIL_CLOSED, so get never returns null.
        current = config == null || config.validationError().isPresent() ? WagerServerConfig.FAIL_CLOSED : config;
    }
}
