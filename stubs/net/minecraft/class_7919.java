// Stand-in for Minecraft's Tooltip (class_7919): a widget's hover text (not kept: nothing draws it).
package net.minecraft;

public final class class_7919 {
    private class_7919() {
    }

    public static class_7919 method_47407(class_2561 message) {
        return new class_7919();
    }
}
