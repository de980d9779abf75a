/*
 * Answers the modal dialogs of Dialogs from a helper thread that Gui.answerDialog starts before
 * the blocking call. The helper presses the button with the given text, or with null closes the
 * dialog, and stores the dialog in the AtomicReference so its parts can be checked afterwards.
 * join waits for the helper before the next round. The tests check the Option each button maps to,
 * the button order, the save prompt's message, and the IllegalArgumentException when a dialog that
 * needs a file gets null. With the extra true argument the helper also ticks the dialog's
 * don't-show-again box, and the tests check what the Prefs key holds after each answer.
 */
package com.mathworks.widgets;

import com.mathworks.services.Prefs;
import org.junit.Test;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DialogsTest {
    @Test
    public void returnsTheOptionTheUserPicks() throws Exception {
        AtomicReference<JDialog> dialog = new AtomicReference<>();
        // The File is never created on disk.
        File file = new File("notes.txt");
        Thread user = Gui.answerDialog("Overwrite", dialog);
        assertEquals(Dialogs.Option.OVERWRITE, Dialogs.showOverwriteSaveAsCancel(null, "Save", file));
        user.join();
        // "Save As..." is the first button seen and "Cancel" the third.
        List<AbstractButton> buttons = Gui.seenIn(dialog.get(), AbstractButton.class);
        assertEquals("Save As...", buttons.get(0).getText());
        assertEquals("Cancel", buttons.get(2).getText());

        // Closing the dialog instead of pressing a button counts as CANCEL.
        user = Gui.answerDialog(null, dialog);
        assertEquals(Dialogs.Option.CANCEL, Dialogs.showOverwriteCancel(null, "Save", file));
        user.join();
        user = Gui.answerDialog("Edit Anyway", dialog);
        assertEquals(Dialogs.Option.EDIT_ANYWAY, Dialogs.showEditAnyway(null, "Edit"));
        user.join();
    }

    @Test
    public void saveDirtyFileNamesTheFileAndCountsAClosedDialogAsCancel() throws Exception {
        AtomicReference<JDialog> dialog = new AtomicReference<>();
        Thread user = Gui.answerDialog("No", dialog);
        assertEquals(JOptionPane.NO_OPTION, Dialogs.showSaveDirtyFile(null, "notes.txt", "Editor"));
        user.join();
        JOptionPane pane = Gui.seenIn(dialog.get(), JOptionPane.class).get(0);
        // The file name given is built into the question.
        assertEquals("Do you want to save the changes to notes.txt?", pane.getMessage());

        user = Gui.answerDialog(null, dialog);
        // A closed save prompt gives CANCEL_OPTION, not CLOSED_OPTION.
        assertEquals(JOptionPane.CANCEL_OPTION, Dialogs.showSaveDirtyFile(null, "notes.txt", "Editor"));
        user.join();
    }

    @Test(expected = IllegalArgumentException.class)
    public void readOnlyDialogsNeedAFile() {
        // No helper thread is started, because the null file is refused before any dialog is
        // shown.
        Dialogs.showOverwriteCancel(null, "Save", null);
    }

    /**
     * The timeout catches a second dialog that nobody answers.
     */
    @Test(timeout = 20000)
    public void dontShowAgainIsKeptInThePreference() throws Exception {
        AtomicReference<JDialog> dialog = new AtomicReference<>();
        // The box is ticked as well, which is why the preference reads false afterwards.
        Thread user = Gui.answerDialog("OK", true, dialog);
        Dialogs.showOptionalMessageDialog(null, "Saved.", "Editor", JOptionPane.INFORMATION_MESSAGE, "test.saved", true);
        user.join();
        assertEquals("Saved.", Gui.seenIn(dialog.get(), JTextArea.class).get(0).getText());
        // The default true is returned only while the key is unset.
        assertFalse(Prefs.getBooleanPref("test.saved", true));
        // The next call shows nothing and returns at once (a dialog would wait past the timeout).
        Dialogs.showOptionalMessageDialog(null, "Saved.", "Editor", JOptionPane.INFORMATION_MESSAGE, "test.saved", true);
    }

    @Test
    public void dontAskAgainIsKeptOnlyWithARealAnswer() throws Exception {
        AtomicReference<JDialog> dialog = new AtomicReference<>();
        // Cancel with the box ticked does not store anything, so the preference stays true.
        Thread user = Gui.answerDialog("Cancel", true, dialog);
        assertEquals(JOptionPane.CANCEL_OPTION, Dialogs.showOptionalConfirmDialog(null, "Go?", "Run",
                JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, "test.go", JOptionPane.NO_OPTION, true));
        user.join();
        assertTrue(Prefs.getBooleanPref("test.go", true));

        // Yes with the box ticked is stored.
        user = Gui.answerDialog("Yes", true, dialog);
        assertEquals(JOptionPane.YES_OPTION, Dialogs.showOptionalConfirmDialog(null, "Go?", "Run",
                JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, "test.go", JOptionPane.NO_OPTION, true));
        user.join();
        // No helper thread answers this call; it returns NO_OPTION, the value passed for this
        // case, without showing a dialog.
        assertEquals(JOptionPane.NO_OPTION, Dialogs.showOptionalConfirmDialog(null, "Go?", "Run",
                JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, "test.go", JOptionPane.NO_OPTION, true));
    }
}
