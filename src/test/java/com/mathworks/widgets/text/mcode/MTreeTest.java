package com.mathworks.widgets.text.mcode;

import static com.mathworks.widgets.text.mcode.NativeTree.id;
import static com.mathworks.widgets.text.mcode.NativeTree.n;
import static com.mathworks.widgets.text.mcode.NativeTree.tree;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.NotImplementedException;
import org.junit.Test;

/** J21: the M parse tree, as the native parser hands it over (see NativeTree). */
public class MTreeTest {
    /**
     * function [a, b] = f(x, y)
     *    if x
     *       a = 1;
     *    end
     *    function g()
     *    end
     * end
     */
    static MTree functionFile() {
        return tree(n(NodeType.FUNCTION, 1).closed().to(7, 3)
                .left(n(NodeType.EQUALS, 1)
                        .left(id("a", 1).then(id("b", 1)))
                        .right(n(NodeType.CALL, 1).left(id("f", 1)).right(id("x", 1).then(id("y", 1)))))
                .right(n(NodeType.IF, 2).to(4, 6)
                        .left(n(NodeType.IFHEAD, 2).left(id("x", 2))
                                .right(n(NodeType.EXPR, 3).left(n(NodeType.EQUALS, 3).left(id("a", 3)).right(n(NodeType.INT, 3)))))
                        .then(n(NodeType.FUNCTION, 5).closed().to(6, 6)
                                .left(n(NodeType.EQUALS, 5).right(n(NodeType.CALL, 5).left(id("g", 5)))))));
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

        // Found in document order; the tree form puts each match under the nearest matching ancestor.
        List<Node> found = tree.findAsList(NodeType.IF, NodeType.FUNCTION);
        assertEquals(Arrays.asList(1, 2, 5), startLines(found));
        Tree<Node> nested = tree.findAsTree(NodeType.FUNCTION, NodeType.IF);
        assertEquals(1, nested.getChildCount(nested.getRoot()));
        assertSame(f, nested.getChild(nested.getRoot(), 0));
        assertEquals(2, nested.getChildCount(f));

        Node ifNode = f.getBody();
        assertSame(ifNode, found.get(1));
        assertSame(f, ifNode.getTrueParent());
        Node inner = ifNode.getNext();
        assertSame(ifNode, inner.getPrevious());
        assertNull(ifNode.getPrevious());
        assertSame(f, inner.getTrueParent());
        assertEquals(Arrays.asList(ifNode, inner), ifNode.getListOfNextNodes());

        // The subtree of the IF holds its own descendants and stops before its next sibling.
        List<Node> subtree = ifNode.getSubtree();
        assertEquals(7, subtree.size());
        assertFalse(subtree.contains(inner));
    }

    @Test
    public void fileTypeFollowsTheFirstStatementThatIsNoComment() {
        assertEquals(FileType.ClassDefinitionFile,
                tree(n(NodeType.COMMENT, 1).then(n(NodeType.CELL_TITLE, 2).text("x"), n(NodeType.CLASSDEF, 3))).getFileType());
        assertEquals(FileType.FunctionFile, tree(n(NodeType.BLOCK_COMMENT, 1).then(n(NodeType.FUNCTION, 4))).getFileType());
        // Statements before a function make a script with local functions.
        assertEquals(FileType.ScriptFile, tree(n(NodeType.EXPR, 1).then(n(NodeType.FUNCTION, 2))).getFileType());
        assertEquals(FileType.ScriptFile, tree(null).getFileType());
        assertEquals(FileType.Unknown, tree(n(NodeType.FUNCTION, 1), false).getFileType());
    }

    @Test
    public void nodeQueriesRefuseTypesThatDoNotHoldTheirData() {
        MTree tree = functionFile();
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
            tree.findAsList();
            fail("a search needs at least one type");
        } catch (IllegalArgumentException expected) {
        }
        assertTrue(tree.findAsList(NodeType.SWITCH).isEmpty());
        assertTrue(tree(null).findAsList(NodeType.FUNCTION).isEmpty());

        Iterator<Node> nodes = tree.iterator();
        assertSame(tree.getRoot(), nodes.next());
        try {
            nodes.remove();
            fail("nodes cannot be removed");
        } catch (NotImplementedException expected) {
        }
    }

    private static List<String> texts(List<Node> nodes) {
        List<String> texts = new ArrayList<String>();
        for (Node node : nodes) {
            texts.add(node.getText());
        }
        return texts;
    }

    static List<Integer> startLines(List<Node> nodes) {
        List<Integer> lines = new ArrayList<Integer>();
        for (Node node : nodes) {
            lines.add(node.getStartLine());
        }
        return lines;
    }
}
