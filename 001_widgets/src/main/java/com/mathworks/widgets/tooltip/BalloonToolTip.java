/*
 * Shows a component inside a JIDE balloon tip that sits in its own dialog, with a callout arrow
 * touching one edge of a given screen rectangle. At construction, makeShape tries each preferred
 * direction in order and keeps the first whose balloon fits on the virtual screen. sizeAndPlaceTip
 * then sizes the content and moves and sizes the dialog so the arrow tip lands on the chosen
 * point. The inner shape class reads the outer fields fArrowLocation, fCornerLocation,
 * fVertexFactor, fArrowSize and fInsetGap whenever the tip lays itself out. Callers then use
 * show(); setNewContent and setArrowSlide re-place the balloon, and cleanup ends its life.
 */
package com.mathworks.widgets.tooltip;

import com.jidesoft.tooltip.BalloonShape;
import com.jidesoft.tooltip.BalloonTip;
import com.mathworks.mwswing.TransparentWindowFactory;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * A class for showing or hiding a tool tip type component of fundamental shape rectangle.
 *  Orienting to one side of another component, the shape can be in one of four directions, 
 *  not just point down (vertically) or across (horizontally) like a traditional ToolTip.
 */
public class BalloonToolTip
{
    /**
     * Ready-made preference orders for the direction list. makeShape takes the first direction
     * that fits on screen and falls back to the first entry. A direction names the side of the
     * target rectangle the balloon is put on, so SOUTH places it below with the arrow on its top
     * edge.
     */
    public static final List<ArrowDirection> EAST_WEST = Collections.unmodifiableList(new ArrayList<ArrowDirection>(2) {
        {
            add(ArrowDirection.EAST);
            add(ArrowDirection.WEST);
        }});
    public static final List<ArrowDirection> WEST_EAST = Collections.unmodifiableList(new ArrayList<ArrowDirection>(2) {
        {
            add(ArrowDirection.WEST);
            add(ArrowDirection.EAST);
        }});
    public static final List<ArrowDirection> NORTH_SOUTH = Collections.unmodifiableList(new ArrayList<ArrowDirection>(2) {
        {
            add(ArrowDirection.NORTH);
            add(ArrowDirection.SOUTH);
        }});
    public static final List<ArrowDirection> SOUTH_NORTH = Collections.unmodifiableList(new ArrayList<ArrowDirection>(2) {
        {
            add(ArrowDirection.SOUTH);
            add(ArrowDirection.NORTH);
        }});

    public enum ArrowDirection
    {
        NORTH,
        EAST,
        SOUTH,
        WEST
    }

    /**
     * Arrow length in pixels, used only when the instance is built with the lightweight flag set;
     * otherwise the arrow size is 0.
     */
    private static final int DEFAULT_ARROW_HEIGHT = 10;

    /**
     * Chosen once at construction and never changed, so the arrow direction stays fixed even when
     * the content is replaced.
     */
    private final CalloutRectangularBalloonShape fShape;
    /**
     * Replaced by setNewContent, so getContent and getBalloon can return different objects over
     * time.
     */
    private BalloonTip fTip;
    private final JDialog fDialog;
    /**
     * Fraction along the target edge and the balloon edge where the arrow sits; 0.5 centres it,
     * and setArrowSlide changes it.
     */
    private double fVertexFactor = 0.5;
    private boolean fFocusEnabled;
    /**
     * Screen point the arrow tip touches, set by makeShape on an edge of the target rectangle.
     */
    private Point fArrowLocation;
    /**
     * Optional screen position of the balloon's content corner; null means the balloon is placed
     * from the arrow alone. resizeContentIfNecessary clears it when the arrow lies before the
     * corner.
     */
    private Point fCornerLocation;
    private final int fArrowSize;
    /**
     * Equal inset on every side of the content: 10 with an arrow and 1 without, so it is never
     * zero. Every hot-spot and location formula subtracts or adds it.
     */
    private final int fInsetGap;

    /**
     * Constructor.  Instance is not immediately visible.
     */
    public BalloonToolTip(Frame parentFrame, Component balloonContent, List<ArrowDirection> preferredBalloonDirections, Dimension preferredContentSize, Rectangle aroundRect, Point cornerLocation)
    {
        // Uses transparency support as the lightweight flag and a fresh transparent dialog as
        // host; passing no tip makes the private constructor build one with createTip.
        this(TransparentWindowFactory.isTransparencySupported(), balloonContent, preferredBalloonDirections, TransparentWindowFactory.createTransparentDialog(parentFrame), preferredContentSize, aroundRect, cornerLocation, null);
    }

    /**
     * Constructor.  No corner location is specified.
     */
    public BalloonToolTip(Frame parentFrame, Component balloonContent, List<ArrowDirection> preferredBalloonDirections, Dimension preferredContentSize, Rectangle aroundRect)
    {
      // A null corner makes the balloon place itself purely from the arrow location.
      this(parentFrame, balloonContent, preferredBalloonDirections, preferredContentSize, aroundRect, null);
    }

    /**
     * Constructor.  Instance is not immediately visible.
     */
    public BalloonToolTip(Dialog parentDialog, Component balloonContent, List<ArrowDirection> preferredBalloonDirections, Dimension preferredContentSize, Rectangle aroundRect, Point cornerLocation)
    {
        this(TransparentWindowFactory.isTransparencySupported(), balloonContent, preferredBalloonDirections, TransparentWindowFactory.createTransparentDialog(parentDialog), preferredContentSize, aroundRect, cornerLocation, null);
    }

    /**
     * Constructor.  No corner location is specified.
     */
    public BalloonToolTip(Dialog parentDialog, Component balloonContent, List<ArrowDirection> preferredBalloonDirections, Dimension preferredContentSize, Rectangle aroundRect)
    {
      this(parentDialog, balloonContent, preferredBalloonDirections, preferredContentSize, aroundRect, null);
    }

    /**
     * The third argument holds the direction preferences. The order of steps matters: makeShape
     * needs fInsetGap and fCornerLocation for its hot-spot test, and sizeAndPlaceTip needs both
     * fShape and fTip.
     */
    private BalloonToolTip(boolean bLightWeightPopup, Component balloonContent, List<ArrowDirection> ppListeners, JDialog parentDialog, Dimension preferredContentSize, Rectangle aroundRect, Point cornerLocation, BalloonTip tip)
    {
        fDialog = parentDialog;

        // With a size of 0 the outline's three arrow vertices collapse onto the edge, which leaves
        // a plain rectangle.
        fArrowSize = bLightWeightPopup ? DEFAULT_ARROW_HEIGHT : 0;
        fInsetGap = Math.max(fArrowSize, 1);

        fCornerLocation = cornerLocation;
        fShape = makeShape(ppListeners, preferredContentSize, aroundRect);
        fTip = tip != null ? tip : createTip(balloonContent);
        sizeAndPlaceTip(balloonContent);
    }


    /**
     * Create a specialized BalloonToolTip that uses the given dialog and balloon tip.
     */
    public static BalloonToolTip specialFactoryForJames(JDialog parentDialog, Component balloonContent, List<ArrowDirection> ppListeners, Dimension preferredContentSize, Rectangle aroundRect, BalloonTip tip)
    {
        // Here the lightweight flag comes from the platform rather than from transparency support.
        // A supplied tip is used as-is, so createTip's dismissal listener is attached only when
        // tip is null.
        return new BalloonToolTip(PlatformInfo.isIntelMac() || PlatformInfo.isWindows(),
                                  balloonContent,
                                  ppListeners,
                                  parentDialog,
                                  preferredContentSize,
                                  aroundRect,
                                  null,
                                  tip);
    }

    /**
     * MBalloonTip keeps the listener and adds it to each popup it customizes. When the popup is
     * cancelled or hidden, the host dialog is disposed.
     */
    private MBalloonTip createTip(Component balloonContent)
    {
        final MBalloonTip tip = new MBalloonTip(balloonContent);
        tip.addPopupMenuListener(new PopupMenuListener(){
            public void popupMenuWillBecomeVisible(PopupMenuEvent e)
            {
            }

            public void popupMenuCanceled(PopupMenuEvent e)
            {
                popupDismissed(tip, this);
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
            {
                popupDismissed(tip, this);
            }
        });
        // No shadow, tooltip background colour and no border, so the outline drawn by the shape is
        // the only visible frame.
        tip.setShadowStyle(null);
        tip.setBackground(UIManager.getColor("ToolTip.background"));
        tip.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
        return tip;
    }

    /**
     * Removing the listener stops this tip from adding it to any popup it customizes later.
     */
    private void popupDismissed(MBalloonTip tip, PopupMenuListener ppListener)
    {
        fDialog.dispose();
        tip.removePopupMenuListener(ppListener);
    }

    /**
     * For each direction, computes the arrow point on that side of aroundRect at fVertexFactor and
     * the balloon's top-left from the hot spot. Example for SOUTH with rect (100,200,40,20),
     * factor 0.5, inset 10 and size 200x80: hot spot x = (200-20)*0.5 = 90, arrow = (120,220),
     * corner = (120-90-10, 220) = (20,220). An empty list skips the loop and makes
     * directions.get(0) throw.
     */
    private CalloutRectangularBalloonShape makeShape(List<ArrowDirection> directions, Dimension prefSize, Rectangle aroundRect)
    {
        Point cornerLocation = null;
        Point firstArrowLocation = null;

        for (ArrowDirection direction : directions)
        {
            // Clearing the arrow makes getHotSpot use its size-based formula instead of a point
            // left over from an earlier direction.
            fArrowLocation=null;
            CalloutRectangularBalloonShape shape = new CalloutRectangularBalloonShape(direction);
            Point hotSpot = shape.getHotSpot(prefSize);
            switch (direction) {
                case SOUTH: {
                    fArrowLocation =
                        new Point(aroundRect.x + (int) Math.ceil(aroundRect.width * fVertexFactor),
                            aroundRect.y + aroundRect.height);
                    cornerLocation = new Point(fArrowLocation.x - hotSpot.x - fInsetGap, fArrowLocation.y);
                    break;
                }
                case WEST: {
                    fArrowLocation =
                        new Point(aroundRect.x,
                            aroundRect.y + (int) Math.ceil(aroundRect.height * fVertexFactor));
                    cornerLocation = new Point(fArrowLocation.x - hotSpot.x - fInsetGap, fArrowLocation.y - hotSpot.y - fInsetGap);
                    break;
                }
                case NORTH: {
                    fArrowLocation =
                        new Point(aroundRect.x + (int) Math.ceil(aroundRect.width * fVertexFactor),
                            aroundRect.y);
                    cornerLocation = new Point(fArrowLocation.x - hotSpot.x - fInsetGap, fArrowLocation.y - hotSpot.y - fInsetGap);
                    break;
                }
                case EAST: {
                    fArrowLocation =
                        new Point(aroundRect.x + aroundRect.width,
                            aroundRect.y + (int) Math.ceil(aroundRect.height * fVertexFactor));
                    cornerLocation = new Point(fArrowLocation.x, fArrowLocation.y - hotSpot.y - fInsetGap);
                    break;
                }
                default:
                    break;
            }
            // Kept so that the fallback below uses the first direction's arrow point and not the
            // last one tried.
            if (firstArrowLocation == null)
            {
                firstArrowLocation = fArrowLocation;
            }
            assert cornerLocation != null;
            // The balloon is accepted only if its whole preferred rectangle at that corner lies
            // within the combined screen bounds.
            if (WindowUtils.getVirtualScreenBounds().contains(cornerLocation.x, cornerLocation.y, prefSize.width, prefSize.height))
            {
                return shape;
            }
        }

        // When nothing fits, the first direction wins even though it overflows the screen.
        fArrowLocation = firstArrowLocation;
        return new CalloutRectangularBalloonShape(directions.get(0));
    }

    /**
     * balloon style shape
     */
    private class CalloutRectangularBalloonShape implements BalloonShape
    {
        private final ArrowDirection iPreferredArrowDirection;
        /**
         * Top and left edges of the outline sit one pixel outside the content.
         */
        private final static int LINE_WIDTH = 1;
        /**
         * Four rectangle corners plus three arrow points: base, tip and base.
         */
        private final static int NUM_VERTICES = 7;

        private CalloutRectangularBalloonShape(ArrowDirection direction)
        {
            iPreferredArrowDirection = direction;
        }

        /**
         * Builds the outline in balloon coordinates. gap is half the extra width of the balloon
         * over its content, so with content 200 wide in a 220 balloon it is 10. arrowDelta is the
         * arrow's offset from the content corner, taken either from fVertexFactor or from the
         * stored corner-to-arrow distance. With a corner, outerWidth widens to reach the arrow
         * plus its size if that exceeds the balloon width.
         */
        public Shape createOutline(Dimension balloonSize, Dimension contentsSize)
        {
            final int innerWidth = contentsSize.width;
            final int outerWidth;
            final int innerHeight = contentsSize.height;
            final int outerHeight;
            if(fCornerLocation == null)
            {
                outerWidth = innerWidth;
            }
            else
            {
                int evaluatedWidth = fArrowLocation.x-fCornerLocation.x + fArrowSize;
                outerWidth = (evaluatedWidth > balloonSize.width)
                              ? evaluatedWidth
                              : innerWidth;
            }
            final int gap = (balloonSize.width - contentsSize.width)/2;
            final int arrowDeltaY = (fCornerLocation==null) ? (int)(contentsSize.height*fVertexFactor) : (fArrowLocation.y-fCornerLocation.y);
            final int arrowDeltaX = (fCornerLocation==null) ? (int)(outerWidth*fVertexFactor) : (fArrowLocation.x-fCornerLocation.x);

            Shape shape;
            switch (iPreferredArrowDirection) {
                // Arrow on the top edge with its tip at y=0. Example with gap 10, arrowDeltaX 100,
                // arrow 10: (120,9), (110,0), (100,9).
                case SOUTH: {
                    int innerHeight_ = innerHeight;
                    int[] xs = new int[] {gap - LINE_WIDTH, gap - LINE_WIDTH, gap + outerWidth, gap + outerWidth, gap + arrowDeltaX + fArrowSize, gap + arrowDeltaX, gap + arrowDeltaX - fArrowSize};
                    int[] ys = new int[] {gap - LINE_WIDTH, gap + innerHeight_, gap + innerHeight_, gap - LINE_WIDTH, gap - LINE_WIDTH, 0, gap - LINE_WIDTH};
                    shape = new Polygon(xs, ys, NUM_VERTICES);
                    return shape;
                }
                // Arrow on the right edge, with its tip fArrowSize beyond the content's right
                // side.
                case WEST: {
                    int innerHeight_ = innerHeight;
                    int[] xs = new int[] {gap - LINE_WIDTH, gap - LINE_WIDTH, gap + outerWidth, gap + outerWidth, gap + outerWidth + fArrowSize, gap + outerWidth, gap + outerWidth};
                    int[] ys = new int[] {gap - LINE_WIDTH, gap + innerHeight_, gap + innerHeight_, gap + arrowDeltaY + fArrowSize, gap + arrowDeltaY, gap + arrowDeltaY - fArrowSize, gap - LINE_WIDTH};
                    shape = new Polygon(xs, ys, NUM_VERTICES);
                    return shape;
                }
                // Arrow on the bottom edge, with its tip at 2*gap+innerHeight, the balloon's
                // bottom.
                case NORTH: {
                    int innerHeight_ = innerHeight;
                    int[] xs = new int[] {gap - LINE_WIDTH, gap - LINE_WIDTH, gap + arrowDeltaX - fArrowSize, gap + arrowDeltaX, gap + arrowDeltaX + fArrowSize, gap + outerWidth, gap + outerWidth};
                    int[] ys = new int[] {gap - LINE_WIDTH, gap + innerHeight_, gap + innerHeight_, 2 * gap + innerHeight_, gap + innerHeight_, gap + innerHeight_, gap - LINE_WIDTH};
                    shape = new Polygon(xs, ys, NUM_VERTICES);
                    return shape;
                }
                // Arrow on the left edge with its tip at x=0. Unlisted values also land here, and
                // the assert flags them.
                case EAST:
                default: {
                    assert iPreferredArrowDirection == ArrowDirection.EAST;
                    int innerHeight_ = innerHeight;
                    int[] xs = new int[] {gap - LINE_WIDTH, gap - LINE_WIDTH, 0, gap - LINE_WIDTH, gap - LINE_WIDTH, gap + outerWidth, gap + outerWidth};
                    int[] ys = new int[] {gap - LINE_WIDTH, gap + arrowDeltaY - fArrowSize, gap + arrowDeltaY, gap + arrowDeltaY + fArrowSize, gap + innerHeight_, gap + innerHeight_, gap - LINE_WIDTH};
                     shape = new Polygon(xs, ys, NUM_VERTICES);
                    return shape;
                }
            }
        }

        public ArrowDirection getIPreferredArrowDirection()
        {
            return iPreferredArrowDirection;
        }

        public double getEdgeDistance(Point point, BalloonTip balloonTip)
        {
            return 0;
        }

        /**
         * Point inside a balloon of size d where the arrow tip sits. It is used to show the tip
         * and to position the dialog. Without both a corner and an arrow, it places the arrow at
         * fVertexFactor along the content span or at the far edge less the inset; otherwise it
         * measures corner to arrow, less the inset. SOUTH leaves y at 0 and EAST leaves x at 0,
         * which the location code reads as "arrow on this edge".
         */
        public Point getHotSpot(Dimension d)
        {
            Point p;
            int x = 0;
            int y = 0;

            switch (iPreferredArrowDirection) {
                case SOUTH:
                    x = (fCornerLocation == null || fArrowLocation ==null) ? (int)((d.width - 2*fInsetGap)*fVertexFactor) : fArrowLocation.x-fCornerLocation.x - fInsetGap ;
                    break;
                case WEST:
                    x = (fCornerLocation == null || fArrowLocation ==null) ? d.width - fInsetGap           : fArrowLocation.x-fCornerLocation.x - fInsetGap     ;
                    y = (fCornerLocation == null || fArrowLocation ==null) ? (int)((d.height - 2*fInsetGap)*fVertexFactor)   : fArrowLocation.y-fCornerLocation.y - fInsetGap ;
                    break;
                case NORTH:
                    x = (fCornerLocation == null || fArrowLocation ==null) ? (int)((d.width - 2*fInsetGap)*fVertexFactor) : fArrowLocation.x-fCornerLocation.x - fInsetGap;
                    y = (fCornerLocation == null || fArrowLocation ==null) ? d.height - fInsetGap          : fArrowLocation.y-(fCornerLocation.y+fInsetGap);
                    break;
                case EAST:
                    y = (fCornerLocation == null || fArrowLocation ==null) ? (int)((d.height - 2*fInsetGap)*fVertexFactor) : fArrowLocation.y-(fCornerLocation.y+fInsetGap);
                    break;
            }
            p = new Point(x, y);
            return p;
        }

        /**
         * All four directions return the same insets, so the content always has room for an arrow
         * on any side.
         */
        public Insets getInsets(Dimension size)
        {
            Insets i = null;
            switch (iPreferredArrowDirection) {
                case SOUTH:
                    i = new Insets(fInsetGap, fInsetGap, fInsetGap, fInsetGap);
                    break;
                case WEST:
                    i = new Insets(fInsetGap, fInsetGap, fInsetGap, fInsetGap);
                    break;
                case NORTH:
                    i = new Insets(fInsetGap, fInsetGap, fInsetGap, fInsetGap);
                    break;
                case EAST:
                    i = new Insets(fInsetGap, fInsetGap, fInsetGap, fInsetGap);
                    break;
            }
            return i;
        }
    }

    public BalloonShape getShape()
    {
        return fShape;
    }

    /**
     * Display this BalloonTooltip.
     */
    public void show()
    {
        // The dialog must be visible before the tip is shown in its content pane, and the hot spot
        // is taken from the current preferred size.
        assert SwingUtilities.isEventDispatchThread() : "only show the BalloonToolTip on the EDT";

        fDialog.setFocusableWindowState(fFocusEnabled); // This must happen BEFORE the 'setVisible(true)' call
        fDialog.setVisible(true);

        Point hotSpot = getShape().getHotSpot(fTip.getBalloonPreferredSize());
        fTip.show((JComponent)fDialog.getContentPane(), hotSpot.x, hotSpot.y);
    }

    /**
     * Convenience method to change the content whilst maintaining, as much as possible, the current
     * corner location of this BalloonToolTip.
     * @param content The new content for this BalloonToolTip.
     */
    public void setNewContent(Component content)
    {
        setNewContent(content, false);
    }

    /**
     * Changes the content; with placeFromArrow, the balloon is placed afresh from its arrow at the
     * content's own size, as when first shown, instead of keeping its corner.
     */
    public void setNewContent(Component content, boolean placeFromArrow)
    {
        // For NORTH and SOUTH, the new content takes the old content's width and keeps its own
        // height, then is placed from the arrow. getContent() must run before fTip is replaced, or
        // it would read the new content's width.
        assert SwingUtilities.isEventDispatchThread() : "only update the BalloonToolTip on the EDT";

        // Determine corner location for new content (minimum size)
        fCornerLocation  = getLocation();
        if (placeFromArrow)
        {
            fCornerLocation = null;
        }
        else if (fShape.getIPreferredArrowDirection() == ArrowDirection.NORTH
            || fShape.getIPreferredArrowDirection() == ArrowDirection.SOUTH)
        {
            Dimension initialSize = content.getPreferredSize();
            initialSize.width = getContent().getSize().width;
            content.setPreferredSize(initialSize);
            fCornerLocation = null;
        }

        // Hide the tip (ready for recreation)
        fTip.hide();
        // The new tip gets a fresh dismissal listener; the shape and arrow direction carry over
        // unchanged.
        fTip = createTip(content);

        // Size and position the new tip
        sizeAndPlaceTip(content);

        // Show the tip with its new content
        show();
    }

    /**
     * The shape is set first so the balloon's preferred size includes its insets. The content is
     * then resized, and the dialog is moved by the hot spot and sized to the balloon.
     */
    private void sizeAndPlaceTip(Component content)
    {
        fTip.setBalloonShape(fShape);
        content.setPreferredSize(resizeContentIfNecessary(content));
        Dimension dialogSize = fTip.getBalloonPreferredSize();
        setDialogLocation(fShape.getHotSpot(dialogSize));
        fDialog.setSize(dialogSize);
    }

    /**
     * Should be called before show() is called for the first time
     */
    public void setFocusableWindowState(boolean allowFocus)
    {
        // Read only by show(), which applies it to the dialog before making it visible.
        fFocusEnabled = allowFocus;
    }

    /**
     * With a stored corner, the content is grown so it spans from the corner past the arrow by the
     * arrow size; it never shrinks. Example NORTH with arrow (300,400), corner (150,320), arrow 10
     * and content 120x60: width 160, height 90, giving 160x90. A negative span means the arrow
     * lies before the corner, so the corner is dropped and later placement starts from the arrow.
     */
    private Dimension resizeContentIfNecessary(Component content) throws IllegalArgumentException
    {

        if(fCornerLocation==null)
        {
            return content.getPreferredSize();
        }

        int initialWidth  = content.getPreferredSize().width;
        int initialHeight = content.getPreferredSize().height;
        int newWidth  = 0;
        int newHeight = 0;
        switch (fShape.getIPreferredArrowDirection())
        {
            case SOUTH:
                newWidth = fArrowLocation.x+fArrowSize-fCornerLocation.x;
                newHeight = 0;
                break;
            case NORTH:
                newWidth = fArrowLocation.x+fArrowSize-fCornerLocation.x;
                newHeight = fArrowLocation.y-fCornerLocation.y+fArrowSize;
                break;
            case WEST:
                newWidth = fArrowLocation.x-fArrowSize-fCornerLocation.x;
                newHeight = fArrowLocation.y-fCornerLocation.y+fArrowSize;
                break;
            case EAST:
                newWidth = 0;
                newHeight = fArrowLocation.y-fCornerLocation.y+fArrowSize;
                break;
        }
        if(newHeight<0 || newWidth<0)
        {
            fCornerLocation = null;
        }
        if(newWidth>initialWidth)
        {
            initialWidth=newWidth;
        }
        if(newHeight>initialHeight)
        {
            initialHeight=newHeight;
        }
        return new Dimension(initialWidth,initialHeight);
    }

    /**
     * Put the callout icon in the right place within a content window
     */
    private void setDialogLocation(Point dialogPoint)
    {
        // Without a corner, the dialog's top-left is the arrow less (hot spot + inset) on each
        // axis; a zero hot-spot axis means the arrow is on that edge, so the dialog edge meets the
        // arrow. Example SOUTH with hot spot (90,0), arrow (120,220), inset 10: the dialog goes to
        // (20,220), the same corner makeShape tested.
        int x;
        int y;
        if(fCornerLocation==null)
        {
            x = fArrowLocation.x - ((dialogPoint.x==0) ? 0 : dialogPoint.x + fInsetGap);
            y = fArrowLocation.y - ((dialogPoint.y==0) ? 0 : dialogPoint.y + fInsetGap);
        }
        else
        {
            // With a corner, only the inset is backed off, on each axis where the hot spot is
            // nonzero, so the content corner lands on fCornerLocation.
            x = fCornerLocation.x - ((dialogPoint.x==0) ? 0 : fInsetGap);
            y = fCornerLocation.y - ((dialogPoint.y==0) ? 0 : fInsetGap);
        }
        fDialog.setLocation(x,y);
    }

    /**
     * Set the BallloonToolTip arrow and slide it along the balloon.
     *
     * @param curFraction Distance along the balloon of the arrow where 0.0 is the left and 1.0 is the right
     **/
    public void setArrowSlide(double curFraction)
    {
        // Only the arrow's position within the balloon changes; fArrowLocation stays fixed, so the
        // dialog moves instead. Example SOUTH with width 200 and factor 0.25: hot spot x = 45,
        // dialog x = 120-55 = 65.
        fVertexFactor = curFraction;

        Component balloonContent = fTip.getContent();

        if (fTip == null) {
          fTip = createTip(balloonContent);
        }

        sizeAndPlaceTip(balloonContent);
    }

    public void hide()
    {
        // Unlike cleanup, this neither hides the tip nor disposes the dialog.
        fDialog.setVisible(false);
    }

    private ArrowDirection getArrowDirection()
    {
        return fShape.getIPreferredArrowDirection();
    }

    /** The balloon's bounds on the screen. */
    public Rectangle getBounds()
    {
        // Screen bounds of the host dialog, which sizeAndPlaceTip sizes to the balloon.
        return fDialog.getBounds();
    }

    public JDialog getDialog()
    {
        return fDialog;
    }

    public Component getContent()
    {
        // Delegates to the current tip, so the result follows setNewContent.
        return fTip.getContent();
    }

    public BalloonTip getBalloon()
    {
        return fTip;
    }

    private Point getLocation()
    {
        // Inverse of setDialogLocation's corner branch: the inset is added back on each axis where
        // the hot spot is nonzero, which gives the content corner setNewContent starts from.
        Point hotSpot = fTip.getBalloonShape().getHotSpot(fTip.getBalloonPreferredSize());

        return new Point(  fDialog.getLocation().x
                         + ((hotSpot.x==0) ? 0 : fInsetGap),
                           fDialog.getLocation().y
                         + ((hotSpot.y==0) ? 0 : fInsetGap));
    }

    /**
     * Hides the tip and disposes the dialog. Do not reuse instance!
     * Should be called on EDT.
     */
    public void cleanup()
    {
        assert fDialog != null : "BalloonTooLTip should only be cleaned up once.";
        assert SwingUtilities.isEventDispatchThread() : "BalloonToolTip cleanup should only be called from the EDT";

        // The tip is hidden before the dialog that hosts it is hidden and disposed.
        fTip.hide();
        fDialog.setVisible(false);
        fDialog.dispose();
    }
}
