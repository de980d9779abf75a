package com.mathworks.widgets.text.mcode;

import com.mathworks.common.icons.DialogIcon;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJRadioButtonMenuItem;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.PrefUtils;
import com.mathworks.util.ArrayUtils;
import com.mathworks.util.FileUtils;
import com.mathworks.util.Log;
import com.mathworks.widgets.text.STPBaseInterface;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.BreakIterator;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang.Validate;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.BaseTextUI;
import org.netbeans.editor.FindSupport;
import org.netbeans.editor.TokenID;
import org.netbeans.editor.Utilities;

/**
 * Utilities for MCode-centric MLint usages.
 */
public final class MLintUtils {
    
    private static final ResourceBundle BUNDLE =
            ResourceBundle.getBundle("com.mathworks.widgets.text.mcode.resources.RES_mcode");
    
    /** Comment string for indicating that an MLint message should not be reported. */
    public static final String MLINT_OK = "%#ok"; //$NON-NLS-1$

    /** Resource string key for informing user that a file cannot be read. */
    public static final String MSG_PROBLEM_READING = "mlint.msg.problemReading"; //$NON-NLS-1$
    /** Resource string key for informing user that a file no longer exists. */
    public static final String MSG_FILE_DOESNT_EXIST = "mlint.msg.fileNoLongerExists"; //$NON-NLS-1$
    /** Resource string key for informing user that a file cannot be saved. */
    public static final String MSG_PROBLEM_SAVING = "mlint.msg.problemSaving"; //$NON-NLS-1$
    /** Resource string key for informing user that a file is read-only. */
    public static final String MSG_FILE_READ_ONLY = "mlint.msg.fileReadOnly"; //$NON-NLS-1$
    
    /**
     * This is the char length above which truncateMessage cuts a message.
     */
    private static final int MAX_MESSAGE_LENGTH = 35;

    public static Color getColorForSeverity(int severity) {
        return severity > 1 ? getErrorColor() : getWarningColor();
    }

    public static Color getAutofixBackgroundColor() {
        return ColorPrefs.getColorPref("ColorsMLintAutoFixBackground");
    }

    /**
     * Determines whether a warning or an error message.
     * @param message The <code>MLint.Message</code> instance that should be checked.
     * @return true if the message is an error, or false if a warning message.
     */
    public static boolean isError(MLint.Message message) {
        return isError(message.getSeverity());
    }
    
    /**
     * Severity above 1 is an error. isWarning is the exact complement (<= 1), and
     * getColorForSeverity uses the same threshold.
     */
    private static boolean isError(int severity) {
        return severity > 1;
    }

    /**
     * Gets the severity icon corresponding to the <code>MLint.Message</code>.
     * @param message The <code>MLint.Message</code>.
     * @return The icon representing the severity of the <code>MLint.Message</code>.
     */
    public static Icon getSeverityIcon(MLint.Message message) {
        return getSeverityIcon(message.getSeverity());
    }

    public static Icon getSeverityIcon(MLint.MessageDefinition definition) {
        return getSeverityIcon(definition.getSeverity());
    }
    
    public static Icon getSeverityIcon(final int severity) {
        return getSeverityIcon(severity, 10);
    }

    /**
     * Gets a severity icon corresponding to the <code>MLint.Message</code> with the given size.
     * @param message The <code>MLint.Message</code>.
     * @param size The width of the desired icon.
     * @return The sized severity icon.
     */
    public static Icon getSeverityIcon(MLint.Message message, int size) {
        return getSeverityIcon(message.getSeverity(), size);
    }
    
    /**
     * The icon is chosen by size band. Below 12 gives the 10x10 icon and 12–15 gives 12x12. 16–31
     * gives the unsized icon, 32–47 gives 32x32, and 48 or more gives 48x48. For example, size 14
     * yields 12x12.
     */
    public static Icon getSeverityIcon(final int severity, final int size) {
        if (size < 12) {
            return isWarning(severity) ? DialogIcon.WARNING_10x10.getIcon() :
                                         DialogIcon.ERROR_10x10.getIcon();
        }
        else if (size < 16) {
                return isWarning(severity) ? DialogIcon.WARNING_12x12.getIcon() :
                                             DialogIcon.ERROR_12x12.getIcon();
        }
        else if (size < 32) {
            return isWarning(severity) ? DialogIcon.WARNING.getIcon() :
                                         DialogIcon.ERROR.getIcon();
        }
        else if (size < 48) {
            return isWarning(severity) ? DialogIcon.WARNING_32x32.getIcon() :
                                         DialogIcon.ERROR_32x32.getIcon();
        }
        else {
            return isWarning(severity) ? DialogIcon.WARNING_48x48.getIcon() :
                                         DialogIcon.ERROR_48x48.getIcon();
        } 
    }

    
    /**
     * Creates configuration menu items that can be added to an MLint menu.
     * @return A List of JMenuItem instances that represent the current MLint configurations,
     * as well as an option for selecting the default configuration.
     */
    public static List<JMenuItem> createConfigurationMenuItems() {
        List<JMenuItem> menuItems = new ArrayList<JMenuItem>();
        ButtonGroup buttonGroup = new ButtonGroup();
        
        // Add the default configuration option
        File activeConfigFile = MLintPrefsUtils.getActiveConfiguration().getFile();
        
        // Create menu items
        String defaultSettings = MLintPrefsUtils.DEFAULT_SETTINGS;
        
        // Report warning if writing configurations to the default file is not allowed.
        if (!MLintPrefsUtils.DEFAULT_SETTINGS_FILE.canWrite()) {
            defaultSettings = MessageFormat.format(BUNDLE.getString("mlint.readOnly"), 
                    new String[]{defaultSettings});
        }
        
        MJRadioButtonMenuItem defaultItem = new MJRadioButtonMenuItem(new MJAbstractAction(defaultSettings) {
            public void actionPerformed(ActionEvent e) {
                MLintPrefsUtils.useDefaultConfiguration();
            }
        });
        if (MLintPrefsUtils.DEFAULT_SETTINGS_FILE.equals(activeConfigFile)) {
            defaultItem.setSelected(true);
        }
        menuItems.add(defaultItem);
        buttonGroup.add(defaultItem);
        // Add the remaining configuration options
        List<File> configurationList =
                (List<File>) (List) PrefUtils.readFileList(MLintPrefsUtils.getConfigurationFileListPrefKey(), true);
        
        for (final File file : configurationList) {
            // The default file is always added at the beginning of the list
            // so we should avoid adding it twice
            if (!file.equals(MLintPrefsUtils.DEFAULT_SETTINGS_FILE)) {
                final MJRadioButtonMenuItem fileItem = new MJRadioButtonMenuItem();
                String filePathname = FileUtils.truncatePathname(file.getAbsolutePath());
                // Inform user of read-only files.
                if (!file.canWrite()) {
                    filePathname = MessageFormat.format(BUNDLE.getString("mlint.readOnly"),
                            new String[]{filePathname});
                }
                fileItem.setAction(new MJAbstractAction(filePathname) {
                    public void actionPerformed(ActionEvent e) {
                        try {
                            MLintPrefsUtils.useConfiguration(file);

                        } catch (final Exception ex) {
                            // A failed switch is reported in a dialog anchored to the menu item
                            // and is not rethrown.
                            showErrorDialog(fileItem, "mlint.configProblem", file, ex);
                        }
                    }
                });
                if (file.equals(activeConfigFile)) {
                    fileItem.setSelected(true);
                }
                menuItems.add(fileItem);
                buttonGroup.add(fileItem);
            }
        }
        return menuItems;
    }

    
    /**
     * The message pattern receives the truncated path as {0} and the exception message as {1}. {1}
     * is null when exception is null. file must not be null.
     */
    public static void showErrorDialog(final Component parent,
                                        final String messageKey,
                                        final File file, final Exception exception) {
        MJOptionPane.showMessageDialog(parent,
                MessageFormat.format(BUNDLE.getString(messageKey),
                        FileUtils.truncatePathname(file.getAbsolutePath()),
                        exception == null ? null : exception.getMessage()),
                BUNDLE.getString("mlint.dialogTitle"), JOptionPane.ERROR_MESSAGE);
    }
    
    /**
     * Disables messages corresponding to the given messageTag using the currently active
     * configuration, and also saves the configuration.
     * @param messageTag The string that identifies the message.
     * @throws IOException Thrown if there is a problem saving the configuration.
     */
    public static void disableMessage(String messageTag) throws IOException {
        // The tag must have a MessageDefinition. The assert only checks this when assertions are
        // enabled.
        MLintConfiguration activeConfig = MLintPrefsUtils.getActiveConfiguration();
        
        MLint.MessageDefinition definition = MLint.getMessageDefinition(messageTag);
        assert definition != null : "No MessageDefinition for " + messageTag;
        activeConfig.disableMessage(messageTag, defaultSelectionValue(definition));
        // The next two lines ensure that listeners for changes in MLintPrefsUtils
        // are notified.
        activeConfig.save();
        MLintPrefsUtils.setConfiguration(activeConfig);
    }

    /**
     * Adds a comment to ignore a message identified by the given messageTag to the location
     * in the text identified by the given offset.  If there already is a comment to ignore
     * messages, then the existing comment is modified.
     * @param messageTag The string that identifies the message.
     * @param text The text to modify.
     * @param offset The offset in the text where the "ignore message" comment will be added.
     */
    public static void suppressMessage(String messageTag, JTextComponent text, int offset) {
        doInsertSuppression(messageTag, text, offset);
    }

    /**
     * Adds a comment to ignore all messages that share the category identified by the given
     * messageTag to the location in the text identified by the given offset.  If there already
     * is a comment to ignore messages, then the existing comment is modified.
     * @param messageTag The string that identifies the message's category.
     * @param text The text to modify.
     * @param offset The offset in the text where the "ignore message" comment will be added.
     */
    public static void suppressAllMessages(String messageTag, JTextComponent text, int offset) {
        if (messageTag == null) {
            throw new IllegalArgumentException("'messageTag' cannot be null");
        }
        // The null check must come first, because '*' + null would yield "*null" and pass the
        // later null validation. The '*' prefix turns the tag into a category form such as
        // %#ok<*ABC>.
        doInsertSuppression('*' + messageTag, text, offset);
    }
    
    /**
     * Messages in the "MCC" category always report true, whatever their own default.
     */
    public static boolean defaultSelectionValue(MLint.MessageDefinition definition){
        boolean value = definition.isEnabledByDefault();
        if (definition.getCategoryTag().equals("MCC")) {
            value = true;
        }
        return value;
    }
    
    private static void doInsertSuppression(String messageTag, JTextComponent text, int offset) {
        Validate.notNull(text, "'text' cannot be null");
        Validate.notNull(messageTag, "'messageTag' cannot be null");
        Validate.isTrue(text.getDocument() instanceof BaseDocument, "must be using a BaseDocument");
        
        try {
            BaseDocument document = Utilities.getDocument(text);
            int lineEnd = MTokenUtils.getMLineEnd(document, offset);
            
            boolean insertedOK = insertAfterExistingOK(messageTag, text, document, offset, lineEnd);
            
            if (!insertedOK) {
                insertedOK = insertAfterComment(messageTag, document, offset, lineEnd);
            }
            
            if (!insertedOK) {
                document.insertString(lineEnd, " %#ok<" + messageTag + '>', null);
            }
        } catch (Exception e) {
            Log.logException(e);
        }
    }
    
    private static boolean insertAfterComment(String messageTag, BaseDocument document,
                                              int offset, int lineEnd) throws BadLocationException {
        int[] commentLocation = getCommentLocation(document, offset, lineEnd, false);
        return insertMessage(commentLocation, 0, MLINT_OK + '<' + messageTag + "> ", document);
    }

    // "true" if new string was inserted; "false" if newStr wasn't needed.
    private static boolean insertAfterExistingOK(String messageTag, JTextComponent text,
                                                 BaseDocument document, int offset, int lineEnd)
            throws BadLocationException {
        int[] existingTagLocation;
        boolean newStringInserted = false;
        
        // First see if an ignored message already exists
        int[] pragmaCommentLocation = getCommentLocation(document, offset, lineEnd, true);
        if (pragmaCommentLocation.length > 0) {
            String newStr;
            FindSupport findSupport = FindSupport.getFindSupport();
            Map savedProps = findSupport.getDefaultFindProperties();
            
            try {
                // "%#ok<" must be searched before the bare "%#ok". Otherwise an existing list
                // would gain a second bracket, as in "%#ok<NEW><OLD>".
                findSupport.putFindProperty("find-what", "%#ok<");
                existingTagLocation =
                        findSupport.findInBlock(text, pragmaCommentLocation[0],
                                pragmaCommentLocation[0], pragmaCommentLocation[1], null, false);
                if (existingTagLocation != null) {
                    // findInBlock returns the match's start and end, and insertion is at the end,
                    // so "%#ok<OLD>" becomes "%#ok<NEW,OLD>".
                    newStr = messageTag + ',';
                }
                else {
                    findSupport.putFindProperty("find-what", "%#ok");
                    existingTagLocation =
                            findSupport.findInBlock(text, pragmaCommentLocation[0],
                                    pragmaCommentLocation[0], pragmaCommentLocation[1], null, false);
                    // A bare "%#ok" becomes "%#ok<NEW>".
                    newStr = '<' + messageTag + '>';
                }
            
                if (existingTagLocation != null) {
                    // First location is always the start of the block
                    newStringInserted = insertMessage(existingTagLocation, 1, newStr, document);
                }
            }
            finally {
                // Restore find properties
                findSupport.putFindProperties(savedProps);
            }
        }
        
        return newStringInserted;
    }
    
    private static int[] getCommentLocation(BaseDocument document, int offset, int lineEnd,
                                            boolean isPragma) throws BadLocationException {
        int[] commentLocation = document.getSyntaxSupport().getTokenBlocks(offset, lineEnd,
                new TokenID[]{isPragma ? MTokenContext.PRAGMA : MTokenContext.LINE_COMMENT});
        assert commentLocation != null : "result from getTokenBlocks should not be null";

        // When checking for %#ok<...*>, blocks may be created for both the
        // name and asterisk (if it exists).  So make sure to only use the last
        // two array elements so there's definitely one pair.  This is not
        // done when getting the line comment position, in which case the
        // array should have exactly two elements.
        if (commentLocation.length > 1) {
            commentLocation = new int[]{commentLocation[commentLocation.length - 2],
                    commentLocation[commentLocation.length - 1]};
        }
        
        // Only a block that reaches lineEnd counts. Any other block yields an empty array, which
        // callers treat as not found.
        if (commentLocation.length > 1 && commentLocation[1] != lineEnd) {
            commentLocation = ArrayUtils.EmptyPrimitives.INT;
        }
        return commentLocation;
    }
    
    /**
     * Index 0 inserts at the block start and 1 at its end. The return value is false, with nothing
     * inserted, when location has no such element.
     */
    private static boolean insertMessage(int[] location, int index, String messageStr, BaseDocument document)
            throws BadLocationException {       
        if (location.length > index) {
            document.insertString(location[index], messageStr, null);
        }
        return location.length > index;
    }
    
    public static void setCategoryEnabled(String category, boolean enabled) throws IOException {
        if (category == null) {
            throw new IllegalArgumentException("'category' cannot be null");
        }
        // Only the "MCC" category is accepted.
        if (!category.equals("MCC")) {
            throw new IllegalArgumentException("'category' must be " +
                "MLintPrefsUtils.DEPLOYMENT_CATEGORY");
        }
        MLintConfiguration activeConfig = MLintPrefsUtils.getActiveConfiguration();
        activeConfig.setCategoryEnabled(category, enabled, false);
        activeConfig.save();
        // Ensure that listeners for changes in MLintPrefsUtils are notified.
        MLintPrefsUtils.setConfiguration(activeConfig);
    }

    public static void applyAutoFixes(STPBaseInterface text, List<MLint.AutoFixChange> changes) {
        if (text == null) {
            throw new IllegalArgumentException("'text' cannot be null");
        }
        
        if (changes == null) {
            throw new IllegalArgumentException("'changes' cannot be null");
        }
        
        try {
            int prevCaretPos = text.getCaretPosition();
            
            ((BaseDocument) text.getDocument()).resetUndoMerge();
            
            text.startBlockEdit();
            for (MLint.AutoFixChange change : changes) {
                
                int startPos = MLintUtils.getStartPosition(text, 
                        change.getStartLine(), change.getStartColumn());
                int endPos = MLintUtils.getEndPosition(text, 
                        change.getEndLine(), change.getEndColumn());
                
                // An empty or reversed span is an insertion after the start column. For example,
                // start column 5 with end column 4 gives startPos and endPos both at lineStart+4,
                // so the text goes in at lineStart+5. Positions are computed per change against
                // the text as already edited, so the list order matters.
                if (startPos >= endPos) {
                    text.insert(startPos + 1, change.getText());
                }
                else {
                    text.replace(startPos, endPos, change.getText());
                }
            }
            
            // Don't restore the old caret position if the document shrunk
            // in size and the previous position is no longer valid
            text.setCaretPosition(Math.min(prevCaretPos, text.getLength()));
            // Refresh the MLint messages.
            ((MEditorUI) text.getEditorUI()).refreshMLint();
        } catch (BadLocationException e) {
            Log.logException(e);
        }
        finally {
            // The block edit is closed even when a change throws.
            text.endBlockEdit();
        }
    }

    /**
     * Truncates the given <code>MLint.Message</code> so that it will fit on a single line.
     * Truncation happens at word breaks.
     * @param message The <code>MLint.Message</code> to truncate
     * @return The truncated <code>MLint.Message.</code>
     */
    public static String truncateMessage(MLint.Message message) {
        String messageStr = message.getMessage();

        // Truncate the message at a word break so that it fits on a single line
        if (messageStr.length() > MAX_MESSAGE_LENGTH) {
            BreakIterator wordBreak = BreakIterator.getWordInstance();
            wordBreak.setText(messageStr);
            int startPosition = wordBreak.preceding(Math.min(MAX_MESSAGE_LENGTH, messageStr.length() - 1));
            if (startPosition != BreakIterator.DONE) {
                messageStr = messageStr.substring(0, startPosition) + "..."; //$NON-NLS-1$
            }
        }
        return messageStr;
    }
    
    public static int getEndPosition(STPBaseInterface text, MLint.Message message) throws BadLocationException {
        return getEndPosition(text, message.getLineNumber(), message.getEndColumn());
    }
    
    /**
     * The end column is used unchanged, so it becomes an exclusive 0-based end offset.
     */
    static int getEndPosition(STPBaseInterface text, int lineNum, int endColumn)
            throws BadLocationException {
        return convertByteToStringPosition(text, lineNum - 1, endColumn);
    }

    public static int getStartPosition(STPBaseInterface text, MLint.Message message)  throws BadLocationException {
        return getStartPosition(text, message.getLineNumber(), message.getStartColumn());
    }
    
    /**
     * Start columns are 1-based and inclusive, so one is subtracted. Line numbers are 1-based and
     * become 0-based. For example, start column 3 with end column 5 gives offsets 2..5, covering
     * the 3rd to 5th characters.
     */
    static int getStartPosition(STPBaseInterface text, int lineNum, int startColumn)
            throws BadLocationException {
        return convertByteToStringPosition(text, lineNum - 1, startColumn - 1);
    }
    
    /**
     * MLint reports columns as UTF-8 byte offsets, so the line's bytes up to columnOffset are
     * decoded back to count Java chars. For example, in a line starting "é=1", byte offset 2
     * becomes char offset 1, because é takes two bytes. columnOffset must lie between 0 and the
     * line's byte length, or the array calls throw an unchecked exception. If the encoding lookup
     * fails, the raw byte offset is used.
     */
    private static int convertByteToStringPosition(STPBaseInterface text, int lineNum, int columnOffset)
            throws BadLocationException {
        int lineStartOffset = text.getLineStart(lineNum);
        int position = columnOffset;
        try {
            // MLint gives us the position as a byte offset, so convert to a String offset.
            byte[] allBytes = text.getLineText(lineNum).getBytes("UTF-8");
            byte[] bytesUpToColumn = new byte[columnOffset];
            System.arraycopy(allBytes, 0, bytesUpToColumn, 0, columnOffset);
            position = (new String(bytesUpToColumn, "UTF-8")).length();
        } catch (UnsupportedEncodingException e) {
            Log.logException(e);
        }

        return lineStartOffset + position;
    }
    
    /**
     * Finds the first <code>MLint.Message</code> at the current selection
     * of the given text.  The first auto-fixable <code>MLint.Message</code> is
     * returned if one is found.  Otherwise, the first <code>MLint.Message</code>
     * is returned.
     * @param text The text component.
     * @return The first message or <code>null</code> if no messages are found.
     */
    static MLint.Message getFirstOrFirstAutoFixableMessage(JTextComponent text) {
        MLint.Message warning = null;
        // This returns null when the selection does not lie within an MLint warning.
        if (MLintUtils.selectionWithinWarning(text)) {
            List<MLint.Message> warnings = getMLintMessagesAtCaret(text);
            warning = getFirstOrFirstAutoFixableMessage(warnings);
        }

        return warning;
    }
    
    /**
     * Finds the first <code>MLint.Message</code> in the given list.
     * The first auto-fixable <code>MLint.Message</code> is
     * returned if one is found.  Otherwise, the first <code>MLint.Message</code>
     * is returned.
     * @param messages The messages to search.
     * @return The first message or <code>null</code> if no messages are found.
     */
    static MLint.Message getFirstOrFirstAutoFixableMessage(List<MLint.Message> messages) {
        // messages must not be null. The first auto-fixable message wins over earlier non-fixable
        // ones. Otherwise the first message is returned, or null for an empty list.
        MLint.Message warning = null;
        if (!messages.isEmpty()) {
            warning = messages.get(0);
            
            // Grab the first auto-fixable warning
            for (MLint.Message message : messages) {
                if (message.hasAutoFix()) {
                    warning = message;
                    break;
                }
            }
        }
        return warning;
    }
    
    // Can assume isInstance(text.getUI(), "BaseTextUI")
    private static boolean selectionWithinWarning(JTextComponent text) {
        // The UI must be a BaseTextUI whose editor UI is an MEditorUI, otherwise the casts throw
        // ClassCastException.
        return ((MEditorUI) ((BaseTextUI) text.getUI()).getEditorUI()).selectionWithinMLintWarning();
    }

    
    private MLintUtils() { }
    
    static Color getWarningColor() {
        return ColorPrefs.MatlabColor.WARNING.getPreferredColor();
    }
    
    static Color getErrorColor() {
        return ColorPrefs.MatlabColor.ERROR.getPreferredColor();
    }

    /**
     * Determines whether a warning or an error message.
     * This is for use with the numeric severity associated with mlint messages.
     * @param severity Severity level of the message in a form returned by MLint.Message.getSeverity().
     * @return true if the message is a warning, or false if an error message.
     */
    public static boolean isWarning(final Integer severity) {
        // The Integer is unboxed, so a null severity throws NullPointerException.
        return (severity <= 1);
    }

    public static List<MLint.Message> getMLintMessagesAtCaret(final JTextComponent text) {
        int caretPosition = text.getCaretPosition();
        // The range spans the character before the caret. At caret 0 the start is -1.
        return getMLintMessagesAtPosition(text, caretPosition - 1, caretPosition);
    }
    
    public static List<MLint.Message> getMLintMessagesAtPosition(final JTextComponent text, final int start, final int end) {
        return ((MEditorUI) ((BaseTextUI) text.getUI()).getEditorUI()).getMLintMessagesAt(start, end);
    }

    /**
     * A message can be suppressed or disabled only when its tag has a definition, which
     * disableMessage relies on.
     */
    public static boolean isSupressableOrDisableable(final MLint.Message message) {
        return MLint.getMessageDefinition(message.getTag()) != null;
    }
}
