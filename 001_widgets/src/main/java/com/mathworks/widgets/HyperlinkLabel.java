package com.mathworks.widgets;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicGraphicsUtils;
import javax.swing.plaf.basic.BasicLabelUI;

/**
 * A class to provide a consistent appearance/regular hyperlinks are created in
 * the IDE. You create an instance, and use
 * <code>appendUnlinkedText</code> and <code>appendLinkedText</code> to
 * set-up the UI you need. The appendXXX methods return the <code>JLabel</code>
 * that represents each part - in the case of a Hyperlink, the underlying label
 * is hooked up to an <code>ActionListener</code> and renders an underlined
 * HTML string that turns red on hover.
 */
public class HyperlinkLabel 
    extends MJPanel {

    /**
     * This holds the plain text of every appended piece, in order, with no HTML. getText returns
     * it.
     */
    private String fCumulativeText;
    /**
     * These are read by the Hyperlink constructor, so they affect only links created after they
     * are set.
     */
    private boolean fBold;
    private boolean fDisabled;
    private boolean fPaintFocusBorder = true;
    
    private static final SpacerBasicLabelUI sSpacerUI = new SpacerBasicLabelUI();
    
    public HyperlinkLabel () {
        this ( FlowLayout.LEFT );    
    }
    
    public HyperlinkLabel (int aHorizontalAlignment) {
        fCumulativeText = "";
        // Zero gaps let the pieces run together as one line of text.
        setLayout ( new FlowLayout ( aHorizontalAlignment, 0, 0 ) );
    }
    
    public HyperlinkLabel (String aText, HyperlinkItem [] aHyperlinks) {
        this(aText, aHyperlinks, FlowLayout.LEFT);
    }
    
    public HyperlinkLabel (String aText, HyperlinkItem [] aHyperlinks, int aAlignment) {
        fCumulativeText = "";
        setLayout ( new FlowLayout(aAlignment, 0, 0) );
        formatLabel ( aText, aHyperlinks );
    }

    public HyperlinkLabel (String aText, int aAlignment, ActionListener aAction, String aQeName, String aAccName, boolean aCentered) {
        this(aText, aAlignment, aAction, aQeName, aAccName, aCentered, false);
    }

    public HyperlinkLabel (String aText, int aAlignment, ActionListener aAction, String aQeName, String aAccName, boolean aCentered, boolean aBold) {
        this(aText, aAlignment, aAction, aQeName, aAccName, aCentered, aBold, false);
    }
    
    public HyperlinkLabel (String aText, int aAlignment, ActionListener aAction, String aQeName, String aAccName, boolean aCentered, boolean aBold, boolean aDisabled) {
        fCumulativeText = "";
        fBold = aBold;
        fDisabled = aDisabled;
        setLayout(new FlowLayout(aAlignment, 0, 0));
        appendLinkedText(aText, aAction, aCentered, aAccName, aQeName);
    }
    
    public HyperlinkLabel (String aText, ActionListener aAction, String aQeName, String aAccName) {
        this(aText, FlowLayout.LEFT, aAction, aQeName, aAccName, false);
    }
    
    /**
     * Each "{n}" in aText is replaced by a link built from aHyperlinks[n], and the text between
     * placeholders becomes unlinked labels. Example: "See {0} or {1}." gives "See ", link 0, " or
     * ", link 1, ".". An index past the array end throws ArrayIndexOutOfBoundsException. A digit
     * run too large for an int throws NumberFormatException.
     */
    private void formatLabel (String aText, HyperlinkItem [] aHyperlinks) {
        int currentIndex = 0;
        
        while (true) {
            int [] nextArgPos = findNextArg (currentIndex, aText);
            
            if (nextArgPos[0] == -1) {
                break;
            } else {
                // Don't create JLabels with zero length fixed text
                if (nextArgPos[0] - currentIndex > 0) {
                    appendUnlinkedText ( aText.substring(currentIndex, nextArgPos[0]) );
                }
                // The digits lie between the braces. Example: "{12}" matched at start 4, end 8
                // gives substring(5, 7), which is "12".
                int index = Integer.parseInt ( aText.substring ( nextArgPos[0] + 1, 
                                                                 nextArgPos[1] - 1 ) );
                // HyperlinkItem stores the QE name before the accessibility name. appendLinkedText
                // takes them in the opposite order, and this call keeps them matched.
                appendLinkedText ( aHyperlinks[index].getLabel(), 
                                   aHyperlinks[index].getAction(),
                                   aHyperlinks[index].isCentered(),
                                   aHyperlinks[index].getAccName(),
                                   aHyperlinks[index].getQeName() );
                currentIndex = nextArgPos[1];
            }
        }
        // Don't create JLabels with zero length characters;
        if ( aText.length() > currentIndex ) {
            appendUnlinkedText ( aText.substring(currentIndex) );
        }
        
    }
    
    /**
     * Returns the start and exclusive end of the next "{digits}" at or after aStartIndex, or {-1,
     * -1} if there is none. A start index past the end is logged rather than thrown.
     */
    private static int [] findNextArg(int aStartIndex, CharSequence aString){
        Matcher ArgMatcher;
        int [] ArgBoundaries;

        ArgBoundaries = new int[2];

        ArgBoundaries[0] = -1;
        ArgBoundaries[1] = -1;

        try{
            Pattern ArgPattern = Pattern.compile("\\{\\d+\\}");
            ArgMatcher = ArgPattern.matcher(aString);
            if (ArgMatcher.find(aStartIndex)){
                ArgBoundaries[0] = ArgMatcher.start();
                ArgBoundaries[1] = ArgMatcher.end();
            }
        } catch (IndexOutOfBoundsException aioobe){
            Log.printLn("Illegal starting index: " + aStartIndex);
            Log.logException(aioobe);
        } catch (Exception e) {
            Log.logException(e);
        }
        return ArgBoundaries;
    }
    
    /**
     * Appends a piece of unlinked text to this entity and returns a reference to the
     * <code>JLabel</code> that represents that text
     *
     * @param aText - the <code>String</code> text to be appended 
     * @return the JLabel that represents the text
     */
    public MJLabel appendUnlinkedText (String aText) {
        MJLabel newLabel = new MJLabel ( aText );
        // On Linux every piece uses a shared UI that adds one pixel to the preferred width.
        if (PlatformInfo.isLinux()){
            newLabel.setUI(sSpacerUI);
        }
        add ( newLabel );
        fCumulativeText = fCumulativeText.concat ( aText );
        return newLabel;
    }
    
    /**
     * Appends a piece of linked text to this entity and returns a reference to the
     * <code>Hyperlink</code> that represents that text
     *
     * @param aText - the <code>String</code> text to be appended 
     * @param aAction - the <code>ActionListener</code> to be connected to the clickable entity
     * @param aAccName - the accessibility name for the Hyperlink JLabel
     * @param aQeName - the QE name for the Hyperlink JLabel
     * @return the Hyperlink that represents the text
     */
    public MJLabel appendLinkedText (String aText, ActionListener aAction, String aAccName, String aQeName) {
        return appendLinkedText(aText, aAction, false, aAccName, aQeName);
    }

    /**
     * Appends a piece of linked text to this entity and returns a reference to the
     * <code>Hyperlink</code> that represents that text
     *
     * @param aText - the <code>String</code> text to be appended 
     * @param aAction - the <code>ActionListener</code> to be connected to the clickable entity
     * @param aCentered - whether text is center-aligned or left-aligned
     * @param aAccName - the accessibility name for the Hyperlink JLabel
     * @param aQeName - the QE name for the Hyperlink JLabel
     * @return the Hyperlink that represents the text
     */
    public MJLabel appendLinkedText (String aText, ActionListener aAction, boolean aCentered, String aAccName, String aQeName) {
        Hyperlink hyperlink = new Hyperlink ( aText, aAction, aCentered );
        hyperlink.getAccessibleContext().setAccessibleName(aAccName);
        hyperlink.setName(aQeName);
        if (PlatformInfo.isLinux()){
            hyperlink.setUI(sSpacerUI);
        }
        add ( hyperlink );
        fCumulativeText = fCumulativeText.concat(aText);
        return hyperlink;
    }
    
    /**
     * Gets all of the text in this component.
     *
     * @return <code>String</code> containing unstylized text.
     */
    public String getText () {
        return fCumulativeText;
    }
    
    /**
     * Sets the font on all subcomponents
     * @param aFont
     */
    @Override
    public void setFont(Font aFont) {
        // Only the current children receive the font. Pieces appended later keep their own default
        // font.
        Component[] children = getComponents();
        for (int i = 0; i < children.length; i++) {
            children[i].setFont(aFont);
        }
    }
    
    /**
     * Sets the action listeners of all contained Hyperlinks to null.
     */
    public void removeListeners() {
        // Clears the action on every Hyperlink child. Unlinked labels are skipped.
        Component[] children = getComponents();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof HyperlinkLabel.Hyperlink) {
                  HyperlinkLabel.Hyperlink hyperLink = (HyperlinkLabel.Hyperlink)children[i];
                hyperLink.removeListener();
            }
        }
    }
    
    public static class HyperlinkItem {
        
        private final String iLabel;
        private final String iQeName;
        private final String iAccName;
        private final ActionListener iAction;
        private final boolean iCentered;
        
        public HyperlinkItem ( String aLabel, ActionListener aAction, String aQeName, String aAccName ) {
            this(aLabel, aAction, aQeName, aAccName, false); 
        }
        
        public HyperlinkItem ( String aLabel, ActionListener aAction, String aQeName, String aAccName, boolean aCentered) {
            iLabel = aLabel;
            iQeName = aQeName;
            iAccName = aAccName;
            iAction = aAction;
            iCentered = aCentered;
        }
        
        public String getLabel () {
            return iLabel;
        }
        
        public String getQeName () {
            return iQeName;
        }
        
        public String getAccName () {
            return iAccName;
        }
        
        public ActionListener getAction () {
            return iAction;
        }
        
        public boolean isCentered () {
            return iCentered;
        }
        
    }
    
    /**
     * This is an inner class, so each link reads the enclosing panel's fBold, fDisabled and
     * fPaintFocusBorder.
     */
    public class Hyperlink 
        extends MJLabel{

        private static final String HTML_PRE  = "<html><a href=\"\">"; //$NON-NLS-1$
        private static final String HTML_POST = "</a></html>";         //$NON-NLS-1$
        
        private static final String HTML_CENTER_PRE  = "<html><p align=\"center\"><a href=\"\">"; //$NON-NLS-1$
        private static final String HTML_CENTER_POST = "</a></p></html>";                         //$NON-NLS-1$
        
        private ActionListener fAction;
        private String fText;
        private final String fHyperHoverColor = "red";
        private final boolean fCenter;
        
        public Hyperlink ( String aText, ActionListener aAction, boolean aCenter ) {
            super ( aText );
            
            fAction = aAction;
            fText = aText;
            fCenter = aCenter;

            // A disabled link is gray. When it is not centered, it is shown as plain underlined
            // text without the anchor, so the gray is not replaced by link styling.
            if (fBold) {
                setFont(getFont().deriveFont(Font.BOLD));
            }
            if (fDisabled) {
                setForeground(Color.gray);
            }
            if (fCenter){                                
                super.setText ( HTML_CENTER_PRE + fText+ HTML_CENTER_POST );
            } else if (fDisabled) {
                super.setText("<html><u>" + fText + "</u></html>");  //$NON-NLS-1$//$NON-NLS-2$
            }
            // The link must be focusable for Enter to activate it. The focus listeners repaint so
            // the focus border is drawn and erased.
            setFocusable(true);
            addFocusListener(new FocusListener() {
                public void focusGained(final FocusEvent aEvent) {
                    repaint();
                }

                public void focusLost(final FocusEvent aEvent) {
                    repaint();
                }
            });
            addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(final KeyEvent aEvent){
                    // VK_ENTER equals '\n', the key char that Enter produces.
                    if (aEvent.getKeyChar() == KeyEvent.VK_ENTER) {
                        performAction();
                        aEvent.consume();
                    }
               }
            });

            addMouseListener ( new HyperMouseListener() );
        }
        
        public void removeListener () {
            fAction = null;
        }
        
        
        // Wraps the text in the link HTML, using the centered form when needed.
        @Override
        public void setText(String aString) {
          // fText keeps the unwrapped string, which the hover formatting rebuilds from.
          fText = aString;
          
          if (fCenter){
            super.setText(HTML_CENTER_PRE + fText + HTML_CENTER_POST);                 
          }else{
            super.setText(HTML_PRE + fText + HTML_POST);
          }
          
          repaint();
        }
        
        
        @Override
        public void paintComponent(Graphics g) {
            super.paintComponent(g);
            // The border is drawn only while the link has focus and the panel allows it. It is
            // solid on X Windows and dashed elsewhere, and stays one pixel inside the bounds.
            if (hasFocus() && fPaintFocusBorder) {
                g.setColor(UIManager.getColor("RadioButton.focus")); //$NON-NLS-1$
                if (PlatformInfo.isXWindows()) {
                    g.drawRect(0, 0, this.getWidth() - 1, this.getHeight() - 1);
                } else {
                    BasicGraphicsUtils.drawDashedRect(g, 0, 0, this.getWidth() - 1, this.getHeight() - 1);
                }
            }
        }
        
        private class HyperMouseListener
            extends MouseAdapter {
            
            @Override
            public void mouseEntered ( MouseEvent aEvent ) {
                reformatLink ( true );
                Hyperlink.this.setCursor ( Cursor.getPredefinedCursor ( Cursor.HAND_CURSOR ) );
            }
            
            @Override
            public void mouseExited ( MouseEvent aEvent ) {
                reformatLink( false );
                Hyperlink.this.setCursor ( Cursor.getDefaultCursor() );
            }
            
            @Override
            public void mouseClicked ( MouseEvent aEvent ) {
                performAction();
            }
        }

        private void performAction(){
            // Listeners receive the Hyperlink as source and "LinkClicked" as the command. A
            // disabled label does nothing.
            if (HyperlinkLabel.this.isEnabled() && fAction != null) {
                fAction.actionPerformed ( new ActionEvent ( Hyperlink.this, ActionEvent.ACTION_PERFORMED, "LinkClicked" ) );
            }
        }
        
        /**
         * Reformats the link text so that it shows the updated event
         *
         * @param aHyper <code>true</code> if link is hovered over
         */
        private void reformatLink ( boolean aHyper ) {
            if (fDisabled && !fCenter) {
                return;
            }
            String cached = fText;
            
            if ( aHyper ) {
                if (fCenter){                
                    super.setText ( HTML_CENTER_PRE 
                                    + "<font color=\"" 
                                    + fHyperHoverColor 
                                    + "\">" 
                                    + cached
                                    + "</font>"
                                    + HTML_CENTER_POST );
                }else{
                    super.setText ( HTML_PRE 
                                    + "<font color=\"" 
                                    + fHyperHoverColor 
                                    + "\">" 
                                    + cached
                                    + "</font>"
                                    + HTML_POST );
                }
            } else {                
                // This goes through the overridden setText, which restores the normal wrapped form
                // and stores cached back in fText.
                this.setText(cached); 
            }
        }
    }

    /**
     * Sets the foreground of this component and of all attached labels
     * that are not <code>Hyperlink</code>s
     * @param fg
     */
    @Override
    public void setForeground(Color fg) {
        // Hyperlinks are skipped so they keep their link, gray or hover coloring.
        super.setForeground(fg);
        Component [] comp = this.getComponents();
        for ( int i = 0; i != this.getComponentCount(); i++ ) {
            if ( comp[i] instanceof JLabel && !(comp[i] instanceof Hyperlink) ) {
                comp[i].setForeground(fg);
            }
        }
    }

    public boolean isPaintingFocusBorder() {
        return fPaintFocusBorder;
    }

    public void setPaintFocusBorder(final boolean aPaintFocusBorder) {
        fPaintFocusBorder = aPaintFocusBorder;
    }

    // Widens the preferred size of labels by one pixel; used on Linux.
    private static class SpacerBasicLabelUI extends BasicLabelUI{
        @Override
        public Dimension getPreferredSize(JComponent aComponent) {
            Dimension PreferredDimension = super.getPreferredSize(aComponent);
            PreferredDimension.width++;
            return PreferredDimension;
        }
    }
}
