/*
 * Maps each TLC token's numeric ID to a screen coloring built from editor preference colors;
 * TLCSettingsInitializer uses it when filling the settings map for TLCKit. Only the foreground is
 * set, and font and background stay null so defaults apply. IDs without a case, including 10, fall
 * to the preferences' error coloring.
 */
package com.mathworks.widgets.text.tlc;

import com.mathworks.widgets.text.EditorPrefsAccessor;
import com.mathworks.widgets.text.MWSettingsDefaults;

import org.netbeans.editor.Coloring;
import org.netbeans.editor.SettingsDefaults;
import org.netbeans.editor.SettingsUtil;
import org.netbeans.editor.TokenCategory;
import org.netbeans.editor.TokenContextPath;

public class TLCSettingsDefaults extends MWSettingsDefaults {
    public static class TLCTokenColoringInitializer extends SettingsUtil.TokenColoringInitializer {
        public TLCTokenColoringInitializer() {
            super(TLCTokenContext.context);
        }

        /**
         * @return a Coloring instance either to be passed directly to the
         *         standard coloring map setting or a Evaluator instance
         *         that through its evaluate() method returns a Coloring
         *         instance composed for the given parameters
         */
        public Object getTokenColoring(TokenContextPath tokenContextPath,
                TokenCategory tokenIDOrCategory,
                boolean printingSet) {
           
            Object coloring = null;

            // For the printing set no case runs, and the method returns null.
            if(!printingSet) {
                // IDs 2 and 5 share the command color, 3 and 4 the comment color, 8 and 9 the
                // string color, and 7 and 11 the token expansion color. For example, ID 4 yields
                // Coloring(null, comment color, null).
                switch (tokenIDOrCategory.getNumericID()) {
                    case 2:
                        // The preference color is read at the moment this runs, and the new
                        // Coloring keeps that value.
                        coloring = new Coloring(null, EditorPrefsAccessor.getTLCCommandColor(), null);
                        break;
                    case 3:
                        coloring = new Coloring(null, EditorPrefsAccessor.getTLCCommentColor(), null);
                        break;
                    case 4:
                        coloring = new Coloring(null, EditorPrefsAccessor.getTLCCommentColor(), null);
                        break;
                    case 5:
                        coloring = new Coloring(null, EditorPrefsAccessor.getTLCCommandColor(), null);
                        break;
                    case 6:
                        // do not set colors, keep default
                        coloring = SettingsDefaults.emptyColoring;
                        break;
                    case 7:
                        coloring = new Coloring(null, EditorPrefsAccessor.getTLCTokenExpansionColor(), null);
                        break;
                    case 8:
                        coloring = new Coloring(null, EditorPrefsAccessor.getTLCCStringColor(), null);
                        break;
                    case 9:
                        coloring = new Coloring(null, EditorPrefsAccessor.getTLCCStringColor(), null);
                        break;
                    case 11:
                        coloring = new Coloring(null, EditorPrefsAccessor.getTLCTokenExpansionColor(), null);
                        break;
                    // Any other ID, for example 1 or 10, gets the error coloring from preferences.
                    default:
                        coloring = EditorPrefsAccessor.getErrorsColoring();
                        break;
                }    
            }    
            return coloring;
        }    
    }
}
