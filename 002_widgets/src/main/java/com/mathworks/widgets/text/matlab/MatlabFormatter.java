package com.mathworks.widgets.text.matlab;

import com.mathworks.widgets.text.BlockFormatLayer;
import com.mathworks.widgets.text.BlockFormatSupport;
import com.mathworks.widgets.text.IndentingStyle;
import com.mathworks.widgets.text.SmartFormatter;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.SettingsChangeEvent;
import org.netbeans.editor.SettingsUtil;
import org.netbeans.editor.Utilities;
import org.netbeans.editor.ext.ExtFormatter;
import org.netbeans.editor.ext.FormatSupport;
import org.netbeans.editor.ext.FormatWriter;

/**
 * The formatter of an M-family language. It strips the whitespace at line ends, and indents lines
 * by the language's block structure (SMART), like the line above (BLOCK) or not at all (NONE), as
 * the kit's "indenting-type" setting says; functions are indented by the scheme of the
 * "function-indenting-type" setting. Typing the last letter of a keyword that continues or closes
 * a block, such as else or end, at the start of a row reindents the row.
 */
public abstract class MatlabFormatter extends ExtFormatter implements SmartFormatter {
    private IndentingStyle fFormattingType;
    private MatlabIndentingScheme fFunctionIndentingScheme;

    protected MatlabFormatter(Class<?> kitClass) {
        super(kitClass);
    }

    protected abstract String getIndentingLayerName();

    protected abstract MatlabIndentingLayer createIndentingLayer();

    protected abstract AbstractStripEndWhitespaceLayer createStripEndWhitespaceLayer();

    /** Whether the string is the last character of a keyword that reindents its row. */
    protected abstract boolean isStringAtEndOfToken(String tokenString);

    /** The keywords that end with the string, or null. */
    protected abstract String[] getTokenImagesEndingInString(String tokenString);

    @Override
    protected void initFormatLayers() {
        addFormatLayer(createStripEndWhitespaceLayer());
        String type = SettingsUtil.getString(getKitClass(), "indenting-type", null);
        fFormattingType = type != null ? IndentingStyle.lookup(type) : IndentingStyle.SMART;
        addFormatLayer(fFormattingType == IndentingStyle.BLOCK ? new BlockLayer() : createIndentingLayer());
        setFunctionIndentingScheme(SettingsUtil.getString(getKitClass(), "function-indenting-type", null));
    }

    /** SMART and BLOCK put in their indenting layer; NONE keeps the layers and indents nothing. */
    public void setFormattingType(IndentingStyle style) {
        fFormattingType = style;
        if (style == IndentingStyle.BLOCK && removeFormatLayer(getIndentingLayerName())) {
            addFormatLayer(new BlockLayer());
        } else if (style == IndentingStyle.SMART && removeFormatLayer(BlockFormatLayer.sName)) {
            addFormatLayer(createIndentingLayer());
        }
    }

    public IndentingStyle getFormattingType() {
        return fFormattingType;
    }

    public boolean isSimple() {
        return fFormattingType == IndentingStyle.NONE;
    }

    public MatlabIndentingScheme getFunctionIndentingScheme() {
        return fFunctionIndentingScheme;
    }

    /** The scheme of the name; MIXED, the preferences' default, when the kit sets none. */
    private void setFunctionIndentingScheme(String name) {
        fFunctionIndentingScheme = name != null ? MatlabIndentingScheme.getScheme(name) : MatlabIndentingScheme.MIXED;
    }

    @Override
    public void settingsChange(SettingsChangeEvent evt) {
        super.settingsChange(evt);
        String name = evt != null ? evt.getSettingName() : null;
        if ("indenting-type".equals(name)) {
            String type = SettingsUtil.getString(getKitClass(), name, null);
            if (type != null) {
                setFormattingType(IndentingStyle.lookup(type));
            }
        } else if ("function-indenting-type".equals(name)) {
            setFunctionIndentingScheme(SettingsUtil.getString(getKitClass(), name, null));
        }
    }

    /**
     * In SMART style: the keyword that the typed text ends at the start of the caret's row, when
     * there is one (also when the text typed after it is whitespace); for a line break typed in a
     * row that is not white, the block goes on to the new row.
     */
    @Override
    public int[] getReformatBlock(JTextComponent target, String typedText) {
        if (fFormattingType != IndentingStyle.SMART) {
            return null;
        }
        BaseDocument doc = Utilities.getDocument(target);
        int dot = target.getCaret().getDot();
        try {
            int[] block = keywordBlock(doc, dot, typedText);
            if (block == null && typedText.length() == 1) {
                int end = dot;
                if (Character.isWhitespace(typedText.charAt(0))) {
                    while (end > 1 && Character.isWhitespace(doc.getChars(end - 1, 1)[0])) {
                        end--;
                    }
                } else if (end > 1 && doc.getText(end - 1, 1).equals(typedText)) {
                    end--;
                }
                block = end > 0 ? keywordBlock(doc, end, doc.getText(end - 1, 1)) : null;
            }
            if (block != null && "\n".equals(typedText) && !Utilities.isRowWhite(doc, dot)) {
                block[1] = Math.max(block[1], dot + 1);
            }
            return block;
        } catch (BadLocationException e) {
            return null;
        }
    }

    /** The keyword ending in the text that starts the row and ends at the offset, or null. */
    private int[] keywordBlock(BaseDocument doc, int end, String lastText) throws BadLocationException {
        if (!isStringAtEndOfToken(lastText)) {
            return null;
        }
        int rowStart = Utilities.getRowFirstNonWhite(doc, end);
        for (String keyword : getTokenImagesEndingInString(lastText)) {
            if (rowStart >= 0 && rowStart + keyword.length() == end && keyword.equals(doc.getText(rowStart, keyword.length()))) {
                return new int[] {rowStart, end};
            }
        }
        return null;
    }

    /** Indents a line like the line above it, in BLOCK style. */
    private final class BlockLayer extends BlockFormatLayer {
        @Override
        protected FormatSupport createFormatSupport(FormatWriter fw) {
            return new BlockFormatSupport(fw, createIndentingLayer().createFormatSupport(fw).getManager().getTokenContextPath());
        }
    }
}
