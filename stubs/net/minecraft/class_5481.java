// Stand-in for Minecraft's OrderedText (class_5481): a text prepared for drawing.
// Here toString() gives its plain string (what the drawing stand-ins measure).
package net.minecraft;

public interface class_5481 {
}
