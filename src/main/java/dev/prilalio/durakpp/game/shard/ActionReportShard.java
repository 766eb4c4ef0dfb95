package dev.prilalio.durakpp.game.shard;

/**
 * One piece of what a game action did, shown to players as badges and messages. Every shard is a
 * record with a MapCodec, registered under its type in ActionReportShards, so a table's shards can
 * be saved and synced through ActionReportShards.CODEC.
 */
public interface ActionReportShard {

	ShardType<? extends ActionReportShard> shardType();
}
