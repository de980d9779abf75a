package com.mathworks.widgets.text.mcode.variables;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.text.JTextComponent;

import org.netbeans.editor.EditorUI;
import org.netbeans.editor.Utilities;

/** The variable highlighting's messages in the status bar of an editor. */
public final class VariableStatusBarUtils {
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.widgets.text.mcode.resources.RES_mcode");

    private VariableStatusBarUtils() {
    }

    /** For example: 3 instances of "x". */
    public static String getStatusBarMessage(String variableText, int count) {
        return MessageFormat.format(BUNDLE.getString("variables.status"), variableText, count);
    }

    /** Appended to the message while the instances are not highlighted by themselves. */
    public static String getStatusBarKeyBindingMessage() {
        return BUNDLE.getString("variables.status.notAutomatic");
    }

    /** Whether a status bar that shows the status may show another message: when it is blank or shows the last one. */
    public static boolean statusCanBeChanged(String status, String lastMessage) {
        return status != null && (status.isEmpty() || status.equals(lastMessage));
    }

    public static boolean statusIsLastVariableHighlightingMessage(String status, String lastMessage) {
        return !lastMessage.isEmpty() && lastMessage.equals(status);
    }

    public static void setStatusBarMessage(JTextComponent component, String message) {
        EditorUI editorUI = Utilities.getEditorUI(component);
        if (editorUI != null) {
            editorUI.getStatusBar().setText(message);
        }
    }
}
