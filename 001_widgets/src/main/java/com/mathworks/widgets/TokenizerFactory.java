/*
 * Hands out one shared tokenizer each for Java, M, C and XML text, and maps prefixed preference
 * color names to colors. Each nested tokenizer pairs one NetBeans Syntax with a TokenInfo subclass
 * that it creates per token. That TokenInfo class prefixes its color name with a language key
 * ("Editorjava-", "Editorxml-", "Editorc-") and keeps a static color map. The first time a
 * tokenizer creates a TokenInfo, that class loads, registers preference listeners for its keys and
 * builds the map. getColorFromName asks the tokenizers in the fixed order M, Java, XML, C and
 * returns the first non-null color.
 */
package com.mathworks.widgets;

import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.widgets.text.EditorPrefsAccessor;

import java.awt.Color;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.netbeans.editor.Syntax;
import org.netbeans.editor.TokenID;
import org.netbeans.editor.ext.java.JavaSyntax;
import org.netbeans.modules.cnd.editor.cplusplus.CCSyntax;
import org.netbeans.modules.xml.text.syntax.XMLDefaultSyntax;

public class TokenizerFactory {
    
    /**
     * The private constructor means the class is only used through its static methods.
     */
    private TokenizerFactory() {}
    
    public static Tokenizer getJavaTokenizer() {
        return JavaTokenizer.getInstance();
    }
    
    public static Tokenizer getMTokenizer() {
        return MTokenizer.getInstance();
    }
        
    public static Tokenizer getCTokenizer() {
        return CTokenizer.getInstance();
    }
    
    public static Tokenizer getXMLTokenizer() {
        return XMLTokenizer.getInstance();
    }
    
    /**
     * Returns the first non-null answer in the order M, Java, XML, C, or null when none matches.
     * For example, "Editorxml-" + XML_TAG_COLOR gets null from the Java tokenizer, which only
     * compares against "Editorjava-" names, so the XML tokenizer answers (if the M tokenizer has
     * not already matched it). The Java, XML and C lookups read EditorPrefsAccessor directly, not
     * the cached maps, so the answer reflects the preferences at the time of the call.
     */
    public static Color getColorFromName(final String colorName) {
        Color returnColor = null;
        returnColor = getMTokenizer().getColorFromName(colorName);
        if (returnColor == null) returnColor = getJavaTokenizer().getColorFromName(colorName);
        if (returnColor == null) returnColor = getXMLTokenizer().getColorFromName(colorName);
        if (returnColor == null) returnColor = getCTokenizer().getColorFromName(colorName);
        return returnColor;
    }
    

    private static class JavaTokenizer extends Tokenizer {

        
        private static class JavaTokenInfo extends TokenInfo {
            
            /**
             * The field is volatile so that readers without the class lock see each newly
             * published map. The map is only ever replaced whole, never changed in place. Its keys
             * are the bare preference constants; only the listener keys carry the "Editorjava-"
             * prefix. The empty map here is replaced when the static block runs resetColors.
             */
            private static volatile Map<String, Color> sColorsMap = new HashMap<String, Color>();
            /**
             * Runs once, when the class is first used. One listener covers all five Java color
             * keys, and a change to any of them rebuilds the whole map rather than updating one
             * entry.
             */
            static 
            {        
                PrefListener listener = new PrefListener() {
                    public void prefChanged(PrefEvent event) {
                        resetColors();
                    }
                };
                Prefs.addListener(listener, "Editorjava-" +
                                  EditorPrefsAccessor.JAVA_CHAR_COLOR);
                Prefs.addListener(listener, "Editorjava-" +
                                  EditorPrefsAccessor.JAVA_STRING_COLOR);
                Prefs.addListener(listener, "Editorjava-" +
                                  EditorPrefsAccessor.JAVA_COMMENT_COLOR);
                Prefs.addListener(listener, "Editorjava-" +
                                  EditorPrefsAccessor.JAVA_ERROR_COLOR);
                Prefs.addListener(listener, "Editorjava-" +
                                  EditorPrefsAccessor.JAVA_KEYWORD_COLOR);
                // Builds the initial map from the preferences as they are at class load, because
                // until then only the empty map exists and listeners fire only on later changes.
                resetColors();
            }
            
            /**
             * Builds a fresh map that holds only the colors the preferences give now, then
             * publishes it whole. Synchronized on the class so two rebuilds cannot interleave.
             */
            private static synchronized void resetColors() {
                final Map<String, Color> colors = new HashMap<String, Color>();
                colors.put(EditorPrefsAccessor.JAVA_CHAR_COLOR,
                           EditorPrefsAccessor.getJavaCharColor());
                colors.put(EditorPrefsAccessor.JAVA_STRING_COLOR,
                           EditorPrefsAccessor.getJavaStringColor());
                colors.put(EditorPrefsAccessor.JAVA_COMMENT_COLOR,
                           EditorPrefsAccessor.getJavaCommentColor());
                colors.put(EditorPrefsAccessor.JAVA_ERROR_COLOR,
                           EditorPrefsAccessor.getJavaErrorsColor());
                colors.put(EditorPrefsAccessor.JAVA_KEYWORD_COLOR,
                           EditorPrefsAccessor.getJavaKeywordsColor());
                sColorsMap = colors;
            }
            
            /**
             * Read-only view of the map current at the call; a later rebuild publishes a new map.
             */
            protected synchronized Map<String, Color> getColorMap() {
                return Collections.unmodifiableMap(sColorsMap);
            }

            /**
             * createTokenInfo passes its fromIndex and toIndex into the parameters named
             * aFirstLine and aLastLine.
             */
            protected JavaTokenInfo(final int aFirstLine, 
                                    final int aLastLine, 
                                    final TokenID aTokenKind) {
                super(aFirstLine, aLastLine, aTokenKind);
            }
            
            @Override
            public String getColorName() {
                // Adding the same "Editorjava-" prefix that getColorFromName tests means a token
                // whose fColorName equals JAVA_KEYWORD_COLOR yields a name the tokenizer maps to
                // the keyword color.
                return "Editorjava-" + fColorName;
            }
        }
        
        /**
         * Each tokenizer instance owns one JavaSyntax. Because getInstance keeps a single
         * instance, all callers share this one Syntax object.
         */
        private Syntax fSyntax = new JavaSyntax();
        /**
         * Created lazily by getInstance and never reset, so the instance lives for the rest of the
         * run.
         */
        private static Tokenizer sInstance;

        protected Syntax getSyntax() {
            return fSyntax;
        }

        /**
         * Because the method is synchronized on the class, two threads calling it at the same
         * moment before the instance exists still create only one JavaTokenizer.
         */
        public synchronized static Tokenizer getInstance() {
            if (sInstance == null) sInstance = new JavaTokenizer();
            return sInstance;
        }

        /**
         * Creates the Java TokenInfo objects.
         */
        protected TokenInfo createTokenInfo(final int fromIndex,
                                            final int toIndex,
                                            final TokenID tokenKind) {
            // Every call builds a new object. The first call also triggers JavaTokenInfo's static
            // initializer, which registers the Java listeners.
            final TokenInfo newInfo = new JavaTokenInfo(fromIndex, toIndex, tokenKind);
            return newInfo;
        }

        /**
         * Compares the argument against the five prefixed Java names in turn. Any other name
         * returns null, which lets the factory move on to the next tokenizer. A null argument
         * throws NullPointerException at the first equals call.
         */
        protected Color getColorFromName(final String aColorName) {
            if (aColorName.equals("Editorjava-" + EditorPrefsAccessor.JAVA_CHAR_COLOR)) {
                return EditorPrefsAccessor.getJavaCharColor();
                
            } else if (aColorName.equals("Editorjava-" + EditorPrefsAccessor.JAVA_STRING_COLOR)) {
                return EditorPrefsAccessor.getJavaStringColor();
                
            } else if (aColorName.equals("Editorjava-" + EditorPrefsAccessor.JAVA_COMMENT_COLOR)) {
                return EditorPrefsAccessor.getJavaCommentColor();
                
            } else if (aColorName.equals("Editorjava-" + EditorPrefsAccessor.JAVA_ERROR_COLOR)) {
                return EditorPrefsAccessor.getJavaErrorsColor();
                
            } else if (aColorName.equals("Editorjava-" + EditorPrefsAccessor.JAVA_KEYWORD_COLOR)) {
                return EditorPrefsAccessor.getJavaKeywordsColor();
            }
            return null;
        }
    }
    
    private static class XMLTokenizer extends Tokenizer {

        
        private static class XMLTokenInfo extends TokenInfo {
            
            /**
             * Same scheme as the Java map, keyed by the thirteen bare XML color constants and
             * replaced whole on each rebuild.
             */
            private static volatile Map<String, Color> sColorsMap = new HashMap<String, Color>();
            static 
            {        
                // A single listener serves all thirteen "Editorxml-" keys registered below,
                // including the processing-instruction and CDATA colors.
                PrefListener listener = new PrefListener() {
                    public void prefChanged(PrefEvent event) { resetColors(); }
                };
                Prefs.addListener(listener, "Editorxml-" +
                                  EditorPrefsAccessor.XML_ERROR_COLOR);
                Prefs.addListener(listener, "Editorxml-" + 
                                  EditorPrefsAccessor.XML_TAG_COLOR);
                Prefs.addListener(listener, "Editorxml-" + 
                                  EditorPrefsAccessor.XML_ARGUMENT_COLOR);
                Prefs.addListener(listener, "Editorxml-" + 
                                  EditorPrefsAccessor.XML_OPERATOR_COLOR);
                Prefs.addListener(listener, "Editorxml-" + 
                                  EditorPrefsAccessor.XML_VALUE_COLOR);
                Prefs.addListener(listener, "Editorxml-" + 
                                  EditorPrefsAccessor.XML_BLOCK_COMMENT_COLOR);
                Prefs.addListener(listener, "Editorxml-" + 
                                  EditorPrefsAccessor.XML_DECLARATION_COLOR);
                Prefs.addListener(listener, "Editorxml-" + 
                                  EditorPrefsAccessor.XML_CHARACTER_COLOR);
                Prefs.addListener(listener, "Editorxml-" + 
                                  EditorPrefsAccessor.XML_PI_START_COLOR);
                Prefs.addListener(listener, "Editorxml-" + 
                                  EditorPrefsAccessor.XML_PI_TARGET_COLOR);
                Prefs.addListener(listener, "Editorxml-" + 
                                  EditorPrefsAccessor.XML_PI_END_COLOR);
                Prefs.addListener(listener, "Editorxml-" + 
                                  EditorPrefsAccessor.XML_PI_CONTENT_COLOR);
                Prefs.addListener(listener, "Editorxml-" + 
                                  EditorPrefsAccessor.XML_CDATA_SECTION_COLOR);
                // Builds the initial XML map at class load, since listeners fire only on later
                // preference changes.
                resetColors();
            }
            
            /**
             * Builds a fresh map under the class lock and publishes it whole, so the map always
             * matches the current preferences.
             */
            private static synchronized void resetColors() {
                final Map<String, Color> colors = new HashMap<String, Color>();
                colors.put(EditorPrefsAccessor.XML_ERROR_COLOR,
                           EditorPrefsAccessor.getXMLErrorColor());
                colors.put(EditorPrefsAccessor.XML_TAG_COLOR,
                           EditorPrefsAccessor.getXMLTagColor());
                colors.put(EditorPrefsAccessor.XML_ARGUMENT_COLOR,
                           EditorPrefsAccessor.getXMLArgumentColor());
                colors.put(EditorPrefsAccessor.XML_OPERATOR_COLOR,
                           EditorPrefsAccessor.getXMLOperatorColor());
                colors.put(EditorPrefsAccessor.XML_VALUE_COLOR,
                           EditorPrefsAccessor.getXMLValueColor());
                colors.put(EditorPrefsAccessor.XML_BLOCK_COMMENT_COLOR,
                           EditorPrefsAccessor.getXMLBlockCommentColor());
                colors.put(EditorPrefsAccessor.XML_DECLARATION_COLOR,
                           EditorPrefsAccessor.getXMLDeclarationColor());
                colors.put(EditorPrefsAccessor.XML_CHARACTER_COLOR,
                           EditorPrefsAccessor.getXMLCharacterColor());
                colors.put(EditorPrefsAccessor.XML_PI_START_COLOR,
                           EditorPrefsAccessor.getXMLPIStartColor());
                colors.put(EditorPrefsAccessor.XML_PI_TARGET_COLOR,
                           EditorPrefsAccessor.getXMLPITargetColor());
                colors.put(EditorPrefsAccessor.XML_PI_END_COLOR,
                           EditorPrefsAccessor.getXMLPIEndColor());
                colors.put(EditorPrefsAccessor.XML_PI_CONTENT_COLOR,
                           EditorPrefsAccessor.getXMLPIContentColor());
                colors.put(EditorPrefsAccessor.XML_CDATA_SECTION_COLOR,
                           EditorPrefsAccessor.getXMLCDATASectionColor());
                sColorsMap = colors;
            }
            
            /**
             * Read-only view of the map current at the call; a later rebuild publishes a new map.
             */
            protected synchronized Map<String, Color> getColorMap() {
                return Collections.unmodifiableMap(sColorsMap);
            }

            protected XMLTokenInfo(final int aFirstLine, 
                                   final int aLastLine, 
                                   final TokenID aTokenKind) {
                super(aFirstLine, aLastLine, aTokenKind);
            }
            
            @Override
            public String getColorName() {
                // Uses the "Editorxml-" prefix, which matches the names
                // XMLTokenizer.getColorFromName recognizes.
                return "Editorxml-" + fColorName;
            }
        }
        
        /**
         * An XMLDefaultSyntax instance, shared through the single XMLTokenizer instance.
         */
        private Syntax fSyntax = new XMLDefaultSyntax();
        private static Tokenizer sInstance;

        protected Syntax getSyntax() {
            return fSyntax;
        }

        /**
         * Synchronized lazy creation, so only one XMLTokenizer ever exists.
         */
        public synchronized static Tokenizer getInstance() {
            if (sInstance == null) sInstance = new XMLTokenizer();
            return sInstance;
        }

        /**
         * Creates the XML TokenInfo objects.
         */
        protected TokenInfo createTokenInfo(final int fromIndex,
                                            final int toIndex,
                                            final TokenID tokenKind) {
            // The first call loads XMLTokenInfo, which registers the XML listeners and fills its
            // map.
            final TokenInfo newInfo = new XMLTokenInfo(fromIndex, toIndex, tokenKind);
            return newInfo;
        }

        /**
         * Unlike the Java and C versions, this keeps the result in c and returns at the end. c
         * stays null when none of the thirteen prefixed names matches, so a name such as
         * "Editorjava-" + JAVA_CHAR_COLOR yields null here.
         */
        protected Color getColorFromName(final String aColorName) {
            Color c = null;
            if (aColorName.equals("Editorxml-" + EditorPrefsAccessor.XML_ERROR_COLOR)) {
                c = EditorPrefsAccessor.getXMLErrorColor();
                
            } else if (aColorName.equals("Editorxml-" + EditorPrefsAccessor.XML_TAG_COLOR)) {
                c = EditorPrefsAccessor.getXMLTagColor();
                
            } else if (aColorName.equals("Editorxml-" + EditorPrefsAccessor.XML_ARGUMENT_COLOR)) {
                c = EditorPrefsAccessor.getXMLArgumentColor();
                
            } else if (aColorName.equals("Editorxml-" + EditorPrefsAccessor.XML_OPERATOR_COLOR)) {
                c = EditorPrefsAccessor.getXMLOperatorColor();
            
            } else if (aColorName.equals("Editorxml-" + EditorPrefsAccessor.XML_VALUE_COLOR)) {
                c = EditorPrefsAccessor.getXMLValueColor();
            
            } else if (aColorName.equals("Editorxml-" + EditorPrefsAccessor.XML_BLOCK_COMMENT_COLOR)) {
                c = EditorPrefsAccessor.getXMLBlockCommentColor();
            
            } else if (aColorName.equals("Editorxml-" + EditorPrefsAccessor.XML_DECLARATION_COLOR)) {
                c = EditorPrefsAccessor.getXMLDeclarationColor();
            
            } else if (aColorName.equals("Editorxml-" + EditorPrefsAccessor.XML_CHARACTER_COLOR)) {
                c = EditorPrefsAccessor.getXMLCharacterColor();
            
            } else if (aColorName.equals("Editorxml-" + EditorPrefsAccessor.XML_PI_START_COLOR)) {
                c = EditorPrefsAccessor.getXMLPIStartColor();
            
            } else if (aColorName.equals("Editorxml-" + EditorPrefsAccessor.XML_PI_TARGET_COLOR)) {
                c = EditorPrefsAccessor.getXMLPITargetColor();
            
            } else if (aColorName.equals("Editorxml-" + EditorPrefsAccessor.XML_PI_END_COLOR)) {
                c = EditorPrefsAccessor.getXMLPIEndColor();
            
            } else if (aColorName.equals("Editorxml-" + EditorPrefsAccessor.XML_PI_CONTENT_COLOR)) {
                c = EditorPrefsAccessor.getXMLPIContentColor();
            
            } else if (aColorName.equals("Editorxml-" + EditorPrefsAccessor.XML_CDATA_SECTION_COLOR)) {
                c = EditorPrefsAccessor.getXMLCDATASectionColor();
            }
            return c;
        }
    }
    
    private static class CTokenizer extends Tokenizer {

        private static class CTokenInfo extends TokenInfo {
            
            /**
             * Holds the six C colors, keyed by the bare constants. This set includes the
             * preprocessor color, which the Java map does not have.
             */
            private static volatile Map<String, Color> sColorsMap = new HashMap<String, Color>();
            static 
            {        
                // One listener rebuilds the C map when any of the six "Editorc-" keys changes.
                PrefListener listener = new PrefListener() {
                    public void prefChanged(PrefEvent event) {
                        resetColors();
                    }
                };
                Prefs.addListener(listener, "Editorc-" +
                                  EditorPrefsAccessor.C_CHAR_COLOR);
                Prefs.addListener(listener, "Editorc-" +
                                  EditorPrefsAccessor.C_STRING_COLOR);
                Prefs.addListener(listener, "Editorc-" +
                                  EditorPrefsAccessor.C_COMMENT_COLOR);
                Prefs.addListener(listener, "Editorc-" +
                                  EditorPrefsAccessor.C_ERROR_COLOR);
                Prefs.addListener(listener, "Editorc-" +
                                  EditorPrefsAccessor.C_KEYWORD_COLOR);
                Prefs.addListener(listener, "Editorc-" +
                                  EditorPrefsAccessor.C_PREPROCESSOR_COLOR);
                // Fills the map at class load, so it is not left empty until the first preference
                // change.
                resetColors();
            }
            
            /**
             * Builds a fresh map under the class lock and publishes it whole, so the map always
             * matches the current preferences.
             */
            private static synchronized void resetColors() {
                final Map<String, Color> colors = new HashMap<String, Color>();
                colors.put(EditorPrefsAccessor.C_CHAR_COLOR,
                           EditorPrefsAccessor.getCCharColor());
                colors.put(EditorPrefsAccessor.C_STRING_COLOR,
                           EditorPrefsAccessor.getCStringColor());
                colors.put(EditorPrefsAccessor.C_COMMENT_COLOR,
                           EditorPrefsAccessor.getCCommentColor());
                colors.put(EditorPrefsAccessor.C_ERROR_COLOR,
                           EditorPrefsAccessor.getCErrorsColor());
                colors.put(EditorPrefsAccessor.C_KEYWORD_COLOR,
                           EditorPrefsAccessor.getCKeywordsColor());
                colors.put(EditorPrefsAccessor.C_PREPROCESSOR_COLOR,
                           EditorPrefsAccessor.getCPreprocessorColor());
                sColorsMap = colors;
            }
            
            /**
             * Read-only view of the map current at the call; a later rebuild publishes a new map.
             */
            protected synchronized Map<String, Color> getColorMap() {
                return Collections.unmodifiableMap(sColorsMap);
            }
    
            protected CTokenInfo(final int aFirstLine, 
                                 final int aLastLine, 
                                 final TokenID aTokenKind) {
                super(aFirstLine, aLastLine, aTokenKind);
            }
            
            @Override
            public String getColorName() {
                // The "Editorc-" prefix lines this name up with the branches in
                // CTokenizer.getColorFromName.
                return "Editorc-" + fColorName;
            }
        }
        
        /**
         * One CCSyntax per CTokenizer, shared through the single instance.
         */
        private Syntax fSyntax = new CCSyntax();
        private static Tokenizer sInstance;

        protected Syntax getSyntax() {
            return fSyntax;
        }

        /**
         * Synchronized on the class so that concurrent first calls still produce just one
         * CTokenizer.
         */
        public synchronized static Tokenizer getInstance() {
            if (sInstance == null) sInstance = new CTokenizer();
            return sInstance;
        }

        /**
         * Creates the C TokenInfo objects.
         */
        protected TokenInfo createTokenInfo(final int fromIndex,
                                            final int toIndex,
                                            final TokenID tokenKind) {
            // The first call loads CTokenInfo and with it the C preference listeners.
            final TokenInfo newInfo = new CTokenInfo(fromIndex, toIndex, tokenKind);
            return newInfo;
        }

        /**
         * C is asked last by the factory, so it only answers names the M, Java and XML tokenizers
         * returned null for. Names outside the six "Editorc-" keys give null, and a null argument
         * throws NullPointerException.
         */
        protected Color getColorFromName(final String aColorName) {
            if (aColorName.equals("Editorc-" + EditorPrefsAccessor.C_CHAR_COLOR)) {
                return EditorPrefsAccessor.getCCharColor();
                
            } else if (aColorName.equals("Editorc-" + EditorPrefsAccessor.C_STRING_COLOR)) {
                return EditorPrefsAccessor.getCStringColor();
                
            } else if (aColorName.equals("Editorc-" + EditorPrefsAccessor.C_COMMENT_COLOR)) {
                return EditorPrefsAccessor.getCCommentColor();
                
            } else if (aColorName.equals("Editorc-" + EditorPrefsAccessor.C_ERROR_COLOR)) {
                return EditorPrefsAccessor.getCErrorsColor();
                
            } else if (aColorName.equals("Editorc-" + EditorPrefsAccessor.C_KEYWORD_COLOR)) {
                return EditorPrefsAccessor.getCKeywordsColor();
            
            } else if (aColorName.equals("Editorc-" + EditorPrefsAccessor.C_PREPROCESSOR_COLOR)) {
                return EditorPrefsAccessor.getCPreprocessorColor();
            }
            return null;
        }
    }
}
