/*
 * Abstract editor kit for TLC text that tokenizes with TLCSyntax. It publishes one shared settings
 * initializer, which applies TLC token colors and the TLC token context to TLCKit.class.
 */
package com.mathworks.widgets.text.tlc;

import com.mathworks.widgets.text.MWKit;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.text.Document;

import org.netbeans.editor.Settings;
import org.netbeans.editor.Syntax;

public abstract class TLCKit extends MWKit {
    public static final String TLC_MIME_TYPE = "text/tlc-MATLAB";

    private static final Settings.Initializer[] sInitializers = new Settings.Initializer[]{new TLCSettingsInitializer()};

    public Syntax createSyntax(Document doc) {
        return new TLCSyntax();
    }

    /**
     * Read-only list view over the shared array.
     */
    public static List<Settings.Initializer> getInitializers() {
        return Collections.unmodifiableList(Arrays.asList(sInitializers));
    }
}
