/*
 * Collects default values for editor settings as static constants. Many are read once from
 * EditorPrefsAccessor during class initialization, so they reflect preferences as they were when
 * the class loaded. Others are fixed literals, values derived from those reads, or look-and-feel
 * and system colours. Other classes read them directly; for example, the above-lines draw layer
 * uses defaultCellBreak_CodeFold_Color.
 */
package com.mathworks.widgets.text;

import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.GraphicsUtils;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.widgets.STPPrefsManager;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.SystemColor;

import javax.swing.UIManager;

import org.netbeans.editor.Acceptor;
import org.netbeans.editor.Coloring;

public class MWSettingsDefaults
{
    /**
     * Read once during class initialization; later preference changes do not update these fields.
     */
    public static final Boolean defaultEmacsSmartTab = EditorPrefsAccessor.isEmacsStyleTab();
    public static final Boolean defaultMWMatchBraceOnKeyOption = EditorPrefsAccessor.isDelimMatchingWhileTyping();
    public static final Boolean defaultMWMatchBraceOnArrowOption = EditorPrefsAccessor.isDelimMatchingWhileMousing();
    public static final Integer defaultMWMatchBraceKeyAction = EditorPrefsAccessor.getDelimMatchTypeWhileTyping();
    public static final Integer defaultMWMismatchBraceKeyAction = EditorPrefsAccessor.getDelimMismatchTypeWhileTyping();
    public static final Integer defaultMWMatchBraceArrowAction = EditorPrefsAccessor.getDelimMatchTypeWhileMousing();
    public static final Integer defaultMWMismatchBraceArrowAction = EditorPrefsAccessor.getDelimMismatchTypeWhileMousing();
    public static final Font defaultFont = EditorPrefsAccessor.getFont();
    public static final Coloring defaultCommentColoring = EditorPrefsAccessor.getCommentColoring();
    public static final Coloring defaultIncompleteStringColoring = EditorPrefsAccessor.getIncompleteStringColoring();
    public static final Coloring defaultSystemColoring = EditorPrefsAccessor.getSystemColoring();
    public static final Coloring defaultErrorsColoring = EditorPrefsAccessor.getErrorsColoring();
    public static final Coloring defaultKeywordsColoring = EditorPrefsAccessor.getKeywordsColoring();
    public static final Coloring defaultTextColoring = EditorPrefsAccessor.getTextColoring();
    public static final Coloring defaultStringColoring = EditorPrefsAccessor.getStringColoring();
    /**
     * Derived from the text coloring and the printing body font. It must stay below
     * defaultTextColoring, because static fields initialise in textual order and it would see null
     * otherwise.
     */
    public static final Coloring defaultTextPrintingColoring = STPPrefsManager.computePrintingColoring(defaultTextColoring, EditorPrefsAccessor.getPrintingBodyFont());
    public static final Boolean defaultExpandTabs = Boolean.TRUE;
    public static final Integer defaultTabSize = new Integer(8);
    public static final Integer defaultShiftWidth = new Integer(4);
    public static final Integer defaultTextLimitWidth = new Integer(EditorPrefsAccessor.getTextLimit());
    public static final Boolean defaultTextLimitLineVisible = new Boolean(EditorPrefsAccessor.isTextLimitOn());
    /**
     * A snapshot at class load. The desktop-hints listener in MWEditorUI updates the
     * rendering-hints setting, not this field.
     */
    public static final RenderingHints defaultRenderingHints = GraphicsUtils.getAntialiasingRenderingHints();
    public static final Acceptor defaultIdentifierAcceptor = new Acceptor() {
        public final boolean accept(char ch) {
            // Accepts any character allowed after the first in a Unicode identifier, such as
            // letters, digits and '_'. It rejects '.'.
            return Character.isUnicodeIdentifierPart(ch);
        }
    };
    public static final Boolean defaultHighlightCaretRow = new Boolean(EditorPrefsAccessor.isHighlightCaretRow());
    public static final Color defaultHighlightCaretRowBackColor = EditorPrefsAccessor.getHighlightCaretRowColor();
    /**
     * Sets only a background and depends on the colour field declared just above it.
     */
    public static final Coloring defaultHighlightCaretRowColoring = new Coloring(null, null, defaultHighlightCaretRowBackColor);
    public static final Boolean defaultCaretSimpleMatchBrace = Boolean.FALSE;
    public static final Integer defaultLineBatchSize = new Integer(20);
    public static final Coloring defaultMWInFocusSelectionColor = new Coloring(null, ColorUtils.getSelectionForegroundColor(), ColorUtils.getSelectionBackgroundColor());
    /**
     * Fixed colours, unlike the in-focus selection, which takes its colours from ColorUtils.
     */
    public static final Coloring defaultMWOutofFocusSelectionColor = new Coloring(null, SystemColor.black, Color.lightGray);
    /**
     * Look-and-feel colours captured at class load; a later change of look and feel does not
     * update them.
     */
    private static final Color sPanelColor = UIManager.getColor("control"); 
	private static final Color sTextColor = UIManager.getColor("controlText"); 
    public static final Color defaultLineNumberBackColor = sPanelColor;
    public static final Color defaultLineNumberForeColor = sTextColor;
    public static final Coloring defaultLineNumberColoring = new Coloring(null, defaultLineNumberForeColor, defaultLineNumberBackColor);
	public static final Color defaultHighlightSearchForeColor = Color.black;
	public static final Color defaultHighlightSearchBackColor = new Color(255, 255, 128);
	public static final Coloring defaultHighlightSearchColoring = new Coloring(null, defaultHighlightSearchForeColor, defaultHighlightSearchBackColor);
	/**
	 * The same Coloring object as the in-focus selection, not a copy.
	 */
	public static final Coloring defaultIncSearchColoring = defaultMWInFocusSelectionColor;
	public static final Insets defaultScrollFindInsets = new Insets(-10, 5, -90, 5);
    public static final Boolean defaultStatusBarVisible = Boolean.FALSE;

	/**
	 * Three distinct print style codes.
	 */
	public static final int PRINTSTYLE_BW = 1;
    public static final int PRINTSTYLE_COLOR = 2;
    public static final int PRINTSTYLE_STYLED = 3;
    
    public static final boolean defaultShowLineNumbers = EditorPrefsAccessor.getShowLineNumbers();
    public static final int defaultSpacesPerIndent = EditorPrefsAccessor.getSpacesPerIndent();
    /**
     * Boxed, unlike the int spaces-per-indent default above it.
     */
    public static final Integer defaultSpacesPerTab = new Integer(EditorPrefsAccessor.getSpacesPerTab());
    public static final boolean defaultTabToSpace = EditorPrefsAccessor.isTabChangedToSpaces();
    public static final boolean defaultSyntaxHighlighting = EditorPrefsAccessor.isMSyntaxHighlightingEnabled();
    public static final Coloring defaultHighlightLines = new Coloring(null, null, EditorPrefsAccessor.getHighlightingColor());
    /**
     * The caret blink rate is read from MJUtilities once, during class initialization.
     */
    public static final Integer defaultCaretBlinkRate = new Integer(MJUtilities.getCaretBlinkRate());
    public static final String defaultCaretTypeInsertMode = "thin-line-caret";
    /**
     * This grey is shared by the code-folding coloring below and by the above-lines draw layer.
     */
    public static final Color defaultCellBreak_CodeFold_Color = new Color(168,168,168);
    /**
     * Sets only the foreground.
     */
    public static final Coloring defaultCodeFoldingColoring = new Coloring(null, defaultCellBreak_CodeFold_Color, null);
}
