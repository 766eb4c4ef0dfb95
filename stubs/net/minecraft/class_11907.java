// Stand-in for Minecraft's input passed to a pressed widget (class_11907): the click or key that pressed it.
package net.minecraft;

public interface class_11907 {}
