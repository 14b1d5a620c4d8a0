// Stand-in (stubs/) for Brigadier's StringArgumentType: a plain word or a "quoted string".
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public class StringArgumentType implements ArgumentType<String> {
    public static StringArgumentType string() { return new StringArgumentType(); }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(String word) {
        if (word.length() > 1 && word.startsWith("\"") && word.endsWith("\"")) {
            return word.substring(1, word.length() - 1);
        }
        // Any quote-free word passes; Brigadier's unquoted words allow only letters, digits and
        // _-.+
        return word.isEmpty() || word.contains("\"") ? null : word;
    }
}
