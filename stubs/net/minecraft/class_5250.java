// Stand-in for Minecraft's MutableText (class_5250): a text's content, appended siblings and formatting.
package net.minecraft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public final class class_5250 implements class_2561 {
    // Exactly one of literal and key is set.
    final String literal;
    final String key;
    final Object[] args;
    final List<class_2561> siblings = new ArrayList<>();
    final List<class_124> formatting = new ArrayList<>();

    class_5250(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    public class_5250 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    public class_5250 method_27693(String literal) {
        return method_10852(class_2561.method_43470(literal));
    }

    public class_5250 method_27692(class_124 format) {
        // Each distinct formatting is appended to a list, so a second color sits beside the first
        // instead of replacing it as the game's style does.
        if (!formatting.contains(format)) formatting.add(format);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder();
        if (literal != null) {
            out.append(literal);
        } else {
            // No translation is looked up, unlike the game: a key with arguments 1 and 2 reads as
            // key[1, 2].
            out.append(key);
            if (args.length > 0) {
                out.append('[');
                for (int i = 0; i < args.length; i++) {
                    if (i > 0) out.append(", ");
                    out.append(args[i] instanceof class_2561 text ? text.getString() : String.valueOf(args[i]));
                }
                out.append(']');
            }
        }
        for (class_2561 sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }

    @Override
    public class_5481 method_30937() {
        String string = getString();
        return new class_5481() {
            @Override
            public String toString() {
                return string;
            }
        };
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_5250 t && Objects.equals(literal, t.literal) && Objects.equals(key, t.key)
                && Arrays.equals(args, t.args) && siblings.equals(t.siblings) && formatting.equals(t.formatting);
    }

    @Override
    public int hashCode() {
        return Objects.hash(literal, key, Arrays.hashCode(args), siblings, formatting);
    }

    @Override
    public String toString() {
        return getString();
    }
}
