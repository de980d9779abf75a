package com.mathworks.widgets;

import com.mathworks.mwswing.MJEditorPane;
import com.mathworks.mwswing.MJScrollPane;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

/**
* Displays HTML text in a non-editable, transparent editor pane and passes
* the descriptions of activated hyperlinks to a <code>HyperlinkHandler</code>.
*/
public class HyperlinkTextLabel{
    
    /**
     * fTextPane must be declared before fTextScrollPane, whose initializer uses it.
     */
    private final JEditorPane fTextPane = new MJEditorPane();
    private final JScrollPane fTextScrollPane = new MJScrollPane(fTextPane);
    private HyperlinkListener fHyperlinkListener;
    private HyperlinkHandler fHyperlinkHandler;
    
    public HyperlinkTextLabel () {
     super();
     // initComponent must run first so the pane holds an HTMLDocument before any text, font or CSS
     // rule is applied.
     initComponent();
     initListeners();
    }
    
    public HyperlinkTextLabel (final String aText) {
     this();
     setText(aText);
    }
    
    private void initListeners(){
     fHyperlinkListener = new HyperlinkListener(){
         public void hyperlinkUpdate(HyperlinkEvent he) {
            processHyperlink(he);
         }
     };
     
     fTextPane.addHyperlinkListener(fHyperlinkListener);
    }
    
    private void processHyperlink(HyperlinkEvent aEvent){
            
     // Only clicks (ACTIVATED) are passed on, and hover events are ignored. With no handler, or a
     // disabled pane, clicks are dropped. The description is the href exactly as written, even
     // when it is not a valid URL.
     if(aEvent.getEventType() == HyperlinkEvent.EventType.ACTIVATED){
         if(null != fHyperlinkHandler && fTextPane.isEnabled()){
             fHyperlinkHandler.processHyperlink(aEvent.getDescription());
         }
     }
    }
    
    /**
     * Removes the hyperlink handler and the hyperlink listener of the text pane
     */
    public void cleanup(){
     // After this, the pane reports no more link events, even if a handler is set again later.
     removeHyperlinkHandler();
     fTextPane.removeHyperlinkListener(fHyperlinkListener);
    }
    
    private void initComponent(){
     // This switches the pane to "text/html", which the HTMLDocument casts in setFont and addRule
     // depend on.
     fTextPane.setContentType(new HTMLEditorKit().getContentType());
     fTextPane.setEditable(false);
     setFont(UIManager.getFont("Label.font"));
     fTextPane.setMargin(new Insets(0, 5, 0, 0));
     // The pane, scroll pane and viewport are all transparent so the parent's background shows
     // through.
     fTextPane.setOpaque(false);
     fTextScrollPane.setOpaque(false);
     fTextScrollPane.getViewport().setOpaque(false);
     fTextScrollPane.setBorder(null);
    }
    
    /**
     * This adds a CSS body rule and does not change the pane's Swing font. Example: 12-point
     * Dialog adds "body { font-family: Dialog; font-size: 12pt; }". A later rule overrides an
     * earlier one.
     */
    public void setFont(final Font aFont){
     String bodyStyle = "body { font-family: " + aFont.getFamily() + "; " +
     "font-size: " + aFont.getSize() + "pt; }";
     ((HTMLDocument)fTextPane.getDocument()).getStyleSheet().addRule(bodyStyle);
    }
    
    /**
     * Adds an arbitrary CSS rule to the document.
     *
     * @param aSelector - the CSS selector for the rule
     * @param aProperty - the CSS property to modify
     * @param aValue - the new CSS value for the property
     */
    public void addRule(final String aSelector, final String aProperty, final String aValue){
     // Example: ("a", "color", "red") becomes "a { color : red; }".
     String css = aSelector + " { " + aProperty + " : " + aValue + "; }";
     ((HTMLDocument)fTextPane.getDocument()).getStyleSheet().addRule(css);
    }
    
    /**
     * Retrieves the component for this HyperlinkTextLabel
     *
     * @return The JComponent for this HyperlinkTextLabel
     */
    public JComponent getComponent(){
     // This class is not itself a component. Callers add the scroll pane returned here.
     return fTextScrollPane;
    }
    
    /**
     * Sets the text in this HyperlinkTextLabel
     *
     * @param aString - the text to be displayed in the label.
     */
    public void setText(final String aString){
     fTextPane.setText(aString);
    }
    
    /**
     * Registers the hyperlink handler. Calling this method will replace all
     * previously registered handlers.
     *
     * @param aHyperlinkHandler
     */
    public void setHyperlinkHandler(final HyperlinkHandler aHyperlinkHandler) {
     fHyperlinkHandler = aHyperlinkHandler;
    }
    
    /**
     * Removes the hyperlink handler.
     *
     */
    public void removeHyperlinkHandler() {
     fHyperlinkHandler = null;
    }
    
    /**
     * Returns the text of the editor pane.
     *
     * @return String - the text of the document, including its HTML markup. 
     */
    public String getText () {
        return fTextPane.getText();
    }
    
    /**
     * Add a MouseListener to the HyperlinkTextLabel
     * 
     * @param aMouseListener - MouseListener to add
     */
    public void addMouseListener(final MouseListener aMouseListener){
     fTextPane.addMouseListener(aMouseListener);
    }
    
    /**
     * Remove a MouseListener to the HyperlinkTextLabel
     * 
     * @param aMouseListener - MouseListener to remove
     */
    public void removeMouseListener(final MouseListener aMouseListener){
     fTextPane.removeMouseListener(aMouseListener);
    }
    
    /**
     * Sets the number of rows the text will occupy
     *
     * @param aNumRows - the number of rows
     */
    public void setRowCount(final int aNumRows){
        
        // Height is the line height times the row count, plus twice the border's top inset.
        // Example: 16 × 3 + 2 × 3 = 54. The preferred width is kept, and the pane must have a
        // border.
        int height = fTextPane.getFontMetrics(fTextPane.getFont()).getHeight() * aNumRows +
        fTextPane.getBorder().getBorderInsets(fTextPane).top * 2;
        
        fTextPane.setPreferredSize(new Dimension(
                fTextPane.getPreferredSize().width, height));
    }
    
    /**
     * Returns the MJEditorPane's caret position to 0
     */
    public void scrollToTop(){
     // Moving the caret to the start also scrolls the view to the top.
     fTextPane.setCaretPosition(0);
    }
    
    /**
     * Sets the background color of this HyperlinkTextLabel
     *
     * @param aColor - the color of the background
     */
    public void setBackgroundColor(final Color aColor){
     fTextPane.setBackground(aColor);
    }
    
    /**
     * Sets whether or not this HyperlinkTextLabel is opaque
     *
     * @param aOpaque - true if opaque
     */
    public void setOpaque(final boolean aOpaque){
     // Only the text pane changes. The scroll pane and viewport stay transparent.
     fTextPane.setOpaque(aOpaque); 
    }
    
    /**
     * Returns whether or not this HyperlinkTextLabel is opaque
     *
     * @return true if opaque
     */
    public boolean isOpaque(){
     return fTextPane.isOpaque();
    }
    
    /**
     * Sets the margins of the HyperlinkTextLabel
     *
     * @param aMargin - the Insets for this HyperlinkTextLabel
     */
    public void setMargin(final Insets aMargin){
     fTextPane.setMargin(aMargin);
    }
    
    /**
     * Returns the margins of the HyperlinkTextLabel
     *
     * @return the Insets for this HyperlinkTextLabel
     */
    public Insets getMargin(){
     return fTextPane.getMargin();
    }
    
    /**
     * Enables/disables the HyperlinkTextLabel
     *
     * @param aEnabled - true if the HyperlinkTextLabel is enabled.
     */
    public void setEnabled(final boolean aEnabled){
        fTextPane.setEnabled(aEnabled);
    }
    
    /**
     * Returns the enabled status of the HyperlinkTextLabel
     *
     * @return true if the HyperlinkTextLabel is enabled
     */
    public boolean isEnabled(){
        return fTextPane.isEnabled();
    }
    
    public interface HyperlinkHandler{
     
     /**
      * Defines the action to take on when a hyperlink is activated on the
      * registered component.
      *
      * @param aDescription - the description of the hyperlink that was activated.
      */
     void processHyperlink(String aDescription);
    }
}
