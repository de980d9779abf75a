/*
 * Supplies the highlighting setup for M code: six named colors, each tied to a color preference's
 * key and default color, plus the language, token context and editor kit class the editor needs.
 * The colors are built once as static fields by createColor and gathered into a fixed list that
 * getColors hands out read-only.
 */
package com.mathworks.widgets.text.mcode;

import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.matlab.api.editor.EditorSyntaxHighlighting;
import com.mathworks.matlab.api.editor.SyntaxHighlightingColor;
import com.mathworks.services.ColorPrefs;
import com.mathworks.widgets.text.CommonResources;
import com.mathworks.widgets.text.DefaultSyntaxColor;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.text.EditorKit;

import org.netbeans.editor.TokenContext;

public class MSyntaxHighlighting implements EditorSyntaxHighlighting {

    public static final EditorSyntaxHighlighting INSTANCE = new MSyntaxHighlighting();
    /**
     * Static fields initialize in textual order, so this bundle must stay above the color fields
     * whose names are read from it, or their initializers would find it null.
     */
    private static final ResourceBundle BUNDLE =
            ResourceBundle.getBundle("com.mathworks.widgets.text.resources.RES_text");

    public static final SyntaxHighlightingColor KEYWORD = createColor(
            CommonResources.KEYWORDS_LABEL,
            ColorPrefs.MatlabColor.KEYWORD);

    public static final SyntaxHighlightingColor COMMENT = createColor(
            CommonResources.COMMENTS_LABEL,
            ColorPrefs.MatlabColor.COMMENT);

    public static final SyntaxHighlightingColor STRING = createColor(
            CommonResources.STRINGS_LABEL,
            ColorPrefs.MatlabColor.STRING);

    public static final SyntaxHighlightingColor UNTERMINATED_STRING = createColor(
            BUNDLE.getString("gpcp.unterminated"),
            ColorPrefs.MatlabColor.UNTERMINATED_STRING);

    public static final SyntaxHighlightingColor SYSTEM = createColor(
            BUNDLE.getString("gpcp.system"),
            ColorPrefs.MatlabColor.SYSTEM_COMMAND);

    public static final SyntaxHighlightingColor ERROR = createColor(
            BUNDLE.getString("gpcp.errors"),
            ColorPrefs.MatlabColor.ERROR);

    private static SyntaxHighlightingColor createColor(String name, ColorPrefs.MatlabColor matlabColor) {
        // Every color carries MLanguage's internal name, tying the entry to this language; the
        // preference key is passed in two argument positions.
        return new DefaultSyntaxColor(name,
                matlabColor.getDefaultColor(),
                matlabColor.getKey(),
                MLanguage.INSTANCE.getInternalName(),
                matlabColor.getKey());
    }

    /**
     * Must stay below the six color fields: declared earlier, it would capture them while still
     * null.
     */
    private static final List<SyntaxHighlightingColor> COLORS =
            Arrays.asList(KEYWORD, COMMENT, STRING, UNTERMINATED_STRING, SYSTEM, ERROR);

    public EditorLanguage getLanguage() {
        return MLanguage.INSTANCE;
    }

    public List<SyntaxHighlightingColor> getColors() {
        // Arrays.asList already fixes the size but still allows set, so the wrapper keeps callers
        // from replacing entries in the shared list.
        return Collections.unmodifiableList(COLORS);
    }

    public boolean isSmartIndentingSupported() {
        return true;
    }

    public TokenContext getTokenContext() {
        return MTokenContext.context;
    }

    public Class<? extends EditorKit> getBaseKitClass() {
        return MKit.class;
    }

}
