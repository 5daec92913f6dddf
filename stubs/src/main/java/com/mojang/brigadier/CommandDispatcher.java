// Plain stand-in of the host API for cyrator.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Parses a command line word by word down the node tree (literals before arguments) and runs the command found. */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, s -> true);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        CommandSyntaxException[] error = new CommandSyntaxException[1];
        Map<String, Object> arguments = new LinkedHashMap<>();
        Command<S> command = find(root, reader, source, arguments, error);
        if (command == null) {
            if (error[0] != null) throw error[0];
            throw new SimpleCommandExceptionType(new LiteralMessage("Unknown or incomplete command")).createWithContext(reader);
        }
        return command.run(new CommandContext<>(source, input, arguments));
    }

    private Command<S> find(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments, CommandSyntaxException[] error) {
        List<CommandNode<S>> order = new ArrayList<>();
        // Brigadier tries only the literal matching the next word when one does, else the
        // arguments, and ranks every parse; this stub tries literals then arguments in order,
        // backtracks on failure, and runs the first branch that reaches a command.
        for (CommandNode<S> c : node.getChildren()) if (c.isLiteral()) order.add(c);
        for (CommandNode<S> c : node.getChildren()) if (!c.isLiteral()) order.add(c);
        int start = reader.getCursor();
        for (CommandNode<S> child : order) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            Map<String, Object> args = new LinkedHashMap<>(arguments);
            try {
                if (!child.parse(reader, args)) continue;
            } catch (CommandSyntaxException e) {
                error[0] = e;
                continue;
            }
            if (reader.canRead() && reader.peek() != ' ') {
                error[0] = new SimpleCommandExceptionType(new LiteralMessage("Expected whitespace to end one argument, but found trailing data")).createWithContext(reader);
                continue;
            }
            if (!reader.canRead()) {
                if (child.getCommand() != null) {
                    arguments.putAll(args);
                    return child.getCommand();
                }
                error[0] = new SimpleCommandExceptionType(new LiteralMessage("Unknown or incomplete command")).createWithContext(reader);
                continue;
            }
            reader.skip();
            Command<S> found = find(child, reader, source, args, error);
            if (found != null) {
                arguments.putAll(args);
                return found;
            }
        }
        reader.setCursor(start);
        return null;
    }
}
