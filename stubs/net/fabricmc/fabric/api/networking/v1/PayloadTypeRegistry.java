// Stand-in for Fabric's PayloadTypeRegistry: the codec of each payload id, one registry per direction.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.Unpooled;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public final class PayloadTypeRegistry {
    private static final PayloadTypeRegistry C2S = new PayloadTypeRegistry();
    private static final PayloadTypeRegistry S2C = new PayloadTypeRegistry();

    private final Map<class_8710.class_9154<?>, class_9139<? super class_2540, ?>> codecs = new ConcurrentHashMap<>();

    private PayloadTypeRegistry() {}

    public static PayloadTypeRegistry playC2S() {
        return C2S;
    }

    public static PayloadTypeRegistry playS2C() {
        return S2C;
    }

    /**
     * Returns nothing, unlike Fabric's register, which hands back the payload's type paired with
     * its codec.
     */
    public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super class_2540, T> codec) {
        if (codecs.putIfAbsent(id, codec) != null) throw new IllegalArgumentException("Payload type already registered: " + id);
    }

    /** Host side: writes the payload with its codec and reads it back, as a connection does. */
    @SuppressWarnings("unchecked")
    public class_8710 transfer(class_8710 payload) {
        class_9139<? super class_2540, ?> codec = codecs.get(payload.method_56479());
        if (codec == null) throw new IllegalArgumentException("Payload type not registered: " + payload.method_56479());
        class_2540 buf = new class_2540(Unpooled.buffer());
        ((class_9139<class_2540, class_8710>) codec).encode(buf, payload);
        return ((class_9139<class_2540, class_8710>) codec).decode(buf);
    }
}
