// Stand-in for Minecraft's Packet (class_2596): a message that a listener on the other side applies.
package net.minecraft;

public interface class_2596<T> {
    void method_11054(T listener);
}
