/*
 * Supplies the syntax colors for VHDL: four entries, each binding a label and a default color to
 * one VHDLTokenContext token name under the VHDL internal name. It also names
 * VHDLTokenContext.context as the token context and VHDLKit as the base kit, and reports smart
 * indenting as unsupported.
 */
package com.mathworks.widgets.text.vhdl;

import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.matlab.api.editor.EditorSyntaxHighlighting;
import com.mathworks.matlab.api.editor.SyntaxHighlightingColor;
import com.mathworks.widgets.text.CommonResources;
import com.mathworks.widgets.text.DefaultSyntaxColor;
import com.mathworks.widgets.text.EditorPrefsAccessor;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.text.EditorKit;

import org.netbeans.editor.TokenContext;

public class VHDLSyntaxHighlighting implements EditorSyntaxHighlighting {
    /**
     * INSTANCE is created before the color constants below in static order, which does not matter
     * because the implicit constructor reads none of them.
     */
    public static final EditorSyntaxHighlighting INSTANCE = new VHDLSyntaxHighlighting();

    @Override
    public EditorLanguage getLanguage() {
        return VHDLLanguage.INSTANCE;
    }
    
    /**
     * Only the LINE_COMMENT token name is bound to the comment color.
     */
    public static final SyntaxHighlightingColor COMMENT = new DefaultSyntaxColor(CommonResources.COMMENTS_LABEL, EditorPrefsAccessor.getCommentColor(true),
            VHDLTokenContext.LINE_COMMENT.getName(), VHDLLanguage.INSTANCE.getInternalName());
    public static final SyntaxHighlightingColor STRING = new DefaultSyntaxColor(CommonResources.STRINGS_LABEL, EditorPrefsAccessor.getStringColor(true),
            VHDLTokenContext.STRING.getName(), VHDLLanguage.INSTANCE.getInternalName());
    public static final SyntaxHighlightingColor KEYWORD = new DefaultSyntaxColor(CommonResources.KEYWORDS_LABEL, EditorPrefsAccessor.getKeywordsColor(true),
            VHDLTokenContext.KEYWORD.getName(), VHDLLanguage.INSTANCE.getInternalName());
    /**
     * Operators take their default from the system color getter, since there is no
     * operator-specific one.
     */
    public static final SyntaxHighlightingColor OPERATOR = new DefaultSyntaxColor(CommonResources.OPERATORS_LABEL, EditorPrefsAccessor.getSystemColor(true),
            VHDLTokenContext.OPERATOR.getName(), VHDLLanguage.INSTANCE.getInternalName());

    /**
     * This order, not the order in which the constants are declared, is the order getColors
     * returns.
     */
    private static final List<SyntaxHighlightingColor> COLORS = Arrays.asList(
            KEYWORD,
            OPERATOR,
            COMMENT,
            STRING
    );

    @Override
    public List<SyntaxHighlightingColor> getColors() {
        // Returns a read-only view, so callers cannot set elements of the shared fixed-size list.
        return Collections.unmodifiableList(COLORS);
    }

    @Override
    public boolean isSmartIndentingSupported() {
        return false;
    }

    @Override
    public TokenContext getTokenContext() {
        return VHDLTokenContext.context;
    }

    @Override
    public Class<? extends EditorKit> getBaseKitClass() {
        return VHDLKit.class;
    }
}
