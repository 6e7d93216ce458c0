// Stand-in for Brigadier's com.mojang.brigadier.CommandDispatcher: keeps the command tree and runs a
// typed line through it. Tokens are separated by single spaces; a literal that matches the next token
// is taken over any argument; nodes whose requires(...) predicate refuses the source are invisible;
// the command of the node where the input ends is run. Errors: a single argument error is thrown
// as is, otherwise "Unknown or incomplete command" / "Incorrect argument for command".
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    public static final SimpleCommandExceptionType UNKNOWN_COMMAND =
            new SimpleCommandExceptionType(new LiteralMessage("Unknown or incomplete command"));
    public static final SimpleCommandExceptionType UNKNOWN_ARGUMENT =
            new SimpleCommandExceptionType(new LiteralMessage("Incorrect argument for command"));
    public static final SimpleCommandExceptionType EXPECTED_SEPARATOR = new SimpleCommandExceptionType(
            new LiteralMessage("Expected whitespace to end one argument, but found trailing data"));

    private final CommandNode<S> root = CommandNode.root();

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> built = command.build();
        root.addChild(built);
        return root.getChild(built.getName());
    }

    public CommandNode<S> getRoot() {
        return root;
    }

    /** Parses `input` (without a leading "/") for `source` and runs the matched command. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Parse<S> parse = parseNodes(root, new StringReader(input), source, new LinkedHashMap<>());
        StringReader at = new StringReader(input);
        at.setCursor(parse.cursor);
        if (parse.cursor < input.length()) {
            if (parse.errors.size() == 1) {
                throw parse.errors.get(0);
            }
            throw (parse.node == root ? UNKNOWN_COMMAND : UNKNOWN_ARGUMENT).createWithContext(at);
        }
        Command<S> command = parse.node.getCommand();
        if (command == null) {
            throw UNKNOWN_COMMAND.createWithContext(at);
        }
        // Runs only the command of the final node, once; Brigadier's dispatcher also follows
        // redirects and forks, which this stub does not.
        return command.run(new CommandContext<>(source, input, parse.arguments));
    }

    private record Parse<S>(CommandNode<S> node, Map<String, Object> arguments, int cursor,
                            List<CommandSyntaxException> errors) {
    }

    private Parse<S> parseNodes(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args) {
        Parse<S> best = null;
        List<CommandSyntaxException> errors = new ArrayList<>();
        for (CommandNode<S> child : relevantChildren(node, reader)) {
            if (!child.canUse(source)) {
                continue;
            }
            StringReader r = new StringReader(reader);
            Map<String, Object> a = new LinkedHashMap<>(args);
            try {
                child.parse(r, a);
                if (r.canRead() && r.peek() != ' ') {
                    throw EXPECTED_SEPARATOR.createWithContext(r);
                }
            } catch (CommandSyntaxException e) {
                errors.add(e);
                continue;
            }
            Parse<S> candidate;
            if (r.canRead(2)) {
                r.skip();
                candidate = parseNodes(child, r, source, a);
            } else {
                candidate = new Parse<>(child, a, r.getCursor(), List.of());
            }
            if (best == null || candidate.cursor > best.cursor
                    || (candidate.cursor == best.cursor && candidate.errors.isEmpty() && !best.errors.isEmpty())) {
                best = candidate;
            }
        }
        return best != null ? best : new Parse<>(node, args, reader.getCursor(), errors);
    }

    private List<CommandNode<S>> relevantChildren(CommandNode<S> node, StringReader reader) {
        List<CommandNode<S>> arguments = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (child.isLiteral()) {
                if (child.matchesLiteral(reader)) {
                    return List.of(child);
                }
            } else {
                arguments.add(child);
            }
        }
        return arguments;
    }

    /**
     * Completions for the last (possibly partial or empty) token of `input`: matching literals and
     * the custom suggestions of argument nodes (RequiredArgumentBuilder.suggests).
     */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        List<Candidate<S>> candidates = new ArrayList<>();
        collectCandidates(root, new StringReader(input), source, new LinkedHashMap<>(), candidates);
        int start = -1;
        for (Candidate<S> c : candidates) {
            start = Math.max(start, c.start);
        }
        List<Suggestion> result = new ArrayList<>();
        for (Candidate<S> c : candidates) {
            if (c.start != start) {
                continue;
            }
            String remaining = input.substring(start);
            if (c.node.isLiteral()) {
                if (c.node.getName().toLowerCase(Locale.ROOT).startsWith(remaining.toLowerCase(Locale.ROOT))) {
                    result.add(new Suggestion(start, c.node.getName()));
                }
                continue;
            }
            SuggestionProvider<S> provider = c.node.getCustomSuggestions();
            // An argument node without custom suggestions offers nothing in this stub, whereas
            // Brigadier falls back to the argument type's own suggestions, such as true and false
            // for a boolean.
            if (provider == null) {
                continue;
            }
            try {
                // This stub waits on each provider's future in turn with join, whereas Brigadier
                // combines the futures and completes without blocking the caller.
                result.addAll(provider.getSuggestions(new CommandContext<>(source, input, c.arguments),
                        new SuggestionsBuilder(input, start)).join().getList());
            } catch (CommandSyntaxException e) {
                // A failing provider offers nothing.
            }
        }
        return CompletableFuture.completedFuture(new Suggestions(result));
    }

    private record Candidate<S>(CommandNode<S> node, int start, Map<String, Object> arguments) {
    }

    private void collectCandidates(CommandNode<S> node, StringReader reader, S source,
                                   Map<String, Object> args, List<Candidate<S>> out) {
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            StringReader r = new StringReader(reader);
            Map<String, Object> a = new LinkedHashMap<>(args);
            boolean complete;
            try {
                child.parse(r, a);
                complete = r.canRead() && r.peek() == ' ';
            } catch (CommandSyntaxException e) {
                complete = false;
            }
            if (complete) {
                r.skip();
                collectCandidates(child, r, source, a, out);
            } else {
                out.add(new Candidate<>(child, reader.getCursor(), args));
            }
        }
    }
}
