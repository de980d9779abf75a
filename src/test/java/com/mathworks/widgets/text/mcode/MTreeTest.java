/*
 * Tests MTree, the parse tree of M text. It covers file type, a function's name and arguments,
 * positions, and searches by node type, as a flat list in document order or nested as a tree. It
 * also covers navigation between siblings, true parents and subtrees. FUNCTION_FILE, a function f
 * with an if block and a nested function g, serves several tests through functionFile. Other tests
 * cover cell titles in a script, sections of a class file parsed from disk, file type from the
 * first non-comment statement, node queries refused by types that lack the data, a search with no
 * type, and an iterator that cannot remove.
 */
package com.mathworks.widgets.text.mcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mathworks.util.tree.Tree;
import com.mathworks.widgets.text.mcode.MTree.FileType;
import com.mathworks.widgets.text.mcode.MTree.Node;
import com.mathworks.widgets.text.mcode.MTree.NodeType;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.NotImplementedException;
import org.junit.Test;

/** The M parse tree of M text (parsed by the stand-in of the native analyzer). */
public class MTreeTest {
    static final String FUNCTION_FILE = "function [a, b] = f(x, y)\n"
            + "   if x\n"
            + "      a = 1;\n"
            + "   end\n"
            + "   function g()\n"
            + "   end\n"
            + "end";

    static MTree functionFile() {
        return MTree.parse(FUNCTION_FILE);
    }

    @Test
    public void searchesAndNavigatesAFunctionFile() {
        MTree tree = functionFile();
        Node f = tree.getRoot();

        assertEquals(FileType.FunctionFile, tree.getFileType());
        assertEquals("f", f.getFunctionName().getText());
        assertEquals(Arrays.asList("x", "y"), texts(f.getInputArguments()));
        assertEquals(Arrays.asList("a", "b"), texts(f.getOutputArguments()));
        assertTrue(f.hasEnd());
        assertEquals(Arrays.asList(1, 1, 7, 3), Arrays.asList(f.getStartLine(), f.getStartColumn(), f.getEndLine(), f.getEndColumn()));

        // Found in document order; the tree form puts each match under the nearest matching ancestor.
        List<Node> found = tree.findAsList(NodeType.IF, NodeType.FUNCTION);
        assertEquals(Arrays.asList(1, 2, 5), startLines(found));
        Tree<Node> nested = tree.findAsTree(NodeType.FUNCTION, NodeType.IF);
        // The tree's root holds only f, and f holds both the if and g, since f is the nearest
        // matching ancestor of each.
        assertEquals(1, nested.getChildCount(nested.getRoot()));
        assertSame(f, nested.getChild(nested.getRoot(), 0));
        assertEquals(2, nested.getChildCount(f));

        // f's body is its first statement, the if.
        Node ifNode = f.getBody();
        assertSame(ifNode, found.get(1));
        // getTrueParent gives f for both the if and g.
        assertSame(f, ifNode.getTrueParent());
        Node inner = ifNode.getNext();
        assertSame(ifNode, inner.getPrevious());
        assertNull(ifNode.getPrevious());
        assertSame(f, inner.getTrueParent());
        // The list starts with the node itself and follows the next links: the if, then g.
        assertEquals(Arrays.asList(ifNode, inner), ifNode.getListOfNextNodes());

        // The subtree of the IF holds its own descendants and stops before its next sibling.
        List<Node> subtree = ifNode.getSubtree();
        // Seven nodes are counted, with g left out.
        assertEquals(7, subtree.size());
        assertFalse(subtree.contains(inner));
    }

    @Test
    public void aScriptHasItsCellTitlesAndAClassItsSectionsEachWithItsLines() throws Exception {
        MTree script = MTree.parse("%% First\nx = 1;\n\n%% Second\ny = x';");
        List<Node> titles = script.findAsList(NodeType.CELL_TITLE);
        assertEquals(Arrays.asList(1, 4), startLines(titles));
        assertEquals("Second", titles.get(1).getText());
        assertEquals(FileType.ScriptFile, script.getFileType());

        File file = File.createTempFile("Shape", ".m");
        Files.write(file.toPath(), ("classdef Shape < handle\n"
                + "    properties\n"
                + "        Width = 1;\n"
                + "    end\n"
                + "    methods\n"
                + "        function a = area(obj)\n"
                + "            a = obj.Width;\n"
                + "        end\n"
                + "    end\n"
                + "end\n").getBytes(StandardCharsets.UTF_8));
        MTree classdef = MTree.parse(file);
        assertEquals(FileType.ClassDefinitionFile, classdef.getFileType());
        assertEquals(Arrays.asList(2, 5, 6), startLines(classdef.findAsList(NodeType.PROPERTIES, NodeType.METHODS, NodeType.FUNCTION)));
        assertEquals(10, classdef.getRoot().getEndLine());
    }

    @Test
    public void fileTypeFollowsTheFirstStatementThatIsNoComment() {
        // Comments and cell titles before classdef do not decide the type.
        assertEquals(FileType.ClassDefinitionFile, MTree.parse("% c\n%% x\nclassdef A\nend").getFileType());
        // A %{ ... %} block comment before the function is skipped the same way.
        assertEquals(FileType.FunctionFile, MTree.parse("%{\nhelp\n%}\nfunction f\n").getFileType());
        // Statements before a function make a script with local functions.
        assertEquals(FileType.ScriptFile, MTree.parse("x = 1;\nfunction f\nend").getFileType());
        // Empty text is a script.
        assertEquals(FileType.ScriptFile, MTree.parse("").getFileType());
        // The unclosed "(" makes the tree invalid and its file type Unknown.
        MTree faulty = MTree.parse("function f(x\n");
        assertFalse(faulty.isValid());
        assertEquals(FileType.Unknown, faulty.getFileType());
    }

    @Test
    public void nodeQueriesRefuseTypesThatDoNotHoldTheirData() {
        MTree tree = functionFile();
        // The root's left node is not an ID, CELL_TITLE or FUNCTION node. getText and hasEnd throw
        // IllegalStateException on it, while getFunctionName throws IllegalArgumentException.
        Node equals = tree.getRoot().getLeft();
        try {
            equals.getText();
            fail("only ID and CELL_TITLE nodes keep text");
        } catch (IllegalStateException expected) {
        }
        try {
            equals.hasEnd();
            fail("only functions have an end");
        } catch (IllegalStateException expected) {
        }
        try {
            equals.getFunctionName();
            fail("only functions have a name");
        } catch (IllegalArgumentException expected) {
        }
        // Types with no body or arguments give none.
        assertNull(equals.getBody());
        assertTrue(equals.getInputArguments().isEmpty());
    }

    @Test
    public void searchNeedsTypesAndTheNodeListCannotShrink() {
        MTree tree = functionFile();
        try {
            // Calling with no types throws IllegalArgumentException. A type that does not occur,
            // or empty text, gives an empty list.
            tree.findAsList();
            fail("a search needs at least one type");
        } catch (IllegalArgumentException expected) {
        }
        assertTrue(tree.findAsList(NodeType.SWITCH).isEmpty());
        assertTrue(MTree.parse("").findAsList(NodeType.FUNCTION).isEmpty());

        Iterator<Node> nodes = tree.iterator();
        // The iterator starts at the root, and remove throws NotImplementedException.
        assertSame(tree.getRoot(), nodes.next());
        try {
            nodes.remove();
            fail("nodes cannot be removed");
        } catch (NotImplementedException expected) {
        }
    }

    /**
     * Collects the text of each node, used here for the ID nodes of arguments.
     */
    private static List<String> texts(List<Node> nodes) {
        List<String> texts = new ArrayList<String>();
        for (Node node : nodes) {
            texts.add(node.getText());
        }
        return texts;
    }

    /**
     * Collects each node's start line, in list order.
     */
    static List<Integer> startLines(List<Node> nodes) {
        List<Integer> lines = new ArrayList<Integer>();
        for (Node node : nodes) {
            lines.add(node.getStartLine());
        }
        return lines;
    }
}
