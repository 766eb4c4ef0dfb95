/*
 * Registers each shard type under a name and builds the dispatch codec. On encoding, the codec
 * writes the type's name in "type" beside the shard's own fields. On decoding, it reads the name
 * back to the type, then reads the fields with that type's MapCodec.
 */
package dev.prilalio.durakpp.game.shard;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import java.util.LinkedHashMap;
import java.util.Map;

/** Every shard type, and the codec that saves any shard with its type name under "type". */
public final class ActionReportShards {
	/**
	 * Static fields are initialized in order, so this map must be created before the register
	 * calls below; otherwise register would put into null.
	 */
	private static final Map<String, ShardType<?>> BY_NAME = new LinkedHashMap<>();

	public static final ShardType<PlayShard> PLAY = register("play", PlayShard.CODEC);
	public static final ShardType<PassShard> PASS = register("pass", PassShard.CODEC);
	public static final ShardType<DrawShard> DRAW = register("draw", DrawShard.CODEC);
	public static final ShardType<SystemShard> SYSTEM = register("system", SystemShard.CODEC);
	public static final ShardType<RejectionShard> REJECTION = register("rejection", RejectionShard.CODEC);
	public static final ShardType<GameWonShard> GAME_WON = register("game_won", GameWonShard.CODEC);

	/**
	 * An unknown name gives a DataResult error rather than an exception.
	 */
	private static final Codec<ShardType<?>> TYPE_CODEC = Codec.STRING.comapFlatMap(name -> {
		ShardType<?> type = BY_NAME.get(name);
		return type != null ? DataResult.success(type) : DataResult.error(() -> "Unknown shard type: " + name);
	}, ShardType::name);

	public static final Codec<ActionReportShard> CODEC = TYPE_CODEC.dispatch("type", ActionReportShard::shardType, ShardType::codec);

	private ActionReportShards() {
	}

	private static <T extends ActionReportShard> ShardType<T> register(String name, MapCodec<T> codec) {
		ShardType<T> type = new ShardType<>(name, codec);
		// Registering a name twice replaces the earlier type in the map.
		BY_NAME.put(name, type);
		return type;
	}
}
