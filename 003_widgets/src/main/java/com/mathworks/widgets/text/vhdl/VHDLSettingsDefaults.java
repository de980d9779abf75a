/*
 * Supplies the editor's VHDL token colors. The initializer is bound to the VHDL token context and
 * maps a token category's numeric ID to a Coloring whose foreground comes from
 * EditorPrefsAccessor. Printing requests get null. IDs 5 and 8 get the empty coloring, and any ID
 * not listed gets the error coloring.
 */
package com.mathworks.widgets.text.vhdl;

import com.mathworks.widgets.text.EditorPrefsAccessor;
import com.mathworks.widgets.text.MWSettingsDefaults;

import org.netbeans.editor.Coloring;
import org.netbeans.editor.SettingsDefaults;
import org.netbeans.editor.SettingsUtil;
import org.netbeans.editor.TokenCategory;
import org.netbeans.editor.TokenContextPath;

public class VHDLSettingsDefaults extends MWSettingsDefaults {
    
    /** Init the coloring for this kit */
    public static class VHDLTokenColoringInitializer
        extends SettingsUtil.TokenColoringInitializer {
        
        public VHDLTokenColoringInitializer() {
            super(VHDLTokenContext.context);
        }
        
        public Object getTokenColoring(TokenContextPath tokenContextPath,
                TokenCategory tokenCategory, boolean printingSet) {
            
            // No print colorings are defined here; every category returns null for the printing
            // set.
            if (printingSet) {
                return null;
            } else {
                // Non-printing coloring
                Coloring retColoring = null;
                
                // Each call builds new Coloring objects from the current preference colors. Only
                // the foreground is set, and the font and background stay null.
                switch (tokenCategory.getNumericID()) {
                    case 2:
                        retColoring = new Coloring(null, 
                                EditorPrefsAccessor.getVHDLCommentColor(), null);
                        break;
                    case 3:
                        retColoring = new Coloring(null, 
                                EditorPrefsAccessor.getVHDLStringColor(), null);
                        break;
                    case 5:
                        // The empty coloring leaves this category's appearance unchanged.
                        retColoring = SettingsDefaults.emptyColoring;
                        break;
                    case 6:
                        retColoring = new Coloring(null, 
                                EditorPrefsAccessor.getVHDLKeywordColor(), null);
                        break;
                    case 7:
                        retColoring = new Coloring(null, 
                                EditorPrefsAccessor.getVHDLOperatorColor(), null);
                        break;
                    case 8:
                        retColoring = SettingsDefaults.emptyColoring;
                        break;
                    // Any ID not matched above, for example 1 or 4, is shown with the error
                    // coloring.
                    default:
                        // use error coloring 
                        retColoring = EditorPrefsAccessor.getErrorsColoring();
                }
                return retColoring;
            }
        }
    }
    
}
