package com.mathworks.widgets.text;

import com.mathworks.widgets.text.plain.PlainKit;

import javax.swing.JEditorPane;
import javax.swing.text.EditorKit;

import org.netbeans.editor.Settings;

/** Does the host's part: registers the kits' settings initializers, and puts a kit on a pane. */
final class KitHost {
    private static boolean sRegistered;

    private KitHost() {
    }

    static synchronized void registerInitializers() {
        if (!sRegistered) {
            for (Settings.Initializer i : MWKit.getInitializers()) {
                Settings.addInitializer(i);
            }
            for (Settings.Initializer i : PlainKit.getInitializers()) {
                Settings.addInitializer(i);
            }
            sRegistered = true;
        }
    }

    static JEditorPane pane(EditorKit kit, String text) {
        registerInitializers();
        JEditorPane pane = new JEditorPane();
        pane.setEditorKit(kit);
        pane.setText(text);
        // laid out as on a screen, so that rows are found through the view
        pane.setSize(400, 300);
        return pane;
    }
}
