package com.mathworks.widgets.text;

import javax.swing.text.JTextComponent;

import org.netbeans.editor.PopupManager;

/** Shows popups above an MW editor. */
public class MWPopupManager extends PopupManager {
    public MWPopupManager(JTextComponent textComponent) {
        super(textComponent);
    }
}
