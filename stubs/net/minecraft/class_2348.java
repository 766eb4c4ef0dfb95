// Stand-in for Minecraft's SimpleDefaultedRegistry (class_2348): unknown ids give the default entry,
// unregistered values the default id; getOptionalValue still gives empty for an unknown id.
package net.minecraft;

public class class_2348<T> extends class_2370<T> implements class_7922<T> {
    private final class_2960 defaultId;

    public class_2348(String name, class_2960 defaultId) {
        super(name);
        this.defaultId = defaultId;
    }

    @Override
    public class_2960 method_10221(T value) {
        class_2960 id = super.method_10221(value);
        return id == null ? defaultId : id;
    }

    @Override
    public T method_63535(class_2960 id) {
        T value = super.method_63535(id);
        return value == null ? super.method_63535(defaultId) : value;
    }
}
