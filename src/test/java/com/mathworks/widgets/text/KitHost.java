/*
 * Puts the kits' settings in place for tests. registerInitializers adds the Settings initializers
 * of MWKit and of every language kit listed here, once per JVM. pane makes that registration
 * first, then puts the given kit and text on a new JEditorPane, so the kit's settings are in place
 * before the pane's document is used.
 */
package com.mathworks.widgets.text;

import com.mathworks.widgets.text.cplusplus.CCKit;
import com.mathworks.widgets.text.java.JavaKit;
import com.mathworks.widgets.text.mcode.MKit;
import com.mathworks.widgets.text.plain.PlainKit;
import com.mathworks.widgets.text.simscape.SimscapeKit;
import com.mathworks.widgets.text.tlc.TLCKit;
import com.mathworks.widgets.text.vhdl.VHDLKit;
import com.mathworks.widgets.text.xml.XMLKit;

import java.util.Arrays;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.text.EditorKit;

import org.netbeans.editor.Settings;

/** Does the host's part: registers the kits' settings initializers, and puts a kit on a pane. */
public final class KitHost {
    /**
     * Set after all initializers are added. It is read and written only inside the synchronized
     * method, so repeated or concurrent calls add each initializer once.
     */
    private static boolean sRegistered;

    private KitHost() {
    }

    public static synchronized void registerInitializers() {
        if (!sRegistered) {
            // MWKit's initializers go in first, then each language kit's, in the order listed.
            for (List<Settings.Initializer> list : Arrays.asList(MWKit.getInitializers(), PlainKit.getInitializers(),
                    MKit.getInitializers(), JavaKit.getInitializers(), CCKit.getInitializers(), TLCKit.getInitializers(),
                    XMLKit.getInitializers(), VHDLKit.getInitializers(), SimscapeKit.getInitializers())) {
                for (Settings.Initializer i : list) {
                    Settings.addInitializer(i);
                }
            }
            sRegistered = true;
        }
    }

    public static JEditorPane pane(EditorKit kit, String text) {
        // Called on every use, so a pane still gets the settings when nothing else has registered
        // them.
        registerInitializers();
        JEditorPane pane = new JEditorPane();
        pane.setEditorKit(kit);
        pane.setText(text);
        // laid out as on a screen, so that rows are found through the view
        pane.setSize(400, 300);
        return pane;
    }
}
