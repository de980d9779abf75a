package com.mathworks.widgets;

import com.mathworks.services.ColorPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.widgets.text.mcode.MSyntax;

import java.awt.Color;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.netbeans.editor.Syntax;
import org.netbeans.editor.TokenID;

/**
 * MTokenizer is a singleton class that provides token
 * analysis (syntax highlighting) for MATLAB text.
 */
public class MTokenizer extends Tokenizer {
    /**
     * The single Syntax instance is shared by all callers, which is why the tokenizeText methods
     * hold the class lock.
     */
    private Syntax fSyntax = new MSyntax();
    private static Tokenizer sInstance;

    public static class MTokenInfo extends TokenInfo {
        private static volatile Map<String, Color> sColorsMap = new HashMap<String, Color>();

        static {
            // Any change to an M color preference rebuilds the cached map; the resetColors call
            // below fills it when the class loads.
            ColorPrefs.addColorListener("Colors_M_", new PrefListener() {
                public void prefChanged(final PrefEvent event) {
                    resetColors();
                }
            });
            resetColors();
        }

        // Reloads the color of each M category from the preferences.
        private static synchronized void resetColors() {
            final String[] categories = ColorPrefs.M_CATEGORIES;
            // Building a fresh map means the map holds only categories currently listed in M_CATEGORIES.
            final Map<String, Color> colors = new HashMap<String, Color>();
            for (int i = 0; i!=categories.length; i++){
                Color col = ColorPrefs.getColorPref(categories[i]);
                colors.put(categories[i], col);
            }
            sColorsMap = colors;
        }

        // Return a read-only view of the color map.
        protected synchronized Map<String, Color> getColorMap() {
            // The view is of the map current at the call; a later resetColors publishes a new
            // map, so callers fetch the map again to see reloaded colors.
            return Collections.unmodifiableMap(sColorsMap);
        }

        protected MTokenInfo(int offset, int length, TokenID id) {
            super(offset, length, id);
        }
    }

    // Prevent instantiation
    private MTokenizer() {
        ((MSyntax)fSyntax).setCopyLoadBufferState(false);
        ((MSyntax)fSyntax).setUseCommandLineInitialState(true);
    }

    protected Syntax getSyntax() {
        return fSyntax;
    }

    // Returns the unique instance
    public static synchronized Tokenizer getInstance() {
        // Lazy creation under the class lock, so concurrent first calls get the same instance.
        if (sInstance == null)
            sInstance = new MTokenizer();
        return sInstance;
    }

    // Overridden to use proper TokenInfo subclass.
    protected TokenInfo createTokenInfo(int offset, int length, TokenID id) {
        return (TokenInfo)new MTokenInfo(offset, length, id);
    }


    /**
     * Tokenize text passed as char[].
     *
     * @param text the text to be tokenized.
     * @return array of MTokenInfo, or null if tokenizing gave no result
     */
    public synchronized static MTokenInfo[] tokenizeText(char[] text) {
        final TokenInfo[] array = getInstance().tokenize(text);
        if (array == null)
            return null;
        MTokenInfo[] out = new MTokenInfo[array.length];
        // A TokenInfo[] cannot be cast to MTokenInfo[], so the elements are copied; any element
        // that is not an MTokenInfo raises ArrayStoreException.
        System.arraycopy(array,0,out,0, array.length);
        return out;
    }

    /**
     * Tokenize text passed as char[], starting from the given state.
     *
     * @param text the text to be tokenized.
     * @param lastState the initial tokenization state.
     * @return array of MTokenInfo, or null if tokenizing gave no result
     */
    public synchronized static MTokenInfo[] tokenizeText(char[] text, TokenInfo lastState) {
        final TokenInfo[] array = getInstance().tokenize(text, lastState);
        if (array == null)
            return null;
        MTokenInfo[] out = new MTokenInfo[array.length];
        System.arraycopy(array,0,out,0, array.length);
        return out;
    }

    /*
    * Returns the preference color for an M color name,
    * or null if the name is not an M color name.
    */

    protected Color getColorFromName(String name) {
        // Uses the same prefix the color listener watches; a null name throws
        // NullPointerException.
        if (name.startsWith("Colors_M_"))
            return ColorPrefs.getColorPref(name);
        return null;
    }
}
