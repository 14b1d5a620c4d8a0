// Stand-in (stubs/) for Brigadier's CommandDispatcher: walks the registered nodes word by word.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = new LiteralArgumentBuilder<>("");

    public void register(LiteralArgumentBuilder<S> command) { root.then(command); }

    /**
     * Unknown or unfinished input throws IllegalArgumentException here; Brigadier throws
     * CommandSyntaxException.
     */
    public int execute(String input, S source) {
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = walk(words(input), arguments);
        if (node == null || node.command == null) {
            throw new IllegalArgumentException("Unknown or incomplete command: " + input);
        }
        return node.command.run(new CommandContext<>(source, arguments));
    }

    /** What may follow the last, partly typed word of the input. */
    public List<String> getCompletionSuggestions(String input, S source) {
        List<String> words = words(input);
        String partial = words.remove(words.size() - 1);
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = walk(words, arguments);
        List<String> suggestions = new ArrayList<>();
        if (node != null) {
            CommandContext<S> context = new CommandContext<>(source, arguments);
            for (ArgumentBuilder<S, ?> child : node.children) suggestions.addAll(child.suggest(context, partial));
        }
        return suggestions;
    }

    private ArgumentBuilder<S, ?> walk(List<String> words, Map<String, Object> arguments) {
        ArgumentBuilder<S, ?> node = root;
        for (String word : words) {
            ArgumentBuilder<S, ?> next = null;
            // The first child that accepts the word wins, in registration order; Brigadier tries
            // every relevant child and keeps the best parse.
            for (ArgumentBuilder<S, ?> child : node.children) {
                Object value = child.parse(word);
                if (value != null) {
                    arguments.put(child.name, value);
                    next = child;
                    break;
                }
            }
            if (next == null) return null;
            node = next;
        }
        return node;
    }

    /** Splits at spaces outside double quotes; the last word may be empty. */
    private static List<String> words(String input) {
        List<String> words = new ArrayList<>();
        StringBuilder word = new StringBuilder();
        boolean quoted = false;
        for (char c : input.toCharArray()) {
            if (c == ' ' && !quoted) {
                words.add(word.toString());
                word.setLength(0);
            } else {
                if (c == '"') quoted = !quoted;
                word.append(c);
            }
        }
        words.add(word.toString());
        return words;
    }
}
