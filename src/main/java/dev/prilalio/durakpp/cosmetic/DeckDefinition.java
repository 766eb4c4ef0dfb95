/*
 * Immutable custom deck with its PNG bytes, which cleans its id and labels the same way as the
 * client metadata and requires a lowercase hex SHA-256.
 */
package dev.prilalio.durakpp.cosmetic;

import java.util.Arrays;

public record DeckDefinition(
        String id,
        String displayName,
        String author,
        String sha256,
        byte[] png
) {
    public DeckDefinition {
        id = DeckCatalog.sanitizeDeckId(id);
        if (id == null) throw new IllegalArgumentException("invalid deck id");
        displayName = DeckCatalog.sanitizeLabel(displayName, id);
        author = DeckCatalog.sanitizeLabel(author, "");
        if (sha256 == null || !sha256.matches("[0-9a-f]{64}")) throw new IllegalArgumentException("invalid deck hash");
        // A null image becomes empty, which gives byteSize 0, and replace skips such decks; the
        // array is copied on the way in and out, so callers cannot change the stored bytes.
        png = png == null ? new byte[0] : Arrays.copyOf(png, png.length);
    }

    @Override
    public byte[] png() {
        return Arrays.copyOf(png, png.length);
    }

    public int byteSize() {
        return png.length;
    }
}
