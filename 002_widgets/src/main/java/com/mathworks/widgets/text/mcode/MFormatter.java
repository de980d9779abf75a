/*
 * Formats M code on top of MatlabFormatter by supplying an indenting layer and a layer that strips
 * whitespace at line ends, both of which build MFormatSupport for the writer. A table from a
 * keyword's last letter to the keywords ending in it answers the base class's questions about
 * whether a typed character may finish a keyword and which keywords those are.
 */
package com.mathworks.widgets.text.mcode;

import com.mathworks.widgets.text.matlab.AbstractStripEndWhitespaceLayer;
import com.mathworks.widgets.text.matlab.MatlabFormatSupport;
import com.mathworks.widgets.text.matlab.MatlabFormatter;
import com.mathworks.widgets.text.matlab.MatlabIndentingLayer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.netbeans.editor.ext.FormatSupport;
import org.netbeans.editor.ext.FormatWriter;

public class MFormatter extends MatlabFormatter {
    /**
     * Keyed by last letter: "e" maps to else, case and otherwise, "f" to elseif, "n" to function,
     * "h" to catch and "d" to end.
     */
    private static final Map<String, String[]> TOKEN_MAP = new HashMap<String, String[]>();
    static {
        addTokens("e", new String[]{"else", "case", "otherwise"});              // NOI18N
        addTokens("f", new String[]{"elseif"});                                 // NOI18N
        addTokens("n", new String[]{"function"});                               // NOI18N
        addTokens("h", new String[]{"catch"});                                  // NOI18N
        addTokens("d", new String[]{"end"});                                    // NOI18N
    }

    private static void addTokens(final String firstLetter, final String[] tokens) {
        TOKEN_MAP.put(firstLetter, tokens);
    }

    public MFormatter(final Class<?> formatterClass) {
        super(formatterClass);
    }

    public static Map<String, String[]> getTokenMap() {
        // Callers get a read-only view, so they cannot change the table.
        return Collections.unmodifiableMap(TOKEN_MAP);
    }

    @Override
    protected String getIndentingLayerName() {
        return MIndentingLayer.NAME;
    }

    @Override
    protected MatlabIndentingLayer createIndentingLayer() {
        return new MIndentingLayer();
    }

	@Override
	protected AbstractStripEndWhitespaceLayer createStripEndWhitespaceLayer() {
		return new StripEndWhitespaceLayer();
	}

	@Override
	protected boolean isStringAtEndOfToken(final String theString) {
		// True only for the five letters in the table, e.g. "e" gives true and "x" false.
		return TOKEN_MAP.keySet().contains(theString);
	}

	@Override
	protected String[] getTokenImagesEndingInString(final String theString) {
		// Returns null for a string that is not a key, as HashMap.get does.
		return TOKEN_MAP.get(theString);
	}

    public static class StripEndWhitespaceLayer extends AbstractStripEndWhitespaceLayer {
        public StripEndWhitespaceLayer() {
            super("m-strip-whitespace-at-line-end"); // NOI18N
        }

        @Override
        protected FormatSupport createFormatSupport(final FormatWriter formatWriter) {
            return new MFormatSupport(formatWriter);
        }
    }

	/**
	 * Its NAME is also what getIndentingLayerName returns, so the name and the created layer stay
	 * in step.
	 */
	private static class MIndentingLayer extends MatlabIndentingLayer {
	    private static final String NAME = "m-layer"; // NOI18N

        private MIndentingLayer() {
            super(NAME);
        }

        @Override
        protected MatlabFormatSupport createFormatSupport(final FormatWriter formatWriter) {
            return new MFormatSupport(formatWriter);
        }
    }
}
