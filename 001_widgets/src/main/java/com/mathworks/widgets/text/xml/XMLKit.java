/*
 * Abstract editor kit for XML that wires the XML syntax, syntax support and MWXMLFormatter into
 * the editor. It replaces brace matching and Shift+Enter with XML-aware actions. Settings come
 * from one shared MWXMLSettingsInitializer bound to XMLKit.class. The match action checks the
 * token chain to see whether the caret sits in XML text. The break action lets an open completion
 * pane take Shift+Enter first.
 */
package com.mathworks.widgets.text.xml;

import com.mathworks.widgets.text.MWKit;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Formatter;
import org.netbeans.editor.Settings;
import org.netbeans.editor.Syntax;
import org.netbeans.editor.SyntaxSupport;
import org.netbeans.editor.TokenItem;
import org.netbeans.editor.Utilities;
import org.netbeans.editor.ext.Completion;
import org.netbeans.editor.ext.ExtKit;
import org.netbeans.editor.ext.ExtSyntaxSupport;
import org.netbeans.editor.ext.ExtUtilities;
import org.netbeans.modules.xml.text.api.XMLDefaultTokenContext;
import org.netbeans.modules.xml.text.syntax.XMLDefaultSyntax;
import org.netbeans.modules.xml.text.syntax.XMLSyntaxSupport;

public abstract class XMLKit extends MWKit {
    public static final String XML_MIME_TYPE = "text/xml-MATLAB";

    /** initializers */
    private static final Settings.Initializer[] sInitializers = new Settings.Initializer[]{new MWXMLSettingsInitializer(XMLKit.class)};

    public static List<Settings.Initializer> getInitializers() {
        return Collections.unmodifiableList(Arrays.asList(sInitializers));
    }

    /*
     * Overwritten to get the XML formatter
     */
    @Override
    public Formatter createFormatter() {
        // The runtime class is passed, so a concrete subclass's formatter reads the indenting-type
        // setting for that subclass rather than for XMLKit.
        return new MWXMLFormatter(this.getClass());
    }

    @Override
    public Syntax createSyntax(Document doc) {
        return new XMLDefaultSyntax();
    }

    @Override
    public SyntaxSupport createSyntaxSupport(BaseDocument doc) {
        return new XMLSyntaxSupport(doc);
    }

    /** The XML brace matching, which also matches tags, and the XML Shift+Enter. */
    @Override
    protected Action[] createActions() {
        // augmentList lets these replace inherited actions of the same name, so the XML versions
        // take over the match-brace and selection-match-brace bindings.
        return TextAction.augmentList(super.createActions(), new Action[] {
            new XMLMatchBraceAction(ExtKit.matchBraceAction, false),
            new XMLMatchBraceAction(ExtKit.selectionMatchBraceAction, true),
            new XMLShiftBreakAction(),
        });
    }

    public static class XMLShiftBreakAction extends MWKit.MWShiftInsertBreakAction {

        private static final long serialVersionUID = 1L;

        @Override
        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            // A null target does nothing.
            if (target !=null) {

                Completion completion = ExtUtilities.getCompletion(target);

                if (completion != null && completion.isPaneVisible()) {
                    // substituteText(true) tries to insert the chosen completion item; if it
                    // cannot, the pane is refreshed instead. No line break is inserted either way.
                    if (!completion.substituteText(true)) {
                        completion.refresh(false);
                    }
                } else {
                    super.actionPerformed(evt, target);
                }
            }

        }

    }

    public static class XMLMatchBraceAction extends ExtKit.MatchBraceAction {

        private static final long serialVersionUID = 1L;

        private boolean fSelect;

        public XMLMatchBraceAction(String name, boolean select) {
            super(name, select);
            // Kept locally so this class can choose between moveDot and setDot.
            fSelect = select;
        }

        @Override
        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            if (target != null) {
                try {
                    Caret caret = target.getCaret();
                    BaseDocument doc = Utilities.getDocument(target);
                    int dotPos = caret.getDot();
                    ExtSyntaxSupport sup = (ExtSyntaxSupport)doc.getSyntaxSupport();
                    // Looks at the token covering the character just before the caret.
                    TokenItem token = sup.getTokenChain(dotPos - 1, dotPos);
                    if (token != null && token.getTokenContextPath().contains(XMLDefaultTokenContext.contextPath)) {
                        int[] matchBraceOffsets;
                        // The dotPos > 0 test keeps the search from starting at offset -1. Given a
                        // match {20, 25}, the caret goes to 25: moveDot extends the selection
                        // there in select mode, while setDot simply jumps.
                        if (dotPos > 0 && (matchBraceOffsets = sup.findMatchingBlock(dotPos - 1, false)) != null) {
                            if (fSelect)
                                caret.moveDot(matchBraceOffsets[1]);
                            else
                                caret.setDot(matchBraceOffsets[1]);
                        }
                    } else {
                        // A missing token, or one outside the XML context path, falls back to the
                        // library's generic brace matching.
                        super.actionPerformed(evt, target);
                    }
                } catch (BadLocationException e) {
                    // Bad offsets from the token or block lookup are reported only by a beep, and
                    // the caret is not moved.
                    target.getToolkit().beep();
                }
            }
        }

    }

}
