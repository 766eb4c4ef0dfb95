// Stand-in for Minecraft's camera render state (class_12075): the camera as the renderers see it.
package net.minecraft;

import org.joml.Quaternionf;

public class class_12075 {
    /** The camera's orientation. */
    public Quaternionf field_63081 = new Quaternionf();
}
