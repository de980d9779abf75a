package com.mathworks.widgets.find;

import java.util.EventObject;

/**
 * What the find dialog asks a client to do: the text to find, the text to replace it with, and the
 * option flags ({@link FindDialog#MATCH_CASE}, {@link FindDialog#WRAP_AROUND},
 * {@link FindDialog#WHOLE_WORD}, {@link FindDialog#REVERSE}).
 */
public class FindEvent extends EventObject {
    private final String fFindString;
    private final String fReplaceString;
    private final int fOptions;

    public FindEvent(Object source, String findString, String replaceString, int options) {
        super(source);
        fFindString = findString;
        fReplaceString = replaceString;
        fOptions = options;
    }

    public String getFindString() {
        return fFindString;
    }

    public String getReplaceString() {
        return fReplaceString;
    }

    public int getOptions() {
        return fOptions;
    }
}
