// Stand-in for Minecraft's RegistryWrapper (class_7225). Its WrapperLookup (class_7874) is passed along as
// the "registries" argument and holds nothing here: the host passes `new class_7225.class_7874() {}`.
package net.minecraft;

public interface class_7225 {
    interface class_7874 {
    }
}
