/*
 * Drives FileComboBox through its public methods and records every host call in order through a
 * Callback. The test then checks which questions the box asked and what the host was told. Steps
 * that open the file chooser need a second thread: choose starts one that polls for the showing
 * chooser, approves a file and is joined before the log is read. The tests cover newest-first
 * ordering, refusals putting back the old selection, the item limit and SettingsChooser's layout.
 */
package com.mathworks.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.mwswing.MJAbstractAction;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class FileComboBoxTest {
    /** Notes each call; refuses the files named "bad" and the selections of "locked". */
    private static class Callback implements FileComboBox.FileChosenCallback {
        final List<String> calls = new ArrayList<>();

        public boolean saveAs(File file) {
            calls.add("saveAs " + file.getName());
            return true;
        }

        public boolean acceptChange(Object from, Object to) {
            calls.add("accept " + to);
            // Comparing through toString lets the same check serve File items and String items
            // such as "locked".
            return !"locked".equals(to.toString());
        }

        public boolean fileChosen(File file) {
            calls.add("chosen " + file.getName());
            return !file.getName().equals("bad");
        }

        public void otherItemChosen(Object object) {
            calls.add("other " + object);
        }
    }

    /**
     * Reads the combo's items in display order through getItemAt.
     */
    private static List<Object> items(FileComboBox box) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < box.getComboBox().getItemCount(); i++) {
            items.add(box.getComboBox().getItemAt(i));
        }
        return items;
    }

    @Test(timeout = 20000)
    public void filesAddedOrSavedAsStayListedNewestFirstAboveBrowse() throws Exception {
        Callback callback = new Callback();
        FileComboBox box = Gui.onEdt(() -> new FileComboBox(callback));
        File a = new File("a.txt");
        File b = new File("b.txt");
        Gui.onEdt(() -> {
            box.addFile(a);
            box.addFile(b);
        });
        // b was added last and is listed first; "Browse..." stays at the bottom.
        assertEquals(Arrays.asList(b, a, "Browse..."), items(box));
        assertEquals(b, box.getSelectedFile());
        // Each addFile asks acceptChange and then fileChosen, for one file after the other.
        assertEquals(Arrays.asList("accept a.txt", "chosen a.txt", "accept b.txt", "chosen b.txt"), callback.calls);
        // getFileListAsString joins the paths newest first, separated by File.pathSeparator.
        assertEquals(b.getPath() + File.pathSeparator + a.getPath(), box.getFileListAsString());

        // Save As asks for a file and lists it without asking whether to change.
        File saved = new File(System.getProperty("java.io.tmpdir"), "c.txt");
        callback.calls.clear();
        // Puts the box in a showing frame before the chooser steps; the frame is disposed at the
        // end through the box's window ancestor.
        Gui.show(box.getComponent());
        // The thread starts before the click, so it is already polling when the chooser opens.
        Thread user = choose(saved);
        Gui.onEdt(() -> box.getSaveAsButton().doClick());
        user.join();
        // Two flushes let the work queued by the approval, and the work that work queues, run
        // before the log is read.
        Gui.flush();
        Gui.flush();
        // No accept entry: Save As lists the new file without asking acceptChange.
        assertEquals(Arrays.asList("saveAs c.txt", "chosen c.txt"), callback.calls);
        assertEquals(Arrays.asList(saved, b, a, "Browse..."), items(box));

        // Browse asks whether to leave the selection, then tells the host of the chosen file once.
        File browsed = new File(System.getProperty("java.io.tmpdir"), "d.txt");
        callback.calls.clear();
        user = choose(browsed);
        // Selecting the last item, "Browse...", is what opens the chooser.
        Gui.onEdt(() -> box.getComboBox().setSelectedIndex(box.getComboBox().getItemCount() - 1));
        user.join();
        Gui.flush();
        Gui.flush();
        // acceptChange is asked once, with "Browse..." as target; then fileChosen hears of d.txt
        // once, with no second accept for it.
        assertEquals(Arrays.asList("accept Browse...", "chosen d.txt"), callback.calls);
        assertEquals(browsed, box.getSelectedFile());
        Gui.onEdt(() -> SwingUtilities.getWindowAncestor(box.getComponent()).dispose());
    }

    /** From another thread, waits for the file chooser to show, then approves the file in it. */
    private static Thread choose(File file) {
        // Polls every 50 ms over all windows for a showing JDialog whose content pane holds a
        // JFileChooser; the loop has no limit of its own, so the test's 20 second timeout bounds
        // it.
        Thread user = new Thread(() -> {
            try {
                JFileChooser chooser = null;
                while (chooser == null) {
                    Thread.sleep(50);
                    for (Window w : Window.getWindows()) {
                        if (w.isShowing() && w instanceof JDialog
                            && !Gui.find(((JDialog) w).getContentPane(), JFileChooser.class).isEmpty()) {
                            // If several such dialogs show, the last one found is used.
                            chooser = Gui.find(((JDialog) w).getContentPane(), JFileChooser.class).get(0);
                        }
                    }
                }
                // Copied into an effectively final local so the lambda can use it.
                JFileChooser shown = chooser;
                Gui.onEdt(() -> {
                    shown.setSelectedFile(file);
                    shown.approveSelection();
                });
            } catch (Exception e) {
                // Runnable cannot throw checked exceptions, so the failure is wrapped; it ends
                // only this thread, and join still returns.
                throw new IllegalStateException(e);
            }
        });
        user.start();
        return user;
    }

    @Test(timeout = 20000)
    public void refusedChoicesPutBackThePreviousSelection() throws Exception {
        Callback callback = new Callback();
        // "locked" is given as an extra item; it is listed between the files and "Browse...".
        FileComboBox box = Gui.onEdt(() -> new FileComboBox(callback, new Object[]{"locked"}));
        File good = new File("good");
        File bad = new File("bad");
        Gui.onEdt(() -> {
            box.addFile(good);
            // acceptChange refuses "locked", so good stays selected.
            box.setSelectedItem("locked");
        });
        assertEquals(good, box.getSelectedItem());
        // fileChosen refuses bad, so good stays selected and bad is not listed, as the next
        // assertion shows.
        Gui.onEdt(() -> box.addFile(bad));
        assertEquals(good, box.getSelectedItem());
        assertEquals(Arrays.asList(good, "locked", "Browse..."), items(box));

        // A file picked from the list and refused while Browse is still the first selection: Browse
        // comes back without the chooser opening, and the host hears of nothing more.
        FileComboBox fresh = Gui.onEdt(() -> new FileComboBox(callback));
        // addFileList takes one string of paths joined by File.pathSeparator, here x and bad.
        Gui.onEdt(() -> fresh.addFileList(new File("x") + File.pathSeparator + bad));
        // Clears the log after setup so only the calls made by the selection are checked.
        callback.calls.clear();
        Gui.onEdt(() -> fresh.getComboBox().setSelectedItem(bad));
        // "Browse..." was selected before the pick, and it comes back once fileChosen refuses bad.
        assertEquals("Browse...", fresh.getSelectedItem());
        assertEquals(Arrays.asList("accept bad", "chosen bad"), callback.calls);
    }

    @Test
    public void theListKeepsAtMostTheMaximumCountingBrowse() throws Exception {
        FileComboBox box = Gui.onEdt(() -> new FileComboBox(new Callback()));
        Gui.onEdt(() -> {
            // Listed as x, y, z, "Browse..." in the string's order; setMaxItems(3) then drops z,
            // leaving x, y and "Browse...".
            box.addFileList(new File("x") + File.pathSeparator + new File("y") + File.pathSeparator + new File("z"));
            box.setMaxItems(3);
        });
        assertEquals(Arrays.asList(new File("x"), new File("y"), "Browse..."), items(box));
    }

    @Test
    public void theSettingsChooserPlacesItsRestoreButtonBesideTheCombo() throws Exception {
        List<String> ran = new ArrayList<>();
        FileComboBox box = Gui.onEdt(() -> new FileComboBox(new Callback()));
        JPanel panel = Gui.onEdt(() -> new SettingsChooser(box, new MJAbstractAction("Restore") {
            public void actionPerformed(ActionEvent e) {
                ran.add("restore");
            }
        }).getPanel());
        assertEquals("Active settings:", Gui.find(panel, JLabel.class).get(0).getText());
        // The restore button is found by its component name inside the box's own component, so the
        // chooser placed it beside the combo.
        for (AbstractButton button : Gui.find(box.getComponent(), AbstractButton.class)) {
            if ("RestoreDefaultsButton".equals(button.getName())) {
                Gui.onEdt(() -> button.doClick());
            }
        }
        assertEquals(List.of("restore"), ran);
        // The panel also holds the box's Save As button.
        assertTrue(Gui.find(panel, AbstractButton.class).contains(box.getSaveAsButton()));
    }
}
