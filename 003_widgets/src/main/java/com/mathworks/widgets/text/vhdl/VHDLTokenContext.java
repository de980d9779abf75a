package com.mathworks.widgets.text.vhdl;

import com.mathworks.widgets.text.MWSettingsNames;

import org.netbeans.editor.BaseTokenID;
import org.netbeans.editor.TokenContext;
import org.netbeans.editor.TokenContextPath;

/**
 * The tokens of VHDL text. Their names are the color names under which the editor preferences keep
 * the VHDL colors ("Editor" + "vhdl-" + name); the numeric ids are those VHDLSettingsDefaults
 * colors.
 */
public class VHDLTokenContext extends TokenContext {
    public static final BaseTokenID ERROR = new BaseTokenID("error", 1);
    public static final BaseTokenID LINE_COMMENT = new BaseTokenID(MWSettingsNames.COMMENTS, 2);
    public static final BaseTokenID STRING = new BaseTokenID("string-literal", 3);
    public static final BaseTokenID INCOMPLETE_STRING = new BaseTokenID("incomplete-string-literal", 4);
    public static final BaseTokenID WHITESPACE = new BaseTokenID("whitespace", 5);
    public static final BaseTokenID KEYWORD = new BaseTokenID(MWSettingsNames.KEYWORDS, 6);
    public static final BaseTokenID OPERATOR = new BaseTokenID("operator", 7);
    /** Names, and numbers, which are words of digits. */
    public static final BaseTokenID IDENTIFIER = new BaseTokenID("identifier", 8);

    public static final VHDLTokenContext context = new VHDLTokenContext();
    public static final TokenContextPath contextPath = context.getContextPath();

    private VHDLTokenContext() {
        super("vhdl-");
        addTokenID(ERROR);
        addTokenID(LINE_COMMENT);
        addTokenID(STRING);
        addTokenID(INCOMPLETE_STRING);
        addTokenID(WHITESPACE);
        addTokenID(KEYWORD);
        addTokenID(OPERATOR);
        addTokenID(IDENTIFIER);
    }
}
