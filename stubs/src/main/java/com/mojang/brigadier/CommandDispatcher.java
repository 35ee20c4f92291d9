// Stand-in for Brigadier's CommandDispatcher: only what the mod calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the command tree. Registering a literal that already exists merges it into the old one.
 * {@link #execute} walks the tree word by word (literals before arguments, only nodes the source
 * may use, backtracking on a dead end) and runs the command of the node the line ends on.
 */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, s -> true, null);

    public CommandNode<S> getRoot() {
        return root;
    }

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        root.addChild(command.build());
        return root.getChild(command.getLiteral());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandSyntaxException[] lastError = new CommandSyntaxException[1];
        CommandNode<S> end = walk(root, new StringReader(input), source, arguments, lastError);
        if (end == null) {
            if (lastError[0] != null) throw lastError[0];
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return end.getCommand().run(new CommandContext<>(source, input, arguments));
    }

    private CommandNode<S> walk(CommandNode<S> node, StringReader reader, S source,
                                Map<String, Object> arguments, CommandSyntaxException[] lastError) {
        if (!reader.canRead()) return node.getCommand() != null ? node : null;
        if (node != root) {
            if (reader.peek() != ' ') return null;
            reader.skip();
            if (!reader.canRead()) return null;
        }
        int start = reader.getCursor();
        for (boolean literals : new boolean[]{true, false}) {
            for (CommandNode<S> child : node.getChildren()) {
                if (child.isLiteral() != literals || !child.canUse(source)) continue;
                reader.setCursor(start);
                if (literals) {
                    if (!reader.readUnquotedString().equals(child.getName())) continue;
                } else {
                    try {
                        Object value = child.getType().parse(reader);
                        if (reader.canRead() && reader.peek() != ' ') continue;
                        arguments.put(child.getName(), value);
                    } catch (CommandSyntaxException e) {
                        lastError[0] = e;
                        continue;
                    }
                }
                CommandNode<S> end = walk(child, reader, source, arguments, lastError);
                if (end != null) return end;
                if (!literals) arguments.remove(child.getName());
            }
        }
        reader.setCursor(start);
        return null;
    }
}
