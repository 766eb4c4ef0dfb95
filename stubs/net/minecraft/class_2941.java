// Stand-in for Minecraft's TrackedDataHandler (class_2941): how a tracked value of one type is copied on
// its way to a client.
package net.minecraft;

@FunctionalInterface
public interface class_2941<T> {
    /** copy */
    T method_12714(T value);
}
