package dev.prilalio.durakpp.game.shard;

import com.mojang.serialization.MapCodec;

/**
 * The kind of a shard: the name it is saved under and the codec of its fields. The only instances
 * are the constants in ActionReportShards, so types may be compared with ==.
 */
public record ShardType<T extends ActionReportShard>(String name, MapCodec<T> codec) {
}
