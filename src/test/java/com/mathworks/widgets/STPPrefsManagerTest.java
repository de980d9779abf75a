/*
 * Checks that editor preferences changed through Prefs reach a pane that is already open with an M
 * kit: both a new indent width and a new keyword color. The old values are read before the change
 * and restored in finally, so later tests see them unchanged.
 */
package com.mathworks.widgets;

import static org.junit.Assert.assertEquals;

import com.mathworks.services.ColorPrefs;
import com.mathworks.services.Prefs;
import com.mathworks.widgets.text.EditorPrefsAccessor;
import com.mathworks.widgets.text.KitHost;
import com.mathworks.widgets.text.PaintedRuns;
import com.mathworks.widgets.text.mcode.DefaultMKit;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JEditorPane;

import org.junit.Test;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.BaseKit;
import org.netbeans.editor.Utilities;

public class STPPrefsManagerTest {
    @Test
    public void preferenceChangesReachThePanesOpenWithTheKits() throws Exception {
        JEditorPane pane = KitHost.pane(new DefaultMKit(), "if x\ny\nend");
        int indent = EditorPrefsAccessor.getSpacesPerIndent();
        Color keywords = ColorPrefs.getColorPref(ColorPrefs.MatlabColor.KEYWORD.getKey());
        try {
            Prefs.setIntegerPref("EditorSpacesPerIndent", 7);
            Prefs.setColorPref(ColorPrefs.MatlabColor.KEYWORD.getKey(), Color.ORANGE);

            pane.setCaretPosition(5);
            ((BaseKit) pane.getEditorKit()).getActionByName(BaseKit.shiftLineRightAction)
                    .actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, ""));
            BaseDocument doc = (BaseDocument) pane.getDocument();
            assertEquals(7, Utilities.getRowIndent(doc, Utilities.getRowStartFromLineOffset(doc, 1)));
            List<Object> runs = PaintedRuns.of(doc);
            // The entry right after a run's text is taken as that run's paint color.
            assertEquals(Color.ORANGE, runs.get(runs.indexOf("end") + 1));
        } finally {
            Prefs.setIntegerPref("EditorSpacesPerIndent", indent);
            Prefs.setColorPref(ColorPrefs.MatlabColor.KEYWORD.getKey(), keywords);
        }
    }
}
