package com.mathworks.widgets.text.verilog;

import com.mathworks.widgets.text.MWSettingsNames;

import org.netbeans.editor.BaseTokenID;
import org.netbeans.editor.TokenContext;

/**
 * The tokens of Verilog text that VerilogSettingsDefaults colors, by their numeric ids. Their names
 * are the color names under which the editor preferences keep the Verilog colors ("Editor" +
 * "verilog-" + name); both forms of comment bear the comment name.
 */
public class VerilogTokenContext extends TokenContext {
    public static final BaseTokenID LINE_COMMENT = new BaseTokenID(MWSettingsNames.COMMENTS, 2);
    public static final BaseTokenID BLOCK_COMMENT = new BaseTokenID(MWSettingsNames.COMMENTS, 3);
    public static final BaseTokenID STRING = new BaseTokenID("string-literal", 4);
    public static final BaseTokenID WHITESPACE = new BaseTokenID("whitespace", 6);
    public static final BaseTokenID KEYWORD = new BaseTokenID(MWSettingsNames.KEYWORDS, 7);
    public static final BaseTokenID OPERATOR = new BaseTokenID("operator", 8);
    public static final BaseTokenID IDENTIFIER = new BaseTokenID("identifier", 9);

    public static final VerilogTokenContext context = new VerilogTokenContext();

    private VerilogTokenContext() {
        super("verilog-");
        addTokenID(LINE_COMMENT);
        addTokenID(BLOCK_COMMENT);
        addTokenID(STRING);
        addTokenID(WHITESPACE);
        addTokenID(KEYWORD);
        addTokenID(OPERATOR);
        addTokenID(IDENTIFIER);
    }
}
