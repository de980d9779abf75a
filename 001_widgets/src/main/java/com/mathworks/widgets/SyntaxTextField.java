package com.mathworks.widgets;

import com.mathworks.mwswing.MJTextField;
import com.mathworks.services.ColorPrefs;
import com.mathworks.util.Log;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.plaf.TextUI;
import javax.swing.plaf.basic.BasicTextFieldUI;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.PlainView;
import javax.swing.text.Segment;
import javax.swing.text.Utilities;
import javax.swing.text.View;

/**
 * Text field that colors its text by syntax style. The style is held in a static field, so every
 * instance shares it: the last constructor or setSyntaxType call decides the coloring of all
 * fields.
 */
public class SyntaxTextField extends MJTextField{ 
    public static final int PLAIN_STYLE = -1;
    public static final int M_STYLE = 0;
    public static final int JAVA_STYLE = 1;
    public static final int C_STYLE = 2;
    public static final int HTML_STYLE = 3;
    
    // static to be passed into the ColoredBasicUI, which cannot take
    // an argument other than doc in its instantiation
    private static int fLabelType = PLAIN_STYLE;
    private ColoredBasicUI fUI;

    /**
     * Creates a new <code>TextField</code> with default style.
     */
    public SyntaxTextField(){
        // The no-argument constructor selects M_STYLE, not PLAIN_STYLE.
        fLabelType = M_STYLE;
        fUI = new ColoredBasicUI();
        // setUI ignores its argument and installs fUI, so fUI must be assigned before this call.
        this.setUI(fUI);
    }

    /**
     * Creates a new <code>TextField</code> with user-specified
     * style.
     *
     * @param lblType style of label specified in class constants
     */
    public SyntaxTextField(int lblType){
        fLabelType = lblType;
        fUI = new ColoredBasicUI();
        this.setUI(fUI);
    }
    
    /**
     * Creates a new <code>SyntaxTextField</code> with user-specified style.
     *
     * @param str string to display
     * @param lblType style of label specified in class constants
     */
    public SyntaxTextField(String str, int lblType){
        super(str);
        fLabelType = lblType;
        fUI = new ColoredBasicUI();
        this.setUI(fUI);
    }
    
    /**
     * Sets the UI for the editor; always uses the UI allocated in the constructor.
     */
    @Override
    public void setUI(final TextUI ui) {
        // Any UI passed in, including one from a look-and-feel change, is replaced by the UI made
        // in the constructor.
        super.setUI(fUI);
    }

    /**
     * Gets the UI for the editor.
     */
    @Override
    public TextUI getUI() {
        return fUI ;
    }
    
    /** 
     * Override updateUI so it uses the UI allocated
     * in the constructor.
     */
    @Override
    public void updateUI() {
        setUI( fUI );
        invalidate();
    }

    /**
     * Sets the style of syntax highlighting
     *
     * @param lblType style of label specified in class constants
     */
    public void setSyntaxType(final int lblType){
        // Changes the style for all instances; no repaint is requested here.
        fLabelType = lblType;
    }

    /**
     * This method uses a Tokenizer to tokenize the string. Returns an array holding
     * the token offsets and the token color names, or null if the text could not be tokenized.
     */ 
    private static Object[] getStringTokens(String text) {
        Object[] tokens = null;
        Tokenizer tokenizer = null;

        // Any other value, including PLAIN_STYLE, leaves the tokenizer null; the method then
        // returns null and text is drawn in one color.
        if (fLabelType == M_STYLE)  
            tokenizer = TokenizerFactory.getMTokenizer();
        else if (fLabelType == C_STYLE) 
            tokenizer = TokenizerFactory.getCTokenizer();
        else if (fLabelType == JAVA_STYLE) 
            tokenizer = TokenizerFactory.getJavaTokenizer();
        else if (fLabelType == HTML_STYLE) 
            tokenizer = TokenizerFactory.getXMLTokenizer();
        
        if (tokenizer != null){      
            Tokenizer.TokenInfo[] infoArray =
                tokenizer.tokenize(text.toCharArray());

            tokens = null;  
            if (infoArray != null){
                int offsets[] = new int[infoArray.length];
                String colorNames[] = new String[infoArray.length];
                for (int i = 0; i < infoArray.length; i++){
                    // set the offset/color value pairs
                    offsets[i] = infoArray[i].getOffset();
                    // A token without a color keeps a null name, which getColorFromPrefs maps to
                    // the default text color.
                    if (infoArray[i].getColor() == null) 
                        colorNames[i] = null;
                    else colorNames[i] = infoArray[i].getColorName();                    
                }
                // Index 0 holds the int offsets and index 1 the color names, paired by position;
                // drawUnselectedText casts in this order.
                Object result[] = {offsets, colorNames}; 
                tokens = result; 
            }
        }               
        return tokens;    
    }

    /**
     * Sets the text in this field to the supplied value
     * @param str the new label
     */
    public void setText(String str) {
        // Null is stored as empty text.
        if (str == null) 
            str = "";
        super.setText(str);
    } 
    
    private static Color getColorFromPrefs(String colorName){
        if (colorName == null) 
            return ColorPrefs.getTextColor();
        else return TokenizerFactory.getColorFromName(colorName);
    }

    //
    // Create TextField UI with a colored View
    //
    private class ColoredBasicUI extends BasicTextFieldUI{
        @Override
         public View create(Element elem) {
            return new SyntaxPlainView(elem);
        }
    }

    /**
     * View implementation that does the colored highlighting
     * Unlike the SyntaxTextPane, the SyntaxTextField only colors text
     */
    private static class SyntaxPlainView extends PlainView {

        private Element sTheElement;  //element corresponding to the text

        public SyntaxPlainView(Element elem){
            super(elem);
            sTheElement = elem;
        }

        /**
         * Renders the given range of the document as unselected text,
         * coloring each token region with its syntax color.
         *
         * @param g the rendering surface to use
         * @param x the left allocation
         * @param y the top allocation
         * @param p0 the starting document offset
         * @param p1 the ending document offset
         * @return the location in the view correlating with the
         *   end offset.  
         * @exception BadLocationException for an invalid document location
         */
        protected int drawUnselectedText(Graphics g, int x, int y,
                                         int p0, int p1)
            throws BadLocationException {

            Document fTheDoc = sTheElement.getDocument(); 
            // The whole document is tokenized on every call, so token offsets are document
            // positions, in the same terms as p0 and p1.
            Object []result = getStringTokens(fTheDoc.getText(0, fTheDoc.getLength()));

            // if the Tokenizer was unsuccessful in tokenizing (or it doesn't exist),
            // default to drawing the text in one color 
            if (result == null) 
                return super.drawUnselectedText(g, x, y, p0, p1);
            int xr = x;
            final int tokenOffsets[] = (int[]) result[0];    
            final int tempOffsets[] = new int[tokenOffsets.length];
            System.arraycopy(tokenOffsets, 0, tempOffsets, 0, tokenOffsets.length);
            final String tokenColorNames[] = (String[]) result[1];

            // loop through until position p0 in the document has been found
            int index1 = -1; 
            int index0 = -1; 
            // index1 becomes the first token starting at or after p0, and index0 the last one
            // before it. With offsets [0, 4, 9] and p0 6: index0 1, index1 2.
            for (int i = 0; i < tempOffsets.length; i++){
                if (tempOffsets[i] >= p0){
                    index1 = i;
                    break; 
                }
                index0 = i;    
            }
            // the range does not contain text that needs to be colored
            // such as text beyond a lineSeparator
            if (index1 == -1){
                // With no token at or after p0, the whole range takes the last token's color, or
                // the default drawing if there are no tokens.
                if (index0 == -1) 
                    return super.drawUnselectedText(g, x, y, p0, p1);
                else  // color the text from index0 onwards 
                    return drawColoredTextSegment(getColorFromPrefs(tokenColorNames[index0]), g, x, y, p0, p1, index0);
            }
            
            // if p0 falls inside a region, color up until the boundary between this region and the next
            // otherwise color the text from p0 to p1 or the boundary between the current and next region, whichever
            // comes first
            if (p0 < tempOffsets[index1]){
                // p0 lies inside the previous token, drawn in its color up to the next token start
                // or p1. When index1 is 0, the text before the first token uses the default
                // drawing.
                if (index1 > 0){ 
                    if (tempOffsets[index1] > p1) xr = drawColoredTextSegment(getColorFromPrefs(tokenColorNames[index1-1]), g, x, y, p0, p1, index1-1); 
                    else xr = drawColoredTextSegment(getColorFromPrefs(tokenColorNames[index1-1]), g, x, y, p0, tempOffsets[index1], index1-1);
                }
                else{
                    
                    if (tempOffsets[index1] > p1) xr = super.drawUnselectedText(g, x, y, p0, p1);
                    else xr = super.drawUnselectedText(g, x, y, p0, tempOffsets[index1]);    
                }
            }
            
            // color all the text within the range that falls in different regions
            for (int i = index1; i < tempOffsets.length; i++){
                // if the next color region falls within the p1 boundary, 
                // then color the current region and continue
                if ((i + 1) < tempOffsets.length && tempOffsets[i+1] < p1 && tempOffsets[i+1] > tempOffsets[i])
                    xr = drawColoredTextSegment(getColorFromPrefs(tokenColorNames[i]), g, xr, y, tempOffsets[i], tempOffsets[i+1], i);    
                else{
                    // color the remaining text from the current index to p1
                    if (tempOffsets[i] < p1) xr = drawColoredTextSegment(getColorFromPrefs(tokenColorNames[i]), g, xr, y, tempOffsets[i], p1, i);
                    break;
                }
            }
            return xr;
        }
        
        /**
         * Renders the given range in the model in the given color.
         * Errors are logged and the starting X coordinate is returned.
         *
         * @param c the color to draw the text in
         * @param g the graphics context
         * @param x the starting X coordinate
         * @param y the starting Y coordinate
         * @param p0 the beginning position in the model
         * @param p1 the ending position in the model
         * @param i the index for the current color and text region
         * @return the X location of the end of the range
         */
        private int drawColoredTextSegment(Color c, Graphics g, int x, int y, int p0, int p1, int i) {
            int xr = x;
            try {
                g.setColor(c);

                // calculates the coordinates
                Document doc = getDocument();
                Segment segment = new Segment();
                doc.getText(p0, p1 - p0, segment);
                // Passing this view and p0 lets tabs expand relative to their document position;
                // the result is the x after the drawn text.
                xr = Utilities.drawTabbedText(segment, x, y, g, this, p0);
            } catch (Exception e) {
                // On any failure the exception is logged and the starting x is returned.
                Log.logException( e );
            }
            return xr;
        }
        
    }
}
