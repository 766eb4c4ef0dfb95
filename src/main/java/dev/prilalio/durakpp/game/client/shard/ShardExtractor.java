/*
 * Declares how one kind of action report shard is turned into client-side GUI pieces: per-player
 * badge lists keyed by UUID, and a flat list of messages.
 */
package dev.prilalio.durakpp.game.client.shard;

import dev.prilalio.durakpp.game.client.gui.BadgeGuiShard;
import dev.prilalio.durakpp.game.client.gui.MessageGuiShard;
import dev.prilalio.durakpp.game.shard.ActionReportShard;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public interface ShardExtractor<T extends ActionReportShard> {

	Map<UUID, List<BadgeGuiShard>> extractBadges(@NotNull T shard);

	/**
	 * The function maps a player UUID to the text used to name that player inside the produced
	 * messages.
	 */
	List<MessageGuiShard> extractMessages(@NotNull T shard, @NotNull Function<UUID, String> playerIdentifierSupplier);
}
