/*
 * An abstract editor kit for C/C++ text. It plugs the NetBeans C/C++ syntax, syntax support and a
 * CCFormatter into MWKit and adds the // comment actions. getInitializers exposes a read-only list
 * holding one settings initializer bound to CCKit.class.
 */
package com.mathworks.widgets.text.cplusplus;

import com.mathworks.widgets.text.MWKit;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.text.Document;
import javax.swing.text.TextAction;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Formatter;
import org.netbeans.editor.Settings;
import org.netbeans.editor.Syntax;
import org.netbeans.editor.SyntaxSupport;
import org.netbeans.modules.cnd.editor.cplusplus.CCSyntax;
import org.netbeans.modules.cnd.editor.spi.cplusplus.CCSyntaxSupport;

abstract public class CCKit extends MWKit {

    public static List<Settings.Initializer> getInitializers() {
        // The result is an unmodifiable view over the static array, so callers cannot add or
        // remove initializers.
        return Collections.unmodifiableList(Arrays.asList(sInitializers));
    }

    private static final Settings.Initializer[] sInitializers = {new CCSettingsInitializer(CCKit.class)};

    public Syntax createSyntax(Document doc) {
        return new CCSyntax();
    }

    protected Action[] createActions() {
        return (TextAction.augmentList(super.createActions(),
                MWKit.createSlashSlashCommentActions()));
    }

    public SyntaxSupport createSyntaxSupport(BaseDocument doc) {
        return new CCSyntaxSupport(doc);
    }

    public Formatter createFormatter() {
        // The formatter is keyed to getClass(), the concrete subclass, not to CCKit.
        return new CCFormatter(getClass());
    }
}
