package com.mathworks.widgets.desk;

import com.mathworks.mwswing.ComponentMover;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJWindow;
import com.mathworks.mwswing.MMouseEvent;
import com.mathworks.mwswing.MouseInputLatch;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.mwswing.binding.KeyStrokeUtils;
import com.mathworks.util.PlatformInfo;
import com.sun.java.swing.plaf.windows.WindowsLookAndFeel;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.KeyEventDispatcher;
import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRootPane;
import javax.swing.JWindow;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;

import org.jdesktop.animation.timing.interpolation.Interpolator;
import org.jdesktop.animation.timing.interpolation.SplineInterpolator;

/**
 * Window used to display the tearoff instance of a DTInternalFrame.
 */
public class DTOnTopWindow extends MJWindow implements DTContainer, PropertyChangeListener
{
    private Desktop fDesktop;           // Containing desktop
    private DTFrame fFrame;             // Containing frame
    private DTOccupant fOccupant;       // Occupant that this window is hosting
    private Dimension fMinimumSize;     // Internal frame's minimum size
    private MouseInputListener fTitleBarListener;
    private MouseInputListener fBorderListener;
    private DTComponentResizer fResizer;
    private MouseInputListener fCornerListener = new CornerResizer();
    private JComponent fResizeGrip;
    private boolean fWasShowingActionsMenu;
    private PopupEventListener fPopupEventListener;
    private boolean fIsAnchored;
    
    // Shared key dispatcher for all on-top windows
    static KeyDispatcher sKeyDispatcher;

    // Test hooks
    static boolean sSuppressDisposeOnHide = false;
    static boolean sSuppressCollapseAnimation = false;
    
    private static final int ANIMATION_DURATION = 500;
    private static final int ANIMATION_INTERVAL = 30;
    
    /**
     * Create an on-top window to render the given container and occupant.
     */
    public DTOnTopWindow(final Desktop desktop, DTFrame frame, DTOccupant occupant,
                         DTLocation initialLocation)
    {
        // Owned by the frame, so the window stays above it.
        super(frame);
        
        fDesktop = desktop;
        fFrame = frame;
        fOccupant = occupant;
        setFocusableWindowState(true);
        setName(occupant.getName() + "Window");
        
        // Prepare the occupant for display in this new container.
        occupant.prepareToShow();
        
        // Extract the internal frame embedded in the occupant; add it to this newly created container.
        final DTInternalFrame internalFrame = occupant.getInternalFrame();
        getContentPane().add(internalFrame, BorderLayout.CENTER);
        internalFrame.setTitleBarVisible(true);
        internalFrame.setBorderVisible(true);
        
        // No maximization allowed
        internalFrame.setTitleBarMaximizeAllowed(false);
        
        // Permit it to receive focus.
        internalFrame.setFocusable(true);
        
        // Offer docking if the occupant is dockable.
        if (occupant.isDockable())
        {
            internalFrame.getTitleBar().setDockListener(occupant.getDockAction(), false);
        }
        
        // Determine whether the occupant has a context menu or context actions.
        // If not, hide the actions menu.
        boolean hasContextActions = (occupant.getContextMenu() != null) ||
                (occupant instanceof DTClient && ((DTClient)occupant).getContextActions().size() > 0);
        // Recorded before the actions menu may be hidden below, so dispose can restore the title
        // bar's own setting.
        fWasShowingActionsMenu = internalFrame.getTitleBar().isShowingActionsMenu();
        if (!hasContextActions)
        {
            internalFrame.getTitleBar().setShowActionMenu(false);
        }
        
        // Dragging the title bar moves this whole window; every move first detaches an anchored
        // tearoff and selects the occupant.
        fTitleBarListener = new MouseInputLatch(new ComponentMover(this)
        {
            protected void moveComponent(Point location)
            {
                setAnchored(false);
                fOccupant.setSelected(true);
                super.moveComponent(location);
            }
        });
        internalFrame.getTitleBar().addMouseListener(fTitleBarListener);
        internalFrame.getTitleBar().addMouseMotionListener(fTitleBarListener);
        
        // Allow component resizing; minimize is suppressed.
        internalFrame.setTitleBarMinimizeAllowed(false);
        // Border drags resize through fResizer; setAnchored later turns its south-east and
        // north-east drags on and off.
        fResizer = new Resizer();
        fBorderListener = new MouseInputLatch(fResizer);
        internalFrame.addMouseListener(fBorderListener);
        internalFrame.addMouseMotionListener(fBorderListener);
        
        // Determine where to put the on-top internal frame.
        DTFloatingLocation location = refineFloatingLocation(initialLocation);

        // Establish the initial size and location of the on-top window.
        location.setFrame(fFrame);
        // The location records this window as its container and the window takes its bounds from
        // it before the occupant adopts it.
        location.setContainer(this);
        setBounds(location.getFrameBounds());
        fOccupant.setLocation(location);
        
        // Let the frame know about this tearoff.  Such an action is needed only for
        // multiple client frames.
        if (fFrame instanceof DTMultipleClientFrame)
        {
            ((DTMultipleClientFrame)fFrame).beginTracking(occupant);
        }

        // More stuff is needed only for clients that can tearoff in an anchored fashion:
        if (isDockableTearOff())
        {
            final DTClient client = (DTClient)fOccupant;

            // Outside layout restore and tests the window opens detached and is anchored 100 ms
            // after it first opens. Because the location is forced to detached here, that later
            // setAnchored(true) sees a change in both fIsAnchored and the location, and plays the
            // collapse animation toward the anchor.
            if (!desktop.isRestoringLayout() && !desktop.isTesting() && !sSuppressCollapseAnimation)
            {
                // Start out detached, then anchor shortly after the window has been opened.
                location.setAnchored(false);
                addWindowListener(new WindowAdapter()
                {
                    public void windowOpened(WindowEvent we)
                    {
                        // A one-shot Swing timer, so setAnchored runs once on the event dispatch
                        // thread.
                        Timer timer = new Timer(100, new ActionListener()
                        {
                            public void actionPerformed(ActionEvent e)
                            {
                                setAnchored(true);
                            }
                        });
                        timer.setRepeats(false);
                        timer.start();
                        // The listener removes itself so it runs for the first open only.
                        removeWindowListener(this);
                    }
                });
            }
            else if (initialLocation != null && !initialLocation.isAnchored())
            {
                // Remain detached.  Set up the anchor button for anchoring, with its
                // "attract attention" look.
                internalFrame.getTitleBar().setAnchorListener(client.getAnchorAction(), false);
                // In this branch setAnchored is never called, so fIsAnchored stays false and the
                // detached client event has to be fired explicitly, but only during layout
                // restore.
                internalFrame.getTitleBar().setPromoteAnchor(true);

                // Prompt the client to update its state.
                if (desktop.isRestoringLayout())
                {
                    // 14: detached state change
                    client.fireClientEvent(new DTClientEvent(client.getComponent(), 14));
                }
            }
            else
            {
                // Keep the tearoff anchored.
                setAnchored(true);

                // Set up the anchor button for detaching.
                internalFrame.getTitleBar().setAnchorListener(client.getDetachAction(), true);
            }

            // Arrange for popup dismissal.
            fPopupEventListener = new PopupEventListener();
            // This listener sees every mouse event in the application, so dispose must remove it;
            // it exists only for dockable tearoffs, which is why dispose checks it for null.
            Toolkit.getDefaultToolkit().addAWTEventListener(fPopupEventListener, AWTEvent.MOUSE_EVENT_MASK);
            // Moving or resizing the owning frame dismisses an anchored tearoff through
            // hideIfAnchored.
            fFrame.addComponentListener(fPopupEventListener);

            // Ensure that the tearoff remains in sync with the state of the occupant.
            client.addPropertyListener(this);
        }
        else if (!desktop.isRestoringLayout())
        {
            // Establish keyboard focus on the newly created frame after it has been displayed, so that
            // keyboard events will flow.
            addWindowListener(new WindowAdapter()
            {
                public void windowOpened(WindowEvent we)
                {
                    if (fOccupant != null)
                    {
                        fOccupant.requestFocus();
                    }
                    removeWindowListener(this);
                }
            });
        }
        
        // Make sure moving and resizing this window keeps the floating location in sync.
        addComponentListener(new LocalComponentListener());
        
        // Establish alt key dispatching, once for all tearoffs.
        if (sKeyDispatcher == null)
        {
            // One dispatcher is created and shared by every on-top window; it holds no window and
            // finds the relevant one from each event's component.
            sKeyDispatcher = new KeyDispatcher();
            KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
            kfm.addKeyEventDispatcher(sKeyDispatcher);
            kfm.addKeyEventPostProcessor(sKeyDispatcher);
        }
        
        // Establish desktop menu items for the new window, if needed.
        desktop.fActionManager.addActionsToWindow(DTOnTopWindow.this);
    }

    /**
     * When set, hiding an anchored tearoff on Unix keeps the native window.
     */
    public static void setSuppressDisposeOnHideForTest(boolean sSuppressDisposeOnHideForTest)
    {
        sSuppressDisposeOnHide = sSuppressDisposeOnHideForTest;
    }

    /**
     * When set, anchoring hides at once instead of animating, and new tearoffs skip the delayed
     * anchoring.
     */
    public static void setSuppressCollapseAnimation(boolean suppressCollapseAnimation)
    {
        sSuppressCollapseAnimation = suppressCollapseAnimation;
    }

    /**
     * Set up and return a floating location as a basis for creating this on-top window.
     */
    private DTFloatingLocation refineFloatingLocation(DTLocation initialLocation)
    {
        Rectangle screenBounds = WindowUtils.getScreenBounds();
        
        DTFloatingLocation location =
            (initialLocation instanceof DTFloatingLocation ? (DTFloatingLocation)initialLocation : null);
        // A docked last location means the tearoff comes from the desktop, so the docked bounds
        // seed the new floating bounds.
        boolean usingLastLocation =
            fOccupant.getLastLocation() != null && fOccupant.getLastLocation().isDocked();
        
        Rectangle idealFrameBounds = null;
        if (usingLastLocation)
        {
            // Don't reuse the last undocked location.
            if (location == fOccupant.getLastUndockedLocation())
            {
                // Compared by identity; the remembered undocked location is dropped so a fresh one
                // is built from the docked bounds.
                location = null;
            }
            
            // Use the docked bounds as a starting reference for establishing a floating location.
            if (fOccupant.getLastLocation().isLocationInitialized() &&
                    fOccupant.getLastLocation().isSizeInitialized())
            {
                idealFrameBounds = fOccupant.getLastLocation().getFrameBounds();
            }
        }
        
        // If there's no given floating location, or its size isn't set, set up one suitable for
        // the on-top window frame.
        if (location == null || !location.isSizeInitialized())
        {
            if (location == null)
            {
                location = new DTFloatingLocation(true);
            }
            // Size sources in order: a normalized size scaled to the screen, the last docked size,
            // then a screen fraction. On a 1920x1080 screen a client gets 720x405 and any other
            // occupant 1080x675.
            if (location.hasNormalizedSize())
            {
                location.initializeSize(screenBounds.getSize());
            }
            else if (idealFrameBounds != null)
            {
                location.setFrameSize(idealFrameBounds.width, idealFrameBounds.height);
            }
            else if (fOccupant instanceof DTClient)
            {
                // Default size for clients is 3/8 screen width, 3/8 screen height
                location.setFrameSize(3*screenBounds.width/8, 3*screenBounds.height/8);
            }
            else
            {
                // Default size for other occupants is 9/16 screen width, 5/8 screen height.
                location.setFrameSize(9*screenBounds.width/16, 5*screenBounds.height/8);
            }
        }
        
        if (!location.isLocationInitialized())
        {
            if (location.hasNormalizedLocation())
            {
                location.initializeLocation(screenBounds);
            }
            else if (idealFrameBounds != null)
            {
                // Offset 20 pixels up and left of the docked position, clamped at 0: docked at
                // (10, 300) gives (0, 280).
                location.setFrameLocation(Math.max(idealFrameBounds.x - 20, 0),
                        Math.max(idealFrameBounds.y - 20, 0));
            }
            else
            {
                // Position relative to the containing frame of the client's group if possible;
                // otherwise use the main frame.
                DTFrame referenceFrame = null;
                if (fOccupant instanceof DTClient &&
                        ((DTClient)fOccupant).getGroup() != null)
                {
                    referenceFrame = ((DTClient)fOccupant).getGroup().getContainingFrame();
                }
                if (referenceFrame == null)
                {
                    referenceFrame = fDesktop.getMainFrame();
                }
                
                if (referenceFrame == null)
                {
                    location.setFrameLocation(0, 0);
                }
                else
                {
                    // Same 20 pixel offset from the reference frame: a frame at (100, 50) gives
                    // (80, 30).
                    location.setFrameLocation(Math.max(referenceFrame.getX() - 20, 0),
                            Math.max(referenceFrame.getY() - 20, 0));
                }
            }
        }
        
        // Ensure that the location we set up isn't too small
        Dimension size = location.getFrameSize();
        // Each dimension is raised to at least the minimum and the result written back with
        // setFrameSize; 80x400 against a 100x32 minimum becomes 100x400.
        Dimension minSize = getMinimumClientSize();
        if (size.width < minSize.width)
        {
            size.width = minSize.width;
        }
        if (size.height < minSize.height)
        {
            size.height = minSize.height;
        }
        location.setFrameSize(size);
        
        // Make sure the location is on screen.
        location.ensureVisible(WindowUtils.getVirtualScreenBounds());

        // On Linux, keep the X coordinate from going negative.
        if (location.getFrameX() < 0 && PlatformInfo.isLinux())
        {
            // ensureVisible uses the bounds spanning all screens, which may start at negative x;
            // on Linux x is still forced to 0 afterwards.
            location.setFrameLocation(0, location.getFrameY());
        }

        return location;
    }

    // Permit internal code access to the occupant.
    DTOccupant getOccupant() { return fOccupant; }

    // Set or reset anchoring state.
    void setAnchored(boolean anchored)
    {
        if (isDockableTearOff())
        {
            // Does nothing for occupants that are not dockable tearoffs, after dispose has cleared
            // fOccupant, or when the state is unchanged, so repeated calls fire no duplicate
            // client events.
            if (fIsAnchored != anchored)
            {
                fIsAnchored = anchored;
                DTClient client = (DTClient)fOccupant;

                // This must be a DTFloatingLocation, since it is cast below whenever its anchored
                // flag differs.
                DTLocation location = fOccupant.getLocation();

                // Render the look and frame as appropriate for anchoring.
                DTClientFrame cframe = client.getClientFrame();
                cframe.setTearOffLook(anchored);

                // Establish the correct action to respond to use of the anchor button.
                cframe.getTitleBar().setAnchorListener((anchored ?
                        client.getDetachAction() : client.getAnchorAction()), anchored);

                // Highlight the anchor button while detached.
                cframe.getTitleBar().setPromoteAnchor(!anchored);

                // An anchored window does not take focus.
                setFocusableWindowState(!anchored);

                // Turn on the drop shadow when floating.
                getRootPane().putClientProperty("Window.shadow", !anchored);

                // Set up to use the corner grip, wherever it is on the tearoff.
                JComponent resizeGrip = cframe.getTitleBar().getResizeGrip();
                removeCornerListener();
                fResizeGrip = resizeGrip;
                if (resizeGrip != null)
                {
                    resizeGrip.addMouseListener(fCornerListener);
                    resizeGrip.addMouseMotionListener(fCornerListener);
                }

                // Restrict or permit resizing as needed (5: south-east, 7: north-east).
                fResizer.setDragPermitted(5, !anchored);
                fResizer.setDragPermitted(7, !anchored);

                // Make note of the change in the location.
                if (anchored != location.isAnchored())
                {
                    ((DTFloatingLocation)location).setAnchored(anchored);

                    // Animate the collapse as needed.
                    if (anchored && isVisible())
                    {
                        // The location is marked anchored before the window is hidden or
                        // collapsed, so the hide path in setVisible treats it as anchored and
                        // deselects the occupant.
                        if (fDesktop.isRestoringLayout() || sSuppressCollapseAnimation)
                        {
                            // Layout restore and the test hook hide at once, with no animation.
                            setVisible(false);
                        }
                        else
                        {
                            // Start up the visual effect of the window collapsing to its anchor.
                            doCollapse(client.getAnchorLocation());
                        }
                    }
                }

                // Alert the client to the state change (13: anchored, 14: detached).
                client.fireClientEvent(
                        new DTClientEvent(client.getComponent(), fIsAnchored ? 13 : 14));
            }
        }
    }

    // Detach the corner resizer from the grip it was last added to.
    private void removeCornerListener()
    {
        if (fResizeGrip != null)
        {
            fResizeGrip.removeMouseListener(fCornerListener);
            fResizeGrip.removeMouseMotionListener(fCornerListener);
            fResizeGrip = null;
        }
    }

    /**
     * Redirect "setVisible" to store anchor-sensitive state.
     */
    public void setVisible(boolean visible)
    {
        // If the visibility changes:
        if (visible != isVisible())
        {
            // The base call and everything after it run only on a real change, so the deselect and
            // deferred dispose below never run twice for one hide.
            super.setVisible(visible);

            // In the anchored case, track visibility in the client.  (Tearoffs for anchored
            // windows come and go as the client is selected and deselected.)
            if (!visible && isDockableTearOff() && fOccupant.getLocation() != null && fOccupant.getLocation().isAnchored())
            {
                // Only hiding an anchored dockable tearoff deselects the occupant; hiding a
                // detached one leaves the selection alone.
                fOccupant.setSelected(false);

                // On Unix platforms, dispose the underlying window later.
                if (PlatformInfo.isUnix() && !sSuppressDisposeOnHide)
                {
                    EventQueue.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            // This calls MJWindow's dispose, not the override below, so the
                            // occupant, its location and the listeners stay attached and
                            // hasBeenDisposed stays false; a later selection can show the window
                            // again through propertyChange.
                            DTOnTopWindow.super.dispose();
                        }
                    });
                }
            }
        }
    }

    /**
     * Reduce the window to its anchored position by running an image of it through an animation.
     */
    private void doCollapse(Point anchorLocation)
    {
        // Create an object to paint an image of the window as it currently looks.
        final BufferedImage image = createSnapShot();
        MJPanel sprite = new MJPanel()
        {
            public void paint(Graphics g)
            {
                int width = getWidth();
                int height = getHeight();
                // The snapshot is scaled to the sprite's current size, so shrinking the sprite
                // window shrinks the picture.
                g.drawImage(image, 0, 0, width, height, 0, 0, image.getWidth(), image.getHeight(), null);
            }
        };

        // Create a little window to hold the sprite.
        JWindow window = new JWindow((Window)getOwner());
        window.setContentPane(sprite);
        window.setBounds(getBounds());
        // The sprite window is shown at exactly this window's bounds before this window is hidden,
        // so the collapse starts with no visible gap; the snapshot was taken while this window was
        // still showing.
        window.setVisible(true);

        // Make us invisible while the collapse animation occurs.  (On MacOS X, this is done
        // by the animation instead.)
        if (!PlatformInfo.isMacintosh())
        {
            setVisible(false);
        }

        // Now set up the animation.
        new CollapseAnimator(window, anchorLocation);
    }

    /**
     * In the anchored case, ensure that the window is made visible as it should be when a client is selected.
     */
    public void propertyChange(PropertyChangeEvent event)
    {
        if ("Occupant Selected".equals(event.getPropertyName()))
        {
            boolean selected = ((Boolean)event.getNewValue()).booleanValue();
            // Assumes the new value is a non-null Boolean and the occupant has a location. Only
            // anchored, hidden windows are shown here.
            if (selected && fOccupant.getLocation().isAnchored() && !isVisible())
            {
                // Show the window at its anchored bounds.
                setBounds(((DTClient)fOccupant).getAnchoredBounds());
                // Bounds are set before showing, so the window appears directly at the anchor.
                setVisible(true);
            }
        }
    }

    /**
     * Listener class that hides the anchored window upon events for which it
     * should be dismissed.
     */
        private class PopupEventListener implements AWTEventListener, ComponentListener
        {
            public void eventDispatched(AWTEvent awtEvent)
            {
                // Only attend to mouse presses that are not key-triggered synthetics, such as
                // those produced by keyboard selection of menu options.
                if (awtEvent.getID() == MouseEvent.MOUSE_PRESSED &&
                    !(awtEvent instanceof MMouseEvent && ((MMouseEvent) awtEvent).isKeyTriggered() ))
                {
                    // Key-triggered presses are skipped above, so choosing a menu item with the
                    // keyboard does not dismiss the tearoff.
                    Component targetComponent = ((MouseEvent)awtEvent).getComponent();
                    // Presses inside this window, on menu items and in dialogs keep it open; any
                    // other press, including one in another on-top window, dismisses it.
                    if (SwingUtilities.isDescendingFrom(targetComponent, DTOnTopWindow.this))
                    {
                        // Clicks within this window keep it open.
                    }

                    else if (targetComponent instanceof JMenuItem)
                    {
                        // Allow menu item selection without dismissing.
                    }

                    else if (SwingUtilities.windowForComponent(targetComponent) instanceof JDialog)
                    {
                        // Clicks in dialogs keep it open.
                    }

                    else
                    {
                        hideIfAnchored();
                    }
                }
            }

            public void componentResized(ComponentEvent e)
            {
                hideIfAnchored();
            }

            public void componentMoved(ComponentEvent e)
            {
                hideIfAnchored();
            }

            public void componentShown(ComponentEvent e)
            {
            }

            public void componentHidden(ComponentEvent e)
            {
            }

            /**
             * If the window is anchored and the client isn't pseudo-modal,
             * dismisses the on-top window.  Otherwise, does nothing.
             */
            private void hideIfAnchored()
            {
                // Pseudo-modal clients stay open on outside clicks and frame moves. This relies on
                // dispose removing the listener before fOccupant is cleared.
                if (fOccupant.getLocation().isAnchored() && !((DTClient)fOccupant).isPseudoModal())
                {
                    setVisible(false);
                }
            }
        }

    /**
     * Shrink an image of the window down to nothing at the anchor via animation.
     */
    private class CollapseAnimator implements ActionListener
    {
        private JWindow iWindow;
        private Point iInitialCenter;
        private Dimension iInitialSize;
        private int iCenterXDiff;
        private int iCenterYDiff;
        private long iStartTime;
        private Timer iTimer;
        private final Interpolator iInterpolator = new SplineInterpolator(0.1f, 0.05f, 0.8f, 0.9f);

        private CollapseAnimator(JWindow window, Point anchorCenter)
        {
            // Compute the initial size
            iWindow = window;
            iStartTime = System.currentTimeMillis();
            iInitialSize = window.getSize();
            iInitialCenter = new Point(window.getX() + iInitialSize.width/2, window.getY() + iInitialSize.height/2);
            iCenterXDiff = anchorCenter.x - iInitialCenter.x;
            iCenterYDiff = anchorCenter.y - iInitialCenter.y;

            // Set up the timer that is going to drive the operation, with a delay
            // scaled by the distance and size involved.  Then start it up.
            iTimer = new Timer(ANIMATION_INTERVAL*
                (Math.abs(iCenterXDiff) + Math.abs(iCenterYDiff) + iInitialSize.width + iInitialSize.height)/1000,
                    this);
            // The tick delay computed above is in whole milliseconds: 30 * (|dx| + |dy| + width +
            // height) / 1000 with integer division. A 400x300 window whose center lies 300 and 200
            // pixels from the anchor gets 30 * 1200 / 1000 = 36 ms, and any sum under 34 gives a
            // delay of 0. The delay only sets how often frames are drawn; the total run time is
            // fixed by ANIMATION_DURATION.
            iTimer.setRepeats(true);
            iTimer.start();
        }

        public void actionPerformed(ActionEvent e)
        {
            // On the Mac, the original window is hidden here rather than before the animation.
            if (PlatformInfo.isMacintosh())
            {
                // setVisible ignores unchanged states, so calling it on every tick only hides this
                // window on the first tick; until then the original window and the sprite overlap
                // on screen.
                setVisible(false);
            }

            // Step the animation.  Compute the progress towards the final state, then the
            // current size and center.
            float progress = ((float)(System.currentTimeMillis() - iStartTime)) / ANIMATION_DURATION;
            // Progress is elapsed time over 500 ms, so 250 ms gives 0.5 before easing. Once
            // elapsed time passes 500 ms the interpolator is bypassed and the value is pinned at
            // 1, so the else branch always stops the timer eventually.
            float fracProgress = (progress > 1) ? 1 : iInterpolator.interpolate(progress);
            if (fracProgress < 1)
            {
                float fracMinusProgress = 1.0f - fracProgress;
                float xSize = fracMinusProgress*iInitialSize.width;
                float ySize = fracMinusProgress*iInitialSize.height;
                // The center travels fracProgress of the way to the anchor while the size shrinks
                // linearly with 1 - fracProgress. A 400x300 window centered at (500, 400)
                // collapsing toward (100, 50) is, at fracProgress 0.5, 200x150 with its left edge
                // at 500 + (int)(-200 - 100) = 200 and its top at 400 + (int)(-175 - 75) = 150.
                iWindow.setBounds(iInitialCenter.x + (int)(fracProgress*iCenterXDiff - xSize/2),
                        iInitialCenter.y + (int)(fracProgress*iCenterYDiff - ySize/2), (int)xSize, (int)ySize);
            }
            else
            {
                // Animation's complete; do the disposal.
                iTimer.stop();
                iWindow.dispose();
            }
        }
    }

    /**
     * Helper for rendering the image of the window as presently rendered.
     */
    private BufferedImage createSnapShot()
    {
        // BufferedImage throws if the window has zero width or height.
        BufferedImage image = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D ig2d = (Graphics2D)image.getGraphics();
        // Paints the window into the image without showing anything; the graphics is disposed
        // right after.
        paint(ig2d);
        ig2d.dispose();
        return image;
    }

    /**
     * Ensure that the on-top window resources are freed.
     */
    public void dispose()
    {
        // On a second dispose only the native window is released; the cleanup below runs once.
        if (fOccupant != null)
        {
            DTInternalFrame internalFrame = fOccupant.getInternalFrame();

            // Unhook all listener connections.
            if (fFrame instanceof DTMultipleClientFrame)
            {
                ((DTMultipleClientFrame)fFrame).endTracking(fOccupant);
            }
            // Clearing both sides keeps the location from pointing back at this window.
            if (fOccupant.getLocation() != null)
            {
                // Release the occupant from the on-top window's custody.
                fOccupant.getLocation().setContainer(null);
                fOccupant.setLocation(null);
            }
            
            // If the client was selected and is being closed, clear the selection.
            if (fOccupant.isSelected() && fOccupant.isClosing())
            {
                fDesktop.getSelectionManager().clearSelection();
            }

            // Restore the internal frame back to general use in its former environment.

            // No longer expect dragging of the internal frame in this window:
            internalFrame.getTitleBar().removeMouseListener(fTitleBarListener);
            internalFrame.getTitleBar().removeMouseMotionListener(fTitleBarListener);

            // Restore minimization and maximization allowance.
            internalFrame.setTitleBarMinimizeAllowed(true);
            internalFrame.setTitleBarMaximizeAllowed(true);
            // Removed from this content pane so the internal frame can be placed in another
            // container.
            getContentPane().remove(internalFrame);

            // No resize grips.
            internalFrame.removeMouseListener(fBorderListener);
            internalFrame.removeMouseMotionListener(fBorderListener);
            removeCornerListener();

            // It's no longer essential that it be able to claim focus.
            internalFrame.setFocusable(false);

            // Restore the undock button to the title bar if user undocking is permitted,
            // otherwise remove it.
            internalFrame.getTitleBar().setDockListener(
                    fOccupant.permitUserUndock() ? fOccupant.getUndockAction() : null, true);

            // Restore actions menu if that was the state.
            internalFrame.getTitleBar().setShowActionMenu(fWasShowingActionsMenu);
            
            // Remove the anchor button if present.
            internalFrame.getTitleBar().setAnchorListener(null, false);

            // Must run while fOccupant is still set, since isDockableTearOff reads it.
            if (isDockableTearOff())
            {
                // Restore the regular look.
                ((DTClientFrame)internalFrame).setTearOffLook(false);
                internalFrame.getTitleBar().setPromoteAnchor(false);

                // No longer in sync with the occupant.
                fOccupant.removePropertyListener(this);
            }

            // No longer dismiss upon various events.
            if(fPopupEventListener != null)
            {
                // Removed before fOccupant is cleared, because hideIfAnchored dereferences it.
                Toolkit.getDefaultToolkit().removeAWTEventListener(fPopupEventListener);
                fFrame.removeComponentListener(fPopupEventListener);
            }

            // Enable us for garbage collection.
            fOccupant = null;
            fFrame = null;
        }

        // Always called, including on repeated dispose.
        super.dispose();
    }

    // Whether the occupant is a client that tears off in an anchored fashion.
    private boolean isDockableTearOff()
    {
        return (fOccupant instanceof DTClient && ((DTClient)fOccupant).isDockableTearOff());
    }

    // Ascertain whether the on top window has been disposed completely.
    boolean hasBeenDisposed()
    {
        return fOccupant == null;
    }

    // Code for internal (mostly geometric) consumption

    protected Dimension getMinimumClientSize()
    {
        // Computed once and cached; if first asked while fOccupant is null, the 100x20 fallback
        // sticks for the life of the window.
        if (fMinimumSize == null)
        {
            if (fOccupant == null)
            {
                fMinimumSize = new Dimension(100, 20);
            }
            else
            {
                // The minimum height fits the title bar and the frame insets.
                Insets insets = fOccupant.getInternalFrame().getInsets();
                fMinimumSize = fOccupant.getInternalFrame().getTitleBar().getPreferredSize();
                // Height is the title bar's preferred height plus top and bottom insets, such as
                // 24 + 4 + 4 = 32; width is fixed at 100 regardless of the title bar.
                fMinimumSize.height += (insets.top + insets.bottom);
                fMinimumSize.width = 100;
            }
        }
        return fMinimumSize;
    }

    // Stubbed-out desktop container interface

    public void add(DTOccupant occupant, DTLocation location)
    {
        // Occupants never get added to on-top windows.
    }
    
    public void remove(DTOccupant occupant)
    {
        // Occupants never get removed from on-top windows.
    }
    
    public DTSelectable getNext(DTSelectable selectable, boolean cycle)
    {
        // This is a one-occupant desktop container; therefore there is no next item.
        return null;
    }

    public DTSelectable getPrevious(DTSelectable selectable, boolean cycle)
    {
        // This is a one-occupant desktop container; therefore there is no previous item.
        return null;
    }

    public void replaceChild(Component oldComponent, Component newComponent)
    {
        // Nothing to replace.
    }

    public void toFront(DTOccupant occupant, Scope scope)
    {
        // Nothing to do.
    }
    
    /**
     * Test whether the given occupant can be moved within the container using keys.
     */
    public boolean canMoveWithKeys(DTOccupant occupant)
    {
        return true;
    }
    
    /**
     * Test whether the given occupant can be resized within the container using keys.
     */
    public boolean canResizeWithKeys(DTOccupant occupant)
    {
        return true;
    }
    
    /**
     * Move the given occupant using the keyboard.
     */
    public void startKeyMove(DTOccupant occupant)
    {
        DTKeyControlledMover keyMover = new DTKeyControlledMover();
        keyMover.activate(occupant);
    }
    
    /**
     * Resize the given occupant using the keyboard.
     */
    public void startKeyResize(DTOccupant occupant)
    {
        DTKeyControlledResizer resizer = new DTKeyControlledResizer();
        resizer.activate(occupant, null);
    }
    
    /**
     * Keep the hosted occupant's location synchronized with changes to this window.
     */
    private class LocalComponentListener extends ComponentAdapter
    {
        public void componentMoved(ComponentEvent e)
        {
            // Keep the location of the client in synch with the location of the window.
            if (fOccupant != null && fOccupant.getLocation() != null)
            {
                // The null checks cover events arriving after dispose has cleared the occupant or
                // its location.
                fOccupant.getLocation().setFrameLocation(getX(), getY());
            }
        }
        
        public void componentResized(ComponentEvent e)
        {
            // Keep the size of the client in synch with the size of the window.
            if (fOccupant != null && fOccupant.getLocation() != null)
            {
                fOccupant.getLocation().setFrameSize(getWidth(), getHeight());
            }
        }

        // When the window is hidden, then clear all menu selection
        public void componentHidden(ComponentEvent e)
        {
            // Hiding the window closes any menu path left open, including one opened by the key
            // dispatcher.
            MenuSelectionManager.defaultManager().clearSelectedPath();
        }
    }
    
    /**
     * An adapter which allows the component resizer to work here.
     */
    private class Resizer extends DTComponentResizer
    {
        Resizer()
        {
            super(DTOnTopWindow.this);
        }
        
        protected Insets getResizeInsets()
        {
            // No resize border after dispose.
            return (fOccupant != null ? fOccupant.getInternalFrame().getInsets() : new Insets(0, 0, 0, 0));
        }
        
        protected Dimension getMinimumSize()
        {
            return getMinimumClientSize();
        }

        int getCursorType(Point point)
        {
            // When anchored, the top-right corner of the title bar uses cursor type 7.
            if (fIsAnchored)
            {
                DTInternalFrame internalFrame = fOccupant.getInternalFrame();
                // The title bar height doubles as the corner size.
                int cornerSize = internalFrame.getTitleBar().getHeight();
                int width = internalFrame.getWidth();
                // The hot zone is the triangle of the title-bar-high square at the right end of
                // the title bar that lies above the diagonal from its top-right to its bottom-left
                // corner. With a 20 pixel title bar and width 300, (290, 5) qualifies because 300
                // - 290 = 10 >= 5, while (295, 10) does not because 5 < 10 and falls through to
                // the normal border test.
                if (point.y < cornerSize && point.x > (width - cornerSize) && (width - point.x) >= point.y)
                {
                    return 7;
                }
            }
            return super.getCursorType(point);
        }
    }

    /**
     * An adapter class that allows the resizer to work over the corner grip.
     */
    private class CornerResizer extends MouseInputAdapter
    {
        public void mousePressed(MouseEvent e)
        {
            // Supply internal frame coordinates to the resizer.
            fResizer.mousePressed(convertEvent(e));
        }

        public void mouseReleased(MouseEvent e)
        {
            // Supply internal frame coordinates to the resizer.
            fResizer.mouseReleased(convertEvent(e));
        }

        public void mouseMoved(MouseEvent e)
        {
            // Supply internal frame coordinates to the resizer.
            fResizer.mouseMoved(convertEvent(e));
        }

        public void mouseDragged(MouseEvent e)
        {
            // Supply internal frame coordinates to the resizer.
            fResizer.mouseDragged(convertEvent(e));
        }

        private MouseEvent convertEvent(MouseEvent e)
        {
            DTInternalFrame internalFrame = fOccupant.getInternalFrame();
            // fResizer hit-tests in internal frame coordinates, so grip events are translated
            // before forwarding.
            return SwingUtilities.convertMouseEvent(e.getComponent(), e, internalFrame);
        }
    }

    /**
     * Handles key dispatching and key event post processing (Alt + shortcut key, Alt key in Windows L&F).
     */
    static class KeyDispatcher implements KeyEventDispatcher, KeyEventPostProcessor
    {
        public boolean dispatchKeyEvent(KeyEvent event)
        {
            // Only handle the Alt key on Windows here.
            if (event.getKeyCode() == KeyEvent.VK_ALT &&
                PlatformInfo.isWindows())
            {
                // On Windows the Alt key is intercepted before normal dispatch; other keys and
                // platforms pass through untouched.
                return processAlt(event);
            }
            return false;
        }

        public boolean postProcessKeyEvent(KeyEvent event)
        {
            // Handles alt key handling special cases.
            if (event.getKeyCode() == KeyEvent.VK_ALT)
            {
                // Alt reaches post-processing when dispatch did not claim it; processAlt returns
                // false outside on-top windows, leaving the key to others.
                return (PlatformInfo.isWindows() ? processAlt(event) : false);
            }
            // Handles alt+key and accelerator key shortcuts in an on-top window.
            else if (event.getID() == KeyEvent.KEY_PRESSED &&
                    (event.isActionKey() || event.isAltDown() ||
                    ((event.getModifiers() & KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK) != 0)))
            {
                // Alt combinations, action keys and menu-shortcut combinations pressed in an
                // on-top window are replayed on the owning frame's root pane, so the frame's menu
                // mnemonics and accelerators work from the tearoff.
                DTOnTopWindow dtOnTopWindow = getOnTopWindow(event);
                // Once an on-top window is found the event counts as handled, whether or not the
                // frame consumed it.
                if (dtOnTopWindow != null)
                {
                    // fFrame must be an MJFrame; only a DTRootPane receives the replay.
                    JRootPane rootPane = ((MJFrame)dtOnTopWindow.fFrame).getRootPane();
                    if (rootPane instanceof DTRootPane)
                    {
                        // Return focus to the focused component upon menubar close.
                        // Needs to be gotten before the menubar handles the keystroke.
                        Component keyFocusComponent =
                            KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();

                        DTRootPane dtRootPane = (DTRootPane)rootPane;
                        // The focus owner was captured before this call because activating a menu
                        // moves focus.
                        dtRootPane.processKeyEvent(event);
                        // If the menu actually did activate, restore focus when the menu
                        // goes away.
                        if (event.isConsumed() &&
                            MenuSelectionManager.defaultManager().getSelectedPath().length > 0)
                        {
                            restoreFocusUponMenuClose(keyFocusComponent);
                        }
                    }

                    // The event is handled for the on-top window.
                    return true;
                }
            }
            return false;
        }
        
        // Returns the on-top window associated with the key event.
        private DTOnTopWindow getOnTopWindow(KeyEvent event)
        {
            JRootPane rootPane = SwingUtilities.getRootPane(event.getComponent());
            Window w = (rootPane == null ? null : SwingUtilities.getWindowAncestor(rootPane));
            // Null when the event's component is not inside an on-top window.
            return (w instanceof DTOnTopWindow ? ((DTOnTopWindow)w) : null);
        }

        /** 
         * Restores focus to the given component when the menu is closed.
         * @param keyFocusComponent the desired focus component upon the menu's close.
         */
        private void restoreFocusUponMenuClose(final Component keyFocusComponent)
        {
            final MenuSelectionManager menuManager = MenuSelectionManager.defaultManager();
            menuManager.addChangeListener(new ChangeListener()
                {
                    public void stateChanged(ChangeEvent event)
                    {
                        if (menuManager.getSelectedPath().length == 0)
                        {
                            keyFocusComponent.requestFocus();
                            // The listener stays registered until the menu path empties, then
                            // restores focus once and removes itself.
                            menuManager.removeChangeListener(this);
                        }
                    }
                });
        }

        private boolean processAlt(KeyEvent event)
        { 
            DTOnTopWindow dtOnTopWindow = getOnTopWindow(event);
            if (dtOnTopWindow != null)
            {
                MJFrame mjFrame = dtOnTopWindow.fFrame;
                // On press only the Windows look and feel reacts, and processAlt still returns
                // false for it; a release inside an on-top window always returns true, menu bar or
                // not.
                if (event.getID() == KeyEvent.KEY_PRESSED)
                {
                    // Compared by class name, so subclasses of the Windows look and feel do not
                    // take this path.
                    if (UIManager.getLookAndFeel().getClass().getName().equals(
                        "com.sun.java.swing.plaf.windows.WindowsLookAndFeel"))
                    {
                        
                        // If no menus are expanded, unhide the mnemonics and repaint them.
                        if (MenuSelectionManager.defaultManager().getSelectedPath().length == 0)
                        {
                            WindowsLookAndFeel.setMnemonicHidden(false);
                            repaintMnemonicsInWindow(mjFrame);
                        }
                        // Consume the alt key.
                        event.consume();
                    }
                }
                // When Alt key is released, select the first menu of menu bar.
                else if (event.getID() == KeyEvent.KEY_RELEASED)
                {
                    JMenuBar mJMenuBar = mjFrame.getJMenuBar();
                    // With no menu bar or no first menu, the release is still reported handled but
                    // nothing is selected.
                    JMenu menu = ((mJMenuBar == null) ? null : mJMenuBar.getMenu(0));
                    if (menu != null)
                    {
                        // Before selecting the menu and menubar, note the component with focus.
                        Component keyFocusComponent =
                            KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
                        
                        MenuElement [] me = {mJMenuBar, menu};
                        // Selecting the menu bar and its first menu highlights that menu, as Alt
                        // alone does in a Windows frame.
                        MenuSelectionManager.defaultManager().setSelectedPath(me);
                        
                        // Restore the focus to the given component upon menu close.
                        restoreFocusUponMenuClose(keyFocusComponent);
                    }
                    // The event is handled for the on-top window.
                    return true;
                }
            }
            return false;
        }
    }
    
    // Repaints the components with mnemonics in the given window and its owned windows.
    static void repaintMnemonicsInWindow(Window window)
    {
        // Hidden windows are skipped together with their owned windows.
        if (window == null || !window.isShowing())
        {
            return;
        }

        // Descend into the owned windows and repaint mnemonics of their contained components.
        Window [] wins = window.getOwnedWindows();
        for (Window win : wins)
        {
            repaintMnemonicsInWindow(win);
        }
        
        // Repaint mnemonics on this window's contained components.
        repaintMnemonicsInContainer(window);
    }
    
    // Repaints the components with mnemonics in the given container. Recursively iterates
    // through the container hierarchy.
    static void repaintMnemonicsInContainer(Container jComponent)
    {
        // If the component is a button or label with a mnemonic, then repaint it.
        // Otherwise, if the component is a container, then recurse.
        for (int i = 0; i < jComponent.getComponentCount(); i++)
        {
            Component component = jComponent.getComponent(i);
            if (component != null && component.isVisible())
            {
                // A button or label with a mnemonic is repainted as a whole and not searched
                // further; invisible components are skipped with their children.
                if (component instanceof AbstractButton &&
                        ((AbstractButton) component).getMnemonic() != KeyEvent.VK_UNDEFINED)
                {
                    component.repaint();
                }
                else if (component instanceof JLabel &&
                        ((JLabel) component).getDisplayedMnemonic() != KeyEvent.VK_UNDEFINED)
                {
                    component.repaint();
                }
                else if (component instanceof Container)
                {
                    repaintMnemonicsInContainer((Container)component);
                }
            }
        }
    }
}
