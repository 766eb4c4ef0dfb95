/*
 * Records that one player received count cards. CODEC saves the shard as "player" and "count"
 * fields under the "draw" type, and the HUD shows it as a "+count" badge.
 */
package dev.prilalio.durakpp.game.shard;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.UUID;

import net.minecraft.class_4844;

import org.jetbrains.annotations.NotNull;

/** A player received count cards, from the talon or by taking the table. */
public record DrawShard(@NotNull UUID player, int count) implements ActionReportShard {

	/**
	 * count is read as any int, with no range check.
	 */
	public static final MapCodec<DrawShard> CODEC = RecordCodecBuilder.mapCodec(instance ->
		instance.group(
			class_4844.field_25122.fieldOf("player").forGetter(DrawShard::player),
			Codec.INT.fieldOf("count").forGetter(DrawShard::count)
		).apply(instance, DrawShard::new));

	@Override
	public ShardType<? extends ActionReportShard> shardType() {
		return ActionReportShards.DRAW;
	}
}
