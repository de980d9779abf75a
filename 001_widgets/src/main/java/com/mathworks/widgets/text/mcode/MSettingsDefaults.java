/*
 * Supplies the M editor kit's defaults: a token coloring initializer that maps token categories to
 * colors from the editor preferences, and constants that MSettingsInitializer copies into the
 * kit's settings map. The preference-derived constants are read once when the class is
 * initialized, so later preference changes do not alter them. The coloring, by contrast, reads the
 * preferences each time a category's coloring is requested.
 */
package com.mathworks.widgets.text.mcode;

import com.mathworks.widgets.STPPrefsManager;
import com.mathworks.widgets.text.EditorPrefsAccessor;
import com.mathworks.widgets.text.MWSettingsDefaults;

import org.netbeans.editor.Acceptor;
import org.netbeans.editor.AcceptorFactory;
import org.netbeans.editor.Coloring;
import org.netbeans.editor.Settings;
import org.netbeans.editor.SettingsDefaults;
import org.netbeans.editor.SettingsUtil;
import org.netbeans.editor.TokenCategory;
import org.netbeans.editor.TokenContextPath;

public class MSettingsDefaults extends MWSettingsDefaults
                            
{
    public MSettingsDefaults()
    {
    }
    
    /**
     * For screen colorings, one fixed set of category IDs always gets no coloring, and another set
     * gets a foreground color from its preference while syntax highlighting is on and no coloring
     * while it is off. Any other ID returns null, and for the printing set every category gets the
     * shared print evaluator.
     */
    public static class MTokenColoringInitializer extends SettingsUtil.TokenColoringInitializer 
    {
        Settings.Evaluator printingEvaluator;
        
        public MTokenColoringInitializer()
        {
            // The initializer is bound to MTokenContext.context, so it covers that context's token
            // categories.
            super(MTokenContext.context);
            // The evaluator is fetched once per initializer and returned for every printing
            // request.
            printingEvaluator = STPPrefsManager.getPrintColoringEvaluator();
        }

        public Object getTokenColoring(TokenContextPath tokenContextPath, TokenCategory tokenCategory, boolean printingSet)
        {
            if (!printingSet) {
                switch (tokenCategory.getNumericID()) {

                // Categories that are never colored
                case 40:
                case 100:
                case 116:
                case 334:
                case 339:
                    return SettingsDefaults.emptyColoring;
                case 335:
                    return SettingsDefaults.emptyColoring;
                case 44:
                    if (!EditorPrefsAccessor.isMSyntaxHighlightingEnabled())
                        return SettingsDefaults.emptyColoring;
                    // Only the foreground color is set; the font and background stay null.
                    return new Coloring(null, EditorPrefsAccessor.getStringColor(false), null);
                case 105:
                case 106:
                case 107:
                case 108:
                case 109:
                case 110:
                    if (!EditorPrefsAccessor.isMSyntaxHighlightingEnabled())
                        return SettingsDefaults.emptyColoring;
                    return new Coloring(null, EditorPrefsAccessor.getCommentColor(false), null);
                case 337:
                    if (!EditorPrefsAccessor.isMSyntaxHighlightingEnabled())
                        return SettingsDefaults.emptyColoring;
                    return new Coloring(null, EditorPrefsAccessor.getIncompleteStringColor(false), null);
                case 333:
                    if (!EditorPrefsAccessor.isMSyntaxHighlightingEnabled())
                        return SettingsDefaults.emptyColoring;
                    return new Coloring(null, EditorPrefsAccessor.getKeywordsColor(false), null);
                case 122:
                    if (!EditorPrefsAccessor.isMSyntaxHighlightingEnabled())
                        return SettingsDefaults.emptyColoring;
                    return new Coloring(null, EditorPrefsAccessor.getErrorsColor(false), null);
                case 338:
                    if (!EditorPrefsAccessor.isMSyntaxHighlightingEnabled())
                        return SettingsDefaults.emptyColoring;
                    return new Coloring(null, EditorPrefsAccessor.getSystemColor(false), null);
                default:
                    return null;
                }
            } else {
                return printingEvaluator;
            }
        }
    }
    
    /**
     * This and the other preference-derived defaults below are captured when the class is loaded.
     */
    public static final String defaultFunctionIndentingType = EditorPrefsAccessor.getMFunctionIndentMode();
    
    public static final Boolean defaultMLintDisplay = EditorPrefsAccessor.isMLintEnabled();
    public static final int defaultMLintUnderlining = EditorPrefsAccessor.getMLintUnderlining();
    
    public static final String defaultFormattingType = EditorPrefsAccessor.getMFormattingType();
    
    public static final Acceptor defaultAbbrevResetAcceptor = AcceptorFactory.NON_JAVA_IDENTIFIER;
            
    /**
     * Word matching is case-sensitive by default.
     */
    public static final Boolean defaultWordMatchMatchCase = Boolean.TRUE;

    public static final Boolean M_DEFAULT_CODEFOLDING_ENABLE = EditorPrefsAccessor.isCodeFoldingEnabled();
    
    /**
     * One space-separated string of words, stored under the "word-match-static-words" setting.
     */
    public static final String defaultWordMatchStaticWords = "Exception IntrospectionException FileNotFoundException IOException ArrayIndexOutOfBoundsException ClassCastException ClassNotFoundException CloneNotSupportedException NullPointerException NumberFormatException SQLException IllegalAccessException IllegalArgumentException"; 
}
