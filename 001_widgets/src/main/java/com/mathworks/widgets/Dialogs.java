package com.mathworks.widgets;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.LayoutManager;
import java.awt.Window;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * Miscellaneous utility methods for commonly-used dialogs.
 */
public class Dialogs {
    // This class is not instantiatable.
    private Dialogs() {}

    /**
     * Shows an optional message dialog if its pref contains a true value. If set, the "don't show again"
     * message will be shown.
     *
     * @param parent Parent component
     * @param message Message to display in dialog
     * @param title Dialog title
     * @param messageType Message type
     * @param prefName Property name
     * @see JOptionPane#showMessageDialog(java.awt.Component,Object,String,int)
     */
    public static void showOptionalMessageDialog(Component parent,
                                                 Object message,
                                                 String title,
                                                 int messageType,
                                                 String prefName,
                                                 boolean defaultValue) {
        // When the pref is false, no dialog is shown and the method returns at once.
        boolean showMessage = Prefs.getBooleanPref(prefName, defaultValue);

        if (showMessage) {
            MJCheckBox checkbox =
                    createDontShowCheckBox(WidgetUtils.lookup("message.DontShowMessage"));
            MJOptionPane.showMessageDialog(parent, createDontShowPanel(checkbox, message),
                                           title, messageType);
            // The checkbox is honoured however the dialog was dismissed. Once the pref is false,
            // the message is never shown again through this method.
            if (checkbox.isSelected()) {
                Prefs.setBooleanPref(prefName, false);
            }
        }
    }

    /**
     * Shows an optional confirmation dialog if its pref contains a true value and no option. If set, the "don't ask again"
     * message will be shown.

     * @param parent Parent component
     * @param message Message to display in dialog
     * @param title Dialog title
     * @param optionType Type type
     * @param messageType Message type
     * @param prefName Property name
     * @param defaultOption Default option to return
     * @see JOptionPane#showConfirmDialog(java.awt.Component,Object,String,int,int)
     */
    public static int showOptionalConfirmDialog(Component parent,
                                                Object message,
                                                String title,
                                                int optionType,
                                                int messageType,
                                                String prefName,
                                                int defaultOption,
                                                boolean defaultValue) {
        // When the pref is false, defaultOption is returned without asking the user.
        boolean askUser = Prefs.getBooleanPref(prefName, defaultValue);
        int option = defaultOption;

        if (askUser) {
            MJCheckBox checkbox =
                    createDontShowCheckBox(WidgetUtils.lookup("message.DontShowPrompt"));
            option = MJOptionPane.showConfirmDialog(parent, createDontShowPanel(checkbox, message),
                                                    title, optionType, messageType);
            // The "don't ask" choice is saved only with a real answer. After a cancel or a closed
            // dialog, the user is asked again next time.
            if (option != JOptionPane.CANCEL_OPTION && option != JOptionPane.CLOSED_OPTION) {
                if (checkbox.isSelected()) {
                    Prefs.setBooleanPref(prefName, false);
                }
            }
        }

        return option;
    }

    private static MJCheckBox createDontShowCheckBox(String text) {
        MJCheckBox checkbox = new MJCheckBox(text, false);
        // The border leaves 12 pixels above the checkbox, 8 below and 4 at each side, which
        // separates it from the message.
        checkbox.setBorder(
                BorderFactory.createEmptyBorder(12, 4, 8, 4));
        return checkbox;
    }

    private static JComponent createDontShowPanel(MJCheckBox checkbox, Object message) {
        // This panel lets the option pane apply its mnemonic and arrow-key handling to the wrapped
        // content.
        MJPanel panel = new AllowButtonHandlingPanel(new BorderLayout());
        // A Component message is embedded as it is; anything else is shown through toString. A
        // null message therefore throws NullPointerException.
        if (message instanceof Component) {
            panel.add((Component) message, BorderLayout.CENTER);

        } else {
            panel.add(new MJMultilineLabel(message.toString()), BorderLayout.CENTER);
        }
        panel.add(checkbox, BorderLayout.SOUTH);
        return panel;
    }

    public static int showSaveDirtyFile(final Component parent, final String fileName, final String title) {
        final String promptFormat = WidgetUtils.lookup("message.SaveChangesToFile");
        // fileName fills the {0} placeholder of the looked-up format.
        final String prompt = MessageFormat.format(promptFormat, fileName);
        return showSaveCancelDontSaveDialog(parent, prompt, title);
    }

    /**
     * Always returns YES_OPTION (save), NO_OPTION (don't save) or CANCEL_OPTION on every platform.
     * A closed dialog counts as cancel.
     */
    public static int showSaveCancelDontSaveDialog(final Component parent, final String prompt, final String title) {
        final Window window = WindowUtils.getWindowForComponent(parent);
        int result;
        // On the Mac the buttons run Save, Cancel, Don't Save. showOptionDialog returns an index
        // into that array, which is mapped back to the confirm-dialog codes below.
        if (PlatformInfo.isMacintosh()) {
            final int optionResult = MJOptionPane.showOptionDialog(window, prompt, title,
                                                                   JOptionPane.YES_NO_CANCEL_OPTION,
                                                                   JOptionPane.WARNING_MESSAGE,
                                                                   null,
                                                                   new String[]{MJOptionPane.SAVE_STRING,
                                                                                MJOptionPane.CANCEL_STRING,
                                                                                MJOptionPane.DONT_SAVE_STRING},
                                                                   MJOptionPane.SAVE_STRING);
            // Index 0 is Save, 1 is Cancel and the remaining index, 2, is Don't Save. Reordering
            // the button array requires changing this mapping.
            if (optionResult == 0) {
                // Save button
                result = JOptionPane.YES_OPTION;
            } else if (optionResult == 1
                    || optionResult == JOptionPane.CLOSED_OPTION) {
                // Cancel button or title bar close box pressed
                result = JOptionPane.CANCEL_OPTION;
            } else {
                // Don't Save button
                result = JOptionPane.NO_OPTION;
            }

        } else {
            result = MJOptionPane.showConfirmDialog(window, prompt, title,
                                                    JOptionPane.YES_NO_CANCEL_OPTION,
                                                    JOptionPane.WARNING_MESSAGE);
            if (result == JOptionPane.CLOSED_OPTION) {
                // A closed dialog is treated as cancel.
                result = JOptionPane.CANCEL_OPTION;
            }
        }
        assert result == JOptionPane.YES_OPTION || result == JOptionPane.NO_OPTION
                || result == JOptionPane.CANCEL_OPTION;
        return result;
    }

    /**
     * Show a modal dialog asking the user whether to overwrite or
     * cancel an action on a read-only file.
     * <p>
     * If the user does not make a selection with the dialog then
     * {@link com.mathworks.widgets.Dialogs.Option#CANCEL CANCEL} is
     * returned.
     *
     * @param parent Parent component to show the dialog above.
     * @param title Title to use as the dialog topic.
     * @param file  File which will be overwritten.
     * @return Option as selected by the user.
     * @throws IllegalArgumentException If the supplied title is {@code null}
     *                                  or the supplied file is {@code null}.
     */
    public static Option showOverwriteCancel(final Component parent,
                                             final String title,
                                             final File file) {
        if (title == null) {
            throw new IllegalArgumentException("Title cannot be null.");
        }
        if (file == null) {
            throw new IllegalArgumentException("File cannot be null.");
        }
        final String messageFormat = WidgetUtils.lookup("message.ThisFileNameIsReadOnly");
        // The File is formatted through its toString into the message format.
        final String message = MessageFormat.format(messageFormat, file);

        // showOptionDialog returns an index into this array, or CLOSED_OPTION. That value must be
        // tested before indexing, since it is not a valid index.
        final Option[] options = new Option[]{Option.OVERWRITE, Option.CANCEL};
        final int optionIdx = MJOptionPane.showOptionDialog(
                MJFrame.getFrame(parent),
                message, title,
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.WARNING_MESSAGE,
                null,
                options,
                Option.CANCEL);
        return optionIdx == JOptionPane.CLOSED_OPTION ? Option.CANCEL : options[optionIdx];
    }

    /**
     * Show a modal dialog asking the user whether to save as, overwrite or
     * cancel an action on a read-only file.
     * <p>
     * If the user does not make a selection with the dialog then
     * {@link com.mathworks.widgets.Dialogs.Option#CANCEL CANCEL} is
     * returned.
     *
     * @param parent Parent component to show the dialog above.
     * @param title Title to use as the dialog topic.
     * @param file  File which will be overwritten.
     * @return Option as selected by the user.
     * @throws IllegalArgumentException If the supplied title is {@code null}
     *                                  or the supplied file is {@code null}.
     */
    public static Option showOverwriteSaveAsCancel(final Component parent,
                                                   final String title,
                                                   final File file) {
        if (title == null) {
            throw new IllegalArgumentException("Title cannot be null.");
        }
        if (file == null) {
            throw new IllegalArgumentException("File cannot be null.");
        }
        final String messageFormat = WidgetUtils.lookup("message.ThisFileNameIsReadOnly");
        final String message = MessageFormat.format(messageFormat, file);

        // The order is Save As (index 0, and the default), then Overwrite (1), then Cancel (2).
        final Option[] options = new Option[]{Option.SAVE_AS, Option.OVERWRITE, Option.CANCEL};
        final int optionIdx = MJOptionPane.showOptionDialog(
                MJFrame.getFrame(parent),
                message,
                title,
                JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.WARNING_MESSAGE,
                null,
                options,
                Option.SAVE_AS);
        return optionIdx == JOptionPane.CLOSED_OPTION ? Option.CANCEL : options[optionIdx];
    }

    /**
     * Show a modal dialog asking the user whether to edit a read-only file
     * anyway or cancel.
     * <p>
     * If the user does not make a selection with the dialog then
     * {@link com.mathworks.widgets.Dialogs.Option#CANCEL CANCEL} is
     * returned.
     *
     * @param parent Parent component to show the dialog above.
     * @param title Title to use as the dialog topic.
     * @return Option as selected by the user.
     * @throws IllegalArgumentException If the supplied title is {@code null}.
     */
    public static Option showEditAnyway(final Component parent, final String title) {
        if (title == null) {
            throw new IllegalArgumentException("Title cannot be null.");
        }

        final String message = WidgetUtils.lookup("message.ThisFileIsReadOnly");
        // Edit Anyway is the default button; a closed dialog yields CANCEL.
        final Option[] options = new Option[]{Option.EDIT_ANYWAY, Option.CANCEL};
        final int optionIdx = MJOptionPane.showOptionDialog(
                MJFrame.getFrame(parent),
                message,
                title,
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.WARNING_MESSAGE,
                null,
                options,
                Option.EDIT_ANYWAY);
        return optionIdx == JOptionPane.CLOSED_OPTION ? Option.CANCEL : options[optionIdx];
    }

    /**
     * Possible option that can be selected by the user in
     * a dialog requesting action on a read-only file.
     */
    public enum Option implements MJOptionPane.Option {

        /**
         * Each label is looked up once, when the enum is first initialized, and getText returns it
         * unchanged.
         */
        SAVE_AS(WidgetUtils.lookup("button.SaveAs")),
        OVERWRITE(WidgetUtils.lookup("button.Overwrite")),
        EDIT_ANYWAY(WidgetUtils.lookup("button.EditAnyway")),
        CANCEL(MJOptionPane.CANCEL_STRING);

        private final String fText;

        Option(final String text) {
            fText = text;
        }

        public String getText() {
            return fText;
        }

    }

    /**
     * Returns true for both hooks, so the option pane applies mnemonics and arrow-key traversal to
     * this panel's content.
     */
    private static class AllowButtonHandlingPanel extends MJPanel implements MJOptionPane.EnhancedKeyHandling {
        AllowButtonHandlingPanel(LayoutManager mgr) {
            super(mgr);
        }

        public boolean allowMnemonicHandling() {
            return true;
        }

        public boolean allowArrowKeyTraversal() {
            return true;
        }
    }
}
