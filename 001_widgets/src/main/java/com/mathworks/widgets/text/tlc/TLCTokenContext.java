package com.mathworks.widgets.text.tlc;

import com.mathworks.widgets.text.MWSettingsNames;

import org.netbeans.editor.BaseTokenID;
import org.netbeans.editor.TokenContext;
import org.netbeans.editor.TokenContextPath;

/**
 * The tokens of TLC text. Their names are the color names under which the editor preferences keep
 * the TLC colors ("Editor" + "tlc-" + name); both forms of comment bear the comment name. The
 * numeric ids are those TLCSettingsDefaults colors.
 */
public class TLCTokenContext extends TokenContext {
    public static final BaseTokenID COMMAND = new BaseTokenID(MWSettingsNames.KEYWORDS, 2);
    public static final BaseTokenID LINE_COMMENT = new BaseTokenID(MWSettingsNames.COMMENTS, 3);
    public static final BaseTokenID BLOCK_COMMENT = new BaseTokenID(MWSettingsNames.COMMENTS, 4);
    public static final BaseTokenID TEXT = new BaseTokenID("text", 6);
    public static final BaseTokenID TOKEN_EXPANSION = new BaseTokenID(MWSettingsNames.SYSTEM_COMMANDS, 7);
    public static final BaseTokenID STRING_LITERAL = new BaseTokenID("string-literal", 8);
    public static final BaseTokenID ERROR = new BaseTokenID("error", 10);

    public static final TLCTokenContext context = new TLCTokenContext();
    public static final TokenContextPath contextPath = context.getContextPath();

    private TLCTokenContext() {
        super("tlc-");
        addTokenID(COMMAND);
        addTokenID(LINE_COMMENT);
        addTokenID(BLOCK_COMMENT);
        addTokenID(TEXT);
        addTokenID(TOKEN_EXPANSION);
        addTokenID(STRING_LITERAL);
        addTokenID(ERROR);
    }
}
