/*
 * Defines the numeric token IDs that the M-code lexer returns, the TokenID and category objects
 * that stand for them, and the switch in getTokenID that turns a raw number into one of those
 * objects. The static fields build every TokenID object first. The single MTokenContext instance
 * is created last, and its constructor registers the declared IDs with the NetBeans TokenContext
 * base under the "m-" prefix. contextPath is then read from that instance. Several raw numbers map
 * to the same object, and any number without a case falls back to PLAIN.
 */
package com.mathworks.widgets.text.mcode;

import com.mathworks.widgets.text.MWSettingsNames;

import org.netbeans.editor.BaseImageTokenID;
import org.netbeans.editor.BaseTokenCategory;
import org.netbeans.editor.BaseTokenID;
import org.netbeans.editor.TokenContext;
import org.netbeans.editor.TokenContextPath;
import org.netbeans.editor.TokenID;

/**
 * <code>MTokenContext</code> contains all the token IDs and token ID categories
 * used for M code. The integer constants identify the tokens returned by the
 * lexer, and <code>getTokenID(int)</code> relates those ID numbers to the
 * appropriate <code>TokenID</code> objects.
 */
public class MTokenContext extends TokenContext {
    /**
     * Private so that the static field context at the bottom of the class is the only instance,
     * and every caller shares that one registration.
     */
    private MTokenContext() {
        // The "m-" string is passed to the NetBeans TokenContext base as this context's name
        // prefix.
        super("m-"); //$NON-NLS-1$
        try {
            // Registration needs the static token fields to already hold their objects, and Java
            // runs static initializers top to bottom, which is why context is declared after all
            // of them.
            addDeclaredTokenIDs(); // Register the declared token IDs
        } catch (Exception e) {
            // Any exception from registration is swallowed, so class loading still finishes and
            // context is still assigned. Boolean.getBoolean reads a JVM system property, so the
            // stack trace prints only when that property is set to "true"; otherwise the failure
            // is silent.
            if (Boolean.getBoolean("netbeans.debug.exceptions")) { //$NON-NLS-1$
                e.printStackTrace();
            }
        }
    }

    /*
     * Numeric IDs for Lexer tokens
     */
    public static final int NEGERR_ID = 118;
    /**
     * Together with NEGERR_ID above, these lexer error codes get no TokenID object of their own;
     * getTokenID returns PLAIN for them.
     */
    public static final int SEMERR_ID = 119;
    public static final int EOLERR_ID = 120;
    public static final int WHITESPACE_ID = 116;
    public static final int NEWLINE_ID = 100;
    public static final int IDENTIFIER_ID = 40;
    /**
     * PLAIN_ID is the numeric ID of PLAIN, so it is what getNumericID() reports for every raw
     * number that getTokenID does not list.
     */
    public static final int PLAIN_ID = 339;

    /**
     * BANG_ID maps to BANG in the SYSTEM_COMMAND category, and DUAL_ID maps to DUAL, which shares
     * the STRINGS settings name with string literals.
     */
    public static final int BANG_ID = 46;
    public static final int DUAL_ID = 45;

    /**
     * These three line-end IDs are the only raw numbers MTokenManager.isImplicitEOL accepts, and
     * canModifyWhitespace also returns true for them.
     */
    public static final int SEOL_ID = 101;
    public static final int CEOL_ID = 102;
    public static final int IEOL_ID = 103;
    public static final int LINE_COMMENT_ID = 105;
    /**
     * The block comment pieces and LINE_COMMENT all use the COMMENTS settings name, so only these
     * numeric IDs tell them apart.
     */
    public static final int BLKSTART_ID = 106;
    public static final int BLKCOM_ID = 107;
    public static final int BLKEND_ID = 108;
    public static final int CPAD_ID = 109;
    public static final int PRAGMA_ID = 110;
    public static final int DOTDOTDOT_ID = 111;

    /**
     * CHAR_VECTOR_ID is the numeric ID actually stored in STRING_LITERAL; STRING_LITERAL_ID has no
     * object of its own and maps to that same STRING_LITERAL.
     */
    public static final int INT_LITERAL_ID = 42;
    public static final int FLOAT_LITERAL_ID = 43;
    public static final int CHAR_VECTOR_ID = 44;
    /**
     * INCOMPLETE_STRING_ID likewise maps to INCOMPLETE_STRING_LITERAL, whose numeric ID is
     * INCOMPLETE_CHAR_VECTOR_ID (121), not 130.
     */
    public static final int INCOMPLETE_STRING_ID = 130;
    public static final int STRING_LITERAL_ID = 129;

    /**
     * Each keyword ID is a case label in getTokenID, and Java requires switch case constants to be
     * distinct, so giving a new keyword an ID already used there will not compile.
     */
    public static final int BREAK_ID = 11;
    public static final int CASE_ID = 22;
    public static final int CATCH_ID = 20;
    public static final int CONTINUE_ID = 21;
    public static final int ELSE_ID = 9;
    public static final int ELSEIF_ID = 10;
    public static final int END_ID = 8;
    public static final int FOR_ID = 7;
    public static final int PARFOR_ID = 13;
    public static final int FUNCTION_ID = 1;
    /**
     * NESTED_ID has its own case in getTokenID, but the NESTED object it returns is built with
     * FUNCTION_ID. getNumericID() on it therefore gives 1, and numeric comparisons treat it as
     * FUNCTION.
     */
    public static final int NESTED_ID = 2;
    public static final int GLOBAL_ID = 15;
    public static final int IF_ID = 3;
    public static final int OTHERWISE_ID = 23;
    public static final int PERSISTENT_ID = 16;
    public static final int RETURN_ID = 12;
    public static final int SWITCH_ID = 4;
    public static final int TRY_ID = 5;
    public static final int WHILE_ID = 6;
    /**
     * ARGUMENTS_BLOCK_ID lies outside the 1-35 keyword range but is still a KEYWORDS token, and
     * MTokenManager counts it as a block start.
     */
    public static final int ARGUMENTS_BLOCK_ID = 131;

    // Operator and punctuation tokens
    public static final int LPAREN_ID = 52;
    /**
     * Each of these maps to a BaseImageTokenID whose last constructor argument is the single
     * character it stands for.
     */
    public static final int RPAREN_ID = 53;
    public static final int LBRACKET_ID = 54;
    public static final int RBRACKET_ID = 55;
    public static final int LBRACE_ID = 56;
    public static final int RBRACE_ID = 57;
    public static final int AT_ID = 63;
    public static final int COMMA_ID = 51;

    /**
     * Of this group, only RES_ERR_ID (to ERROR), BADCHAR_ID (to BADCHAR) and
     * INCOMPLETE_CHAR_VECTOR_ID have cases in getTokenID. BADCHAR_ID is also the numeric ID of the
     * BADCHARS category.
     */
    public static final int DEEP_PAREN_ID = 123;
    public static final int RES_ERR_ID = 125;
    public static final int BADCHAR_ID = 122;
    public static final int CNE_ID = 96;
    public static final int INCOMPLETE_CHAR_VECTOR_ID = 121;

    // Additional token IDs
    public static final int DOTDOT_ID = 112;
    /**
     * None of this group has a case in getTokenID. For example, getTokenID(113) returns PLAIN, and
     * its numeric ID is 339.
     */
    public static final int DEEP_NEST_ID = 113;
    public static final int DEEP_STMT_ID = 114;
    public static final int DEEP_COM_ID = 126;
    // Token category IDs
    public static final int KEYWORDS_ID = 333;
    /**
     * These numbers identify BaseTokenCategory objects, not lexer tokens, and no case in
     * getTokenID uses them.
     */
    public static final int OPERATORS_ID = 334;
    public static final int NUMERIC_LITERALS_ID = 335;
    public static final int ERRORS_ID = 336;
    public static final int INCOMPLETE_STRINGS_ID = 337;
    public static final int SYSTEM_COMMAND_ID = 338;

    // Tokens for mcos keywords
    public static final int CLASS_ID = 25;
    /**
     * Each mcos ID from 25 to 35 declared here has a case in getTokenID and is listed in
     * MTokenManager.isStatementBlockStart.
     */
    public static final int PROPERTIES_ID = 28;
    public static final int METHODS_ID = 30;
    public static final int EVENTS_ID = 31;
    public static final int ENUMERATION_ID = 32;
    public static final int SPMD_ID = 33;
    public static final int RESERVED_34_ID = 34;
    public static final int RESERVED_35_ID = 35;

    // Token for a type section
    public static final int TYPE_SECTION_ID = 127;

    //Other bad chars...
    public static final int DOLLAR_ID = 64;
    /**
     * These IDs back the DOLLAR, BACKQUOTE, DOUBLEQUOTE and SHARP objects, all placed in the
     * BADCHARS category.
     */
    public static final int BACKQUOTE_ID = 65;
    public static final int DOUBLEQUOTE_ID = 66;
    public static final int SHARP_ID = 67;

    /*
     * Initialize all the token IDs and token ID categories
     */
    public static final BaseTokenCategory KEYWORDS = new BaseTokenCategory(MWSettingsNames.KEYWORDS, KEYWORDS_ID);
    /**
     * Each category pairs a settings name with a numeric ID. Token objects below point at a
     * category through their last constructor argument; for example, every keyword object uses
     * KEYWORDS.
     */
    public static final BaseTokenCategory OPERATORS = new BaseTokenCategory("operators", OPERATORS_ID); //$NON-NLS-1$
    public static final BaseTokenCategory ERRORS = new BaseTokenCategory(MWSettingsNames.KEYWORDS, ERRORS_ID);
    public static final BaseTokenCategory BADCHARS = new BaseTokenCategory(MWSettingsNames.ERRORS, BADCHAR_ID);
    public static final BaseTokenCategory INCOMPLETE_STRINGS = new BaseTokenCategory(MWSettingsNames.UNTERMINATED_STRINGS, INCOMPLETE_STRINGS_ID);
    public static final BaseTokenCategory SYSTEM_COMMAND = new BaseTokenCategory(MWSettingsNames.SYSTEM_COMMANDS, SYSTEM_COMMAND_ID);
    /**
     * TYPE_SECTION has no category; MTokenManager.canModifyWhitespace returns true for it.
     */
    public static final BaseTokenID TYPE_SECTION = new BaseTokenID(MWSettingsNames.TYPE_SECTION, TYPE_SECTION_ID);
    /**
     * RES_ERR_ID (125) is the only raw number that getTokenID maps to ERROR.
     */
    public static final BaseTokenID ERROR = new BaseTokenID("error", RES_ERR_ID, ERRORS); //$NON-NLS-1$
    public static final BaseTokenID BADCHAR = new BaseTokenID("bad char", BADCHAR_ID, BADCHARS); //$NON-NLS-1$
    public static final BaseTokenID BANG = new BaseTokenID("system command", BANG_ID, SYSTEM_COMMAND); //$NON-NLS-1$
    /**
     * PLAIN has no category, and it is the object returned by getTokenID's default branch.
     */
    public static final BaseTokenID PLAIN = new BaseTokenID("plain", PLAIN_ID); //$NON-NLS-1$
    public static final BaseTokenID WHITESPACE = new BaseTokenID("whitespace", WHITESPACE_ID); //$NON-NLS-1$
    public static final BaseTokenID NEWLINE = new BaseTokenID("newline", NEWLINE_ID); //$NON-NLS-1$
    public static final BaseTokenID IEOL = new BaseTokenID("IEOL", IEOL_ID); //$NON-NLS-1$
    public static final BaseTokenID CEOL = new BaseTokenID("CEOL", CEOL_ID); //$NON-NLS-1$
    public static final BaseTokenID SEOL = new BaseTokenID("SEOL", SEOL_ID); //$NON-NLS-1$
    public static final BaseTokenID IDENTIFIER = new BaseTokenID("identifier", IDENTIFIER_ID); //$NON-NLS-1$
    public static final BaseTokenID LINE_COMMENT = new BaseTokenID(MWSettingsNames.COMMENTS, LINE_COMMENT_ID);

    /*
     *  Codes for multiline comments
     */
    public static final BaseTokenID BLKSTART = new BaseTokenID(MWSettingsNames.COMMENTS, BLKSTART_ID);
    /**
     * Because these share one settings name, MTokenManager separates comment kinds only through
     * tokenIDEquals on numeric IDs.
     */
    public static final BaseTokenID BLKCOM = new BaseTokenID(MWSettingsNames.COMMENTS, BLKCOM_ID);
    public static final BaseTokenID CPAD = new BaseTokenID(MWSettingsNames.COMMENTS, CPAD_ID);
    public static final BaseTokenID PRAGMA = new BaseTokenID(MWSettingsNames.COMMENTS, PRAGMA_ID);
    public static final BaseTokenID BLKEND = new BaseTokenID(MWSettingsNames.COMMENTS, BLKEND_ID);
    /**
     * For example, getTokenID(129) and getTokenID(44) both return this object, and getNumericID()
     * gives 44 in both cases.
     */
    public static final BaseTokenID STRING_LITERAL = new BaseTokenID(MWSettingsNames.STRINGS, CHAR_VECTOR_ID);
    public static final BaseTokenID DUAL = new BaseTokenID(MWSettingsNames.STRINGS, DUAL_ID);

    // Operator and punctuation tokens
    public static final BaseImageTokenID LPAREN = new BaseImageTokenID("lparen", LPAREN_ID, OPERATORS, "("); //$NON-NLS-1$ //$NON-NLS-2$
    public static final BaseImageTokenID RPAREN = new BaseImageTokenID("rparen", RPAREN_ID, OPERATORS, ")"); //$NON-NLS-1$ //$NON-NLS-2$
    public static final BaseImageTokenID LBRACKET = new BaseImageTokenID("lbracket", LBRACKET_ID, OPERATORS, "["); //$NON-NLS-1$ //$NON-NLS-2$
    public static final BaseImageTokenID RBRACKET = new BaseImageTokenID("rbracket", RBRACKET_ID, OPERATORS, "]"); //$NON-NLS-1$ //$NON-NLS-2$
    public static final BaseImageTokenID LBRACE = new BaseImageTokenID("lbrace", LBRACE_ID, OPERATORS, "{"); //$NON-NLS-1$ //$NON-NLS-2$
    public static final BaseImageTokenID RBRACE = new BaseImageTokenID("rbrace", RBRACE_ID, OPERATORS, "}"); //$NON-NLS-1$ //$NON-NLS-2$
    public static final BaseImageTokenID AT = new BaseImageTokenID("at", AT_ID, OPERATORS, "@");  //$NON-NLS-1$ //$NON-NLS-2$
    public static final BaseImageTokenID COMMA = new BaseImageTokenID("comma", COMMA_ID, OPERATORS, ","); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Keyword objects are built without the extra text argument that the operator objects take,
     * and all of them sit in the KEYWORDS category.
     */
    public static final BaseImageTokenID BREAK = new BaseImageTokenID("break", BREAK_ID, KEYWORDS); //$NON-NLS-1$
    public static final BaseImageTokenID CASE = new BaseImageTokenID("case", CASE_ID, KEYWORDS); //$NON-NLS-1$
    public static final BaseImageTokenID CATCH = new BaseImageTokenID("catch", CATCH_ID, KEYWORDS); //$NON-NLS-1$
    public static final BaseImageTokenID CONTINUE = new BaseImageTokenID("continue", CONTINUE_ID, KEYWORDS); //$NON-NLS-1$
    public static final BaseImageTokenID ELSE = new BaseImageTokenID("else", ELSE_ID, KEYWORDS); //$NON-NLS-1$
    public static final BaseImageTokenID ELSEIF = new BaseImageTokenID("elseif", ELSEIF_ID, KEYWORDS); //$NON-NLS-1$
    public static final BaseImageTokenID END = new BaseImageTokenID("end", END_ID, KEYWORDS); //$NON-NLS-1$
    public static final BaseImageTokenID FOR = new BaseImageTokenID("for", FOR_ID, KEYWORDS); //$NON-NLS-1$
    public static final BaseImageTokenID PARFOR = new BaseImageTokenID("parfor", PARFOR_ID, KEYWORDS); //$NON-NLS-1$
    public static final BaseImageTokenID FUNCTION = new BaseImageTokenID("function", FUNCTION_ID, KEYWORDS); //$NON-NLS-1$
    public static final BaseImageTokenID GLOBAL = new BaseImageTokenID("global", GLOBAL_ID, KEYWORDS); //$NON-NLS-1$
    public static final BaseImageTokenID IF = new BaseImageTokenID("if", IF_ID, KEYWORDS); //$NON-NLS-1$
    public static final BaseImageTokenID OTHERWISE = new BaseImageTokenID("otherwise", OTHERWISE_ID, KEYWORDS); //$NON-NLS-1$
    public static final BaseImageTokenID PERSISTENT = new BaseImageTokenID("persistent", PERSISTENT_ID, KEYWORDS); //$NON-NLS-1$
    public static final BaseImageTokenID RETURN = new BaseImageTokenID("return", RETURN_ID, KEYWORDS); //$NON-NLS-1$
    public static final BaseImageTokenID SWITCH = new BaseImageTokenID("switch", SWITCH_ID, KEYWORDS); //$NON-NLS-1$
    public static final BaseImageTokenID TRY = new BaseImageTokenID("try", TRY_ID, KEYWORDS); //$NON-NLS-1$
    public static final BaseImageTokenID WHILE = new BaseImageTokenID("while", WHILE_ID, KEYWORDS); //$NON-NLS-1$
    public static final BaseImageTokenID ARGUMENTS_BLOCK = new BaseImageTokenID("arguments", ARGUMENTS_BLOCK_ID, KEYWORDS);

    // Nested function token
    public static final BaseImageTokenID NESTED = new BaseImageTokenID("function", FUNCTION_ID, KEYWORDS); //$NON-NLS-1$

    // Keyword tokens for mcos.
    public static final BaseImageTokenID CLASS = new BaseImageTokenID("classdef", CLASS_ID, KEYWORDS); //$NON-NLS-1$
    /**
     * The mcos keyword objects join the KEYWORDS category just like the control-flow keywords
     * above.
     */
    public static final BaseImageTokenID PROPERTIES = new BaseImageTokenID("properties", PROPERTIES_ID, KEYWORDS); //$NON-NLS-1$
    public static final BaseImageTokenID ENUMERATION = new BaseImageTokenID("enumeration", ENUMERATION_ID, KEYWORDS); //$NON-NLS-1$
    public static final BaseImageTokenID SPMD = new BaseImageTokenID("spmd", SPMD_ID, KEYWORDS); //$NON-NLS-1$
    public static final BaseImageTokenID RESERVED_34 = new BaseImageTokenID("reserved_mcos_keyword_34", RESERVED_34_ID, KEYWORDS); //$NON-NLS-1$
    public static final BaseImageTokenID RESERVED_35 = new BaseImageTokenID("reserved_mcos_keyword_35", RESERVED_35_ID, KEYWORDS); //$NON-NLS-1$
    public static final BaseImageTokenID METHODS = new BaseImageTokenID("methods", METHODS_ID, KEYWORDS); //$NON-NLS-1$
    public static final BaseImageTokenID EVENTS = new BaseImageTokenID("events", EVENTS_ID, KEYWORDS); //$NON-NLS-1$

    /**
     * DOTDOTDOT is categorized as a keyword, although getTokenID lists DOTDOTDOT_ID among the
     * comment cases.
     */
    public static final BaseImageTokenID DOTDOTDOT = new BaseImageTokenID("...", DOTDOTDOT_ID, KEYWORDS); //$NON-NLS-1$

    // Add incomplete_char_vector_id as incomplete string token id
    public static final BaseTokenID INCOMPLETE_STRING_LITERAL = new BaseTokenID(MWSettingsNames.UNTERMINATED_STRINGS,
                                                                                INCOMPLETE_CHAR_VECTOR_ID,
                                                                                INCOMPLETE_STRINGS);

    /**
     * The four bad-character objects share the BADCHARS category; the DOUBLEQUOTE image is one
     * escaped quote character.
     */
    public static final BaseImageTokenID DOLLAR = new BaseImageTokenID("$", DOLLAR_ID, BADCHARS); //$NON-NLS-1$
    public static final BaseImageTokenID BACKQUOTE = new BaseImageTokenID("`", BACKQUOTE_ID, BADCHARS); //$NON-NLS-1$
    public static final BaseImageTokenID DOUBLEQUOTE = new BaseImageTokenID("\"", DOUBLEQUOTE_ID, BADCHARS); //$NON-NLS-1$
    public static final BaseImageTokenID SHARP = new BaseImageTokenID("#", SHARP_ID, BADCHARS); //$NON-NLS-1$

    /**
     * <code>getTokenID(int)</code> defines the relationships between unique
     * numerical identifiers for tokens returned by the lexer and objects of
     * type <code>TokenID</code>.
     * @param rawTokenID the unique ID number returned by the lexer.
     * @return the <code>TokenID</code> this ID number identifies.
     */
    public static TokenID getTokenID(int rawTokenID) {
        // Every case returns a shared static object, so the same raw ID always yields the same
        // instance. The result's numeric ID can differ from the argument: 2 gives 1, 129 gives 44,
        // and 130 gives 121.
        switch (rawTokenID) {
            /* Tokens that start a new statement block... */
            case FOR_ID: return FOR;
            case PARFOR_ID: return PARFOR;
            case FUNCTION_ID: return FUNCTION;
            // The NESTED object returned here has numeric ID 1, so later numeric checks cannot
            // tell it apart from FUNCTION.
            case NESTED_ID: return NESTED;
            case IF_ID: return IF;
            case WHILE_ID: return WHILE;
            case TRY_ID: return TRY;
            case SWITCH_ID: return SWITCH;
            // Add the mcos keywords to the token context
            case CLASS_ID: return CLASS;
            case PROPERTIES_ID: return PROPERTIES;
            case ENUMERATION_ID: return ENUMERATION;
            case SPMD_ID: return SPMD;
            case RESERVED_34_ID: return RESERVED_34;
            case RESERVED_35_ID: return RESERVED_35;
            case EVENTS_ID: return EVENTS;
            case METHODS_ID: return METHODS;
            case ARGUMENTS_BLOCK_ID: return ARGUMENTS_BLOCK;
            // END_ID sits among the block starters here, but MTokenManager treats END only as a
            // block end.
            case END_ID: return END;
            /* Mid-statement keywords... */
            case ELSE_ID: return ELSE;
            case ELSEIF_ID: return ELSEIF;
            case CATCH_ID: return CATCH;
            case OTHERWISE_ID: return OTHERWISE;
            case CASE_ID: return CASE;
            /* Other keywords... */
            case BREAK_ID: return BREAK;
            case CONTINUE_ID: return CONTINUE;
            case RETURN_ID: return RETURN;
            case GLOBAL_ID: return GLOBAL;
            case PERSISTENT_ID: return PERSISTENT;
            /* Comments... */
            case LINE_COMMENT_ID: return LINE_COMMENT;
            // DOTDOTDOT_ID is grouped with comments in this switch, yet
            // MTokenManager.isCommentToken does not count it as one.
            case DOTDOTDOT_ID: return DOTDOTDOT;
            /* Whitespace classes... */
            case WHITESPACE_ID: return WHITESPACE;
            case NEWLINE_ID: return NEWLINE;
            case IEOL_ID: return IEOL;
            case CEOL_ID: return CEOL;
            case SEOL_ID: return SEOL;
            /* Error classes... */
            case RES_ERR_ID: return ERROR;
            // TYPE_SECTION_ID is listed under the error heading but returns its own TYPE_SECTION
            // object.
            case TYPE_SECTION_ID: return TYPE_SECTION;
            /* Identifiers and literals... */
            case IDENTIFIER_ID: return IDENTIFIER;
            case STRING_LITERAL_ID: return STRING_LITERAL;
            // Both STRING_LITERAL_ID and CHAR_VECTOR_ID resolve to the same object.
            case CHAR_VECTOR_ID: return STRING_LITERAL;
            case BANG_ID: return BANG;
            case DUAL_ID: return DUAL;
            case INCOMPLETE_CHAR_VECTOR_ID: return INCOMPLETE_STRING_LITERAL;
            // Both incomplete-string IDs resolve to one object carrying numeric ID 121.
            case INCOMPLETE_STRING_ID: return INCOMPLETE_STRING_LITERAL;
            /* Operators and punctuation... */
            case LPAREN_ID: return LPAREN;
            case RPAREN_ID: return RPAREN;
            case LBRACKET_ID: return LBRACKET;
            case RBRACKET_ID: return RBRACKET;
            case LBRACE_ID: return LBRACE;
            case RBRACE_ID: return RBRACE;
            case AT_ID: return AT;
            case COMMA_ID: return COMMA;
            /* Bad characters... */
            case BADCHAR_ID: return BADCHAR;
            /* Some others */
            case BLKSTART_ID: return BLKSTART;
            case BLKEND_ID: return BLKEND;
            case BLKCOM_ID: return BLKCOM;
            case CPAD_ID: return CPAD;
            case PRAGMA_ID: return PRAGMA;
            /*
             * Catch
             * -ALL
             * -the non-returnable error tokens
             * -the normally unrequested plain tokens
             */
            case NEGERR_ID:
            case SEMERR_ID:
            case EOLERR_ID:
            case PLAIN_ID:
            // These four explicit cases would reach default anyway. Default also catches every
            // declared ID without a case, such as DEEP_NEST_ID (113) or a category ID like 333;
            // each comes back as PLAIN, numeric ID 339.
            default: return PLAIN;
        }
    }

    /*
     * The single MTokenContext instance, created after all the token IDs
     * above are declared, and its top-level context path.
     */
    public static final MTokenContext context = new MTokenContext();
    /**
     * Declared after context, so context is already constructed when this line runs.
     * MTokenManager.getTokenContextPath returns this field.
     */
    public static final TokenContextPath contextPath = context.getContextPath();
}
