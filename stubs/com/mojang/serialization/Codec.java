// Stand-in for DataFixerUpper's Codec: encodes values to and decodes them from any DynamicOps format.
// The prefix argument of encode is accepted and ignored; decode returns the input as the pair's second.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;

public interface Codec<A> {
    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        return encode(input, ops, ops.empty());
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return decode(ops, input).map(Pair::getFirst);
    }

    Codec<Integer> INT = number("int", Number::intValue, (ops, v) -> ops.createInt(v));
    Codec<Long> LONG = number("long", Number::longValue, (ops, v) -> ops.createLong(v));
    Codec<Float> FLOAT = number("float", Number::floatValue, (ops, v) -> ops.createFloat(v));
    Codec<Double> DOUBLE = number("double", Number::doubleValue, (ops, v) -> ops.createDouble(v));
    Codec<Byte> BYTE = number("byte", Number::byteValue, (ops, v) -> ops.createByte(v));

    Codec<Boolean> BOOL = new Codec<>() {
        public <T> DataResult<T> encode(Boolean input, DynamicOps<T> ops, T prefix) {
            return DataResult.success(ops.createBoolean(input));
        }

        public <T> DataResult<Pair<Boolean, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getBooleanValue(input).map(v -> Pair.of(v, input));
        }

        public String toString() {
            return "Bool";
        }
    };

    Codec<String> STRING = new Codec<>() {
        public <T> DataResult<T> encode(String input, DynamicOps<T> ops, T prefix) {
            return DataResult.success(ops.createString(input));
        }

        public <T> DataResult<Pair<String, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input).map(v -> Pair.of(v, input));
        }

        public String toString() {
            return "String";
        }
    };

    @SuppressWarnings("unchecked")
    private static <N extends Number> Codec<N> number(String name, Function<Number, N> narrow,
                                                      BiFunction<DynamicOps<Object>, N, Object> writer) {
        return new Codec<>() {
            public <T> DataResult<T> encode(N input, DynamicOps<T> ops, T prefix) {
                return DataResult.success((T) writer.apply((DynamicOps<Object>) ops, input));
            }

            public <T> DataResult<Pair<N, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getNumberValue(input).map(v -> Pair.of(narrow.apply(v), input));
            }

            // toString gives the name exactly as passed, in lower case such as int, while
            // DataFixerUpper's number codecs print a capitalised name such as Int.
            public String toString() {
                return name;
            }
        };
    }

    static Codec<Integer> intRange(int min, int max) {
        return INT.validate(v -> v >= min && v <= max ? DataResult.success(v)
                : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]"));
    }

    @SuppressWarnings("unchecked")
    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                  Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        return new Codec<>() {
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return ((DataResult<A>) from.apply(input)).flatMap(a -> self.encode(a, ops, prefix));
            }

            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).flatMap(p -> ((DataResult<S>) to.apply(p.getFirst()))
                        .map(s -> Pair.of(s, p.getSecond())));
            }

            public String toString() {
                return self + "[mapped]";
            }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    default Codec<A> validate(Function<A, DataResult<A>> check) {
        return flatXmap(check, check);
    }

    /** Decoding fails on the first element that fails; the decoded list is unmodifiable. */
    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return new Codec<>() {
            public <T> DataResult<T> encode(List<A> input, DynamicOps<T> ops, T prefix) {
                List<T> out = new ArrayList<>(input.size());
                for (A element : input) {
                    DataResult<T> r = self.encodeStart(ops, element);
                    if (r instanceof DataResult.Error<T> e) return DataResult.error(e.messageSupplier());
                    out.add(r.getOrThrow());
                }
                return DataResult.success(ops.createList(out.stream()));
            }

            public <T> DataResult<Pair<List<A>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(stream -> {
                    List<A> out = new ArrayList<>();
                    for (T element : (Iterable<T>) stream::iterator) {
                        DataResult<A> r = self.parse(ops, element);
                        if (r instanceof DataResult.Error<A> e) return DataResult.error(e.messageSupplier());
                        out.add(r.getOrThrow());
                    }
                    return DataResult.success(Pair.of(Collections.unmodifiableList(out), input));
                });
            }

            public String toString() {
                return "ListCodec[" + self + "]";
            }
        };
    }

    /** Keys must encode to strings. The decoded map keeps the input order and is unmodifiable. */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return new Codec<>() {
            public <T> DataResult<T> encode(Map<K, V> input, DynamicOps<T> ops, T prefix) {
                Map<String, T> out = new LinkedHashMap<>();
                for (Map.Entry<K, V> entry : input.entrySet()) {
                    DataResult<String> key = keyCodec.encodeStart(ops, entry.getKey()).flatMap(ops::getStringValue);
                    if (key instanceof DataResult.Error<String> e) return DataResult.error(e.messageSupplier());
                    DataResult<T> value = valueCodec.encodeStart(ops, entry.getValue());
                    if (value instanceof DataResult.Error<T> e) return DataResult.error(e.messageSupplier());
                    out.put(key.getOrThrow(), value.getOrThrow());
                }
                return DataResult.success(ops.createMap(out));
            }

            public <T> DataResult<Pair<Map<K, V>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(entries -> {
                    Map<K, V> out = new LinkedHashMap<>();
                    for (Map.Entry<String, T> entry : entries.entrySet()) {
                        DataResult<K> key = keyCodec.parse(ops, ops.createString(entry.getKey()));
                        if (key instanceof DataResult.Error<K> e) return DataResult.error(e.messageSupplier());
                        DataResult<V> value = valueCodec.parse(ops, entry.getValue());
                        if (value instanceof DataResult.Error<V> e) return DataResult.error(e.messageSupplier());
                        out.put(key.getOrThrow(), value.getOrThrow());
                    }
                    return DataResult.success(Pair.of(Collections.unmodifiableMap(out), input));
                });
            }

            public String toString() {
                return "UnboundedMapCodec[" + keyCodec + " -> " + valueCodec + "]";
            }
        };
    }

    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> out) {
                return self.encodeStart(ops, input).map(value -> {
                    out.put(name, value);
                    return out;
                });
            }

            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                if (value == null) return DataResult.error(() -> "No key " + name + " in " + input);
                return self.parse(ops, value);
            }
        };
    }

    /** An absent key gives empty; a present value that fails to decode is an error. */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            public <T> DataResult<Map<String, T>> encode(Optional<A> input, DynamicOps<T> ops, Map<String, T> out) {
                if (input.isEmpty()) return DataResult.success(out);
                return self.encodeStart(ops, input.get()).map(value -> {
                    out.put(name, value);
                    return out;
                });
            }

            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                return value == null ? DataResult.success(Optional.empty()) : self.parse(ops, value).map(Optional::of);
            }
        };
    }

    /** An absent key gives the default; a value equal to the default is not written. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(o -> o.orElse(defaultValue),
                a -> Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }

    /** The map codec chosen by the type (stored under typeKey) writes the rest of the same map. */
    @SuppressWarnings("unchecked")
    default <E> Codec<E> dispatch(String typeKey, Function<? super E, ? extends A> type,
                                  Function<? super A, ? extends MapCodec<? extends E>> codec) {
        Codec<A> self = this;
        return new MapCodec<E>() {
            public <T> DataResult<Map<String, T>> encode(E input, DynamicOps<T> ops, Map<String, T> out) {
                A key = type.apply(input);
                return self.encodeStart(ops, key).flatMap(encodedKey -> {
                    out.put(typeKey, encodedKey);
                    return ((MapCodec<E>) codec.apply(key)).encode(input, ops, out);
                });
            }

            public <T> DataResult<E> decode(DynamicOps<T> ops, Map<String, T> input) {
                T encodedKey = input.get(typeKey);
                if (encodedKey == null) return DataResult.error(() -> "No key " + typeKey + " in " + input);
                return self.parse(ops, encodedKey).flatMap(key -> ((MapCodec<E>) codec.apply(key)).decode(ops, input));
            }
        }.codec();
    }
}
