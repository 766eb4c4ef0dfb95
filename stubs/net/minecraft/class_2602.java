// Stand-in for Minecraft's ClientPlayPacketListener (class_2602): the client's handling of the packets the
// server sends here, block updates and block-entity updates.
package net.minecraft;

public interface class_2602 {
    void method_11136(class_2626 packet);

    void method_11094(class_2622 packet);
}
