/*
 * Defines the token vocabulary of M code for the editor: integer ids, token categories, the
 * TokenID objects built from them, and a static lookup from id to TokenID. A single private
 * instance is created after all token fields and registers them with the editor library under the
 * "m-" name prefix. Ids that getTokenID has no case for, such as the numeric literal ids or the
 * deep-nesting ids, come back as PLAIN.
 */
package com.mathworks.widgets.text.mcode;

import com.mathworks.widgets.text.MWSettingsNames;

import org.netbeans.editor.BaseImageTokenID;
import org.netbeans.editor.BaseTokenCategory;
import org.netbeans.editor.BaseTokenID;
import org.netbeans.editor.TokenContext;
import org.netbeans.editor.TokenContextPath;
import org.netbeans.editor.TokenID;

public class MTokenContext extends TokenContext {

   /** Reserved keywords */

   public static final int NESTED_ID = 2;
   /**
    * Class-definition and reserved keyword ids; getTokenID maps each to the keyword-category token
    * of the same stem below.
    */
   public static final int CLASS_ID = 25;
   public static final int PROPERTIES_ID = 28;
   public static final int METHODS_ID = 30;
   public static final int EVENTS_ID = 31;
   public static final int ENUMERATION_ID = 32;
   public static final int SPMD_ID = 33;
   public static final int RESERVED_34_ID = 34;
   public static final int RESERVED_35_ID = 35;
   /**
    * END_ID sits among the statement keyword ids declared further down, between FOR_ID 7 and
    * ELSE_ID 9.
    */
   public static final int END_ID = 8;

   /**
    * DUAL maps to a token that shares the STRINGS settings name with STRING_LITERAL and is one of
    * the bracket skip tokens in MSyntaxSupport.
    */
   public static final int DUAL_ID = 45;

   /**
    * BANG maps to the token in the SYSTEM_COMMAND category.
    */
   public static final int BANG_ID = 46;

   /**
    * Each of the three end-of-line ids maps to a token of the same name that has no category.
    */
   public static final int SEOL_ID = 101;
   public static final int CEOL_ID = 102;
   public static final int IEOL_ID = 103;

   public static final int BLKSTART_ID = 106;
   public static final int BLKCOM_ID = 107;
   public static final int BLKEND_ID = 108;
   public static final int CPAD_ID = 109;
   public static final int PRAGMA_ID = 110;
   public static final int DOTDOTDOT_ID = 111;

   /**
    * AT maps to an operator with image "@". RES_ERR_ID maps to ERROR. NEGERR, SEMERR, EOLERR,
    * DEEP_PAREN and CNE have no case in getTokenID and come back as PLAIN.
    */
   public static final int AT_ID = 63;
   public static final int NEGERR_ID = 118;
   public static final int SEMERR_ID = 119;
   public static final int EOLERR_ID = 120;
   public static final int DEEP_PAREN_ID = 123;
   public static final int RES_ERR_ID = 125;
   public static final int CNE_ID = 96;

   /**
    * None of these four ids has a case in getTokenID, so each comes back as PLAIN.
    */
   public static final int DOTDOT_ID = 112;
   public static final int DEEP_NEST_ID = 113;
   public static final int DEEP_STMT_ID = 114;
   public static final int DEEP_COM_ID = 126;
   
   /* Token category ids */
   public static final int KEYWORDS_ID = 333;
   /**
    * Category ids run from 333 to 339, above every token id declared here, so the two ranges do
    * not overlap. PLAIN_ID also serves as the numeric id of the fallback PLAIN token.
    */
   public static final int OPERATORS_ID = 334;
   public static final int NUMERIC_LITERALS_ID = 335;
   public static final int ERRORS_ID = 336;
   public static final int INCOMPLETE_STRINGS_ID = 337;
   public static final int SYSTEM_COMMAND_ID = 338;
   public static final int PLAIN_ID = 339;
     
   /**
    * Whitespace, newline and identifier map to tokens without a category.
    */
   public static final int WHITESPACE_ID = 116;
   public static final int NEWLINE_ID = 100;
   public static final int IDENTIFIER_ID = 40;
   
   /**
    * INT_LITERAL_ID and FLOAT_LITERAL_ID have no case in getTokenID, so numeric literals come back
    * as PLAIN.
    */
   public static final int LINE_COMMENT_ID = 105;
   public static final int STRING_LITERAL_ID = 44;
   public static final int INT_LITERAL_ID = 42;
   public static final int FLOAT_LITERAL_ID = 43;
   
   /**
    * Bracket, brace and comma ids map to operator tokens whose images are the characters
    * themselves; MSyntaxSupport matches brackets by those characters.
    */
   public static final int LPAREN_ID = 52;
   public static final int RPAREN_ID = 53;
   public static final int LBRACKET_ID = 54;
   public static final int RBRACKET_ID = 55;
   public static final int LBRACE_ID = 56;
   public static final int RBRACE_ID = 57;
   public static final int COMMA_ID = 51;
   /**
    * Maps to the only token in the INCOMPLETE_STRINGS category, which is also a bracket skip
    * token.
    */
   public static final int INCOMPLETE_STRING_LITERAL_ID = 121;
   
   /**
    * Statement keyword ids; each maps to a keyword-category token named by the keyword's own text.
    */
   public static final int BREAK_ID = 11;
   public static final int CASE_ID = 22;
   public static final int CATCH_ID = 20;
   public static final int CONTINUE_ID = 21;
   public static final int ELSE_ID = 9;
   public static final int ELSEIF_ID = 10;
   public static final int FOR_ID = 7;
   public static final int PARFOR_ID = 13;
   public static final int FUNCTION_ID = 1;
   public static final int GLOBAL_ID = 15;
   public static final int IF_ID = 3;
   public static final int OTHERWISE_ID = 23;
   public static final int PERSISTENT_ID = 16;
   public static final int RETURN_ID = 12;
   public static final int SWITCH_ID = 4;
   public static final int TRY_ID = 5;
   public static final int WHILE_ID = 6;
   /**
    * BADCHAR_ID, 122, also serves as the id of the BADCHARS category.
    */
   public static final int BADCHAR_ID = 122;
   
   /**
    * Single characters that map to BADCHARS tokens, each with the character as its image.
    */
   public static final int DOLLAR_ID = 64;
   public static final int BACKQUOTE_ID = 65;
   public static final int DOUBLEQUOTE_ID = 66;
   public static final int SHARP_ID = 67;
   
   /**
    * Converts a numeric id into its shared TokenID through a switch. Any id without a case,
    * including category ids and unknown values, yields PLAIN rather than null.
    */
   public static TokenID getTokenID(final int id) {
      switch(id) {
         case WHITESPACE_ID:
            return WHITESPACE;
         case NEWLINE_ID:
            return NEWLINE;
         case LINE_COMMENT_ID:
            return LINE_COMMENT;
         case BLKSTART_ID:
            return BLKSTART;
         case BLKCOM_ID:
            return BLKCOM;
         case BLKEND_ID:
            return BLKEND;
         case CPAD_ID:
            return CPAD;
         case PRAGMA_ID:
            return PRAGMA;
         case IDENTIFIER_ID:
            return IDENTIFIER;
         case STRING_LITERAL_ID:
            return STRING_LITERAL;
         case LPAREN_ID:
            return LPAREN;
         case RPAREN_ID:
            return RPAREN;
         case LBRACKET_ID:
            return LBRACKET;
         case RBRACKET_ID:
            return RBRACKET;
         case LBRACE_ID:
            return LBRACE;
         case RBRACE_ID:
            return RBRACE;
         case COMMA_ID:
            return COMMA;
         case INCOMPLETE_STRING_LITERAL_ID:
            return INCOMPLETE_STRING_LITERAL;
         case BREAK_ID:
            return BREAK;
         case CASE_ID:
            return CASE;
         case CATCH_ID:
            return CATCH;
         case CONTINUE_ID:
            return CONTINUE;
         case ELSE_ID:
            return ELSE;
         case ELSEIF_ID:
            return ELSEIF;
         case FOR_ID:
            return FOR;
         case PARFOR_ID:
            return PARFOR;
         case FUNCTION_ID:
            return FUNCTION;
         case GLOBAL_ID:
            return GLOBAL;
         case IF_ID:
            return IF;
         case OTHERWISE_ID:
            return OTHERWISE;
         case PERSISTENT_ID:
            return PERSISTENT;
         case RETURN_ID:
            return RETURN;
         case SWITCH_ID:
            return SWITCH;
         case TRY_ID:
            return TRY;
         case WHILE_ID:
            return WHILE;
         case END_ID:
            return END;
         // NESTED_ID yields NESTED, but NESTED is built with FUNCTION_ID and the name "function",
         // so its numeric id is 1, not 2.
         case NESTED_ID:
            return NESTED;
         case CLASS_ID:
            return CLASS;
         case PROPERTIES_ID:
            return PROPERTIES;
         case ENUMERATION_ID:
            return ENUMERATION;
         case SPMD_ID:
            return SPMD;
         case RESERVED_34_ID:
            return RESERVED_34;
         case RESERVED_35_ID:
            return RESERVED_35;
         case METHODS_ID:
            return METHODS;
         case EVENTS_ID:
            return EVENTS;
         case BADCHAR_ID:
            return BADCHAR;
         case DOLLAR_ID:
            return DOLLAR;
         case BACKQUOTE_ID:
            return BACKQUOTE;
         case DOUBLEQUOTE_ID:
            return DOUBLEQUOTE;
         case SHARP_ID:
            return SHARP;
         // RES_ERR_ID is the only error id with a case here; the ERROR token it yields belongs to
         // the ERRORS category.
         case RES_ERR_ID:
            return ERROR;
         case SEOL_ID:
            return SEOL;
         case CEOL_ID:
            return CEOL;
         case IEOL_ID:
            return IEOL;
         case BANG_ID:
            return BANG;
         case AT_ID:
            return AT;
         case DUAL_ID:
            return DUAL;
         case DOTDOTDOT_ID:
            return DOTDOTDOT;
      }
      // Reached for every id the switch does not list.
      return PLAIN;
   }
   
   /**
    * Each category pairs a settings name with an id. ERRORS takes the KEYWORDS settings name with
    * its own id 336, and BADCHARS uses BADCHAR_ID as its id.
    */
   public static final BaseTokenCategory KEYWORDS = new BaseTokenCategory(MWSettingsNames.KEYWORDS, KEYWORDS_ID);
   public static final BaseTokenCategory OPERATORS = new BaseTokenCategory("operators", OPERATORS_ID);
   public static final BaseTokenCategory ERRORS = new BaseTokenCategory(MWSettingsNames.KEYWORDS, ERRORS_ID);
   public static final BaseTokenCategory BADCHARS = new BaseTokenCategory(MWSettingsNames.ERRORS, BADCHAR_ID);
   public static final BaseTokenCategory INCOMPLETE_STRINGS = new BaseTokenCategory(MWSettingsNames.UNTERMINATED_STRINGS, INCOMPLETE_STRINGS_ID);
   public static final BaseTokenCategory SYSTEM_COMMAND = new BaseTokenCategory(MWSettingsNames.SYSTEM_COMMANDS, SYSTEM_COMMAND_ID);
   
   /**
    * These three tokens carry categories, while PLAIN, WHITESPACE, NEWLINE, the end-of-line tokens
    * and IDENTIFIER below have none.
    */
   public static final BaseTokenID ERROR = new BaseTokenID( "error", RES_ERR_ID, ERRORS);
   public static final BaseTokenID BADCHAR = new BaseTokenID( "bad char", BADCHAR_ID, BADCHARS);
   public static final BaseTokenID BANG = new BaseTokenID("system command", BANG_ID, SYSTEM_COMMAND);
   public static final BaseTokenID PLAIN = new BaseTokenID("plain", PLAIN_ID);
   public static final BaseTokenID WHITESPACE = new BaseTokenID("whitespace", WHITESPACE_ID);
   public static final BaseTokenID NEWLINE = new BaseTokenID("newline", NEWLINE_ID);
   public static final BaseTokenID IEOL = new BaseTokenID( "IEOL", IEOL_ID);
   public static final BaseTokenID CEOL = new BaseTokenID( "CEOL", CEOL_ID);
   public static final BaseTokenID SEOL = new BaseTokenID( "SEOL", SEOL_ID);
   public static final BaseTokenID IDENTIFIER = new BaseTokenID( "identifier", IDENTIFIER_ID);
   /**
    * Six comment-type tokens share one settings name and differ only by numeric id.
    */
   public static final BaseTokenID LINE_COMMENT = new BaseTokenID( MWSettingsNames.COMMENTS, LINE_COMMENT_ID);
   public static final BaseTokenID BLKSTART = new BaseTokenID( MWSettingsNames.COMMENTS, BLKSTART_ID);
   public static final BaseTokenID BLKCOM = new BaseTokenID( MWSettingsNames.COMMENTS, BLKCOM_ID);
   public static final BaseTokenID CPAD = new BaseTokenID( MWSettingsNames.COMMENTS, CPAD_ID);
   public static final BaseTokenID PRAGMA = new BaseTokenID( MWSettingsNames.COMMENTS, PRAGMA_ID);
   public static final BaseTokenID BLKEND = new BaseTokenID( MWSettingsNames.COMMENTS, BLKEND_ID);
   /**
    * STRING_LITERAL and DUAL share the STRINGS settings name and differ by numeric id.
    */
   public static final BaseTokenID STRING_LITERAL = new BaseTokenID( MWSettingsNames.STRINGS, STRING_LITERAL_ID);
   public static final BaseTokenID DUAL = new BaseTokenID(MWSettingsNames.STRINGS, DUAL_ID);
   
   /**
    * Operator tokens pass an explicit image, the single character each one stands for.
    */
   public static final BaseImageTokenID LPAREN = new BaseImageTokenID("lparen", LPAREN_ID, OPERATORS, "(");
   public static final BaseImageTokenID RPAREN = new BaseImageTokenID("rparen", RPAREN_ID, OPERATORS, ")");
   public static final BaseImageTokenID LBRACKET = new BaseImageTokenID("lbracket", LBRACKET_ID, OPERATORS, "[");
   public static final BaseImageTokenID RBRACKET = new BaseImageTokenID("rbracket", RBRACKET_ID, OPERATORS, "]");
   public static final BaseImageTokenID LBRACE = new BaseImageTokenID("lbrace", LBRACE_ID, OPERATORS, "{");
   public static final BaseImageTokenID RBRACE = new BaseImageTokenID("rbrace", RBRACE_ID, OPERATORS, "}");
   public static final BaseImageTokenID AT = new BaseImageTokenID("at", AT_ID, OPERATORS, "@");
   public static final BaseImageTokenID COMMA = new BaseImageTokenID("comma", COMMA_ID, OPERATORS, ",");
   /**
    * Keyword tokens pass no image argument, so the library uses the name as the image text, for
    * example "classdef" for CLASS.
    */
   public static final BaseImageTokenID BREAK = new BaseImageTokenID("break", BREAK_ID, KEYWORDS);
   public static final BaseImageTokenID CASE = new BaseImageTokenID("case", CASE_ID, KEYWORDS);
   public static final BaseImageTokenID CATCH = new BaseImageTokenID("catch", CATCH_ID, KEYWORDS);
   public static final BaseImageTokenID CONTINUE = new BaseImageTokenID("continue", CONTINUE_ID, KEYWORDS);
   public static final BaseImageTokenID ELSE = new BaseImageTokenID("else", ELSE_ID, KEYWORDS);
   public static final BaseImageTokenID ELSEIF = new BaseImageTokenID("elseif", ELSEIF_ID, KEYWORDS);
   public static final BaseImageTokenID END = new BaseImageTokenID("end", END_ID, KEYWORDS);
   public static final BaseImageTokenID FOR = new BaseImageTokenID("for", FOR_ID, KEYWORDS);
   public static final BaseImageTokenID PARFOR = new BaseImageTokenID("parfor", PARFOR_ID, KEYWORDS);
   public static final BaseImageTokenID FUNCTION = new BaseImageTokenID("function", FUNCTION_ID, KEYWORDS);
   public static final BaseImageTokenID GLOBAL = new BaseImageTokenID("global", GLOBAL_ID, KEYWORDS);
   public static final BaseImageTokenID IF = new BaseImageTokenID("if", IF_ID, KEYWORDS);
   public static final BaseImageTokenID OTHERWISE = new BaseImageTokenID("otherwise", OTHERWISE_ID, KEYWORDS);
   public static final BaseImageTokenID PERSISTENT = new BaseImageTokenID("persistent", PERSISTENT_ID, KEYWORDS);
   public static final BaseImageTokenID RETURN = new BaseImageTokenID("return", RETURN_ID, KEYWORDS);
   public static final BaseImageTokenID SWITCH = new BaseImageTokenID("switch", SWITCH_ID, KEYWORDS);
   public static final BaseImageTokenID TRY = new BaseImageTokenID("try", TRY_ID, KEYWORDS);
   public static final BaseImageTokenID WHILE = new BaseImageTokenID("while", WHILE_ID, KEYWORDS);
   /**
    * NESTED repeats FUNCTION's name and numeric id rather than using NESTED_ID.
    */
   public static final BaseImageTokenID NESTED = new BaseImageTokenID("function", FUNCTION_ID, KEYWORDS);
   public static final BaseImageTokenID CLASS = new BaseImageTokenID("classdef", CLASS_ID, KEYWORDS);
   public static final BaseImageTokenID PROPERTIES = new BaseImageTokenID("properties", PROPERTIES_ID, KEYWORDS);
   public static final BaseImageTokenID ENUMERATION = new BaseImageTokenID("enumeration", ENUMERATION_ID, KEYWORDS);
   public static final BaseImageTokenID SPMD = new BaseImageTokenID("spmd", SPMD_ID, KEYWORDS);
   public static final BaseImageTokenID RESERVED_34 = new BaseImageTokenID("reserved_mcos_keyword_34", RESERVED_34_ID, KEYWORDS);
   public static final BaseImageTokenID RESERVED_35 = new BaseImageTokenID("reserved_mcos_keyword_35", RESERVED_35_ID, KEYWORDS);
   public static final BaseImageTokenID METHODS = new BaseImageTokenID("methods", METHODS_ID, KEYWORDS);
   public static final BaseImageTokenID EVENTS = new BaseImageTokenID("events", EVENTS_ID, KEYWORDS);
   /**
    * DOTDOTDOT, with image "...", belongs to the KEYWORDS category alongside the reserved words.
    */
   public static final BaseImageTokenID DOTDOTDOT = new BaseImageTokenID( "...", DOTDOTDOT_ID, KEYWORDS);
   
   /**
    * INCOMPLETE_STRING_LITERAL is the only token in INCOMPLETE_STRINGS. The four characters below
    * join BADCHAR in the BADCHARS category.
    */
   public static final BaseTokenID INCOMPLETE_STRING_LITERAL = new BaseTokenID( "incomplete-string-literal", INCOMPLETE_STRING_LITERAL_ID, INCOMPLETE_STRINGS);
   public static final BaseImageTokenID DOLLAR = new BaseImageTokenID("$", DOLLAR_ID, BADCHARS);
   public static final BaseImageTokenID BACKQUOTE = new BaseImageTokenID("`", BACKQUOTE_ID, BADCHARS);
   public static final BaseImageTokenID DOUBLEQUOTE = new BaseImageTokenID("\"", DOUBLEQUOTE_ID, BADCHARS);
   public static final BaseImageTokenID SHARP = new BaseImageTokenID("#", SHARP_ID, BADCHARS);
   
   /**
    * Java runs static initializers in textual order, so this field must stay after every token and
    * category field. The constructor registers those fields by reflection and would find them null
    * if it ran earlier, and contextPath in turn needs context.
    */
   public static final MTokenContext context = new MTokenContext();
   public static final TokenContextPath contextPath = context.getContextPath();

   /**
    * "m-" is the name prefix passed to TokenContext. Any exception from registration is swallowed,
    * and its stack trace prints only when the system property netbeans.debug.exceptions is "true".
    */
   private MTokenContext() {
       super("m-"); // NOI18N
       try {
           addDeclaredTokenIDs();
       } catch (Exception e) {
           if (Boolean.getBoolean("netbeans.debug.exceptions")) { // NOI18N
               e.printStackTrace();
           }
       }
   }
}
