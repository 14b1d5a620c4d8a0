// Stand-in (stubs/) for Brigadier's RequiredArgumentBuilder.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.List;

public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, T>> {
    private final ArgumentType<T> type;
    private SuggestionProvider<S> suggestions;

    public RequiredArgumentBuilder(String name, ArgumentType<T> type) {
        super(name);
        this.type = type;
    }

    public RequiredArgumentBuilder<S, T> suggests(SuggestionProvider<S> provider) {
        this.suggestions = provider;
        return this;
    }

    @Override
    public Object parse(String word) { return type.parse(word); }

    @Override
    public List<String> suggest(CommandContext<S> context, String partial) {
        // The typed partial is ignored: this builder carries no input, unlike Brigadier's, so
        // providers cannot filter by prefix.
        return suggestions == null ? List.of() : suggestions.getSuggestions(context, new SuggestionsBuilder()).join();
    }
}
