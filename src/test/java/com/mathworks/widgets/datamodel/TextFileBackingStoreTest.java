/*
 * Exercises TextFileBackingStore against real files in a JUnit temporary folder. The tests cover
 * loading into a Swing PlainDocument, saving, save-as, backups and reading an XML file's declared
 * encoding. Each test writes or creates a file, builds a store with one of its factory methods,
 * and reads the bytes back with read to check what reached the disk. The backup test replaces the
 * store's DialogProvider, so choosing a file shows no dialog.
 */
package com.mathworks.widgets.datamodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.matlab.api.datamodel.AbstractBackingStore;
import com.mathworks.matlab.api.datamodel.BackupResult;
import com.mathworks.util.LineBreak;
import com.mathworks.widgets.Dialogs;
import com.mathworks.widgets.text.DocumentUtils;

import java.awt.Component;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TextFileBackingStoreTest {
    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so file names can repeat
     * across tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static String read(File file, Charset charset) throws Exception {
        // Decodes the whole file in the given charset, so the assertions compare text rather than
        // bytes.
        return new String(Files.readAllBytes(file.toPath()), charset);
    }

    @Test
    public void aFileIsLoadedSavedInItsLineBreaksAndWatchedForOutsideChanges() throws Exception {
        File file = folder.newFile("notes.txt");
        Files.write(file.toPath(), "one\r\ntwo\r\n".getBytes(StandardCharsets.UTF_8));
        TextFileBackingStore store = TextFileBackingStore.createWithExistentBackingFile(file, StandardCharsets.UTF_8);
        Document document = new PlainDocument();
        store.load(document);
        // The document holds only "\n" breaks, while the CRLF style is recorded on the document
        // itself; the save below depends on that record to write "\r\n" again.
        assertEquals("one\ntwo\n", document.getText(0, document.getLength()));
        assertEquals(LineBreak.lookup("\r\n"), DocumentUtils.getLineEndingStyle(document));
        assertFalse(store.isOutOfSync());

        document.insertString(document.getLength(), "three", null);
        assertTrue(store.doSave(document));
        // "three" was appended with no break, so the file shows the old breaks written back as
        // CRLF and nothing added at the end.
        assertEquals("one\r\ntwo\r\nthree", read(file, StandardCharsets.UTF_8));
        assertFalse(store.isOutOfSync());

        // Rewriting the file outside the store makes it report out of sync until sync() is called.
        Files.write(file.toPath(), "changed".getBytes(StandardCharsets.UTF_8));
        assertTrue(store.isOutOfSync());
        store.sync();
        assertFalse(store.isOutOfSync());
    }

    @Test
    public void savingAsMovesTheStoreToTheNewFileAndTellsItsListeners() throws Exception {
        TextFileBackingStore store = TextFileBackingStore.createWithNoBackingFile(StandardCharsets.UTF_8);
        // A store made without a file has no persistence location until it is saved somewhere.
        assertFalse(store.isPersistenceLocationSet());
        List<String> heard = new ArrayList<>();
        // Each change is recorded as name=newValue, so the assertion below also checks the order
        // of the events.
        store.addPropertyChangeListener(e -> heard.add(e.getPropertyName() + "=" + e.getNewValue()));
        Document document = new PlainDocument();
        document.insertString(0, "x = 1;", null);
        File file = new File(folder.getRoot(), "script.m");
        store.doSaveAs(document, file);
        assertEquals("x = 1;", read(file, StandardCharsets.UTF_8));
        assertTrue(store.getStorageLocation().isTheSameAs(new FileStorageLocation(file)));
        // After the save to script.m, the store answers "text/m-MATLAB" instead of the
        // "text/plain" passed in.
        assertEquals("text/m-MATLAB", store.getPreferredContentType("text/plain"));
        // The move to the new file is announced before the saved flag.
        assertEquals(List.of("backingData=" + file.getAbsolutePath(), AbstractBackingStore.SAVED + "=true"), heard);
    }

    @Test
    public void aBackupWritesACopyWhereTheUserChoseAndTheStoreStaysOnItsFile() throws Exception {
        File file = folder.newFile("notes.txt");
        File copy = new File(folder.getRoot(), "copy.txt");
        TextFileBackingStore store = TextFileBackingStore.createWithExistentBackingFile(file, StandardCharsets.UTF_8);
        // The chooser always answers copy, and the overwrite prompt throws, so the test fails if
        // the backup ever asks it.
        store.setDialogProvider(new DialogProvider() {
            public File selectFile(Component parent, String dialogTitle) {
                return copy;
            }

            public Dialogs.Option showOverwriteSaveAsCancel(Component parent, File saveTo, String title) {
                throw new AssertionError();
            }
        });
        Document document = new PlainDocument();
        document.insertString(0, "draft", null);
        // The backup goes to copy, while the store keeps pointing at file, which stays as empty as
        // newFile made it.
        assertEquals(BackupResult.SAVED_TO_NEW_LOCATION, store.negotiateBackup(document, new JPanel()));
        assertEquals("draft", read(copy, StandardCharsets.UTF_8));
        assertEquals(file, store.getFile());
        assertEquals("", read(file, StandardCharsets.UTF_8));
    }

    @Test
    public void anXMLFileIsReadInTheEncodingItsDeclarationNames() throws Exception {
        File file = folder.newFile("data.xml");
        // The bytes are Latin-1 and the store gets no charset, so the encoding has to come from
        // the declaration; the single byte for é would not decode as UTF-8.
        Files.write(file.toPath(), "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><a>\u00e9</a>".getBytes(StandardCharsets.ISO_8859_1));
        TextFileBackingStore store = TextFileBackingStore.createWithExistentBackingFile(file);
        assertEquals(StandardCharsets.ISO_8859_1, store.getFileEncoding());
        Document document = new PlainDocument();
        store.load(document);
        // Only the end of the text is checked, so how the declaration itself appears does not
        // matter here.
        assertTrue(document.getText(0, document.getLength()).endsWith("<a>\u00e9</a>"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void aStoreNeedsAFileThatExists() {
        // missing.txt is never created, so the factory throws.
        TextFileBackingStore.createWithExistentBackingFile(new File(folder.getRoot(), "missing.txt"));
    }
}
