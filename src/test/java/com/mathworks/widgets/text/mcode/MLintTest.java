package com.mathworks.widgets.text.mcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mathworks.widgets.text.mcode.MTree.FileType;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/** The code analyzer's messages on M text, from the stand-in of its native library. */
public class MLintTest {
    /**
     * The absolute path of crashed.m in the working directory; recorded lines are compared to this
     * exact string.
     */
    private static final String PATH = new File("crashed.m").getAbsolutePath();

    @After
    public void clearBadFile() {
        MLint.setWritingFailureFiles(true);
        MLint.removeFakeSegv(PATH);
    }

    /** Each message as tag@line:start-end. */
    private static List<String> messages(String text, MLintConfiguration configuration) {
        List<String> found = new ArrayList<String>();
        for (MLint.Message m : MLint.getMessages(text, null, configuration)) {
            found.add(m.getTag() + "@" + m.getLineNumber() + ":" + m.getStartColumn() + "-" + m.getEndColumn());
        }
        return found;
    }

    private static List<String> messages(String text) {
        return messages(text, MLintConfiguration.createEmpty());
    }

    @Test
    public void faultyTextGetsAMessageAtTheFaultyLine() {
        assertTrue(MLint.nativeLibraryExists());
        assertEquals(List.of("NOEND@2:1-2"), messages("x = 1;\nif x\n  y = 2;\n"));
        // In "y = f(x", column 6 is the "(" that is never closed.
        assertEquals(List.of("SYNTAX@1:6-6"), messages("y = f(x\nz = 2;\n"));
        // Empty text gives no messages, while null text is rejected with IllegalArgumentException.
        assertTrue(MLint.getMessages("", "a.m").isEmpty());
        try {
            MLint.getMessages(null, "a.m");
            fail("the source is required");
        } catch (IllegalArgumentException expected) {
        }
        MLint.MessageDefinition definition = MLint.getMessageDefinition("NOEND");
        // NOEND's severity is above 1, whereas the displayed-value message below has severity 1.
        assertTrue(definition.getSeverity() > 1 && definition.isEnabledByDefault());
        assertNotNull(MLint.getMessageDefinition("BADFIL"));
        // A definition names its category by tag, and that tag must be among the categories
        // getCategories returns.
        assertTrue(MLint.getCategories().stream().anyMatch(c -> c.getTag().equals(definition.getCategoryTag())));
    }

    @Test
    public void inAFunctionUnusedValuesAndDisplayedAssignmentsAreFlaggedWithAFix() {
        String text = "function y = f(x)\n  unused = x;\n  y = x + 1\nend\n";
        assertEquals(List.of("UNUSED@2:3-8", "NOSEMI@3:3-11"), messages(text));
        MLint.Message semicolon = MLint.getMessages(text, null).get(1);
        assertTrue(semicolon.hasAutoFix() && semicolon.getSeverity() == 1);
        // The end column sits one below the start column, an empty range, so ";" replaces nothing.
        MLint.AutoFixChange change = semicolon.getAutoFixChanges().get(0);
        // An insertion after column 11 of line 3.
        assertEquals(List.of(3, 11, 10, ";"), List.of(change.getStartLine(), change.getStartColumn(), change.getEndColumn(), change.getText()));
        // The same lines in a script leave their values in the workspace.
        assertTrue(messages("unused = 1;\ny = 2\n").isEmpty());
    }

    @Test
    public void pragmasAndTheConfigurationTurnMessagesOff() throws Exception {
        assertTrue(messages("function f\n  a = 1; %#ok\n  b = 2; %#ok<UNUSED>\n  c = 3; %#ok<NOSEMI>\nend\n").equals(List.of("UNUSED@4:3-3")));
        assertTrue(messages("function f\n  a = 1;\n  b = 2; %#ok<*UNUSED>\nend\n").isEmpty());

        File settings = File.createTempFile("lint", ".txt");
        // A settings line of the form TAG=off turns that message off, so only NOSEMI remains.
        Files.write(settings.toPath(), List.of("UNUSED=off"));
        assertEquals(List.of("NOSEMI@2:3-7"), messages("function f\n  a = 1\nend\n", MLintConfiguration.load(settings)));
        MLintConfiguration categories = MLintConfiguration.createEmpty();
        // Turning off NOSEMI's category by its tag removes NOSEMI, leaving UNUSED on "a".
        categories.setCategoryEnabled(MLint.getMessageDefinition("NOSEMI").getCategoryTag(), false, false);
        assertEquals(List.of("UNUSED@2:3-3"), messages("function f\n  a = 1\nend\n", categories));
    }

    @Test
    public void aFileThatCrashedTheParserGetsAnInvalidTreeAndIsRememberedOnDisk() throws Exception {
        // Marks PATH so that parsing it behaves as a parser crash.
        MLint.generateFakeSegv(PATH);
        MTree tree = MTree.parse("x = 1", PATH);
        assertFalse(tree.isValid());
        assertEquals(FileType.Unknown, tree.getFileType());
        assertEquals("BADFIL", MLint.getMessages("x = 1", PATH).get(0).getTag());
        assertTrue(Files.readAllLines(MLint.BAD_FILES_FILE.toPath()).contains(PATH));

        // Unmarking PATH also drops it from the bad-files list, and it parses as valid again.
        MLint.removeFakeSegv(PATH);
        assertFalse(Files.readAllLines(MLint.BAD_FILES_FILE.toPath()).contains(PATH));
        assertTrue(MLint.parse("x = 1", PATH).isValid());
    }

    @Test
    public void withFailureFilesOffNoPathIsRecorded() {
        // With failure-file writing turned off, marking PATH leaves its parse valid.
        MLint.setWritingFailureFiles(false);
        MLint.generateFakeSegv(PATH);
        assertTrue(MLint.parse("x = 1", PATH).isValid());
    }
}
