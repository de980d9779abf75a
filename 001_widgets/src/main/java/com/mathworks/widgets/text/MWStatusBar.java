package com.mathworks.widgets.text;

import com.mathworks.mwswing.MJStatusBar;

import org.netbeans.editor.StatusBar;

/** The status bar of an MW editor; its messages go to the client's status bar when one is given. */
public class MWStatusBar extends StatusBar {
    private MJStatusBar fClientStatusBar;

    public MWStatusBar(MWEditorUI editorUI) {
        super(editorUI);
    }

    /** The host's status bar that shows this editor's messages from now on; null for its own. */
    public void setClientStatusBar(MJStatusBar bar) {
        fClientStatusBar = bar;
    }

    @Override
    public void setText(String text) {
        if (fClientStatusBar != null) {
            fClientStatusBar.setText(text);
        } else {
            super.setText(text);
        }
    }
}
