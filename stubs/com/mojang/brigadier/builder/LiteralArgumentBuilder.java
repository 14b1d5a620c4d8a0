// Stand-in (stubs/) for Brigadier's LiteralArgumentBuilder.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.context.CommandContext;

import java.util.List;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    public LiteralArgumentBuilder(String literal) { super(literal); }

    @Override
    public Object parse(String word) { return name.equals(word) ? word : null; }

    @Override
    public List<String> suggest(CommandContext<S> context, String partial) {
        // Case-sensitive here; Brigadier matches suggestion prefixes ignoring case.
        return name.startsWith(partial) ? List.of(name) : List.of();
    }
}
