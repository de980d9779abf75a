/*
 * Supports drag-and-drop of desktop panes by building localized status-bar hints and by drawing
 * the outline that marks where a dragged item would land. A static keyboard-drag flag chooses
 * between the "Enter" and "Release" wording of each hint, and also gives outline windows a move
 * cursor. getDropOutlinePainter picks one painter on its first call and caches it. The choices,
 * tried in this order through reflective AWTUtilities calls, are a translucent window, a shaped
 * per-pixel-transparent window, or XOR drawing straight onto the parent component. Each painter
 * draws either a plain rectangle or a tab-shaped outline whose tab width comes from getTabWidth,
 * while getNearestEdge and getDragStartPoint supply the geometry a drag needs.
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Window;
import java.awt.geom.Area;
import java.lang.reflect.Method;
import java.text.MessageFormat;

import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class DTDragUtilities {
    /**
     * Width in pixels of the stroke every painter draws and of the visible ring cut by the shaped
     * window; drawing code offsets by half of it so the stroke stays inside the bounds.
     */
    static final int OUTLINE_THICKNESS = 4;
    /**
     * Height of the tab strip along the top of a tab outline; the body of the outline starts below
     * it.
     */
    static final int TAB_HEIGHT = 20;
    static final int TAB_WIDTH = 70;
    static final int TAB_SHOULDER = 5;
    static final int TAB_BEVEL = 2;

    private static final Color TRANSPARENT_COLOR = new Color(0, 0, 0, 0);
    private static final Color TRANSLUCENT_BACKGROUND = new Color(128, 192, 255, 64);
    private static final Color OPAQUE_OUTLINE = new Color(64, 128, 255);

    /**
     * True while a drag is driven from the keyboard. The hint getters then use "Enter" keys
     * instead of "Release" keys, and an OutlineWindow built while it is set gets the move cursor.
     * It is shared by all drags and stays set until setIsDraggingWithKeys(false) is called.
     */
    private static boolean sIsDraggingWithKeys;
    /**
     * Painter chosen on the first getDropOutlinePainter call and reused for every later drag.
     */
    private static DTDropOutlinePainter sDropOutlinePainter;

    private DTDragUtilities() {
    }

    static void setIsDraggingWithKeys(boolean b) {
        sIsDraggingWithKeys = b;
    }

    static boolean isDraggingWithKeys() {
        return sIsDraggingWithKeys;
    }

    /**
     * Each getter below passes a resource key to getMessage, picking the keyboard variant when
     * sIsDraggingWithKeys is set. The result is null when occupant is neither a DTOccupant nor a
     * DTDocumentContainer.
     */
    static String getToMoveThis(Object occupant) {
        return getMessage(occupant,
                          sIsDraggingWithKeys
                          ? "status.ToMoveThisWithKeys"
                          : "status.ToMoveThis");
    }

    static String getToResizeThis(Object occupant) {
        return getMessage(occupant,
                          sIsDraggingWithKeys
                          ? "status.ToResizeThisWithKeys"
                          : "status.ToResizeThis");
    }

    static String getToNorth(Object occupant) {
        return getMessage(occupant,
                          sIsDraggingWithKeys
                          ? "status.EntertoNorth"
                          : "status.ReleasetoNorth");
    }

    static String getToSouth(Object occupant) {
        return getMessage(occupant,
                          sIsDraggingWithKeys
                          ? "status.EntertoSouth"
                          : "status.ReleasetoSouth");
    }

    static String getToEast(Object occupant) {
        return getMessage(occupant,
                          sIsDraggingWithKeys
                          ? "status.EntertoEast"
                          : "status.ReleasetoEast");
    }

    static String getToWest(Object occupant) {
        return getMessage(occupant,
                          sIsDraggingWithKeys
                          ? "status.EntertoWest"
                          : "status.ReleasetoWest");
    }

    static String getToTab(Object occupant) {
        return getMessage(occupant,
                          sIsDraggingWithKeys
                          ? "status.EntertoTab"
                          : "status.ReleasetoTab");
    }

    static String getToLeaveHint(Object occupant) {
        return getMessage(occupant,
                          sIsDraggingWithKeys
                          ? "status.EntertoLeave"
                          : "status.ReleasetoLeave");
    }

    static String getToOutlineHint(Object occupant) {
        return getMessage(occupant,
                          sIsDraggingWithKeys
                          ? "status.EntertoOutline"
                          : "status.ReleasetoOutline");
    }

    /**
     * Uses the same key in both modes, so keyboard and mouse drags show identical text here.
     */
    static String getToOutsideHint(Object occupant) {
        return getMessage(occupant, "status.ReleasetoOutside");
    }

    static String getMinimizeToNorth(Object occupant) {
        return getMessage(occupant,
                          sIsDraggingWithKeys
                          ? "status.EntertoMinimizeNorth"
                          : "status.ReleasetoMinimizeNorth");
    }

    static String getMinimizeToSouth(Object occupant) {
        return getMessage(occupant,
                          sIsDraggingWithKeys
                          ? "status.EntertoMinimizeSouth"
                          : "status.ReleasetoMinimizeSouth");
    }

    static String getMinimizeToEast(Object occupant) {
        return getMessage(occupant,
                          sIsDraggingWithKeys
                          ? "status.EntertoMinimizeEast"
                          : "status.ReleasetoMinimizeEast");
    }

    static String getMinimizeToWest(Object occupant) {
        return getMessage(occupant,
                          sIsDraggingWithKeys
                          ? "status.EntertoMinimizeWest"
                          : "status.ReleasetoMinimizeWest");
    }

    /**
     * Looks up sMessage as a pattern on the occupant's desktop and fills its {0} placeholder with
     * the occupant's short title, or with the desktop's "title.Documents" string for a document
     * container. Any other occupant type, including null, yields null rather than an exception.
     */
    static String getMessage(Object occupant, String sMessage) {
        
        // Get user-friendly string from occupant and return message with it.

        String sOccupant;
        Desktop desktop;

        if (occupant instanceof DTOccupant) {
            DTOccupant foccupant = (DTOccupant)occupant;
            sOccupant = foccupant.getShortTitle();
            desktop = foccupant.getDesktop();
        } else if (occupant instanceof DTDocumentContainer) {
            DTDocumentContainer desktopDocs = (DTDocumentContainer)occupant;
            desktop = desktopDocs.getDesktop();
            sOccupant = desktop.getString("title.Documents");
        } else {
            return null;
        }

        // MessageFormat substitutes this single element for {0}; quotes and braces in the resource
        // pattern follow MessageFormat rules, so a literal apostrophe there must be doubled.
        Object[] information = {
	    sOccupant
        };
        return MessageFormat.format(desktop.getString(sMessage), information);
    }

    static void showHint(DTFrame frame, String statusText) {
        // Hints appear only when the desktop-wide hint setting is on; a null frame is ignored
        // silently.
        if (Desktop.dragAndDropHintsEnabled() && frame != null) {
            frame.setStatusText(statusText);
        }
    }

    static DTDropOutlinePainter getDropOutlinePainter() {
        // Check order sets the preference: translucency gives a tinted fill, per-pixel
        // transparency gives only a shaped outline, and XOR drawing is the fallback when neither
        // check succeeds.
        if (sDropOutlinePainter == null) {
            // instantiate the appropriate DTDropOutlinePainter
            if (isTranslucencySupported()) {
                sDropOutlinePainter = new WindowOutlinePainter(true);
            } else if (isTransparencySupported()) {
                sDropOutlinePainter = new WindowOutlinePainter(false);
            } else {
                sDropOutlinePainter = new XOROutlinePainter();
            }
        }
        return sDropOutlinePainter;
    }

    static boolean usesWindow(DTDropOutlinePainter painter) {
        return painter instanceof WindowOutlinePainter;
    }

    /**
     * True only for the shaped-window painter; the translucent window painter and the XOR painter
     * both give false.
     */
    static boolean usesTransparentWindow(DTDropOutlinePainter painter) {
        return usesWindow(painter) && !((WindowOutlinePainter) painter).fTranslucent;
    }

    /**
     * Draws on the parent component's Graphics in XOR mode, so drawing the same shape a second
     * time erases it. It remembers the last bounds, type and component so that the next show or
     * hide can erase that outline.
     */
    private static class XOROutlinePainter implements DTDropOutlinePainter {
        private Rectangle fPreviousBounds;
        private DTDropOutlinePainter.OutlineType fPreviousType;
        private Component fPreviousComponent;

        public void show(Component parent, int x, int y, int w, int h, final DTDropOutlinePainter.OutlineType type) {
            Graphics2D g = null;
            // Erase the previous outline first by redrawing it in XOR mode on the component it was
            // drawn on.
            if (fPreviousBounds != null) {
                g = (Graphics2D)fPreviousComponent.getGraphics();
                drawOutline(g, fPreviousBounds, fPreviousType);
            }
            // The erase Graphics is reused only when the new outline goes on the same component;
            // otherwise it is released and a fresh one is taken from the new parent below.
            if (g != null && parent != fPreviousComponent) {
                g.dispose();
                g = null;
            }

            // A null parent means erase only; the state is cleared so a later hide does nothing.
            if (parent == null) {
                fPreviousBounds = null;
                fPreviousComponent = null;
                return;
            }

            if (g == null) {
                g = (Graphics2D)parent.getGraphics();
            }

            fPreviousBounds = new Rectangle(x, y, w, h);
            fPreviousType = type;
            fPreviousComponent = parent;

            drawOutline(g, fPreviousBounds, type);
            g.dispose();
        }

        /**
         * disposeWindow is ignored because no window is involved; hide erases the last outline
         * once and clears the state.
         */
        @SuppressWarnings("unused")
        public void hide(boolean disposeWindow) {
            if (fPreviousBounds != null) {
                Graphics2D g = (Graphics2D)fPreviousComponent.getGraphics();
                drawOutline(g, fPreviousBounds, fPreviousType);
                fPreviousBounds = null;
                fPreviousComponent = null;
                g.dispose();
            }
        }

        private static void drawOutline(Graphics2D g, Rectangle bounds, DTDropOutlinePainter.OutlineType type) {
            if (type == DTDropOutlinePainter.OutlineType.RECTANGLE) {
                drawRectOutline(g, bounds);
            } else {
                drawTabOutline(g, bounds);
            }
        }

        private static void drawRectOutline(Graphics2D g, Rectangle bounds) {
            // XOR against gray flips pixels reversibly, which the erase-by-redraw scheme depends
            // on.
            g.setXORMode(Color.gray);
            g.setStroke(new BasicStroke(OUTLINE_THICKNESS));
            int r = OUTLINE_THICKNESS / 2;
            // Inset so the centered 4-pixel stroke stays inside the bounds: for bounds x with
            // width 100, the rectangle runs from x+2 to x+96 and the stroke covers x to x+98.
            int d = 6;
            g.drawRect(bounds.x + r, bounds.y + r, bounds.width - d, bounds.height - d);
        }

        private static void drawTabOutline(Graphics2D g, Rectangle bounds) {
            Point p = bounds.getLocation();
            int r = OUTLINE_THICKNESS / 2;
            int d = 6;
            p.x += r;
            p.y += r;
            int w = bounds.width - d;
            int h = bounds.height - d;
            // Vertices trace the tab shape from the left edge at the tab base: down the left side,
            // across the bottom, up the right side, left across the tab top, down to the tab base,
            // and back to the start, which the last vertex repeats.
            int[] xCoord = new int[7];
            int[] yCoord = new int[7];

            xCoord[0] = p.x;
            yCoord[0] = p.y + TAB_HEIGHT;
            xCoord[1] = p.x;
            yCoord[1] = p.y + h;
            xCoord[2] = p.x + w;
            yCoord[2] = yCoord[1];
            xCoord[3] = xCoord[2];
            yCoord[3] = p.y;
            xCoord[4] = xCoord[3] - getTabWidth(w);
            yCoord[4] = yCoord[3];
            xCoord[5] = xCoord[4];
            yCoord[5] = yCoord[0];
            xCoord[6] = xCoord[0];
            yCoord[6] = yCoord[0];

            g.setXORMode(Color.gray);
            g.setStroke(new BasicStroke(OUTLINE_THICKNESS));
            // Passing six points is enough because drawPolygon closes the shape back to vertex 0,
            // which vertex 6 duplicates.
            g.drawPolygon(xCoord, yCoord, xCoord.length - 1);
        }
    }

    /**
     * The tab spans a third of the outline width, capped at 150 pixels: w=300 gives 100, and w=600
     * gives 150.
     */
    private static int getTabWidth(int w) {
        return Math.min(150, w / 3);
    }

    /**
     * Requires three things: PlatformInfo version 7 or later, isTranslucencyCapable true for the
     * default screen configuration, and a TranslucentOutlineWindow that can actually be built.
     * AWTUtilities is reached through reflection, so its absence ends in the catch, and any
     * exception means false.
     */
    private static boolean isTranslucencySupported() {
        if (PlatformInfo.getVersion() < 7) {
            return false;
        }
        GraphicsConfiguration config = GraphicsEnvironment.getLocalGraphicsEnvironment()
                .getDefaultScreenDevice().getDefaultConfiguration();
        try {
            Class<?> awtUtilitiesClass = Class.forName("com.sun.awt.AWTUtilities"); //NON-NLS
            Method method = awtUtilitiesClass.getMethod("isTranslucencyCapable",
                                                        GraphicsConfiguration.class);
            if (!((Boolean) method.invoke(null, config)).booleanValue()) {
                return false;
            }

            // Make sure such a window can actually be created.
            OutlineWindow window = new TranslucentOutlineWindow(null);
            window.dispose();

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Asks AWTUtilities whether PERPIXEL_TRANSPARENT is supported, resolving the nested enum
     * constant by name through reflection; any lookup or invocation failure returns false.
     */
    private static boolean isTransparencySupported() {
        if (PlatformInfo.getVersion() < 7) {
            return false;
        }
        try {
            Class<?> awtUtilitiesClass = Class.forName("com.sun.awt.AWTUtilities"); //NON-NLS
            Class<?> translucencyClass
                    = Class.forName("com.sun.awt.AWTUtilities$Translucency"); //NON-NLS
            Method method = awtUtilitiesClass.getMethod("isTranslucencySupported",
                                                        new Class[]{translucencyClass});
            Enum<?> translucencyValue = Enum.valueOf(
                    translucencyClass.asSubclass(Enum.class), "PERPIXEL_TRANSPARENT"); //$NON-NLS
            return ((Boolean) method.invoke(null, translucencyValue)).booleanValue();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Shows the outline as a separate top-level window placed over the drop target. fTranslucent
     * chooses between a tinted non-opaque window and a shaped window that shows only the outline
     * ring.
     */
    private static class WindowOutlinePainter implements DTDropOutlinePainter {
        private OutlineWindow fOutlineWindow;
        private boolean fTranslucent;

        WindowOutlinePainter(boolean translucent) {
            fTranslucent = translucent;
        }

        public void show(Component parent, int x, int y, int w, int h, final OutlineType type) {
            // The window is kept between calls while its size stays the same, and it is disposed
            // and rebuilt on any size change.
            if (fOutlineWindow != null) {
                if (fOutlineWindow.getWidth() != w || fOutlineWindow.getHeight() != h) {
                    fOutlineWindow.dispose();
                    fOutlineWindow = null;
                }
            }
            if (fOutlineWindow == null) {
                try {
                    Window ownerWindow = null;
                    // The owner is the window holding parent, or none when parent is null.
                    if (parent != null) {
                        ownerWindow = SwingUtilities.windowForComponent(parent);
                    }
                    fOutlineWindow = fTranslucent ? new TranslucentOutlineWindow(ownerWindow)
                                                  : new TransparentOutlineWindow(ownerWindow);
                } catch (Exception e) {
                    e.printStackTrace(System.out);
                    Log.logException(e);
                }
            }

            // x and y are in parent coordinates and are converted to screen coordinates because
            // the outline window is top-level. When the outline extends past the parent, the
            // parent's bounds shifted into the window's own coordinates become the clip. Example:
            // a 200x100 parent with an outline at (150,10) sized 100x50 gives clip
            // (-150,-10,200,100), leaving window columns 0 to 49 visible.
            Point location = new Point(x, y);
            Rectangle clipRect = null;
            if (parent != null) {
                SwingUtilities.convertPointToScreen(location, parent);
                Rectangle clientBounds = new Rectangle(0, 0, parent.getWidth(), parent.getHeight());
                if (!clientBounds.contains(new Rectangle(x, y, w, h))) {
                    // clip to the clientBounds
                    clientBounds.x -= x;
                    clientBounds.y -= y;
                    clipRect = clientBounds;
                }
            }
            // Type and clip are set before setBounds because TransparentOutlineWindow.setBounds
            // builds its window shape from both.
            fOutlineWindow.setOutlineType(type);
            fOutlineWindow.setClipRect(clipRect);
            fOutlineWindow.setBounds(location.x, location.y, w, h);
            if (!fOutlineWindow.isVisible()) {
                fOutlineWindow.setVisible(true);
            }
        }

        /**
         * disposeWindow=false only hides the window so the next show can reuse it; true releases
         * it and forces a new window on the next show.
         */
        public void hide(boolean disposeWindow) {
            if (fOutlineWindow != null) {
                if (disposeWindow) {
                    fOutlineWindow.dispose();
                    fOutlineWindow = null;
                } else {
                    fOutlineWindow.setVisible(false);
                }
            }
        }
    }

    /**
     * Non-focusable top-level window that both window painters subclass. It holds the outline type
     * and clip rectangle and draws the outline stroke, while the subclasses add the fill or the
     * window shape.
     */
    private static class OutlineWindow extends Window {
        protected DTDropOutlinePainter.OutlineType fOutlineType = DTDropOutlinePainter.OutlineType.RECTANGLE;
        protected Rectangle fClipRect;

        OutlineWindow(Window ownerWindow) throws Exception {
            super(ownerWindow);
            setFocusable(false);

            if (DTDragUtilities.isDraggingWithKeys()) {
                setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
            }
        }

        void setOutlineType(DTDropOutlinePainter.OutlineType outlineType) {
            // Repaints only on a real type change, so repeated shows with the same type trigger no
            // repaint here.
            if (outlineType != fOutlineType) {
                fOutlineType = outlineType;
                repaint();
            }
        }

        void setClipRect(Rectangle clipRect) {
            fClipRect = clipRect;
        }

        /**
         * The stroke is drawn r pixels in so its full width lies inside the window. The tab path
         * runs right from the left edge at the tab base to the tab's left side, up to the top,
         * across to the right edge, down to the bottom, and back along the bottom; drawPolygon
         * then closes it up the left side.
         */
        protected void drawOutline(Graphics2D g, int w, int h) {
            int r = OUTLINE_THICKNESS / 2;
            g.setColor(getOutlineColor());
            g.setStroke(new BasicStroke(OUTLINE_THICKNESS));
            if (fOutlineType == DTDropOutlinePainter.OutlineType.RECTANGLE) {
                g.drawRect(r, r, w - OUTLINE_THICKNESS, h - OUTLINE_THICKNESS);
            } else {
                int tabWidth = getTabWidth(w);
                int tabX = w - tabWidth;
                int[] xCoord = new int[6];
                int[] yCoord = new int[6];

                xCoord[0] = r;
                yCoord[0] = TAB_HEIGHT + r;
                xCoord[1] = xCoord[0] + tabX;
                yCoord[1] = yCoord[0];
                xCoord[2] = xCoord[1];
                yCoord[2] = r;
                xCoord[3] = w - r;
                yCoord[3] = yCoord[2];
                xCoord[4] = xCoord[3];
                yCoord[4] = h - r;
                xCoord[5] = xCoord[0];
                yCoord[5] = yCoord[4];

                g.drawPolygon(xCoord, yCoord, xCoord.length);
            }
        }
    }

    /**
     * In high-contrast mode this returns black or white, whichever contrasts with the
     * look-and-feel "control" color; otherwise it returns OPAQUE_OUTLINE.
     */
    private static Color getOutlineColor() {
        return (MJUtilities.isHighContrast() ?
                ColorUtils.getBlackOrWhiteContrasting(UIManager.getColor("control"))
                                             : OPAQUE_OUTLINE);
    }

    /**
     * Non-opaque window whose pixels keep the alpha painted into them, giving a tinted fill behind
     * the outline.
     */
    private static class TranslucentOutlineWindow extends OutlineWindow {
        TranslucentOutlineWindow(Window ownerWindow) throws Exception {
            super(ownerWindow);

            // setWindowOpaque(false) is called reflectively, and any failure propagates out of the
            // constructor; that is how isTranslucencySupported detects an unusable platform.
            Class<?> awtUtilitiesClass = Class.forName("com.sun.awt.AWTUtilities"); //NON-NLS
            Method method = awtUtilitiesClass.getMethod("setWindowOpaque",
                                                        Window.class,
                                                        Boolean.TYPE);
            method.invoke(null, this, false);
        }

        @Override
        public void paint(Graphics g) {
            int w = getWidth();
            int h = getHeight();
            Graphics2D g2 = (Graphics2D) g;
            // Src replaces destination pixels, alpha included, instead of blending.
            // TRANSPARENT_COLOR therefore really clears the area left of the tab, and repaints
            // overwrite the tint rather than layering it.
            g2.setComposite(AlphaComposite.Src);

            if (fClipRect != null) {
                g2.setClip(fClipRect.x, fClipRect.y, fClipRect.width, fClipRect.height);
            }

            if (fOutlineType == DTDropOutlinePainter.OutlineType.RECTANGLE) {
                g.setColor(TRANSLUCENT_BACKGROUND);
                g.fillRect(0, 0, w, h);
            } else {
                int tabWidth = getTabWidth(w);
                int tabX = w - tabWidth;
                g.setColor(TRANSPARENT_COLOR);
                g.fillRect(0, 0, tabX, TAB_HEIGHT);

                g.setColor(TRANSLUCENT_BACKGROUND);
                g.fillRect(tabX, 0, tabWidth, TAB_HEIGHT);
                g.fillRect(0, TAB_HEIGHT, w, h - TAB_HEIGHT);
            }

            drawOutline(g2, w, h);
        }
    }

    private static class TransparentOutlineWindow extends OutlineWindow {
        /**
         * Shape inputs from the last reshape, used to skip rebuilding the shape when nothing
         * changed.
         */
        protected DTDropOutlinePainter.OutlineType fPreviousOutlineType = DTDropOutlinePainter.OutlineType.RECTANGLE;
        protected boolean fPreviouslyHadClip;

        TransparentOutlineWindow(Window ownerWindow) throws Exception {
            super(ownerWindow);
        }

        @Override
        public void setBounds(int x, int y, int w, int h) {
            int prevWidth = getWidth();
            int prevHeight = getHeight();
            boolean hasClip = (fClipRect != null);
            super.setBounds(x, y, w, h);
            // Reshape the window only when its size, outline type or clipping changed
            if (w != prevWidth || h != prevHeight ||
                fPreviousOutlineType != fOutlineType ||
                hasClip || fPreviouslyHadClip) {
                // Any clip, present now or on the previous call, forces a reshape, because the
                // clip rectangle itself can change without the size changing.
                fPreviousOutlineType = fOutlineType;
                fPreviouslyHadClip = hasClip;
                // Start from the full window and subtract the interior; for a rectangle this
                // leaves a 4-pixel ring. For a tab, the strip left of the tab is removed. The tab
                // interior then reaches to y=TAB_HEIGHT+2*OUTLINE_THICKNESS, overlapping the body
                // interior that starts at TAB_HEIGHT+OUTLINE_THICKNESS, so no edge separates tab
                // from body.
                Rectangle bounds = new Rectangle(0, 0, w, h);
                Area shape = new Area(bounds);
                if (fOutlineType == DTDropOutlinePainter.OutlineType.RECTANGLE) {
                    bounds.grow(-OUTLINE_THICKNESS, -OUTLINE_THICKNESS);
                    shape.subtract(new Area(bounds));
                } else {
                    // Same formula as getTabWidth.
                    int tabWidth = Math.min(150, w/3);
                    int tabX = w - tabWidth;
                    shape.subtract(new Area(new Rectangle(0, 0, tabX, TAB_HEIGHT)));
                    shape.subtract(new Area(new Rectangle(tabX + OUTLINE_THICKNESS,
                                                          OUTLINE_THICKNESS,
                                                          tabWidth - 2 * OUTLINE_THICKNESS,
                                                          TAB_HEIGHT + OUTLINE_THICKNESS)));
                    shape.subtract(new Area(
                            new Rectangle(OUTLINE_THICKNESS,
                                          TAB_HEIGHT + OUTLINE_THICKNESS,
                                          w - 2 * OUTLINE_THICKNESS,
                                          h - 2 * OUTLINE_THICKNESS - TAB_HEIGHT)));
                }
                // The clip narrows the shape so that no part of the window shows outside the
                // parent.
                if (fClipRect != null) {
                    shape.intersect(new Area(fClipRect));
                }

                // A failed setWindowShape is printed and logged rather than thrown, so setBounds
                // still completes.
                try {
                    Class<?> awtUtilitiesClass
                            = Class.forName("com.sun.awt.AWTUtilities"); //NON-NLS
                    Method method = awtUtilitiesClass.getMethod("setWindowShape",
                                                                Window.class,
                                                                Shape.class);
                    method.invoke(null, this, shape);

                } catch (Exception e) {
                    e.printStackTrace(System.out);
                    Log.logException(e);
                }
            }
        }

        @Override
        public void paint(Graphics g) {
            drawOutline((Graphics2D) g, getWidth(), getHeight());
        }
    }

    /**
     * Picks a title-bar point where a keyboard drag can start: left of center by the drag
     * threshold width plus 2, at half height. If a child covers that point, it falls back to the
     * origin. When a child also sits at the origin, the point moves one pixel right of that child,
     * at half height. Example: width 200 with a threshold width of 5 gives x=93 when that spot is
     * bare.
     */
    static Point getDragStartPoint(DTTitleBar titleBar) {
        Point location = new Point(titleBar.getWidth() / 2 - DTDragDetector.DEFAULT_THRESHOLD.width - 2,
                                   titleBar.getHeight() / 2);
        if (titleBar.getComponentAt(location) != titleBar) {
            location = new Point(0, 0);
            Component c = titleBar.getComponentAt(location);
            if (c != titleBar) {
                location.x = c.getX() + c.getWidth() + 1;
                location.y = titleBar.getHeight() / 2;
            }
        }
        return location;
    }

    /**
     * Returns CENTER when the point lies inside the band that leaves the given portion of width
     * and height free on each side. Otherwise the two diagonals split the area into four
     * triangles, and the triangle holding the point names the edge. The comparisons are
     * cross-multiplied, so no division is needed. Example with size 100x50 and portion 0.25: r=25
     * and d=12, so (50,25) is CENTER. (90,10) fails x<75, lies above the main diagonal (4500>1000)
     * but not the other (4500<4000 is false), so EAST.
     */
    static int getNearestEdge(Point location, Dimension size, float portion) {
        int r = (int)(portion * size.width);
        int d = (int)(portion * size.height);
        if (location.x > r &&
            location.x < size.width - r &&
            location.y > d &&
            location.y < size.height - d) {
            return SwingConstants.CENTER;
        }
        // Which side of each diagonal the point lies on
        boolean upperRight = (location.x * size.height >
                              location.y * size.width);
        boolean upperLeft = (location.x * size.height <
                             size.height * size.width - location.y * size.width);
        if (upperRight) {
            return (upperLeft ? SwingConstants.NORTH
                              : SwingConstants.EAST);
        } else {
            return (upperLeft ? SwingConstants.WEST
                              : SwingConstants.SOUTH);
        }
    }
}
