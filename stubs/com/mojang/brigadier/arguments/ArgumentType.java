// Stand-in (stubs/) for Brigadier's ArgumentType.
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {
    /** The value of one typed word, or null when it does not fit. */
    T parse(String word);
}
