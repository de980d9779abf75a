package com.mathworks.widgets;

import com.mathworks.mwswing.MJTextField;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.MessageFormat;

import javax.swing.JToolTip;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text field that filters invalid characters and shows a popup indicating
 * the cause of the error. It also allows you to display default hints.
 */
public class FilteredTextField extends MJTextField {


    private final Filter fFilter;
    private final HintPosition fHintPosition;

    /**
     * True while the warning from the last insertion should survive later document events. The
     * next insertion or any removal resets it.
     */
    private boolean fHintJustShown;
    private String fDefaultHintText;
    private String fHintText;
    private Popup fHintPopup;
    private Timer fHideTimer;

    /**
     * Gap in pixels between the field and the popup.
     */
    private static final int HINT_SPACING = 4;
    /**
     * How long a filter warning stays up before the default hint returns.
     */
    private static final int DELAY = 3000; // milliseconds
    
    public enum HintPosition {
        NORTHWEST,
        NORTHEAST,
        SOUTHWEST,
        SOUTHEAST
    }

    /**
     * Defines the behavior of this text field in processing input
     * and displaying hints or warning messages.
     */
    public interface Filter {
        /**
         * Returns a filtered string to replace the given string. The filtering
         * can be based on anything in the string, and modify it any way as
         * desired.
         */
        String filter(String original);

        /**
         * Returns a message indicating why the input was filtered, or null if
         * no message should be shown. This is used when {@link #filter(String)}
         * changed the input the user entered.
         */
        String getHint(String original);
    }

    public FilteredTextField(Filter filter) {
        this(filter, HintPosition.SOUTHWEST);
    }

    /**
     * Creates a new {@link FilteredTextField} with a given filter and hint position.
     */
    public FilteredTextField(Filter filter, HintPosition hintPosition) {
        fFilter = filter;
        fHintPosition = hintPosition;

        setDocument(new PlainDocument() {
            @Override
            public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
                // Cleared first so that the document events fired by super.insertString drop any
                // earlier warning.
                fHintJustShown = false;
                showHint(null);

                // Filter troublesome characters
                final String filtered = fFilter.filter(str);
                super.insertString(offs, filtered, a);

                if (!filtered.equals(str)) {
                    // Beep to indicate the text was invalid
                    Toolkit.getDefaultToolkit().beep();

                    // Warn about any troublesome characters in a temporary hint.
                    final String hint = fFilter.getHint(str);
                    if (hint != null) {
                        // Set only after super.insertString, so its own events don't hide this
                        // warning.
                        fHintJustShown = true;
                        // Stops the earlier timer so it cannot hide this new warning too soon.
                        if (fHideTimer != null) {
                            fHideTimer.stop();
                        }
                        // Swing timers repeat by default, so the listener stops this one after its
                        // first firing.
                        fHideTimer = new Timer(DELAY, new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                showHint(null);
                                fHideTimer.stop();
                            }
                        });
                        fHideTimer.start();
                        // Set directly rather than through showHint. The updateHint runs queued
                        // earlier in this method read fHintText only when they execute, so they
                        // show this warning.
                        fHintText = hint;
                    }
                }
            }
        });

        // Changes from other paths, such as setText or deletion, clear the temporary hint unless a
        // warning was just shown.
        getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                update();
            }

            public void removeUpdate(DocumentEvent e) {
                // Deleting text dismisses a warning.
                fHintJustShown = false;
                update();
            }

            public void changedUpdate(DocumentEvent e) {
                update();
            }

            private void update() {
                if (!fHintJustShown) {
                    if (fHideTimer != null) {
                        fHideTimer.stop();
                    }
                    showHint(null);
                }
            }
        });

        addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // Drops the temporary hint; the default hint takes over while the field is still
                // showing.
                showHint(null);
            }
        });

        // The popup sits at a fixed screen position, so it is rebuilt whenever the field moves,
        // resizes, or is hidden.
        addComponentListener(new ComponentListener() {
            public void componentResized(ComponentEvent e) {
                updateHint();
            }

            public void componentMoved(ComponentEvent e) {
                updateHint();
            }

            public void componentShown(ComponentEvent e) {
                updateHint();
            }

            public void componentHidden(ComponentEvent e) {
                updateHint();
            }
        });
    }

    /**
     * Creates a new {@link FilteredTextField} that filters out a given set of
     * characters. The hint pattern is formatted with the filtered characters
     * and displayed to the user upon trying to enter filtered-out characters
     * into the control.
     */
    public static FilteredTextField create(final String argFilterChars,
                                           String hintPattern,
                                           HintPosition hintPosition) {

        // Joins the characters with single spaces ("<>|" becomes "< > |") to fill {0} of
        // hintPattern. MessageFormat quoting rules apply to the pattern.
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < argFilterChars.length(); i++) {
            buf.append(argFilterChars.charAt(i));
            if (i < argFilterChars.length() - 1) {
                buf.append(" ");
            }
        }
        final String hint = MessageFormat.format(hintPattern, buf);

        // Removes every occurrence of each listed character. The warning is the same whatever was
        // typed.
        return new FilteredTextField(new Filter() {
            public String filter(String original) {
                StringBuffer newString = new StringBuffer();
                for (int i = 0; i < original.length(); i++) {
                    char ch = original.charAt(i);
                    if (argFilterChars.indexOf(ch) == -1) {
                        newString.append(ch);
                    }
                }
                return newString.toString();
            }

            public String getHint(String original) {
                return hint;
            }
        }, hintPosition);
    }

    /**
     * Sets a temporary popup hint text for the user. Setting the
     * hint text to null makes it use the default text. The location of
     * the hint popup is determined by {@link HintPosition}.
     */
    public void showHint(String hintText) {
        fHintText = hintText;
        updateHint();
    }

    /**
     * Sets a default hint for this control. The default hint is shown
     * whenever no temporary hint is set. It is useful to explain
     * what the control is meant for.
     */
    public void setDefaultHintText(String hintText) {
        fDefaultHintText = hintText;
        updateHint();
    }

    public void updateHint() {
        // Runs later on the event thread and reads the hint fields then, not at call time. Each
        // run removes the previous popup first, so at most one is shown.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Remove any existing hint.
                if (fHintPopup != null) {
                    fHintPopup.hide();
                    fHintPopup = null;
                }

                // Show hint
                if (isShowing()) {
                    // Use the temporary hint text as top priority, or the
                    // default hint text if none is set.
                    String hint = fHintText == null ? fDefaultHintText : fHintText;
                    // A blank hint leaves no popup.
                    if (hint == null || hint.length() == 0) {
                        // Default to nothing if the hint text is blank.
                        return;
                    }

                    JToolTip tooltip = new JToolTip();
                    tooltip.setTipText(hint);
                    tooltip.setComponent(FilteredTextField.this);

                    Window window = SwingUtilities.windowForComponent(FilteredTextField.this);

                    // Right-aligned with the field and raised by the tooltip height plus
                    // HINT_SPACING. For a field at (100, 200), 150 wide, with an 80×20 tooltip,
                    // the popup goes to (170, 176).
                    if (fHintPosition == HintPosition.NORTHEAST) {
                        fHintPopup = PopupFactory.getSharedInstance()
                            .getPopup(window,
                                      tooltip,
                                      (int) (getLocationOnScreen().getX() +
                                      getWidth() - tooltip.getPreferredSize().getWidth()),
                                      (int) (getLocationOnScreen().getY() - 
                                      tooltip.getPreferredSize().getHeight() - 
                                      HINT_SPACING));
                    } else if (fHintPosition == HintPosition.SOUTHEAST) {
                        fHintPopup = PopupFactory.getSharedInstance()
                            .getPopup(window,
                                      tooltip,
                                      (int) (getLocationOnScreen().getX() +
                                      getWidth() - tooltip.getPreferredSize().getWidth()),
                                      (int) (getLocationOnScreen().getY() + 
                                      getHeight() + 
                                      HINT_SPACING));
                    } else if (fHintPosition == HintPosition.SOUTHWEST) {
                        fHintPopup = PopupFactory.getSharedInstance()
                            .getPopup(window,
                                      tooltip,
                                      (int) (getLocationOnScreen().getX()),
                                      (int) (getLocationOnScreen().getY() + 
                                      getHeight() + 
                                      HINT_SPACING));                     
                    } else if (fHintPosition == HintPosition.NORTHWEST) {
                        fHintPopup = PopupFactory.getSharedInstance()
                            .getPopup(window,
                                      tooltip,
                                      (int) (getLocationOnScreen().getX()),
                                      (int) (getLocationOnScreen().getY() - 
                                      tooltip.getPreferredSize().getHeight() - 
                                      HINT_SPACING));                     
                    } else {
                        throw new IllegalStateException();
                    }

                    fHintPopup.show();
                }
            }
        });
    }

}
