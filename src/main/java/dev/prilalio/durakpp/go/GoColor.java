package dev.prilalio.durakpp.go;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Locale;

/** The colour of a Go stone and of the player who places it. An empty point is null. */
public enum GoColor {
	BLACK,
	WHITE;

	/**
	 * Written lower-case and read in any case; an unknown name is a decoding error.
	 */
	public static final Codec<GoColor> CODEC = Codec.STRING.comapFlatMap(value -> {
		try {
			return DataResult.success(valueOf(value.toUpperCase(Locale.ROOT)));
		} catch (IllegalArgumentException exception) {
			return DataResult.error(() -> "Unknown Go colour: " + value);
		}
	}, color -> color.name().toLowerCase(Locale.ROOT));

	public GoColor opponent() {
		return this == BLACK ? WHITE : BLACK;
	}
}
