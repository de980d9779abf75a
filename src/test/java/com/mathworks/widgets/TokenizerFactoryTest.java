/*
 * Checks that the Java, C and XML tokenizers from TokenizerFactory split text into tokens that
 * follow one another with no gaps. It also checks that each token carries its editor color from
 * the preferences, or null when it has none. Each test flattens the tokens into id, length and
 * color entries with the tokens helper and compares them with a hand-written list. One test writes
 * a color preference through Prefs while the fPrefs rule is in place. The last test shows that
 * tokenizing can continue from the state a token ended in.
 */
package com.mathworks.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mathworks.services.Prefs;
import com.mathworks.widgets.text.EditorPrefsAccessor;
import com.mathworks.widgets.text.PrefsFolder;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.netbeans.editor.ext.java.JavaTokenContext;
import org.netbeans.modules.cnd.editor.cplusplus.CCTokenContext;
import org.netbeans.modules.xml.text.api.XMLDefaultTokenContext;

public class TokenizerFactoryTest {
    /**
     * JUnit wraps every test in this rule, so the preference written by the recoloring test is
     * made while the PrefsFolder is active.
     */
    @Rule
    public PrefsFolder fPrefs = new PrefsFolder();

    /** Each token's id, length and color, checking that each starts where the one before ended. */
    private static List<Object> tokens(Tokenizer.TokenInfo[] infos) {
        List<Object> out = new ArrayList<>();
        // The start the next token must have: in "int x" the keyword covers 0 to 3, so the
        // whitespace after it must report offset 3.
        int offset = 0;
        for (Tokenizer.TokenInfo info : infos) {
            assertEquals(offset, info.getOffset());
            offset += info.getLength();
            // Three entries per token, so each expected list reads as triples; tokens without a
            // color add null here.
            out.addAll(Arrays.asList(info.getTokenID(), info.getLength(), info.getColor()));
        }
        return out;
    }

    @Test
    public void theJavaTokenizerGivesTokensWithTheirEditorColors() {
        Color keyword = EditorPrefsAccessor.getJavaKeywordsColor();
        // The 17 characters of "int x = 'c'; // n" split into lengths 3+1+1+1+1+1+3+1+1+4 = 17.
        // Only the keyword, the quoted char and the comment get a color; whitespace, the
        // identifier and the operators get null.
        assertEquals(Arrays.asList(JavaTokenContext.KEYWORD, 3, keyword, JavaTokenContext.WHITESPACE, 1, null,
                JavaTokenContext.IDENTIFIER, 1, null, JavaTokenContext.WHITESPACE, 1, null,
                JavaTokenContext.OPERATOR, 1, null, JavaTokenContext.WHITESPACE, 1, null,
                JavaTokenContext.CHAR_LITERAL, 3, EditorPrefsAccessor.getJavaCharColor(),
                JavaTokenContext.OPERATOR, 1, null, JavaTokenContext.WHITESPACE, 1, null,
                JavaTokenContext.LINE_COMMENT, 4, EditorPrefsAccessor.getJavaCommentColor()),
                tokens(TokenizerFactory.getJavaTokenizer().tokenize("int x = 'c'; // n")));
        // The same keyword color is found by its full preference name, "Editorjava-" joined to the
        // key constant.
        assertEquals(keyword, TokenizerFactory.getColorFromName("Editorjava-" + EditorPrefsAccessor.JAVA_KEYWORD_COLOR));
    }

    @Test
    public void aNewJavaKeywordColorRecolorsTheKeywords() {
        Tokenizer tokenizer = TokenizerFactory.getJavaTokenizer();
        // The tokenizer is used once before the preference changes, so the assertion shows that a
        // tokenizer already in use picks up the new color instead of keeping the old one.
        tokenizer.tokenize("int x");
        Prefs.setColorPref("Editorjava-" + EditorPrefsAccessor.JAVA_KEYWORD_COLOR, new Color(10, 20, 30));
        assertEquals(new Color(10, 20, 30), tokenizer.tokenize("int x")[0].getColor());
    }

    @Test
    public void theCTokenizerColorsDirectivesKeywordsAndStrings() {
        // "#define" is one 7-character CPP token, and the string is 3 characters because it
        // includes its quotes: 7+1+1+1+4+1+3 = 18, the whole text.
        assertEquals(Arrays.asList(CCTokenContext.CPP, 7, EditorPrefsAccessor.getCPreprocessorColor(),
                CCTokenContext.WHITESPACE, 1, null, CCTokenContext.IDENTIFIER, 1, null,
                CCTokenContext.WHITESPACE, 1, null, CCTokenContext.KEYWORD, 4, EditorPrefsAccessor.getCKeywordsColor(),
                CCTokenContext.WHITESPACE, 1, null,
                CCTokenContext.STRING_LITERAL, 3, EditorPrefsAccessor.getCStringColor()),
                tokens(TokenizerFactory.getCTokenizer().tokenize("#define N char \"x\"")));
    }

    @Test
    public void theXMLTokenizerColorsTagsAttributesValuesAndReferences() {
        Color tag = EditorPrefsAccessor.getXMLTagColor();
        // Tags split around their name: "<a" (2) and ">" (1) are separate TAG tokens, as are "</a"
        // (3) and the final ">". The entity "&amp;" is one 5-character CHARACTER token, and the
        // quoted "1" is a 3-character VALUE.
        assertEquals(Arrays.asList(XMLDefaultTokenContext.TAG, 2, tag, XMLDefaultTokenContext.WS, 1, null,
                XMLDefaultTokenContext.ARGUMENT, 1, EditorPrefsAccessor.getXMLArgumentColor(),
                XMLDefaultTokenContext.OPERATOR, 1, EditorPrefsAccessor.getXMLOperatorColor(),
                XMLDefaultTokenContext.VALUE, 3, EditorPrefsAccessor.getXMLValueColor(),
                XMLDefaultTokenContext.TAG, 1, tag,
                XMLDefaultTokenContext.CHARACTER, 5, EditorPrefsAccessor.getXMLCharacterColor(),
                XMLDefaultTokenContext.TAG, 3, tag, XMLDefaultTokenContext.TAG, 1, tag),
                tokens(TokenizerFactory.getXMLTokenizer().tokenize("<a b=\"1\">&amp;</a>")));
    }

    @Test
    public void tokenizingGoesOnFromTheStateTheLastTokenOfTheTextBeforeEndedIn() {
        Tokenizer tokenizer = TokenizerFactory.getJavaTokenizer();
        Tokenizer.TokenInfo[] first = tokenizer.tokenize("a /* b");
        Tokenizer.TokenInfo[] next = tokenizer.tokenize("c */ d".toCharArray(), first[first.length - 1]);
        Color comment = EditorPrefsAccessor.getJavaCommentColor();
        assertEquals(Arrays.asList(JavaTokenContext.BLOCK_COMMENT, 4, comment, JavaTokenContext.WHITESPACE, 1, null,
                JavaTokenContext.IDENTIFIER, 1, null), tokens(next));
        // without the state the same text is code
        assertEquals(JavaTokenContext.IDENTIFIER, tokenizer.tokenize("c */ d")[0].getTokenID());
        // A name with no color preference behind it gives null, not a default color.
        assertNull(TokenizerFactory.getColorFromName("Editorjava-no-such-color"));
    }
}
