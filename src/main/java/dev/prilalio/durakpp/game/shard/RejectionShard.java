/*
 * Carries a rejection message as a text component, and serializes that component as a JSON string
 * rather than as a nested structure.
 */
package dev.prilalio.durakpp.game.shard;

import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.class_2561;
import net.minecraft.class_8824;

import org.jetbrains.annotations.NotNull;

public record RejectionShard(@NotNull class_2561 message) implements ActionReportShard {

	/**
	 * The length check sits on the string codec beneath the mapping, so strings over 2048
	 * characters give an error result both when decoding and when encoding. Decoding parses the
	 * string as JSON and then as a component, and getOrThrow makes a malformed one throw. Encoding
	 * turns the component into a JSON tree and then into its string form.
	 */
	private static final Codec<class_2561> JSON_STRING_COMPONENT_CODEC = Codec.STRING.validate(string ->
			string.length() <= 2048 ? DataResult.success(string) : DataResult.error(() -> "Component JSON is too large"))
		.xmap(string -> class_8824.field_46597.parse(JsonOps.INSTANCE, JsonParser.parseString(string)).getOrThrow(),
			component -> class_8824.field_46597.encodeStart(JsonOps.INSTANCE, component).getOrThrow().toString());

	/**
	 * The message is required under the key "message".
	 */
	public static final MapCodec<RejectionShard> CODEC = RecordCodecBuilder.mapCodec(instance ->
		instance.group(
			JSON_STRING_COMPONENT_CODEC.fieldOf("message").forGetter(RejectionShard::message)
		).apply(instance, RejectionShard::new));

	@Override
	public ShardType<? extends ActionReportShard> shardType() {
		return ActionReportShards.REJECTION;
	}
}
