/*
 * Turns a character array into colored tokens by driving a NetBeans Syntax lexer that a subclass
 * supplies. Each tokenize call loads the text into the lexer and pulls tokens until nextToken
 * returns null, wrapping each in a TokenInfo from createTokenInfo. The end state is stored on the
 * last token, so a later call given that token continues lexing in the same state. The public
 * methods are synchronized because they all load and read the lexer through getSyntax.
 */
package com.mathworks.widgets;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.netbeans.editor.Syntax;
import org.netbeans.editor.TokenID;

public abstract class Tokenizer
{
    public static abstract class TokenInfo
    {
        private int fOffset;
        private int fLength;
        private Color fColor;
        protected String fColorName;
        private final TokenID fTokenID;
        /**
         * Set only on the last token of a run, to the lexer state after the whole text.
         */
        private Syntax.StateInfo fStateInfo = null;

        /**
         * The color is looked up first by category name, then by the token's own name if the
         * category is missing or unmapped. fColorName is the name that matched, or null; a null
         * tokenID leaves both null.
         */
        protected TokenInfo(int offset, int length, TokenID tokenID)
        {
            fOffset = offset;
            fLength = length;
            fTokenID = tokenID;
            if(fTokenID != null)
            {
                if(fTokenID.getCategory() != null)
                {
                    fColorName = fTokenID.getCategory().getName();
                    fColor = (Color) getColorMap().get(fTokenID.getCategory().getName());
                }

                if(fColor == null)
                {
                    fColor = (Color) getColorMap().get(fTokenID.getName());
                    fColorName = fColor == null ? null : fTokenID.getName();
                }
            }
        }

        public String getColorName()
        {
            return fColorName;
        }

        public final int getOffset()
        {
            return fOffset;
        }

        public final int getLength()
        {
            return fLength;
        }

        public final Color getColor()
        {
            return fColor;
        }

        public final TokenID getTokenID()
        {
            return fTokenID;
        }

        public String toString()
        {
            return fOffset + " " + fLength + " " + fColor;
        }

        protected abstract Map<String, Color> getColorMap();
    }

    public synchronized TokenInfo[] tokenize(String text)
    {
        return tokenize(text.toCharArray());
    }

    public synchronized TokenInfo[] tokenize(char[] text)
    {
        // A null state starts the lexer in its initial state over the whole array.
        getSyntax().load(null, text, 0, text.length, true, -1);
        return tokenize().toArray(EMPTY_TOKENINFO);
    }

    public synchronized TokenInfo[] tokenize(char[] text, TokenInfo ti)
    {
        // Resumes from ti's stored state, which is non-null only if ti was the last token of an
        // earlier run; ti must not be null.
        getSyntax().load(ti.fStateInfo, text, 0, text.length, true, -1);
        return tokenize().toArray(EMPTY_TOKENINFO);
    }

    protected abstract TokenInfo createTokenInfo(int offset, int length, TokenID tokenID);

    protected abstract Syntax getSyntax();

    protected abstract Color getColorFromName(String ident);

    private List<TokenInfo> tokenize()
    {
        List<TokenInfo> tokens = new ArrayList<TokenInfo>();
        boolean tokenAvailable = true;
        while(tokenAvailable)
        {
            TokenID next = getSyntax().nextToken();
            if(next == null)
            {
                tokenAvailable = false;

                // Remember the syntax state at the end so tokenizing can resume from it
                int tokensSize = tokens.size();
                // Empty text yields no tokens and so stores no state.
                if(tokensSize > 0)
                {
                    TokenInfo ti = tokens.get(tokensSize - 1);
                    ti.fStateInfo = getSyntax().createStateInfo();
                    getSyntax().storeState(ti.fStateInfo);
                }
            }
            else
            {
                tokens.add(createTokenInfo(getSyntax().getTokenOffset(),
                                           getSyntax().getTokenLength(), next));
            }
        }

        return tokens;
    }

    /**
     * Fixes the array type for toArray; an empty result returns this shared array itself.
     */
    private static final TokenInfo[] EMPTY_TOKENINFO = new TokenInfo[0];
}
