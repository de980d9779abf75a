/*
 * Checks that each language kit paints its tokens in the colors EditorPrefsAccessor reports. Each
 * case puts text on a pane through KitHost, collects the painted runs with PaintedRuns, and reads
 * the color that follows a given token's text. The Java kit also gets a check on typed brackets.
 * The XML kit is checked to be not modifiable, and Simscape text is checked to paint as plain
 * text.
 */
package com.mathworks.widgets.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.mathworks.widgets.text.cplusplus.DefaultCKit;
import com.mathworks.widgets.text.java.DefaultJavaKit;
import com.mathworks.widgets.text.simscape.DefaultSimscapeKit;
import com.mathworks.widgets.text.tlc.DefaultTLCKit;
import com.mathworks.widgets.text.vhdl.VHDLLanguage;
import com.mathworks.widgets.text.xml.XMLLanguage;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.text.EditorKit;

import org.junit.Test;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.BaseKit;

/** The language kits on panes: each colors its language with the editor preferences' colors. */
public class LanguageKitsTest {
    /**
     * PaintedRuns gives text, color and font style for each run. The pane comes from KitHost, so
     * the kit initializers are registered first.
     */
    private static List<Object> runs(EditorKit kit, String text) throws Exception {
        return PaintedRuns.of((BaseDocument) KitHost.pane(kit, text).getDocument());
    }

    /**
     * Returns the entry after the first run whose text equals the string exactly. If no run
     * matches, indexOf gives -1, so get(0) returns the first run's text instead of a color and the
     * assertion fails.
     */
    private static Object colorOf(List<Object> runs, String text) {
        return runs.get(runs.indexOf(text) + 1);
    }

    @Test
    public void javaIsColoredAndTypedBracketsAreCompleted() throws Exception {
        List<Object> runs = runs(new DefaultJavaKit(), "class A { // c\n String s = \"x\"; }");
        assertEquals(EditorPrefsAccessor.getJavaKeywordsColor(), colorOf(runs, "class"));
        assertEquals(EditorPrefsAccessor.getJavaCommentColor(), colorOf(runs, "// c"));
        assertEquals(EditorPrefsAccessor.getJavaStringColor(), colorOf(runs, "\"x\""));

        JEditorPane pane = KitHost.pane(new DefaultJavaKit(), "f");
        // The caret sits after "f" at offset 1. Typing "(" through the default key-typed action
        // also inserts ")" and leaves the caret between them, at 2.
        pane.setCaretPosition(1);
        ((BaseKit) pane.getEditorKit()).getActionByName(BaseKit.defaultKeyTypedAction)
                .actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, "("));
        assertEquals("f()", pane.getText());
        assertEquals(2, pane.getCaretPosition());
    }

    @Test
    public void cAndTlcAreColored() throws Exception {
        List<Object> c = runs(new DefaultCKit(), "#include <a>\nint x; /* c */");
        // The three C colors are compared as one list, so a failure shows all of them at once.
        assertEquals(Arrays.asList(EditorPrefsAccessor.getCPreprocessorColor(), EditorPrefsAccessor.getCKeywordsColor(),
                EditorPrefsAccessor.getCCommentColor()), Arrays.asList(colorOf(c, "#include"), colorOf(c, "int"), colorOf(c, "/* c */")));
        List<Object> tlc = runs(new DefaultTLCKit(), "%if x\n%% c\n%endif");
        assertEquals(EditorPrefsAccessor.getTLCCommandColor(), colorOf(tlc, "%endif"));
        assertEquals(EditorPrefsAccessor.getTLCCommentColor(), colorOf(tlc, "%% c"));
    }

    @Test
    public void theLanguagesKitsColorXmlAndVhdlAndSimscapeIsPlain() throws Exception {
        EditorKit xmlKit = XMLLanguage.INSTANCE.createDefaultKit();
        List<Object> xml = runs(xmlKit, "<a b=\"c\"><!-- x --></a>");
        assertEquals(EditorPrefsAccessor.getXMLTagColor(), colorOf(xml, "<a"));
        assertEquals(EditorPrefsAccessor.getXMLBlockCommentColor(), colorOf(xml, "<!-- x -->"));
        // The XML language's default kit is an MWKit that reports itself not modifiable.
        assertFalse(((MWKit) xmlKit).isModifiable());

        List<Object> vhdl = runs(VHDLLanguage.INSTANCE.createDefaultKit(), "entity x is -- c\nend;");
        assertEquals(EditorPrefsAccessor.getVHDLKeywordColor(), colorOf(vhdl, "entity"));
        assertEquals(EditorPrefsAccessor.getVHDLCommentColor(), colorOf(vhdl, "-- c"));

        List<Object> ssc = runs(new DefaultSimscapeKit(), "component x % c\nend");
        // The whole first line, keyword and "%" comment included, is one run in the plain text
        // color.
        assertEquals(Arrays.asList("component x % c", EditorPrefsAccessor.getTextColor()), ssc.subList(0, 2));
    }
}
