package com.mathworks.widgets.text.mcode;

import com.mathworks.util.LanguageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * An M-Language wrapper around the native mlint library. This class provides the
 * highest level API for detecting and retrieving messages from M source by making use of the
 * native mlint library.
 */
public final class MLint
{
    /**
     * Stays false when any Throwable, such as UnsatisfiedLinkError, escapes the static
     * initializer.
     */
    private static boolean sNativeLibraryExists;

    /**
     * The last configuration string sent to the native side. It is read and written only inside
     * the synchronized getMessages.
     */
    private static String sLastConfiguration = null;
    private static List sDefinitions;
    private static List sCategories;


    static final int SEVERITY_THRESHOLD = 1;

    static
    {
        try
        {
            // If loading fails, sDefinitions stays null, so getMessageDefinitions returns null and
            // getMessageDefinition returns null.
            System.loadLibrary("nativemlint");

            // Japanese messages are enabled before the definitions are fetched, because the
            // definitions are read only once.
            if(LanguageUtils.isJapanese())
                nativeEnableJapaneseMessages();

            // Wrapped as unmodifiable and kept for the life of the class.
            sDefinitions = Collections.unmodifiableList(nativeGetMessageDefinitions());
            sNativeLibraryExists = true;
        }
        catch(Throwable e)
        {
            sNativeLibraryExists = false;
        }
    }


    /**
     * Gets a boolean indicating whether the native mlint library was loaded.
     * @return boolean representing the state of the mlint library installation.
     */
    public static boolean nativeLibraryExists()
    {
        return sNativeLibraryExists;
    }

    /**
     * An immutable container for message definitions.
     * This should only be created by the native code.
     */
    public final static class MessageDefinition
    {
        private final String fMessage;
        private final String fTag;
        private final String fCategoryTag;
        private final boolean fEnabledByDefault;
        private final int fSeverity;

        /**
         * Creates a new message definition.
         *
         * @param aMessage    The definition's mnemonic message.
         * @param aTag        The tag used with the message suppression system.
         * @param aCategoryTag The tag used to group similar messages together.
         * @param aEnabledByDefault set to true if this message is enabled by default.
         * @param aSeverity the severity of the messsage.
         */
        private MessageDefinition(String aMessage, String aTag, String aCategoryTag, boolean aEnabledByDefault, int aSeverity)
        {
            assert aMessage != null : "message is null";
            assert aTag != null : "tag is null";
            assert aCategoryTag != null : "category is null";

            fMessage = aMessage;
            fCategoryTag = aCategoryTag;
            fTag = aTag;
            fEnabledByDefault = aEnabledByDefault;
            fSeverity = aSeverity;
        }

        /**
         * Gets the message definition.
         * @return the message.
         */
        public String getMessage()
        {
            return fMessage;
        }

        /**
         * Gets a boolean indicating whether this message is enabled by default or not.
         * @return boolean indicating if this message is enabled.
         */
        public boolean isEnabledByDefault()
        {
            return fEnabledByDefault;
        }

        /**
         * Gets a tag, identifying what this message is all about.
         * @return the tag.
         */
        public String getTag()
        {
            return fTag;
        }

        /**
         * Gets the tag of the category.
         * @return the category tag.
         */
        public String getCategoryTag()
        {
            return fCategoryTag;
        }

        public int getSeverity()
        {
            return fSeverity;
        }

        public String toString()
        {
            return fMessage;
        }
    }

    /**
     * An immutable container for storing details about categorical information.
     * This should only be created by the native code.
     */
    public final static class Category
    {
        private final String fName;
        private final String fTag;

        /**
         * Creates a new category.
         * @param aName The name of the category.
         * @param aTag The tag used for grouping message definitions.
         */
        private Category(String aName, String aTag)
        {
            fName = aName;
            fTag = aTag;
        }

        /**
         * Gets the name of the category.
         * @return The name.
         */
        public String getName()
        {
            return fName;
        }

        /**
         * Gets the tag used to identify each messages in the category.
         * @return The tag used for all messages in this category.
         */
        public String getTag()
        {
            return fTag;
        }

        public String toString()
        {
            return fName;
        }
    }

    /**
     * An immutable container for storing details about an automatic fix.
     * This should only be created by the native code.
     */
    public final static class AutoFixChange
    {
        /**
         * The fields hold line and column bounds plus the replacement text; this class does not
         * convert them to document offsets.
         */
        private final int fStartLine;
        private final int fStartColumn;
        private final int fEndLine;
        private final int fEndColumn;
        private final String fText;

        private AutoFixChange(int aStartLine, int aStartColumn, int aEndLine, int aEndColumn, String aText)
        {
            fStartLine = aStartLine;
            fStartColumn = aStartColumn;
            fEndLine = aEndLine;
            fEndColumn = aEndColumn;
            fText = aText;
        }

        /**
         * Gets the line on which to start
         */
        public int getStartLine()
        {
            return fStartLine;
        }

        /**
         * Get the column on which to start.
         */
        public int getStartColumn()
        {
            return fStartColumn;
        }

        /**
         * Gets the line on which to stop.
         */
        public int getEndLine()
        {
            return fEndLine;
        }

        /**
         * Gets the column on which to stop
         */
        public int getEndColumn()
        {
            return fEndColumn;
        }

        /**
         * Gets the replacement text.
         */
        public String getText()
        {
            return fText;
        }

        public String toString()
        {
            return "[AutoFixChange L" + fStartLine + ", C" + fStartColumn + ", to L" + fEndLine + ", C" + fEndColumn + ", " + fText + "]";
        }

    }

    /**
     * A container for a single mlint message.
     */
    public final static class Message
    {
        private final String fMessage;
        private final int fSeverity;
        private final String fTag;
        private int fLineNumber;
        private int fStartColumn;
        private int fEndColumn;
        private String fAutoFixMessage;
        private List fAutoFixChanges;

        /**
         * Creates a new mlint message.
         *
         * @param aMessage    The message text.
         * @param aTag        The tag used with the suppression system.
         * @param aLineNumber  The line number this message applies to.
         * @param aStartColumn The starting column this message applies to.
         * @param aEndColumn   The ending column this message applies to.
         * @param aSeverity    The severity flag of this message.
         */
        private Message(String aMessage, String aTag, int aLineNumber, int aStartColumn, int aEndColumn, int aSeverity)
        {
            fMessage = aMessage;
            fTag = aTag;
            fLineNumber = aLineNumber;
            fStartColumn = aStartColumn;
            fEndColumn = aEndColumn;
            fSeverity = aSeverity;
        }

        /**
         * Gets the tag which can be used for suppression.
         * @return the tag.
         */
        public String getTag()
        {
            return fTag;
        }

        /**
         * Gets the message which should be displayed.
         *
         * @return The message.
         */
        public String getMessage()
        {
            return fMessage;
        }

        /**
         * Gets the line the message describes.
         *
         * @return The line number.
         */
        public int getLineNumber()
        {
            return fLineNumber;
        }

        /**
         * Sets the line the message describes.
         * @param lineNumber the line number.
         */
        public void setLineNumber(int lineNumber)
        {
            fLineNumber = lineNumber;
        }

        /**
         * Gets the first column the message describes. For highlighting purposes,
         * this is generally used as the starting point to highlight.
         *
         * @return The first column.
         */
        public int getStartColumn()
        {
            return fStartColumn;
        }

        public void setStartColumn(int startColumn)
        {
            fStartColumn = startColumn;
        }

        /**
         * Gets the last column the message describes. For highlighting purposes,
         * this is generally used as the ending point (inclusive) to highlight.
         *
         * @return The last column.
         */
        public int getEndColumn()
        {
            return fEndColumn;
        }

        public void setEndColumn(int endColumn)
        {
            fEndColumn = endColumn;
        }

        /**
         * Gets severity flag for this error.
         *
         * @return The severity flag.
         */
        public int getSeverity()
        {
            return fSeverity;
        }

        /**
         * Sets the 'autofix' message.
         */
        private void setAutoFixMessage(String aAutoFixMessage)
        {
            fAutoFixMessage = aAutoFixMessage;
        }

        /**
         * Gets a human readable description of the autofix.
         * @return The message or null if one is not available.
         */
        public String getAutoFixMessage()
        {
            return fAutoFixMessage;
        }

        /**
         * @return true if the autofix action is available for this message.
         */
        public boolean hasAutoFix()
        {
            // Depends only on the auto-fix message; a message can report true even when no changes
            // were added.
            return fAutoFixMessage != null;
        }

        private void addAutoFixChange(AutoFixChange aChange)
        {
            // The change list is created lazily on the first added change.
            if(fAutoFixChanges == null)
                fAutoFixChanges = new ArrayList();

            fAutoFixChanges.add(aChange);
        }

        /**
         * Gets the list of AutoFixChange objects controlling the change.
         * @return The list.
         */
        public List getAutoFixChanges()
        {
            // If no change was ever added, the list is null and an empty list is returned.
            if(fAutoFixChanges == null)
                return Collections.EMPTY_LIST;
            return Collections.unmodifiableList(fAutoFixChanges);
        }

        public String toString()
        {
            return fLineNumber + " (" + fStartColumn + ',' + fEndColumn + ") " + fMessage +
                   " autoFix: " + fAutoFixMessage + " changes: " + fAutoFixChanges;
        }
    }

    /**
     * Gets a list of messages resulting from the analysis of the parameter source, using an
     * empty configuration. If the native library is not available, this method will return
     * {@link Collections#EMPTY_LIST}.
     *
     * @return The mlint messages.
     */
    public static List getMessages(String aBuffer, String aFilePath)
    {
        // Uses an empty configuration.
        return getMessages(aBuffer, aFilePath, MLintConfiguration.createEmpty());
    }

    /**
     * Gets a list of messages resulting from the analysis of the parameter source.
     * If the native library is not available, this method will return
     * {@link Collections#EMPTY_LIST}.
     *
     * @param aBuffer The contents to pass through mlint.
     * @param aFilePath The full filename path name.
     * @param aConfiguration the MLint configuration to use while looking for messages.
     * @return The mlint messages.
     */
    public static synchronized List getMessages(String aBuffer, String aFilePath, MLintConfiguration aConfiguration)
    {
        // A null buffer is rejected even when the native library is absent.
        if(aBuffer == null)
            throw new IllegalArgumentException("'buffer' cannot be null");

        // Without the native library, this immutable shared empty list is returned.
        List messages = Collections.EMPTY_LIST;

        if(nativeLibraryExists())
        {
            //Instead of calling mlint just to set the messages over and over again
            //we check to see if there is a change first.
            String config = aConfiguration.getMessagesAsString();
            // Compared as strings. The first call always sends, because sLastConfiguration starts
            // as null.
            if(!config.equals(sLastConfiguration))
            {
                nativeSetConfiguration(config);
                sLastConfiguration = config;
            }

            // Copied into an ArrayList so the caller gets a list it may modify.
            messages = new ArrayList(nativeGetMessages(aBuffer, aFilePath));
        }

        return messages;
    }

    /**
     * Gets a list of known message definitions in the library.
     * @return The list of definitions.
     */
    public static synchronized List getMessageDefinitions()
    {
        // Returns the cached unmodifiable list, or null when the library failed to load.
        return sDefinitions;
    }

    /**
     * Gets the message definition with the given tag, or null if there is none.
     * <p>
     * Note that this searches the list of message definitions linearly.
     */
    public static MessageDefinition getMessageDefinition(String aMessageTag)
    {
        final List messageDefinitions = getMessageDefinitions();
        if(messageDefinitions == null)
            return null;
        for(Iterator it = messageDefinitions.iterator(); it.hasNext();)
        {
            final MessageDefinition md = (MessageDefinition)it.next();
            // The first definition whose tag matches is returned.
            if(md.getTag().equals(aMessageTag))
                return md;
        }

        return null;
    }

    /**
     * Gets the list of known categories for messages.
     * @return The list of categories.
     */
    public static synchronized List getCategories()
    {
        // Categories are fetched on first use and cached. Without the library the native call
        // throws UnsatisfiedLinkError.
        if(sCategories == null)
            sCategories = nativeGetCategories();

        // A new unmodifiable view of the same cached list is returned on each call.
        return Collections.unmodifiableList(sCategories);
    }

    /**
     * Creates an internal system error message which displays as a general
     * message to inform that internal errors have occurred.
     */
    private static Message createInternalErrorMessage()
    {
        // Fixed values: tag "ASSRT", line 0, columns 0 and 0, severity 2.
        return new Message(MLintUtils.lookup("mlint.internalError"), "ASSRT", 0, 0, 0, 2);
    }

    /**
     * Gets a tree representation for the parameter source.
     *
     * @param aSource The source char sequence.
     * @return The root MTree node.
     */
    public static MTree.Node parse(String aSource)
    {
        // Unlike getMessages, this does not check nativeLibraryExists, so without the library it
        // throws UnsatisfiedLinkError.
        return nativeParse(aSource);
    }

    /**
     * Prevents instantiation.
     */
    private MLint()
    {
        ;
    }

    private native static void nativeEnableJapaneseMessages();
    private native static void nativeSetConfiguration(String aConfigurationString);
    private native static List nativeGetMessages(String aBuffer, String aFilePath);
    private native static List nativeGetMessageDefinitions();
    private native static List nativeGetCategories();
    private native static MTree.Node nativeParse(String aBuffer);
}
