/*
 * Decides whether code can be handled, given as text, an editor document, a file or a known file
 * type, by whether live classes and live functions are currently available. Each check path
 * reduces its input to an MTree file type string and passes it to
 * throwExceptionForUnsupportedFileType, which is the single place the rule lives. The check
 * methods report a refusal by throwing MFileTypeUnsupportedException, and the matching
 * isContentSupported or isFileTypeSupported wrappers turn that exception into false.
 */
package com.mathworks.widgets.editor;

import com.mathworks.services.mlx.MlxFileUtils;
import com.mathworks.widgets.text.mcode.MDocumentUtils;
import com.mathworks.widgets.text.mcode.MTree;

import java.io.File;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.text.BadLocationException;

import org.netbeans.editor.BaseDocument;

/**
 * Class to provide utility functions
 */
public class LiveCodeUtils {
    public static final String FUNCTION = MTree.FileType.FunctionFile.toString();
    public static final String CLASS = MTree.FileType.ClassDefinitionFile.toString();
    public static final String SCRIPT = MTree.FileType.ScriptFile.toString();
    public static final String UNKNOWN = MTree.FileType.Unknown.toString();
    /**
     * Read only by MFileTypeUnsupportedException, which takes its localized error text from here.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.widgets.editor.resources.RES_Editor");

    /**
     * The three public checkIfContentSupported overloads all end here once they have an MTree.
     */
    private static void checkIfContentSupported(MTree mTree) throws MFileTypeUnsupportedException {
        throwExceptionForUnsupportedFileType(mTree.getFileType().toString());
    }

    /**
     * Only MFileTypeUnsupportedException is turned into false; a BadLocationException from the
     * string check is not caught and reaches the caller.
     */
    public static boolean isContentSupported(String mCode) throws BadLocationException {
        Boolean result = true;
        try {
            checkIfContentSupported(mCode);
        } catch (MFileTypeUnsupportedException e) {
            result = false;
        }

        return result;
    }

    /**
     * Parses the whole text to learn its type, so this costs a full parse on each call.
     */
    public static String getFileType(String mCode) {
        return MTree.parse(mCode).getFileType().toString();
    }

    public static void checkIfContentSupported(String mCode) throws MFileTypeUnsupportedException, BadLocationException {
        checkIfContentSupported(MTree.parse(mCode));
    }

    public static boolean isContentSupported(BaseDocument document) {
        Boolean result = true;
        try {
            checkIfContentSupported(document);
        } catch (MFileTypeUnsupportedException e) {
            result = false;
        }

        return result;
    }

    public static void checkIfContentSupported(BaseDocument document) throws MFileTypeUnsupportedException {
        // The tree comes from MDocumentUtils for the document instead of a fresh parse of its
        // text.
        checkIfContentSupported(MDocumentUtils.getMTree(document));
    }

    public static boolean isContentSupported(File file) throws IOException {
        Boolean result = true;
        try {
            checkIfContentSupported(file);
        } catch (MFileTypeUnsupportedException e) {
            result = false;
        }

        return result;
    }

    public static void checkIfContentSupported(File file) throws MFileTypeUnsupportedException, IOException {
        checkIfContentSupported(MTree.parse(file));
    }


    /**
     * Same rule as the String overload, applied to the enum's toString form.
     */
    public static Boolean isFileTypeSupported(MTree.FileType fileType) {
        Boolean result = true;
        try {
            throwExceptionForUnsupportedFileType(fileType.toString());
        } catch (MFileTypeUnsupportedException e) {
            result = false;
        }

        return result;
    }

    public static Boolean isFileTypeSupported(String fileType) {
        try {
            throwExceptionForUnsupportedFileType(fileType);
        } catch (MFileTypeUnsupportedException e) {
            return false;
        }

        return true;
    }

    // Throws when live classes or live functions are not available for the given file type.
    public static void throwExceptionForUnsupportedFileType(String fileType) throws MFileTypeUnsupportedException {
        Boolean fileTypeIsSupported = true;

        // For example, "ClassDefinitionFile" (the enum's toString) while live classes are
        // unavailable clears the flag and leads to the throw below.
        if (!MlxFileUtils.areLiveClassesAvailable() && fileType.equals(MTree.FileType.ClassDefinitionFile.toString())) {
            fileTypeIsSupported = false;
        }

        if (!MlxFileUtils.areLiveFunctionsAvailable() && fileType.equals(MTree.FileType.FunctionFile.toString())) {
            fileTypeIsSupported = false;
        }

        // Both checks run before throwing, so the exception is built once, from the original type
        // string.
        if (!fileTypeIsSupported) {
            throw new MFileTypeUnsupportedException(fileType);
        }
    }

    public static class MFileTypeUnsupportedException extends Exception {
        private final String fErrorMessage;
        // Either FUNCTION or CLASS
        private final String fFileType;

        MFileTypeUnsupportedException(String fileType) {
            // The function type string maps to FUNCTION and the saving-with-functions message; any
            // other string maps to CLASS and the saving-with-classes message.
            fFileType = fileType.equals(MTree.FileType.FunctionFile.toString()) ? LiveCodeUtils.FUNCTION : LiveCodeUtils.CLASS;
            fErrorMessage = fileType.equals(MTree.FileType.FunctionFile.toString()) ?
                    BUNDLE.getString("error.savingWithFunctions") : BUNDLE.getString("error.savingWithClasses");
        }

        public String getMessage() {
            return fErrorMessage;
        }

        public String getMFileType() {
            return fFileType;
        }
    }
}
