/*
 * Builds the editor settings for one XML kit class: token colorings, an abbreviation map, the XML
 * token context, and two character acceptors. The acceptors decide what counts as part of an
 * identifier and what ends an abbreviation. updateSettingsMap does this work only when the class
 * it is given is the exact class passed to the constructor. For colorings, printing uses the
 * shared print evaluator. On screen, tokens get per-token preference colors when XML highlighting
 * is on, and the empty coloring otherwise.
 */
package com.mathworks.widgets.text.xml;

import com.mathworks.widgets.STPPrefsManager;
import com.mathworks.widgets.text.EditorPrefsAccessor;

import java.awt.Font;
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
import org.netbeans.editor.TokenContextPath;
import org.netbeans.modules.xml.text.api.XMLDefaultTokenContext;

public class MWXMLSettingsInitializer extends Settings.AbstractInitializer {
    /**
     * Creates new initializer.
     *
     * @param kitClass the xml documents kit class
     * @see com.mathworks.widgets.text.xml.XMLKit
     */
    public MWXMLSettingsInitializer(Class kitClass) {
        super(NAME);
        this.xmlKitClass = kitClass;
    }

    public void updateSettingsMap(Class kitClass, Map settingsMap) {
        // Identity check against the constructor's class; other kits, including subclasses, are
        // left untouched.
        if (kitClass == xmlKitClass) {
            // initialize settings defaults for token coloring
            (new XMLTokenColoringInitializer()).updateSettingsMap(kitClass, settingsMap);
            // abbreviation map
            settingsMap.put("abbrev-map", getXMLAbbrevMap());
            // install XML token context into settings map
            SettingsUtil.updateListSetting(settingsMap,
                    "token-context-list",
                    new TokenContext[]{XMLDefaultTokenContext.context});

            // Both acceptors are new anonymous instances on every update; they hold no state.
            settingsMap.put("identifier-acceptor", getXMLIdentifierAcceptor());
            settingsMap.put("abbrev-reset-acceptor", getXMLAbbreviationAcceptor());
        }
    }

    /**
     * Get the xml abbreviation map. Can be overrided in the subclasses to
     * build the subclass specific map.
     *
     * @return XML abbreviations map
     */
    Map getXMLAbbrevMap() {
        // TreeMap keeps the abbreviation keys sorted; putting the same key twice would keep only
        // the later expansion.
        Map map = new TreeMap();
        map.put("?xm", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        // Several keys begin with '?' or '!'. The abbreviation acceptor below does not treat those
        // as a reset, so typing "!cd" builds one abbreviation.
        map.put("!do", "<!DOCTYPE ");
        map.put("!cd", "<![CDATA[|]]>");
        map.put("!at", "<!ATTLIST |>");
        map.put("!el", "<!ELEMENT |>");
        map.put("!en", "<!ENTITY |>");
        map.put("pu", "PUBLIC \"|\"");
        map.put("sy", "SYSTEM \"|\"");
        return map;
    }

    static class XMLTokenColoringInitializer extends SettingsUtil.TokenColoringInitializer {

        Settings.Evaluator printingEvaluator = STPPrefsManager.getPrintColoringEvaluator();

        public XMLTokenColoringInitializer() {
            super(XMLDefaultTokenContext.context);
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
            // Starts as the empty coloring, which is also the result for unmatched token IDs and
            // for highlighting turned off.
            Object coloring = SettingsDefaults.emptyColoring;

            // Bold is derived from the default font on every call, even when the result uses no
            // bold.
            Font bold = SettingsDefaults.defaultFont.deriveFont(Font.BOLD);

            // Printing takes precedence: the print evaluator is returned even when XML
            // highlighting is turned off.
            if (printingSet) {
                coloring = STPPrefsManager.getPrintColoringEvaluator();
            } else if (EditorPrefsAccessor.isXMLSyntaxHighlightingEnabled()) {
                // IDs 1 and 2 keep the empty coloring. IDs 10, 13, 14 and 16 use the bold font
                // with their preference color, and the other listed IDs set only the foreground.
                // IDs 9, 12 and any other fall through with the empty coloring. For example, ID 13
                // yields Coloring(bold, PI start color, null).
                switch (tokenIDOrCategory.getNumericID()) {
                    case 1:
                        coloring = SettingsDefaults.emptyColoring;
                        break;
                    case 2:
                        coloring = SettingsDefaults.emptyColoring;
                        break;
                    case 3:
                        coloring = new Coloring(null, EditorPrefsAccessor.getXMLErrorColor(), null);
                        break;
                    case 4:
                        coloring = new Coloring(null, EditorPrefsAccessor.getXMLTagColor(), null);
                        break;
                    case 5:
                        coloring = new Coloring(null, EditorPrefsAccessor.getXMLArgumentColor(), null);
                        break;
                    case 6:
                        coloring = new Coloring(null, EditorPrefsAccessor.getXMLOperatorColor(), null);
                        break;
                    case 7:
                        coloring = new Coloring(null, EditorPrefsAccessor.getXMLValueColor(), null);
                        break;
                    case 8:
                        coloring = new Coloring(null, EditorPrefsAccessor.getXMLBlockCommentColor(), null);
                        break;
                    case 10:
                        coloring = new Coloring(bold, EditorPrefsAccessor.getXMLDeclarationColor(), null);
                        break;
                    case 11:
                        coloring = new Coloring(null, EditorPrefsAccessor.getXMLCharacterColor(), null);
                        break;
                    case 13:
                        coloring = new Coloring(bold, EditorPrefsAccessor.getXMLPIStartColor(), null);
                        break;
                    case 14:
                        coloring = new Coloring(bold, EditorPrefsAccessor.getXMLPITargetColor(), null);
                        break;
                    case 15:
                        coloring = new Coloring(null, EditorPrefsAccessor.getXMLPIContentColor(), null);
                        break;
                    case 16:
                        coloring = new Coloring(bold, EditorPrefsAccessor.getXMLPIEndColor(), null);
                        break;
                    case 17:
                        coloring = new Coloring(null, EditorPrefsAccessor.getXMLCDATASectionColor(), null);
                        break;
                    default:
                        break;
                }//switch
            }//else
            return coloring;
        }
    }

    /**
     * Get the xml identifier acceptor. Can be overrided in the subclasses to
     * create validation acceptors.
     *
     * @return Acceptor that accepts identifier chars
     */
    Acceptor getXMLIdentifierAcceptor() {
        // Rejects space, tab, LF, CR, '<', '>', '/', '\\', both quote marks and '&'. Every other
        // character, such as ':', '-', '.' or a letter, is accepted, so each character of
        // "xsl:value-of" passes.
        return new Acceptor() {
            public boolean accept(char ch) {
                switch (ch) {
                    case ' ':
                    case '\t':
                    case '\n':
                    case '\r':
                    case '<':
                    case '>':
                    case '/':
                    case '\\':
                    case '\'':
                    case '"':
                    case '&':
                        return false;
                    default:
                        return true;
                }
            }
        };
    }

    /**
     * Get the xml abbreviation acceptor. Can be overrided in the subclasses
     * to create validation acceptors.
     *
     * @return Acceptor that accepts identifier chars
     */
    Acceptor getXMLAbbreviationAcceptor() {
        return new Acceptor() {
            public boolean accept(char ch) {
                // Accepts characters that are not Java identifier parts, except '!' and '?'. A
                // space or '<' is accepted, while letters, digits, '_', '!' and '?' are not. As a
                // result, keys such as "?xm" and "!cd" are not cut off at their first character.
                return AcceptorFactory.NON_JAVA_IDENTIFIER.accept(ch) && ch != '!' && ch != '?';
            }
        }; // end of anonymous inner class
    }

    /**
     * Name given to the base initializer.
     */
    public static final String NAME = "xml-settings-initializer";
    private final Class xmlKitClass;
}
