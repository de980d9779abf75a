/*
 * Abstract editor kit for SIMSCAPE_MIME_TYPE that tokenizes with PlainSyntax. Its single
 * initializer updates settings only when asked about SimscapeKit.class itself, not about
 * subclasses.
 */
package com.mathworks.widgets.text.simscape;

import com.mathworks.widgets.text.MWKit;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.text.Document;

import org.netbeans.editor.Settings;
import org.netbeans.editor.Syntax;
import org.netbeans.editor.ext.plain.PlainSyntax;

public abstract class SimscapeKit extends MWKit {
    public static final String SIMSCAPE_MIME_TYPE = "text/ssc-MATLAB";

    /**
     * initializers
     */
    private static final Settings.Initializer[] sInitializers = new Settings.Initializer[]{new SimscapeSettingsInitializer(SimscapeKit.class)};

    /**
     * Read-only list view; every caller shares the one initializer instance.
     */
    public static List<Settings.Initializer> getInitializers() {
        return Collections.unmodifiableList(Arrays.asList(sInitializers));
    }

    public Syntax createSyntax(Document doc) {
        return new PlainSyntax();
    }
}
