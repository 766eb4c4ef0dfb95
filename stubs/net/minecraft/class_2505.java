// Stand-in for Minecraft's NbtSizeTracker (class_2505): limits the bytes and the nesting depth read from
// binary NBT. Bytes are counted as read from the stream (type ids, lengths, names, payloads).
package net.minecraft;

public class class_2505 {
    private final long maxBytes;
    private final int maxDepth;
    private long allocatedBytes;
    private int depth;

    public class_2505(long maxBytes, int maxDepth) {
        this.maxBytes = maxBytes;
        this.maxDepth = maxDepth;
    }

    /** add: throws once more than the maximum has been read. */
    public void method_48004(long bytes) {
        allocatedBytes += bytes;
        if (allocatedBytes > maxBytes) {
            throw new IllegalArgumentException("Tried to read NBT tag that was too big; tried to allocate: "
                    + allocatedBytes + " bytes where max allowed: " + maxBytes);
        }
    }

    /** pushStack: throws when nested deeper than the maximum. */
    public void method_53900() {
        if (depth >= maxDepth) {
            throw new IllegalArgumentException("Tried to read NBT tag with too high complexity, depth > " + maxDepth);
        }
        depth++;
    }

    /** popStack */
    public void method_53901() {
        depth--;
    }
}
