/*
 * Stand-in for the host's native code analyser library "nativemlint". Its JNI library
 * (src/main/c/nativemlint.c) hands each native of the program's text.mcode.MLint to a static
 * method here. The stand-in parses M code (MParser) into the program's MTree, built as the native
 * code builds it (through the private constructors and MTree.add, by reflection, since the
 * program is compiled after the stand-ins), and computes a few messages from the text by plain
 * rules: syntax errors, blocks without "end", variables assigned and never used and assignments
 * that display their value (in functions), honouring "%#ok" pragmas and the configuration.
 */
package com.mathworks.nativemlint;

import com.mathworks.nativemlint.MParser.Node;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class NativeMLint {
    private static final String MCODE = "com.mathworks.widgets.text.mcode.";

    /** Tag, category, severity (above 1 an error) and text of each message this analyser gives. */
    private static final String[][] DEFINITIONS = {
        {"SYNTAX", "ERR", "2", "The code has a syntax error."},
        {"NOEND", "ERR", "2", "A block, function or class has no matching 'end'."},
        {"BADFIL", "ERR", "2", "The code analyzer stopped on this file before, so it does not check it again."},
        {"UNUSED", "VAR", "1", "A variable is assigned a value that is never used."},
        {"NOSEMI", "OUT", "1", "An assignment without a semicolon displays its value."},
    };
    private static final String[][] CATEGORIES = {{"ERR", "Errors"}, {"VAR", "Unused variables"},
        {"OUT", "Displayed output"}};

    /** "tag" or "*category" to on or off, from the configuration text. */
    private static final Map<String, Boolean> sSettings = new HashMap<String, Boolean>();

    private NativeMLint() {
    }

    /** This stand-in has its texts in English only. */
    static void enableJapaneseMessages() {
    }

    /** "xdir=folder" names the folder of the user's own checks; this stand-in runs none. */
    static void setOption(String option) {
    }

    /** One "tag=on" or "tag=off" line a setting; "*category" sets a whole category. */
    static void setConfiguration(String configuration) {
        sSettings.clear();
        for (String line : configuration.split("\n")) {
            int equals = line.lastIndexOf('=');
            if (equals > 0) {
                sSettings.put(line.substring(0, equals).trim(), line.substring(equals + 1).trim().equals("on"));
            }
        }
    }

    static List<Object> getMessageDefinitions() {
        List<Object> definitions = new ArrayList<Object>();
        for (String[] d : DEFINITIONS) {
            definitions.add(make("MLint$MessageDefinition", new Class<?>[] {String.class, String.class, String.class,
                boolean.class, int.class}, d[3], d[0], d[1], true, Integer.parseInt(d[2])));
        }
        return definitions;
    }

    static List<Object> getCategories() {
        List<Object> categories = new ArrayList<Object>();
        for (String[] c : CATEGORIES) {
            categories.add(make("MLint$Category", new Class<?>[] {String.class, String.class}, c[1], c[0]));
        }
        return categories;
    }

    static Object parse(String source) {
        try {
            MParser parser = MParser.parse(source);
            new Scopes(parser.fRoot).markUpLevel();
            return tree(parser, true);
        } catch (MParser.ParseError error) {
            return tree(null, false);
        }
    }

    // ---------------------------------------------------------------- messages

    private static final class Found {
        final String tag;
        final String text;
        final int offset;
        final int end;
        final int fixAt;

        Found(String tag, String text, int offset, int end, int fixAt) {
            this.tag = tag;
            this.text = text;
            this.offset = offset;
            this.end = end;
            this.fixAt = fixAt;
        }
    }

    static List<Object> getMessages(String buffer, String filename) {
        List<Found> found = new ArrayList<Found>();
        MParser parser = null;
        try {
            parser = MParser.parse(buffer);
            Scopes scopes = new Scopes(parser.fRoot);
            scopes.unused(found);
            scopes.displayed(found);
        } catch (MParser.ParseError error) {
            found.add(new Found(error.tag, error.getMessage(), error.offset, error.offset + error.length, -1));
        }
        Set<String> fileWide = new HashSet<String>();
        if (parser != null) {
            for (String comment : parser.fComments.values()) {
                for (String tag : pragmaTags(comment)) {
                    if (tag.startsWith("*")) {
                        fileWide.add(tag.substring(1));
                    }
                }
            }
        }
        Lines lines = new Lines(buffer);
        found.sort(Comparator.comparingInt(f -> f.offset));
        List<Object> messages = new ArrayList<Object>();
        for (Found f : found) {
            int line = lines.lineOf(f.offset);
            String comment = parser == null ? null : parser.fComments.get(line);
            List<String> pragma = comment == null ? Collections.<String>emptyList() : pragmaTags(comment);
            boolean suppressed = fileWide.contains(f.tag) || pragma.contains(f.tag)
                || comment != null && comment.startsWith("%#ok") && !comment.startsWith("%#ok<");
            if (!suppressed && isEnabled(f.tag)) {
                messages.add(message(f, lines));
            }
        }
        return messages;
    }

    /** The tags of a "%#ok<TAG,*TAG>" comment. */
    private static List<String> pragmaTags(String comment) {
        if (!comment.startsWith("%#ok<") || comment.indexOf('>') < 0) {
            return Collections.emptyList();
        }
        List<String> tags = new ArrayList<String>();
        for (String tag : comment.substring(5, comment.indexOf('>')).split(",")) {
            tags.add(tag.trim());
        }
        return tags;
    }

    private static boolean isEnabled(String tag) {
        Boolean setting = sSettings.get(tag);
        if (setting == null) {
            setting = sSettings.get("*" + definition(tag)[1]);
        }
        return setting == null || setting;
    }

    private static String[] definition(String tag) {
        for (String[] d : DEFINITIONS) {
            if (d[0].equals(tag)) {
                return d;
            }
        }
        throw new IllegalArgumentException(tag);
    }

    /** A message on the line where the finding starts, columns counted in UTF-8 bytes as the library does. */
    private static Object message(Found f, Lines lines) {
        int line = lines.lineOf(f.offset);
        int startColumn;
        int endColumn;
        if (f.offset >= lines.fText.length()) {
            // At the end of the text: column 0, which the editor moves to the last character.
            startColumn = 0;
            endColumn = 0;
        } else {
            int last = Math.max(f.offset, Math.min(f.end, lines.lineEnd(line)) - 1);
            startColumn = lines.bytes(line, f.offset) + 1;
            endColumn = lines.bytes(line, last + 1);
        }
        Object message = make("MLint$Message", new Class<?>[] {String.class, String.class, int.class, int.class,
            int.class, int.class}, f.text, f.tag, line, startColumn, endColumn, Integer.parseInt(definition(f.tag)[2]));
        if (f.fixAt >= 0) {
            // Inserted after the last character: a change whose end column is before its start column.
            int fixLine = lines.lineOf(f.fixAt);
            int column = lines.bytes(fixLine, f.fixAt + 1);
            Object change = make("MLint$AutoFixChange", new Class<?>[] {int.class, int.class, int.class, int.class,
                String.class}, fixLine, column, fixLine, column - 1, ";");
            invoke(message, "setAutoFixMessage", String.class, "Add a semicolon");
            invoke(message, "addAutoFixChange", change.getClass(), change);
        }
        return message;
    }

    /** Lines of a text: one-based numbers of offsets, and UTF-8 lengths within a line. */
    private static final class Lines {
        final String fText;
        final List<Integer> fStarts = new ArrayList<Integer>();

        Lines(String text) {
            fText = text;
            fStarts.add(0);
            for (int i = text.indexOf('\n'); i >= 0; i = text.indexOf('\n', i + 1)) {
                fStarts.add(i + 1);
            }
        }

        int lineOf(int offset) {
            int index = Collections.binarySearch(fStarts, offset);
            return index >= 0 ? index + 1 : -index - 1;
        }

        int lineEnd(int line) {
            return line < fStarts.size() ? fStarts.get(line) - 1 : fText.length();
        }

        int bytes(int line, int offset) {
            return fText.substring(fStarts.get(line - 1), offset).getBytes(StandardCharsets.UTF_8).length;
        }
    }

    // ---------------------------------------------------------------- scopes

    /** Which function each node is in, its parent, and the variables of each function. */
    private static final class Scopes {
        final Node fRoot;
        final Map<Node, Node> fParent = new IdentityHashMap<Node, Node>();
        final Map<Node, Node> fFunction = new IdentityHashMap<Node, Node>();
        final List<Node> fFunctions = new ArrayList<Node>();

        Scopes(Node root) {
            fRoot = root;
            walk(root, null, null);
        }

        private void walk(Node first, Node parent, Node function) {
            for (Node n = first; n != null; n = n.next) {
                fParent.put(n, parent);
                fFunction.put(n, function);
                Node inner = n.is("FUNCTION") ? n : function;
                if (n.is("FUNCTION")) {
                    fFunctions.add(n);
                }
                walk(n.left, n, inner);
                walk(n.right, n, inner);
            }
        }

        /** The nodes of a subtree (the node, its left and right children and theirs). */
        private static void subtree(Node node, List<Node> out) {
            out.add(node);
            for (Node child : new Node[] {node.left, node.right}) {
                for (Node c = child; c != null; c = c.next) {
                    subtree(c, out);
                }
            }
        }

        private List<Node> ids(Node node) {
            List<Node> all = new ArrayList<Node>();
            subtree(node, all);
            List<Node> ids = new ArrayList<Node>();
            for (Node n : all) {
                if (n.is("ID") && !isFunctionName(n)) {
                    ids.add(n);
                }
            }
            return ids;
        }

        private boolean isFunctionName(Node id) {
            Node call = fParent.get(id);
            return call != null && call.is("CALL") && call.left == id && fParent.get(call) != null
                && fParent.get(fParent.get(call)) != null && fParent.get(fParent.get(call)).is("FUNCTION", "PROTO");
        }

        /** An ID in a function header (an input or output), else null. */
        private Node headerOf(Node id) {
            Node parent = fParent.get(id);
            Node equals = parent != null && parent.is("CALL") ? fParent.get(parent) : parent;
            Node function = equals == null ? null : fParent.get(equals);
            return function != null && function.is("FUNCTION") && function.left == equals ? function : null;
        }

        /** x in "x = ..." or "[x, y] = ...". */
        private boolean isPlainTarget(Node id) {
            Node parent = fParent.get(id);
            if (parent != null && parent.is("LEFT_BRACKET")) {
                Node equals = fParent.get(parent);
                return equals != null && equals.is("EQUALS") && equals.left == parent && headerOf(id) == null;
            }
            return parent != null && parent.is("EQUALS") && parent.left == id && headerOf(id) == null;
        }

        private boolean isVariable(Node id) {
            Node parent = fParent.get(id);
            return isPlainTarget(id) || headerOf(id) != null || parent != null && (parent.is("GLOBAL", "PERSISTENT")
                || parent.is("ETC", "CATCH") && parent.left == id);
        }

        private Node outermost(Node function) {
            while (fFunction.get(function) != null) {
                function = fFunction.get(function);
            }
            return function;
        }

        /** A variable assigned in a function whose value is never read there (nor in functions nested with it). */
        void unused(List<Found> found) {
            Map<Node, Set<String>> used = new IdentityHashMap<Node, Set<String>>();
            for (Node function : fFunctions) {
                Node family = outermost(function);
                if (!used.containsKey(family)) {
                    Set<String> names = new HashSet<String>();
                    for (Node id : ids(family)) {
                        Node header = headerOf(id);
                        boolean output = header != null && fParent.get(id) == header.left;
                        if (!isPlainTarget(id) && (header == null || output)) {
                            names.add(id.text);
                        }
                    }
                    used.put(family, names);
                }
            }
            for (Node id : allIds(fRoot)) {
                Node function = fFunction.get(id);
                if (function != null && isPlainTarget(id) && !used.get(outermost(function)).contains(id.text)) {
                    found.add(new Found("UNUSED", "The value assigned to variable '" + id.text + "' is never used.",
                        id.pos, id.pos + id.size, -1));
                }
            }
        }

        private List<Node> allIds(Node first) {
            List<Node> ids = new ArrayList<Node>();
            for (Node n = first; n != null; n = n.next) {
                ids.addAll(ids(n));
            }
            return ids;
        }

        /** An assignment in a function that ends without a semicolon, with the fix that adds one. */
        void displayed(List<Found> found) {
            for (Node statement : fFunction.keySet()) {
                if (statement.is("PRINT_EXPR") && statement.left.is("EQUALS") && fFunction.get(statement) != null) {
                    found.add(new Found("NOSEMI", "The value of this assignment is displayed; end it with a "
                        + "semicolon to hide it.", statement.start, statement.end, statement.end - 1));
                }
            }
        }

        /**
         * A variable of a function that a function nested in it uses too: each ID of it in either is
         * used across functions.
         */
        void markUpLevel() {
            for (Node nested : fFunctions) {
                Node parent = fFunction.get(nested);
                if (parent == null) {
                    continue;
                }
                List<Node> inParent = new ArrayList<Node>();
                Set<String> parentNames = new HashSet<String>();
                Set<String> variables = new HashSet<String>();
                for (Node id : ids(parent)) {
                    if (fFunction.get(id) == parent) {
                        inParent.add(id);
                        parentNames.add(id.text);
                        if (isVariable(id)) {
                            variables.add(id.text);
                        }
                    }
                }
                List<Node> inNested = ids(nested);
                Set<String> shared = new HashSet<String>();
                Set<String> arguments = new HashSet<String>();
                for (Node id : inNested) {
                    if (headerOf(id) == nested) {
                        arguments.add(id.text);
                    } else if (isVariable(id)) {
                        variables.add(id.text);
                    }
                }
                for (Node id : inNested) {
                    if (parentNames.contains(id.text) && variables.contains(id.text) && !arguments.contains(id.text)) {
                        shared.add(id.text);
                    }
                }
                for (List<Node> ids : Arrays.asList(inParent, inNested)) {
                    for (Node id : ids) {
                        id.upLevel |= shared.contains(id.text);
                    }
                }
            }
        }
    }

    // ---------------------------------------------------------------- the program's objects

    /**
     * The MTree of the statements in the library's layout: each node, then its left subtree, its
     * right subtree, then its next sibling; a next sibling's parent is the node before it.
     */
    private static Object tree(MParser parser, boolean valid) {
        List<Node> order = new ArrayList<Node>();
        List<int[]> links = new ArrayList<int[]>();
        if (parser != null) {
            lay(parser.fRoot, -1, -1, order, links);
        }
        Object tree = make("MTree", new Class<?>[] {int.class, boolean.class}, order.size(), valid);
        try {
            Class<?> nodeClass = Class.forName(MCODE + "MTree$Node");
            Constructor<?> make = nodeClass.getDeclaredConstructor(int.class, int.class, int.class, int.class,
                int.class, int.class, int.class, int.class, int.class, String.class, boolean.class, boolean.class,
                int.class, int.class, int.class, int.class, int.class, int.class);
            make.setAccessible(true);
            Method add = tree.getClass().getDeclaredMethod("add", nodeClass);
            add.setAccessible(true);
            @SuppressWarnings({"unchecked", "rawtypes"})
            Class<Enum> typeClass = (Class<Enum>) Class.forName(MCODE + "MTree$NodeType");
            Field value = typeClass.getDeclaredField("fValue");
            value.setAccessible(true);
            for (int i = 0; i < order.size(); i++) {
                Node n = order.get(i);
                int[] l = links.get(i);
                int last = Math.max(n.start, n.end - 1);
                int startLine = parser.lineOf(n.start);
                int endLine = parser.lineOf(last);
                @SuppressWarnings("unchecked")
                Object type = Enum.valueOf(typeClass, n.type);
                add.invoke(tree, make.newInstance(value.get(type), l[0], l[1], l[2], l[3], startLine,
                    n.start - parser.lineStartOf(startLine) + 1, endLine, last - parser.lineStartOf(endLine) + 1,
                    n.text, n.closed, n.upLevel, n.pos, n.size, l[4], n.start, n.end, l[5]));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return tree;
    }

    /** Lays out a chain of siblings; links: left, right, next, parent, true parent, right tree index. */
    private static int lay(Node first, int parent, int trueParent, List<Node> order, List<int[]> links) {
        int firstIndex = order.size();
        int[] previous = null;
        int previousIndex = parent;
        for (Node n = first; n != null; n = n.next) {
            int index = order.size();
            int[] l = {-1, -1, -1, previousIndex, trueParent, index};
            if (previous != null) {
                previous[2] = index;
            }
            order.add(n);
            links.add(l);
            if (n.left != null) {
                l[0] = lay(n.left, index, index, order, links);
            }
            if (n.right != null) {
                l[1] = lay(n.right, index, index, order, links);
            }
            l[5] = order.size() - 1;
            previous = l;
            previousIndex = index;
        }
        return firstIndex;
    }

    private static Object make(String className, Class<?>[] types, Object... arguments) {
        try {
            Constructor<?> constructor = Class.forName(MCODE + className).getDeclaredConstructor(types);
            constructor.setAccessible(true);
            return constructor.newInstance(arguments);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void invoke(Object target, String name, Class<?> type, Object argument) {
        try {
            Method method = target.getClass().getDeclaredMethod(name, type);
            method.setAccessible(true);
            method.invoke(target, argument);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
