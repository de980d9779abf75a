package com.mathworks.widgets;

import com.mathworks.widgets.text.EditorLanguageUtils;
import com.mathworks.widgets.text.xml.XMLKit;
import com.mathworks.xml.XMLUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ResourceBundle;

/**
 * Helpers of the syntax text pane that other widgets share, and its strings.
 */
public final class SyntaxTextPaneUtilities {
    private static final ResourceBundle BUNDLE =
        ResourceBundle.getBundle("com.mathworks.widgets.resources.RES_SyntaxTextPane");

    private SyntaxTextPaneUtilities() {
    }

    /** The string of the syntax text pane's bundle under the key; an unknown key throws. */
    public static String intlString(String key) {
        return BUNDLE.getString(key);
    }

    /** The encoding text files are read and written in when nothing else says: the platform's. */
    public static Charset getDefaultFileEncoding() {
        return Charset.defaultCharset();
    }

    /**
     * The encoding to read the file in: for an XML file the one its declaration names, when this
     * platform supports it; else the default.
     */
    public static Charset getDefaultFileEncoding(File file) {
        if (XMLKit.XML_MIME_TYPE.equals(EditorLanguageUtils.getMimeTypeFromFilename(file.getName()))) {
            try (FileInputStream in = new FileInputStream(file)) {
                String encoding = XMLUtils.getEncoding(in);
                if (encoding != null) {
                    return Charset.forName(encoding);
                }
            } catch (IOException | IllegalCharsetNameException | UnsupportedCharsetException e) {
                // Not readable or not supported here: the default applies.
            }
        }
        return getDefaultFileEncoding();
    }
}
