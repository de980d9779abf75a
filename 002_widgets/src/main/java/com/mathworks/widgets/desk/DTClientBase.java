package com.mathworks.widgets.desk;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.mwswing.StringTrimmer;
import com.mathworks.toolstrip.ToolstripTab;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;

/**
 * The simplest type of Desktop client.  You may use the DTClientBase class
 * as the superclass for your clients, or use it as the interface
 * specification for a similar set of client classes you define yourself.<p>
 *
 * This class is an {@link com.mathworks.mwswing.MJPanel} that also
 * encapsulates the desktop client properties.
 */
public class DTClientBase extends MJPanel implements DTClientPropertyProvider,
                                                     DTLazyPropertyProvider
{
    /**
     * Stays null until setParentDesktop is called. createShowActionsButton depends on it.
     */
    private Desktop fDesktop;
    

    /**
     * Retrieve the parent {@link Desktop} to which this client is
     * added as a child.
     */
    protected Desktop getParentDesktop()
    {
        return fDesktop;
    }


    /**
     * This interface is not public, and for internal use only.
     */
    protected void setParentDesktop(Desktop pDesktop)
    {
        fDesktop = pDesktop;
    }




    /**
     * Set the client's name.
     */
    protected void setClientName(String pClientName)
    {
        // Every setter in this class stores its value as a Swing client property on this panel.
        // JComponent.putClientProperty removes the key when the value is null. It fires a property
        // change only when the old and new values differ.
        putClientProperty(DTClientProperty.NAME, pClientName);
    }


    /**
     * Set the client's title.
     */
    protected void setTitle(String pTitle)
    {
        putClientProperty(DTClientProperty.TITLE,pTitle);
    }


    /**
     * Set the client's short title.
     */
    protected void setShortTitle(String pShortTitle)
    {
        putClientProperty(DTClientProperty.SHORT_TITLE,pShortTitle);
    }


    /**
     * Set the client's icon.
     */
    protected void setIcon(Icon pIcon)
    {
            putClientProperty(DTClientProperty.ICON, pIcon);
    }


    /**
     * Set the client's small icon.
     */
    protected void setSmallIcon(Icon pSmallIcon)
    {
            putClientProperty(DTClientProperty.SMALL_ICON, pSmallIcon);
    }


    /**
     * Set the client's standard menu bar.
     */
    protected void setMenuBar(JMenuBar pMenuBar)
    {
        // The old value must be read before putClientProperty replaces it, so that re-setting the
        // same instance can be detected by identity.
        Object oldValue = getClientProperty(DTClientProperty.MENU_BAR);

        putClientProperty(DTClientProperty.MENU_BAR, pMenuBar);

        //setting the same non-null value again fires no change by itself,
        //so fire one explicitly
        if ((pMenuBar != null) && (oldValue == pMenuBar)) {
            // An old value of null keeps firePropertyChange from dropping the event as unchanged.
            // Passing null never triggers this extra event.
            firePropertyChange(DTClientProperty.MENU_BAR.toString(), null, pMenuBar);
        }
    }


    /**
     * Set the client's standard tool bar.
     */
    protected void setToolBar(JToolBar pToolBar)
    {
        Object oldValue = getClientProperty(DTClientProperty.TOOL_BAR);

        putClientProperty(DTClientProperty.TOOL_BAR, pToolBar);

        //setting the same non-null value again fires no change by itself,
        //so fire one explicitly
        if ((pToolBar != null) && (oldValue == pToolBar)) {
            firePropertyChange(DTClientProperty.TOOL_BAR.toString(), null, pToolBar);
        }
    }


    /**
     * Set the client's standard tool bars.
     */
    protected void setToolBars(JToolBar[] pToolBars)
    {
        // setToolBar, setToolBars and setToolBarInfo all write the TOOL_BAR key, and the last call
        // wins. Readers of that key may therefore find a JToolBar, a JToolBar[] or a
        // DTToolBarInfo[].
        Object oldValue = getClientProperty(DTClientProperty.TOOL_BAR);

        putClientProperty(DTClientProperty.TOOL_BAR, pToolBars);

        //setting the same non-null value again fires no change by itself,
        //so fire one explicitly
        if ((pToolBars != null) && (oldValue == pToolBars)) {
            firePropertyChange(DTClientProperty.TOOL_BAR.toString(), null, pToolBars);
        }
    }


    /**
     * Set DTToolBarInfos representing the client's standard tool bars.
     */
    protected void setToolBarInfo(DTToolBarInfo... toolBarInfos) {
        // Varargs gives a fresh array on every call written with separate arguments, so the
        // explicit refire only happens when the caller passes the same array object again. A call
        // with no arguments stores an empty array, not null.
        Object oldValue = getClientProperty(DTClientProperty.TOOL_BAR);
        putClientProperty(DTClientProperty.TOOL_BAR, toolBarInfos);
        
        //setting the same non-null value again fires no change by itself,
        //so fire one explicitly
        if (toolBarInfos != null && oldValue == toolBarInfos) {
            firePropertyChange(DTClientProperty.TOOL_BAR.toString(), null, toolBarInfos);
        }
    }
    
    /**
     * Set {@link ToolstripTab} objects representing the client's toolstrip tabs.
     */
    protected void setToolstripTabs(ToolstripTab... tabs) {
        // Same varargs rule as setToolBarInfo. Only passing the identical array instance again
        // causes the explicit refire.
        Object oldValue = getClientProperty(DTClientProperty.TOOLSTRIP_TABS);
        putClientProperty(DTClientProperty.TOOLSTRIP_TABS, tabs);
        
        //setting the same non-null value again fires no change by itself,
        //so fire one explicitly
        if (tabs != null && oldValue == tabs) {
            firePropertyChange(DTClientProperty.TOOLSTRIP_TABS.toString(), null, tabs);
        }
    }
    
    /**
     * Set the client's tool bar alternative.
     */
    protected void setToolBarAlternative(JComponent pToolBarAlternative)
    {
            putClientProperty(DTProperty.TOOL_BAR_ALTERNATIVE, pToolBarAlternative);
    }


    /**
     * Set the client's standard status bar.
     */
    protected void setStatusBar(MJStatusBar pStatusBar)
    {
        Object oldValue = getClientProperty(DTClientProperty.STATUS_BAR);

        putClientProperty(DTClientProperty.STATUS_BAR, pStatusBar);

        //setting the same non-null value again fires no change by itself,
        //so fire one explicitly
        if ((pStatusBar != null) && (oldValue == pStatusBar)) {
            firePropertyChange(DTClientProperty.STATUS_BAR.toString(), null, pStatusBar);
        }
    }


    /**
     * Set the actions for the client's context menu.
     */
    protected void setContextActions(Action... pActions)
    {
            // Unlike the bar setters, this has no explicit refire. Passing the same array again
            // fires no change.
            putClientProperty(DTClientProperty.CONTEXT_ACTIONS,pActions);
    }

    /**
     * Set the menu used to populate the client's context menu.
     */
    protected void setContextMenu(JMenu pContextMenu) {
        Object oldValue = getClientProperty(DTClientProperty.CONTEXT_MENU);
        putClientProperty(DTClientProperty.CONTEXT_MENU, pContextMenu);
        
        // Same rule as the bar setters: passing the same non-null menu again fires a change with
        // null as the old value.
        if ((pContextMenu != null) && (oldValue == pContextMenu)) {
            firePropertyChange(DTClientProperty.CONTEXT_MENU.toString(), null, pContextMenu);
        }
    }

    /**
     * Set whether or not this client supports multiple instances of itself.
     */
    protected void setMultipleInstances(boolean pSetting)
    {
            // Stored as Boolean values, which compare by equals. Setting the same flag twice
            // therefore fires a change only the first time.
            putClientProperty(DTClientProperty.MULTIPLE_INSTANCES, (pSetting ? Boolean.TRUE : Boolean.FALSE));
    }
    



    /**
     * Set whether or not this client can be docked.
     */
    protected void setDockable(boolean pDockable)
    {
            putClientProperty(DTClientProperty.DOCKABLE, pDockable ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * Set whether the client stays on top when undocked.
     */
    protected void setOnTopWhenUndocked(boolean pOnTop)
    {
            putClientProperty(DTClientProperty.ON_TOP_WHEN_UNDOCKED, pOnTop ? Boolean.TRUE : Boolean.FALSE);
    }


    /**
     * Set the client's group by name.
     */
    protected void setGroup(String pGroup)
    {
        // GROUP holds either a group name String or a DTGroupPropertyProvider, whichever setGroup
        // overload was called last.
        putClientProperty(DTClientProperty.GROUP, pGroup);
    }


    /**
     * Set the client's group through a DTGroupPropertyProvider.
     */
    protected void setGroup(DTGroupPropertyProvider pGroup)
    {
        putClientProperty(DTClientProperty.GROUP,pGroup);
    }


    /**
     * Veto close operations on this client.
     *
     * @see #deferClose
     */
    protected void vetoClose()
    {
            // Shares the VETO_CLOSE key with vetoClose(Object). This form stores Boolean.TRUE, and
            // either call replaces the other.
            putClientProperty(DTClientProperty.VETO_CLOSE,Boolean.TRUE);
    }


    /**
     * Defer close operations on this client.
     */
    protected void deferClose() {
        putClientProperty(DTClientProperty.DEFER_CLOSE,Boolean.TRUE);
    }

    /**
     * Set the object used to veto close operations on this client.
     */
    protected void vetoClose(Object pVetoClose)
    {
            putClientProperty(DTClientProperty.VETO_CLOSE,pVetoClose);
    }


    /**
     * Set the object used to approve close operations on this client.
     */
    protected void approveClose(Object pApproveClose)
    {
            putClientProperty(DTClientProperty.APPROVE_CLOSE,pApproveClose);
    }


    /**
     * Set whether the client should not be reopened.
     */
    protected void setDontReopen(boolean pDontReopen)
    {
            putClientProperty(DTClientProperty.DONT_REOPEN,pDontReopen ? Boolean.TRUE : Boolean.FALSE);
    }



    /**
     * Set whether the client may be closed during layout operations.
     */
    protected void setPermitCloseUponLayout(boolean pPermitCloseUponLayout)
    {
            putClientProperty(DTClientProperty.PERMIT_CLOSE_UPON_LAYOUT, pPermitCloseUponLayout ? Boolean.TRUE : Boolean.FALSE);
    }
    
    
    /**
     * Set whether the client's menu bar should not be merged.
     */
    protected void setDontMergeMenu(boolean pDontMerge) {
        putClientProperty(DTClientProperty.DONT_MERGE_MENU, Boolean.valueOf(pDontMerge));
    }
    
    /**
     * Set the trimmer used for the client's title.
     */
    protected void setTitleTrimmer(StringTrimmer pTrimmer) {
        putClientProperty(DTClientProperty.TITLE_TRIMMER,pTrimmer);
    }


    /**
     * Set whether the client is heavyweight.
     */
    protected void setHeavyweight(boolean pIsHeavyweight)
    {
            putClientProperty(DTClientProperty.HEAVYWEIGHT, pIsHeavyweight ? Boolean.TRUE : Boolean.FALSE);
    }



    
    /**
     * Set whether toggles for the client's tool bars are offered.
     */
    protected void setOfferToolBarToggles(boolean pOfferToggles)
    {
        putClientProperty(DTClientProperty.OFFER_TOOLBAR_TOGGLES, pOfferToggles ? Boolean.TRUE : Boolean.FALSE);
    }


    /**
     * Set whether a separator is wanted on top of the client.
     */
    protected void setWantTopSeparator(boolean pSeparator)
    {
        putClientProperty(DTClientProperty.WANT_TOP_SEPARATOR, pSeparator ? Boolean.TRUE : Boolean.FALSE);
    }


    /**
     * Set whether the debugger should be brought to the front with this client.
     */
    protected void setDebuggerToFront(boolean pDebuggerToFront)
    {
        putClientProperty(DTClientProperty.DEBUGGER_TO_FRONT, pDebuggerToFront ? Boolean.TRUE : Boolean.FALSE);
    }


    /**
     * Set whether frames created for this client maintain their aspect ratio.
     */
    protected void setMaintainAspectRatio(boolean pMaintainAspectRatio)
    {
        putClientProperty(DTClientProperty.MAINTAIN_ASPECT_RATIO, pMaintainAspectRatio ? Boolean.TRUE : Boolean.FALSE);
    }


    /**
     * Permit user to 'close' frames created for this client.
     */
    protected void setPermitUserClose(boolean pUserClose)
    {
        putClientProperty(DTClientProperty.PERMIT_USER_CLOSE, pUserClose ? Boolean.TRUE : Boolean.FALSE);
    }


    /**
     * Permit user to 'undock' the client.
     */
    protected void setPermitUserUndock(boolean pUserUndock)
    {
        putClientProperty(DTClientProperty.PERMIT_USER_UNDOCK, pUserUndock ? Boolean.TRUE : Boolean.FALSE);
    }


    /**
     * Permit user to 'minimize' the client's frame.
     */
    protected void setPermitUserMinimize(boolean pUserMinimize)
    {
        putClientProperty(DTClientProperty.PERMIT_USER_MINIMIZE, pUserMinimize ? Boolean.TRUE : Boolean.FALSE);
    }


    /**
     * Permit user to 'maximize' the client's frame.
     */
    protected void setPermitUserMaximize(boolean pUserMaximize)
    {
        putClientProperty(DTClientProperty.PERMIT_USER_MAXIMIZE, pUserMaximize ? Boolean.TRUE : Boolean.FALSE);
    }


    /**
     * Hide the client's title when it is docked.
     */
    protected void setHideTitleWhenDocked(boolean pHideTitleWhenDocked)
    {
        putClientProperty(DTProperty.HIDE_TITLE_WHEN_DOCKED, pHideTitleWhenDocked ? Boolean.TRUE : Boolean.FALSE);
    }


    /**
     * Hide the client's title when it is solo.
     */
    protected void setHideTitleWhenSolo(boolean pHideTitleWhenSolo)
    {
        putClientProperty(DTProperty.HIDE_TITLE_WHEN_SOLO, pHideTitleWhenSolo ? Boolean.TRUE : Boolean.FALSE);
    }
    
    
    
    protected void setAllowForcedClose(boolean pAllowForcedClose)
    {
        // Stored under a DTProperty key, like the hide-title flags, not under a DTClientProperty
        // key.
        putClientProperty(DTProperty.ALLOW_FORCED_CLOSE, pAllowForcedClose ? Boolean.TRUE : Boolean.FALSE);
    }


    
    /**
     * Set how the client is bounded when undocked.
     */
    protected void setUndockedBounding(DTProperty.Bounding pBounding) 
    {
        putClientProperty(DTProperty.UNDOCKED_BOUNDING, pBounding);
    }

    
    /**
     * Mark this client as a guest.
     */
    protected void setIsGuest(boolean pGuest)
    {
        putClientProperty(DTClientProperty.GUEST, pGuest ? Boolean.TRUE : Boolean.FALSE);
    }
    
    
    /**
     * Mark this client as a session guest.
     */
    protected void setIsSessionGuest(boolean pSessionGuest) {
    	putClientProperty(DTClientProperty.SESSION_GUEST, pSessionGuest ? Boolean.TRUE : Boolean.FALSE);
    }
    
    
    /**
     * Request that the client receives all control keys.
     */
    protected void setWantAllControlKeys(boolean pWantAllControlKeys) {
    	putClientProperty(DTClientProperty.WANT_ALL_CONTROL_KEYS, pWantAllControlKeys ? Boolean.TRUE : Boolean.FALSE);
    }


    /**
     * Request that the client's preferred size is honored when it is docked.
     */
    protected void setHonorPreferredSizeWhenDocked(boolean pHonorPreferredSizeWhenDocked)
    {
        putClientProperty(DTClientProperty.HONOR_PREFERRED_SIZE_WHEN_DOCKED, pHonorPreferredSizeWhenDocked ? Boolean.TRUE : Boolean.FALSE);
    }



    /**
     * Tell the client to append an asterisk when it is dirty.
     */
    protected void setAppendsAsteriskWhenDirty(boolean pAppendsAsterisk) {
        putClientProperty(DTClientProperty.APPENDS_ASTERISK_WHEN_DIRTY, pAppendsAsterisk ? Boolean.TRUE : Boolean.FALSE);
    }



   
    /**
     * Set the handler for changes of the client's title.
     */
    protected void setTitleChangeHandler(DTTitleChangeHandler pHandler) {
        putClientProperty(DTClientProperty.TITLE_CHANGE_HANDLER, pHandler);
    }



    /**
     * Set the info icon of the client.
     */
    protected void setInfoIcon(Icon pIcon) {
        putClientProperty(DTClientProperty.INFO_ICON,pIcon);
    }



    /**
     * Set the tool tip text of the client's info icon.
     */
    protected void setInfoToolTip(String pToolTip) {
        putClientProperty(DTClientProperty.INFO_TOOL_TIP,pToolTip);
    }
    
    
    /**
     * Specify that when docked, dragging the client's tab will cause it to undock.
     */
    protected void setDockableTearOff(boolean pEnable) {
        // The boolean is autoboxed to a Boolean, which matches the explicit Boolean.TRUE/FALSE
        // used by the other flag setters.
        putClientProperty(DTClientProperty.DOCKABLE_TEAR_OFF,pEnable);
    }
    
    
    /**
     * Permit user to show the client's frame in full screen.
     */
    protected void setPermitUserFullScreen(boolean pEnable) {
        putClientProperty(DTClientProperty.PERMIT_USER_FULL_SCREEN,pEnable);
    }


    /**
     * Set whether the client is pseudo modal.
     */
    protected void setPseudoModal(boolean pEnable) {
        putClientProperty(DTClientProperty.PSEUDO_MODAL, pEnable);
    }


    /**
     * Enables usage data collection for this client. Equivalent to calling
     * enableUsageDataCollection(String, String, {}).
     *
     * @param  pProduct  the identifier of the product
     * @param  pScope    an identifier for this component within the product
     */
    protected void enableUsageDataCollection(String pProduct, String pScope) {
        // Passes an empty array, so USER_CONTENT_ID_PREFIXES is stored as an empty array rather
        // than removed.
        enableUsageDataCollection(pProduct, pScope,  new String[0]);
    }
    

    /**
     * Enables usage data collection for this client.
     *
     * @param  pProduct               the identifier of the product
     * @param  pScope                 an identifier for this component within the product
     * @param  pUserContentIdPrefixes prefixes for user content identifiers
     */
    protected void enableUsageDataCollection(String pProduct, String pScope, String[] pUserContentIdPrefixes) {
    
        putClientProperty(DTProperty.USAGE_DATA_PRODUCT, pProduct);
        putClientProperty(DTProperty.USAGE_DATA_SCOPE, pScope);
        // The array is stored as given, so later changes to its elements show through the
        // property. A null array removes the key.
        putClientProperty(DTProperty.USER_CONTENT_ID_PREFIXES, pUserContentIdPrefixes);
    }
    

    protected DTSingleClientFrame createFrame(Desktop pDesktop, String pName)
    {
        // Subclasses may override this to supply a different DTSingleClientFrame for this client.
        return new DTSingleClientFrame(pDesktop,pName);
    }


    /**
     * This interface is implemented here for the benefit of subclasses.  It is
     * not an interface you ever have to worry about.
     */
    public Object getLazyProperty(DTProperty pProperty)
    {
        // This base class has no lazy properties, so no property value comes from here.
        return null;
    }
    
    /**
     * This interface is implemented here for the benefit of subclasses.  It is
     * not an interface you ever have to worry about.
     */
    public boolean isLazyProperty(DTProperty pProperty)
    {
        return false;
    }

    /**
     * Creates a show actions button from the title bar of the client's internal frame.
     * Use {@link #getShowActionsButton() } to retrieve the button.
     * 
     * @matlab.desktop.private.use
     */
    protected JButton createShowActionsButton() {
        // Requires that setParentDesktop has been called and that the desktop has a DTClient for
        // this panel. Otherwise this throws NullPointerException. The created button is not kept
        // here.
        return fDesktop.getDTClient(this).getInternalFrame().getTitleBar().createShowActionsButton();
       
    }
    
    
    /**
     * Retrieves the client's show actions button.
     * 
     * @return the show actions button, or null here.
     *  
     * @matlab.desktop.private.use
     */
    public JButton getShowActionsButton() {
        // Always null in this class. A subclass that wants getShowActionsButton to return its
        // button must keep the button returned by createShowActionsButton and override this
        // method.
        return null;
    }
}
