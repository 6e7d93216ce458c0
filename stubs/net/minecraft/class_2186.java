// Stand-in for Minecraft's net.minecraft.command.argument.EntityArgumentType (intermediary class_2186):
// the players() argument. Parses @a, @p, @s, @r or a player name (selector options in [...] are not
// supported); getPlayers resolves it and throws when no player matches.
package net.minecraft;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.Collection;
import java.util.List;

public class class_2186 implements ArgumentType<class_2300> {
    public static final SimpleCommandExceptionType PLAYER_NOT_FOUND =
            new SimpleCommandExceptionType(new LiteralMessage("No player was found"));
    public static final SimpleCommandExceptionType PLAYER_SELECTOR_HAS_ENTITIES = new SimpleCommandExceptionType(
            new LiteralMessage("Only players may be affected by this command, but the provided selector includes entities"));
    public static final DynamicCommandExceptionType UNKNOWN_SELECTOR_TYPE =
            new DynamicCommandExceptionType(t -> new LiteralMessage("Unknown selector type '" + t + "'"));
    public static final SimpleCommandExceptionType MISSING_SELECTOR_TYPE =
            new SimpleCommandExceptionType(new LiteralMessage("Missing selector type"));
    public static final SimpleCommandExceptionType INVALID_NAME =
            new SimpleCommandExceptionType(new LiteralMessage("Invalid name or UUID"));
    public static final SimpleCommandExceptionType OPTIONS_UNSUPPORTED =
            new SimpleCommandExceptionType(new LiteralMessage("Selector options are not supported by this stand-in"));

    private class_2186() {
    }

    /** players */
    public static class_2186 method_9308() {
        return new class_2186();
    }

    /** getPlayers */
    public static Collection<class_3222> method_9312(CommandContext<class_2168> context, String name)
            throws CommandSyntaxException {
        List<class_3222> players = context.getArgument(name, class_2300.class).getPlayers(context.getSource());
        if (players.isEmpty()) {
            throw PLAYER_NOT_FOUND.create();
        }
        return players;
    }

    @Override
    public class_2300 parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            if (!reader.canRead()) {
                throw MISSING_SELECTOR_TYPE.createWithContext(reader);
            }
            char type = reader.read();
            switch (type) {
                case 'a', 'p', 's', 'r' -> { }
                case 'e' -> {
                    reader.setCursor(start);
                    throw PLAYER_SELECTOR_HAS_ENTITIES.createWithContext(reader);
                }
                default -> {
                    reader.setCursor(start);
                    throw UNKNOWN_SELECTOR_TYPE.createWithContext(reader, "@" + type);
                }
            }
            if (reader.canRead() && reader.peek() == '[') {
                throw OPTIONS_UNSUPPORTED.createWithContext(reader);
            }
            return new class_2300(type, null);
        }
        while (reader.canRead() && reader.peek() != ' ') {
            reader.skip();
        }
        String name = reader.getString().substring(start, reader.getCursor());
        if (name.isEmpty() || name.length() > 16) {
            reader.setCursor(start);
            throw INVALID_NAME.createWithContext(reader);
        }
        return new class_2300((char) 0, name);
    }
}
