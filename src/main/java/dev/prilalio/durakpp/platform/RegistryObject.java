package dev.prilalio.durakpp.platform;

import java.util.Objects;
import java.util.function.Supplier;

/**
 * A lazy holder for a registered object. The supplier runs on the first {@link #get()}, so holders
 * may sit in static fields that are built before registration has happened.
 */
public final class RegistryObject<T> {
    private final Supplier<T> supplier;
    private T value;

    public RegistryObject(Supplier<T> supplier) {
        this.supplier = Objects.requireNonNull(supplier, "supplier");
    }

    public T get() {
        if (value == null) value = Objects.requireNonNull(supplier.get(), "registry object");
        return value;
    }
}
