package com.mathworks.widgets.text.vhdl;

import com.mathworks.widgets.text.MWKit;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.text.Document;

import org.netbeans.editor.Settings;
import org.netbeans.editor.Syntax;

/**
 * Abstract base kit for VHDL editors in MATLAB
 */
public abstract class VHDLKit extends MWKit {

    /**
     * One initializer instance is shared by every VHDL kit and handed out through getInitializers.
     */
    private static final Settings.Initializer[] sInitializers = new Settings.Initializer[]{new VHDLSettingsInitializer()};

    /**
     * Returns syntax support for VHDL.
     */
    @Override
    public Syntax createSyntax(Document doc) {
        return new VHDLSyntax();
    }

    /**
     * Returns a list of VHDL-specific settings initializers.
     *
     * @see org.netbeans.editor.Settings#addInitializer
     */
    public static List<Settings.Initializer> getInitializers() {
        // The unmodifiable wrapper stops callers from calling set() on the list, which would
        // otherwise write through to the shared array.
        return Collections.unmodifiableList(Arrays.asList(sInitializers));
    }
}
