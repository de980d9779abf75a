package com.mathworks.widgets.text.fold;

import com.mathworks.widgets.text.ViewHierarchyModificationComponent;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * The strip beside an editor where its code folds are shown. It is as tall as the editor and
 * narrow; the fold marks are drawn by the folding support that fills it.
 */
public class MWCodeFoldingSideBar extends JComponent implements ViewHierarchyModificationComponent {
    private final JTextComponent fComponent;

    public MWCodeFoldingSideBar(JTextComponent component) {
        fComponent = component;
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(12, fComponent.getPreferredSize().height);
    }
}
