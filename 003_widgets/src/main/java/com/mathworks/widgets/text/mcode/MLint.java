/*
 * Connects Java callers to a native lint library. Static methods send source text to native code
 * to get lint messages or a parse tree, and they return the native lists of message definitions
 * and categories. The nested types are value holders that native code constructs and fills.
 * Methods that call native code are synchronized on the class, and the last configuration string
 * sent is cached so that it is resent only when it changes. Before each native analysis the source
 * path is recorded in a file-backed set, and it is removed afterwards, so a path left behind by a
 * call that never returned is skipped on later calls.
 */
package com.mathworks.widgets.text.mcode;

import com.mathworks.services.Prefs;
import com.mathworks.util.FileBackedCollection;
import com.mathworks.util.LanguageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Wrapper for the MLint rules portion of the Code Analyzer.
 */
public final class MLint
{
    /**
     * Describes one kind of lint message: its localized text, its tag, the tag of its category,
     * its default enabled state and its severity.
     */
    public final static class MessageDefinition
    {
        // Constructed in native code.
        private MessageDefinition(final String message,
                                  final String tag,
                                  final String category,
                                  final boolean enabledByDefault,
                                  final int severity)
        {
            // These asserts run only when the JVM has assertions enabled; otherwise null values
            // are stored without any check.
            assert message != null : "message is null";
            assert tag != null : "tag is null";
            assert category != null : "category is null";
            fMessage = message;
            fCategoryTag = category;
            fTag = tag;
            fEnabledByDefault = enabledByDefault;
            fSeverity = severity;
        }
        
        public String getMessage()
        {
            return fMessage;
        }

        public boolean isEnabledByDefault()
        {
            // Falls back to this definition's own default when the tag was not cached at load time.
            if (!DEFAULT_ENABLED_STATES.containsKey(fTag))
            {
                DEFAULT_ENABLED_STATES.put(fTag, fEnabledByDefault);
            }
            
            // Once a tag is in the map, the cached value wins over fEnabledByDefault, so every
            // definition sharing that tag reports the same state.
            return DEFAULT_ENABLED_STATES.get(fTag);
        }

        public String getTag()
        {
            return fTag;
        }

        public String getCategoryTag()
        {
            return fCategoryTag;
        }

        public int getSeverity()
        {
            return fSeverity;
        }

        @Override
        public String toString()
        {
            return fMessage;
        }

        private final String fMessage; // Depends on locale.
        private final String fCategoryTag;
        private final String fTag;
        private final boolean fEnabledByDefault;
        private final int fSeverity;
    }


    public final static class Category
    {
        // Constructed in native code.
        private Category(final String name, final String tag)
        {
            fName = name;
            fTag = tag;
        }
        

        public String getName()
        {
            return fName;
        }

        public String getTag()
        {
            return fTag;
        }

        @Override
        public String toString()
        {
            return fName;
        }

        private final String fName; // Depends on locale.
        private final String fTag;
    }
    
    
    /**
     * Holds one edit of an automatic fix as a start line and column, an end line and column, and
     * text; applying the edit is left to callers.
     */
    public static final class AutoFixChange
    {
        // Constructed in native code.
        private AutoFixChange(final int startLine, final int startColumn, final int endLine, final int endColumn, final String text)
        {
            fStartLine = startLine;
            fStartColumn = startColumn;
            fEndLine = endLine;
            fEndColumn = endColumn;
            fText = text;
        }
        
        
        public int getStartLine()
        {
            return fStartLine;
        }
        
        
        public int getStartColumn()
        {
            return fStartColumn;
        }
        
        
        public int getEndLine()
        {
            return fEndLine;
        }
        
        
        public int getEndColumn()
        {
            return fEndColumn;
        }
        
        
        public String getText()
        {
            return fText;
        }
        
        
        @Override
        public String toString()
        {
            return "[AutoFixChange L" + fStartLine + ", C" + fStartColumn + ", to L" + fEndLine + ", C" + fEndColumn + ", " + fText + "]";
        }
        
        
        private final int fStartLine;
        private final int fStartColumn;
        private final int fEndLine;
        private final int fEndColumn;
        private final String fText;
    }
    

    //
    // Represents a lint problem (like a generalized compiler error or warning).
    //
    public static final class Message
    {
        /**
         * The text, tag and severity are fixed, while the line and columns have setters so callers
         * can move the reported position afterwards.
         */
        private Message(final String message,
                        final String tag,
                        final int lineNumber,
                        final int startColumn,
                        final int endColumn,
                        final int severity)
        {
            fMessage = message;
            fTag = tag;
            fLineNumber = lineNumber;
            fStartColumn = startColumn;
            fEndColumn = endColumn;
            fSeverity = severity;
        }


        public String getTag()
        {
            return fTag;
        }

        public String getMessage()
        {
            return fMessage;
        }

        public int getLineNumber()
        {
            return fLineNumber;
        }

        public void setLineNumber(final int lineNumber)
        {
            fLineNumber = lineNumber;
        }

        public int getStartColumn()
        {
            return fStartColumn;
        }
        
        public void setStartColumn(final int startColumn)
        {
            fStartColumn = startColumn;
        }

        public int getEndColumn()
        {
            return fEndColumn;
        }

        public void setEndColumn(final int endColumn)
        {
            fEndColumn = endColumn;
        }

        public int getSeverity()
        {
            return fSeverity;
        }

        private void setAutoFixMessage(final String autoFixMessage)
        {
            fAutoFixMessage = autoFixMessage;
        }
        
        public String getAutoFixMessage()
        {
            return fAutoFixMessage;
        }
        
        /**
         * Depends only on the fix message being set, so a message can report a fix while
         * getAutoFixChanges still returns an empty list.
         */
        public boolean hasAutoFix()
        {
            return fAutoFixMessage != null;
        }
        
        private void addAutoFixChange(final AutoFixChange change)
        {
            // The list is created on the first change, so messages without a fix carry no list.
            if (fAutoFixChanges == null)
            {
                fAutoFixChanges = new ArrayList<AutoFixChange>();
            }
            
            fAutoFixChanges.add(change);
        }
        
        
        public List<AutoFixChange> getAutoFixChanges()
        {
            if (fAutoFixChanges == null)
            {
                // Callers always get a list, never null; the non-empty case is a read-only view,
                // so it shows later additions.
                return Collections.emptyList();
            }
            return Collections.unmodifiableList(fAutoFixChanges);
        }

        
        @Override
        public String toString()
        {
            // A missing fix prints as "null" for both the fix message and the changes.
            return fLineNumber + " (" + fStartColumn + ',' + fEndColumn + ") " + fMessage + " autoFix: " + fAutoFixMessage + " changes: " + fAutoFixChanges;
        }


        private final String fMessage; // This is localized.
        private final int fSeverity;
        private final String fTag;
        private int fLineNumber;
        private int fStartColumn;
        private int fEndColumn;
        private String fAutoFixMessage;
        private List<AutoFixChange> fAutoFixChanges;
    }
    

    public static List<Message> getMessages(final String source,
                                            final String sourcePath)
    {
        // Runs with an empty configuration; because the configuration string is compared with the
        // last one sent, a call here after a configured call resends the configuration.
        return getMessages(source, sourcePath, MLintConfiguration.createEmpty());
    }
    

    public static synchronized List<Message> getMessages(final String source,
                                                         final String sourcePath,
                                                         final MLintConfiguration configuration)
    {
        // A null source is rejected here, while parse treats a null source as empty.
        if (source == null)
        {
            throw new IllegalArgumentException("'buffer' cannot be null");
        }
        
        // This stays the immutable empty list when the library is absent or the source is empty;
        // only the bad-file and native paths return a modifiable ArrayList.
        List<Message> messages = Collections.emptyList();
        if (nativeLibraryExists())
        {
            final String config = configuration.getMessagesAsString();
            // The comparison is by value: two calls with equal configurations send it once, while
            // alternating between two configurations resends on every call.
            if (!config.equals(sLastConfiguration))
            {
                nativeSetConfiguration(config);
                sLastConfiguration = config;
            }
            
            if (isBadFile(sourcePath))
            {
                // We have processed this file before and it caused a segfault.
                // Avoid processing the file again, but return a message saying that MLint failed.
                messages = new ArrayList<Message>(Collections.singletonList(createInternalErrorMessage()));
            }
            else if (0 < source.length())
            {
                // The path is recorded before the native call and removed only after it returns,
                // so if the process dies inside nativeGetMessages the path stays recorded and the
                // branch above skips it next time; a Java exception thrown here also leaves it
                // recorded.
                addPossibleBadFile(sourcePath);
                // Crashes only after generateRealSegv has set the flag.
                maybeGenerateSegv();
                // Copying gives the caller a modifiable list separate from the one returned by
                // native code.
                messages = new ArrayList<Message>(nativeGetMessages(source, sourcePath));
                removeBadFile(sourcePath);
            }
        }
        return messages;
    }


    public static synchronized List<MessageDefinition> getMessageDefinitions()
    {
        // Queries native code on every call, with no caching; the result is wrapped read-only.
        return Collections.unmodifiableList(nativeGetMessageDefinitions());
    }
    
    
    public static MessageDefinition getMessageDefinition(final String tag)
    {
        // Linear search over a freshly fetched list on each call; returns null when no tag
        // matches, including when tag is null.
        for (MessageDefinition definition : getMessageDefinitions())
        {
            if (definition.getTag().equals(tag))
            {
                return definition;
            }
        }
        
        return null;
    }
    
    
    public static synchronized List<Category> getCategories()
    {
        return Collections.unmodifiableList(nativeGetCategories());
    }
    
    
    private static Message createInternalErrorMessage()
    {
        final MessageDefinition messageDefinition = getMessageDefinition(BAD_FILE_MESSAGE_TAG);
        return new Message(messageDefinition.getMessage(),
                           BAD_FILE_MESSAGE_TAG,
                           0, 0, 0,
                           messageDefinition.getSeverity());
    }
    

    public static synchronized MTree parse(final String source, final String sourcePath)
    {
        final MTree tree;
        
        if (isBadFile(sourcePath))
        {
            // We have processed this file before and it caused a segfault.
            // Avoid processing the file again, but return an error tree.
            tree = new MTree(0, false);
        }
        else if (source == null || source.length() == 0)
        {
            // The tree is built here without native code; the second argument is true for empty
            // input and false in the bad-file branch above, which is what separates the two
            // results.
            tree = new MTree(0, true);
        }
        else
        {
            // Uses the same record, call, remove bracket as getMessages, so a crash during
            // nativeParse also marks the path.
            addPossibleBadFile(sourcePath);
            maybeGenerateSegv();
            tree = nativeParse(source);
            removeBadFile(sourcePath);
        }
        
        return tree;
    }
    
    
    private static void maybeGenerateSegv()
    {
        if (sGenerateSegV)
        {
            nativeGenerateSegv();
        }
    }
    
    
    private static boolean isBadFile(final String sourcePath)
    {
        // A null path never counts as bad.
        return sourcePath != null && sBadFiles.contains(sourcePath);
    }


    private static void addPossibleBadFile(final String sourcePath)
    {
        // Recording happens only while the preference is on, and calls with a null path get no
        // crash record.
        if (sourcePath != null && isWritingFailureFiles())
        {
            sBadFiles.add(sourcePath);
        }
    }


    private static void removeBadFile(final String sourcePath)
    {
        // Test bookkeeping: while a test file is set, the flag is raised when a native call
        // returns for that file, or for any call with a null path.
        if (sFileBeingTested != null && (sourcePath == null || sFileBeingTested.equals(sourcePath)))
        {
            sReturnedNonEmptyResult = true;
        }
        
        // Removal also depends on the preference, so a path added while it was on stays recorded
        // if the preference is turned off before the call returns.
        if (sourcePath != null && isWritingFailureFiles())
        {
            sBadFiles.remove(sourcePath);
        }
    }
    
    
    public static boolean nativeLibraryExists()
    {
        // Reports the result of the static initializer; it is false if any step of that block
        // threw.
        return sNativeLibraryExists;
    }
    
    
    // Used for testing only.
    public static void generateRealSegv()
    {
        // The flag is never cleared, so every later analysis call in the process goes through
        // nativeGenerateSegv first.
        sGenerateSegV = true;
    }
    
    
    // Used for testing only.
    public static void generateFakeSegv(final String sourcePath)
    {
        // Records the path as if a native call had crashed on it, so getMessages and parse skip it
        // until removeFakeSegv; nothing is recorded when the preference is off or the path is
        // null.
        addPossibleBadFile(sourcePath);
    }
    
    
    public static void removeFakeSegv(final String sourcePath)
    {
        // Also goes through the test bookkeeping in removeBadFile.
        removeBadFile(sourcePath);
    }

    /**
     * Creation and usage of file {@link #BAD_FILES_FILE} will be turned
     * on or off based upon <code>writeFailureFiles.</code>
     * @param writeFailureFiles whether to write a bad file files
     */
    public static void setWritingFailureFiles(final boolean writeFailureFiles)
    {
        // Read again on every add and remove, not cached.
        Prefs.setBooleanPref(WRITING_FAILURE_FILES_PREF_KEY, writeFailureFiles);
    }

    /**
     * Retrieves whether bad file files are turned on.  Defaults to true (on).
     * @return true if file {@link #BAD_FILES_FILE} is being used
     */
    public static boolean isWritingFailureFiles()
    {
        return Prefs.getBooleanPref(WRITING_FAILURE_FILES_PREF_KEY, true);
    }

    
    // These next two methods are for testing only.
    
    /**
     * Initializes information needed for {@link #testGetReturnedNonEmptyResult}.
     * @param fileBeingTested the file to test MLint'ing on
     */
    public static void testResetReturnedNonEmptyResult(final String fileBeingTested)
    {
        // Call this before getMessages or parse so that the flag reflects only later calls.
        sFileBeingTested = fileBeingTested;
        sReturnedNonEmptyResult = false;
    }
    
    /**
     * Used for integration testing.
     *  After having called {@link #testResetReturnedNonEmptyResult}, after having
     *  called {@link #getMessages} or {@link #parse} these report
     *  whether or not {@link #getMessages} or {@link #parse} have yet returned
     *  a non-empty result.
     * @return whether a non-empty result was returned
     */
    public static boolean testGetReturnedNonEmptyResult()
    {
        return sReturnedNonEmptyResult;
    }
    
    
    private MLint()
    {
    }

    
    /**
     * Called only from the static initializer, before any definitions are fetched.
     */
    private static native void nativeEnableJapaneseMessages();
    private static native void nativeSetConfiguration(String configuration);
    private static native List<Message> nativeGetMessages(String buffer, String filename);
    private static native List<MessageDefinition> nativeGetMessageDefinitions();
    private static native List<Category> nativeGetCategories();
    private static native MTree nativeParse(String source);
    private static native void nativeGenerateSegv();
    /**
     * Takes option strings of the form name=value, such as the xdir option built below.
     */
    private static native void nativeSetOption(String optionString);
    
    
    private static void setMyLintDirectory(final String directory)
    {
        // For example, a directory "/prefs" sends "xdir=/prefs".
        nativeSetOption("xdir=" + directory);
    }

    
    private static void setMyLintDirectoryToPrefdir()
    {
        setMyLintDirectory(Prefs.getPropertyDirectory());
    }

    private static boolean sGenerateSegV = false;
    private static boolean sNativeLibraryExists = false;
    /**
     * It starts as null so the first getMessages call always sends its configuration, since a
     * non-null string never equals null.
     */
    private static String sLastConfiguration = null;

    static final int SEVERITY_THRESHOLD = 1; // Just eliminate the severity 0 stuff by default.

    /**
     * Resolved once when the class loads, from the preferences directory at that time.
     */
    public static final File BAD_FILES_FILE =
            new File(Prefs.getPropertyDirectory(), "MLintFailureFiles");
    /**
     * Its contents are kept in BAD_FILES_FILE, so a path recorded by a crashed run is still
     * present when the class loads again.
     */
    private static final FileBackedCollection sBadFiles = FileBackedCollection.create(BAD_FILES_FILE, HashSet.class);
    private static final String BAD_FILE_MESSAGE_TAG = "BADFIL";

    private static final String WRITING_FAILURE_FILES_PREF_KEY = "MLint.writingFailureFiles";
    private static boolean sReturnedNonEmptyResult;
    private static String sFileBeingTested;

    /**
     * Declared above the static block because Java runs static initializers in textual order, so
     * the map already exists when the block fills it.
     */
    private static final Map<String, Boolean> DEFAULT_ENABLED_STATES = new HashMap<String, Boolean>();

    static
    {
        try
        {
            // If loading fails, the Throwable is caught below and the class still loads, with
            // nativeLibraryExists returning false.
            System.loadLibrary("nativemlint");
            
            if (LanguageUtils.isJapanese())
            {
                // Switches the native language before anything localized is fetched, since
                // definition and category texts depend on locale.
                nativeEnableJapaneseMessages();
            }

            // Set before the remaining steps, but the catch resets it if any later step, such as
            // fetching definitions, throws.
            sNativeLibraryExists = true;

            for (MessageDefinition messageDefinition : nativeGetMessageDefinitions())
            {
                // Reads the field directly rather than calling isEnabledByDefault, which itself
                // consults this map.
                DEFAULT_ENABLED_STATES.put(messageDefinition.getTag(), messageDefinition.fEnabledByDefault);
            }

            setMyLintDirectoryToPrefdir();
        }
        catch (Throwable t) { sNativeLibraryExists = false; }
    }
}
