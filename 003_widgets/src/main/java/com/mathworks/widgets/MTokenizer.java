/*
 * Splits M-code text into token records through the Tokenizer base class, using a command-line
 * syntax. One shared instance is created lazily, and the static tokenizeText methods run under the
 * class lock. They copy the base-class TokenInfo array into an MTokenInfo array. MTokenInfo keeps
 * a class-wide map from color category name to color. The map is filled from ColorPrefs and
 * rebuilt whenever a preference under the M color prefix changes.
 */
package com.mathworks.widgets;

import com.mathworks.services.ColorPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.widgets.text.mcode.MSyntaxFactory;

import java.awt.Color;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.netbeans.editor.Syntax;
import org.netbeans.editor.TokenID;

/**
 * Divide M-code into tokens.
 *
 */
public class MTokenizer extends Tokenizer {
    /**
     * Because there is a single tokenizer, this Syntax is shared by all callers; the synchronized
     * static entry points keep them from using it at the same time.
     */
    private Syntax fSyntax = MSyntaxFactory.createCommandLineSyntax();
    
    private static Tokenizer sInstance = null;

    public static class MTokenInfo extends TokenInfo {
        /**
         * Volatile so that readers see the map installed by the latest reset; an installed map is
         * never modified afterwards.
         */
        private static volatile Map<String, Color> sColorsMap = new HashMap<String, Color>();

        static {
            // Watch for Color changes
            ColorPrefs.addColorListener("Colors_M_", new PrefListener() {
                public void prefChanged(PrefEvent evt) {
                    resetColors();
                }
            });

            // Fills the map once at class load, so it is populated before any token asks for
            // colors.
            resetColors();
        }

        /**
         * Replaces the map with one filled from ColorPrefs.M_CATEGORIES. Entries for categories no
         * longer listed are dropped.
         */
        private static synchronized void resetColors() {
            final String[] keys = ColorPrefs.M_CATEGORIES;
            final Map<String, Color> colors = new HashMap<String, Color>();
            for (int i = 0; i != keys.length; ++i) {
                colors.put(keys[i], ColorPrefs.getColorPref(keys[i]));
            }
            // Swaps in a freshly built map instead of clearing the old one, so a view handed out
            // earlier keeps showing the colors it was created with.
            sColorsMap = colors;
        }

        protected synchronized Map<String, Color> getColorMap() {
            // Returns a read-only view of the current shared map; a later reset replaces that map.
            return Collections.unmodifiableMap(sColorsMap);
        }

        protected MTokenInfo(int start, int end, TokenID tokenID) {
            super(start, end, tokenID);
        }

    }
    
    /**
     * Private, so getInstance is the only way to obtain a tokenizer.
     */
    private MTokenizer() {
    }

    protected Syntax getSyntax() {
        return fSyntax;
    }

    public static synchronized Tokenizer getInstance() {
        if (sInstance == null)
            sInstance = new MTokenizer();
        return sInstance;
    }

    protected TokenInfo createTokenInfo(final int start, final int end, final TokenID tokenID)
    {
        return new MTokenInfo(start, end, tokenID);
    }

    /**
     * Returns null when the base tokenize returns null. Every element must be an MTokenInfo, or
     * System.arraycopy throws ArrayStoreException when storing it into the typed array.
     */
    public static synchronized MTokenInfo[] tokenizeText(final char[] text) {
        final TokenInfo[] tokenInfo = getInstance().tokenize(text);
        if (tokenInfo == null) {
            return null;
        }
        
        final MTokenInfo[] mTokenInfo = new MTokenInfo[tokenInfo.length];
        System.arraycopy(tokenInfo, 0, mTokenInfo, 0, tokenInfo.length);
        return mTokenInfo;
    }

    /**
     * Same as the single-argument form, but tokenizing continues from previousToken; the copy has
     * the same requirements.
     */
    public static synchronized MTokenInfo[] tokenizeText(final char[] text,
                                                         final TokenInfo previousToken) {
        final TokenInfo[] tokenInfo = getInstance().tokenize(text, previousToken);
        if (tokenInfo == null) {
            return null;
        }

        final MTokenInfo[] mTokenInfo = new MTokenInfo[tokenInfo.length];
        System.arraycopy(tokenInfo, 0, mTokenInfo, 0, tokenInfo.length);
        return mTokenInfo;
    }

    /**
     * Only names starting with the M color prefix are looked up in ColorPrefs; any other name
     * yields null.
     */
    protected Color getColorFromName(String token_name)
    {
        if (token_name.startsWith("Colors_M_")) {
            return ColorPrefs.getColorPref(token_name);
        }

        return null;
    }
}
