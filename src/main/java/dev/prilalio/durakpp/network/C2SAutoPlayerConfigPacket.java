package dev.prilalio.durakpp.network;

import dev.prilalio.durakpp.Mino;
import dev.prilalio.durakpp.entity.EntityAutoPlayer;
import dev.prilalio.durakpp.platform.ClientPlatform;
import dev.prilalio.durakpp.platform.multiver.AdminAccess;
import dev.prilalio.durakpp.platform.multiver.PlayerShim;

import io.netty.buffer.Unpooled;

import java.util.UUID;

import net.minecraft.class_2487;
import net.minecraft.class_2509;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * A bot's new settings, or a request to remove it: an action byte (0 settings, 1 remove), the
 * bot's UUID, and for settings the Config as an NBT compound. A bot whose settings are restricted
 * takes neither from a player who is not an admin, and only an admin changes the restriction.
 */
public final class C2SAutoPlayerConfigPacket {
    public static final class_2960 ID = Mino.id("auto_player_config");

    private static final int APPLY = 0;
    private static final int DELETE = 1;
    private static final long MAX_CONFIG_BYTES = 4096L;
    /** As the screen's text boxes. */
    private static final int MAX_TEXT_LENGTH = 64;

    private C2SAutoPlayerConfigPacket() {}

    public static void handleC2S(MinecraftServer server, class_3222 player, class_2540 buf) {
        int action = buf.readUnsignedByte();
        if (!SecurityPolicy.ordinal(action, 2, false)) throw new IllegalArgumentException("invalid auto-player action");
        UUID target = buf.method_10790();
        EntityAutoPlayer.Config config = action == APPLY ? readConfig(buf) : null;
        if (buf.isReadable()) throw new IllegalArgumentException("trailing bytes");
        server.execute(() -> apply(player, target, config));
    }

    private static EntityAutoPlayer.Config readConfig(class_2540 buf) {
        class_2487 nbt = C2SPacketGuard.readCompoundNbt(buf, MAX_CONFIG_BYTES);
        if (nbt == null) throw new IllegalArgumentException("missing auto-player config");
        EntityAutoPlayer.Config config = EntityAutoPlayer.Config.MAP_CODEC.codec().parse(class_2509.field_11560, nbt)
                .getOrThrow(IllegalArgumentException::new);
        if (config.skin().length() > MAX_TEXT_LENGTH
                || config.customName().map(name -> name.getString().length() > MAX_TEXT_LENGTH).orElse(false)
                || !SecurityPolicy.ordinal(config.aiConfig().noDelay, 3, false)) {
            throw new IllegalArgumentException("auto-player config out of range");
        }
        return config;
    }

    /** On the server thread: the bot must be in the player's level and within 8 blocks. */
    private static void apply(class_3222 player, UUID target, EntityAutoPlayer.@Nullable Config config) {
        if (!(PlayerShim.serverLevel(player).method_66347(target) instanceof EntityAutoPlayer bot)
                || player.method_73189().method_1025(bot.method_73189()) > 64.0) return;
        EntityAutoPlayer.Config current = bot.getConfig();
        boolean admin = AdminAccess.isAdmin(player);
        if (current.configEditRestricted() && !admin) {
            PlayerShim.sendSystemMessage(player, class_2561.method_43471("gui.durakpp.admin.denied"));
            return;
        }
        if (config == null) {
            bot.leaveTable();
            bot.method_31472();
            return;
        }
        bot.applyConfig(admin ? config : new EntityAutoPlayer.Config(config.active(), config.noPush(), config.skin(),
                config.aiConfig(), config.customName(), current.configEditRestricted()));
    }

    public static final class Client {
        private Client() {}

        /** The target's settings as they are now (the screen applies them to it first). */
        public static void sendC2S(EntityAutoPlayer target) {
            class_2540 buf = header(APPLY, target);
            buf.method_10794(EntityAutoPlayer.Config.MAP_CODEC.codec().encodeStart(class_2509.field_11560, target.getConfig()).getOrThrow());
            ClientPlatform.sendPacketToServer(ID, buf);
        }

        public static void sendDeleteC2S(EntityAutoPlayer target) {
            ClientPlatform.sendPacketToServer(ID, header(DELETE, target));
        }

        private static class_2540 header(int action, EntityAutoPlayer target) {
            class_2540 buf = new class_2540(Unpooled.buffer());
            buf.method_52997(action);
            buf.method_10797(target.method_5667());
            return buf;
        }
    }
}
