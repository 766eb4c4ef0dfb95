/*
 * Persists a GomokuGame through a Mojang serialization codec as just its win rule and its rows of
 * cell symbols. Decoding rebuilds the game with fromRows, so side to move, move count and status
 * are recomputed. Malformed or impossible boards come back as error results rather than thrown
 * exceptions.
 */
package dev.prilalio.durakpp.gomoku;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Locale;

public final class GomokuGameCodec {
	private static final Codec<GomokuGame.WinRule> WIN_RULE_CODEC = Codec.STRING.comapFlatMap(
			GomokuGameCodec::decodeWinRule,
			GomokuGame.WinRule::serializedName);

	private static final Codec<SerializedState> STATE_CODEC = RecordCodecBuilder.create(instance -> instance.group(
			WIN_RULE_CODEC.fieldOf("winRule").forGetter(SerializedState::winRule),
			Codec.STRING.listOf().fieldOf("rows").forGetter(SerializedState::rows)).apply(instance, SerializedState::new));

	/**
	 * Encoding always succeeds, and only winRule and rows are written.
	 */
	public static final Codec<GomokuGame> CODEC = STATE_CODEC.flatXmap(
			GomokuGameCodec::decodeState,
			game -> DataResult.success(new SerializedState(game.winRule(), game.toRows())));

	private GomokuGameCodec() {
	}

	private static DataResult<GomokuGame.WinRule> decodeWinRule(String value) {
		try {
			// Upper-casing with Locale.ROOT maps the stored lower-case names back to constants
			// whatever the default locale is.
			return DataResult.success(GomokuGame.WinRule.valueOf(value.toUpperCase(Locale.ROOT)));
		} catch (IllegalArgumentException exception) {
			return DataResult.error(() -> "Unknown Gomoku win rule: " + value);
		}
	}

	private static DataResult<GomokuGame> decodeState(SerializedState state) {
		// fromRows reports bad sizes, symbols and positions by IllegalArgumentException and null
		// rows by NullPointerException; both become DataResult errors that carry the message.
		try {
			return DataResult.success(GomokuGame.fromRows(state.winRule(), state.rows()));
		} catch (IllegalArgumentException | NullPointerException exception) {
			return DataResult.error(() -> "Invalid Gomoku state: " + exception.getMessage());
		}
	}

	private record SerializedState(GomokuGame.WinRule winRule, List<String> rows) {
	}
}
