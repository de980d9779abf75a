/*
 * Checks MDocumentUtils answers about M code: function and class names, argument lists, the
 * function around an offset or line, the default file name, and where an old-style function ends.
 * Some queries take a parsed MTree and some a BaseDocument. The document forms parse the
 * document's text through a tree cache, which must be asked for on the event thread and is
 * replaced once the text changes.
 */
package com.mathworks.widgets.text.mcode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mathworks.widgets.Gui;
import com.mathworks.widgets.text.mcode.MTree.FileType;
import com.mathworks.widgets.text.mcode.MTree.Node;
import com.mathworks.widgets.text.mcode.MTree.NodeType;

import java.io.StringReader;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.BaseKit;

/** Questions about M code answered from its parse tree. */
public class MDocumentUtilsTest {
    private static final String TEXT = "function f(x, y)\n"
            + "  a = x;\n"
            + "end\n"
            + "function g()\n"
            + "  function h\n"
            + "  end\n"
            + "end\n";

    @Test
    public void findsFunctionNamesArgumentsAndTheFunctionAroundAnOffset() throws Exception {
        MTree tree = MTree.parse(TEXT);
        assertEquals("f", MDocumentUtils.getFirstFunctionName(tree));
        assertEquals(Arrays.asList("x", "y"), MDocumentUtils.getFirstFunctionArgumentList(tree));
        assertEquals("h", MDocumentUtils.getFunctionName(tree, 4));
        assertNull(MDocumentUtils.getFunctionName(tree, 1));
        // With no class, the default file name is the first function's name.
        assertEquals("f", MDocumentUtils.getDefaultFilename(tree));

        BaseDocument doc = new BaseDocument(BaseKit.class, false);
        doc.read(new StringReader(TEXT), 0);
        // The FUNCTION nodes of the same tree are passed in, so the document supplies only offsets
        // and lines.
        List<Node> functions = tree.findAsList(NodeType.FUNCTION);
        // The innermost function that holds the offset; between functions there is none.
        assertEquals("h", Gui.onEdt(() -> MDocumentUtils.getContainingFunctionName(functions, doc, TEXT.indexOf("function h") + 3)));
        // indexOf("  end\nend") + 6 lands on the final "end", which is past h but still inside g.
        assertEquals("g", Gui.onEdt(() -> MDocumentUtils.getContainingFunctionName(functions, doc, TEXT.indexOf("  end\nend") + 6)));
        assertEquals("f", Gui.onEdt(() -> MDocumentUtils.getContainingFunctionName(functions, doc, TEXT.indexOf("a = x"))));
        // TEXT.length() is past the last "end\n" and lies in no function.
        assertNull(Gui.onEdt(() -> MDocumentUtils.getContainingFunctionName(functions, doc, TEXT.length())));

        // The same questions asked of the document, whose tree is parsed from its text.
        assertArrayEquals(new int[] {0, 3, 4}, Gui.onEdt(() -> MDocumentUtils.getZeroBasedLineNumbersOfFunctions(doc)));
        assertEquals(Arrays.asList("f", "g", "h"), Gui.onEdt(() -> MDocumentUtils.getFunctionNames(doc)));
        assertEquals(3, (int) Gui.onEdt(() -> MDocumentUtils.getFunctionLineNumber(doc, "g")));
        assertEquals("h", Gui.onEdt(() -> MDocumentUtils.getContainingFunctionName(doc, TEXT.indexOf("function h") + 3)));
    }

    @Test
    public void aDocumentsTreeIsKeptUntilItsTextChangesAndIsAskedForOnTheEventThread() throws Exception {
        BaseDocument doc = new BaseDocument(BaseKit.class, false);
        // An empty document still yields a tree, and asking again with the text unchanged returns
        // the same instance.
        MTree first = Gui.onEdt(() -> MDocumentUtils.getMTree(doc));
        assertSame(first, Gui.onEdt(() -> MDocumentUtils.getMTree(doc)));
        doc.insertString(0, "x", null);
        // Inserting and removing one character leaves the text empty as before, yet the next
        // request returns a new tree, so any change to the document drops the cached tree.
        doc.remove(0, 1);
        MTree second = Gui.onEdt(() -> MDocumentUtils.getMTree(doc));
        assertNotSame(first, second);
        assertTrue(second.isValid() && second.isEmpty());
        doc.insertString(0, "x = 1;", null);
        assertEquals(FileType.ScriptFile, Gui.onEdt(() -> MDocumentUtils.getMTree(doc)).getFileType());
        try {
            // Called off the event thread, getMTree throws IllegalStateException rather than
            // returning a tree.
            MDocumentUtils.getMTree(doc);
            fail("the tree cache is kept on the event thread");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void aClassNameComesBeforeFunctionNamesAndScriptsHaveNoName() {
        MTree classdef = MTree.parse("classdef (Sealed) Shape < handle\n"
                + "    methods\n"
                + "        function a = area(obj)\n"
                + "        end\n"
                + "    end\n"
                + "end\n");
        // The class name is found past the "(Sealed)" attribute and the superclass, and it is
        // preferred to the method name for the default file name.
        assertEquals("Shape", MDocumentUtils.getFirstClassName(classdef));
        assertEquals("Shape", MDocumentUtils.getDefaultFilename(classdef));

        MTree script = MTree.parse("x = 1;");
        assertNull(MDocumentUtils.getDefaultFilename(script));
        // A script has no first function, so the argument list is null; a function without
        // arguments gives an empty list instead.
        assertNull(MDocumentUtils.getFirstFunctionArgumentList(script));
        assertTrue(MDocumentUtils.getFirstFunctionArgumentList(MTree.parse("function g\nend")).isEmpty());
    }

    @Test
    public void aFunctionWithoutEndEndsAtItsLastLineOfCodeNotOfComments() {
        Node old = MTree.parse("function f\nx = [1\n  2];\n\n% c\n%% x\n").getRoot();
        assertEquals(3, MDocumentUtils.findEndOfOldStyleFunction(old));
        try {
            // A function closed by "end" is rejected with IllegalArgumentException.
            MDocumentUtils.findEndOfOldStyleFunction(MTree.parse("function f\nend").getRoot());
            fail("a function with an end has no old-style end to find");
        } catch (IllegalArgumentException expected) {
        }
    }
}
