/*
 * Supplies the editor's Verilog token colors. The initializer is bound to the Verilog token
 * context and maps a token category's numeric ID to a Coloring whose foreground comes from
 * EditorPrefsAccessor. Printing requests get null. IDs 6 and 9 get the empty coloring, and any ID
 * not listed gets the error coloring.
 */
package com.mathworks.widgets.text.verilog;

import com.mathworks.widgets.text.EditorPrefsAccessor;
import com.mathworks.widgets.text.MWSettingsDefaults;

import org.netbeans.editor.Coloring;
import org.netbeans.editor.SettingsDefaults;
import org.netbeans.editor.SettingsUtil;
import org.netbeans.editor.TokenCategory;
import org.netbeans.editor.TokenContextPath;

public class VerilogSettingsDefaults extends MWSettingsDefaults {
    
    /** Init the coloring for this kit */
    public static class VerilogTokenColoringInitializer
        extends SettingsUtil.TokenColoringInitializer {
        
        public VerilogTokenColoringInitializer() {
            super(VerilogTokenContext.context);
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
                // the foreground is set: the font and background arguments are null and stay
                // unset.
                switch (tokenCategory.getNumericID()) {
                    // IDs 2 and 3 share the same comment color.
                    case 2:
                        retColoring = new Coloring(null, 
                            EditorPrefsAccessor.getVerilogCommentColor(), null);
                        break;
                    case 3:
                        retColoring = new Coloring(null, 
                            EditorPrefsAccessor.getVerilogCommentColor(), null);
                        break;
                    case 4:
                        retColoring = new Coloring(null, 
                             EditorPrefsAccessor.getVerilogStringColor(), null);
                        break;
                    case 6:
                        // The empty coloring leaves this category's appearance unchanged.
                        retColoring = SettingsDefaults.emptyColoring;
                        break;
                    case 7:
                        retColoring = new Coloring(null, 
                             EditorPrefsAccessor.getVerilogKeywordColor(), null);
                        break;
                    case 8:
                        retColoring = new Coloring(null, 
                            EditorPrefsAccessor.getVerilogOperatorColor(), null);
                        break;
                    case 9:
                        retColoring = SettingsDefaults.emptyColoring;
                        break;
                    // Any ID not matched above, for example 1 or 5, is shown with the error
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
