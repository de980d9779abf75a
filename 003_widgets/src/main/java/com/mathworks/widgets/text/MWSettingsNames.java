/*
 * Defines string constants used as editor setting, option, action and color names, added on top of
 * those inherited from ExtSettingsNames so callers can reach both sets through one class. Most
 * values are fixed literals. Several color keys are instead read from ColorPrefs.MatlabColor
 * entries when the class initializes, so they always equal the keys those color preferences use.
 */
package com.mathworks.widgets.text;

import com.mathworks.services.ColorPrefs;

import org.netbeans.editor.ext.ExtSettingsNames;

public class MWSettingsNames extends ExtSettingsNames {

    //options
    public static final String MATCH_BRACE_KEY_OPTION =   "mw-highlight-match-brace";
    public static final String MATCH_BRACE_ARROW_OPTION =
        "mw-highlight-match-brace-on-arrow";

    //actions
    public static final String MATCH_BRACE_KEYPRESSED_ACTION = "mw-bracematch-key";
    public static final String MATCH_BRACE_ARROW_ACTION = "mw-bracematch-arrow";

    /**
     * Mismatch counterparts of the two match actions above: one for key presses, one for arrow-key
     * movement.
     */
    public static final String MISMATCH_BRACE_KEYPRESSED_ACTION = "mw-bracemismatch-key";
    public static final String MISMATCH_BRACE_ARROW_ACTION = "mw-bracemismatch-arrow";


    public static final String SELECTION_IN_FOCUS = "mw-selection-in-focus";
    public static final String SELECTION_OUTOF_FOCUS = "mw-selection-outof-focus";
    
    public static final String EMACS_SMART_TAB = "emacs-smart-tab";
    public static final String MLINT_DISPLAY = "mlint-display";
    public static final String MLINT_UNDERLINING = "mlint-underlining";

    //color options
    public static final String TEXT        = "ColorsText";
    public static final String BACKGROUND  = "ColorsBackground";
    /**
     * These six keys come from ColorPrefs rather than literals, so they follow whatever keys the
     * MATLAB color preferences define.
     */
    public static final String KEYWORDS    = ColorPrefs.MatlabColor.KEYWORD.getKey();
    public static final String COMMENTS    = ColorPrefs.MatlabColor.COMMENT.getKey();
    public static final String STRINGS     = ColorPrefs.MatlabColor.STRING.getKey();
    public static final String UNTERMINATED_STRINGS     = ColorPrefs.MatlabColor.UNTERMINATED_STRING.getKey();
    public static final String SYSTEM_COMMANDS    = ColorPrefs.MatlabColor.SYSTEM_COMMAND.getKey();
    public static final String ERRORS      = ColorPrefs.MatlabColor.ERROR.getKey();
    public static final String TYPE_SECTION = "type-section";
    public static final String FORMAT_TYPE   = "indenting-type";
    public static final String FUNCTION_INDENT_TYPE   = "function-indenting-type";
    public static final String HIGHLIGHT_LINES = "highlight-lines";
    public static final String CODEFOLDING_STATE_MRUFILES_COUNT = "codeFoldingStateMRUFilesCount";

}
