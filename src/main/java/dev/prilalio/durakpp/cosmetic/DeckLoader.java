/*
 * Loads server-side custom card decks from a config folder. It first writes an instruction text, a
 * metadata example and a PNG template into the root, then scans the root's immediate subfolders in
 * name order. Each folder whose name passes DeckCatalog.sanitizeDeckId and is not built in must
 * hold a regular deck.png that fits the size quotas and passes validAtlas. An optional deck.json
 * supplies the name and author. Each accepted deck becomes a DeckDefinition carrying its id, name,
 * author, SHA-256 hex and raw PNG bytes.
 */
package dev.prilalio.durakpp.cosmetic;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

/**
 * Static-only utility; the private constructor blocks instantiation.
 */
public final class DeckLoader {
    /**
     * Rewritten with README on every load, so edits to this file do not survive a restart.
     */
    public static final String INSTRUCTION_FILE =
            "КАК_ДОБАВИТЬ_КОЛОДУ.txt";
    /**
     * Written only when absent, so a user's edited copy is kept.
     */
    public static final String METADATA_TEMPLATE_FILE =
            "deck.json.example";
    /**
     * Copied from ATLAS_TEMPLATE_RESOURCE only when no file of this name exists yet.
     */
    public static final String ATLAS_TEMPLATE_FILE =
            "ШАБЛОН_КОЛОДЫ.png";
    private static final String ATLAS_TEMPLATE_RESOURCE =
            "/assets/durakpp/textures/gui/deck_template.png";
    /**
     * The limits in this text are plain prose and are not read from the DeckCatalog constants that
     * enforce them, so a change to one needs the other updated too.
     */
    public static final String README = """
            BLOCKTOP GAMES 2.0 — КАК ДОБАВИТЬ СВОЮ КОЛОДУ ДЛЯ ДУРАКА
            ========================================================

            1. Откройте папку:
               config/blocktop-games/decks/

            2. Скопируйте файл ШАБЛОН_КОЛОДЫ.png в отдельную папку колоды, например:
               config/blocktop-games/decks/my_deck/deck.png

               Имя папки является внутренним ID колоды. Разрешены только:
               строчные латинские буквы a-z, цифры 0-9, точка, дефис и подчёркивание.
               Максимальная длина — 64 символа. ID default и anime зарезервированы встроенными колодами.

            3. Нарисуйте карты поверх ячеек шаблона, не меняя размер и расположение ячеек.

               Требования к deck.png:
               - формат PNG;
               - размер строго 256 x 128 пикселей;
               - размер файла не более 512 КиБ;
               - четыре строки высотой по 32 пикселя:
                   0-31   — трефы;
                   32-63  — бубны;
                   64-95  — червы;
                   96-127 — пики;
               - первые 13 столбцов — карты размером 18 x 32 пикселя:
                   2, 3, 4, 5, 6, 7, 8, 9, 10, валет, дама, король, туз;
               - рубашка находится в столбце 14: x=234..251;
               - последние четыре пикселя x=252..255 не используются.

            4. При желании создайте рядом файл deck.json в кодировке UTF-8:

               {
                 "name": "Название колоды",
                 "author": "Автор или название сервера"
               }

               Готовый пример находится в файле deck.json.example.
               Размер deck.json не должен превышать 8 КиБ.

            5. Перезапустите сервер после добавления, замены или удаления колоды.

            Сервер проверит атлас и добавит корректную колоду в меню «Blocktop Games → Косметика».
            Клиенты автоматически получат проверенный PNG и сохранят его в кэш по SHA-256.
            Обновлять мод или устанавливать отдельный ресурспак игрокам не требуется.

            Ограничения и безопасность:
            - максимум 64 серверные колоды;
            - максимум 16 МиБ на все серверные колоды;
            - символические ссылки и файлы неправильного формата не загружаются;
            - причина отклонения колоды записывается в журнал сервера;
            - используйте только изображения, на которые у вас есть права.

            Готовая структура:

            config/blocktop-games/decks/
            ├─ КАК_ДОБАВИТЬ_КОЛОДУ.txt
            ├─ ШАБЛОН_КОЛОДЫ.png
            ├─ deck.json.example
            └─ my_deck/
               ├─ deck.png
               └─ deck.json
            """;
    public static final String METADATA_TEMPLATE = """
            {
              "name": "Название колоды",
              "author": "Автор или название сервера"
            }
            """;

    private DeckLoader() {
    }

    /**
     * Per-deck problems go to warning and the folder is skipped, but an I/O error from Files.size
     * or a read propagates and aborts the whole load. The returned list is unmodifiable.
     */
    public static List<DeckDefinition> load(Path root, Consumer<String> warning)
            throws IOException {

        // A null callback becomes a no-op, so later code can call warn unconditionally.
        Consumer<String> warn = warning == null ? ignored -> {} : warning;
        Files.createDirectories(root);

        // The absolute, normalized root is the base for the startsWith containment checks on each
        // deck's files.
        Path normalizedRoot = root.toAbsolutePath().normalize();

        writeGeneratedFile(normalizedRoot.resolve(INSTRUCTION_FILE),
                README, true, warn);

        writeGeneratedFile(normalizedRoot.resolve(METADATA_TEMPLATE_FILE),
                METADATA_TEMPLATE, false, warn);

        writeAtlasTemplate(normalizedRoot.resolve(ATLAS_TEMPLATE_FILE), warn);

        ArrayList<DeckDefinition> result = new ArrayList<>();
        int totalBytes = 0;

        // Files.list is not recursive, so only direct children are examined; try-with-resources
        // closes the directory handle.
        try (Stream<Path> children = Files.list(normalizedRoot)) {
            // Sorting by String order gives a deterministic scan (uppercase sorts before
            // lowercase). Once the deck cap is reached, folders later in this order are never
            // examined.
            List<Path> directories = children
                    .sorted(Comparator.comparing(path -> path.getFileName().toString()))
                    .toList();

            for (Path directory : directories) {
                // Only accepted decks count toward the cap; rejected folders do not use up a slot.
                if (result.size() >= DeckCatalog.MAX_DECKS) {
                    break;
                }

                // The generated template files land here as plain files and are skipped without a
                // warning.
                if (!Files.isDirectory(directory, LinkOption.NOFOLLOW_LINKS)
                        || Files.isSymbolicLink(directory)) {
                    continue;
                }

                // A null result means the folder name is not an acceptable id.
                String id = DeckCatalog.sanitizeDeckId(
                        directory.getFileName().toString());

                if (id == null || DeckCatalog.isBuiltIn(id)) {
                    warn.accept("ignored invalid/reserved deck folder: "
                            + directory.getFileName());
                    continue;
                }

                // Normalizing and then checking startsWith keeps the resolved path inside the
                // root.
                Path pngPath = directory.resolve("deck.png").normalize();

                if (!pngPath.startsWith(normalizedRoot)
                        || Files.isSymbolicLink(pngPath)
                        || !Files.isRegularFile(pngPath, LinkOption.NOFOLLOW_LINKS)) {
                    warn.accept("deck " + id + " has no regular deck.png");
                    continue;
                }

                // The size is checked before reading, so an oversized file is never loaded into
                // memory. The total is compared as MAX_TOTAL_BYTES - size rather than totalBytes + size,
                // which cannot overflow. Example: with 16 MiB - 100 KiB already used, a 200 KiB
                // atlas is skipped, but a later 50 KiB one still fits.
                long size = Files.size(pngPath);

                // 512 KiB per atlas, 16 MiB for all server decks together
                if (size <= 0L
                        || size > DeckCatalog.MAX_DECK_BYTES
                        || totalBytes > DeckCatalog.MAX_TOTAL_BYTES - size) {
                    warn.accept("deck " + id + " exceeds size quota");
                    continue;
                }

                // validAtlas re-checks the length against MAX_DECK_BYTES, which also covers a file
                // that grew after Files.size was read.
                byte[] png = Files.readAllBytes(pngPath);

                if (!validAtlas(png)) {
                    warn.accept("deck " + id
                            + " is not a valid 256x128 PNG atlas");
                    continue;
                }

                // These defaults remain when deck.json is missing, too large, a link or
                // unparsable.
                String name = id;
                String author = "";

                Path metadata = directory.resolve("deck.json").normalize();

                // A deck.json over 8192 bytes (8 KiB) or behind a symbolic link is ignored
                // silently, with no warning.
                if (metadata.startsWith(normalizedRoot)
                        && !Files.isSymbolicLink(metadata)
                        && Files.isRegularFile(metadata, LinkOption.NOFOLLOW_LINKS)
                        && Files.size(metadata) <= 8192L) {
                    // An empty file, text that is not UTF-8 or a non-object top level throws here
                    // and falls back to the defaults. Numeric or boolean values are taken in their
                    // string form.
                    try {
                        JsonObject json = JsonParser.parseString(
                                Files.readString(metadata, StandardCharsets.UTF_8)
                        ).getAsJsonObject();

                        // isJsonPrimitive rejects objects, arrays and JSON null, so "name": null
                        // keeps the folder id. An empty string is accepted as is.
                        if (json.has("name") && json.get("name").isJsonPrimitive()) {
                            name = json.get("name").getAsString();
                        }

                        if (json.has("author") && json.get("author").isJsonPrimitive()) {
                            author = json.get("author").getAsString();
                        }
                    } catch (IOException | RuntimeException exception) {
                        warn.accept("deck " + id
                                + " has invalid deck.json; folder name is used");
                    }
                }

                // The hash is taken from the exact bytes that were validated and stored.
                result.add(new DeckDefinition(
                        id,
                        name,
                        author,
                        sha256(png),
                        png
                ));

                // The quota counts the bytes actually read rather than the earlier Files.size
                // value.
                totalBytes += png.length;
            }
        }

        return List.copyOf(result);
    }

    /**
     * An existing regular file is left untouched. A link or a non-regular entry only triggers a
     * warning. A missing or invalid bundled resource throws an IOException, which aborts load.
     */
    private static void writeAtlasTemplate(Path path, Consumer<String> warning)
            throws IOException {

        if (Files.exists(path, LinkOption.NOFOLLOW_LINKS)) {
            if (Files.isSymbolicLink(path)
                    || !Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS)) {
                warning.accept("could not create atlas template: "
                        + path.getFileName());
            }

            return;
        }

        // The leading slash makes this an absolute classpath lookup; a null stream means the
        // resource is not packaged.
        try (InputStream stream = DeckLoader.class
                .getResourceAsStream(ATLAS_TEMPLATE_RESOURCE)) {

            if (stream == null) {
                throw new IOException("missing bundled atlas template");
            }

            byte[] png = stream.readAllBytes();

            // The bundled template goes through the same check as user decks, so users never
            // receive a copy that would itself be rejected.
            if (!validAtlas(png)) {
                throw new IOException("bundled atlas template is invalid");
            }

            Files.write(path, png);
        }
    }

    /**
     * With overwrite true, an existing regular file is replaced on each call; with false, it is
     * kept. A link or non-regular entry is never written through.
     */
    private static void writeGeneratedFile(
            Path path,
            String text,
            boolean overwrite,
            Consumer<String> warning
    ) throws IOException {

        if (Files.exists(path, LinkOption.NOFOLLOW_LINKS)) {
            if (Files.isSymbolicLink(path)
                    || !Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS)) {
                warning.accept("could not create instruction file: "
                        + path.getFileName());
                return;
            }

            if (!overwrite) {
                return;
            }
        }

        // Explicit UTF-8 keeps the Cyrillic text intact; the call creates the file or truncates an
        // existing one.
        Files.writeString(path, text, StandardCharsets.UTF_8);
    }

    /**
     * Cheap header checks run before the full decode. The 33-byte minimum is 8 signature bytes
     * plus a 4-byte chunk length, a 4-byte type, 13 IHDR data bytes and a 4-byte CRC, which also
     * keeps every readInt offset used here in bounds.
     */
    public static boolean validAtlas(byte[] png) {
        if (png == null
                || png.length < 33
                || png.length > DeckCatalog.MAX_DECK_BYTES) {
            return false;
        }

        // The fixed 8-byte PNG file signature.
        byte[] signature = {
                (byte) 0x89, 'P', 'N', 'G',
                '\r', '\n', 0x1A, '\n'
        };

        for (int i = 0; i < signature.length; i++) {
            if (png[i] != signature[i]) {
                return false;
            }
        }

        // first chunk must be a 13-byte IHDR
        if (readInt(png, 8) != 13
                || png[12] != 'I'
                || png[13] != 'H'
                || png[14] != 'D'
                || png[15] != 'R') {
            return false;
        }

        // Width and height sit big-endian at offsets 16 and 20. Comparing them before ImageIO.read
        // means an image of the wrong size is rejected without being decoded.
        if (readInt(png, 16) != DeckCatalog.ATLAS_WIDTH
                || readInt(png, 20) != DeckCatalog.ATLAS_HEIGHT) {
            return false;
        }

        try {
            // ImageIO.read returns null when no reader accepts the data. Any decode exception also
            // counts as invalid, and the decoded size is checked again.
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));

            return image != null
                    && image.getWidth() == DeckCatalog.ATLAS_WIDTH
                    && image.getHeight() == DeckCatalog.ATLAS_HEIGHT;
        } catch (IOException | RuntimeException exception) {
            return false;
        }
    }

    /**
     * Reads a big-endian 32-bit int. The & 0xff stops sign extension, so bytes 00 00 01 00 give
     * 256. The caller must ensure offset + 3 is in bounds.
     */
    private static int readInt(byte[] data, int offset) {
        return ((data[offset] & 0xff) << 24)
                | ((data[offset + 1] & 0xff) << 16)
                | ((data[offset + 2] & 0xff) << 8)
                | (data[offset + 3] & 0xff);
    }

    /**
     * Returns 64 lowercase hex characters for the 32-byte digest. Every Java platform must provide
     * SHA-256, so the catch only wraps an unexpected environment.
     */
    public static String sha256(byte[] data) {
        try {
            return HexFormat.of().formatHex(
                    MessageDigest.getInstance("SHA-256").digest(data)
            );
        } catch (NoSuchAlgorithmException exception) {
            throw new IllegalStateException("SHA-256 unavailable", exception);
        }
    }
}
