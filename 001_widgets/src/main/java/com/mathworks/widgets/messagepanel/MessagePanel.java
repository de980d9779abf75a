package com.mathworks.widgets.messagepanel;

import com.mathworks.util.StringUtils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;

/**
 * This class displays a message panel.
 * <P>
 * A message panel provides a visual summary of messages in the model and
 * in which the lines in the document are associated with the marker color and priority 
 * for the messages in the model. Each message is represented by the location of its
 * associated line, with respect to the document size, a marker color for the message, and 
 * a priority.  
 * <p>
 * Clients are notified about messages in the model being clicked via 
 * {@link MessagePanelListener}s.
 * <p>
 * When the model is invalid, the message markers are painted in gray. 
 * <p>
 * This class does not stipulate that all associated lines within a document are 
 * required to exist. Clients can control how lines are associated through the 
 * message model. A client might choose to have two messages at one line. 
 *
 */
public class MessagePanel extends JComponent {
    /** The default width. */
    public static final int PANEL_WIDTH = 15;
    
    /**
     * The marker column starts this many pixels in from the left edge; the same inset positions
     * the summary square.
     */
    private static final int PANEL_EDGE_GAP = 2;
    private static final int PANEL_TOP_EDGE_GAP = 0;
    private static final int SUMMARY_SQUARE_GAP = 5;
    /** The default marker height. */
    public static final int MARKER_HEIGHT = 2;
    
    // Limit the number of tooltip messages we show.
    private static final int MAX_TOOLTIP_MESSAGES = 20;
    
    private static final Color DEFAULT_MESSAGE_BORDER_COLOR = new Color(128, 128, 128);
    /**
     * Diagonal gradient from white at (0, 0) to the panel background at (15, 15), spanning the
     * summary square. It is built once when the class loads, so a later change to the
     * "Panel.background" UI default does not affect it.
     */
    private static final Paint INVALID_SUMMARY_PAINT = new GradientPaint(
        0, 0, Color.WHITE, PANEL_WIDTH, PANEL_WIDTH, UIManager.getColor("Panel.background"));
    private static final Color INVALID_COLOR = new Color(192, 192, 192);
    
    /**
     * One rectangle reused for every marker by painting, hit testing and tooltips. Callers must
     * finish with it before anything calls initializeRectangle again.
     */
    private final Rectangle fReusedRectangle = new Rectangle();
    
    private final MessageModel fModel;
    private final Set fListeners;
    private final Shape fSummaryShape;
    
    private MessagePanelPainter fPainter;
    private String fSummaryToolTipNoMessages;
    private String fSummaryToolTipMessages;
    /**
     * Starts false, so the panel paints gray until the model reports an update or setValid(true)
     * is called.
     */
    private boolean fValid;
    private TextAlignmentProvider fProvider;
    private final boolean fShowMessageToolTips;
    
    /**
     * Constructs a new message panel.  The size of message panel is
     * determined by the layout manager.
     * @param model The model for the panel; cannot be <code>null</code>.
     */
    public MessagePanel(final MessageModel model) {
        this(model, new DefaultMessagePanelPainter());
    }
    
    /**
     * Constructs a new message panel.
     * @param model The message model for display by the panel; cannot be <code>null</code>.
     * @param painter The painter of messages; cannot be <code>null</code>.
     */
    public MessagePanel(final MessageModel model, final MessagePanelPainter painter) {
        this(model, painter, true);
    }

    /**
     * Constructs a new message panel.
     * @param model The message model for display by the panel; cannot be <code>null</code>.
     * @param painter The painter of messages; cannot be <code>null</code>.
     * @param showMessageToolTips False where the client shows the messages under the pointer
     *        itself; the summary square keeps its tooltip.
     */
    public MessagePanel(final MessageModel model, final MessagePanelPainter painter, final boolean showMessageToolTips) {
        fShowMessageToolTips = showMessageToolTips;
        if (model == null) {
            throw new IllegalArgumentException("'model' cannot be null"); 
        }
        else if (painter == null) {
            throw new IllegalArgumentException("'painter' cannot be null"); 
        }
        
        fModel = model;
        // Any model update marks the panel valid again, even after setValid(false).
        fModel.addListener(new MessageModelListener() {
            public void messagesUpdated() {
                fValid = true;
                repaint();
            }
        });
        
        fPainter = painter;
        fListeners = new HashSet();
        // Summary square at (2, 0), sized 15 - 2 - 2 = 11 pixels on each side.
        fSummaryShape = new Rectangle(PANEL_EDGE_GAP, PANEL_TOP_EDGE_GAP, PANEL_WIDTH - 2 - PANEL_EDGE_GAP, PANEL_WIDTH - 2 - PANEL_EDGE_GAP);
        // Preferred size is 15 x 30: room for the summary square and a little marker space below
        // it.
        setPreferredSize(new Dimension(PANEL_WIDTH, PANEL_WIDTH * 2));
        // Explicit registration is needed because no tooltip text is ever set. Without it,
        // getToolTipText(MouseEvent) would never be consulted.
        ToolTipManager.sharedInstance().registerComponent(this);
        
        addListenerForCursor();
        addMouseListener();
    }
    
    /**
     * Returns the underlying message model.
     * 
     * @return The underlying model; will never be <code>null</code>.
     */
    public MessageModel getModel() {
        return fModel;
    }
    
    /**
     * Sets the validity of the message panel.  If valid, the normal 
     * 'full information' view is rendered.  If invalid, the message panel 
     * is entirely rendered in gray.
     * 
     * @param valid If true, the message panel should be painted in the normal 
     *              'full information' mode; if false, everything should be 
     *              shown in gray.
     */
    public void setValid(final boolean valid) {
        // Repaints only when the state actually changes.
        if (fValid != valid) {
            fValid = valid;
            repaint();
        }
    }

    /**
     * Sets the tooltip text to be shown over the summary square when
     * no messages are present.
     * @param tooltip The text to show.
     */
    public void setSummaryToolTipNoMessages(final String tooltip) {
        fSummaryToolTipNoMessages = tooltip;
    }

    /**
     * Sets the tooltip text to be shown over the summary square when
     * messages are present.
     * @param tooltip The text to show.
     */
    public void setSummaryToolTipWithMessages(final String tooltip) {
        fSummaryToolTipMessages = tooltip;
    }

    /**
     * Registers a listener to this panel.
     * @param listener The listener to notify.
     */
    public void addListener(final MessagePanelListener listener) {
        fListeners.add(listener);
    }
    
    /**
     * Removes a listener from this panel.
     * @param listener The listener to remove.
     */
    public void removeListener(final MessagePanelListener listener) {
        fListeners.remove(listener);
    }
    
    /**
     * Returns null, meaning no tooltip, when the pointer is over neither the summary nor a marker.
     * Over the summary, the result is whichever summary text was set, which may also be null.
     */
    public String getToolTipText(final MouseEvent event) {
        String toolTip = null;
        
        if (isOverSummary(event)) {
            // The summary tooltip depends only on whether the model has any messages.
            toolTip = fModel.getMessageCount() == 0 ? fSummaryToolTipNoMessages : fSummaryToolTipMessages;
        }
        else if (fShowMessageToolTips) {
            // Build the tooltip when over markers.
            final int[] indices = getIndicesUnder(event);
            if (indices.length > 0) {
                toolTip = "<html>";
                for (int i = 0; i < indices.length; i++) {
                    String message = fModel.getTextAt(indices[i]);
                    
                    // Escape tooltip-breaking characters.
                    message = StringUtils.replaceAllStrings(message, "<", "&lt;");
                    message = StringUtils.replaceAllStrings(message, ">", "&gt;");
                    // Each continuation line gets a leading space, like the first line, so wrapped
                    // message text lines up.
                    message = StringUtils.replaceAllStrings(message, "\n", "<br>" + "&nbsp;");
                    
                    // Entries appear in model index order, at most MAX_TOOLTIP_MESSAGES of them.
                    toolTip += "&nbsp;" + message;
                    if (i < indices.length - 1) {
                        toolTip += "<br>";
                    }
                }
                toolTip += "</html>";
            }
        }
        
        return toolTip;
    }
    
    public void setTextAlignmentProvider(final TextAlignmentProvider provider) {
        fProvider = provider;
    }
    
    /**
     * The summary is painted first so the markers are drawn over it.
     */
    protected void paintComponent(final Graphics g) {
        // Paint the background panel or summary square.
        paintSummary(g);
        
        if (fModel.getMessageCount() > 0) {
            if (fValid) {
                // Paint the valid lines on top.
                paintMessages((Graphics2D)g);
            }
            else {
                // Paint invalid lines on top.
                paintInvalid((Graphics2D)g);
            }
        }
    }
    
    /**
     * Paints all messages in priority order.
     */
    private void paintMessages(final Graphics2D g) {
        // Smaller values mean higher priority. These start at the opposite extremes so the first
        // message sets both.
        int highestPriority = Integer.MAX_VALUE;
        int lowestPriority = Integer.MIN_VALUE;
        
        // 
        // Compute priorities for this document.
        // 
        for (int i = 0; i < fModel.getMessageCount(); i++) {
            final int priority = fModel.getPriorityAt(i);
            
            if (priority < highestPriority) {
                highestPriority = priority;
            }
            if (priority > lowestPriority) {
                lowestPriority = priority;
            }
        }
        
        // Reused
        final Rectangle rect = initializeRectangle();
        
        // 
        // Render ordered by priority.
        // 
        for (int currentPriority = highestPriority; currentPriority <= lowestPriority; currentPriority++) {
            for (int i = 0; i < fModel.getMessageCount(); i++) {
                final int priority = fModel.getPriorityAt(i);
                
                // Lower is higher.
                if (priority == currentPriority) {
                    computeRectangleHeights(fModel.getLineNumberAt(i), rect);
                    g.setPaint(fPainter.getPaintForMessage(fModel.getMessageAt(i)));
                    g.fill(rect);
                }
            }
        }
    }
    
    /**
     * Paints the message markers in gray.
     */
    private void paintInvalid(final Graphics2D g) {
        // Invalid markers ignore priority and the painter, and are all filled in one flat gray.
        final Rectangle rect = initializeRectangle();
        g.setColor(INVALID_COLOR);

        for (int i = 0; i < fModel.getMessageCount(); i++) {
            computeRectangleHeights(fModel.getLineNumberAt(i), rect);
            g.fillRect(rect.x, rect.y, rect.width, rect.height);
        }
    }
    
    private void paintSummary(final Graphics g) {
        final Paint summaryPaint;
        if (fValid) {
            summaryPaint = fPainter.getPaintForSummary(fModel);
        }
        else {
            summaryPaint = INVALID_SUMMARY_PAINT;
        }
        
        final Graphics2D g2d = (Graphics2D)g;
        g2d.setPaint(summaryPaint);
        g2d.fill(fSummaryShape);
        
        // The border is drawn after the fill so the summary paint cannot cover it.
        g2d.setColor(DEFAULT_MESSAGE_BORDER_COLOR);
        g2d.draw(fSummaryShape);
    }

    private boolean isOverSummary(final MouseEvent event) {
        return fSummaryShape.contains(event.getX(), event.getY());
    }
    
    /**
     * Sets x and width, which are the same for every marker. With the default width of 15, this
     * gives x = 2 and width = 12. computeRectangleHeights fills in y and height per line.
     */
    private Rectangle initializeRectangle() {
        fReusedRectangle.x = PANEL_EDGE_GAP;
        fReusedRectangle.y = PANEL_TOP_EDGE_GAP;
        fReusedRectangle.width = getWidth() - PANEL_EDGE_GAP - 1;
        fReusedRectangle.height = 0;
        
        return fReusedRectangle;
    }
    
    /**
     * Computes the rectangle y-coordinate and height for its associated
     * line number.  The x-coordinate the width must be set outside of this
     * method since these values are equivalent for all lines.
     */
    private void computeRectangleHeights(final int lineNumber, final Rectangle rect) {
        assert rect != null : "rect is null"; 
        
        // The marker is 2 pixels tall, the same as MARKER_HEIGHT.
        rect.height = 2;
        
        // With a provider showing full text, markers line up with the actual line positions.
        // Otherwise they are placed in proportion to the line number.
        if (fProvider != null && fProvider.isFullTextShowing()) {
            try {
                final Rectangle lineRect = fProvider.getRectangleAtLine(lineNumber);
                if (lineRect != null) {
                    // Offset by half the line size;
                    rect.y = Math.max(PANEL_WIDTH + SUMMARY_SQUARE_GAP, lineRect.y + (lineRect.height/2));
                }
                else {
                    // Not a big issue.  Just don't paint the square.
                    rect.height = -1;
                }
            }
            catch (final BadLocationException ble) {
                // Don't paint the square for a line that is out of range.
                rect.height = -1;
                // The stack trace is printed only when the system property
                // "netbeans.debug.exceptions" is "true". Otherwise the exception is silently
                // ignored.
                if (Boolean.getBoolean("netbeans.debug.exceptions")) {
                    ble.printStackTrace();
                }
            }
        }
        else {
            final double percentage = ((double)lineNumber / (double)fModel.getLineCount());
            // With a height of 300, line 50 of 100 gives y = 20 + (int)((300 - 15 - 47) * 0.5) =
            // 139.
            rect.y = PANEL_WIDTH + SUMMARY_SQUARE_GAP + (int)((getHeight() - PANEL_WIDTH - 47) * percentage);
        }
    }
    
    public List getMessagesUnder(final MouseEvent event) {
        assert event != null : "event cannot be null"; 

        final int[] indices = getIndicesUnder(event);
        final List messages;
        
        if (indices.length == 0) {
            // Returns the shared immutable empty list, so callers must not add to it.
            messages = Collections.EMPTY_LIST;
        }
        else {
            messages = new ArrayList(indices.length);
            for (int i = 0; i < indices.length; i++) {
                messages.add(fModel.getMessageAt(indices[i]));
            }
        }
        
        return messages;
    }
    
    /**
     * Returns model indices in ascending order, capped at MAX_TOOLTIP_MESSAGES.
     */
    private int[] getIndicesUnder(final MouseEvent event) {
        // Reused to reduce allocations.
        List lines = Collections.EMPTY_LIST;
        final Rectangle rect = initializeRectangle();
        
        for (int i = 0; i < fModel.getMessageCount(); i++) {
            final int lineNumber = fModel.getLineNumberAt(i);
            computeRectangleHeights(lineNumber, rect);
            final boolean shown = rect.height >= 0;
            
            // Make the target bigger
            rect.y -= MARKER_HEIGHT;
            rect.height += 2 * MARKER_HEIGHT;
            
            if (shown && rect.contains(event.getX(), event.getY())) {
                // Checks identity with the immutable empty list, so a real list is allocated only
                // on the first hit.
                if (lines == Collections.EMPTY_LIST) {
                    lines = new ArrayList();
                }
                lines.add(new Integer(i));
            }
            
            if (lines.size() >= MAX_TOOLTIP_MESSAGES) {
                break;
            }
        }
        
        // Unbox to ints.
        final int[] indices = new int[lines.size()];
        for (int i = 0; i < lines.size(); i++) {
            indices[i] = ((Integer)lines.get(i)).intValue();
        }
                
        return indices;
    }
    
    
    private void addListenerForCursor() {
        addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseMoved(final MouseEvent event) {
                // Put up the hand cursor when over summary or messages.
                final boolean showCursor = isOverSummary(event) || !getMessagesUnder(event).isEmpty();
                // A null cursor makes the panel inherit its parent's cursor.
                MessagePanel.this.setCursor(showCursor ? Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) : null);
            }
        });
    }
    
    private void addMouseListener() {
        addMouseListener(new MouseAdapter() {
            private int fOriginalToolTipDelay;
            
            public void mouseClicked(final MouseEvent event) {
                // Clicks are ignored while the panel is invalid and for anything other than the
                // left button.
                if (fValid && SwingUtilities.isLeftMouseButton(event)) {
                    final List messages = getMessagesUnder(event);
                    if (!messages.isEmpty()) {
                        // Only the first marker under the pointer, the one with the lowest model
                        // index, is reported.
                        notifyListeners(messages.get(0));
                    }
                    else if (isOverSummary(event)) {
                        notifyListenersOfSummary(event);
                    }
                }
            }
            
            public void mouseEntered(final MouseEvent event) {
                // The tooltip delay belongs to the single shared ToolTipManager, so the previous
                // value is saved here and restored on exit.
                fOriginalToolTipDelay = ToolTipManager.sharedInstance().getInitialDelay();
                ToolTipManager.sharedInstance().setInitialDelay(0);
            }
            
            public void mouseExited(final MouseEvent event) {
                ToolTipManager.sharedInstance().setInitialDelay(fOriginalToolTipDelay);
                repaint();
            }
        });
    }
    
    private void notifyListeners(final Object message) {
        // The listeners are held in a HashSet, so they are notified in no particular order, and
        // adding the same listener twice has no effect.
        for (Iterator iterator = fListeners.iterator(); iterator.hasNext();) {
            final MessagePanelListener listener = (MessagePanelListener)iterator.next();
            listener.messageClicked(message);
        }
    }
    
    private void notifyListenersOfSummary(final MouseEvent event) {
        for (final Iterator iterator = fListeners.iterator(); iterator.hasNext();) {
            final MessagePanelListener listener = (MessagePanelListener)iterator.next();
            // The argument passed is true unless Shift was held during the click.
            listener.summarySquareClicked(!event.isShiftDown());
        }
    }
    
    /**
     * This interface determines the alignment between message panel
     * lines and their corresponding text lines.
     */
    public interface TextAlignmentProvider {
        /**
         * Determines if text within the document contains zero length
         * lines or word wrapping.  If this is the case, the marker
         * line within the message panel will be considered not super 
         * accurate.
         * @return <code>true</code> if the full text is showing without 
         * word wrapping or zero length lines; <code>false</code> otherwise.
         */
        public boolean isFullTextShowing();
        
        /**
         * Returns the rectangle for the specified line.
         * 
         * <p>The <code>getRectangleAtLine(...)</code> method should return <code>null</code>
         * in the case where the line could not be calculated, or the line is an overview
         * line.</p>
         * 
         * @param line The line number of the text element.
         * @return A rectangle for the giving line. The method should return <code>null</code> 
         *         if the text element for the specified line cannot be calculated, or when 
         *         a line is an overview line.
         *
         * @throws BadLocationException Thrown when the 'line' is out of range for the model.
         */
        public Rectangle getRectangleAtLine(int line) throws BadLocationException;
    }
}
