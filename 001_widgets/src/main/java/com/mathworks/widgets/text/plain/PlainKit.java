/*
 * Base editor kit for plain text that tokenizes with the library's PlainSyntax. Its initializer
 * installs the plain token context with empty screen colorings, but only when the settings map is
 * built for PlainKit.class itself.
 */
package com.mathworks.widgets.text.plain;

import com.mathworks.widgets.text.MWKit;
import com.mathworks.widgets.text.simscape.SimscapeSettingsInitializer;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.text.Document;

import org.netbeans.editor.Settings;
import org.netbeans.editor.Syntax;
import org.netbeans.editor.ext.plain.PlainSyntax;

public abstract class PlainKit extends MWKit {
    public static final String PLAIN_MIME_TYPE = "text/txt-MATLAB";

    /**
     * initializers
     */
    private static final Settings.Initializer[] sInitializers = new Settings.Initializer[]{new SimscapeSettingsInitializer(PlainKit.class)};

    /**
     * Returns a read-only list view over the shared initializer array, so callers cannot add or
     * remove initializers.
     */
    public static List<Settings.Initializer> getInitializers() {
        return Collections.unmodifiableList(Arrays.asList(sInitializers));
    }

    public Syntax createSyntax(Document doc) {
        return new PlainSyntax();
    }
}
