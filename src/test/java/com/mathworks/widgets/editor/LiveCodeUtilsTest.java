package com.mathworks.widgets.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mathworks.widgets.Gui;
import com.mathworks.widgets.text.mcode.MTree;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.BaseKit;

/**
 * J27: whether M content can be opened as live code. Telling a function or class file from a
 * script needs the native parser for any text but the empty one, which is a script.
 */
public class LiveCodeUtilsTest {
    private static final String LIVE_FUNCTIONS = "com.mathworks.services.mlx.liveFunctions";
    private static final String LIVE_CLASSES = "com.mathworks.services.mlx.liveClasses";

    @After
    public void restore() {
        System.clearProperty(LIVE_FUNCTIONS);
        System.clearProperty(LIVE_CLASSES);
    }

    @Test
    public void scriptsAreSupportedWhereverTheyComeFrom() throws Exception {
        System.setProperty(LIVE_FUNCTIONS, "false");
        System.setProperty(LIVE_CLASSES, "false");
        assertEquals(LiveCodeUtils.SCRIPT, LiveCodeUtils.getFileType(""));
        assertTrue(LiveCodeUtils.isContentSupported(""));
        File empty = File.createTempFile("script", ".m");
        empty.deleteOnExit();
        assertTrue(LiveCodeUtils.isContentSupported(empty));
        BaseDocument doc = new BaseDocument(BaseKit.class, false);
        assertTrue(Gui.onEdt(() -> LiveCodeUtils.isContentSupported(doc)));
    }

    @Test
    public void functionsAndClassesNeedTheirLiveFeature() {
        assertTrue(LiveCodeUtils.isFileTypeSupported(MTree.FileType.FunctionFile));
        System.setProperty(LIVE_FUNCTIONS, "false");
        assertFalse(LiveCodeUtils.isFileTypeSupported(MTree.FileType.FunctionFile));
        assertTrue(LiveCodeUtils.isFileTypeSupported(LiveCodeUtils.CLASS));
        assertTrue(LiveCodeUtils.isFileTypeSupported(MTree.FileType.Unknown));
        try {
            LiveCodeUtils.throwExceptionForUnsupportedFileType(LiveCodeUtils.FUNCTION);
            fail("live functions are off");
        } catch (LiveCodeUtils.MFileTypeUnsupportedException e) {
            assertEquals(LiveCodeUtils.FUNCTION, e.getMFileType());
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
