package com.mathworks.widgets.text.mcode;

import static com.mathworks.widgets.text.mcode.NativeTree.id;
import static com.mathworks.widgets.text.mcode.NativeTree.n;
import static com.mathworks.widgets.text.mcode.NativeTree.tree;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mathworks.widgets.Gui;
import com.mathworks.widgets.text.mcode.MTree.Node;
import com.mathworks.widgets.text.mcode.MTree.NodeType;

import java.io.StringReader;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.BaseKit;

/** J22: questions about M code answered from its parse tree. */
public class MDocumentUtilsTest {
    /** function NAME(ARGS) on the line, closed by an "end" on endLine, column 3. */
    private static NativeTree function(String name, int line, int endLine, String... args) {
        NativeTree call = n(NodeType.CALL, line).left(id(name, line));
        if (args.length > 0) {
            NativeTree first = id(args[0], line);
            for (int i = 1; i < args.length; i++) {
                first.then(id(args[i], line));
            }
            call.right(first);
        }
        return n(NodeType.FUNCTION, line).closed().to(endLine, 3).left(n(NodeType.EQUALS, line).right(call));
    }

    private static final String TEXT = "function f(x, y)\n"
            + "  a = x;\n"
            + "end\n"
            + "function g()\n"
            + "  function h\n"
            + "  end\n"
            + "end\n";

    private static MTree twoFunctions() {
        return tree(function("f", 1, 3, "x", "y").right(n(NodeType.EXPR, 2))
                .then(function("g", 4, 7).right(function("h", 5, 6))));
    }

    @Test
    public void findsFunctionNamesArgumentsAndTheFunctionAroundAnOffset() throws Exception {
        MTree tree = twoFunctions();
        assertEquals("f", MDocumentUtils.getFirstFunctionName(tree));
        assertEquals(Arrays.asList("x", "y"), MDocumentUtils.getFirstFunctionArgumentList(tree));
        assertEquals("h", MDocumentUtils.getFunctionName(tree, 4));
        assertNull(MDocumentUtils.getFunctionName(tree, 1));
        assertEquals("f", MDocumentUtils.getDefaultFilename(tree));

        BaseDocument doc = new BaseDocument(BaseKit.class, false);
        doc.read(new StringReader(TEXT), 0);
        List<Node> functions = tree.findAsList(NodeType.FUNCTION);
        // The innermost function that holds the offset; between functions there is none.
        assertEquals("h", Gui.onEdt(() -> MDocumentUtils.getContainingFunctionName(functions, doc, TEXT.indexOf("function h") + 3)));
        assertEquals("g", Gui.onEdt(() -> MDocumentUtils.getContainingFunctionName(functions, doc, TEXT.indexOf("  end\nend") + 6)));
        assertEquals("f", Gui.onEdt(() -> MDocumentUtils.getContainingFunctionName(functions, doc, TEXT.indexOf("a = x"))));
        assertNull(Gui.onEdt(() -> MDocumentUtils.getContainingFunctionName(functions, doc, TEXT.length())));
    }

    @Test
    public void aDocumentsTreeIsKeptUntilItsTextChangesAndIsAskedForOnTheEventThread() throws Exception {
        // Only empty text parses without the native analyzer, so the edits below come back to it.
        BaseDocument doc = new BaseDocument(BaseKit.class, false);
        MTree first = Gui.onEdt(() -> MDocumentUtils.getMTree(doc));
        assertSame(first, Gui.onEdt(() -> MDocumentUtils.getMTree(doc)));
        doc.insertString(0, "x", null);
        doc.remove(0, 1);
        MTree second = Gui.onEdt(() -> MDocumentUtils.getMTree(doc));
        assertNotSame(first, second);
        assertTrue(second.isValid() && second.isEmpty());
        try {
            MDocumentUtils.getMTree(doc);
            fail("the tree cache is kept on the event thread");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void aClassNameComesBeforeFunctionNamesAndScriptsHaveNoName() {
        // classdef (Sealed) Shape < handle, with a method area.
        MTree classdef = tree(n(NodeType.CLASSDEF, 1)
                .left(n(NodeType.CEXPR, 1).right(n(NodeType.LT, 1).left(id("Shape", 1)).right(id("handle", 1))))
                .right(n(NodeType.METHODS, 2).right(function("area", 3, 4))));
        assertEquals("Shape", MDocumentUtils.getFirstClassName(classdef));
        assertEquals("Shape", MDocumentUtils.getDefaultFilename(classdef));

        MTree script = tree(n(NodeType.EXPR, 1));
        assertNull(MDocumentUtils.getDefaultFilename(script));
        assertNull(MDocumentUtils.getFirstFunctionArgumentList(script));
        assertTrue(MDocumentUtils.getFirstFunctionArgumentList(tree(function("g", 1, 2))).isEmpty());
    }

    @Test
    public void aFunctionWithoutEndEndsAtItsLastLineOfCodeNotOfComments() {
        Node old = tree(n(NodeType.FUNCTION, 1).left(n(NodeType.EQUALS, 1).right(n(NodeType.CALL, 1).left(id("f", 1))))
                .right(n(NodeType.EXPR, 2).to(3, 5).then(n(NodeType.COMMENT, 5), n(NodeType.CELL_TITLE, 6).text("x")))).getRoot();
        assertEquals(3, MDocumentUtils.findEndOfOldStyleFunction(old));
        try {
            MDocumentUtils.findEndOfOldStyleFunction(tree(function("f", 1, 2)).getRoot());
            fail("a function with an end has no old-style end to find");
        } catch (IllegalArgumentException expected) {
        }
    }
}
