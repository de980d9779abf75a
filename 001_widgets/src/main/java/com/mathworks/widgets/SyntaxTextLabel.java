/*
 * Shows one line of text as a Swing label whose tokens are painted in colors chosen by a language
 * tokenizer. Each time the text or syntax type changes, getStringTokens tokenizes it and fTokens
 * keeps two parallel arrays: token start offsets and color names. The inner UI records where the
 * text is painted. Unless the label is selected or has no tokens, it hands drawing to
 * paintFromTokens, which draws each token in its color at the x where the text before it ends.
 * getCharAtPosition reuses that recorded position, so it only gives sensible results after a
 * paint.
 */
package com.mathworks.widgets;

import com.mathworks.mwswing.GraphicsUtils;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.services.ColorPrefs;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.plaf.LabelUI;
import javax.swing.plaf.TextUI;
import javax.swing.plaf.basic.BasicGraphicsUtils;
import javax.swing.plaf.basic.BasicLabelUI;

/**
* SyntaxTextLabel is a modified JLabel that colors individual tokens of its
* text by syntax (M, Java, C, XML/HTML)
*/
public class SyntaxTextLabel extends MJLabel
{
    /**
     * Style codes for the constructors and setSyntaxType; PLAIN_STYLE, or any value outside 0 to
     * 3, selects no tokenizer, so the text is drawn in the foreground color.
     */
    public final static int PLAIN_STYLE = -1;
    public final static int M_STYLE = 0;
    public final static int JAVA_STYLE = 1;
    public final static int C_STYLE = 2;
    public final static int HTML_STYLE = 3;
        
    private int fLabelType = PLAIN_STYLE;  // 0 == M, 1 == Java, 2 == C, 3 == XML/HTML
    /**
     * Element 0 is an int[] of token start offsets and element 1 a String[] of color names of the
     * same length; null when the style has no tokenizer.
     */
    private Object[] fTokens;
    /**
     * When true, paintEnabledText ignores the tokens and draws all text in the foreground color.
     */
    private boolean fSelected;
    private ColoredBasicLabelUI fMyUI;
    private boolean fUnderlined;

    public SyntaxTextLabel(int labelType)
    {
        super();
        fLabelType = labelType;
        fMyUI = new ColoredBasicLabelUI();
        setUI(fMyUI);
    }

    public SyntaxTextLabel(String text, int labelType)
    {
        super(text);
        fLabelType = labelType;
        // super(text) colored the text before the type was set
        fTokens = GetColorization();
        fMyUI = new ColoredBasicLabelUI();
        setUI(fMyUI);
    }

    /**
    * Always installs the label's own UI, ignoring the given one.
    */
    public void setUI(final TextUI ui) {
        super.setUI(fMyUI);
    }

    public LabelUI getUI() {
		return fMyUI;
    }
	
	/**
	* Make sure our new UI class is used during the updateUI() call.
	*/
	public void updateUI() {
		this.setUI(fMyUI);
		this.invalidate();
	}

    /**
    * Sets the type of syntax used for coloring
    */
    public void setSyntaxType(int type)
    {
        fLabelType = type;
        fTokens = GetColorization();
    }

    /**
    *
    * Draws an underline underneath the label's text.
    */
    public void setUnderlined( boolean underlined )
	{
		fUnderlined = underlined;
	}

    private Object[] GetColorization()
    {
        return GetColorization(this.getText());
    }
    
    public void setSelected(boolean selected)
    {
        fSelected = selected;
    }
    
    public void setText(String s)
    {
        setText(s, false);
    }

    public void setText(String s, boolean force)
    {
        // Null becomes the empty string so the tokenizer always gets a char array; tokens are
        // computed before super.setText so they already match the new text if the superclass
        // repaints.
        if(s == null)
            s = "";
        
        fTokens = GetColorization(s);
        super.setText(s, force);
    }

    /**
    * Gets the character of the label's text under the given x position,
    * using the text location recorded by the UI. Returns null if no
    * character is found there.
    */
    public String getCharAtPosition(int mouseX, int mouseY)
    {
        FontMetrics fm = getFontMetrics(getFont());
        Point position = fMyUI.getPosition();
        String titleText = getText();

        // Walks the text from the recorded x, adding one char width at a time until the running
        // right edge passes mouseX. With x at 10, chars 7 pixels wide and text "abc", mouseX 20
        // gives edges 17 then 24, so index 1 and "b" are returned.
        int stringEnd = position.x + fm.stringWidth(titleText);
        int stringIndex = 0;
        boolean charFound = false;

        int runningWidth = position.x;

        while(charFound != true && runningWidth < stringEnd)
        {
            runningWidth += fm.charWidth((titleText.charAt(stringIndex)));
            if(runningWidth > mouseX)
            {
                charFound = true;
            }
            else
            {
                stringIndex++;
            }

            // Summed char widths can overshoot the measured width of the whole string; a hit past
            // that end counts as no character.
            if(runningWidth > stringEnd)
            {
                stringIndex = -1;
                charFound = true;
            }
        }

        // A point at or past the text's end leaves the index equal to the length, and empty text
        // skips the loop with index 0; both give null.
        if(stringIndex != -1 && stringIndex < titleText.length())
            return titleText.substring(stringIndex, stringIndex+1);
        else
            return null;
    }

    /**
     * Records the text origin on each paint and draws the text token by token.
     */
    private class ColoredBasicLabelUI extends BasicLabelUI
    {
        private int fX;
        private int fY;
        
        public Point getPosition()
        {
            return new Point(fX, fY);
        }

        public void paint(final Graphics g, final JComponent comp) {
            final RenderingHints antiAliasing = GraphicsUtils.getAntialiasingRenderingHints();
            if (antiAliasing != null) {
                final Graphics2D g2 = (Graphics2D)g;
                g2.addRenderingHints(antiAliasing);
            }
            super.paint(g, comp);
        }

        protected void paintEnabledText(JLabel l, Graphics g, String s,
                                        int textX, int textY)
        {
            // Kept for getCharAtPosition; both stay 0 until the first enabled paint.
            fX = textX;
            fY = textY;
            
            g.setColor(l.getForeground());
            
            // Falls back to plain drawing with the mnemonic underline when there are no tokens,
            // the tokenizer found none, or the label is selected.
            if(fTokens == null || ((int []) fTokens[0]).length == 0 || fSelected)
                BasicGraphicsUtils.drawStringUnderlineCharAt(g,s, l.getDisplayedMnemonicIndex(),textX,textY);
            else
                paintFromTokens(fTokens, getFontMetrics(getFont()), l, g, s, textX, textY);

			if( SyntaxTextLabel.this.fUnderlined )
			{
                // The underline lies 2 pixels below the baseline and spans the measured width of
                // the whole text.
                g.drawLine( textX, textY + 2, textX + getFontMetrics(getFont()).stringWidth(s), textY + 2 );
			}
        }
    }

    /**
     * Returns null for any style without a tokenizer, or when the tokenizer returns null, which
     * makes the label draw plainly.
     */
    static public Object[] getStringTokens(String string, int labelType)
    {
        Tokenizer toke = null;
        if(labelType == M_STYLE)
            toke = TokenizerFactory.getMTokenizer();
        else if(labelType == C_STYLE)
            toke = TokenizerFactory.getCTokenizer();
        else if(labelType == JAVA_STYLE)
            toke = TokenizerFactory.getJavaTokenizer();
        else if(labelType == HTML_STYLE)
            toke = TokenizerFactory.getXMLTokenizer();

        Object[] retVals = null;
        if(toke != null)
        {
            Tokenizer.TokenInfo[] ti = toke.tokenize(string.toCharArray());
            if( ti != null )
            {
                retVals = convertToOffsetColorArray(ti);
            }
        }
        return retVals;
    }
    
    private Object[] GetColorization(String string)
    {
        return getStringTokens(string, fLabelType);
    }

    static public Object[] convertToOffsetColorArray(Tokenizer.TokenInfo[] ti)
    {
        int[] tokenArray = new int[ti.length];
        String[] colorArray = new String[ti.length];

        for(int i = 0; i < ti.length; i++)
        {
            tokenArray[i] = ti[i].getOffset();
            // A token keeps its color name only when its color resolved; a null entry later maps
            // to the default text color.
            if(ti[i].getColor() == null)
            {
                colorArray[i] = null;
            }
            else
            {
                colorArray[i] = ti[i].getColorName();
            }
        }
        // Empty input gives two empty arrays, which paintEnabledText treats like having no tokens.
        return new Object[] {tokenArray, colorArray};
    }

    /**
     * Each token is drawn from its offset up to the next token's offset, clipped to the label
     * length. The mnemonic index is shifted by the token offset so the underline lands in the
     * piece holding that char. Tokens starting past the text's end are skipped.
     */
    static public void paintFromTokens(Object[] tokens, FontMetrics fm, JLabel l, Graphics g, String label, int textX, int textY)
    {
        int mnemonic = l.getDisplayedMnemonicIndex();
        
        int[] tokenArray = (int []) tokens[0];
        String[] colorArray = (String []) tokens[1];
        int lastOne = textX + tokenArray[0];

        for(int i = 0; i < tokenArray.length; i++)
        {
            g.setColor(getColorFromPrefs(colorArray[i]));

            if(i < tokenArray.length - 1)
            {
                if(label.length() >= tokenArray[i])
                {
                    int subIndex = Math.min(tokenArray[i+1], label.length());
                
                    BasicGraphicsUtils.drawStringUnderlineCharAt(g,
                                                  label.substring(tokenArray[i], subIndex),
                                                  mnemonic - tokenArray[i], lastOne, textY);
                    // The next x is the width of all text from the first token through this one,
                    // measured as one string. With offsets 0 and 2 and text "ab+c", "+c" starts at
                    // textX plus the width of "ab".
                    lastOne = textX + fm.stringWidth(label.substring(tokenArray[0], subIndex));
                }
            }
            else
            {
                if(label.length() >= tokenArray[i])
                {
                    BasicGraphicsUtils.drawStringUnderlineCharAt(g,
                                                  label.substring(tokenArray[i], label.length()),
                                                  mnemonic - tokenArray[i], lastOne, textY);
                    lastOne = textX + fm.stringWidth(label.substring(tokenArray[0], label.length()));
                }
            }
        }
    }

    private static Color getColorFromPrefs(String colorName)
    {
        if(colorName == null)
        {
            // Tokens without a resolved color use the preference text color.
            return ColorPrefs.getTextColor();
        }
        return TokenizerFactory.getColorFromName(colorName);
    }
    
}
