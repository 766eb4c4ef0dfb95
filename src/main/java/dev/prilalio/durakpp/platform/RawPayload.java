package dev.prilalio.durakpp.platform;

import io.netty.buffer.Unpooled;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * The bytes of one packet on one channel. The packet classes write and read their own layouts, so
 * the payload only carries what they wrote, unchanged.
 */
public record RawPayload(class_8710.class_9154<RawPayload> type, byte[] data) implements class_8710 {

    public static class_8710.class_9154<RawPayload> typeOf(class_2960 channel) {
        return new class_8710.class_9154<>(channel);
    }

    /** Writes the bytes as they are; reading takes every byte left in the buffer. */
    public static class_9139<class_2540, RawPayload> codec(class_8710.class_9154<RawPayload> type) {
        return class_9139.method_56438(
                (payload, buf) -> buf.method_52980(payload.data, 0, payload.data.length),
                buf -> {
                    byte[] data = new byte[buf.readableBytes()];
                    buf.method_52979(data);
                    return new RawPayload(type, data);
                });
    }

    /** Takes the readable bytes of a buffer that a packet class has written. */
    public static RawPayload of(class_2960 channel, class_2540 buf) {
        byte[] data = new byte[buf.readableBytes()];
        buf.method_52979(data);
        return new RawPayload(typeOf(channel), data);
    }

    public class_2540 buffer() {
        return new class_2540(Unpooled.wrappedBuffer(data));
    }

    @Override
    public class_8710.class_9154<RawPayload> method_56479() {
        return type;
    }
}
