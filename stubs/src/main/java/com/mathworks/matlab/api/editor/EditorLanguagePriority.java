/* Stand-in for the host's editor plug-in interfaces: the host hands in their implementations. */
package com.mathworks.matlab.api.editor;

/** Order in which languages are offered a file name; earlier constants come first. */
public enum EditorLanguagePriority {
    COMMON,
    /** After all others: a language that takes every file. */
    LAST
}
