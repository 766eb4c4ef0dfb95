/*
 * Serializes the server's wager configuration for clients and parses it back into a
 * ClientWagerPolicy.Snapshot. sendS2C writes the current WagerPolicy.get() value for one player,
 * and broadcast repeats that for every online player. The reader falls back to Snapshot.DISABLED
 * on any bound violation, extra bytes or runtime exception. A bad payload therefore leaves the
 * client with wagers off rather than a partly parsed policy.
 */
package dev.prilalio.durakpp.network;

import dev.prilalio.durakpp.Mino;
import dev.prilalio.durakpp.platform.ServerPlatform;
import dev.prilalio.durakpp.wager.ClientWagerPolicy;
import dev.prilalio.durakpp.wager.WagerPolicy;
import dev.prilalio.durakpp.wager.WagerServerConfig;

import io.netty.buffer.Unpooled;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/** Server wager policy, sent to each player individually. */
public final class S2CWagerPolicyPacket {
    public static final class_2960 ID = Mino.id("wager_policy");

    private S2CWagerPolicyPacket() {
    }

    public static void sendS2C(class_3222 player) {
        class_2540 buf = new class_2540(Unpooled.buffer());
        writePayload(buf, WagerPolicy.get());
        ServerPlatform.sendPacketToPlayer(player, ID, buf);
    }

    /**
     * Write order: enabled, min, max, allowBots, a fixed-item flag followed by the item id only
     * when the flag is set, then the count and each allowed game id, and last the displayRating
     * flag. readPayload consumes the fields in exactly this sequence.
     */
    public static void writePayload(class_2540 buf, WagerServerConfig config) {
        // Missing or invalid configs are sent as the fail-closed policy.
        WagerServerConfig cfg = config == null || config.validationError().isPresent()
                ? WagerServerConfig.FAIL_CLOSED : config;
        buf.method_52964(cfg.enabled());
        buf.method_10804(cfg.min());
        buf.method_10804(cfg.max());
        buf.method_52964(cfg.allowBots());
        // The fixed item is sent only when the mode is FIXED_ITEM and an item is present; any
        // other combination writes false and no id.
        boolean fixed = cfg.mode() == WagerServerConfig.Mode.FIXED_ITEM
                && cfg.fixedItem().isPresent();
        buf.method_52964(fixed);
        if (fixed) buf.method_10812(cfg.fixedItem().orElseThrow());
        buf.method_10804(cfg.allowedGameIds().size());
        cfg.allowedGameIds().forEach(buf::method_10812);
        buf.method_52964(cfg.displayRating());
    }

    public static ClientWagerPolicy.Snapshot readPayload(class_2540 buf) {
        try {
            boolean enabled = buf.readBoolean();
            // min and max are read before any check. The range test below needs min at least 1 and
            // max between min and ABSOLUTE_MAX_ITEMS, so min 0, or max 5 with min 8, yields
            // DISABLED.
            int min = buf.method_10816(), max = buf.method_10816();
            boolean bots = buf.readBoolean();
            class_2960 fixed = buf.readBoolean() ? buf.method_10810() : null;
            int count = buf.method_10816();
            if (count < 0 || count > WagerServerConfig.MAX_ALLOWED_GAME_IDS
                    || min < 1 || max < min || max > WagerServerConfig.ABSOLUTE_MAX_ITEMS)
                return ClientWagerPolicy.Snapshot.DISABLED;
            // The count is bounded before reading; duplicate ids collapse in the set.
            Set<class_2960> games = new LinkedHashSet<>();
            for (int i = 0; i < count; i++) games.add(buf.method_10810());
            // An enabled policy without any allowed game is treated as disabled.
            if (enabled && games.isEmpty()) return ClientWagerPolicy.Snapshot.DISABLED;
            // A missing trailing byte means the rating is displayed.
            boolean rating = buf.readableBytes() > 0 ? buf.readBoolean() : true;
            // Any further trailing bytes reject the whole policy.
            if (buf.readableBytes() != 0) return ClientWagerPolicy.Snapshot.DISABLED;
            return new ClientWagerPolicy.Snapshot(enabled, min, max, games, bots,
                    Optional.ofNullable(fixed), rating);
        } catch (RuntimeException ignored) {
            return ClientWagerPolicy.Snapshot.DISABLED;
        }
    }

    public static void broadcast(MinecraftServer server) {
        server.method_3760().method_14571().forEach(S2CWagerPolicyPacket::sendS2C);
    }

    public static final class Client {
        private Client() {
        }

        public static void handleS2C(class_2540 buf) {
            ClientWagerPolicy.Snapshot snapshot = readPayload(buf);
            class_310.method_1551().execute(() -> ClientWagerPolicy.set(snapshot));
        }
    }
}
