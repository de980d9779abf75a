/*
 * Checks how LiveCodeUtils sorts M content into script, function or class and whether each kind
 * may open as live code. Two system properties control this: setting either to "false" turns off
 * live functions or live classes. Each test sets the properties it needs, and restore clears both
 * after every test, so the next test starts with them unset. The tests expect functions and
 * classes to be supported in that unset state. Content arrives as a string, as a temporary UTF-8
 * .m file, or as a BaseDocument that is read on the event thread.
 */
package com.mathworks.widgets.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mathworks.widgets.Gui;
import com.mathworks.widgets.text.mcode.MTree;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.BaseKit;

/** Whether M content (text, a document or a file) can be opened as live code. */
public class LiveCodeUtilsTest {
    /**
     * Property names the tests set to "false" to turn a live feature off; while a property is
     * unset, the tests expect that feature to count as on.
     */
    private static final String LIVE_FUNCTIONS = "com.mathworks.services.mlx.liveFunctions";
    private static final String LIVE_CLASSES = "com.mathworks.services.mlx.liveClasses";

    @After
    public void restore() {
        // System properties are shared by the whole JVM, so without this clearing a "false" from
        // one test would still apply in the next.
        System.clearProperty(LIVE_FUNCTIONS);
        System.clearProperty(LIVE_CLASSES);
    }

    private static File file(String text) throws Exception {
        // The .m suffix gives the content an M file name; deleteOnExit removes the file when the
        // JVM ends.
        File file = File.createTempFile("live", ".m");
        file.deleteOnExit();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void scriptsAreSupportedWhereverTheyComeFrom() throws Exception {
        System.setProperty(LIVE_FUNCTIONS, "false");
        System.setProperty(LIVE_CLASSES, "false");
        // Even empty text counts as a script, and scripts stay supported with both features off.
        assertEquals(LiveCodeUtils.SCRIPT, LiveCodeUtils.getFileType(""));
        assertTrue(LiveCodeUtils.isContentSupported("% a script\nx = 1;\n"));
        // Text that starts with a statement and defines a function after it is still expected to
        // be supported with functions off.
        assertTrue(LiveCodeUtils.isContentSupported(file("x = 1;\nfunction f\nend\n")));
        BaseDocument doc = new BaseDocument(BaseKit.class, false);
        doc.insertString(0, "disp hello", null);
        // The document overload runs on the event thread, and Gui.onEdt hands its boolean back to
        // this thread.
        assertTrue(Gui.onEdt(() -> LiveCodeUtils.isContentSupported(doc)));
    }

    @Test
    public void functionAndClassFilesAreSupportedWhileTheirLiveFeatureIsOn() throws Exception {
        String function = "function y = f(x)\ny = x;\nend\n";
        String classdef = "classdef A\nend\n";
        // With both properties unset, as restore leaves them, each kind is classified and
        // supported.
        assertEquals(LiveCodeUtils.FUNCTION, LiveCodeUtils.getFileType(function));
        assertEquals(LiveCodeUtils.CLASS, LiveCodeUtils.getFileType(classdef));
        assertTrue(LiveCodeUtils.isContentSupported(function) && LiveCodeUtils.isContentSupported(file(classdef)));

        System.setProperty(LIVE_FUNCTIONS, "false");
        System.setProperty(LIVE_CLASSES, "false");
        // The boolean check answers false, while checkIfContentSupported throws instead and
        // carries the rejected kind.
        assertFalse(LiveCodeUtils.isContentSupported(function));
        try {
            LiveCodeUtils.checkIfContentSupported(file(classdef));
            fail("live classes are off");
        } catch (LiveCodeUtils.MFileTypeUnsupportedException e) {
            assertEquals(LiveCodeUtils.CLASS, e.getMFileType());
        }
    }

    @Test
    public void functionsAndClassesNeedTheirLiveFeature() {
        assertTrue(LiveCodeUtils.isFileTypeSupported(MTree.FileType.FunctionFile));
        System.setProperty(LIVE_FUNCTIONS, "false");
        assertFalse(LiveCodeUtils.isFileTypeSupported(MTree.FileType.FunctionFile));
        // Only the functions property is false at this point, so classes are still accepted, and
        // Unknown is accepted regardless of both properties.
        assertTrue(LiveCodeUtils.isFileTypeSupported(LiveCodeUtils.CLASS));
        assertTrue(LiveCodeUtils.isFileTypeSupported(MTree.FileType.Unknown));
        try {
            LiveCodeUtils.throwExceptionForUnsupportedFileType(LiveCodeUtils.FUNCTION);
            fail("live functions are off");
        } catch (LiveCodeUtils.MFileTypeUnsupportedException e) {
            assertEquals(LiveCodeUtils.FUNCTION, e.getMFileType());
            // The exception message names the kind that was turned off, "functions" here and
            // "classes" below.
            assertTrue(e.getMessage().contains("functions"));
        }

        System.setProperty(LIVE_CLASSES, "false");
        try {
            LiveCodeUtils.throwExceptionForUnsupportedFileType(LiveCodeUtils.CLASS);
            fail("live classes are off");
        } catch (LiveCodeUtils.MFileTypeUnsupportedException e) {
            assertEquals(LiveCodeUtils.CLASS, e.getMFileType());
            assertTrue(e.getMessage().contains("classes"));
        }
    }
}
