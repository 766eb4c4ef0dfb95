// Stand-in for Minecraft's ItemGroup (class_1761): a creative inventory tab; here only the entries its
// contents are added to.
package net.minecraft;

public final class class_1761 {
    private class_1761() {}

    public interface class_7704 {
        /** Adds the stack at the end of the tab. */
        void method_45420(class_1799 stack);
    }
}
