package com.mathworks.widgets.text;

import com.mathworks.services.ColorPrefs;
import com.mathworks.services.FontPrefs;
import com.mathworks.services.KeyboardPrefs;
import com.mathworks.services.Prefs;
import com.mathworks.services.PrefsAWT;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.text.matlab.MatlabFunctionIndentingScheme;

import java.awt.Color;
import java.awt.Font;
import java.awt.SystemColor;
import java.util.ResourceBundle;

import org.netbeans.editor.Coloring;

/**
 * Static getters over the editor preferences. Each call reads the current stored value and falls
 * back to a default when none is stored.
 */
public class EditorPrefsAccessor
{
    private EditorPrefsAccessor()
    {
        
    }
     /** A handle to the resource bundle for this packaged */
	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.widgets.text.resources.RES_text"); 
        
    /**
     * These names are suffixes. Readers prepend "Editor", so TAB_TO_SPACE is stored as
     * "EditorTabToSpaces".
     */
    public static final String TAB_TO_SPACE = "TabToSpaces";
    public static final String EMACS_STYLE_TAB = "EmacsTab";
    public static final String SPACES_PER_INDENT = "SpacesPerIndent";

    /**
     * These are also stored with the "Editor" prefix, for example "EditorRightTextLineLimit".
     */
    public static final String RIGHT_TEXT_VISIBLE = "RightTextLineVisible";
    public static final String RIGHT_TEXT_LIMIT = "RightTextLineLimit";
    public static final String RIGHT_TEXT_LIMIT_LINE_WDITH = "RightTextLimitLineWidth";
    public static final String RIGHT_TEXT_LIMIT_LINE_COLOR = "RightTextLimitLineColor";

    static final int PRINTSTYLE_BW = 0x0001;
    
    /** Preference key for mlint display */
    public static final String MLINT_ENABLED = "mlint-display";
        
    /** Preference name for underlining option of mlint preference */
    public static final String MLINT_UNDERLINING = "mlint-underlining";
    
    /** Preference for m-file indent type */
    public static final String M_FUNCTION_INDENT_TYPE = "MFunctionIndentType";
    
    /** Preference name for line highlighting */
    public static final String HIGHLIGHT_LINES = "highlight-lines";

     /* highlight caret row options */
    public static final String HIGHLIGHT_CARET_ROW = "highlight-caret-row-boolean";
    public static final String HIGHLIGHT_CARET_ROW_COLOR = "highlight-caret-row-boolean-color";

    /* default values for the right text limit line */
    public static final int DEFAULT_RIGHT_TEXT_LIMIT = 75;
    public static final int DEFAULT_TEXT_LIMIT_LINE_WIDTH = 1;
    /**
     * Limit-line color used when no color has been stored.
     */
    public static final Color DEFAULT_TEXT_LIMIT_LINE_COLOR = new Color(204, 204, 204);

    /** Print a header */
    public static final int PRINT_HEADER = 0x0001;

    /** Use color to represent syntax highlights */
    public static final int PRINT_COLOR = 0x0002;
    /** Print with line numbers. */
    public static final int PRINT_LINE_NUMBERS = 0x0004;
    /** Wrap lines on print */
    public static final int PRINT_LINE_WRAP = 0x0008;
    /** Number line numbers from zero */
    public static final int PRINT_NUMBER_FROM_ZERO = 0x0010;
    /** Put line numbers at the end of the line */
    public static final int PRINT_LINE_NUMBER_END = 0x0020;
    
    /*
     * text header display
     */
    /** Style 1 header */
    public static final int PRINT_HEADER1_STYLE = 0x00100000;
    /** Style 2 header */
    public static final int PRINT_HEADER2_STYLE = 0x00200000;
    /** Style 3 header */
    public static final int PRINT_HEADER3_STYLE = 0x00300000;
    /** Style 4 header */
    public static final int PRINT_HEADER4_STYLE = 0x00400000;
    
    /*
     * border styles 
     */
    /** Single line border */
    public static final int PRINT_SINGLE_LINE = 0x01000000;
    /** Double line border */
    public static final int PRINT_DOUBLE_LINE = 0x02000000;
    /** Box line border */
    public static final int PRINT_BOX = 0x03000000;
    /** Shaded box border */
    public static final int PRINT_SHADED_BOX = 0x04000000;
    /** No border */
    public static final int PRINT_BORDER_NONE = 0x05000000;
    
    /*
     * numbering styles
     */
    /** Style 1 page number */
    public static final int PRINT_PAGENUM1_STYLE = 0x10000000;
    /** Style 2 page number */
    public static final int PRINT_PAGENUM2_STYLE = 0x20000000;
    /** Style 3 page number */
    public static final int PRINT_PAGENUM3_STYLE = 0x30000000;
    
    /** Header styles mask */
    public static final int HEADER_STYLE_MASK = 0x00F00000;
    /** Bordering styles mask */
    public static final int BORDER_MASK = 0x0F000000;
    /** Page number styles mask */
    public static final int PAGE_NUMBER_MASK = 0xF0000000;
    /** Mask covering all header options */
    public static final int HEADER_MASK = 0xFFFF0000;
    
    /*
     * Options on how to format the syntax highlighting
     */ 
    
    /** Use syntax highlighting when printing in black and white */
    public static final int SYNTAX_BW = 0x1000;
    /** Use syntax highlighting when printing in color */
    public static final int SYNTAX_COLOR = 0x0800;
    /** Flag for either BW or color syntax highlighting */
    public static final int SYNTAX_STYLE = SYNTAX_BW | SYNTAX_COLOR;

    /** Mask for all syntax highlighting formats */
    public static final int SYNTAX_OPTIONS_MASK = 0x1800;
    
    /** syntax options clear mask */
    public static final int  SYNTAX_OPTIONS_CLEAR_MASK = 0xE7FF;
    
    /** default value for code folding state files LRU cache */
    public static final int CODEFOLDING_MRUFILES_DEFAULT = 50;
    
    /*
     * Options on how to use the text font
     */
    
    /** Print with the body font */
    public static final int TEXT_FONT = 0x8000;
    /** Print with the header font */
    public static final int HEADER_FONT = 0x4000;
    
    /** Mask for all text font format options */
    public static final int FONT_OPTIONS_MASK = 0xE000; 
    
    /** Default print options */
    public static final int DEFAULT_PRINT_OPTIONS = PRINT_HEADER | PRINT_LINE_WRAP | SYNTAX_COLOR | HEADER_FONT | TEXT_FONT
            | PRINT_HEADER1_STYLE | PRINT_DOUBLE_LINE | PRINT_PAGENUM2_STYLE;

    public static boolean isCodeFoldingEnabled() {
        return Prefs.getBooleanPref("Editorcode-folding-enable", true);
    }
    
    public static int getCodeFoldingStateMRUFileCount() {
        return Prefs.getIntegerPref("EditorcodeFoldingStateMRUFilesCount", CODEFOLDING_MRUFILES_DEFAULT);
    }

    public static boolean isDelimMatchingWhileTyping() {
        return KeyboardPrefs.isDelimMatchingWhileTyping();
    }
    
    public static boolean isDelimMatchingWhileMousing() {
        return KeyboardPrefs.isDelimMatchingWhileMousing();
    }
    
    public static int getDelimMatchTypeWhileTyping() {
        return KeyboardPrefs.getDelimMatchTypeWhileTyping();
    }

    public static int getDelimMismatchTypeWhileTyping() {
        return KeyboardPrefs.getDelimMismatchTypeWhileTyping();
    }
    
    public static int getDelimMatchTypeWhileMousing() {
        return KeyboardPrefs.getDelimMatchTypeWhileMousing();
    }

    public static int getDelimMismatchTypeWhileMousing() {
        return KeyboardPrefs.getDelimMismatchTypeWhileMousing();
    }
    
    public static boolean isTabMode() {        
        return Prefs.getBooleanPref("EditorTabMode", true);
    }
    
    public static boolean getShowLineNumbers() {
        return Prefs.getBooleanPref("EditorShowLineNumbers", true);
    }
    
    public static int getSpacesPerTab()
    {
        // Defaults to 4 when unset. EditorPreferences.setSpacesPerTab writes this key.
        return Prefs.getIntegerPref("EditorSpacesPerTab", getDefaultSpacesPerTab());
    }
    
    public static int getDefaultSpacesPerTab()
    {
        return 4;
    }
    
    public static int getSpacesPerIndent(){
        return Prefs.getIntegerPref("EditorSpacesPerIndent", getDefaultSpacesPerIndent());
    }
    
    public static int getDefaultSpacesPerIndent(){
        return 4;
    }
    
    public static MatlabFunctionIndentingScheme getMatlabIndentingScheme() {
        // The internal name is stored, and lookup turns it back into a scheme. MIXED is used when
        // unset.
        return MatlabFunctionIndentingScheme.lookup(Prefs.getStringPref("Editor" + M_FUNCTION_INDENT_TYPE,
                                         getDefaultMFunctionIndentMode().getInternalName()));
    }
    
    public static MatlabFunctionIndentingScheme getDefaultMFunctionIndentMode() {
       return MatlabFunctionIndentingScheme.MIXED;
    }
    
    public static boolean isTabChangedToSpaces()
    {
        // Defaults to true when unset. EditorPreferences.setTabChangedToSpaces writes this same
        // key.
        return Prefs.getBooleanPref("Editor" + TAB_TO_SPACE, getDefaultTabToSpace());
    }
    
    public static boolean getDefaultTabToSpace(){
        return true;
    }
    
    public static boolean isEmacsStyleTab(){
        return Prefs.getBooleanPref("EditorEmacsTab", false );
    }
    
    /** Return the font preference for this component */
    public static Font getFont() {
        // The font is looked up by the bundle's "editor.name" string, so that resource must exist
        // for this to work.
        return FontPrefs.getFontForComponent(BUNDLE.getString("editor.name")); 
    }
    
    private static Coloring getColoringFromPrefs(String key) {
        // No font is given, only the foreground from the key and the current background color.
        return new Coloring(null, Font.PLAIN,
                ColorPrefs.getColorPref(key), ColorPrefs.getBackgroundColor());         
    }
    
    public static Coloring getErrorsColoring() {
        return getColoringFromPrefs(MWSettingsNames.ERRORS);
    }

    /** Return the text font preference for this component */
    public static Coloring getTextColoring() {
        return new Coloring(getFont(), getTextColor(),
                ColorPrefs.getBackgroundColor());
    }
    
    private static Color getColorFromPrefs(String key, boolean syntax) {
        Color color = null;
        // With syntax false the stored color for the key is used. With syntax true the default
        // color is used, ignoring any stored one.
        if (syntax == false) {
            color = ColorPrefs.getColorPref(key);
        } else {
            color = ColorPrefs.getDefaultColor(key);
        }
        return color;
    }
    
    public static Color getCommentColor(boolean syntax) {
        return getColorFromPrefs(MWSettingsNames.COMMENTS, syntax);
    }
    
    public static Color getIncompleteStringColor(boolean syntax) {
        return getColorFromPrefs(MWSettingsNames.UNTERMINATED_STRINGS, syntax);
    }
    
    public static Color getSystemColor(boolean syntax) {
        return getColorFromPrefs(MWSettingsNames.SYSTEM_COMMANDS, syntax);
    }
    
    public static Color getErrorsColor(boolean syntax) {
        return getColorFromPrefs(MWSettingsNames.ERRORS, syntax);
    }
    
    public static Color getKeywordsColor(boolean syntax) {
        return getColorFromPrefs(MWSettingsNames.KEYWORDS, syntax);
    }
    
    public static Color getTextColor() {
        Color textColor = ColorPrefs.getTextColor();
        // On the Mac, replace the system text color with a plain color of the same RGB value
        if(PlatformInfo.isMacintosh() && textColor.equals(SystemColor.textText))
            textColor = new Color(textColor.getRed(),
                    textColor.getGreen(),
                    textColor.getBlue());

        return textColor;
    }
    
    public static Color getStringColor(boolean syntax) {
        return getColorFromPrefs(MWSettingsNames.STRINGS, syntax);
    }
    
    /** Whether MLint should be on or off */
    public static boolean isMLintEnabled(){
        return Prefs.getBooleanPref("Editor" + MLINT_ENABLED, true);
    }

    public static int getMLintUnderlining() {
         // The default is 2 when nothing is stored.
         return Prefs.getIntegerPref("Editor" + MLINT_UNDERLINING, 2);
    }
        
    public static boolean isTextLimitOn() {
        return Prefs.getBooleanPref("Editor" + RIGHT_TEXT_VISIBLE, true);        
    }
    
    public static int getTextLimit()
    {
        return Prefs.getIntegerPref("Editor" + RIGHT_TEXT_LIMIT, DEFAULT_RIGHT_TEXT_LIMIT);
    }
    
    public static int getTextLimitLineWidth()
    {
        return Prefs.getIntegerPref("Editor" + RIGHT_TEXT_LIMIT_LINE_WDITH, DEFAULT_TEXT_LIMIT_LINE_WIDTH);
    }
    
    public static Color getTextLimitLineColor()
    {
        return Prefs.getColorPref("Editor" + RIGHT_TEXT_LIMIT_LINE_COLOR, DEFAULT_TEXT_LIMIT_LINE_COLOR);
    }
    
/**
 * Printing option getters.
 */  
public static boolean isPrintWrapLines() {
	// Each print getter rereads the stored options, so changes apply without restarting.
	return (getPrintOptions() & PRINT_LINE_WRAP) != 0;
}
    
public static boolean isPrintHeader() {
	return (getPrintOptions() & PRINT_HEADER) != 0;
}

public static boolean isPrintLineNumbers() {
	return (getPrintOptions() & PRINT_LINE_NUMBERS) != 0;
}

    /** Get the print options */
    public static int getPrintOptions() {
        // The default is 0x2210C809. Its low 16 bits are 0xC809: header, line wrap, color syntax,
        // header font and text font. The high nibbles give header style 1, double-line border and
        // page number style 2. Style fields are values within a nibble rather than single bits, so
        // they are read with HEADER_STYLE_MASK, BORDER_MASK or PAGE_NUMBER_MASK.
        return Prefs.getIntegerPref("EditorPrintOptions", DEFAULT_PRINT_OPTIONS);
    }
    
	/**
	 * Get the body font based on the font flags
	 * @return the font for the body of the print text
	 */
	public static Font getPrintingBodyFont() {
		// With TEXT_FONT set, the editor font is used. Otherwise the separately stored
		// "EditorTextFont" is used, falling back to the editor font.
		if ((getPrintOptions() & TEXT_FONT) != 0) {
			return getFont();
		} else {
			return FontPrefs.getJavaFont("EditorTextFont", getFont());
		}
	}

	/**
	 * Get the header font based on the font flags
	 * @return the font for the header of the print text
	 */
	public static Font getPrintingHeaderFont() {
		if ((getPrintOptions() & HEADER_FONT) != 0) {
			// With HEADER_FONT set, the header follows the body font and so depends on TEXT_FONT
			// as well.
			return getPrintingBodyFont();
		} else {
			return FontPrefs.getJavaFont("EditorHeaderFont", getFont());
		}
	}
	
	public static Color getHighlightingColor(){
            // This default color is used when no highlight color is stored.
            return PrefsAWT.getColorPref("Editor" + HIGHLIGHT_LINES, 
                    new Color(0xfc, 0xfc, 0xdc));
	}
        
        /* 
         * Caret row highlighting
         */
        
        public static boolean isHighlightCaretRow(){
            // Caret-row highlighting is off unless it has been turned on.
            return Prefs.getBooleanPref("Editor" + HIGHLIGHT_CARET_ROW, false);
        }
        
        public static Color getHighlightCaretRowColor(){
           return PrefsAWT.getColorPref("Editor" + HIGHLIGHT_CARET_ROW_COLOR, 
                    new Color(0xde, 0xee, 0xd8));
        }
}
