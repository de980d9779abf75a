/*
 * Shows read-only HTML text inside a borderless, transparent scroll pane and turns its anchors
 * into clickable, hover-highlighted links. Mouse movement finds the anchor under the pointer,
 * recolors it with the hover color and reports its href to an optional status bar handler, while
 * activation events pass the link's description to an optional HyperlinkHandler. Fonts, text color
 * and link color are applied as rules on the document's style sheet. The link color is either set
 * explicitly or derived from the pane's actual background, and is recomputed whenever the
 * background, opacity or component hierarchy changes. Query methods locate anchors by their id
 * attribute to return screen rectangles, hrefs or link text.
 */
package com.mathworks.widgets;

import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.ComponentUtils;
import com.mathworks.mwswing.JEditorPaneHyperlinkHandler;
import com.mathworks.mwswing.MJEditorPane;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.text.TextUtils;
import com.mathworks.util.HTMLUtils;
import com.mathworks.util.Log;
import com.mathworks.util.StringUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import org.apache.commons.lang.Validate;

/**
 * A class which is both a label (no edit) and allows for hyperlinks within the text.
 */
public class HyperlinkTextLabel implements ComponentBuilder {

    /**
     * Field initializers run before any constructor body, so these overridable factory methods are
     * called on a subclass whose own fields are not yet set.
     */
    private final JEditorPane fTextPane = makeEditorPane();
    private final JScrollPane fTextScrollPane = makeScrollPane(fTextPane);
    /**
     * Kept so that cleanup can remove exactly the listener added in initListeners.
     */
    private HyperlinkListener fHyperlinkListener;
    private HyperlinkHandler fHyperlinkHandler;
    private HyperlinkStatusBarHandler fStatusBarHandler;
    /**
     * Null means no explicit color, so getHyperlinkColor falls back to a color contrasting with
     * the background.
     */
    private Color fHyperlinkColor;
    /**
     * The anchor element currently painted in the hover color, or null when no link is
     * highlighted.
     */
    private Element fLastHyperlinkElementEntered;
    private JEditorPaneHyperlinkHandler fJEditorPaneHyperlinkHandler;

    protected JEditorPane makeEditorPane() {
        return new MJEditorPane();
    }

    protected JScrollPane makeScrollPane(JComponent view) {
        //Subclass implementers need to be careful in implementing addNotify
        return new MJScrollPane(view) {
            // Re-add the link listeners
            public void addNotify() {
                // This override relies on initListeners having already created the link handler in
                // the constructor.
                super.addNotify();
                fJEditorPaneHyperlinkHandler.addListeners();
            }
        };
    }

    public HyperlinkTextLabel() {
        this("");
    }

    public HyperlinkTextLabel(final String text) {
        this(text, null);
    }

    public HyperlinkTextLabel(final String text,
                              final HyperlinkHandler hyperlinkHandler) {
        this(text, hyperlinkHandler, false);
    }

    public HyperlinkTextLabel(final String text,
                              final HyperlinkHandler hyperlinkHandler,
                              boolean useContextMenu) {
        this(text, hyperlinkHandler, useContextMenu, "", "");
    }

    public HyperlinkTextLabel(final String text,
                              final HyperlinkHandler hyperlinkHandler,
                              boolean useContextMenu,
                              String name,
                              String accessibleName) {
        // initComponent must run first because it switches the pane to HTML content, and setFont
        // and every later addRule cast the document to HTMLDocument.
        initComponent();
        if (!useContextMenu) {
            // This path casts the pane to MJEditorPane, so a makeEditorPane override must return
            // one unless the context menu is enabled.
            disableContextMenu();
        }
        initListeners();
        setText(text);
        setFontColor(UIManager.getColor("Label.foreground"));
        addRule("code", "font-size", "1em");
        setHyperlinkHandler(hyperlinkHandler);
        
        fTextPane.setName(name);
        setAccessibleName(accessibleName);

        // Recompute the link color whenever the component hierarchy changes
        fTextPane.addHierarchyListener(new HierarchyListener() {
            public void hierarchyChanged(HierarchyEvent e) {
                if (e.getID() == HierarchyEvent.HIERARCHY_CHANGED) {
                    // The contrasting link color depends on the actual background, which can
                    // change when the pane is moved to another parent.
                    setHyperlinkColorToContrasting();
                }
            }
        });
    }

    public void setAccessibleName(String accessibleName) {
        fTextPane.getAccessibleContext().setAccessibleName(accessibleName);
    }

    private void initListeners() {
        fHyperlinkListener = new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent hEvent) {
                processHyperlink(hEvent);
            }
        };
        fTextPane.addHyperlinkListener(fHyperlinkListener);

        fTextPane.addMouseListener(new MouseAdapter() {
            public void mouseExited(MouseEvent e) {
                // A 'hyperlink exited' event may never arrive when the mouse
                // leaves the component, so remove the highlight on any exit
                removeHyperlinkHighlight();
                setStatusBarText(null);
            }
        });
        fTextPane.addMouseMotionListener(new MouseMotionListener() {

            public void mouseDragged(MouseEvent e) {
                // Don't care
            }

            public void mouseMoved(MouseEvent e) {
                String statusBarText = null;

                Point pt = new Point(e.getX(), e.getY());
                // viewToModel gives a negative position when the point maps to no text, and that
                // case clears the status bar.
                int pos = fTextPane.viewToModel(pt);
                if (pos >= 0) {
                    HTMLDocument hdoc = (HTMLDocument) fTextPane.getDocument();
                    Element elem = hdoc.getCharacterElement(pos);

                    // Try to find an anchor element
                    if (elem != null) {
                        AttributeSet a = elem.getAttributes();

                        // Character elements inside a link carry the A tag as an attribute set, so
                        // a non-null value means the pointer is over an anchor.
                        AttributeSet anchor = (AttributeSet) a.getAttribute(HTML.Tag.A);
                        if (anchor != null) {
                            // Found an anchor
                            highlightHyperlink(elem);
                            statusBarText = (String) anchor.getAttribute(HTML.getAttributeKey("href"));
                        }
                    }
                }
                // Called on every move, so leaving a link for plain text sends null and clears the
                // status text.
                setStatusBarText(statusBarText);
            }
        });

        fJEditorPaneHyperlinkHandler = new JEditorPaneHyperlinkHandler(fTextPane);
    }

    private void setStatusBarText(String statusBarText) {
        if (fStatusBarHandler != null) {
            fStatusBarHandler.hoveredOverLink(statusBarText);
        }
    }

    public void processHyperlink(HyperlinkEvent hEvent) {
        // Only activation is forwarded, and only when a handler is set and the pane is enabled;
        // ENTERED events are ignored because mouseMoved does the highlighting.
        if (hEvent.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            if (fHyperlinkHandler != null) {
                if (fTextPane.isEnabled()) {
                    fHyperlinkHandler.processHyperlink(hEvent.getDescription());
                    removeHyperlinkHighlight();
                }
            }
        } else if (hEvent.getEventType() == HyperlinkEvent.EventType.EXITED) {
            removeHyperlinkHighlight();
        }
    }

    private void removeHyperlinkHighlight() {
        if (fLastHyperlinkElementEntered != null) {
            // Restores the normal link color, which is the explicit color if set or the
            // contrasting default.
            changeColor(fLastHyperlinkElementEntered, getHyperlinkColor());
            fLastHyperlinkElementEntered = null;
        }
    }

    private void highlightHyperlink(Element elem) {
        // The equality check skips restyling on each mouse move within the same link, and moving
        // straight to another link first clears the old highlight.
        if (!elem.equals(fLastHyperlinkElementEntered)) {
            removeHyperlinkHighlight();
            fLastHyperlinkElementEntered = elem;
            changeColor(elem, ColorUtils.HYPERLINK_HOVER_COLOR);
        }
    }

    private void changeColor(Element elementToColor, Color newColor) {
        HTMLDocument hDoc = (HTMLDocument) fTextPane.getDocument();
        // The end offset is exclusive, so an element spanning 10 to 15 recolors 5 characters.
        int hrefStart = elementToColor.getStartOffset();
        int hrefEnd = elementToColor.getEndOffset();
        int highlightLength = hrefEnd - hrefStart;

        final String STYLE_NAME = "HighlightedHyperlink";
        StyleSheet ss = hDoc.getStyleSheet();
        Style style = ss.addStyle(STYLE_NAME, null);
        style.addAttribute(StyleConstants.Foreground, newColor);
        // Passing false merges only the foreground into the existing attributes, so the anchor
        // attribute and other styles stay on the text.
        hDoc.setCharacterAttributes(hrefStart, highlightLength, style, false);
    }

    public void cleanup() {
        // Only the hyperlink listener is removed; the mouse listeners and the hierarchy listener
        // stay attached.
        fTextPane.removeHyperlinkListener(fHyperlinkListener);
    }

    private void initComponent() {
        fTextPane.setContentType(new HTMLEditorKit().getContentType());
        fTextPane.setEditable(false);
        setFont(UIManager.getFont("Label.font"));
        fTextPane.setOpaque(false);
        fTextPane.setMargin(new Insets(1, 1, 1, 1));

        fTextScrollPane.setOpaque(false);
        fTextScrollPane.getViewport().setOpaque(false);
        fTextScrollPane.setBorder(null);
        fTextScrollPane.putClientProperty("mwjavaguitest.instance", this);
    }

    /**
     * Modifies the font that is displayed in the html scene
     *
     * @param font the font to modify to
     */
    public void setFont(final Font font) {
        // For a 12-point Dialog font this builds "body { font-family: Dialog; font-size: 12pt; }".
        final String newRule =
                "body { font-family: " + font.getFamily() + "; " +
                        "font-size: " + font.getSize() + "pt; }";
        StyleSheet ss = ((HTMLDocument) fTextPane.getDocument()).getStyleSheet();
        ss.addRule(newRule);
    }

    /**
     * Adds a new rule to the stylesheet
     * @param ruleName The name of the rule, eg. "code"
     * @param attribute The css attribute, eg. "font-size"
     * @param value The css value, eg. "1em"
     */
    public void addRule(final String ruleName, final String attribute, final String value) {
        final String newRule = ruleName + " { " + attribute + " : " + value + "; }";
        StyleSheet ss = ((HTMLDocument) fTextPane.getDocument()).getStyleSheet();
        ss.addRule(newRule);
    }

    public JComponent getComponent() {
        // Callers must add this scroll pane, not the editor pane, to their layouts.
        return fTextScrollPane;
    }

    public void setText(final String _text) {
        fTextPane.setText(_text);
        // Moving the caret to 0 scrolls the view back to the start of the new text.
        scrollToTop();
    }

    @Deprecated
    public void setHyperlinkHandler(final HyperlinkHandler handler) {
        // Passing null disables link activation, since processHyperlink checks for a handler.
        fHyperlinkHandler = handler;
    }

    public String getText() {
        return fTextPane.getText();
    }

    public void addMouseListener(MouseListener listener) {
        fTextPane.addMouseListener(listener);
    }

    public void removeMouseListener(MouseListener listener) {
        fTextPane.removeMouseListener(listener);
    }

    /**
     * Sets the prefered height to the
     * number of rows required for the given text
     *
     * @param rows the number of text rows to show
     */
    public void setRowCount(int rows) {
        // Line height times rows plus the top border inset counted twice; with a 16-pixel line, 3
        // rows and a top inset of 2 this gives 48 + 4 = 52, kept at the pane's current width.
        int height = fTextPane.getFontMetrics(fTextPane.getFont()).getHeight() * rows;
        height += fTextPane.getBorder().getBorderInsets(fTextPane).top * 2;
        constrainSize(fTextPane.getWidth(), height);
    }

    public void scrollToTop() {
        fTextPane.setCaretPosition(0);
    }

    public void setBackgroundColor(Color color) {
        // The pane is made opaque, or the new background would not be painted.
        fTextPane.setOpaque(true);
        fTextPane.setBackground(color);
        setHyperlinkColorToContrasting();
    }

    @Deprecated
    public void setOpaque(boolean opaque) {
        fTextPane.setOpaque(opaque);
        setHyperlinkColorToContrasting();
    }

    public void setMargin(Insets insets) {
        fTextPane.setMargin(insets);
    }

    public Insets getMargin() {
        return fTextPane.getMargin();
    }

    public void setEnabled(boolean enabled) {
        fTextPane.setEnabled(enabled);
    }

    public boolean isEnabled() {
        return fTextPane.isEnabled();
    }

    public void setFontColor(Color color) {
        // Colors are written as hex strings into a body rule, so they apply to all text that has
        // no more specific rule.
        addRule("body", "color", HTMLUtils.convertColorToHex(color));
    }

    public void setHyperlinkColor(Color linkColor) {
        // Stores the color and rewrites the "a" rule right away.
        fHyperlinkColor = linkColor;
        setHyperlinkColorToContrasting();
    }

    public Color getHyperlinkColor() {
        // Computed on each call, so the default follows the pane's current actual background.
        return fHyperlinkColor != null ?
               fHyperlinkColor :
               ColorUtils.getContrastingHyperlinkColor(ComponentUtils.getActualBackgroundColor(fTextPane));
    }

    public void resetHyperlinkColorToDefault() {
        fHyperlinkColor = null;
        setHyperlinkColorToContrasting();
    }

    private void setHyperlinkColorToContrasting() {
        addRule("a", "color", HTMLUtils.convertColorToHex(getHyperlinkColor()));
    }

    private void disableContextMenu() {
        fTextPane.setInheritsPopupMenu(false);
        fTextPane.setComponentPopupMenu(null);
        ((MJEditorPane) fTextPane).addContextMenu(null);
    }

    public void constrainSize(final int width, final int height) {
        // The preferred height is read before setSize runs, so it reflects the pane's previous
        // width.
        fTextPane.setSize(width, fTextPane.getPreferredSize().height);
        final Insets insets = fTextScrollPane.getInsets();
        // The height is capped at the content's preferred height plus insets; asking for 100 when
        // the viewport wants 60 and insets are 2 and 2 gives 64.
        int newHeight = Math.min(height, fTextScrollPane.getViewport().getPreferredSize().height + insets.top + insets.bottom);
        fTextScrollPane.setPreferredSize(new Dimension(width, newHeight));
    }

    public void setStatusBarHandler(HyperlinkStatusBarHandler statusBarHandler) {
        fStatusBarHandler = statusBarHandler;
    }

    public JTextComponent getHTMLPane() {
        return fTextPane;
    }

    public JScrollPane getScrollPane() {
        return fTextScrollPane;
    }

    public List<Rectangle> getHotSpots() {
        List<Rectangle> hotSpotRectangles = new ArrayList<Rectangle>();

        // modelToView needs a laid-out, visible pane, so hidden labels are rejected before any
        // rectangles are computed.
        if (!fTextPane.isVisible()) {
            throw new IllegalStateException("HyperlinkTextLabel must be visible to query the hot spots");
        }

        final HTMLDocument doc = (HTMLDocument) fTextPane.getDocument();
        HTMLDocument.Iterator iterator = doc.getIterator(HTML.Tag.A);

        while (iterator.isValid()) {
            final Rectangle rect = getRectangleForATagIteration(iterator);
            // An entry may be null when modelToView fails for that anchor, because the helper logs
            // the exception and returns null.
            hotSpotRectangles.add(rect);
            iterator.next();
        }
        return hotSpotRectangles;
    }

    private Rectangle getRectangleForATagIteration(final HTMLDocument.Iterator iterator) {
        Rectangle rect = null;
        final int startOffset = iterator.getStartOffset();
        final int endOffset = iterator.getEndOffset();
        try {
            final Rectangle startRect = fTextPane.modelToView(startOffset);
            Rectangle endRect = fTextPane.modelToView(endOffset);
            // If links break across lines, just return the size of the rectangle on the
            // first line
            if (startRect.y != endRect.y) {
                final int[] lineStartAndEnd = TextUtils.getLineStartAndEnd(fTextPane, startOffset);
                endRect = fTextPane.modelToView(lineStartAndEnd[1]);
            }
            // The union spans from the start character to the end character on the same line.
            rect = startRect.union(endRect);
        } catch (BadLocationException e) {
            Log.logException(e);
        }
        return rect;
    }

    public Rectangle getHotSpotForLink(final String linkId) {
        Validate.notNull(linkId);
        Rectangle rect = null;
        if (!fTextPane.isVisible()) {
            throw new IllegalStateException("HyperlinkTextLabel must be visible to query the hot spots");
        }
        final HTMLDocument doc = (HTMLDocument) fTextPane.getDocument();
        HTMLDocument.Iterator iterator = doc.getIterator(HTML.Tag.A);
        while (iterator.isValid()) {
            // Anchors are matched on their id attribute, and the first match wins; null is
            // returned when no anchor has that id.
            final Object aLinkId = iterator.getAttributes().getAttribute(HTML.getAttributeKey("id"));
            if (aLinkId != null && aLinkId.equals(linkId)) {
                rect = getRectangleForATagIteration(iterator);
                break;
            }
            iterator.next();
        }
        return rect;
    }

    /**
     * Unlike the hot spot queries, this reads only the document model, so it works while the pane
     * is hidden.
     */
    public String getHrefForId(String id) {
        Validate.notNull(id);
        final HTMLDocument doc = (HTMLDocument) fTextPane.getDocument();
        HTMLDocument.Iterator iterator = doc.getIterator(HTML.Tag.A);
        while (iterator.isValid()) {
            final Object aLinkId = iterator.getAttributes().getAttribute(HTML.getAttributeKey("id"));
            if (aLinkId != null && aLinkId.equals(id)) {
                return (String) iterator.getAttributes().getAttribute(HTML.getAttributeKey("href"));
            }
            iterator.next();
        }
        return null;
    }

    /**
     * Scrolls through the HTML text and returns the text within <a> tags that
     * has an id value of testId
     * @param testId the id of the link
     * @return text within the matching <a> tags
     */
    public String getLinkTextForId(final String testId) {
        final String htmlText = fTextPane.getText();
        // Searches the serialized HTML: after a quoted id equal to testId, skip at most 1000
        // non-'>' characters to the tag's end, then lazily capture up to the next closing anchor.
        // Pattern.quote keeps regex characters in the id literal; for <a href="x" id="L1">Run</a>
        // and "L1" the result is "Run".
        final int[] indices = StringUtils.findPattern("(?<=id=\\\"" + Pattern.quote(String.valueOf(testId)) + "\\\"[^>]{0,1000}?>)(.*?)(?=</a>)", 0, htmlText);
        String returnStr = null;
        // Either index being -1 means no match, and null is returned.
        if (indices[0] != -1 && indices[1] != -1) {
            returnStr = htmlText.substring(indices[0], indices[1]);
        }
        return returnStr;
    }

    public interface HyperlinkHandler {
        /**
         * Receives the activated link's description, which is its href text.
         */
        void processHyperlink(String hLink);
    }

    public interface HyperlinkStatusBarHandler {
        /**
         * Receives the href under the pointer, or null when the pointer is not over a link or has
         * left the pane.
         */
        void hoveredOverLink(String hoveredOverLink);
    }
}
