package com.mathworks.widgets.text;

import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.util.ImplementorsCacheFactory;
import com.mathworks.util.Log;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.Validate;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Formatter;
import org.netbeans.editor.ext.ExtKit;

/**
 * A collection of helper functions for working with {@link EditorLanguage}s.
 *
 */
public class EditorLanguageUtils
{
    /**
     * Built lazily on first use and guarded by the synchronized getLanguages. It is never rebuilt
     * afterwards.
     */
    private static List<EditorLanguage> sLanguages = null;

    private EditorLanguageUtils()
    {
    }

    /**
    * Gets an immutable list of all languages.
    *
    * @return a list of all registered implementors of <code>EditorLanguage</code>, sorted by priority
    */
    public synchronized static List<EditorLanguage> getLanguages()
    {
        // Implementors are read only once, so any registered after the first call are not seen.
        if (sLanguages == null) {
            sLanguages =  registerLanguages();
        }

        return sLanguages;
    }

    /**
     * Finds a language by its mime-type.
     *
     * @param mimeType mime-type of the language.
     * @return the corresponding language, or <code>null</code> if not found.
     */
    public static EditorLanguage findLanguage(String mimeType)
    {
        for (EditorLanguage lang : getLanguages()) {
            // A null mimeType never matches, so the result is null.
            if (lang.getMimeType().equals(mimeType)) {
                return lang;
            }
        }
        return null;
    }

    /**
     * Gets the mime type for a particular filename. Equivalent to looking up the language, and then using {@link EditorLanguage#getMimeType}.
     *
     * @param filename The filename to find the mime type for.
     */
    public static String getMimeTypeFromFilename(String filename)
    {
        // Never fails on a null language, because getLanguageFromFilename throws rather than
        // returning null.
        return getLanguageFromFilename(filename).getMimeType();
    }

    /**
    * Returns a language for a particular file. Matches based on the file extension of the argument.
    * 
    * 
    * @param filename the filename (not the full path). Cannot be <code>null</code>.
    * @return the language that best matches the given filename
    */
    public static EditorLanguage getLanguageFromFilename(String filename)
    {
        Validate.notNull(filename, "'filename' cannot be null");

        // A name without an extension gives "", and that "" is still offered to every language.
        String ext = FilenameUtils.getExtension(filename);
        // The first match in sorted order wins. The sort order therefore decides which language
        // owns an extension claimed by several.
        for (EditorLanguage lang : getLanguages()) {
            if (lang.isMatchingExtension(ext)) {
                return lang;
            }
        }
        // Every filename is expected to match some language. If none accepts it, an
        // IllegalStateException is thrown instead of returning null.
        throw new IllegalStateException("PlainLanguage did not accept " + filename);
    }


    /**
    * Compare two languages for order. Compares their priorities,
    * and if they are identical, performs an alphabetical comparison on
    * {@link EditorLanguage#getInternalName}.
    *
    * @param language1 first language
    * @param language2 second language
    */
    public static int compareLanguages(EditorLanguage language1,
                                        EditorLanguage language2)
    {
        // Ascending by priority. Ties are broken by internal name, so the order is deterministic
        // for equal priorities.
        int order = language1.getPriority().compareTo(language2.getPriority());
        if (order != 0) {
            return order;
        }

        return language1.getInternalName().compareTo(language2.getInternalName());
    }


    private static List<EditorLanguage> registerLanguages()
    {
        List<EditorLanguage> languages;
        {
            Collection<? extends EditorLanguage> languages2 = ImplementorsCacheFactory.getInstance().getImplementors(EditorLanguage.class);
            // The implementors are copied into an ArrayList so that they can be sorted in place.
            languages = new ArrayList<EditorLanguage>(languages2);
        }

        Collections.sort(languages, new Comparator<EditorLanguage>() {
                @Override
                public int compare(EditorLanguage lang1, EditorLanguage lang2)
                {
                    return EditorLanguageUtils.compareLanguages(lang1, lang2);
                }
            });
        // The list is wrapped unmodifiable because every caller shares this single cached list.
        return Collections.unmodifiableList(languages);
    }

    /**
     * Check whether smart indenting is supported for a given language
     * @param language
     * @return true if smart indenting is supported, false otherwise.
     */
    public static boolean isSmartIndentingSupported(EditorLanguage language)
    {
        ExtKit kit = (ExtKit) language.createDefaultKit();
        return kit.createFormatter() instanceof SmartFormatter;
    }

    /**
     * Reformats the text using smart indenting for the supplied language.
     * 
     * @param language the language
     * @param text the text to reformat
     * @return the reformatted text
     */
    public static String indentText(EditorLanguage language, String text)
    {
        Validate.isTrue(isSmartIndentingSupported(language),
                "Supplied languages does not support smart indenting: " + language);
  
        ExtKit kit = (ExtKit) language.createDefaultKit();
        Formatter formatter = kit.createFormatter();
        // This is a stand-alone document tied to the kit's class, used only as a scratch buffer
        // for formatting.
        BaseDocument doc = new BaseDocument(kit.getClass(), false);
        try {
            doc.read(new StringReader(text), 0);
        } catch (Exception e) {
            // A read failure is only logged, so indenting continues on whatever text was loaded.
            Log.logException(e);            
        }
        // Empty text leaves the length at 0, which fails the startPos check in
        // DocumentUtils.indentText.
        return DocumentUtils.indentText(doc, formatter, 0, doc.getLength());
    }
}
