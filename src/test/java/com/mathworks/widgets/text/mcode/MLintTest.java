package com.mathworks.widgets.text.mcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mathworks.widgets.text.mcode.MTree.FileType;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

/**
 * J21/J23 where they run without the native analyzer library ("nativemlint"), which is not here:
 * lint messages come back empty, and only parses that never reach the library give trees.
 */
public class MLintTest {
    private static final String PATH = new File("crashed.m").getAbsolutePath();

    @After
    public void clearBadFile() {
        MLint.setWritingFailureFiles(true);
        MLint.removeFakeSegv(PATH);
    }

    @Test
    public void withoutTheNativeLibraryMessagesAreEmptyAndOnlyEmptySourceParses() {
        assertFalse(MLint.nativeLibraryExists());
        assertTrue(MLint.getMessages("x = 1", "a.m").isEmpty());
        try {
            MLint.getMessages(null, "a.m");
            fail("the source is required");
        } catch (IllegalArgumentException expected) {
        }

        MTree empty = MTree.parse("");
        assertTrue(empty.isValid());
        assertTrue(empty.isEmpty());
        try {
            MTree.parse((String) null);
            fail("the text is required");
        } catch (IllegalArgumentException expected) {
        }
        try {
            MTree.parse("x = 1");
            fail("M code is parsed by the native library alone");
        } catch (UnsatisfiedLinkError expected) {
        }
    }

    @Test
    public void aFileThatCrashedTheParserGetsAnInvalidTreeAndIsRememberedOnDisk() throws Exception {
        MLint.generateFakeSegv(PATH);
        MTree tree = MTree.parse("x = 1", PATH);
        assertFalse(tree.isValid());
        assertEquals(FileType.Unknown, tree.getFileType());
        assertTrue(Files.readAllLines(MLint.BAD_FILES_FILE.toPath()).contains(PATH));

        MLint.removeFakeSegv(PATH);
        assertFalse(Files.readAllLines(MLint.BAD_FILES_FILE.toPath()).contains(PATH));
        assertTrue(MLint.parse("", PATH).isValid());
    }

    @Test
    public void withFailureFilesOffNoPathIsRecorded() {
        MLint.setWritingFailureFiles(false);
        MLint.generateFakeSegv(PATH);
        assertTrue(MLint.parse("", PATH).isValid());
    }
}
