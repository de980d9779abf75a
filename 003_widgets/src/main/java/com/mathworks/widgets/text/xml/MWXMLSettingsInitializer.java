package com.mathworks.widgets.text.xml;

import com.mathworks.widgets.text.MWTokenColoringInitializer;

import java.util.Map;
import java.util.TreeMap;

import org.netbeans.editor.Acceptor;
import org.netbeans.editor.AcceptorFactory;
import org.netbeans.editor.Coloring;
import org.netbeans.editor.Settings;
import org.netbeans.editor.SettingsDefaults;
import org.netbeans.editor.SettingsUtil;
import org.netbeans.editor.TokenCategory;
import org.netbeans.editor.TokenContext;
import org.netbeans.modules.xml.text.api.XMLDefaultTokenContext;

/**
 * derived from XMLSettingsInitializer
 */
public class MWXMLSettingsInitializer extends Settings.AbstractInitializer {
    /**
     * The version-unique name of this initializer.
     */
    public static final String NAME = "xml-settings-initializer";
    
    /**
     * Settings are applied only when updateSettingsMap receives exactly this class; the == check
     * does not match subclasses.
     */
    private final Class<?> fXmlKitClass;

    /**
     * Creates an initializer for the given XML editor kit class
     */
    public MWXMLSettingsInitializer(Class<?> xmlKitClass) {
        super(NAME);
        fXmlKitClass = xmlKitClass;
    }

    /**
     * Checks for the specific class and puts the XML settings into the map.
     */
    @Override
    public void updateSettingsMap(Class kitClass, Map settingsMap) {
        if (kitClass == fXmlKitClass) {
            // Token colorings
            new MWXMLSettingsInitializer.XMLTokenColoringInitializer().updateSettingsMap(kitClass, settingsMap);

            settingsMap.put("abbrev-map", getXMLAbbrevMap());
            SettingsUtil.updateListSetting(settingsMap, "token-context-list",
                    new TokenContext[]{
                        XMLDefaultTokenContext.context
                    }
            );
            settingsMap.put("identifier-acceptor", getXMLIdentifierAcceptor());
            settingsMap.put("abbrev-reset-acceptor", getXMLAbbreviationAcceptor());
        }
    }

    /**
     * Return default map for abbreviations for xml.
     */
    static Map<String, String> getXMLAbbrevMap() {
        // A TreeMap keeps the abbreviations sorted by key. A new map is built on every call, so
        // callers may change it freely.
        Map abbrevMap = new TreeMap<String, String>();
        abbrevMap.put("?xm", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"); // NOI18N
        abbrevMap.put("!do", "<!DOCTYPE "); // NOI18N
        // In these expansions '|' marks where the caret is placed after expansion.
        abbrevMap.put("!cd", "<![CDATA[|]]>"); // NOI18N
        abbrevMap.put("!at", "<!ATTLIST |>"); // NOI18N
        abbrevMap.put("!el", "<!ELEMENT |>"); // NOI18N
        abbrevMap.put("!en", "<!ENTITY |>"); // NOI18N
        abbrevMap.put("pu", "PUBLIC \"|\""); // NOI18N
        abbrevMap.put("sy", "SYSTEM \"|\""); // NOI18N
        return abbrevMap;
    }

    /**
     * Maps XML token categories to the colors of XMLSyntaxHighlighting
     */
    private static class XMLTokenColoringInitializer extends MWTokenColoringInitializer {

        XMLTokenColoringInitializer() {
            super(XMLSyntaxHighlighting.INSTANCE);
        }

        /**
         * Implemented by subclasses to return the token coloring for the particular category.
         */
        @Override
        public Coloring doGetTokenColoring(TokenCategory tokenCategory) {
            // numeric ids of the XMLDefaultTokenContext token categories
            int i = tokenCategory.getNumericID();
            // Each id returns the current color of the named highlighting color, so preference
            // changes apply on the next call. Ids 13 to 16 share the processing-instruction color.
            // Ids 1, 2 and any id not listed get the empty coloring.
            switch (i) {
                case 6:
                    return new Coloring(null, XMLSyntaxHighlighting.OPERATOR.getCurrentColor(), null); // NOI18N
                case 11:
                    return new Coloring(null, XMLSyntaxHighlighting.CHARACTER.getCurrentColor(), null); // NOI18N
                case 4:
                    return new Coloring(null, XMLSyntaxHighlighting.TAG.getCurrentColor(), null); // NOI18N
                case 5:
                    return new Coloring(null, XMLSyntaxHighlighting.ARGUMENT.getCurrentColor(), null); // NOI18N
                case 7:
                    return new Coloring(null, XMLSyntaxHighlighting.VALUE.getCurrentColor(), null); // NOI18N
                case 8:
                    return new Coloring(null, XMLSyntaxHighlighting.BLOCK_COMMENT.getCurrentColor(), null); // NOI18N
                case 13:
                case 14:
                case 15:
                case 16:
                    return new Coloring(null, XMLSyntaxHighlighting.PROCESSING_INSTRUCTION.getCurrentColor(), null); // NOI18N
                case 17:
                    return new Coloring(null, XMLSyntaxHighlighting.CDATA.getCurrentColor(), null); // NOI18N
                case 10:
                    return new Coloring(null, XMLSyntaxHighlighting.DECLARATION.getCurrentColor(), null); // NOI18N
                case 3:
                    return new Coloring(null, XMLSyntaxHighlighting.ERROR.getCurrentColor(), null); // NOI18N
                case 1:
                    return SettingsDefaults.emptyColoring;
                case 2:
                    return SettingsDefaults.emptyColoring;
            }
            return SettingsDefaults.emptyColoring;
        }
    }

    /**
     * Acceptor for the web identifiers ([a-zA-Z]* including '.' characters)
     * @return instance of Acceptor
     */
    static Acceptor getXMLIdentifierAcceptor() {
        return new Acceptor() {
            @Override
            public boolean accept(char ch) {
                // Whitespace, markup delimiters, slashes and quotes end an identifier; every other
                // character, including '.', ':' and '-', is accepted.
                switch (ch) {
                    case ' ':   // NOI18N
                    case '\t':  // NOI18N
                    case '\n':  // NOI18N
                    case '\r':  // NOI18N
                    case '<':   // NOI18N
                    case '>':   // NOI18N
                    case '&':   // NOI18N
                    case '/':   // NOI18N
                    case '\\':  // NOI18N
                    case '\'':  // NOI18N
                    case '"':   // NOI18N
                        return false;
                }
                return true;
            }
        };
    }

    /**
     * Acceptor which allows non-XML identifiers
     */
    static Acceptor getXMLAbbreviationAcceptor() {
        return new Acceptor() {
            @Override
            public boolean accept(char ch) {
                // Excluding '!' and '?' lets abbreviations such as "?xm" and "!do" be typed
                // without resetting the abbreviation.
                return AcceptorFactory.NON_JAVA_IDENTIFIER.accept(ch) && (ch != '!') && (ch != '?');
            }
        };
    }
}
