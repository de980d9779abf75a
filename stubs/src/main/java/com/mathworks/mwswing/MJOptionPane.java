/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import java.awt.Component;
import java.util.Arrays;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/** The option pane; its options may be Option objects, which show as buttons with their text. */
public class MJOptionPane extends JOptionPane {
    public static final String SAVE_STRING = "Save";
    public static final String DONT_SAVE_STRING = "Don't Save";
    public static final String CANCEL_STRING = "Cancel";

    /** A choice in an option dialog that names its own button text. */
    public interface Option {
        String getText();
    }

    /** Content that lets the option pane handle mnemonics and arrow keys among its buttons. */
    public interface EnhancedKeyHandling {
        boolean allowMnemonicHandling();

        boolean allowArrowKeyTraversal();
    }

    /** Returns the index of the chosen option, or CLOSED_OPTION. */
    public static int showOptionDialog(Component parent, Object message, String title, int optionType,
                                       int messageType, Icon icon, Object[] options, Object initialValue) {
        Object[] shown = options == null ? null : Arrays.copyOf(options, options.length, Object[].class);
        for (int i = 0; shown != null && i < shown.length; i++) {
            shown[i] = textOf(shown[i]);
        }
        return JOptionPane.showOptionDialog(parent, message, title, optionType, messageType, icon, shown,
                                            textOf(initialValue));
    }

    private static Object textOf(Object option) {
        return option instanceof Option ? ((Option) option).getText() : option;
    }
}
