/*
 * Tests MLintPrefsUtils, which tracks the active settings file, and MLintUtils, which changes
 * settings and decides how messages are shown. Each test starts from an empty default settings
 * file made active, and fListener records the source of every configuration change in fChanges
 * until it is removed afterwards. The tests check that switching the MCC category off writes the
 * file and fires one event, and that another settings file can become active and appear in the
 * menu items. They also check that other categories and non-settings files are refused, and cover
 * severity icons, the fix-first choice and message truncation.
 */
package com.mathworks.widgets.text.mcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.event.ChangeListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The analyzer settings in use, and the rules for showing its messages. */
public class MLintUtilsTest {
    /**
     * Holds the source of each change event; the first test reads it as the MLintConfiguration
     * that changed.
     */
    private final List<Object> fChanges = new ArrayList<Object>();
    private final ChangeListener fListener = e -> fChanges.add(e.getSource());

    @Before
    public void defaults() throws IOException {
        // Empties the default settings file so each test starts with no message turned off.
        Files.write(MLintPrefsUtils.DEFAULT_SETTINGS_FILE.toPath(), new byte[0]);
        MLintPrefsUtils.useDefaultConfiguration();
        MLintPrefsUtils.addConfigurationListener(fListener);
    }

    @After
    public void stopListening() {
        MLintPrefsUtils.removeConfigurationListener(fListener);
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void settingsChangesAreSavedToTheActiveFileAndOfferedInTheMenu() throws Exception {
        // Switching MCC off writes "*MCC=off" to the active default file at once and fires exactly
        // one change event.
        MLintUtils.setCategoryEnabled("MCC", false);
        assertEquals("*MCC=off\n", read(MLintPrefsUtils.DEFAULT_SETTINGS_FILE));
        assertEquals(1, fChanges.size());
        assertEquals("*MCC=off\n", ((MLintConfiguration) fChanges.get(0)).getMessagesAsString());

        File other = File.createTempFile("lint", ".txt");
        other.deleteOnExit();
        Files.write(other.toPath(), "AGROW=off\n".getBytes("UTF-8"));
        MLintPrefsUtils.useConfiguration(other);
        assertFalse(MLintPrefsUtils.isDefaultConfiguration());
        assertEquals("AGROW=off\n", MLintPrefsUtils.getActiveConfiguration().getMessagesAsString());

        List<JMenuItem> items = MLintUtils.createConfigurationMenuItems();
        // The first menu item is the default settings entry, and the last is the active file,
        // shown as selected.
        assertEquals(MLintPrefsUtils.DEFAULT_SETTINGS, items.get(0).getText());
        assertFalse(items.get(0).isSelected());
        JMenuItem chosen = items.get(items.size() - 1);
        assertTrue(chosen.getText().endsWith(other.getName()));
        assertTrue(chosen.isSelected());

        // Clicking the default item makes the default file active again.
        items.get(0).doClick();
        assertTrue(MLintPrefsUtils.isDefaultConfiguration());
        assertTrue(MLintUtils.createConfigurationMenuItems().get(0).isSelected());
    }

    @Test
    public void onlyTheDeploymentCategoryCanBeSwitchedAndOnlySettingsFilesUsed() throws Exception {
        // null and "STYLE" are each refused with IllegalArgumentException.
        for (String category : Arrays.asList(null, "STYLE")) {
            try {
                MLintUtils.setCategoryEnabled(category, true);
                fail("not the deployment category: " + category);
            } catch (IllegalArgumentException expected) {
            }
        }
        File notSettings = File.createTempFile("notes", ".txt");
        notSettings.deleteOnExit();
        Files.write(notSettings.toPath(), "remember the milk\n".getBytes("UTF-8"));
        try {
            // A file that is not a settings file is refused with IOException. The default stays
            // active, and no change event is fired.
            MLintPrefsUtils.useConfiguration(notSettings);
            fail("not a settings file");
        } catch (IOException expected) {
        }
        assertTrue(MLintPrefsUtils.isDefaultConfiguration());
        assertTrue(fChanges.isEmpty());
    }

    @Test
    public void messagesAreShownByTheirSeverityAndTheFirstFixableIsOfferedFirst() {
        // x and y unused, y displayed (with its fix); then a syntax error.
        List<MLint.Message> found = MLint.getMessages("function f\n  x = 1;\n  y = 2\nend\n", null);
        MLint.Message warning = found.get(0);
        MLint.Message fixable = found.get(2);
        MLint.Message error = MLint.getMessages("y = f(x\n", null).get(0);

        assertFalse(MLintUtils.isError(warning));
        assertTrue(MLintUtils.isError(error));
        // Icon width does not always equal the requested size: a warning asked at 11 is 10 wide,
        // and an error asked at 14 is 12 wide. Requests of 16 and 48 come back as 16 and 48.
        assertEquals(10, MLintUtils.getSeverityIcon(warning, 11).getIconWidth());
        assertEquals(12, MLintUtils.getSeverityIcon(error, 14).getIconWidth());
        assertEquals(16, MLintUtils.getSeverityIcon(error, 16).getIconWidth());
        assertEquals(48, MLintUtils.getSeverityIcon(warning, 48).getIconWidth());

        // The first message with an auto-fix wins over earlier ones without a fix. With none
        // fixable the first message is returned, and an empty list gives null.
        assertSame(fixable, MLintUtils.getFirstOrFirstAutoFixableMessage(Arrays.asList(warning, fixable, error)));
        assertSame(warning, MLintUtils.getFirstOrFirstAutoFixableMessage(Arrays.asList(warning, error)));
        assertNull(MLintUtils.getFirstOrFirstAutoFixableMessage(Collections.<MLint.Message>emptyList()));
        assertEquals(";", fixable.getAutoFixChanges().get(0).getText());

        // Long messages are cut at a word break.
        assertEquals("The value assigned to variable 'x'...", MLintUtils.truncateMessage(warning));
        // The error's message is short enough to come back unchanged.
        assertEquals(error.getMessage(), MLintUtils.truncateMessage(error));
    }
}
