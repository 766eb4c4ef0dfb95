/*
 * Encodes one shard of each of six types as a list through ActionReportShards.CODEC and parses it
 * back. It checks that types, values and the JSON survive the round trip, and that an unknown type
 * is refused.
 */
package dev.prilalio.durakpp.game.shard;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import dev.prilalio.durakpp.game.Card;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2561;

import org.junit.jupiter.api.Test;

class ActionReportShardsTest {

	@Test
	void everyShardTypeRoundTripsThroughTheSharedCodec() {
		UUID id = UUID.randomUUID();
		List<ActionReportShard> shards = List.of(
			new PlayShard(id, new Card(Card.Suit.SPADES, Card.Rank.QUEEN), false),
			new PassShard(id, true),
			new DrawShard(id, 3),
			new SystemShard(class_2561.method_43469("game.durakpp.play.beaten", "Alex")),
			new RejectionShard(class_2561.method_43471("game.durakpp.play.not_your_turn")),
			new GameWonShard(id, Map.of(UUID.randomUUID(), 4)));
		var codec = ActionReportShards.CODEC.listOf();
		var json = codec.encodeStart(JsonOps.INSTANCE, shards).getOrThrow();
		var back = codec.parse(JsonOps.INSTANCE, json).getOrThrow();
		assertEquals(shards.stream().map(ActionReportShard::shardType).toList(),
			back.stream().map(ActionReportShard::shardType).toList());
		// Only the first three are compared with equals; the text-holding shards are checked by
		// type and by re-encoding.
		assertEquals(shards.subList(0, 3), back.subList(0, 3));
		assertEquals(json, codec.encodeStart(JsonOps.INSTANCE, back).getOrThrow());
		// A type id the codec does not know yields no result.
		assertTrue(codec.parse(JsonOps.INSTANCE, JsonParser.parseString("[{\"type\":\"mino\"}]")).result().isEmpty());
	}
}
