/*
 * Defines the ten colors the XML/HTML editor offers. Each pairs a label from XMLLanguage's bundle
 * with a default color and one or more XMLDefaultTokenContext token names under the XML internal
 * name. MWXMLSettingsInitializer turns these into NetBeans colorings by numeric token id, reading
 * each constant's current color, so renaming or removing a constant here breaks that mapping. The
 * class also names the XML token context and XMLKit as the base kit, and reports smart indenting
 * as supported.
 */
package com.mathworks.widgets.text.xml;

import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.matlab.api.editor.EditorSyntaxHighlighting;
import com.mathworks.matlab.api.editor.SyntaxHighlightingColor;
import com.mathworks.widgets.text.DefaultSyntaxColor;
import com.mathworks.widgets.text.EditorPrefsAccessor;

import java.awt.Color;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.text.EditorKit;

import org.netbeans.editor.TokenContext;
import org.netbeans.modules.xml.text.api.XMLDefaultTokenContext;

public class XMLSyntaxHighlighting implements EditorSyntaxHighlighting {
    /**
     * INSTANCE is built ahead of the color constants, which does not matter because the implicit
     * constructor reads none of them.
     */
    public static final EditorSyntaxHighlighting INSTANCE = new XMLSyntaxHighlighting();

    @Override
    public EditorLanguage getLanguage() {
        return XMLLanguage.INSTANCE;
    }
    
    /**
     * Each constant reads XMLLanguage.BUNDLE and XMLLanguage.INSTANCE during class initialization,
     * so loading this class loads XMLLanguage and its resource bundle. A missing key makes
     * getString throw and fails that initialization.
     */
    public static final SyntaxHighlightingColor ERROR = new DefaultSyntaxColor(
            XMLLanguage.BUNDLE.getString("token.error"),
            EditorPrefsAccessor.getErrorsColor(true),
            XMLDefaultTokenContext.ERROR.getName(),
            XMLLanguage.INSTANCE.getInternalName()
    );

    public static final SyntaxHighlightingColor TAG = new DefaultSyntaxColor(
            XMLLanguage.BUNDLE.getString("token.tag"),
            EditorPrefsAccessor.getKeywordsColor(true),
            XMLDefaultTokenContext.TAG.getName(),
            XMLLanguage.INSTANCE.getInternalName()
    );

    public static final SyntaxHighlightingColor ARGUMENT = new DefaultSyntaxColor(
            XMLLanguage.BUNDLE.getString("token.argument"),
            EditorPrefsAccessor.getIncompleteStringColor(true),
            XMLDefaultTokenContext.ARGUMENT.getName(),
            XMLLanguage.INSTANCE.getInternalName()
    );

    public static final SyntaxHighlightingColor OPERATOR = new DefaultSyntaxColor(
            XMLLanguage.BUNDLE.getString("token.operator"),
            EditorPrefsAccessor.getSystemColor(true),
            XMLDefaultTokenContext.OPERATOR.getName(),
            XMLLanguage.INSTANCE.getInternalName()
    );

    public static final SyntaxHighlightingColor VALUE = new DefaultSyntaxColor(
            XMLLanguage.BUNDLE.getString("token.value"),
            EditorPrefsAccessor.getStringColor(true),
            XMLDefaultTokenContext.VALUE.getName(),
            XMLLanguage.INSTANCE.getInternalName()
    );

    public static final SyntaxHighlightingColor BLOCK_COMMENT = new DefaultSyntaxColor(
            XMLLanguage.BUNDLE.getString("token.block-comment"),
            EditorPrefsAccessor.getCommentColor(true),
            XMLDefaultTokenContext.BLOCK_COMMENT.getName(),
            XMLLanguage.INSTANCE.getInternalName()
    );

    /**
     * Uses a fixed color instead of a preference getter; DECLARATION and PROCESSING_INSTRUCTION
     * both start at the same dark blue, Color.BLUE darkened twice.
     */
    public static final SyntaxHighlightingColor DECLARATION = new DefaultSyntaxColor(
            XMLLanguage.BUNDLE.getString("token.declaration"),
            Color.BLUE.darker().darker(),
            XMLDefaultTokenContext.DECLARATION.getName(),
            XMLLanguage.INSTANCE.getInternalName()
    );

    public static final SyntaxHighlightingColor CHARACTER = new DefaultSyntaxColor(
            XMLLanguage.BUNDLE.getString("token.character"),
            Color.RED.darker(),
            XMLDefaultTokenContext.CHARACTER.getName(),
            XMLLanguage.INSTANCE.getInternalName()
    );

    /**
     * Covers four token names (start, target, content and end) with one entry by using the list
     * constructor, which takes a trailing null argument that the single-name form does not.
     */
    public static final SyntaxHighlightingColor PROCESSING_INSTRUCTION = new DefaultSyntaxColor(
            XMLLanguage.BUNDLE.getString("token.pi"),
            Color.BLUE.darker().darker(),
            Arrays.asList(
                    XMLDefaultTokenContext.PI_CONTENT.getName(),
                    XMLDefaultTokenContext.PI_START.getName(),
                    XMLDefaultTokenContext.PI_TARGET.getName(),
                    XMLDefaultTokenContext.PI_END.getName()
            ),
            XMLLanguage.INSTANCE.getInternalName(),
            null
    );

    public static final SyntaxHighlightingColor CDATA = new DefaultSyntaxColor(
            XMLLanguage.BUNDLE.getString("token.cdata-section"),
            Color.ORANGE.darker().darker(),
            XMLDefaultTokenContext.CDATA_SECTION.getName(),
            XMLLanguage.INSTANCE.getInternalName()
    );

    /**
     * Lists each constant above exactly once, and getColors returns them in this order.
     */
    private static final List<SyntaxHighlightingColor> COLORS = Arrays.asList(
            ERROR,
            TAG,
            ARGUMENT,
            OPERATOR,
            VALUE,
            BLOCK_COMMENT,
            DECLARATION,
            CHARACTER,
            PROCESSING_INSTRUCTION,
            CDATA
    );

    @Override
    public List<SyntaxHighlightingColor> getColors() {
        // Returns a read-only view, so callers cannot set elements of the shared fixed-size list.
        return Collections.unmodifiableList(COLORS);
    }

    @Override
    public boolean isSmartIndentingSupported() {
        return true;
    }

    @Override
    public TokenContext getTokenContext() {
        // MWXMLSettingsInitializer also puts this same context into the token-context-list
        // setting.
        return XMLDefaultTokenContext.context;
    }

    @Override
    public Class<? extends EditorKit> getBaseKitClass() {
        return XMLKit.class;
    }
}
