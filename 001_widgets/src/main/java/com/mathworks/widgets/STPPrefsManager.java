/*
 * Keeps the editor kit settings in step with the user's stored editor preferences. A single
 * instance, built when the class loads, registers one listener for many preference, color and font
 * keys. Each change event is mapped back to its older key name and routed to a routine that reads
 * the current value from EditorPrefsAccessor and writes it into the settings of one or more kit
 * classes. Syntax colors are applied per token across every context path of a language's token
 * context. Print colorings are derived on demand by a shared evaluator that follows the cached
 * print options, and callers may register extra kit classes that also receive the code folding
 * setting.
 */
package com.mathworks.widgets;

import com.mathworks.services.ColorPrefs;
import com.mathworks.services.FontListener;
import com.mathworks.services.FontPrefs;
import com.mathworks.services.KeyboardPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.widgets.text.EditorPrefsAccessor;
import com.mathworks.widgets.text.MWKit;
import com.mathworks.widgets.text.OldPreferencesKeys;
import com.mathworks.widgets.text.cplusplus.CCKit;
import com.mathworks.widgets.text.java.JavaKit;
import com.mathworks.widgets.text.mcode.DefaultMKit;
import com.mathworks.widgets.text.mcode.MFoldType;
import com.mathworks.widgets.text.mcode.MKit;
import com.mathworks.widgets.text.mcode.MTokenContext;
import com.mathworks.widgets.text.tlc.TLCKit;
import com.mathworks.widgets.text.tlc.TLCTokenContext;
import com.mathworks.widgets.text.xml.XMLKit;

import java.awt.Color;
import java.awt.Font;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.netbeans.editor.AnnotationTypes;
import org.netbeans.editor.Coloring;
import org.netbeans.editor.Settings;
import org.netbeans.editor.SettingsAdapter;
import org.netbeans.editor.SettingsDefaults;
import org.netbeans.editor.SettingsUtil;
import org.netbeans.editor.TokenContext;
import org.netbeans.editor.TokenContextPath;
import org.netbeans.editor.ext.java.JavaLayerTokenContext;
import org.netbeans.editor.ext.java.JavaTokenContext;
import org.netbeans.modules.cnd.editor.cplusplus.CCTokenContext;
import org.netbeans.modules.xml.text.syntax.XMLTokenContext;

/**
 * STPPrefsManager is designed to manage the STP related preference settings,
 * like STP syntax highlighting color and its properties.
 */
public class STPPrefsManager {

    /**
     * Single listener shared by every registration in the constructor; preference, color and font
     * events all arrive at this one object.
     */
    private STPPrefsListener fPrefListener;

    /**
     * Supplies the editor name under which the constructor registers for font changes.
     */
    private static ResourceBundle sRes = ResourceBundle
        .getBundle("com.mathworks.widgets.text.resources.RES_text");
    
    /**
     * Set by the static initializer through getInstance, so later callers normally find it already
     * filled.
     */
    private static STPPrefsManager sInstance;
    
    /**
     * Concatenates to "Editorcode-folding-enable"; the constructor registers this constant and
     * prefChanged compares against it, so both sides change together.
     */
    private static final String PREF_FOLD_ENABLE = "Editor" + "code-folding-enable";

    
    /**
     * Kit classes registered per mime type for the code folding preference.
     */
    private Map<String, List<Class>> mimeType2CodeFoldKitClass = new HashMap<String, List<Class>>();

    /**
     * Shared evaluator passed with every syntax coloring write, so print colorings are computed
     * from the screen colorings instead of being stored separately.
     */
    private static final PrintColoringEvaluator sPrintColoringEvaluator;

    static {
        // The singleton is built before the evaluator is assigned on the next line, so anything
        // the constructor reaches still sees sPrintColoringEvaluator as null; creating the
        // evaluator also initializes its nested class, which caches the print options at that
        // moment.
        getInstance();
        sPrintColoringEvaluator = new PrintColoringEvaluator();
    }

    /**
     * Constructor of STPPrefsManager
     */
    private STPPrefsManager() {
        // Initialize all of the editor preferences
        try {
            // Reflection walks the public methods of EditorPrefsAccessor, including those
            // inherited from Object, and calls each qualifying one once, discarding its result;
            // getMethods returns them in no particular order, so the calls run in an unspecified
            // order.
            final EditorPrefsAccessor editorPrefsAccessor = new EditorPrefsAccessor();
            Class cls = editorPrefsAccessor.getClass();
            Method methods[] = cls.getMethods();
            for (int i = 0; i < methods.length; i++) {
                Method m = methods[i];
                Class[] parameters = m.getParameterTypes();
                // Only methods without parameters are called, because invoke below passes no
                // arguments.
                if (parameters.length != 0) {
                    continue;
                }
                String className = m.toString();
                // Method.toString puts the modifiers first, so a match is never at position zero;
                // the test keeps methods whose signature text names the widgets text package and
                // drops inherited ones such as Object.hashCode that name no type from it.
                if (className.indexOf("com.mathworks.widgets.text") > 0) {
                    // A null receiver is accepted only for static methods, and the null argument
                    // array means no arguments; an exception from any call, including a
                    // NullPointerException from an instance method, leaves the loop and is dropped
                    // by the empty catch, so methods after it are not called.
                    m.invoke(null, null);
                }
            }
        } catch (Exception ex) {
        }

        // Adding listeners
        fPrefListener = new STPPrefsListener();
        // Each key registered here is matched by name in STPPrefsListener.prefChanged; a key added
        // here without a matching branch there is heard but ignored, and a branch without a
        // registration never fires.
        Prefs.addListener(fPrefListener, "EditorSyntaxHighlighting");
        Prefs.addListener(fPrefListener, "EditorTLCSyntaxHighlighting");
        Prefs.addListener(fPrefListener, "EditorJavaSyntaxHighlighting");
        Prefs.addListener(fPrefListener, "EditorXMLSyntaxHighlighting");
        Prefs.addListener(fPrefListener, "EditorCSyntaxHighlighting");
        // TLC-specific preferences.
        Prefs.addListener(fPrefListener, "Editortlc-" + EditorPrefsAccessor.TLC_COMMENT_COLOR);
        Prefs.addListener(fPrefListener, "Editortlc-" + EditorPrefsAccessor.TLC_TOKEN_EXPANSION_COLOR);
        Prefs.addListener(fPrefListener, "Editortlc-" + EditorPrefsAccessor.TLC_COMMAND_COLOR);
        Prefs.addListener(fPrefListener, "Editortlc-" + EditorPrefsAccessor.TLC_C_STRING_COLOR);
        //Java-specific preferences.
        Prefs.addListener(fPrefListener, "Editorjava-" + EditorPrefsAccessor.JAVA_CHAR_COLOR);
        Prefs.addListener(fPrefListener, "Editorjava-" + EditorPrefsAccessor.JAVA_STRING_COLOR);
        Prefs.addListener(fPrefListener, "Editorjava-" + EditorPrefsAccessor.JAVA_COMMENT_COLOR);
        Prefs.addListener(fPrefListener, "Editorjava-" + EditorPrefsAccessor.JAVA_ERROR_COLOR);
        Prefs.addListener(fPrefListener, "Editorjava-" + EditorPrefsAccessor.JAVA_KEYWORD_COLOR);
        Prefs.addListener(fPrefListener, "Editorjava-" + EditorPrefsAccessor.JAVA_METHOD_TYPE);
        // C-specific preferences.
        Prefs.addListener(fPrefListener, "Editorc-" + EditorPrefsAccessor.C_CHAR_COLOR);
        Prefs.addListener(fPrefListener, "Editorc-" + EditorPrefsAccessor.C_STRING_COLOR);
        Prefs.addListener(fPrefListener, "Editorc-" + EditorPrefsAccessor.C_COMMENT_COLOR);
        Prefs.addListener(fPrefListener, "Editorc-" + EditorPrefsAccessor.C_ERROR_COLOR);
        Prefs.addListener(fPrefListener, "Editorc-" + EditorPrefsAccessor.C_KEYWORD_COLOR);
        Prefs.addListener(fPrefListener, "Editorc-" + EditorPrefsAccessor.C_PREPROCESSOR_COLOR);
        //XML-specific preferences.
        Prefs.addListener(fPrefListener, "Editorxml-" + EditorPrefsAccessor.XML_TEXT_COLOR);
        Prefs.addListener(fPrefListener, "Editorxml-" + EditorPrefsAccessor.XML_ERROR_COLOR);
        Prefs.addListener(fPrefListener, "Editorxml-" + EditorPrefsAccessor.XML_TAG_COLOR);
        Prefs.addListener(fPrefListener, "Editorxml-" + EditorPrefsAccessor.XML_ARGUMENT_COLOR);
        Prefs.addListener(fPrefListener, "Editorxml-" + EditorPrefsAccessor.XML_OPERATOR_COLOR);
        Prefs.addListener(fPrefListener, "Editorxml-" + EditorPrefsAccessor.XML_VALUE_COLOR);
        Prefs.addListener(fPrefListener, "Editorxml-" + EditorPrefsAccessor.XML_BLOCK_COMMENT_COLOR);
        Prefs.addListener(fPrefListener, "Editorxml-" + EditorPrefsAccessor.XML_DECLARATION_COLOR);
        Prefs.addListener(fPrefListener, "Editorxml-" + EditorPrefsAccessor.XML_CHARACTER_COLOR);
        Prefs.addListener(fPrefListener, "Editorxml-" + EditorPrefsAccessor.XML_PI_START_COLOR);
        Prefs.addListener(fPrefListener, "Editorxml-" + EditorPrefsAccessor.XML_PI_TARGET_COLOR);
        Prefs.addListener(fPrefListener, "Editorxml-" + EditorPrefsAccessor.XML_PI_END_COLOR);
        Prefs.addListener(fPrefListener, "Editorxml-" + EditorPrefsAccessor.XML_PI_CONTENT_COLOR);
        Prefs.addListener(fPrefListener, "Editorxml-" + EditorPrefsAccessor.XML_CDATA_SECTION_COLOR);

        // The language keys that EditorPreferences writes, heard as the older keys they replace.
        Prefs.addListener(fPrefListener, "Editor.Language.");
        // Layout and indentation keys, each handled by its own branch that copies the preference
        // into one kit setting.
        Prefs.addListener(fPrefListener, "EditorShowLineNumbers");
        Prefs.addListener(fPrefListener, "EditorSpacesPerTab");
        Prefs.addListener(fPrefListener, "EditorSpacesPerIndent");
        Prefs.addListener(fPrefListener, "EditorIndentMode");
        Prefs.addListener(fPrefListener, "EditorMFunctionIndentType");
        Prefs.addListener(fPrefListener, "EditorJavaIndentMode");
        Prefs.addListener(fPrefListener, "EditorCIndentMode");
        Prefs.addListener(fPrefListener, "EditorXMLIndentMode");
        Prefs.addListener(fPrefListener, "EditorTabToSpaces");
        Prefs.addListener(fPrefListener, "EditorEmacsTab");
        // Delimiter matching keys are registered by KeyboardPrefs itself; prefChanged recognizes
        // them through didDelimMatchingPrefChange rather than by name.
        KeyboardPrefs.registerForDelimMatchingPrefs(fPrefListener);

        // Right-hand text limit line: column, visibility, width and color each map to one
        // text-limit setting on MWKit.
        Prefs.addListener(fPrefListener, "EditorRightTextLineLimit");
        Prefs.addListener(fPrefListener, "EditorRightTextLineVisible");
        Prefs.addListener(fPrefListener, "EditorRightTextLimitLineWidth");
        Prefs.addListener(fPrefListener, "EditorRightTextLimitLineColor");

        // Print options and text font changes both recompute the default print coloring in
        // prefChanged.
        Prefs.addListener(fPrefListener, "EditorPrintOptions");
        Prefs.addListener(fPrefListener, "EditorTextFont");

        // Line highlighting and caret row keys; the two color keys set background colorings, the
        // boolean key a flag.
        Prefs.addListener(fPrefListener, "Editorhighlight-lines");
        Prefs.addListener(fPrefListener, "Editorhighlight-caret-row-boolean");
        Prefs.addListener(fPrefListener,
                          "Editorhighlight-caret-row-boolean-color");

        // mlint display and underlining settings, written only to MKit.
        Prefs.addListener(fPrefListener, "Editormlint-display");
        Prefs.addListener(fPrefListener, "Editormlint-underlining");

        // The global fold switch plus two keys per MFoldType value, one for enabling that fold and
        // one for folding it when a file opens.
        Prefs.addListener(fPrefListener, PREF_FOLD_ENABLE);
        for (MFoldType folding : MFoldType.values()) {
            Prefs.addListener(fPrefListener, folding.getFoldEnabledPrefKey());
            Prefs.addListener(fPrefListener, folding.getFoldedUponOpenPrefKey());
        }


        //listens font
        FontPrefs.addFontListener(
            sRes.getString("editor.name"), fPrefListener);

        //listens color
        ColorPrefs.addColorListener("Colors_M_", fPrefListener);
        // Text and background color changes are routed by key to handleDefaultTextColorChange,
        // which updates the default coloring and, for text, the caret colors.
        ColorPrefs.addColorListener("ColorsText", fPrefListener);
        ColorPrefs.addColorListener("ColorsBackground", fPrefListener);

    }

    /**
     * Gets the unique singleton instance of STPPrefsManager.
     * @return STPPrefsManager instance
     */
    public static STPPrefsManager getInstance() {
        // Lazy creation without synchronization; since the static initializer already calls this
        // during class loading, later calls return that same instance.
        if (sInstance == null) {
            sInstance = new STPPrefsManager();
        }
        return sInstance;
    }

    /**
     * Register new Kit classes so that according to code folding preferences,
     * code folding can be enabled or disabled.
     */
    public void registerCodeFoldExtKitClass(final String mimeType,
                                            final Class kitClass) {
        // Null mime types or classes are ignored silently.
        if (mimeType == null || kitClass == null) {
            return;
        }
        // Creates the list on first use of a mime type; each list keeps registration order, which
        // is the order folding values are written.
        List<Class> classes = mimeType2CodeFoldKitClass.get(mimeType);
        if (classes == null) {
            classes = new ArrayList<Class>();
            mimeType2CodeFoldKitClass.put(mimeType, classes);
        }
        // Duplicate registrations of the same class are dropped, so each class receives the
        // folding value once per change.
        if (!classes.contains(kitClass)) {
            classes.add(kitClass);
        }
    }

    /**
     * The listener of the M preferences
     */
    private class STPPrefsListener implements PrefListener, FontListener {

        STPPrefsListener() {}

        /**
         * Applies a changed editor preference to the editor kit settings.
         * @param prefEvent the event object that was listened
         */
        public void prefChanged(final PrefEvent prefEvent) {
            // New-style keys are translated to the older names compared below, so one branch
            // serves both spellings of a key.
            String prefKey = OldPreferencesKeys.getOldKey(prefEvent.getPrefKey());
            // This test sits outside the else-if chain that follows, so the chain is still
            // evaluated afterwards; neither of these two keys is named by any branch in it.
            if (prefKey.equals("EditorPrintOptions") ||
                prefKey.equals("EditorTextFont") ) {
                updatePrintOptions(EditorPrefsAccessor.getPrintOptions(), prefKey,
                                   EditorPrefsAccessor.getPrintingBodyFont());
            }

            // From here only the first matching branch runs; the M palette color key shares the M
            // syntax routine, which rereads every M category color at once.
            if (prefKey.equals("EditorSyntaxHighlighting") ||
                prefKey.equals("Colors_M_")) {
                setMHighlightColors();
            } else if (prefKey.equals("EditorTLCSyntaxHighlighting") ||
                       prefKey.equals("Editortlc-" + EditorPrefsAccessor.TLC_COMMENT_COLOR) ||
                       prefKey.equals("Editortlc-" + EditorPrefsAccessor.TLC_TOKEN_EXPANSION_COLOR) ||
                       prefKey.equals("Editortlc-" + EditorPrefsAccessor.TLC_COMMAND_COLOR) ||
                       prefKey.equals("Editortlc-" + EditorPrefsAccessor.TLC_C_STRING_COLOR)) {
                setTLCHighlightColors();
            } else if (prefKey.equals("EditorJavaSyntaxHighlighting") ||
                       prefKey.equals("Editorjava-" + EditorPrefsAccessor.JAVA_CHAR_COLOR) ||
                       prefKey.equals("Editorjava-" + EditorPrefsAccessor.JAVA_STRING_COLOR) ||
                       prefKey.equals("Editorjava-" + EditorPrefsAccessor.JAVA_COMMENT_COLOR) ||
                       prefKey.equals("Editorjava-" + EditorPrefsAccessor.JAVA_ERROR_COLOR) ||
                       prefKey.equals("Editorjava-" + EditorPrefsAccessor.JAVA_KEYWORD_COLOR)) {
                setJavaHighlightColors();
            } else if (prefKey.equals("Editorjava-" + EditorPrefsAccessor.JAVA_METHOD_TYPE)) {
                setJavaMethodType(EditorPrefsAccessor.getJavaMethodType(), JavaKit.class);
            } else if (prefKey.equals("EditorCSyntaxHighlighting") ||
                       prefKey.equals("Editorc-" + EditorPrefsAccessor.C_CHAR_COLOR) ||
                       prefKey.equals("Editorc-" + EditorPrefsAccessor.C_STRING_COLOR) ||
                       prefKey.equals("Editorc-" + EditorPrefsAccessor.C_COMMENT_COLOR) ||
                       prefKey.equals("Editorc-" + EditorPrefsAccessor.C_ERROR_COLOR) ||
                       prefKey.equals("Editorc-" + EditorPrefsAccessor.C_KEYWORD_COLOR) ||
                       prefKey.equals("Editorc-" + EditorPrefsAccessor.C_PREPROCESSOR_COLOR)) {
                setCHighlightColors();
            } else if (prefKey.equals("EditorXMLSyntaxHighlighting") ||
                       prefKey.equals("Editorxml-" + EditorPrefsAccessor.XML_TEXT_COLOR) ||
                       prefKey.equals("Editorxml-" + EditorPrefsAccessor.XML_ERROR_COLOR) ||
                       prefKey.equals("Editorxml-" + EditorPrefsAccessor.XML_TAG_COLOR) ||
                       prefKey.equals("Editorxml-" + EditorPrefsAccessor.XML_ARGUMENT_COLOR) ||
                       prefKey.equals("Editorxml-" + EditorPrefsAccessor.XML_OPERATOR_COLOR) ||
                       prefKey.equals("Editorxml-" + EditorPrefsAccessor.XML_VALUE_COLOR) ||
                       prefKey.equals("Editorxml-" + EditorPrefsAccessor.XML_BLOCK_COMMENT_COLOR) ||
                       prefKey.equals("Editorxml-" + EditorPrefsAccessor.XML_DECLARATION_COLOR) ||
                       prefKey.equals("Editorxml-" + EditorPrefsAccessor.XML_CHARACTER_COLOR) ||
                       prefKey.equals("Editorxml-" + EditorPrefsAccessor.XML_PI_START_COLOR) ||
                       prefKey.equals("Editorxml-" + EditorPrefsAccessor.XML_PI_TARGET_COLOR) ||
                       prefKey.equals("Editorxml-" + EditorPrefsAccessor.XML_PI_END_COLOR) ||
                       prefKey.equals("Editorxml-" + EditorPrefsAccessor.XML_PI_CONTENT_COLOR) ||
                       prefKey.equals("Editorxml-" + EditorPrefsAccessor.XML_CDATA_SECTION_COLOR)) {
                setXMLHighlightColors();
            } else if (prefKey.equals("ColorsBackground")) {
                // true selects the background path; the ColorsText branch below passes false for
                // the foreground.
                handleDefaultTextColorChange(true);
            } else if (prefKey.equals("ColorsText")) {
                handleDefaultTextColorChange(false);
            } else if (prefKey.equals("EditorShowLineNumbers")) {
                // The glyph gutter follows the line number setting, so hiding line numbers also
                // hides the annotation glyphs.
                boolean showLineNumbers = EditorPrefsAccessor.getShowLineNumbers();
                setPrefValue("line-number-visible", new Boolean(showLineNumbers));
                AnnotationTypes.getTypes().setShowGlyphGutter(new Boolean(showLineNumbers));
            } else if (prefKey.equals("EditorSpacesPerTab")) {
                // One value feeds both settings; for example 4 spaces per tab sets tab-size and
                // spaces-per-tab to 4.
                final int spacesPerTab = EditorPrefsAccessor.getSpacesPerTab();
                setPrefValue("tab-size", new Integer(spacesPerTab));
                setPrefValue("spaces-per-tab", new Integer(spacesPerTab));
            } else if (prefKey.equals("EditorSpacesPerIndent")) {
                final int spacesPerIndent = EditorPrefsAccessor.getSpacesPerIndent();
                setPrefValue("indent-shift-width", new Integer(spacesPerIndent));
            } else if (prefKey.equals("EditorIndentMode")) {
                final String mFormatting = EditorPrefsAccessor.getMFormattingType();
                // Indenting type is stored per language kit, so each language's indent key writes
                // only its own kit class.
                setPrefValue("indenting-type", mFormatting, MKit.class);
            } else if (prefKey.equals("EditorMFunctionIndentType")) {
                final String mFuncIndent = EditorPrefsAccessor.getMFunctionIndentMode();
                setPrefValue("function-indenting-type", mFuncIndent, MKit.class);
            } else if (prefKey.equals("EditorJavaIndentMode")) {
                final String javaFormatting = EditorPrefsAccessor.getJavaFormattingType();
                setPrefValue("indenting-type", javaFormatting, JavaKit.class);
            } else if (prefKey.equals("EditorCIndentMode")) {
                final String cFormatting = EditorPrefsAccessor.getCFormattingType();
                setPrefValue("indenting-type", cFormatting, CCKit.class);
            } else if (prefKey.equals("EditorXMLIndentMode")) {
                final String xmlFormatting = EditorPrefsAccessor.getXMLFormattingType();
                setPrefValue("indenting-type", xmlFormatting, XMLKit.class);
            } else if (prefKey.equals("EditorTabToSpaces")) {
                final boolean keysToSpaces = EditorPrefsAccessor.isTabChangedToSpaces();
                setPrefValue("expand-tabs", new Boolean(keysToSpaces));
            } else if (prefKey.equals("EditorEmacsTab")) {
                final boolean emacsTabKey = EditorPrefsAccessor.isEmacsStyleTab();
                setPrefValue("emacs-smart-tab", new Boolean(emacsTabKey));
            } else if (KeyboardPrefs.didDelimMatchingPrefChange(prefEvent)) {
                updateDelimMatchingOptions();
            } else if (prefKey.equals("EditorRightTextLineLimit")) {
                // The four text limit branches write to MWKit through the two-argument
                // setPrefValue.
                setPrefValue("text-limit-width", Integer.valueOf(EditorPrefsAccessor.getTextLimit()));
            } else if (prefKey.equals("EditorRightTextLimitLineWidth")) {
                setPrefValue("text-limit-line-width", Integer.valueOf(EditorPrefsAccessor.getTextLimitLineWidth()));
            } else if (prefKey.equals("EditorRightTextLimitLineColor")) {
                setPrefValue("text-limit-line-color", EditorPrefsAccessor.getTextLimitLineColor());
            } else if (prefKey.equals("EditorRightTextLineVisible")) {
                setPrefValue("text-limit-line-visible",Boolean.valueOf(EditorPrefsAccessor.isTextLimitOn()));
            } else if (prefKey.equals("Editorhighlight-lines")) {
                // Coloring's third argument is the background, so only the highlight background is
                // set; the same coloring is used for screen and print.
                final Coloring matchColoring = new Coloring(null, null, EditorPrefsAccessor.getHighlightingColor());
                setPrefColoring("highlight-lines", matchColoring, matchColoring, MWKit.class);
            } else if (prefKey.equals("Editorhighlight-caret-row-boolean-color")) {
                final Coloring coloring = new Coloring(null, null, EditorPrefsAccessor.getHighlightCaretRowColor());
                setPrefColoring("highlight-caret-row", coloring, coloring, MWKit.class);
            } else if (prefKey.equals("Editorhighlight-caret-row-boolean")) {
                // The flag and its color are separate keys, so toggling the flag leaves the caret
                // row color untouched.
                final boolean highlightCaretRowEnabled = EditorPrefsAccessor.isHighlightCaretRow();
                setPrefValue("highlight-caret-row", new Boolean(highlightCaretRowEnabled));
            } else if (prefKey.equals("Editormlint-display")) {
                final boolean mlintEnabled = EditorPrefsAccessor.isMLintEnabled();
                // Both mlint values go to MKit only, not to the shared MWKit settings.
                setPrefValue("mlint-display", new Boolean(mlintEnabled), MKit.class);
            } else if (prefKey.equals("Editormlint-underlining")) {
                final int mlintUnderlining = EditorPrefsAccessor.getMLintUnderlining();
                setPrefValue("mlint-underlining", new Integer(mlintUnderlining), MKit.class);
            } else if (prefKey.equals(PREF_FOLD_ENABLE)) {
                // The handler does nothing for any other mime type, so this literal and the one it
                // tests must stay identical, as must the keys given to
                // registerCodeFoldExtKitClass.
                handleCodeFoldsEnablePrefChange("text/m-MATLAB");
            } else if (MFoldType.isFoldEnabledPrefKey(prefKey)) {
                final MFoldType foldType = MFoldType.getFoldForPrefKey(prefKey);
                setPrefValue(foldType.getFoldEnabledPrefKey(), foldType.isFoldEnabled(),
                             MKit.class);
            } else if (MFoldType.isFoldedUponOpenPrefKey(prefKey)) {
                final MFoldType foldType = MFoldType.getFoldForPrefKey(prefKey);
                setPrefValue(foldType.getFoldedUponOpenPrefKey(), foldType.isFoldedUponOpen(),
                             MKit.class);
            }
        }

        /**
         * Refresh code folding settings for corresponding Kit classes.
         */
        private void handleCodeFoldsEnablePrefChange(final String mimeType) {
            // MKit is always updated first; the registered kit classes follow in registration
            // order.
            if ("text/m-MATLAB".equals(mimeType)) {
                setPrefValue("code-folding-enable",
                             EditorPrefsAccessor.isCodeFoldingEnabled(), MKit.class);
                // The map field is never reassigned, but the null and empty checks let an
                // unregistered mime type fall through quietly.
                if (mimeType2CodeFoldKitClass != null &&
                    mimeType2CodeFoldKitClass.containsKey("text/m-MATLAB")) {
                    final List<Class> kitClazzes = mimeType2CodeFoldKitClass.
                                                   get("text/m-MATLAB");
                    if (kitClazzes != null && kitClazzes.size() > 0) {
                        for (Class kitClazz : kitClazzes) {
                            setPrefValue("code-folding-enable",
                                         EditorPrefsAccessor.isCodeFoldingEnabled(), kitClazz);
                        }

                        // Reached only when the list is non-empty, so with no extra kit registered
                        // DefaultMKit keeps its previous folding value and MKit alone is updated.
                        setPrefValue("code-folding-enable",
                                     EditorPrefsAccessor.isCodeFoldingEnabled(), DefaultMKit.class);
                    }
                }
            }
        }

        /**
         * when FontPrefs changed,set STP FontColoring<br>
         * for syntax colored text view.
         * @param font Font object that was listened
         */
        public void fontChanged(Font font) {

            // The screen coloring keeps MWKit's default colors and only takes the new font; the
            // false and true lookups read the screen and print defaults respectively.
            final Coloring screenColoring = Coloring.changeFont(
                    SettingsUtil.getColoring(MWKit.class, "default", false), font);
            // The print side ignores the font passed in and uses the printing body font instead,
            // with white text turned black by computePrintingColoring.
            final Coloring printColoring = computePrintingColoring(
                    SettingsUtil.getColoring(MWKit.class, "default", true),
                    EditorPrefsAccessor.getPrintingBodyFont());

            // Screen and print defaults are written together, so the print entry is refreshed even
            // though only the screen font changed.
            setDefaultTextPrefColoring(screenColoring, printColoring);
        }
    }

    /**
     * Copies all six delimiter matching settings into MWKit whichever one changed: two on/off
     * flags and four integer match types, each split between the typing case and the arrow case.
     */
    private void updateDelimMatchingOptions() {
        setPrefValue("mw-highlight-match-brace", Boolean.valueOf(EditorPrefsAccessor.isDelimMatchingWhileTyping()));
        setPrefValue("mw-highlight-match-brace-on-arrow",
                     Boolean.valueOf(EditorPrefsAccessor.isDelimMatchingWhileMousing()));
        setPrefValue("mw-bracematch-key", Integer.valueOf(EditorPrefsAccessor.getDelimMatchTypeWhileTyping()));
        setPrefValue("mw-bracematch-arrow", Integer.valueOf(EditorPrefsAccessor.getDelimMatchTypeWhileMousing()));
        setPrefValue("mw-bracemismatch-key",
                     Integer.valueOf(EditorPrefsAccessor.getDelimMismatchTypeWhileTyping()));
        setPrefValue("mw-bracemismatch-arrow",
                     Integer.valueOf(EditorPrefsAccessor.getDelimMismatchTypeWhileMousing()));
    }


    /**
     * Walks the M color categories by index; index i names both the preference and its color, so
     * the order of ColorPrefs.M_CATEGORIES decides which token gets which color. Protected so
     * callers can apply the M palette to another kit class.
     */
    protected void setMHighlightColors(boolean enabled, Class kitClass) {
        int s = ColorPrefs.M_CATEGORIES.length;
        for (int i = 0; i < s; i++) {
            this.setMSyntaxColor(EditorPrefsAccessor.getSyntaxCatPrefName(i),
                                   EditorPrefsAccessor.getSyntaxCatColorFromIndex(i), kitClass, enabled);
        }
    }

    /**
     * The private no-argument forms read the language's on/off preference and always target that
     * language's own kit class.
     */
    private void setMHighlightColors() {
        setMHighlightColors(
            EditorPrefsAccessor.isMSyntaxHighlightingEnabled(), MKit.class);
    }

    private void setTLCHighlightColors() {
        setTLCHighlightColors(EditorPrefsAccessor
            .isTLCSyntaxHighlightingEnabled(),
            TLCKit.class);
    }

    /**
     * Set tlc syntax highlighting colors.
     */
    protected void setTLCHighlightColors(boolean enabled, Class kitClass) {
        // Each call updates one token type across all TLC context paths; four token types are
        // covered here.
        setSyntaxColor(
                EditorPrefsAccessor.TLC_COMMENT_COLOR,
                EditorPrefsAccessor.getTLCCommentColor(),
                kitClass,
                enabled,
                TLCTokenContext.context);
        setSyntaxColor(
                EditorPrefsAccessor.TLC_TOKEN_EXPANSION_COLOR,
                EditorPrefsAccessor.getTLCTokenExpansionColor(),
                kitClass,
                enabled,
                TLCTokenContext.context);
        setSyntaxColor(
                EditorPrefsAccessor.TLC_COMMAND_COLOR,
                EditorPrefsAccessor.getTLCCommandColor(),
                kitClass,
                enabled,
                TLCTokenContext.context);
        setSyntaxColor(
                EditorPrefsAccessor.TLC_C_STRING_COLOR,
                EditorPrefsAccessor.getTLCCStringColor(),
                kitClass,
                enabled,
                TLCTokenContext.context);
    }

    /**
     * Five Java token colors; the method token is styled separately through setJavaMethodType.
     */
    protected void setJavaHighlightColors(boolean enabled, Class kitClass) {
        setSyntaxColor(
                EditorPrefsAccessor.JAVA_KEYWORD_COLOR,
                EditorPrefsAccessor.getJavaKeywordsColor(),
                kitClass,
                enabled,
                JavaTokenContext.context);
        setSyntaxColor(
                EditorPrefsAccessor.JAVA_ERROR_COLOR,
                EditorPrefsAccessor.getJavaErrorsColor(),
                kitClass,
                enabled,
                JavaTokenContext.context);
        setSyntaxColor(
                EditorPrefsAccessor.JAVA_STRING_COLOR,
                EditorPrefsAccessor.getJavaStringColor(),
                kitClass,
                enabled,
                JavaTokenContext.context);
        setSyntaxColor(
                EditorPrefsAccessor.JAVA_CHAR_COLOR,
                EditorPrefsAccessor.getJavaCharColor(),
                kitClass,
                enabled,
                JavaTokenContext.context);
        setSyntaxColor(
                EditorPrefsAccessor.JAVA_COMMENT_COLOR,
                EditorPrefsAccessor.getJavaCommentColor(),
                kitClass,
                enabled,
                JavaTokenContext.context);
    }

    private void setJavaHighlightColors() {
        setJavaHighlightColors(
            EditorPrefsAccessor.isJavaSyntaxHighlightingEnabled(),
            JavaKit.class);
    }

    /**
     * C writes the shared comment color under two token names, see the block comment call below.
     */
    protected void setCHighlightColors(boolean enabled, Class kitClass) {
        setSyntaxColor(
                EditorPrefsAccessor.C_KEYWORD_COLOR,
                EditorPrefsAccessor.getCKeywordsColor(),
                kitClass,
                enabled,
                CCTokenContext.context);
        setSyntaxColor(
                EditorPrefsAccessor.C_ERROR_COLOR,
                EditorPrefsAccessor.getCErrorsColor(),
                kitClass,
                enabled,
                CCTokenContext.context);
        setSyntaxColor(
                EditorPrefsAccessor.C_STRING_COLOR,
                EditorPrefsAccessor.getCStringColor(),
                kitClass,
                enabled,
                CCTokenContext.context);
        setSyntaxColor(
                EditorPrefsAccessor.C_CHAR_COLOR,
                EditorPrefsAccessor.getCCharColor(),
                kitClass,
                enabled,
                CCTokenContext.context);
        setSyntaxColor(
                EditorPrefsAccessor.C_COMMENT_COLOR,
                EditorPrefsAccessor.getCCommentColor(),
                kitClass,
                enabled,
                CCTokenContext.context);
        // The block comment token takes its name from CCTokenContext rather than a preference
        // constant, and reuses the comment color so both comment forms match.
        setSyntaxColor(
                CCTokenContext.BLOCK_COMMENT.getName(),
                EditorPrefsAccessor.getCCommentColor(),
                kitClass,
                enabled,
                CCTokenContext.context);
        setSyntaxColor(
                EditorPrefsAccessor.C_PREPROCESSOR_COLOR,
                EditorPrefsAccessor.getCPreprocessorColor(),
                kitClass,
                enabled,
                CCTokenContext.context);
    }

    private void setCHighlightColors() {
        setCHighlightColors(
            EditorPrefsAccessor.isCSyntaxHighlightingEnabled(),
            CCKit.class);
    }

    /**
     * Thirteen XML token colors, each read from its own preference and applied through the XML
     * token context.
     */
    protected void setXMLHighlightColors(boolean enabled, Class kitClass) {
        setSyntaxColor(
                EditorPrefsAccessor.XML_ERROR_COLOR,
                EditorPrefsAccessor.getXMLErrorColor(),
                kitClass,
                enabled,
                XMLTokenContext.context);
        setSyntaxColor(
                EditorPrefsAccessor.XML_TAG_COLOR,
                EditorPrefsAccessor.getXMLTagColor(),
                kitClass,
                enabled,
                XMLTokenContext.context);
        setSyntaxColor(
                EditorPrefsAccessor.XML_ARGUMENT_COLOR,
                EditorPrefsAccessor.getXMLArgumentColor(),
                kitClass,
                enabled,
                XMLTokenContext.context);
        setSyntaxColor(
                EditorPrefsAccessor.XML_OPERATOR_COLOR,
                EditorPrefsAccessor.getXMLOperatorColor(),
                kitClass,
                enabled,
                XMLTokenContext.context);
        setSyntaxColor(
                EditorPrefsAccessor.XML_VALUE_COLOR,
                EditorPrefsAccessor.getXMLValueColor(),
                kitClass,
                enabled,
                XMLTokenContext.context);
        setSyntaxColor(
                EditorPrefsAccessor.XML_BLOCK_COMMENT_COLOR,
                EditorPrefsAccessor.getXMLBlockCommentColor(),
                kitClass,
                enabled,
                XMLTokenContext.context);
        setSyntaxColor(
                EditorPrefsAccessor.XML_DECLARATION_COLOR,
                EditorPrefsAccessor.getXMLDeclarationColor(),
                kitClass,
                enabled,
                XMLTokenContext.context);
        setSyntaxColor(
                EditorPrefsAccessor.XML_CHARACTER_COLOR,
                EditorPrefsAccessor.getXMLCharacterColor(),
                kitClass,
                enabled,
                XMLTokenContext.context);
        setSyntaxColor(
                EditorPrefsAccessor.XML_PI_START_COLOR,
                EditorPrefsAccessor.getXMLPIStartColor(),
                kitClass,
                enabled,
                XMLTokenContext.context);
        setSyntaxColor(
                EditorPrefsAccessor.XML_PI_TARGET_COLOR,
                EditorPrefsAccessor.getXMLPITargetColor(),
                kitClass,
                enabled,
                XMLTokenContext.context);
        setSyntaxColor(
                EditorPrefsAccessor.XML_PI_END_COLOR,
                EditorPrefsAccessor.getXMLPIEndColor(),
                kitClass,
                enabled,
                XMLTokenContext.context);
        setSyntaxColor(
                EditorPrefsAccessor.XML_PI_CONTENT_COLOR,
                EditorPrefsAccessor.getXMLPIContentColor(),
                kitClass,
                enabled,
                XMLTokenContext.context);
        setSyntaxColor(
                EditorPrefsAccessor.XML_CDATA_SECTION_COLOR,
                EditorPrefsAccessor.getXMLCDATASectionColor(),
                kitClass,
                enabled,
                XMLTokenContext.context);
    }

    private void setXMLHighlightColors() {
        setXMLHighlightColors(
            EditorPrefsAccessor.isXMLSyntaxHighlightingEnabled(),
            XMLKit.class);
    }

    /**
     * Sets the syntax coloring of the token in every path of the given
     * context. If syntax highlighting is disabled, an empty coloring is set
     * instead of the colored one.
     */
    private void setSyntaxColor(String token,
                                Color color,
                                Class kitClass,
                                boolean enable,
                                TokenContext context) {
        // With highlighting disabled one all-null coloring is built up front and reused for every
        // path.
        Coloring coloring = null;
        boolean resolve = false;

        // Each context path prefixes the token name differently, so the same token is written once
        // under each full name.
        TokenContextPath[] contexts = context.getAllContextPaths();
        if (!enable) {
            coloring = new Coloring(null, null, null);
        }

        for (int i = 0; i < contexts.length; i++) {
            String fullToken = contexts[i].getFullTokenName(token);
            Coloring orig = SettingsUtil.getColoring(kitClass, fullToken, resolve, true);

            // Paths whose token has no existing coloring are skipped, so this only changes
            // colorings and never adds new ones.
            if (orig != null) {
                if (enable) {
                    // Only the foreground changes; font and background of the existing coloring
                    // are kept, so a bold keyword stays bold in its new color.
                    coloring = Coloring.changeForeColor(orig, color);
                }

                // Use the printing Coloring Evaluator so that the print coloring is made correctly
                SettingsAdapter.setColoring(this, kitClass, fullToken, coloring, sPrintColoringEvaluator);
            }
        }
    }

    /**
     * Like setSyntaxColor, but writes a ready-made coloring unchanged to every path where the
     * token already has a coloring.
     */
    private void setMethodColoring(String token,
                                   Coloring coloringToSet,
                                   Class kitClass,
                                   TokenContext context) {
        boolean resolve = false;
        TokenContextPath[] contexts = context.getAllContextPaths();

        for (int i = 0; i < contexts.length; i++) {
            String fullToken = contexts[i].getFullTokenName(token);
            Coloring coloring = SettingsUtil.getColoring(kitClass, fullToken, resolve, true);

            if (coloring != null) {
                SettingsAdapter.setColoring(
                    this, kitClass, fullToken, coloringToSet, sPrintColoringEvaluator);
            }
        }
    }

    /**
     * Thin wrappers binding a language's token context, so callers pass only token, color, kit and
     * flag.
     */
    protected void setMSyntaxColor(String token, Color color, Class kitClass, boolean enable) {
        setSyntaxColor(token, color, kitClass, enable, MTokenContext.context);
    }

    protected void setTLCSyntaxColor(String token, Color color, Class kitClass, boolean enable) {
        setSyntaxColor(token, color, kitClass, enable, TLCTokenContext.context);
    }

    protected void setJavaSyntaxColor(String token, Color color, Class kitClass, boolean enable) {
        setSyntaxColor(token, color, kitClass, enable, JavaTokenContext.context);
    }

    protected void setCSyntaxColor(String token, Color color, Class kitClass, boolean enable) {
        setSyntaxColor(token, color, kitClass, enable, CCTokenContext.context);
    }

    protected void setXMLSyntaxColor(String token, Color color, Class kitClass, boolean enable) {
        setSyntaxColor(token, color, kitClass, enable, XMLTokenContext.context);
    }

    /**
     * Styles the Java method token in the layer token context, which is separate from the main
     * Java token context used for the colors.
     */
    protected void setJavaMethodType(final String method, Class kitClass) {
        setMethodColoring(
            EditorPrefsAccessor.JAVA_METHOD_TYPE,
            getMethodColoring(method),
            kitClass,
            JavaLayerTokenContext.context);
    }

    /**
     * Gets the font and colors that should be associated with an method token.
     * given the method type.
     */
    private Coloring getMethodColoring(String methodType) {
        // methodType must be non-null since equals is called on it. Bold and italic derive from
        // the default font with FONT_MODE_APPLY_STYLE, so only the style reaches the token and its
        // font name and size stay as they were.
        if (methodType.equals("bold")) {
            Font f = SettingsDefaults.defaultFont.deriveFont(Font.BOLD);
            return new Coloring(f, Coloring.FONT_MODE_APPLY_STYLE, null, null);
        } else if (methodType.equals("italic")) {
            Font f = SettingsDefaults.defaultFont.deriveFont(Font.ITALIC);
            return new Coloring(f, Coloring.FONT_MODE_APPLY_STYLE, null, null);
        } else { // no style
            // Any other value yields an all-null coloring, which applies no styling to the method
            // token.
            return new Coloring(null, null, null);
        }
    }

    /**
     * Updates the default screen and printing colorings after the text or
     * background color changed.
     */
    protected void handleDefaultTextColorChange(final boolean isBackground) {
        // The true lookup feeds the print coloring and the false lookup the screen coloring, both
        // read from MWKit's default entry.
        final String mwDefaultFont = "default";

        Coloring orig = SettingsUtil.getColoring(MWKit.class, mwDefaultFont, false);
        Coloring printing = null;
        Coloring origCol = SettingsUtil.getColoring(MWKit.class, mwDefaultFont, true);
        Coloring newColoring;
        Coloring newPrintingColoring;

        // For a background change both screen and print take the ColorPrefs background.
        if (isBackground) {
            newColoring = Coloring.changeBackColor(orig, ColorPrefs.getBackgroundColor());
            newPrintingColoring = Coloring.changeBackColor(origCol, ColorPrefs.getBackgroundColor());
        } else {
            // For a text change the screen foreground comes from EditorPrefsAccessor and the print
            // foreground from ColorPrefs.
            newColoring = Coloring.changeForeColor(orig, EditorPrefsAccessor.getTextColor());
            newPrintingColoring = Coloring.changeForeColor(origCol, ColorPrefs.getTextColor());
        }

        // The print coloring keeps its own font and goes through computePrintingColoring, so white
        // text, for example, stays white on screen but is stored black for printing.
        printing = computePrintingColoring(
            newPrintingColoring, newPrintingColoring.getFont());

        // Update the caret color
        if (!isBackground) {
            // Both caret modes follow the new screen text color, and only on foreground changes.
            setPrefValue("caret-color-overwrite-mode", newColoring.getForeColor());
            setPrefValue("caret-color-insert-mode", newColoring.getForeColor());
        }
               
        // Screen and print colorings are written together to MWKit's default entry.
        setDefaultTextPrefColoring(newColoring, printing);
    }

    private void setDefaultTextPrefColoring(Coloring screenColoring, Coloring printingColoring) {
        setPrefColoring("default", screenColoring, printingColoring, MWKit.class);
    }

    /**
     * Sets the screen and printing coloring of the property for the kit.
     */
    private void setPrefColoring(String property, Coloring screenColoring, Coloring printingColoring,
                                 Class kit) {
        SettingsAdapter.setColoring(this, kit, property, screenColoring, printingColoring);
    }

    /**
     * Sets the provided value as the current setting for property.
     */
    private void setPrefValue(final String property, final Object value) {
        // Settings written without an explicit kit go to MWKit.
        setPrefValue(property, value, MWKit.class);
    }

    private void setPrefValue(final String property, final Object value, final Class kit) {
        SettingsAdapter.setValue(this, kit, property, value);
    }

    /**
     * Public entry also used by prefChanged; only a print options change updates the evaluator's
     * cached options, while a font change just reapplies the font.
     */
    public void updatePrintOptions(int printOptions, String prefKey, Font font) {
        if (prefKey.equals("EditorPrintOptions")) {
            PrintColoringEvaluator.printOptionsChanged(printOptions);
        }

        // Rebuilds the print default from the current print default and the given font; the screen
        // default is read and written back as it is.
        Coloring printing = computePrintingColoring(
            SettingsUtil.getColoring(MWKit.class, "default", true), font);

        setDefaultTextPrefColoring(
            SettingsUtil.getColoring(MWKit.class, "default", false), printing);
    }

    /**
     * Applies the font to the coloring and replaces a white foreground
     * with black so that the text stays visible when printed.
     */
    public static Coloring computePrintingColoring(Coloring pColoring, Font f) {

        // Only an exact Color.white foreground is swapped; Color.equals compares the full RGB and
        // alpha, so a foreground of (254, 254, 254) is left as it is.
        Coloring nc = Coloring.changeFont(pColoring, f);
        if (Color.white.equals(nc.getForeColor())) {
            nc = Coloring.changeForeColor(nc, Color.black);
        }
        return nc;
    }


    /**
     * Gives other code the same evaluator instance this class passes with its syntax coloring
     * writes.
     */
    public static PrintColoringEvaluator getPrintColoringEvaluator() {
        return sPrintColoringEvaluator;
    }

    // Derives the print colorings from the screen colorings according to
    // the print options, which are cached locally and updated when the
    // print options preference changes.
    private static class PrintColoringEvaluator implements Settings.Evaluator {
        // We cache our printing options for fast access
        private static int sPrintOptions = EditorPrefsAccessor.getPrintOptions();

        /**
         * Stores the new options only when the stylized or colored flag differs from the cached
         * options; if both flags agree, the cached value is left unchanged even when other bits
         * differ.
         */
        private static void printOptionsChanged(int newPrintOptions) {
            // The main question is, what has changed between the old and new versions
            if (TextPrintPanel.isStylized(newPrintOptions) != TextPrintPanel.isStylized(sPrintOptions)) {
                sPrintOptions = newPrintOptions;
            } else if (TextPrintPanel.isColored(newPrintOptions) != TextPrintPanel.isColored(sPrintOptions)) {
                sPrintOptions = newPrintOptions;
            }
        }

        //------------------------------------------------------------------------------
        //Coloring coloring is the screen coloring.
        //Coloring pcoloring is the printing coloring.
        //------------------------------------------------------------------------------
        protected Coloring getPrintColoring(Class kit, String tokenName, Coloring coloring) {
            // A null screen coloring yields null; otherwise the result starts from the print
            // default's font and foreground.
            Coloring pcoloring = coloring;

            if (pcoloring != null) {
                // def is the kit's print default coloring, whose font and foreground serve as the
                // base where the token sets none.
                Coloring def = SettingsUtil.getColoring(kit, "default", true);
                Font f = def.getFont();
                Color fc = def.getForeColor();
                if (pcoloring.getFont() != null) {
                    int mode = pcoloring.getFontMode();
                    // Font mode bits pick which parts of the token's font override the print
                    // default: name, style, size. Example: a plain size 10 print default with a
                    // bold size 14 token font and only the style bit set gives bold size 10.
                    if ((mode & Coloring.FONT_MODE_APPLY_NAME) != 0) {
                        f = new Font(pcoloring.getFont().getName(), f.getStyle(), f.getSize());
                    }
                    if ((mode & Coloring.FONT_MODE_APPLY_STYLE) != 0) {
                        f = f.deriveFont(pcoloring.getFont().getStyle());
                    }
                    if ((mode & Coloring.FONT_MODE_APPLY_SIZE) != 0) {
                        f = f.deriveFont(pcoloring.getFont().getSize2D());
                    }
                }
                // The merged font is applied even when the token had none, so every print coloring
                // leaves here with a concrete font.
                pcoloring = Coloring.changeFont(pcoloring, f);
                // In monochrome mode every token prints plain black on white; stylized printing
                // then sets comments italic and keywords bold from the merged font, replacing any
                // style merged above.
                if (!TextPrintPanel.isColored(sPrintOptions)) {
                    // Make it black on white
                    pcoloring = Coloring.changeFont(pcoloring, f.deriveFont(Font.PLAIN));
                    // Also change the background color
                    pcoloring = Coloring.changeBackColor(pcoloring, Color.white);
                    // And the foreground color
                    pcoloring = Coloring.changeForeColor(pcoloring, Color.black);
                    // If stylized, set comments to italic and keywords to bold
                    if (TextPrintPanel.isStylized(sPrintOptions)) {
                        // Comments are tested first, so a token matching both suffixes prints
                        // italic.
                        if (isCommentColor(kit, tokenName)) {
                            pcoloring = Coloring.changeFont(pcoloring, f.deriveFont(Font.ITALIC));
                        } else if (isKeywordColor(kit, tokenName)) {
                            pcoloring = Coloring.changeFont(pcoloring, f.deriveFont(Font.BOLD));
                        }
                    }
                } else if ((pcoloring.getForeColor() == null && Color.white.equals(fc))
                    || (pcoloring.getForeColor() != null && Color.white.equals(pcoloring.getForeColor()))) {
                    // If the effective foreground color is white, change it
                    // to black so the printed text stays visible
                    pcoloring = Coloring.changeForeColor(pcoloring, Color.black);
                }
            }

            return pcoloring;
        }

        /**
         * Subclasses of a kit count through isAssignableFrom, and the token is matched by name
         * suffix so any context path prefix is accepted; for M, category 1 counts as comment and
         * category 0 as keyword.
         */
        private boolean isCommentColor(Class kit, String tokenName) {
            if (MKit.class.isAssignableFrom(kit) && tokenName.endsWith(ColorPrefs.M_CATEGORIES[1])) {
                return true;
            } else if (JavaKit.class.isAssignableFrom(kit) && tokenName.endsWith(EditorPrefsAccessor.JAVA_COMMENT_COLOR)) {
                return true;
            } else if (CCKit.class.isAssignableFrom(kit) && tokenName.endsWith(EditorPrefsAccessor.C_COMMENT_COLOR)) {
                return true;
            } else if (XMLKit.class.isAssignableFrom(kit) && tokenName.endsWith(EditorPrefsAccessor.XML_BLOCK_COMMENT_COLOR)) {
                return true;
            }

            return false;
        }

        private boolean isKeywordColor(Class kit, String tokenName) {
            // XML tags stand in for keywords when printing stylized.
            if (MKit.class.isAssignableFrom(kit) && tokenName.endsWith(ColorPrefs.M_CATEGORIES[0])) {
                return true;
            } else if (JavaKit.class.isAssignableFrom(kit) && tokenName.endsWith(EditorPrefsAccessor.JAVA_KEYWORD_COLOR)) {
                return true;
            } else if (CCKit.class.isAssignableFrom(kit) && tokenName.endsWith(EditorPrefsAccessor.C_KEYWORD_COLOR)) {
                return true;
            } else if (XMLKit.class.isAssignableFrom(kit) && tokenName.endsWith(EditorPrefsAccessor.XML_TAG_COLOR)) {
                return true;
            }

            return false;
        }


        /**
         * Serves only properties ending in -print-coloring, deriving them from the matching screen
         * coloring; for example a request for x-print-coloring looks up the screen coloring x. Any
         * other property returns null.
         */
        public Object getValue(Class kit, String property) {
            if (property.endsWith("-print-coloring")) {
                // Strips the suffix by length, leaving the token name used for the screen lookup
                // and for the comment and keyword checks.
                String tokenName = property.substring(0, property.length() - "-print-coloring".length());
                return getPrintColoring(
                    kit, tokenName, SettingsUtil.getColoring(kit, tokenName, false));
            }
            return null;
        }
    }
//End of STPPrefsManager class
}
