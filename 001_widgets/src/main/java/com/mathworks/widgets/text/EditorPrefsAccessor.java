/*
 * Reads editor settings from the shared Prefs store and hands them to the editors as typed values:
 * booleans, ints, strings, fonts, colors and NetBeans Coloring objects. Each getter builds a key
 * from the "Editor" prefix plus a name constant, and names its own default. Language color getters
 * route the key through key(), so a value stored under the newer key wins. Their defaults come
 * from the factory defaults of the base syntax categories, not the user's current base colors.
 * Print settings are packed into one int, passed through correctPrintOptions on every read, and
 * decoded by the masks declared here.
 */
package com.mathworks.widgets.text;

import com.mathworks.services.ColorPrefs;
import com.mathworks.services.FontPrefs;
import com.mathworks.services.KeyboardPrefs;
import com.mathworks.services.Prefs;
import com.mathworks.services.PrefsAWT;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.text.tlc.TLCTokenContext;
import com.mathworks.widgets.text.verilog.VerilogTokenContext;
import com.mathworks.widgets.text.vhdl.VHDLTokenContext;

import java.awt.Color;
import java.awt.Font;
import java.awt.SystemColor;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

import org.netbeans.editor.Coloring;
import org.netbeans.editor.ext.java.JavaLayerTokenContext;
import org.netbeans.editor.ext.java.JavaTokenContext;
import org.netbeans.modules.cnd.editor.cplusplus.CCTokenContext;
import org.netbeans.modules.xml.text.api.XMLDefaultTokenContext;

/**
 * Convenience class for accessing Editor preferences across all the Java-based editors.
 *
 */
public class EditorPrefsAccessor {
    /**
     * The key a preference is read under: the language key that EditorPreferences writes and
     * OldPreferencesKeys moves the older key's value to, when it holds a value, else the older key.
     */
    private static String key(String oldKey)
    {
        // The existence check runs on every call with no caching, so a value written under the
        // newer key affects the very next read.
        String newKey = OldPreferencesKeys.getNewKey(oldKey);
        return Prefs.exists(newKey) ? newKey : oldKey;
    }

    /**
     * Loaded once when the class initializes; if the bundle cannot be found, class loading fails.
     * It is used only by getFont, to fetch the component name under which the code font is looked
     * up.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.widgets.text.resources.RES_text");

/**
 * ********************************************************
 *             Miscellaneous preferences                 *
 * ********************************************************
 */

    /**
     * Whether code folding is enabled in editors
     *
     * @value true
     */
    public static boolean isCodeFoldingEnabled()
    {
        // An absent preference reads as true, so folding is on until the user turns it off.
        return Prefs.getBooleanPref("Editorcode-folding-enable", true);
    }

    /**
     * <B>Constant:</B> Limit on number of previous files to remember code fold states of
     *
     * @value 50
     */
    public static int getCodeFoldingStateMRUFileCount()
    {
        // The fallback is CODEFOLDING_STATE_MRUFILES_DEFAULT_COUNT, declared with the print
        // constants further down (50). A stored value is returned unchecked.
        return Prefs.getIntegerPref("EditorcodeFoldingStateMRUFilesCount",
                CODEFOLDING_STATE_MRUFILES_DEFAULT_COUNT);
    }


/**
 * ********************************************************
 *                      Syntax Coloring
 * ********************************************************
 */
    public static String getSyntaxCatPrefName(int category)
    {
        // The category indexes straight into ColorPrefs.M_CATEGORIES with no bounds check, so an
        // index outside the array throws ArrayIndexOutOfBoundsException.
        return ColorPrefs.M_CATEGORIES[category];
    }


    public static Color getSyntaxCatColorFromIndex(int category)
    {
        // Returns the user's current color for the category, never the factory default;
        // getColorFromPrefs is the path that can return defaults.
        return ColorPrefs.getColorPref(EditorPrefsAccessor.getSyntaxCatPrefName(category));
    }

/**
 * ********************************************************
 *                   Delimiter matching                   *
 * ********************************************************
 */

    public static boolean isDelimMatchingWhileTyping() { return KeyboardPrefs.isDelimMatchingWhileTyping(); }
    /**
     * These delimiter getters pass straight through to KeyboardPrefs, so their values are not
     * stored under the "Editor" keys used elsewhere in this class.
     */
    public static boolean isDelimMatchingWhileMousing() { return KeyboardPrefs.isDelimMatchingWhileMousing(); }
    public static int getDelimMatchTypeWhileTyping() {return KeyboardPrefs.getDelimMatchTypeWhileTyping(); }
    public static int getDelimMismatchTypeWhileTyping() {return KeyboardPrefs.getDelimMismatchTypeWhileTyping(); }
    public static int getDelimMatchTypeWhileMousing() { return KeyboardPrefs.getDelimMatchTypeWhileMousing(); }
    public static int getDelimMismatchTypeWhileMousing() {return KeyboardPrefs.getDelimMismatchTypeWhileMousing(); }

/**
 * ********************************************************
 *                   Editor functionality                 *
 * ********************************************************
 */

    public static boolean isTabMode()
    {
        // Read under the literal key without key(), so only this exact name is consulted.
        return Prefs.getBooleanPref("EditorTabMode", true);
    }

    public static boolean getShowLineNumbers()
    {
        return Prefs.getBooleanPref("EditorShowLineNumbers", true);
    }

    public static int getSpacesPerTab()
    {
        // The stored count is returned as is; zero or negative values are not rejected here.
        return Prefs.getIntegerPref("EditorSpacesPerTab", getDefaultSpacesPerTab());
    }

    public static int getDefaultSpacesPerTab()
    {
        return 4;
    }

    public static int getSpacesPerIndent()
    {
        // The key resolves to "EditorSpacesPerIndent".
        return Prefs.getIntegerPref("Editor" + SPACES_PER_INDENT, getDefaultSpacesPerIndent());
    }

    public static int getDefaultSpacesPerIndent()
    {
        return 4;
    }

/**
 * ********************************************************
 *                   Indent Style
 * ********************************************************
 */

    public static final String M = "m-";
    public static final String EXTENSIONS = "Ext";
    public static final String M_INDENT_MODE = "IndentMode";
    public static final String JAVA_INDENT_MODE = "JavaIndentMode";
    public static final String C_INDENT_MODE = "CIndentMode";
    public static final String XML_INDENT_MODE = "XMLIndentMode";
    public static final String TAB_TO_SPACE = "TabToSpaces";
    public static final String EMACS_STYLE_TAB = "EmacsTab";
    public static final String SPACES_PER_INDENT = "SpacesPerIndent";
    public static final String RIGHT_TEXT_VISIBLE = "RightTextLineVisible";
    public static final String RIGHT_TEXT_LIMIT = "RightTextLineLimit";
    public static final String RIGHT_TEXT_LIMIT_LINE_WDITH = "RightTextLimitLineWidth";
    public static final String RIGHT_TEXT_LIMIT_LINE_COLOR = "RightTextLimitLineColor";

    /**
     * The three values an indent-mode preference may hold; the M, Java and C getters return
     * whatever string is stored, without checking it against these.
     */
    public static final String NO_FORMAT = "NoIndent";
    public static final String BLOCK_FORMAT = "BlockIndent";
    public static final String SMART_FORMAT = "SmartIndent";

    public static String getMFormattingType() {
        // The M indent key has no language prefix, so it is "EditorIndentMode" before key() is
        // applied, unlike the Java, C and XML keys.
        return Prefs.getStringPref(key("Editor" + M_INDENT_MODE), getDefaultMFormattingType());
    }
    public static String getDefaultMFormattingType() {
        return SMART_FORMAT;
    }
    public static String getJavaFormattingType() {
        return Prefs.getStringPref(key("Editor" + JAVA_INDENT_MODE), getDefaultJavaFormattingType());
    }
    public static String getDefaultJavaFormattingType() {
        return SMART_FORMAT;
    }
    public static String getCFormattingType() {
        return Prefs.getStringPref(key("Editor" + C_INDENT_MODE), getDefaultCFormattingType());
    }
    public static String getDefaultCFormattingType() {
        return SMART_FORMAT;
    }

    public static String getXMLFormattingType() {
        // XML is the only indent mode that is validated after reading.
        String formattingType = Prefs.getStringPref(
                key("Editor" + XML_INDENT_MODE), getDefaultXMLFormattingType());
        // Only NO_FORMAT and SMART_FORMAT are kept. A stored "BlockIndent", or any other string,
        // falls through and yields the default SMART_FORMAT.
        if (formattingType.equals(NO_FORMAT) || formattingType.equals(SMART_FORMAT)) {
            return formattingType;
        }
        return getDefaultXMLFormattingType();
    }

    public static String getDefaultXMLFormattingType() {
        return SMART_FORMAT;
    }



    /**
     * Setting names joined to "Editor" by isMLintEnabled and getMLintUnderlining below.
     */
    public static final String MLINT_ENABLED = "mlint-display";
    public static final String MLINT_UNDERLINING = "mlint-underlining";

    public static String getMFunctionIndentMode() {
        // M_FUNCTION_INDENT_TYPE is declared below this use, which is legal because it is a
        // compile-time constant. The stored string is returned without checking it against the
        // three modes listed next.
        return Prefs.getStringPref("Editor" + M_FUNCTION_INDENT_TYPE,
                getDefaultMFunctionIndentMode());
    }

    public static final String M_FUNCTION_INDENT_TYPE = "MFunctionIndentType";
    public static final String CLASSIC_FUNCTION_INDENT = "ClassicFunctionIndent";
    public static final String MIXED_FUNCTION_INDENT = "MixedFunctionIndent";
    public static final String ALL_FUNCTION_INDENT = "AllFunctionIndent";

    public static String getDefaultMFunctionIndentMode() {
         return MIXED_FUNCTION_INDENT;
    }

    public static boolean isTabChangedToSpaces() {
         // Defaults to true, so tabs become spaces unless the user has stored false.
         return Prefs.getBooleanPref("Editor" + TAB_TO_SPACE, getDefaultTabToSpace());
    }
    public static boolean getDefaultTabToSpace() {
         return true;
    }
    public static boolean isEmacsStyleTab() {
         // Defaults to false and is read without key().
         return Prefs.getBooleanPref("Editor" + EMACS_STYLE_TAB, false);
    }

    private static Font getDefaultFont() {
        // Used only when no code font is set for the editor component.
        return FontPrefs.DEFAULT_CODE_FONT;
    }

    /**
    * Get Font used in Editors
    */
    public static Font getFont() {

        //Check the code font preference
        Font font = FontPrefs.getFontForComponent(sRes.getString("editor.name"));
        //If the code font preference isn't set, fall back to the default code font.
        if (font == null) {
            font = getDefaultFont();
        }
       // The preference is read again on each call, so the Coloring builders below pick up a font
       // change the next time they run.
       return font;
    }

     private static Coloring getColoringFromPrefs(String category) {
        // Every Coloring from this helper shares the editor font and the global background color,
        // and only the foreground varies by category. The foreground is the user's current color
        // for the category.
        return new Coloring(getFont(), ColorPrefs.getColorPref(category), ColorPrefs.getBackgroundColor());
    }

    // These are the getColoring methods used for non-syntax colors
    /**
    * Get comment color used in Editors
    */
    public static Coloring getCommentColoring() {
            // The comment through string Coloring getters differ only in the category they pass.
            return getColoringFromPrefs(MWSettingsNames.COMMENTS);
    }

    /**
    * Get unterminated string color used in Sourceviewer and Editors
    */
    public static Coloring getIncompleteStringColoring() {
            return getColoringFromPrefs(MWSettingsNames.UNTERMINATED_STRINGS);
    }

    /**
    * Get system command color used in Sourceviewer and Editors
    */
    public static Coloring getSystemColoring() {
            return getColoringFromPrefs(MWSettingsNames.SYSTEM_COMMANDS);
    }

    /**
    * Get non-syntactical errors color used in Sourceviewer and Editors
    */
    public static Coloring getErrorsColoring() {
            return getColoringFromPrefs(MWSettingsNames.ERRORS);
    }

    /**
    * Get matlab keywords color used in Editors
    */
    public static Coloring getKeywordsColoring() {
            return getColoringFromPrefs(MWSettingsNames.KEYWORDS);
    }

    /**
    * Get default editor coloring used in Editors
    */
    public static Coloring getTextColoring() {
            // Plain text takes its foreground from getTextColor instead of a color category, so it
            // gets that method's Macintosh handling.
            return new Coloring(getFont(), getTextColor(), ColorPrefs.getBackgroundColor());
    }

    /**
    * Get string color used in Editors
    */
    public static Coloring getStringColoring() {
            return getColoringFromPrefs(MWSettingsNames.STRINGS);
    }

    private static Color getColorFromPrefs(String category, boolean useDefault) {
        // With useDefault false, the user's stored color for the category is returned. With true,
        // the category's factory default is returned and any user setting is ignored.
        if (!useDefault) {
            return ColorPrefs.getColorPref(category);
        }
        return ColorPrefs.getDefaultColor(category);
    }


    public static Color getCommentColor(boolean useDefault) {
        // The language getters below call these with true, so their fallbacks follow the factory
        // defaults even after the user recolors the base categories.
        return getColorFromPrefs(MWSettingsNames.COMMENTS, useDefault);
    }

    public static Color getIncompleteStringColor(boolean useDefault) {
        return getColorFromPrefs(MWSettingsNames.UNTERMINATED_STRINGS, useDefault);
    }

    public static Color getSystemColor(boolean useDefault) {
        return getColorFromPrefs(MWSettingsNames.SYSTEM_COMMANDS, useDefault);
    }

    public static Color getErrorsColor(boolean useDefault) {
        return getColorFromPrefs(MWSettingsNames.ERRORS, useDefault);
    }

    public static Color getKeywordsColor(boolean useDefault) {
        return getColorFromPrefs(MWSettingsNames.KEYWORDS, useDefault);
    }

    /**
     * Key prefix plus token-name constants for TLC. Each name comes from getName() on a TLC token,
     * so a key reads "Editortlc-" followed by that token's name.
     */
    public static final String TLC = "tlc-";
    public static final String TLC_COMMAND_COLOR = TLCTokenContext.COMMAND.getName();
    public static final String TLC_TOKEN_EXPANSION_COLOR = TLCTokenContext.TOKEN_EXPANSION.getName();
    public static final String TLC_COMMENT_COLOR = TLCTokenContext.LINE_COMMENT.getName();
    public static final String TLC_C_STRING_COLOR = TLCTokenContext.STRING_LITERAL.getName();

    public static final String JAVA = "java-";

    /**
     * Java colors are keyed by the NetBeans Java token names. The method key is taken from the
     * layer token context, and it stores a font style rather than a color.
     */
    public static final String JAVA_ERROR_COLOR = JavaTokenContext.ERRORS.getName();
    public static final String JAVA_KEYWORD_COLOR = JavaTokenContext.KEYWORDS.getName();
    public static final String JAVA_COMMENT_COLOR = JavaTokenContext.LINE_COMMENT.getName();
    public static final String JAVA_STRING_COLOR = JavaTokenContext.STRING_LITERAL.getName();
    public static final String JAVA_CHAR_COLOR = JavaTokenContext.CHAR_LITERAL.getName();
    public static final String JAVA_METHOD_TYPE = JavaLayerTokenContext.METHOD.getName();

    public static final String C = "c-";
    /**
     * C colors reuse the NetBeans C/C++ token names, with CPP naming the preprocessor token.
     */
    public static final String C_ERROR_COLOR = CCTokenContext.ERRORS.getName();
    public static final String C_KEYWORD_COLOR = CCTokenContext.KEYWORDS.getName();
    public static final String C_COMMENT_COLOR = CCTokenContext.LINE_COMMENT.getName();
    public static final String C_STRING_COLOR = CCTokenContext.STRING_LITERAL.getName();
    public static final String C_CHAR_COLOR = CCTokenContext.CHAR_LITERAL.getName();
    public static final String C_PREPROCESSOR_COLOR = CCTokenContext.CPP.getName();

    public static final String XML = "xml-";
    /**
     * XML keys are formed the same way from the NetBeans XML token names.
     */
    public static final String XML_TEXT_COLOR = XMLDefaultTokenContext.TEXT.getName();
    public static final String XML_ERROR_COLOR = XMLDefaultTokenContext.ERROR.getName();
    public static final String XML_TAG_COLOR = XMLDefaultTokenContext.TAG.getName();
    public static final String XML_ARGUMENT_COLOR = XMLDefaultTokenContext.ARGUMENT.getName();
    public static final String XML_OPERATOR_COLOR = XMLDefaultTokenContext.OPERATOR.getName();
    public static final String XML_VALUE_COLOR = XMLDefaultTokenContext.VALUE.getName();
    public static final String XML_BLOCK_COMMENT_COLOR = XMLDefaultTokenContext.BLOCK_COMMENT.getName();
    public static final String XML_DECLARATION_COLOR = XMLDefaultTokenContext.DECLARATION.getName();
    public static final String XML_CHARACTER_COLOR = XMLDefaultTokenContext.CHARACTER.getName();

    public static final String XML_PI_START_COLOR = XMLDefaultTokenContext.PI_START.getName();
    public static final String XML_PI_TARGET_COLOR = XMLDefaultTokenContext.PI_TARGET.getName();
    public static final String XML_PI_END_COLOR = XMLDefaultTokenContext.PI_END.getName();
    public static final String XML_PI_CONTENT_COLOR = XMLDefaultTokenContext.PI_CONTENT.getName();
    public static final String XML_CDATA_SECTION_COLOR = XMLDefaultTokenContext.CDATA_SECTION.getName();

    /**
     * VHDL and Verilog have no name constants; their getters take token names from the token
     * contexts on each call.
     */
    public static final String VHDL = "vhdl-";
    public static final String VERILOG = "verilog-";

    /**
     * Values getJavaMethodType may return. They are only the documented choices; a stored string
     * is not checked against them.
     */
    public static final String BOLD_METHOD = "bold";
    public static final String ITALIC_METHOD = "italic";
    public static final String PLAIN_METHOD = "none";

    /**
     * Suffixes joined to "Editor" for line highlighting and caret-row highlighting.
     */
    public static final String HIGHLIGHT_LINES = "highlight-lines";

    public static final String HIGHLIGHT_CARET_ROW = "highlight-caret-row-boolean";
    public static final String HIGHLIGHT_CARET_ROW_COLOR = "highlight-caret-row-boolean-color";


    public static Color getTLCCommandColor() {
        // An unset TLC command color falls back to the factory default keyword color.
        return PrefsAWT.getColorPref(key("Editor" + TLC + TLC_COMMAND_COLOR),
                getKeywordsColor(true));
    }

    public static Color getTLCTokenExpansionColor() {
        return PrefsAWT.getColorPref(key("Editor" + TLC + TLC_TOKEN_EXPANSION_COLOR),
                getSystemColor(true));
    }

    public static Color getTLCCommentColor() {
        return PrefsAWT.getColorPref(key("Editor" + TLC + TLC_COMMENT_COLOR),
                getCommentColor(true));
    }

    public static Color getTLCCStringColor() {
        // This fallback chains through the C string preference. With neither set, getCStringColor
        // yields the default string color; if only the C string color is set, TLC strings take it
        // too.
        return PrefsAWT.getColorPref(key("Editor" + TLC + TLC_C_STRING_COLOR),
                getCStringColor());
    }

    public static Color getJavaKeywordsColor() {
        return PrefsAWT.getColorPref(key("Editor" + JAVA + JAVA_KEYWORD_COLOR),
                getKeywordsColor(true));
    }

    public static Color getJavaErrorsColor() {
        return PrefsAWT.getColorPref(key("Editor" + JAVA + JAVA_ERROR_COLOR),
                getErrorsColor(true));
    }

    public static Color getJavaCommentColor() {
        return PrefsAWT.getColorPref(key("Editor" + JAVA + JAVA_COMMENT_COLOR),
                getCommentColor(true));
    }

    public static Color getJavaStringColor() {
        return PrefsAWT.getColorPref(key("Editor" + JAVA + JAVA_STRING_COLOR),
                getStringColor(true));
    }

    public static Color getJavaCharColor() {
        // Char literals have no category of their own. The default is the third entry of
        // ColorPrefs.M_DEFAULT_COLORS, brightened twice.
        return PrefsAWT.getColorPref(key("Editor" + JAVA + JAVA_CHAR_COLOR),
                ColorPrefs.M_DEFAULT_COLORS[2].brighter().brighter());
    }

    public static Color getCKeywordsColor() {
        return PrefsAWT.getColorPref(key("Editor" + C + C_KEYWORD_COLOR),
                getKeywordsColor(true));
    }

    public static Color getCErrorsColor() {
        return PrefsAWT.getColorPref(key("Editor" + C + C_ERROR_COLOR),
                getErrorsColor(true));
    }

    public static Color getCCommentColor() {
        return PrefsAWT.getColorPref(key("Editor" + C + C_COMMENT_COLOR),
                getCommentColor(true));
    }

    public static Color getCStringColor() {
        return PrefsAWT.getColorPref(key("Editor" + C + C_STRING_COLOR),
                getStringColor(true));
    }

    public static Color getCCharColor() {
        // Uses the same brightened default as Java char literals.
        return PrefsAWT.getColorPref(key("Editor" + C + C_CHAR_COLOR),
                ColorPrefs.M_DEFAULT_COLORS[2].brighter().brighter());
    }

    public static Color getCPreprocessorColor() {
        // Preprocessor lines share the default system-command color.
        return PrefsAWT.getColorPref(key("Editor" + C + C_PREPROCESSOR_COLOR),
                getSystemColor(true));
    }

    public static Color getXMLErrorColor() {
        return PrefsAWT.getColorPref(key("Editor" + XML + XML_ERROR_COLOR),
                getErrorsColor(true));
    }

    public static Color getXMLTagColor() {
        return PrefsAWT.getColorPref(key("Editor" + XML + XML_TAG_COLOR),
                getKeywordsColor(true));
    }

    public static Color getXMLArgumentColor() {
        // XML attribute names default to the unterminated-string category's factory color.
        return PrefsAWT.getColorPref(key("Editor" + XML + XML_ARGUMENT_COLOR),
                getIncompleteStringColor(true));
    }

    public static Color getXMLOperatorColor() {
        return PrefsAWT.getColorPref(key("Editor" + XML + XML_OPERATOR_COLOR),
                getSystemColor(true));
    }

    public static Color getXMLValueColor() {
        return PrefsAWT.getColorPref(key("Editor" + XML + XML_VALUE_COLOR),
                getStringColor(true));
    }

    public static Color getXMLBlockCommentColor() {
        return PrefsAWT.getColorPref(key("Editor" + XML + XML_BLOCK_COMMENT_COLOR),
                getCommentColor(true));
    }

    public static Color getXMLDeclarationColor() {
        // Declarations use a fixed default, blue darkened twice, rather than a category color.
        return PrefsAWT.getColorPref(key("Editor" + XML + XML_DECLARATION_COLOR),
                Color.BLUE.darker().darker());
    }

    public static Color getXMLCharacterColor() {
        // Character references default to red darkened once.
        return PrefsAWT.getColorPref(key("Editor" + XML + XML_CHARACTER_COLOR),
                Color.RED.darker());
    }

    public static Color getXMLPIStartColor() {
        // The four processing-instruction getters read their keys directly, without key(), so only
        // the plain key is consulted. All four default to blue darkened twice.
        return PrefsAWT.getColorPref("Editor" + XML + XML_PI_START_COLOR,
                Color.BLUE.darker().darker());
    }
    public static Color getXMLPITargetColor() {
        return PrefsAWT.getColorPref("Editor" + XML + XML_PI_TARGET_COLOR,
                Color.BLUE.darker().darker());
    }
    public static Color getXMLPIEndColor() {
        return PrefsAWT.getColorPref("Editor" + XML + XML_PI_END_COLOR,
                Color.BLUE.darker().darker());
    }
    public static Color getXMLPIContentColor() {
        return PrefsAWT.getColorPref("Editor" + XML + XML_PI_CONTENT_COLOR,
                Color.BLUE.darker().darker());
    }
    public static Color getXMLCDATASectionColor() {
        // This getter uses key() again, with orange darkened twice as the default.
        return PrefsAWT.getColorPref(key("Editor" + XML + XML_CDATA_SECTION_COLOR),
                Color.ORANGE.darker().darker());
    }

    public static Color getVHDLCommentColor() {
        // The VHDL and Verilog getters follow the same pattern: comment, keyword, operator and
        // string fall back to the comment, keyword, system and string defaults.
        return PrefsAWT.getColorPref(key("Editor" + VHDL + VHDLTokenContext.LINE_COMMENT.getName()),
                getCommentColor(true));
    }

    public static Color getVHDLKeywordColor() {
        return PrefsAWT.getColorPref(key("Editor" + VHDL + VHDLTokenContext.KEYWORD.getName()),
                getKeywordsColor(true));
    }

    public static Color getVHDLOperatorColor() {
        return PrefsAWT.getColorPref(key("Editor" + VHDL + VHDLTokenContext.OPERATOR.getName()),
                getSystemColor(true));
    }

    public static Color getVHDLStringColor() {
        return PrefsAWT.getColorPref(key("Editor" + VHDL + VHDLTokenContext.STRING.getName()),
                getStringColor(true));
    }

    public static Color getVerilogCommentColor() {
        return PrefsAWT.getColorPref(key("Editor" + VERILOG + VerilogTokenContext.LINE_COMMENT.getName()),
                getCommentColor(true));
    }

    public static Color getVerilogKeywordColor() {
        return PrefsAWT.getColorPref(key("Editor" + VERILOG + VerilogTokenContext.KEYWORD.getName()),
                getKeywordsColor(true));
    }

    public static Color getVerilogOperatorColor() {
        return PrefsAWT.getColorPref(key("Editor" + VERILOG + VerilogTokenContext.OPERATOR.getName()),
                getSystemColor(true));
    }

    public static Color getVerilogStringColor() {
        return PrefsAWT.getColorPref(key("Editor" + VERILOG + VerilogTokenContext.STRING.getName()),
                getStringColor(true));
    }

    /**
    * Get Text color used in Sourceviewer and Editors
    */
    public static Color getTextColor() {
        Color defaultColor = ColorPrefs.getTextColor();
        // The substitution happens only on Macintosh; elsewhere the ColorPrefs value is returned
        // unchanged.
        if (PlatformInfo.isMacintosh()) {
            // Color.equals compares RGB values, so this matches any color with the same RGB as
            // SystemColor.textText.
            if (defaultColor.equals(SystemColor.textText)) {
                // The result is a new opaque Color with the same red, green and blue, so callers
                // get an ordinary Color rather than the system-color object.
                defaultColor = new Color(defaultColor.getRed(),
                        defaultColor.getGreen(), defaultColor.getBlue());
            }
        }

    return defaultColor;
    }

    /**
    * Get string color used in Sourceviewer and Editors
    */
    public static Color getStringColor(boolean useDefault) {
        // Same useDefault rule as getColorFromPrefs; the language getters pass true.
        return getColorFromPrefs(MWSettingsNames.STRINGS, useDefault);
    }

    /**
    * Get java method type.
    *
    * @return One of "none", "italic" or "bold".
    */
    public static String getJavaMethodType() {
        // An absent preference gives BOLD_METHOD. A stored value is returned even if it is not one
        // of the three method styles.
        return Prefs.getStringPref(key("Editor" + JAVA + JAVA_METHOD_TYPE), BOLD_METHOD);
    }


/**
 * ********************************************************
 *                   Mlint                                *
 * ********************************************************
 */

    public static boolean isMSyntaxHighlightingEnabled()
    {
        // Each language's highlighting flag is read through key() and defaults to true.
        return Prefs.getBooleanPref(key("EditorSyntaxHighlighting"), true);
    }

    public static boolean isTLCSyntaxHighlightingEnabled()
    {
        return Prefs.getBooleanPref(key("EditorTLCSyntaxHighlighting"), true);
    }

    public static boolean isXMLSyntaxHighlightingEnabled()
    {
        return Prefs.getBooleanPref(key("EditorXMLSyntaxHighlighting"), true);
    }

    public static boolean isJavaSyntaxHighlightingEnabled()
    {
        return Prefs.getBooleanPref(key("EditorJavaSyntaxHighlighting"), true);
    }

    public static boolean isCSyntaxHighlightingEnabled()
    {
        return Prefs.getBooleanPref(key("EditorCSyntaxHighlighting"), true);
    }

    public static boolean isMLintEnabled()
    {
        // The lint flags are read without key().
        return Prefs.getBooleanPref("Editor" + MLINT_ENABLED, true);
    }

    public static int getMLintUnderlining()
    {
        // Defaults to 2 when no value is stored.
        return Prefs.getIntegerPref("Editor" + MLINT_UNDERLINING, 2);
    }

/**
 * ********************************************************
 *                   Keybinding Scheme                    *
 * ********************************************************
 */

    public static final int EMACS_KEYBINDINGS = 2;
    public static final int WINDOWS_KEYBINDINGS = 1;
    public static final int MAC_KEYBINDINGS = 3;


    public static int getKeyBindingScheme()
    {

        return KeyboardPrefs.getEditorKeybindingScheme();
    }

/**
 * ********************************************************
 *                   Right text line                      *
 * ********************************************************
 */

    public static final int sDefaultRightTextLimit = 75;
    public static final int sDefaultRightTextLimitLineWidth = 1;
    public static final Color sDefaultRightTextLimitLineColor = new Color(204,204,204);

    public static boolean isTextLimitOn()
    {
        // The limit line is shown by default.
        return Prefs.getBooleanPref("Editor" + RIGHT_TEXT_VISIBLE, true);
    }

    public static int getTextLimit()
    {
        return Prefs.getIntegerPref("Editor" + RIGHT_TEXT_LIMIT, sDefaultRightTextLimit);
    }

    public static int getTextLimitLineWidth()
    {
        return  Prefs.getIntegerPref("Editor" + RIGHT_TEXT_LIMIT_LINE_WDITH,
                                                            sDefaultRightTextLimitLineWidth);
    }

    public static Color getTextLimitLineColor()
    {
        // Read through Prefs.getColorPref, unlike the other color getters here, which use
        // PrefsAWT.
        return  Prefs.getColorPref("Editor" + RIGHT_TEXT_LIMIT_LINE_COLOR,
                                                            sDefaultRightTextLimitLineColor);
    }

/**
 * ********************************************************
 *                      Printing Options                  *
 * ********************************************************
 */
    //These are used to deal with mutually exclusive printing options

    //Basic printing flags
    public final static int PRINT_HEADER             = 1;
    public final static int PRINT_COLOR              = 2;
    public final static int PRINT_LINE_NUMBERS       = 4;
    public final static int PRINT_LINE_WRAP          = 8;
    public final static int PRINT_NUMBER_FROM_ZERO   = 16;
    public final static int PRINT_LINE_NUMBER_END    = 32;

    //Masks for header styles
    public static final int PRINT_HEADER1_STYLE = 0x1 << 20;
    public static final int PRINT_HEADER2_STYLE = 0x2 << 20;
    public static final int PRINT_HEADER3_STYLE = 0x3 << 20;
    public static final int PRINT_HEADER4_STYLE = 0x4 << 20;

    //Masks for box styles
    public static final int PRINT_SINGLE_LINE = 0x1 << 24;
    public static final int PRINT_DOUBLE_LINE = 0x2 << 24;
    public static final int PRINT_BOX         = 0x3 << 24;
    public static final int PRINT_SHADED_BOX  = 0x4 << 24;
    public static final int PRINT_BORDER_NONE = 0x5 << 24;

    //Masks for page number styles
    public static final int PRINT_PAGENUM1_STYLE = 0x1 << 28;
    public static final int PRINT_PAGENUM2_STYLE = 0x2 << 28;
    public static final int PRINT_PAGENUM3_STYLE = 0x3 << 28;

    public final static int HEADER_STYLE_MASK = 0xF << 20;

    public final static int BORDER_MASK = 0xF << 24;

    public final static int PAGE_NUMBER_MASK = 0xF << 28;

    /**
     * 0xFFFF << 16 gives 0xFFFF0000, covering all of bits 16-31: the header, border and
     * page-number fields, plus bits 16-19.
     */
    public final static int HEADER_MASK      = 0xFFFF << 16;


    final static int PRINTSTYLE_BW = 1;

    //Masks for syntax coloring
    public final static int SYNTAX_BW        = 0x1 << 12;
    public final static int SYNTAX_COLOR     = 0x1 << 11;
    public final static int SYNTAX_STYLE     = SYNTAX_BW | SYNTAX_COLOR;
    public final static int SYNTAX_OPTIONS_MASK = SYNTAX_STYLE;
    /**
     * 0xFFFF ^ 0x1800 is 0xE7FF. ANDing options with it clears the two syntax bits and also every
     * bit from 16 up.
     */
    public final static int SYNTAX_OPTIONS_CLEAR_MASK = 0xFFFF ^ SYNTAX_OPTIONS_MASK;

    public final static int CODEFOLDING_STATE_MRUFILES_DEFAULT_COUNT = 50;

    /**
     * TEXT_FONT is bit 15 and HEADER_FONT bit 14. When set, they make printing reuse the editor
     * font instead of the EditorTextFont and EditorHeaderFont preferences.
     */
    public static final int TEXT_FONT   = 0x1 << 15;
    public static final int HEADER_FONT = 0x1 << 14;

    /**
     * 0x7 << 13 is 0xE000, covering bits 13-15.
     */
    public static final int FONT_OPTIONS_MASK = 0x7 << 13;

    /**
     * Works out to 0x2210C809: header, line wrap, color syntax, both font flags, header style 1,
     * double-line border and page-number style 2. Its border field is set, so correctPrintOptions
     * returns it unchanged.
     */
    private static final int sDefaultPrintOptions = PRINT_HEADER | PRINT_LINE_WRAP |
                        SYNTAX_COLOR | HEADER_FONT | TEXT_FONT | PRINT_HEADER1_STYLE |
                        PRINT_DOUBLE_LINE | PRINT_PAGENUM2_STYLE;

    public static boolean isPrintWrapLines()
    {
        // Each of these tests rereads the preference through getPrintOptions, so the default
        // repair applies to them too.
        return (getPrintOptions() & EditorPrefsAccessor.PRINT_LINE_WRAP) != 0;
    }

    public static boolean isPrintHeader()
    {
        return (getPrintOptions() & EditorPrefsAccessor.PRINT_HEADER) != 0;
    }

    public static boolean isPrintLineNumbers()
    {
        return (getPrintOptions() & EditorPrefsAccessor.PRINT_LINE_NUMBERS) != 0;
    }

    public static int getPrintOptions()
    {
        int options =  Prefs.getIntegerPref("EditorPrintOptions", sDefaultPrintOptions);
        // Every read goes through correctPrintOptions, so callers never see a zero border field.
        return correctPrintOptions(options);
    }

    //Adds the default header, border, page number and font styles when no border style is set
    public static int correctPrintOptions(int currOptions)
    {
        int options = currOptions;
        // Only the border field (bits 24-27) is tested. When it is zero, the double-line border and
        // both font flags are set, and header style 1 and page number style 2 fill their fields
        // where those are empty; whatever else is already set stays. Starting from 0 this gives
        // 0x2210C000. The stored default already has a border, so it passes through unchanged.
        if ((options & BORDER_MASK) == 0)
        {
            options |= (PRINT_DOUBLE_LINE | TEXT_FONT | HEADER_FONT);
            if ((options & HEADER_STYLE_MASK) == 0)
            {
                options |= PRINT_HEADER1_STYLE;
            }
            if ((options & PAGE_NUMBER_MASK) == 0)
            {
                options |= PRINT_PAGENUM2_STYLE;
            }
        }
        return options;
    }

    public static Font getPrintingBodyFont()
    {
        // With TEXT_FONT set, the editor font is converted to point size and the stored
        // EditorTextFont is ignored. correctPrintOptions sets TEXT_FONT whenever the border field
        // is zero, so the stored font is reached only when a border is set and TEXT_FONT is
        // cleared.
        if ((EditorPrefsAccessor.getPrintOptions() & EditorPrefsAccessor.TEXT_FONT) != 0)
        {
            return FontPrefs.convertJavaToPointFont(getFont());
        }
        else
        {
            return Prefs.getFontPref("EditorTextFont", 
                                                        FontPrefs.convertJavaToPointFont(getFont()));
        }
    }

    public static Font getPrintingHeaderFont()
    {
        // The header font follows the body font when HEADER_FONT is set. Otherwise
        // EditorHeaderFont is read, with the body font as its default, so this can call
        // getPrintOptions twice.
        if ((EditorPrefsAccessor.getPrintOptions() & EditorPrefsAccessor.HEADER_FONT) != 0)
        {
            return getPrintingBodyFont();
        }
        else
        {
            return Prefs.getFontPref("EditorHeaderFont", getPrintingBodyFont());
        }
    }

/**
 * ********************************************************
 *                     Source file extensions             *
 * ********************************************************
 */
    public static String[] getFileExtensions(String language)
    {
        // Only the five prefixes M, TLC, JAVA, C and XML are accepted; VHDL, VERILOG and any other
        // string throw. A null language throws NullPointerException from the first equals call.
        if (!(language.equals(M) ||
             language.equals(TLC) ||
             language.equals(JAVA) ||
             language.equals(C) ||
             language.equals(XML)   ))
        {
            throw new IllegalArgumentException("Unrecognized language " + language);
        }

        // The stored string is a semicolon-separated list without dots. When none is stored, the
        // hard-coded list for the language is split the same way.
        String extensionString = Prefs.getStringPref(key("Editor" + language + EXTENSIONS),
            getDefaultExtensions(language));
        int i = extensionString.indexOf(";");
        int lastI = 0;

        List samples = new LinkedList();
        // Splitting traced for "c;cpp;h;hpp": the loop adds "c", "cpp" and "h", ends when no
        // further ';' is found after index 8, and the tail adds "hpp". Empty segments are kept, so
        // "m;;c" gives "m", "", "c".
        while (i != -1)
        {
            samples.add(extensionString.substring(lastI, i));
            if (lastI + 1 < extensionString.length())
            {
                lastI = i + 1;
                i = extensionString.indexOf(";", lastI);
            }
            else
            {
                i = -1;
            }
        }

        // Adds the text after the last separator. A trailing ';' adds nothing, so "m;" gives just
        // "m", and an empty string gives an empty array.
        if (lastI < extensionString.length())
        {
            samples.add(extensionString.substring(lastI));
        }
        return (String[])samples.toArray(new String[0]);
    }

    private static String getDefaultExtensions(String language)
    {
        // Each of the five languages allowed by getFileExtensions has a non-empty list below; the
        // empty string is returned only for other inputs.
        String extensionString = "";

        //Hard-coded default extensions per language

        if (language.equals(M))
        {
            extensionString = "m";
        }
        else if (language.equals(TLC))
        {
            extensionString = "tlc";
        }
        else if (language.equals(C))
        {
            extensionString = "c;cpp;h;hpp";
        }
        else if (language.equals(JAVA))
        {
            extensionString = "java";
        }
        else if (language.equals(XML))
        {
            extensionString = "xml;xsl;wsdl;html;htm;shtml";
        }
        return extensionString;
    }


/**
 * ********************************************************
 *                     Highlight color                    *
 * ********************************************************
 */
    public static Color getHighlightingColor()
    {
        // Defaults to RGB 252,252,220 when no color is stored.
        return PrefsAWT.getColorPref("Editor" + HIGHLIGHT_LINES, new Color(252, 252, 220));
    }

    public static boolean isHighlightCaretRow()
    {
        // Caret-row highlighting is off by default.
        return Prefs.getBooleanPref("Editor" + HIGHLIGHT_CARET_ROW,
                                            false);

    }

    public static Color getHighlightCaretRowColor()
    {
        // The default 0xdeeed8 is a packed RGB value (red 0xde, green 0xee, blue 0xd8), given to
        // the single-int Color constructor.
        Color color = PrefsAWT.getColorPref("Editor" +
                                                    HIGHLIGHT_CARET_ROW_COLOR,
                                            new Color(0xdeeed8));
        return color;
    }

} // end of class EditorPrefsAccessor
