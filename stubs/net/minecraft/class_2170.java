// Stand-in for Minecraft's net.minecraft.server.command.CommandManager (intermediary class_2170): the
// static builders for literal and argument nodes, and the registration environment enum.
package net.minecraft;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

public class class_2170 {
    /** literal */
    public static LiteralArgumentBuilder<class_2168> method_9247(String literal) {
        return LiteralArgumentBuilder.literal(literal);
    }

    /** argument */
    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /**
     * Stand-in for CommandManager.RegistrationEnvironment. The mod never names a constant, so they
     * carry their plain (yarn) names.
     */
    public enum class_5364 {
        ALL, DEDICATED, INTEGRATED
    }
}
