// Stand-in for Brigadier's com.mojang.brigadier.tree.CommandNode (and its root, literal and argument
// kinds, folded into one class): a node of the command tree with its children, requirement,
// command and, for arguments, the argument type and custom suggestions.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

public class CommandNode<S> {
    public static final DynamicCommandExceptionType EXPECTED_LITERAL =
            new DynamicCommandExceptionType(name -> new LiteralMessage("Expected literal " + name));

    public enum Kind {
        ROOT, LITERAL, ARGUMENT
    }

    private final Kind kind;
    private final String name;
    private final ArgumentType<?> type;
    private final Predicate<S> requirement;
    private final SuggestionProvider<S> customSuggestions;
    private Command<S> command;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    public CommandNode(Kind kind, String name, ArgumentType<?> type, Command<S> command,
                       Predicate<S> requirement, SuggestionProvider<S> customSuggestions) {
        this.kind = kind;
        this.name = name;
        this.type = type;
        this.command = command;
        this.requirement = requirement;
        this.customSuggestions = customSuggestions;
    }

    public static <S> CommandNode<S> root() {
        return new CommandNode<>(Kind.ROOT, "", null, null, s -> true, null);
    }

    public Kind getKind() {
        return kind;
    }

    public boolean isLiteral() {
        return kind == Kind.LITERAL;
    }

    public String getName() {
        return name;
    }

    public ArgumentType<?> getType() {
        return type;
    }

    public Command<S> getCommand() {
        return command;
    }

    public Predicate<S> getRequirement() {
        return requirement;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    public SuggestionProvider<S> getCustomSuggestions() {
        return customSuggestions;
    }

    public Collection<CommandNode<S>> getChildren() {
        return Collections.unmodifiableCollection(children.values());
    }

    public CommandNode<S> getChild(String name) {
        return children.get(name);
    }

    /** Adds a child; a child with the same name is merged (its command replaced, children added). */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> existing = children.get(node.name);
        if (existing == null) {
            children.put(node.name, node);
            return;
        }
        if (node.command != null) {
            existing.command = node.command;
        }
        for (CommandNode<S> grandChild : node.children.values()) {
            existing.addChild(grandChild);
        }
    }

    /** True if this literal is the next token of the reader (followed by a space or the end). */
    public boolean matchesLiteral(StringReader reader) {
        if (kind != Kind.LITERAL || !reader.getRemaining().startsWith(name)) {
            return false;
        }
        int end = reader.getCursor() + name.length();
        return end == reader.getTotalLength() || reader.getString().charAt(end) == ' ';
    }

    /** Reads this node's token; arguments store their value in `arguments` under the node's name. */
    public void parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException {
        if (kind == Kind.LITERAL) {
            if (!matchesLiteral(reader)) {
                throw EXPECTED_LITERAL.createWithContext(reader, name);
            }
            reader.setCursor(reader.getCursor() + name.length());
        } else if (kind == Kind.ARGUMENT) {
            // Only the bare parsed value is kept; Brigadier wraps it in a ParsedArgument with
            // start and end cursor.
            arguments.put(name, type.parse(reader));
        }
    }

    @Override
    public String toString() {
        // Brigadier prints "<literal name>" and "<argument name:type>"; this stub prints the bare
        // name or "<name>".
        return kind == Kind.ARGUMENT ? "<" + name + ">" : name;
    }
}
