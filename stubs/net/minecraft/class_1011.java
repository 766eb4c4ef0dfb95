// Stand-in for Minecraft's NativeImage (class_1011): a decoded PNG; only its size is kept.
package net.minecraft;

import java.io.IOException;
import java.nio.ByteBuffer;

public class class_1011 implements AutoCloseable {
    private static final byte[] SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};

    private final int width;
    private final int height;

    private class_1011(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Reads a PNG's header; anything that is not a PNG with a valid header fails. */
    public static class_1011 method_49277(byte[] png) throws IOException {
        if (png.length < 24) throw new IOException("Not a PNG: too short");
        for (int i = 0; i < SIGNATURE.length; i++) {
            if (png[i] != SIGNATURE[i]) throw new IOException("Not a PNG: bad signature");
        }
        ByteBuffer header = ByteBuffer.wrap(png, 8, 16);
        int length = header.getInt();
        int type = header.getInt();
        if (length != 13 || type != 0x49484452) throw new IOException("Not a PNG: no IHDR chunk");
        int width = header.getInt();
        int height = header.getInt();
        if (width <= 0 || height <= 0) throw new IOException("Bad PNG size " + width + "x" + height);
        return new class_1011(width, height);
    }

    public int method_4307() {
        return width;
    }

    public int method_4323() {
        return height;
    }

    @Override
    public void close() {}
}
