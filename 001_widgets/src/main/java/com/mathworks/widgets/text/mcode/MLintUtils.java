package com.mathworks.widgets.text.mcode;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJRadioButtonMenuItem;
import com.mathworks.services.ColorPrefs;
import com.mathworks.util.ArrayUtils;
import com.mathworks.util.FileUtils;
import com.mathworks.util.LanguageUtils;
import com.mathworks.util.Log;
import com.mathworks.widgets.messagepanel.DefaultMessagePanelPainter;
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
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.FindSupport;
import org.netbeans.editor.TokenID;
import org.netbeans.editor.Utilities;

/**
 * Public utilities for working with MLint utils.
 */
public final class MLintUtils
{
    /**
     * One shared bundle supplies every localized string here, including the dialog title, the
     * read-only label pattern and the lookup() results; a missing key raises
     * MissingResourceException at the call site.
     */
    private static final ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.widgets.text.mcode.resources.RES_mcode");
    
    public static final String MLINT_OK = "%#ok";

    public static final String MSG_PROBLEM_READING = "mlint.msg.problemReading";
    public static final String MSG_FILE_DOESNT_EXIST = "mlint.msg.fileNoLongerExists";
    
    public static final String MSG_PROBLEM_SAVING = "mlint.msg.problemSaving";
    public static final String MSG_FILE_READ_ONLY = "mlint.msg.fileReadOnly";

    /**
     * A fixed dark red is used for severities above 1, while warnings reuse the message panel's
     * color.
     */
    static final Color ERROR_COLOR = new Color(192, 00, 00);
    static final Color WARNING_COLOR = DefaultMessagePanelPainter.MESSAGES_COLOR;

    /**
     * This is the character index before which truncateMessage looks for a word break.
     */
    private static final int MAX_MESSAGE_LENGTH = 35;

    private MLintUtils()
    {
    }
        
    /**
     * A severity of 2 or higher gets the error color, and 1, 0 or a negative value gets the
     * warning color; isError uses the same threshold.
     */
    public static Color getColorForSeverity(int aSeverity)
    {
        return aSeverity > 1 ? ERROR_COLOR : WARNING_COLOR;
    }

    public static Color getAutofixBackgroundColor()
    {
        // The preference is read on every call rather than cached.
        Color color = ColorPrefs.getColorPref("ColorsMLintAutoFixBackground");
        return color;
    }

    public static boolean isError(MLint.Message aMessage)
    {
        return aMessage.getSeverity() > 1;
    }

    /**
     * Builds one radio item for the default settings and one for each other listed configuration
     * file. All items share one ButtonGroup, so picking one deselects the rest, and the item whose
     * file equals the active configuration's file starts selected.
     */
    public static List<JMenuItem> createConfigurationMenuItems()
    {
        final List<JMenuItem> menuItems = new ArrayList<JMenuItem>();

        final ButtonGroup group = new ButtonGroup();
        
        final MJRadioButtonMenuItem item;
        File activeConfig = MLintPrefsUtils.getActiveConfiguration().getFile();
        String label = MLintPrefsUtils.DEFAULT_SETTINGS;
        // A non-writable file gets its label wrapped in the "mlint.readOnly" pattern, with the
        // plain label as argument {0}.
        if (!MLintPrefsUtils.DEFAULT_SETTINGS_FILE.canWrite()) {
            label = MessageFormat.format(sRes.getString("mlint.readOnly"), new String[] { label });
        }
        item = new MJRadioButtonMenuItem(new MJAbstractAction(label) {
            public void actionPerformed(ActionEvent e)
            {
                MLintPrefsUtils.useDefaultConfiguration();
            }
        });
        
        if (MLintPrefsUtils.DEFAULT_SETTINGS_FILE.equals(activeConfig)) {
            item.setSelected(true);
        }

        menuItems.add(item);
        group.add(item);

        // The loop skips the default file because the first item already covers it, so it never
        // appears twice.
        final List<File> fileList = FileUtils.readFileList(MLintPrefsUtils.getConfigurationFileList(), true);

        for (final File file : fileList) {
            if (!file.equals(MLintPrefsUtils.DEFAULT_SETTINGS_FILE)) {
                final MJRadioButtonMenuItem fileItem = new MJRadioButtonMenuItem();
                label = FileUtils.truncatePathname(file.getAbsolutePath());
                if (!file.canWrite()) {
                    label = MessageFormat.format(sRes.getString("mlint.readOnly"), 
                            new String[] { label });
                }
                fileItem.setAction(new MJAbstractAction(label) {
                    public void actionPerformed(ActionEvent e)
                    {
                        // actionPerformed cannot throw checked exceptions, so a failed switch is
                        // shown in a dialog parented on the clicked item.
                        try {
                            MLintPrefsUtils.useConfiguration(file);
                        } catch (Exception ex) {
                            showErrorDialog(fileItem, "mlint.configProblem", file, ex);
                        }
                    } 
                    
                });
                if (file.equals(activeConfig)) {
                    fileItem.setSelected(true);
                }
                menuItems.add(fileItem);
                group.add(fileItem);
            }
        }

        return menuItems;
    }
    
    /**
     * Formats the resource pattern with {0} as the file's shortened absolute path and {1} as the
     * exception's message, or null when no exception is given, then shows the result as an error
     * dialog.
     */
    public static void showErrorDialog(final Component aParent, 
                                       final String aResourceKey,
                                       final File aFile, 
                                       final Exception aException)
    {
        String message = sRes.getString(aResourceKey);
        MJOptionPane.showMessageDialog(aParent, 
                                       MessageFormat.format(message,
                                                            FileUtils.truncatePathname(aFile.getAbsolutePath()), 
                                                            aException == null ? null : aException.getMessage()),
                                       sRes.getString("mlint.dialogTitle"), 
                                       JOptionPane.ERROR_MESSAGE);
    }

    /**
     * If save throws, the IOException propagates before setConfiguration, so the changed
     * configuration is not installed.
     */
    public static void disableMessage(final String aMessageID) throws IOException
    {
        MLintConfiguration config = MLintPrefsUtils.getActiveConfiguration();
        
        final MLint.MessageDefinition msgDef = MLint.getMessageDefinition(aMessageID);
        // This is checked only when assertions are enabled; otherwise a null definition fails
        // inside defaultSelectionValue with a NullPointerException.
        assert msgDef != null: "No MessageDefinition for " + aMessageID;
        
        config.disableMessage(aMessageID, defaultSelectionValue(msgDef));
        config.save();
        
        MLintPrefsUtils.setConfiguration(config);
    }

    public static void suppressMessage(final String aMessageID, 
                                       final JTextComponent aComponent,
                                       final int aOffset)
    {
        doInsertSuppression(aMessageID, aComponent, aOffset);
    }

    public static void suppressAllMessages(final String aCategoryID, 
                                           final JTextComponent aComponent,
                                           final int aOffset)
    {
        if (aCategoryID == null)
            throw new IllegalArgumentException("'messageTag' cannot be null");

        doInsertSuppression('*' + aCategoryID, aComponent, aOffset);
    }

    /**
     * Returns whether the message is enabled by default, except that "MCC" messages always count
     * as enabled; disableMessage passes this value to the configuration.
     */
    public static boolean defaultSelectionValue(final MLint.MessageDefinition aMessageDefinition)
    {
        boolean isSelected = aMessageDefinition.isEnabledByDefault();
        if (aMessageDefinition.getCategoryTag().equals("MCC"))
            isSelected = true;
        return isSelected;
    }

    private static void doInsertSuppression(final String aMessageTag,
                                            final JTextComponent aComponent,
                                            final int aLocation)
    {
        if (aComponent == null)
            throw new IllegalArgumentException("'text' cannot be null");

        if (aMessageTag == null)
            throw new IllegalArgumentException("'messageTag' cannot be null");

        // getCommentLocation relies on getSyntaxSupport, which BaseDocument provides, so other
        // document types are rejected before any edit.
        if (!(aComponent.getDocument() instanceof BaseDocument))
            throw new IllegalArgumentException("must be using a BaseDocument");

        try {
            BaseDocument document = Utilities.getDocument(aComponent);

            // Put the suppression after the line
            int lineEnd = MTokenUtils.getMLineEnd(document, aLocation);

            // Try up to two locations...
            boolean suppressMessageAdded = insertAfterExistingOK(aMessageTag, aComponent, document, aLocation, lineEnd);

            if (!suppressMessageAdded)
                suppressMessageAdded = insertAfterComment(aMessageTag, document, aLocation, lineEnd);

            if (!suppressMessageAdded)
                document.insertString(lineEnd, " " + MLINT_OK + '<' + aMessageTag + '>', null);

        } catch (Exception e) {
            // Failures are not reported to the caller; the stack trace is printed only when the
            // netbeans.debug.exceptions system property is true.
            if (Boolean.getBoolean("netbeans.debug.exceptions"))
                e.printStackTrace();
        }
    }

    /**
     * Inserts "%#ok<tag> " at the start of the last line comment when that comment ends the line,
     * so "y = 2; % note" becomes "y = 2; %#ok<ABC> % note". It returns false when there is no such
     * comment.
     */
    private static boolean insertAfterComment(final String aMessageTag,
                                             final BaseDocument aDocument,
                                             final int aStart, 
                                             final int aEnd) throws BadLocationException
    {
        final int[] commentLocation = getCommentLocation(aDocument, aStart, aEnd, false);
        int insertLocation = 0;
        String message = MLINT_OK + '<' + aMessageTag + "> ";
        return insertMessage(commentLocation, insertLocation, message, aDocument);
    }

    private static boolean insertAfterExistingOK(final String aMessageTag,
                                                 final JTextComponent aComponent,
                                                 final BaseDocument  aDocument,
                                                 final int aStart, 
                                                 final int aEnd) throws BadLocationException
    {
        boolean suppressMessageAdded = false;
        final int[] pragmaLocation = getCommentLocation(aDocument, aStart, aEnd, true);
        if (pragmaLocation.length > 0) {
            int[] lookFor;
            String message;
            // The shared find engine is given temporary properties, and the finally block puts
            // back the saved defaults so the user's find settings are not left changed.
            final FindSupport fs = FindSupport.getFindSupport();
            final Map defaultFindProperties = fs.getDefaultFindProperties();
            try {
                // Look for using the syntax of an existing ok
                fs.putFindProperty("find-what", '%' + "#ok<");
                lookFor = fs.findInBlock(aComponent, pragmaLocation[0], pragmaLocation[0], pragmaLocation[1], null, false);

                if(lookFor != null) {
                    message = aMessageTag + ',';
                }
                else {
                    // Now try the syntax of a blanket ok
                    fs.putFindProperty("find-what", MLINT_OK);
                    lookFor = fs.findInBlock(aComponent, pragmaLocation[0], pragmaLocation[0], pragmaLocation[1], null, false);
                    message = '<' + aMessageTag + '>';
                }
                if (lookFor != null)
                    suppressMessageAdded = insertMessage(lookFor, 1, message, aDocument);
            } finally {
                fs.putFindProperties(defaultFindProperties);
            }
        }
        return suppressMessageAdded;
    }

    private static int[] getCommentLocation(BaseDocument aDocument, int aStart, int aEnd, boolean aShouldSearchPragma) throws BadLocationException
    {
        final TokenID token = aShouldSearchPragma ? MTokenContext.PRAGMA: MTokenContext.LINE_COMMENT;
        int[] commentLocation  = aDocument.getSyntaxSupport().getTokenBlocks(aStart, aEnd, new TokenID[] { token });
        assert commentLocation != null: "result from getTokenBlocks should not be null";
        // If there are two comments, use the last one
        if (commentLocation.length > 1)
            commentLocation = new int[] { commentLocation[commentLocation.length - 2], commentLocation[commentLocation.length - 1] };

        // If the comment doesn't end here, don't use it
        if (commentLocation.length > 1 && commentLocation[1] != aEnd)
            commentLocation = ArrayUtils.EmptyPrimitives.INT;

        return commentLocation;
    }

    /**
     * Inserts at aLocation[anIndex] only when that index exists and reports whether it did, so an
     * empty location array yields false without touching the document.
     */
    private static boolean insertMessage(int[] aLocation,
                                      int anIndex,
                                      String aMessage, 
                                      BaseDocument aDocument)
        throws BadLocationException
    {
        if (aLocation.length > anIndex)
            aDocument.insertString(aLocation[anIndex], aMessage, null);
        return aLocation.length > anIndex;
    }
    
    /**
     * Only the "MCC" category is accepted; the change then follows the same fetch, change, save
     * and install order as disableMessage.
     */
    public static void setCategoryEnabled(String aCategoryId, boolean aEnabled) throws IOException
    {
        if (aCategoryId == null)
            throw new IllegalArgumentException("'category' cannot be null");

        if (!aCategoryId.equals("MCC"))
            throw new IllegalArgumentException("'category' must be MLintPrefsUtils.DEPLOYMENT_CATEGORY");
        
        MLintConfiguration config = MLintPrefsUtils.getActiveConfiguration();
        
        config.setCategoryEnabled(aCategoryId, aEnabled, false);
        
        config.save();
        
        MLintPrefsUtils.setConfiguration(config);
    }
    
    /**
     * Applies the changes in list order inside one block edit. Each change's lines and columns are
     * converted against the text as already altered by the earlier changes.
     */
    public static void applyAutoFixes(STPBaseInterface aText,
                                      List<MLint.AutoFixChange> aListOfChanges)
    {
        if (aText == null)
            throw new IllegalArgumentException("'text' cannot be null");

        if (aListOfChanges == null)
            throw new IllegalArgumentException("'changes' cannot be null");

        try {
            // The caret is later restored but clamped to the new length, so a caret at 120 lands
            // at 100 if the fixes shrink the text to 100 characters.
            int position = aText.getCaretPosition();
            aText.startBlockEdit();
            for (MLint.AutoFixChange aChange : aListOfChanges) {

                int startPos = getStartPosition(aText,
                                                aChange.getStartLine(),
                                                aChange.getStartColumn());

                int endPos = getEndPosition(aText,
                                            aChange.getEndLine(),
                                            aChange.getEndColumn());
                // An empty or inverted range is applied as an insertion at startPos + 1; otherwise
                // the range's text is replaced.
                if (startPos >= endPos)
                    aText.insert(startPos + 1, aChange.getText());
                else
                    aText.replace(startPos, endPos, aChange.getText());
            }
            aText.setCaretPosition(Math.min(position, aText.getLength()));
        } catch (BadLocationException e) {
            // Ignore--abandon the change
            if (Boolean.getBoolean("netbeans.debug.exceptions"))
                e.printStackTrace();
        } finally {
            // The block edit is closed even when a change fails, and changes applied before the
            // failure stay in the text.
            aText.endBlockEdit();
        }
    }

    /**
     * Cuts the message at the last word boundary before index 35, or before its last character if
     * the text is shorter, and appends "...". For example, a 60-character message whose last
     * boundary before 35 is at 31 keeps 31 characters plus "...". The text is left as is only when
     * no boundary precedes that index.
     */
    static String truncateMessage(MLint.Message aMessage)
    {
        String msgText = aMessage.getMessage();

        BreakIterator breakIterator = BreakIterator.getWordInstance();
        breakIterator.setText(msgText);

        // Try to get a nice whole word
        int offset = breakIterator.preceding(Math.min(MAX_MESSAGE_LENGTH, msgText.length() - 1));
        if (offset != BreakIterator.DONE) {
            msgText = msgText.substring(0, offset) + "...";
        }
        return msgText;
    }

    /**
     * MLint reports columns as UTF-8 byte offsets. In Japanese locale (or when testing), the
     * following methods convert them to character offsets within the line text.
     */

    public static int getEndPosition(STPBaseInterface aComponent, MLint.Message aMessage) throws BadLocationException
    {
        return getEndPosition(aComponent, aMessage.getLineNumber(), aMessage.getEndColumn());
    }

    /**
     * The end column is passed unchanged, so it acts as an exclusive bound, while only the 1-based
     * line is shifted down to a row.
     */
    static int getEndPosition(STPBaseInterface aComponent, int aLineNumber, int aColumn) throws BadLocationException
    {
        return convertByteToStringPosition(aComponent, aLineNumber - 1, aColumn);
    }

    public static int getStartPosition(STPBaseInterface aComponent, MLint.Message aMessage) throws BadLocationException
    {
        return getStartPosition(aComponent, aMessage.getLineNumber(), aMessage.getStartColumn());
    }

    static int getStartPosition(STPBaseInterface aComponent, int aLineNumber, int aColumn) throws BadLocationException
    {
        return convertByteToStringPosition(aComponent, aLineNumber - 1, aColumn - 1);
    }

    /**
     * Adds the row's start offset to the column. When conversion is on, the column is a UTF-8 byte
     * count decoded back into characters, so for the line "aé b" byte column 4 covers "aé " and
     * yields 3. Without conversion the column is used as a character count.
     */
    private static int convertByteToStringPosition(STPBaseInterface aComponent, int aRow, int aColumn) throws BadLocationException
    {
        final int lineStart = aComponent.getLineStart(aRow);
        int returnPosition = aColumn;
        if (isConvertingBytePositions()) {
            try {
                byte[] messageBytes;
                byte[] messageBytesFromZero;
                String originalMessageFromZero;

                messageBytes = aComponent.getLineText(aRow).getBytes("UTF-8");

                // Only the first aColumn bytes are kept, so the decoded length is the number of
                // characters before that byte.
                messageBytesFromZero = new byte[aColumn];

                System.arraycopy(messageBytes, 0, messageBytesFromZero, 0, aColumn);

                originalMessageFromZero = new String(messageBytesFromZero, "UTF-8");

                returnPosition = originalMessageFromZero.length();

            } catch (UnsupportedEncodingException e) {
                Log.logException(e);
            }
        }
        return lineStart + returnPosition;
    }

    private static boolean isConvertingBytePositions()
    {
        // Outside Japanese locale, and with the test flag off, byte columns are taken directly as
        // character columns.
        return LanguageUtils.isJapanese() || sTestingBytePositions;
    }

    /**
     * This is the only shown code that changes sTestingBytePositions.
     */
    private static void setTestingBytePositions(final boolean aIsTesting)
    {
        sTestingBytePositions = aIsTesting;
    }

    /**
     * Gives package code access to the shared resource bundle.
     */
    static String lookup(String aKey)
    {
        return sRes.getString(aKey);
    }

    private static boolean sTestingBytePositions = false;
}
