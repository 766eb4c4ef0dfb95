/*
 * Builds a profile page for one player under a chosen GameKind filter: the player's own profile,
 * their rank under that filter, and up to 50 leading profiles. send gathers these from
 * GlobalProfileData and writes them through writeProfile. The client reads them back through
 * readProfile in the same field order and stores one immutable Snapshot via
 * ClientProfileState.set. writeProfile and readProfile must stay in step, because each profile is
 * a fixed sequence of fields with no tags.
 */
package dev.prilalio.durakpp.network;

import dev.prilalio.durakpp.Mino;
import dev.prilalio.durakpp.platform.ServerPlatform;
import dev.prilalio.durakpp.profile.ClientProfileState;
import dev.prilalio.durakpp.profile.GameKind;
import dev.prilalio.durakpp.profile.GameStats;
import dev.prilalio.durakpp.profile.GlobalProfileData;
import dev.prilalio.durakpp.profile.PlayerProfile;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;

/** Per-player filtered profile page, sent only to the target player. */
public final class S2CProfileSnapshotPacket {
    public static final class_2960 ID = Mino.id("profile_snapshot");
    /**
     * Caps leaderboard rows on both sides: the server passes it to data.top, and on the client a
     * larger count rejects the page.
     */
    private static final int LEADER_LIMIT = 50;

    private S2CProfileSnapshotPacket() {
    }

    public static void send(class_3222 player, GameKind filter) {
        // A null filter falls back to GameKind.ALL, and the chosen filter's ordinal goes out as
        // the first byte.
        GameKind safe = filter == null ? GameKind.ALL : filter;
        GlobalProfileData data = GlobalProfileData.get(player.method_51469());
        PlayerProfile self = data.touch(player);
        List<PlayerProfile> top = data.top(safe.id(), LEADER_LIMIT);
        class_2540 buf = new class_2540(Unpooled.buffer());
        buf.method_52997(safe.ordinal());
        writeProfile(buf, self);
        buf.method_10804(data.rank(safe.id(), self.playerId()));
        buf.method_10804(top.size());
        top.forEach(profile -> writeProfile(buf, profile));
        ServerPlatform.sendPacketToPlayer(player, ID, buf);
    }

    /**
     * Field order is UUID, name capped at 64, overall rating, total games, wins, losses and draws.
     * Then, for each GameKind.PLAYABLE entry in iteration order, come six values: games, wins,
     * losses, draws, rating and wager items won. With two playable kinds that makes five totals
     * plus twelve per-game values.
     */
    private static void writeProfile(class_2540 buf, PlayerProfile profile) {
        buf.method_10797(profile.playerId());
        buf.method_10788(profile.playerName(), 64);
        buf.method_52974(profile.overallRating());
        buf.method_52974(profile.totalGames());
        buf.method_52974(profile.totalWins());
        buf.method_52974(profile.totalLosses());
        buf.method_52974(profile.totalDraws());
        for (GameKind game : GameKind.PLAYABLE) {
            GameStats stats = profile.stats(game.id());
            buf.method_52974(stats.games());
            buf.method_52974(stats.wins());
            buf.method_52974(stats.losses());
            buf.method_52974(stats.draws());
            buf.method_52974(stats.rating());
            buf.method_52974(stats.wagerItemsWon());
        }
    }

    private static ClientProfileState.Profile readProfile(class_2540 buf) {
        UUID id = buf.method_10790();
        String name = buf.method_10800(64);
        // Every numeric field goes through nonNegative, so one negative long throws
        // IllegalArgumentException out of readProfile. That exception leaves handleS2C before
        // execute is reached, so no snapshot is set.
        long overall = nonNegative(buf.readLong());
        long games = nonNegative(buf.readLong());
        long wins = nonNegative(buf.readLong());
        long losses = nonNegative(buf.readLong());
        long draws = nonNegative(buf.readLong());
        EnumMap<GameKind, ClientProfileState.Stats> stats = new EnumMap<>(GameKind.class);
        for (GameKind game : GameKind.PLAYABLE) {
            // The six reads are evaluated left to right into these argument positions, in the same
            // order writeProfile used: games, wins, losses, draws, rating, wagerItemsWon.
            stats.put(game, new ClientProfileState.Stats(
                    nonNegative(buf.readLong()), nonNegative(buf.readLong()),
                    nonNegative(buf.readLong()), nonNegative(buf.readLong()),
                    nonNegative(buf.readLong()), nonNegative(buf.readLong())));
        }
        return new ClientProfileState.Profile(id, name, overall, games, wins, losses, draws,
                Map.copyOf(stats));
    }

    private static long nonNegative(long value) {
        if (value < 0L) throw new IllegalArgumentException("negative profile value");
        return value;
    }

    public static final class Client {
        private Client() {
        }

        public static void handleS2C(class_2540 buf) {
            int ordinal = buf.readUnsignedByte();
            // The ordinal is bounds-checked before GameKind.byOrdinal is called.
            if (ordinal >= GameKind.values().length) return;
            GameKind filter = GameKind.byOrdinal(ordinal);
            ClientProfileState.Profile self = readProfile(buf);
            int rank = buf.method_10816();
            int count = buf.method_10816();
            if (rank < 0 || count < 0 || count > LEADER_LIMIT) return;
            ArrayList<ClientProfileState.Profile> top = new ArrayList<>(count);
            for (int i = 0; i < count; i++) top.add(readProfile(buf));
            // Trailing bytes after the last leader row discard the whole page.
            if (buf.readableBytes() != 0) return;
            ClientProfileState.Snapshot snapshot = new ClientProfileState.Snapshot(
                    filter, self, rank, List.copyOf(top));
            class_310.method_1551().execute(() -> ClientProfileState.set(snapshot));
        }
    }
}
