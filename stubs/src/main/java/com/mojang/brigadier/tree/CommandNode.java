// Plain stand-in of the host API for cyrator.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

/** A literal word (type == null), an argument parsed by its type, or the root (name == ""). */
public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private Command<S> command;
    private final Predicate<S> requirement;

    public CommandNode(String name, ArgumentType<?> type, Command<S> command, Predicate<S> requirement) {
        this.name = name;
        this.type = type;
        this.command = command;
        this.requirement = requirement;
    }

    public Command<S> getCommand() {
        return command;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    public Collection<CommandNode<S>> getChildren() {
        return children.values();
    }

    public boolean isLiteral() {
        return type == null;
    }

    /** Adding a node whose name is taken merges it into the existing one (its command and children). */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> old = children.get(node.name);
        if (old == null) {
            children.put(node.name, node);
            return;
        }
        if (node.command != null) old.command = node.command;
        for (CommandNode<S> child : node.getChildren()) old.addChild(child);
    }

    /** Reads this node's part of the input, storing an argument's value under its name; false if a literal does not match. */
    public boolean parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException {
        // On a mismatch the reader stays after the word it read. Brigadier's literal node moves
        // the cursor back to where it started, and it also needs a space or the end of input after
        // the literal.
        if (type == null) return reader.readUnquotedString().equals(name);
        arguments.put(name, type.parse(reader));
        return true;
    }
}
