package dev.prilalio.durakpp.game.shard;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.class_2561;
import net.minecraft.class_8824;

import org.jetbrains.annotations.NotNull;

/** A message about the game, such as an attack, a take or the durak at the end. */
public record SystemShard(@NotNull class_2561 message) implements ActionReportShard {

	public static final MapCodec<SystemShard> CODEC = RecordCodecBuilder.mapCodec(instance ->
		instance.group(
			class_8824.field_46597.fieldOf("message").forGetter(SystemShard::message)
		).apply(instance, SystemShard::new));

	@Override
	public ShardType<? extends ActionReportShard> shardType() {
		return ActionReportShards.SYSTEM;
	}
}
