package com.mathworks.widgets.text.mcode;

import com.mathworks.widgets.text.matlab.AbstractStripEndWhitespaceLayer;
import com.mathworks.widgets.text.matlab.MatlabFormatSupport;
import com.mathworks.widgets.text.matlab.MatlabFormatter;
import com.mathworks.widgets.text.matlab.MatlabIndentingLayer;

import java.util.HashMap;
import java.util.Map;

import org.netbeans.editor.ext.FormatSupport;
import org.netbeans.editor.ext.FormatWriter;

/**
 * MCode formatter, extends Matlab Formatter and just maps M specific keywords to the
 * correct format layers.
 */
public class MFormatter extends MatlabFormatter
{
    /**
     * Map from the last character of a keyword to the keywords that end in that character.
     */
    private static final Map<String, String[]> TOKEN_MAP = new HashMap<String, String[]>();
    static {
        // Keys are single final characters, and a keyword must sit in the list for its last
        // letter. A second addTokens call with the same key replaces the earlier list.
        addTokens("e", new String[] { "else", "case", "otherwise" });
        addTokens("f", new String[] { "elseif" });
        addTokens("n", new String[] { "function" });
        addTokens("h", new String[] { "catch" });
        addTokens("d", new String[] { "end" });
    }
    private static void addTokens(final String keyString, final String[] tokenStrings)
    {
        TOKEN_MAP.put(keyString, tokenStrings);
    }

    /**
     * Constructor.
     * @param kitClass the kit class
     */
    public MFormatter(final Class<?> kitClass)
    {
        super(kitClass);
    }

    /**
     * Gets the name of the indenting layer.
     * @return name.
     */
    @Override
    protected String getIndentingLayerName()
    {
        // Same string as MIndentingLayer.NAME; the two are kept equal.
        return "m-layer";
    }

    /**
     * @return the default indenting layer
     */
    @Override
    protected MatlabIndentingLayer createIndentingLayer()
    {
        return new MIndentingLayer();
    }

    /**
     * @return the strip end whitespace format layer.
     */
    @Override
    protected AbstractStripEndWhitespaceLayer createStripEndWhitespaceLayer()
    {
        return new StripEndWhitespaceLayer();
    }

    /**
     * @return true if the provided String is a key of TOKEN_MAP.
     * @param tokenString the string to test.
     */
    @Override
    protected boolean isStringAtEndOfToken(final String tokenString)
    {
        // Matches only whole single-character keys; a longer string never matches.
        return TOKEN_MAP.keySet().contains(tokenString);
    }
    /**
     * @return the keywords ending in the given String, or null if there are none.
     * @param tokenString the ending to look up.
     */
    @Override
    protected String[] getTokenImagesEndingInString(final String tokenString)
    {
        // Returns null for an ending with no entry.
        return TOKEN_MAP.get(tokenString);
    }

    public static class StripEndWhitespaceLayer extends AbstractStripEndWhitespaceLayer
    {
        public StripEndWhitespaceLayer()
        {
            super("m-strip-whitespace-at-line-end");
        }

        @Override
        protected FormatSupport createFormatSupport(final FormatWriter fw)
        {
            // Lets this layer use the M-specific nested and methods function checks of
            // MFormatSupport.
            return new MFormatSupport(fw);
        }
    }

    private static class MIndentingLayer extends MatlabIndentingLayer
    {
        private static final String NAME = "m-layer";

        private MIndentingLayer()
        {
            super(NAME);
        }

        @Override
        protected MatlabFormatSupport createFormatSupport(final FormatWriter fw)
        {
            // Uses MFormatSupport, so nested and methods functions are recognised when indenting.
            return new MFormatSupport(fw);
        }

    }
}
