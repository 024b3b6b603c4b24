// Stand-in for brigadier's CommandDispatcher: keeps the command tree and runs a typed line through
// it (whitespace-separated literals and arguments, requirements, CommandSyntaxException on bad
// input).
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private static final char SEPARATOR = ' ';

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /** Adds the literal under the root, merged into an existing one of the same name. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /**
     * Parses the whole line and runs the command of the last node. Throws CommandSyntaxException
     * for an unknown command, a bad or out-of-range argument, trailing input or a line that stops
     * on a node without a command; exceptions thrown by the command itself pass through.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        Parse<S> parse = parse(root, new StringReader(input), new LinkedHashMap<>(), null, source);
        if (parse.cursor < input.length()) {
            if (parse.errors.size() == 1) {
                throw parse.errors.get(0);
            }
            String text = parse.node == null ? "Unknown command" : "Incorrect argument for command";
            throw syntax(text, input, parse.cursor);
        }
        if (parse.node == null || parse.node.getCommand() == null) {
            // Brigadier's own message at this point is "Unknown command". Only the wording differs
            // here; the failing case is the same.
            throw syntax("Unknown or incomplete command", input, parse.cursor);
        }
        return parse.node.getCommand().run(new CommandContext<>(source, input, parse.arguments));
    }

    /**
     * Tries every usable relevant child at the cursor and keeps the first reading that consumes
     * the whole line, else the first that parsed at all, else where this level stopped.
     */
    private Parse<S> parse(CommandNode<S> node, StringReader original, Map<String, Object> arguments,
            CommandNode<S> matched, S source) {
        List<CommandSyntaxException> errors = new ArrayList<>();
        Parse<S> fallback = null;
        for (CommandNode<S> child : node.getRelevantNodes(original)) {
            if (!child.canUse(source)) {
                continue;
            }
            StringReader reader = new StringReader(original);
            Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
            try {
                child.parse(reader, childArguments);
                if (reader.canRead() && reader.peek() != SEPARATOR) {
                    throw syntax("Expected whitespace to end one argument, but found trailing data",
                            reader.getString(), reader.getCursor());
                }
            } catch (CommandSyntaxException e) {
                errors.add(e);
                continue;
            }
            Parse<S> result;
            if (reader.canRead(2)) {
                reader.skip();
                result = parse(child, reader, childArguments, child, source);
            } else {
                result = new Parse<>(child, childArguments, reader.getCursor(), List.of());
            }
            if (result.cursor == original.getTotalLength()) {
                return result;
            }
            if (fallback == null) {
                fallback = result;
            }
        }
        // Brigadier sorts its candidate readings and prefers one that parsed without errors. This
        // stub keeps the first partial reading in child order, so when several children partly
        // match, the error reported can differ from brigadier's.
        return fallback != null ? fallback : new Parse<>(matched, arguments, original.getCursor(), errors);
    }

    private static CommandSyntaxException syntax(String text, String input, int cursor) {
        StringReader at = new StringReader(input);
        at.setCursor(cursor);
        return new SimpleCommandExceptionType(() -> text).createWithContext(at);
    }

    private record Parse<S>(CommandNode<S> node, Map<String, Object> arguments, int cursor,
            List<CommandSyntaxException> errors) {
    }
}
