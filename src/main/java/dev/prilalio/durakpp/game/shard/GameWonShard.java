/*
 * Records the end of a game as the winner's UUID plus the hand size of each other player, and
 * defines the map codec that reads and writes it.
 */
package dev.prilalio.durakpp.game.shard;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Map;
import java.util.UUID;

import net.minecraft.class_4844;

import org.jetbrains.annotations.NotNull;

public record GameWonShard(@NotNull UUID winner, @NotNull Map<UUID, Integer> otherPlayersHandSizes)
	implements ActionReportShard {

	/**
	 * Both keys are required, so decoding fails if either "winner" or "otherPlayersHandSizes" is
	 * absent; the hand-size map takes any number of entries.
	 */
	public static final MapCodec<GameWonShard> CODEC = RecordCodecBuilder.mapCodec(instance ->
		instance.group(
			class_4844.field_25122.fieldOf("winner").forGetter(GameWonShard::winner),
			Codec.unboundedMap(class_4844.field_41525, Codec.INT).fieldOf("otherPlayersHandSizes").forGetter(GameWonShard::otherPlayersHandSizes)
		).apply(instance, GameWonShard::new));

	@Override
	public ShardType<? extends ActionReportShard> shardType() {
		// Returns the GAME_WON entry, which identifies this shard's kind.
		return ActionReportShards.GAME_WON;
	}
}
