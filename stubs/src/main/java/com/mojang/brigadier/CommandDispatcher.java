// Stand-in for Brigadier's CommandDispatcher (written from the mod's calls).
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the command tree and runs command lines against it. Input is the command without the
 * leading slash; words are separated by single spaces. Nodes whose requirement rejects the
 * source are skipped, as if they were not there.
 */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, source -> true, null);

    /** Adds the literal's tree under the root, merging with an existing literal of the same name. */
    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return root.getChild(node.getName());
    }

    /** Parses the input, then runs the command of the node it ends on and returns its result. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Words words = Words.of(input);
        Parsed<S> parsed = walk(root, words, 0, words.texts.length, source, new LinkedHashMap<>());
        if (parsed.node.getCommand() == null) {
            throw new CommandSyntaxException("Incomplete command '" + input + "': more words expected at position "
                + input.length());
        }
        return parsed.node.getCommand().run(new CommandContext<>(source, input, parsed.arguments));
    }

    /**
     * Matches words [index, end) below the node. Literal children are tried before argument
     * children; the first path that matches every word wins. Otherwise the first error met is
     * thrown, so a bad argument value is reported rather than a generic unknown word.
     */
    private Parsed<S> walk(CommandNode<S> node, Words words, int index, int end, S source,
                           Map<String, Object> arguments) throws CommandSyntaxException {
        if (index == end) {
            return new Parsed<>(node, arguments);
        }
        String word = words.texts[index];
        int start = words.starts[index];
        List<CommandNode<S>> candidates = new ArrayList<>();
        CommandNode<S> literal = node.getChild(word);
        if (literal != null && literal.isLiteral()) {
            candidates.add(literal);
        }
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.isLiteral()) {
                candidates.add(child);
            }
        }
        CommandSyntaxException first = null;
        for (CommandNode<S> child : candidates) {
            if (!child.canUse(source)) {
                continue;
            }
            Map<String, Object> next = arguments;
            if (!child.isLiteral()) {
                try {
                    Object value = child.getType().parse(word);
                    next = new LinkedHashMap<>(arguments);
                    next.put(child.getName(), value);
                } catch (CommandSyntaxException e) {
                    if (first == null) {
                        first = e;
                    }
                    continue;
                }
            }
            try {
                return walk(child, words, index + 1, end, source, next);
            } catch (CommandSyntaxException e) {
                if (first == null) {
                    first = e;
                }
            }
        }
        if (first != null) {
            throw first;
        }
        throw new CommandSyntaxException("Unknown or incomplete command: no match for '" + word + "' at position "
            + start);
    }

    private record Parsed<S>(CommandNode<S> node, Map<String, Object> arguments) {}

    /** The input split at single spaces, with the position each word starts at. */
    private record Words(String[] texts, int[] starts) {
        static Words of(String input) {
            String[] texts = input.split(" ", -1);
            int[] starts = new int[texts.length];
            for (int i = 1; i < texts.length; i++) {
                starts[i] = starts[i - 1] + texts[i - 1].length() + 1;
            }
            return new Words(texts, starts);
        }
    }
}
