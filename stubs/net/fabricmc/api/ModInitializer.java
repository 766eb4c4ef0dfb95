// Stand-in for Fabric's ModInitializer: the common entry point of a mod, run once at start.
package net.fabricmc.api;

@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
