/*
 * Displays multi-line text in an AWT component, breaking it at spaces and tabs to fit the
 * component's width and aligning each line horizontally and vertically. wrapText splits the char
 * array into (start, length) pairs with the help of getLineLength, skipLeadingWhiteSpace and
 * stripTrailingLineFeeds. paint turns those pairs into cached strings and draws them, and
 * getMinimumSize and getPreferredSize call the same wrapper to size the label. The cached lines
 * stay valid until the size, text or font changes: setText and setFont clear the cache fields, and
 * paint rebuilds the lines when either field is missing or the size differs.
 */
package com.mathworks.widgets;

import com.mathworks.mwt.MWComponent;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.util.IntBuffer;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;

public class StyledTextLabel
    extends MWComponent
{
    /**
     * LEFT/TOP and RIGHT/BOTTOM share the values 0 and 2, and CENTER (1) serves both axes, so the
     * same constants drive both alignment switches in paint.
     */
    public static final int LEFT = 0;
    public static final int CENTER = 1;
    public static final int RIGHT = 2;
    public static final int TOP = 0;
    public static final int BOTTOM = 2;

    private int fHorizontalAlignment = 0;
    private int fVerticalAlignment = 0;

    /**
     * The text is kept as chars because wrapText and FontMetrics.charsWidth work on offsets into
     * this array; fWrappedText holds the drawn lines, and fCachedSize holds the size they were
     * wrapped for.
     */
    private char[] fStoredText;
    private String fWrappedText[];
    private Dimension fCachedSize;

    public StyledTextLabel(String aText)
    {
        setText(aText);

        //
        // Make sure we have a non-null font. Otherwise getFontMetrics() can return
        // null, and we don't require the user to set the font before the label.
        //
        setFont(new Font("Dialog", Font.PLAIN, 10));
    }

    public Dimension getPreferredSize()
    {
        // getMinimumSize returns the current size with its height set to fit the wrapped text;
        // only a label not yet laid out (width 0) falls through to the text-based estimate below.
        Dimension aDim = getMinimumSize();

        //
        // If width is 0 there is no size to wrap against yet, so the
        // preferred size is computed from the text alone.
        //
        if (aDim.width < 1)
        {
            FontMetrics fMetrics = null;

            int mNumLines;
            int mLineHeight;

            fMetrics = getFontMetrics(getFont());

            if(fMetrics != null)
            {
                // wrapText stores two ints per line, so half its length is the line count; 1024 is
                // the wrap width used here.
                mNumLines = (wrapText(fStoredText, 1024, fMetrics).length() / 2);
                mLineHeight = (fMetrics.getMaxAscent() + fMetrics.getMaxDescent()
                               + fMetrics.getLeading());

                int mDesiredHeight = mNumLines * mLineHeight;
        
                if(mNumLines != 0)
                {
                    //
                    // Size to an area-based shape rather than to the full text width.
                    //
                    int mTextWidth = fMetrics.charsWidth(fStoredText, 0, fStoredText.length);
                    // The height is the larger of the height of the 1024-wide wrap and the square
                    // root of half the text area. Width is then area divided by height, so the
                    // shape comes out about twice as wide as tall. Example: text width 2000 and
                    // line height 12 give sqrt(12000) = 109 for the height and 24000 / 109 = 220
                    // for the width.
                    aDim.height = Math.max(mDesiredHeight, (int)Math.sqrt(mTextWidth * mLineHeight / 2));
                    aDim.width = (mTextWidth * mLineHeight / aDim.height);
                }
            }
        }
        return aDim;
    }

    public Dimension getMinimumSize()
    {
        //
        // Leave a 5-pixel margin when wrapping.
        //
        final int mMarginSize = 5;

        // getSize hands back its own Dimension, so the height can be overwritten here without
        // resizing the component.
        Dimension aDim = getSize();

        if (aDim.width > 0)
        {
            FontMetrics fMetrics = getFontMetrics(getFont());
            int mLineHeight = (fMetrics.getMaxAscent() + fMetrics.getMaxDescent()
                               + fMetrics.getLeading());

            // Wrapping is done 5 pixels narrower than paint uses, so this count can exceed the
            // number of lines paint draws. A width below 5 still gives at least one char per line,
            // because getLineLength never shortens a line below one char.
            IntBuffer lBufLines = wrapText(fStoredText, aDim.width - mMarginSize, fMetrics);
            aDim.height = mLineHeight * (lBufLines.length() / 2);
        }
        
        return aDim;
    }

    public void setFont(Font f)
    {
        super.setFont(f);

        //
        // Invalidate the cache because the font affects the layout.
        //
        fCachedSize = null; 
    }

    public int getHAlignment()
    {
        return fHorizontalAlignment;
    }

    public void setHAlignment(int alignment)
    {
        // Any value other than the three constants becomes LEFT, so paint's switch always finds a
        // matching case.
        switch (alignment)
        {
        case LEFT:
        case CENTER:
        case RIGHT:
            fHorizontalAlignment = alignment;
            break;
        default:
            fHorizontalAlignment = LEFT;
            break;
        }
        repaint();
    }

    public int getVAlignment()
    {
        return fVerticalAlignment;
    }

    public void setVAlignment(int alignment)
    {
        // Any value other than the three constants becomes TOP, so the baseline in paint is always
        // set.
        switch (alignment)
        {
        case TOP:
        case CENTER:
        case BOTTOM:
            fVerticalAlignment = alignment;
            break;
        default:
            fVerticalAlignment = TOP;
            break;
        }
        repaint();
    }

    public String getText()
    {
        return new String(fStoredText);
    }

    public void setText(String text)
    {
        //
        // Store the text in a char array.
        //
        fStoredText = text.toCharArray();

        //
        // Invalidate the cache because the text has changed.
        //
        fWrappedText = null; 
        fCachedSize = null; 
    }

    /** Wraps the text to the current width (cached until the size
     * or text changes) and draws it with the current alignment.
     */
    public void paint(Graphics g)
    {
        final Dimension aDim = getSize();
        final Font aFont = getFont();
        final FontMetrics aMetrics = getFontMetrics(aFont);
        int mStartYOffsetTargetLine = 0;
        int mXOffsetLine = 0;

        //
        // If the bounds have changed, we have to relayout the string.
        //
        if(!aDim.equals(fCachedSize) || fWrappedText == null)
        {
            IntBuffer lBufLines = wrapText(fStoredText, aDim.width, aMetrics);
            int numLines = lBufLines.length() / 2;
            fWrappedText = new String[numLines];

            for(int n = 0; n < numLines; n++)
            {
                // Even slots of the buffer are start offsets into fStoredText and odd slots are
                // lengths, with any trailing line feed already removed.
                fWrappedText[n] = new String(fStoredText, lBufLines.getAt(n * 2), 
                                             lBufLines.getAt(n * 2 + 1));
            }
            fCachedSize = aDim;
            // The wrapped line count feeds the minimum and preferred sizes, so the layout is
            // marked invalid for the container to re-query them.
            invalidate();
        }

        final int mLineHeight = (aMetrics.getMaxAscent() + aMetrics.getMaxDescent() 
                                 + aMetrics.getLeading());

        final int mNumLines = fWrappedText.length;

        if(mNumLines == 0)
        {
            // With no lines, the method returns before clearing the background.
            return;
        }

        //
        // Clear the screen.
        //
        g.setColor(getBackground());
        g.fillRect(0, 0, aDim.width, aDim.height);

        //
        // Set up the font.
        //
        g.setFont(aFont);
        g.setColor(getForeground());

        //
        // Compute the baseline of the first line.
        //
        switch(getVAlignment())
        {
        case TOP:
            mStartYOffsetTargetLine = aMetrics.getMaxAscent();
            break;

        case CENTER:
            // Centres the block of lines, then adds the ascent to reach the first baseline.
            // Example: height 100, line height 12, 3 lines and ascent 10 give 50 - 18 + 10 = 42.
            mStartYOffsetTargetLine = (aDim.height / 2
                - mLineHeight * mNumLines / 2
                + aMetrics.getMaxAscent());
            break;

        case BOTTOM:
            // Puts the last baseline one max descent above the bottom edge and steps back up by
            // one line height for each earlier line.
            mStartYOffsetTargetLine = (aDim.height
                - mLineHeight * (mNumLines - 1)
                - aMetrics.getMaxDescent());
            break;
        }

        for(int lineInd = 0; lineInd < mNumLines; lineInd++)
        {
            int lineWidth = aMetrics.stringWidth(fWrappedText[lineInd]);

            switch(getHAlignment())
            {
            case LEFT:
                mXOffsetLine = 0;
                break;

            case CENTER:
                mXOffsetLine = (aDim.width / 2) - (lineWidth / 2);
                break;

            case RIGHT:
                // A line wider than the component gets a negative offset and is clipped on the
                // left.
                mXOffsetLine = aDim.width - lineWidth;
                break;
            }

            //
            // Write out the text for real.
            //
            g.drawString(fWrappedText[lineInd], mXOffsetLine, mStartYOffsetTargetLine);
            mStartYOffsetTargetLine += mLineHeight;
        }
    }

    private static final void initStatics()
    {
    }

    /**
     * Returns (start, length) pairs, one per line, always with at least one pair unless the
     * metrics are null. Example with 10-pixel chars and width 50: "ab cd ef" gives the pairs (0,
     * 2) and (3, 5).
     */
    public static IntBuffer wrapText(char[] textArray, final int width, FontMetrics fMetrics)
    {
        int lineLength;
        int lineStart = 0;
        int lineEnd = 0;
        IntBuffer lBufLines = new IntBuffer();

        if (fMetrics == null)
        {
            // Without metrics, widths cannot be measured, so no lines are produced and paint draws
            // nothing.
            return lBufLines;
        }

        lineLength = getLineLength(textArray, lineStart, width, fMetrics);
        lBufLines.append(lineStart);
        lBufLines.append(stripTrailingLineFeeds(textArray, lineStart, lineLength));

        // Each pass moves forward, because getLineLength returns at least 1 whenever start is
        // inside the text. When only spaces or tabs remain, lineStart reaches the array length and
        // the last pair has length 0.
        while(lineStart + lineLength < textArray.length)
        {
            // Only spaces and tabs are skipped, so a line feed that follows another starts a line
            // of its own, which stripping leaves empty; this is how "\n\n" yields a blank line.
            lineStart = skipLeadingWhiteSpace(textArray, lineStart + lineLength);
            lineLength = getLineLength(textArray, lineStart, width, fMetrics);
            lBufLines.append(lineStart);
            lBufLines.append(stripTrailingLineFeeds(textArray, lineStart, lineLength));
        }

        return lBufLines;
    }

    /**
     * Scans from start, measuring the line each time a word ends (first space or tab after other
     * chars) or the line ends. Each '\n' or '\r' ends a line on its own. The returned count may
     * include trailing spaces and the terminating line feed.
     */
    private static final int getLineLength(char[] textArray, int start, int width, 
                                           FontMetrics fMetrics)
    {
        int length = 0;
        int lastBreakLength = 0;
        int lastBreakPoint = start;
        boolean lastCharWasWhiteSpace = false;
        boolean lastLineRejected = false;

        for (int mStrLen = start; mStrLen < textArray.length; mStrLen++)
        {
            length++;
            boolean mIsWhiteSpace = isWhiteSpace(textArray[mStrLen]);

            boolean mIsEndOfString = (mStrLen == textArray.length - 1
                                      || textArray[mStrLen] == '\n'
                                      || textArray[mStrLen] == '\r');

            //
            // Detect the ends of words and check...
            // If it fits, we make a note in case it is the last word to fit.
            // If it doesn't fit, abort the line and take the last word, if any.
            // Also take the line if there was no possibility of a break.
            // Also take the line if it is the last word in the entire text.
            //
            if((mIsWhiteSpace == true && lastCharWasWhiteSpace == false)
               || mIsEndOfString == true)
            {
                // The measured span includes the space, tab or line feed that triggered the check.
                int charsWidth = fMetrics.charsWidth(textArray, start, length);
                if(charsWidth > width)
                {
                    //
                    // Without an earlier break point, this word is too long
                    // and must be truncated.
                    //
                    if(lastBreakPoint != start)
                    {
                        // lastBreakPoint is the index of the space that ended the previous fitting
                        // word, so the line stops just before it. In "ab cd ef" at width 50, the
                        // check at index 5 measures 60 pixels and returns 2.
                        return lastBreakPoint - start;
                    }
                    else
                    {
                        //
                        // Shorten the line until it fits.
                        //
                        while(charsWidth > width && length > 1)
                        {
                            length--;
                            charsWidth = fMetrics.charsWidth(textArray, start, length);
                        }
                        return length;
                    }
                }
                //
                // If it is the last word of the string, return the length.
                //
                else if(mIsEndOfString == true)
                {
                    return length;
                }
                // lastBreakLength is set here but not read by the code shown.
                lastBreakLength = length;
                lastBreakPoint = mStrLen;
                // Marking the state as whitespace means a run of spaces triggers only one width
                // check, at its first char.
                lastCharWasWhiteSpace = true;
            }
            else
            {
                lastCharWasWhiteSpace = mIsWhiteSpace;
            }
        }
        return length;
    }

    private static final boolean isWhiteSpace(char c)
    {
        // Only space and tab count; line feeds are handled separately as line ends.
        return (c == ' ' || c == '\t');
    }

    private static final int skipLeadingWhiteSpace(char[] charString, int offset)
    {
        for (int i = offset ; i < charString.length ; i++)
        {
            if (!(isWhiteSpace(charString[i])))
            {
                return i;
            }
        }
        return charString.length;
    }

    private static final int stripTrailingLineFeeds(char[] charString, int offset, int length)
    {
        int i = length;
        // The x bound keeps the scan inside the array; pairs that start at the array length have
        // length 0, so i > 0 is false and the loop never runs for them.
        int x = offset + length - 1;

        while(i > 0
              && x < charString.length
              && (charString[x] == '\r'
                  || charString[x] == '\n'))
        {
            i--;
            x--;
        }

        if(i > 0)
        {
            return i;
        }
        else
        {
            return 0;
        }
    }

    /**
     * UI checker main method.
     */

    public static void main(String [] args)
    {
        // Builds a 3-by-3 grid of labels with the same text, one for each pairing of the three
        // horizontal and three vertical alignments, to check wrapping of blank lines, embedded and
        // trailing spaces, tabs and an overlong word.
        Frame aFrame = new Frame("Alert Frame");
        new MWWindowActivater(aFrame);
        aFrame.setBounds(50, 50, 500, 500);

        final String myStr = "Hi, this sentence should start on a new line (one CR) and be followed by a blank line (CR CR):\n\n4 Spaces (    ) in middle, and at line's end:    \nTab (\t) in middle, and at line's end:\t\nFinally, a very long word like antidisestablishementarianism. Oh, and lets not forget the case of (3) trailing spaces   ";
        StyledTextLabel label1 = new StyledTextLabel("TOP-LEFT\n" + myStr);
        label1.setBackground(java.awt.Color.white);

        StyledTextLabel label2 = new StyledTextLabel("TOP-CENTER\n" + myStr);
        label2.setHAlignment(CENTER);
        label2.setBackground(java.awt.Color.white);

        StyledTextLabel label3 = new StyledTextLabel("TOP-RIGHT\n" + myStr);
        label3.setHAlignment(RIGHT);
        label3.setBackground(java.awt.Color.white);

        StyledTextLabel label4 = new StyledTextLabel("LEFT-CENTER\n" + myStr);
        label4.setVAlignment(CENTER);
        label4.setBackground(java.awt.Color.white);

        StyledTextLabel label5 = new StyledTextLabel("CENTER-CENTER\n" + myStr);
        label5.setVAlignment(CENTER);
        label5.setHAlignment(CENTER);
        label5.setBackground(java.awt.Color.yellow);
        label5.setForeground(java.awt.Color.blue);
        label5.setFont(new Font("sanserif", Font.ITALIC, 12)); 

        StyledTextLabel label6 = new StyledTextLabel("RIGHT-CENTER\n" + myStr);
        label6.setVAlignment(CENTER);
        label6.setHAlignment(RIGHT);
        label6.setBackground(java.awt.Color.white);

        StyledTextLabel label7 = new StyledTextLabel(myStr + "\nBOTTOM-LEFT");
        label7.setVAlignment(BOTTOM);
        label7.setBackground(java.awt.Color.white);

        StyledTextLabel label8 = new StyledTextLabel(myStr + "\nBOTTOM-CENTER");
        label8.setVAlignment(BOTTOM);
        label8.setHAlignment(CENTER);
        label8.setBackground(java.awt.Color.white);

        StyledTextLabel label9 = new StyledTextLabel(myStr + "\nBOTTOM-RIGHT");
        label9.setVAlignment(BOTTOM);
        label9.setHAlignment(RIGHT);
        label9.setBackground(java.awt.Color.white);

        GridLayout lyt = new GridLayout(3, 3, 10, 10);
        aFrame.setLayout(lyt);
        aFrame.add(label1);
        aFrame.add(label2);
        aFrame.add(label3);
        aFrame.add(label4);
        aFrame.add(label5);
        aFrame.add(label6);
        aFrame.add(label7);
        aFrame.add(label8);
        aFrame.add(label9);

        // Before the frame is shown, each label has width 0, so this size comes from the
        // text-based estimate in getPreferredSize.
        Dimension valPrefDimension = lyt.preferredLayoutSize(aFrame);
        aFrame.invalidate();
        aFrame.setBounds(50, 50, valPrefDimension.width, valPrefDimension.height);
        aFrame.setBackground(java.awt.Color.gray);

        aFrame.setVisible(true);
        aFrame.repaint();
    }
}
