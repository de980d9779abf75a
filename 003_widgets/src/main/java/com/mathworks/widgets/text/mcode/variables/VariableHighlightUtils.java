package com.mathworks.widgets.text.mcode.variables;

import com.mathworks.widgets.text.STPBaseInterface;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/** Helpers of the variable highlighting layer: the text of the instances and the editor's state. */
public final class VariableHighlightUtils {
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.widgets.text.mcode.resources.RES_mcode");

    private VariableHighlightUtils() {
    }

    /**
     * Whether the pane is the editor the user works in: it is, unless another text component on
     * the same document (another view of it) has the focus.
     */
    public static boolean isActiveEditor(STPBaseInterface pane) {
        Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
        return !(owner instanceof JTextComponent) || owner == pane.getActiveTextComponent()
                || ((JTextComponent) owner).getDocument() != pane.getDocument();
    }

    /** Whether the event being handled is the press, on the component, of a key that moves the caret. */
    public static boolean wasNavigationKeyPressed(JComponent component) {
        AWTEvent event = EventQueue.getCurrentEvent();
        if (!(event instanceof KeyEvent) || event.getID() != KeyEvent.KEY_PRESSED || event.getSource() != component) {
            return false;
        }
        switch (((KeyEvent) event).getKeyCode()) {
            case KeyEvent.VK_LEFT:
            case KeyEvent.VK_RIGHT:
            case KeyEvent.VK_UP:
            case KeyEvent.VK_DOWN:
            case KeyEvent.VK_HOME:
            case KeyEvent.VK_END:
            case KeyEvent.VK_PAGE_UP:
            case KeyEvent.VK_PAGE_DOWN:
                return true;
            default:
                return false;
        }
    }

    static boolean isNamePart(char c) {
        return c == '_' || c < 128 && Character.isLetterOrDigit(c);
    }

    /** Whether the name stands at the offset of the pane's text as a whole word. */
    public static boolean variableExists(STPBaseInterface pane, int offset, String name) {
        Document document = pane.getDocument();
        int end = offset + name.length();
        try {
            return offset >= 0 && end <= document.getLength() && document.getText(offset, name.length()).equals(name)
                    && (offset == 0 || !isNamePart(document.getText(offset - 1, 1).charAt(0)))
                    && (end == document.getLength() || !isNamePart(document.getText(end, 1).charAt(0)));
        } catch (BadLocationException e) {
            return false;
        }
    }

    /**
     * The line that holds the range, without its leading and trailing blanks, as HTML in which the
     * range has the color as its background.
     */
    public static String highlightAndTrimLine(int start, int length, STPBaseInterface pane, Color color) {
        try {
            int line = pane.getLineFromPos(start);
            int lineStart = pane.getLineStart(line);
            String text = pane.getLineText(line);
            int end = Math.min(start - lineStart + length, text.length());
            String before = text.substring(0, start - lineStart).replaceAll("^\\s+", "");
            String after = text.substring(end).replaceAll("\\s+$", "");
            return "<html>" + escape(before) + String.format("<span style=\"background-color:#%06x\">", color.getRGB() & 0xFFFFFF)
                    + escape(text.substring(start - lineStart, end)) + "</span>" + escape(after) + "</html>";
        } catch (BadLocationException e) {
            return "";
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The tip while a rename is under way, from the last name to the current one. */
    public static String createRenameNowToolTipMessage(String currentVariableText, String lastVariableText, int count) {
        String key = currentVariableText.equals(lastVariableText) ? "variables.renameStart" : "variables.rename";
        return MessageFormat.format(BUNDLE.getString(key), lastVariableText, count, currentVariableText);
    }
}
