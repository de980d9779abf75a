/*
 * Builds a panel with a text field above a scrollable list of fixed items, with JIDE
 * auto-completion that matches typed text against the list entries. Every insert, remove or
 * attribute change in the field's document is passed on to the registered ActionListeners as an
 * ActionEvent carrying the current text, so listeners see each edit and not only a final choice.
 * The selected value is simply the field text, so setting it through setSelectedValue or a
 * focus-lost revert also notifies listeners. A non-null revert string overwrites the field text
 * whenever focus leaves the field.
 */
package com.mathworks.widgets;

import com.jidesoft.swing.AutoCompletion;
import com.jidesoft.swing.ListSearchable;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.TextEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;

/**
 * AutoCompletionList provides auto-completion functionality to a list of
 * possible values.
 */
public final class AutoCompletionList {

    private final MJList fList;
    private final MJTextField fTextField;
    private final MJPanel fPanel;
    private final AutoCompletion fCompletion;

    private final EventListenerList fActionListeners;
    private String fRevertSelection;

    static {
        // Runs once when the class loads, so it runs before any constructor creates the JIDE
        // AutoCompletion and ListSearchable.
        MJUtilities.initJIDE();
    }

    public AutoCompletionList(final String[] items) {
        // An empty prefix leaves the component names as plain "AutoCompletionTextField" and
        // "AutoCompletionList".
        this(items, "");
    }

    public AutoCompletionList(final String[] items, final String componentNamePrefix) {
        // Null arguments are rejected before any component is built, so a failed call leaves
        // nothing half-constructed.
        if (items == null) {
            throw new IllegalArgumentException("'items' cannot be null");
        }
        if (componentNamePrefix == null) {
            throw new IllegalArgumentException("'componentNamePrefix' cannot be null");
        }

        fActionListeners = new EventListenerList();

        fTextField = new MJTextField();
        fTextField.setName(componentNamePrefix + "AutoCompletionTextField");
        fList = new MJList(items) {
            @Override
            public void fireSelectionValueChanged(final int firstIndex, final int lastIndex, final boolean isAdjusting) {
                super.fireSelectionValueChanged(firstIndex, lastIndex, isAdjusting);
            }
        };
        // The list cannot hold focus, so a click on a row hands focus back to the text field and
        // typing can continue there.
        fList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent event) {
                fTextField.requestFocus();
            }
        });
        // An unfocusable list means clicking it does not take focus from the field, so the
        // focus-lost revert does not fire for list clicks.
        fList.setFocusable(false);
        fList.setName(componentNamePrefix + "AutoCompletionList");
        fList.setVisibleRowCount(7);

        // Let listeners know if the text changes in the text field
        fCompletion = new AutoCompletion(fTextField, new ListSearchable(fList));
        fTextField.getDocument().addDocumentListener(createDocumentListener());

        // The field takes the list's preferred width, which comes from the item texts, so both
        // line up in the panel. The height stays the field's own. This width is measured only
        // once, at construction.
        fTextField.setPreferredSize(new Dimension(fList.getPreferredSize().width, fTextField.getPreferredSize().height));
        fTextField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(final FocusEvent event) {
                // Null means no revert. Otherwise setText replaces the document contents, which
                // raises document events and so notifies the action listeners with the reverted
                // text.
                if (fRevertSelection != null) {
                    fTextField.setText(fRevertSelection);
                }
            }
        });

        fPanel = new MJPanel(new BorderLayout(0, 0));
        fPanel.add(fTextField, BorderLayout.NORTH);
        final MJScrollPane pane = new MJScrollPane(fList);
        pane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // A 4-pixel border in the list's own background colour pads the list inside the scroll
        // pane without a visible line.
        pane.setViewportBorder(BorderFactory.createLineBorder(fList.getBackground(), 4));
        fPanel.add(pane, BorderLayout.CENTER);
    }

    /** See {@link MJList#setVisibleRowCount(int)} */
    public void setVisibleRowCount(final int rowCount) {
        fList.setVisibleRowCount(rowCount);
    }

    /**
     * Sets the strict mode of the underlying auto-completion.
     *
     * @param strict strict mode of the auto-completion
     */
    public void setStrict(final boolean strict) {
        fCompletion.setStrict(strict);
    }

    /**
     * Callers place this panel, which holds both the field and the scrolling list, rather than
     * either child.
     */
    public JComponent getComponent() {
        return fPanel;
    }

    public void setSelectedValue(final String value) {
        fTextField.setText(value);
    }

    /**
     * Returns whatever is typed in the field, not the list's selection model.
     */
    public String getSelectedValue() {
        return fTextField.getText();
    }

    public void addActionListener(final ActionListener listener) {
        fActionListeners.add(ActionListener.class, listener);
    }

    public void removeActionListener(final ActionListener listener) {
        fActionListeners.remove(ActionListener.class, listener);
    }

    /**
     * Listeners are attached to the text field, since it is the only focusable part.
     */
    public void addFocusListener(final FocusListener listener) {
        fTextField.addFocusListener(listener);
    }

    private DocumentListener createDocumentListener() {
        return new DocumentListener() {
            public void insertUpdate(final DocumentEvent event) {
                notifyActionListeners();
            }

            public void removeUpdate(final DocumentEvent event) {
                notifyActionListeners();
            }

            public void changedUpdate(final DocumentEvent event) {
                notifyActionListeners();
            }
        };
    }

    private void notifyActionListeners() {
        // The command string is the full current text. For example, typing "b" after "a" delivers
        // an event whose getActionCommand() is "ab".
        final ActionEvent event = new ActionEvent(fTextField, TextEvent.TEXT_VALUE_CHANGED, fTextField.getText());
        // getListeners returns a fresh array, so a listener may remove itself during dispatch
        // without disturbing this loop.
        for (ActionListener listener : fActionListeners.getListeners(ActionListener.class)) {
            listener.actionPerformed(event);
        }
    }

    /**
     * If a value is passed in then the text field will be reverted to that
     * value whenever focus leaves the text field.  If <code>null</code> is
     * passed in then no reverting will occur.
     */
    public void setRevertOnFocusLost(final String revertSelection) {
        // Takes effect on the next focus loss. Passing null turns reverting off.
        fRevertSelection = revertSelection;
    }
}
