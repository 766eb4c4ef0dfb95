// Stand-in for Minecraft's Text (class_2561): chat and GUI texts, literal or translatable with arguments.
// getString() renders a translatable text as its key, with its arguments in brackets when it has any.
package net.minecraft;

public interface class_2561 extends class_5348 {
    static class_5250 method_43470(String literal) {
        return new class_5250(literal, null, new Object[0]);
    }

    static class_5250 method_43471(String key) {
        return new class_5250(null, key, new Object[0]);
    }

    static class_5250 method_43469(String key, Object... args) {
        return new class_5250(null, key, args.clone());
    }

    static class_5250 method_43473() {
        return method_43470("");
    }

    class_5481 method_30937();
}
