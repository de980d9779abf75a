package com.mathworks.widgets;

import com.mathworks.mwswing.GraphicsUtils;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.binding.MatlabKeyBindings;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.UIManager;
import javax.swing.text.BadLocationException;

import org.netbeans.editor.Utilities;

/**
 * A text field which shows a prompting text telling the user what goes in the
 * field while the field is empty.
 */
public class PromptingTextField extends MJTextField {

    private String fPromptText = "";
    private boolean fClearPromptUponFocus = true;
    private final KeyEventPreprocessor fPreprocessor;

    /**
     * Creates a prompting text field using the
     * default prompting text
     *
     * @see #getDefaultPromptText
     */
    public PromptingTextField() {
        this(getDefaultPromptText());
    }

    /**
     * Creates a prompting text field with prompting text.
     *
     * @param promptText the prompting text
     */
    public PromptingTextField(final String promptText) {
        this(promptText, null);
    }

    public PromptingTextField(final String promptText,
                              final KeyEventPreprocessor preprocessor) {
        checkPromptText(promptText);

        fPromptText = promptText;
        setName("PromptingTextField");
        addFocusListener(createFocusListener());
        fPreprocessor = preprocessor;
        MJUtilities.registerWithKeyBindingManager(this,
                                                  MatlabKeyBindings.getManager(),
                                                  "MATLABDesktop");
    }

    public void setClearPromptUponFocus(boolean clearPromptUponFocus) {
        fClearPromptUponFocus = clearPromptUponFocus;
    }

    /**
     * Displays the prompting text if the field is empty
     */
    @Override
    public void paint(Graphics g) {
        // The prompt is painted over the finished field, so super.paint must come first.
        super.paint(g);

        if (Utilities.isOSX()) {
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }
        //don't display prompting text if focus and clear prompt upon focus
        if (!(hasFocus() && fClearPromptUponFocus)) {
            if (getText().length() == 0) {
                try {
                    Rectangle r;
                    // Offset 0 always exists in the document, so the catch below is not expected
                    // to run.
                    r = modelToView(0);
                    FontMetrics fm = this.getFontMetrics(this.getFont());
                    int x = r.x;
                    // The baseline sits one descent above the bottom of the caret rectangle.
                    // Example: y 3, height 16 and descent 4 give 15.
                    int y = r.y + r.height - fm.getDescent();
                    // A copy keeps the hints, clip and color from leaking into the caller's
                    // Graphics; it is disposed below.
                    Graphics g2 = g.create();
                    Graphics2D g2d = (Graphics2D) g2;
                    RenderingHints hints = GraphicsUtils.getAntialiasingRenderingHints();
                    if (hints != null) {
                        g2d.setRenderingHints(hints);
                    } else {
                        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                                             RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
                    }
                    // The clip stops at the right inset, so a long prompt does not paint over the
                    // border.
                    g2.setClip(0, 0, getWidth() - getInsets().right, getHeight());
                    // When the prompt is kept on focus, the background fill starts past the caret
                    // rectangle, leaving the caret at offset 0 uncovered.
                    int promptStart = r.x + ((fClearPromptUponFocus) ? 0 : r.width);
                    FontMetrics metrics = g2.getFontMetrics(getFont());
                    int promptWidth = metrics.stringWidth(fPromptText);
                    g2.setColor(getBackground());
                    g2.fillRect(promptStart, r.y, promptWidth, r.height);
                    g2.setColor(UIManager.getColor("TextField.inactiveForeground"));
                    g2.drawString(fPromptText, x, y);
                    g2.dispose();
                } catch (BadLocationException e) {
                    assert false;
                }
            }
        }

    }

    /**
     * Returns the default prompting text set in resources and localized
     *
     * @return the default prompting text
     */
    public static String getDefaultPromptText() {
        return WidgetUtils.lookup("PromptingTextField.defaultPromptingText");
    }

    private FocusListener createFocusListener() {
        return new FocusListener() {
            public void focusGained(FocusEvent e) {
                // Prompt visibility depends on focus, so every focus change repaints.
                repaint();
            }

            public void focusLost(FocusEvent e) {
                repaint();
            }
        };
    }

    private static void checkPromptText(final String promptText) {
        // Empty text is allowed and simply draws nothing.
        if (promptText == null) {
            throw new IllegalArgumentException("Prompt text cannot be null.");
        }
    }

    /**
     * @return The prompting text for this particular prompting text field
     * instance.
     */
    public String getPromptText() {
        return fPromptText;
    }

    /**
     * @param promptText The new prompting text for the prompting text field instance.
     */
    public void setPromptText(String promptText) {
        checkPromptText(promptText);
        fPromptText = promptText;
        repaint();
    }

    /**
     * Hands key events to the preprocessor when one is set.
     *
     * @param e the key event
     */
    public void processComponentKeyEvent(KeyEvent e) {
        if (fPreprocessor != null) {
            // With a preprocessor set, the default handling is skipped entirely, so the
            // preprocessor must do it.
            fPreprocessor.processComponentKeyEvent(e, this);
        } else {
            super.processComponentKeyEvent(e);
        }
    }

}
