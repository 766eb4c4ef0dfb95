package dev.prilalio.durakpp.game.shard;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.prilalio.durakpp.game.Card;

import java.util.UUID;

import net.minecraft.class_4844;

import org.jetbrains.annotations.NotNull;

/** A player put a card on the table. shoutedMino is left from the old game and always false in Durak. */
public record PlayShard(@NotNull UUID player, @NotNull Card card, boolean shoutedMino) implements ActionReportShard {

	public static final MapCodec<PlayShard> CODEC = RecordCodecBuilder.mapCodec(instance ->
		instance.group(
			class_4844.field_25122.fieldOf("player").forGetter(PlayShard::player),
			Card.CODEC.fieldOf("card").forGetter(PlayShard::card),
			Codec.BOOL.optionalFieldOf("shoutedMino", false).forGetter(PlayShard::shoutedMino)
		).apply(instance, PlayShard::new));

	@Override
	public ShardType<? extends ActionReportShard> shardType() {
		return ActionReportShards.PLAY;
	}
}
