package com.mathworks.widgets;

import java.awt.event.KeyEvent;

import javax.swing.JComponent;

/**
 * Takes over the key handling of a PromptingTextField: the field hands each key event here instead
 * of processing it itself.
 */
public interface KeyEventPreprocessor {
    void processComponentKeyEvent(KeyEvent event, JComponent component);
}
