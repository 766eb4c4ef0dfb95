// Stand-in for Minecraft's Formatting (class_124): chat colours applied to texts.
package net.minecraft;

public enum class_124 {
    field_1061("red");

    private final String name;

    class_124(String name) {
        this.name = name;
    }

    public String method_537() { return name; }

    public static class_124 method_533(String name) {
        for (class_124 f : values()) {
            if (f.name.equalsIgnoreCase(name)) return f;
        }
        return null;
    }
}
