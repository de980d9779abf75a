/*
 * Base editor kit for XML: it plugs the NetBeans XML syntax, the XML syntax support and the
 * indenting-aware MWXMLFormatter into MWKit. It also exposes the settings initializer that fills
 * the XML settings for XMLKit.class.
 */
package com.mathworks.widgets.text.xml;

import com.mathworks.widgets.text.MWKit;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.text.Document;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Formatter;
import org.netbeans.editor.Settings;
import org.netbeans.editor.Syntax;
import org.netbeans.editor.SyntaxSupport;
import org.netbeans.modules.xml.text.syntax.XMLDefaultSyntax;
import org.netbeans.modules.xml.text.syntax.XMLSyntaxSupport;

/**
 * Abstract base kit for XML editors in MATLAB
 */
public abstract class XMLKit extends MWKit {

    /**
     * The initializer is registered against XMLKit.class exactly, and MWXMLSettingsInitializer
     * fills its map only when the kit class passed in is that same class.
     */
    private static final Settings.Initializer[] sInitializers = new Settings.Initializer[]{new MWXMLSettingsInitializer(XMLKit.class)};

    /**
     * Returns a list of XML-specific settings initializers.
     *
     * @see org.netbeans.editor.Settings#addInitializer
     */
    public static List<Settings.Initializer> getInitializers() {
        return Collections.unmodifiableList(Arrays.asList(sInitializers));
    }
    
    public Formatter createFormatter() {
        // getClass() returns the concrete subclass, such as the anonymous kit from XMLLanguage, so
        // the formatter reads the indenting-type setting for that class.
        return new MWXMLFormatter(getClass());
    }

    /**
     * Returns syntax support for XML.
     */
    @Override
    public Syntax createSyntax(Document doc) {
        return new XMLDefaultSyntax();
    }

    /**
     * Create the syntax support
     */
    public SyntaxSupport createSyntaxSupport(BaseDocument doc) {
        return new XMLSyntaxSupport(doc);
    }
}
