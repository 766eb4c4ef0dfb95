// Stand-in for Minecraft's HeldItemContext (class_11566): what holds an item being drawn (in the game, an
// entity); nothing of it is read here.
package net.minecraft;

public interface class_11566 {}
