// Stand-in for Minecraft's EntityRenderState (class_10017): what an entity renderer extracts each frame.
package net.minecraft;

public class class_10017 {}
