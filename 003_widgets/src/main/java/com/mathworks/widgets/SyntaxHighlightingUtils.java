/*
 * Maps editor languages to their syntax highlighting by gathering every EditorSyntaxHighlighting
 * implementor found through ClasspathOSGiManager, keyed by each one's language internal name. The
 * map is built lazily on the first call to either public method. Both methods are synchronized on
 * the class and registerSyntaxHighlightings never returns null, so the shared static map is filled
 * at most once.
 */
package com.mathworks.widgets;

import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.matlab.api.editor.EditorSyntaxHighlighting;
import com.mathworks.util.osgi.ClasspathOSGiManager;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.Validate;

public final class SyntaxHighlightingUtils
{
    private static Map<String, EditorSyntaxHighlighting> sSyntaxHighlighting = null;

    private SyntaxHighlightingUtils() {}

    public static synchronized EditorSyntaxHighlighting findSyntaxHighlighting(EditorLanguage language)
    {
        Validate.notNull(language, "'language' cannot be null");
        
        if (sSyntaxHighlighting == null)
        {
            sSyntaxHighlighting = registerSyntaxHighlightings();
        }

        // Returns null when no implementor is registered for this language's internal name.
        return sSyntaxHighlighting.get(language.getInternalName());
    }
    
    public static synchronized Collection<EditorSyntaxHighlighting> getAllSyntaxHighlightings()
    {
        if (sSyntaxHighlighting == null)
        {
            sSyntaxHighlighting = registerSyntaxHighlightings();
        }
        
        return Collections.unmodifiableCollection(sSyntaxHighlighting.values());
    }

    private static Map<String, EditorSyntaxHighlighting> registerSyntaxHighlightings()
    {
        final Collection<EditorSyntaxHighlighting> highlightings = ClasspathOSGiManager.
            getInstance().getImplementors(EditorSyntaxHighlighting.class);
        final Map<String, EditorSyntaxHighlighting> highlightingMap =
            new HashMap<String, EditorSyntaxHighlighting>();

        for (EditorSyntaxHighlighting highlighting : highlightings)
        {
            // If two implementors report the same internal name, the later one in iteration order
            // replaces the earlier, so the map keeps one per name.
            highlightingMap.put(highlighting.getLanguage().getInternalName(), highlighting);
        }
        
        return highlightingMap;
    }        
}
