package com.mathworks.widgets.text;

import org.netbeans.editor.StatusBar;

/** The status bar of an MW editor. */
public class MWStatusBar extends StatusBar {
    public MWStatusBar(MWEditorUI editorUI) {
        super(editorUI);
    }
}
