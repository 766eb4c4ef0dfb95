package dev.prilalio.durakpp.game.shard;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.UUID;

import net.minecraft.class_4844;

import org.jetbrains.annotations.NotNull;

/** A player passed instead of throwing in. skipped marks a pass forced on the player; Durak always passes false. */
public record PassShard(@NotNull UUID player, boolean skipped) implements ActionReportShard {

	public static final MapCodec<PassShard> CODEC = RecordCodecBuilder.mapCodec(instance ->
		instance.group(
			class_4844.field_25122.fieldOf("player").forGetter(PassShard::player),
			Codec.BOOL.optionalFieldOf("skipped", false).forGetter(PassShard::skipped)
		).apply(instance, PassShard::new));

	@Override
	public ShardType<? extends ActionReportShard> shardType() {
		return ActionReportShards.PASS;
	}
}
