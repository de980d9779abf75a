/*
 * Extends the NetBeans extended editor UI and rebuilds the component it creates.
 * createExtComponent moves the line-number gutter into a left panel that becomes the row header,
 * swaps in an MJScrollPane laid out by FancyLayout, and docks a right panel on the east side. An
 * optional code-folding sidebar joins the left panel on the event thread. Corner components from
 * addCorners are fitted beside the scroll bars by FancyLayout once setCornerVisibility(true) is
 * called. installUI splices the MATLAB key bindings into the focused input-map chain, and a static
 * listener copies desktop antialiasing changes into the rendering-hints setting.
 */
package com.mathworks.widgets.text;

import com.mathworks.mwswing.GraphicsUtils;
import com.mathworks.mwswing.MInputMap;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.widgets.STPPrefsManager;
import com.mathworks.widgets.text.fold.MWCodeFoldingSideBar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.ScrollPaneLayout;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.text.JTextComponent;

import org.netbeans.editor.GlyphGutter;
import org.netbeans.editor.PopupManager;
import org.netbeans.editor.SettingsAdapter;
import org.netbeans.editor.StatusBar;
import org.netbeans.editor.Utilities;
import org.netbeans.editor.ext.ExtEditorUI;
import org.netbeans.editor.ext.ToolTipSupport;

public class MWEditorUI extends ExtEditorUI
{
	/**
	 * Holds the gutter in WEST, the folding sidebar in EAST and any panel from setLeftPanel in
	 * CENTER. It becomes the row header view of the new scroll pane.
	 */
	private final JPanel fLeftPanel = new MJPanel(new BorderLayout());
	/**
	 * Docked EAST of the created component; setRightPanel puts content into its CENTER.
	 */
	private final JPanel fRightPanel = new MJPanel(new BorderLayout());

    /**
     * Null until createExtComponent replaces the original scroll pane. setCornerVisibility
     * dereferences it without a check.
     */
    private JScrollPane fScrollPane;
    /**
     * The corner components may be stored before the scroll pane exists; createExtComponent adds
     * them once it does.
     */
    private Component fVerticalComp;
    private Component fHorizontalComp;
    /**
     * Read by FancyLayout on every layout pass to decide whether corners get space.
     */
    private boolean fShowCorners = false;
    private MWCodeFoldingSideBar fCodeFoldingSideBar;
    private boolean fShowCodeFoldingUI = false;
    protected MWStatusBar statusBar;
    
    static 
    {
        /**
         * Listens for changes to desktop antialiasing, and propagates them to our
         * rendering hints Settings key accordingly.
         **/
        Toolkit.getDefaultToolkit().addPropertyChangeListener("awt.font.desktophints",  //NOI18N
            new PropertyChangeListener(){
                public void propertyChange(PropertyChangeEvent e) 
                {
                    // Registered once, when the class loads. Every change to the desktop font
                    // hints writes the current antialiasing hints into MWKit's "rendering-hints"
                    // setting in the shared prefs manager.
                    SettingsAdapter.setValue(STPPrefsManager.getInstance(), MWKit.class, "rendering-hints", GraphicsUtils.getAntialiasingRenderingHints());
                }
            }
        );
    }
    
	public MWEditorUI()
	{
	    super();
	}
	 
	public MWEditorUI(boolean showCodeFoldingUI)
	{
	    super();
	    // Must be set before createExtComponent runs, because that method reads it to decide
	    // whether to build the folding sidebar.
	    fShowCodeFoldingUI = showCodeFoldingUI;
	}

	protected JComponent createExtComponent()
    {
		// The superclass builds the component and its scroll pane; the code below only rearranges
		// them.
		JComponent component =  super.createExtComponent();
		
		Component[] comps = component.getComponents();
		// Each direct child that is a JScrollPane is replaced by a new MJScrollPane.
		for (int i = 0; i != comps.length; i++)
		{
			if(comps[i] instanceof JScrollPane)
			{
				JScrollPane scrollPane =(JScrollPane) comps[i];
                Component[] comps1 = scrollPane.getRowHeader().getComponents();

                for(int j = 0; j != comps1.length; j++)
				{
					if(comps1[j] instanceof GlyphGutter)
					{
						GlyphGutter glyphgutgter=(GlyphGutter) comps1[j];
                        glyphgutgter.getAccessibleContext().setAccessibleName(ResourceBundle.getBundle("com.mathworks.widgets.text.resources.RES_text").getString("acc.lineNumberDisplay")); //NOI18N
                        glyphgutgter.setName("LineNumberPanel");
						// The gutter leaves the row header and goes into the left panel, which
						// then becomes the row header view. This lets the folding sidebar and
						// other panels sit beside the line numbers.
						scrollPane.getRowHeader().remove(glyphgutgter);
						fLeftPanel.add(glyphgutgter,BorderLayout.WEST);
						scrollPane.setRowHeaderView(fLeftPanel);
						// Only the first gutter found is moved.
						break;
					}
				}
				
				component.remove(scrollPane);				
                // The text component is taken from the old viewport and placed in the new pane;
                // the old pane is already detached.
                fScrollPane = new MJScrollPane(scrollPane.getViewport().getView());
                fScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);  
                fScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

                ScrollPaneLayout layout = new FancyLayout();
                fScrollPane.setLayout(layout);
                layout.syncWithScrollPane(fScrollPane);
                
                // Corners given to addCorners before this point are attached now.
                if (fVerticalComp != null)
                {
                    fScrollPane.add(fVerticalComp);
                }
                
                if (fHorizontalComp != null)
                {
                    fScrollPane.add(fHorizontalComp);
                }
                
                fScrollPane.getViewport().setMinimumSize(scrollPane.getViewport().getMinimumSize());
                fScrollPane.setViewportBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
                // Moves the old row header view across, which is the left panel when a gutter was
                // found.
                fScrollPane.setRowHeaderView(scrollPane.getRowHeader().getView());
                component.add(fScrollPane,BorderLayout.CENTER);
			}
		}
		
		// The right panel is added even when no scroll pane child was found.
		component.add(fRightPanel,BorderLayout.EAST);
		if (fShowCodeFoldingUI)
		{
	        createFoldSideBar();
		}
		return component;
    }
	
	private void createFoldSideBar()
	{
        // The sidebar is created and added on the event thread. getFoldSideBar returns null until
        // this has run.
        MJUtilities.runOnEventDispatchThread(new Runnable() { 
            public void run()
            {
                fCodeFoldingSideBar = new MWCodeFoldingSideBar(getComponent());
                fLeftPanel.add(fCodeFoldingSideBar, BorderLayout.EAST);
                fLeftPanel.revalidate();
                ((STPViewModificationInterface)getComponent()).registerViewHierarchyModificationComponent(fCodeFoldingSideBar);
            }
        });
	}
	
	public MWCodeFoldingSideBar getFoldSideBar()
	{
	    return fCodeFoldingSideBar;
	}
	
	public JPanel getRightPanel()
	{
		return fRightPanel;
	}
	
	/**
	 * A second call puts its component in the CENTER slot, in place of the earlier one.
	 */
	public void setRightPanel(Component component)
	{
	    fRightPanel.add(component, BorderLayout.CENTER);
	    fRightPanel.revalidate();
	}
	
	public void removeRightPanel(Component component)
	{
		fRightPanel.remove(component);
		fRightPanel.revalidate();
	}
	
	public void setLeftPanel(JPanel panel)
	{
	    fLeftPanel.add(panel, BorderLayout.CENTER);
	}
	
	/**
	 * Empty, so change events delivered to this UI do nothing here.
	 */
	public void stateChanged(ChangeEvent ce)
    {
    }

	public StatusBar getStatusBar() 
	{
		// Created on first request and reused afterward.
		if (statusBar == null) 
		    statusBar = new MWStatusBar(this);
		return statusBar;
    }
      
	public ToolTipSupport getToolTipSupport()
	{
		if (toolTipSupport == null)
        {
            // Uses the inherited field, so the superclass shares this MW tooltip support once it
            // exists.
            toolTipSupport = new MWToolTipSupport(this);
        }
        
        return toolTipSupport;
    }
    
    public PopupManager getPopupManager()
    {
    	// Creation happens under the component lock and only when a component is installed.
    	// Otherwise null is returned, and a later call tries again.
    	if (popupManager == null)
        {
            synchronized (getComponentLock())
            {
                if (getComponent() != null)
                {
                    popupManager = new MWPopupManager(getComponent());
                }
            }
        }
        
        return popupManager;
    }
    
    public void cleanup()
    {
        // Afterward getFoldSideBar returns null, and a second call does nothing.
        if (fCodeFoldingSideBar != null)
        {
            fLeftPanel.remove(fCodeFoldingSideBar);
            fCodeFoldingSideBar = null;
        }
    }

    protected void setExtentPosition(int firstRow, int rowCount)
    {
        JViewport detailsViewport = getParentViewport();
        boolean revalidate = false;
        if(detailsViewport != null)
        {
            // The test uses the x of the outer viewport's view position and is taken before the
            // superclass call; revalidation happens after it. Example: a firstRow of -3 clamps to
            // 0, which never exceeds an x of 0.
            if(Math.max(firstRow, 0) > detailsViewport.getViewPosition().getX())
            {
                revalidate = true;
            }
        }
        
        super.setExtentPosition(firstRow, rowCount);
        
        if(detailsViewport != null && revalidate)
        {
            detailsViewport.revalidate();
        }

    }
    
    /**
     * Marks a map installed by installUI, so a later install replaces it in the parent chain
     * instead of stacking another copy.
     */
    private static class MWEditorInputMap extends MInputMap
    {
        // Used as a flag for marking of nested input map hierarchies.
    }
    
    /** Installs the MATLAB editor key bindings into the component's focused input map.
     */
    @Override
    protected void installUI(final JTextComponent c) 
    {
    	super.installUI(c);
    	// Drag is turned off for every installed component, including ones whose kit is not MWKit,
    	// because it comes before the kit check.
    	getComponent().setDragEnabled(false);
    	
    	if (c == null || !(Utilities.getKit(c) instanceof MWKit))
    	{
    		return;
    	}

    	final MInputMap textInputMap = new MWEditorInputMap();
    	
        // The bindings come from the MATLAB key-binding manager under the "MATLABEditor" and
        // "SyntaxTextPane" tags.
        textInputMap.addKeyBindingsWithTag("MATLABEditor", "SyntaxTextPane", MatlabKeyBindings.getManager());
        
        Runnable inserter = new Runnable()
        {
            public void run()
            {
                InputMap origInputMap = c.getInputMap(JComponent.WHEN_FOCUSED);
                InputMap previous = null;
                InputMap map = origInputMap;

                // Walks up from the focused map. previous ends as the map whose parent is the
                // marked map, or stays null when the marked map is the top one.
                while(map != null)
                {
                    if(map instanceof MWEditorInputMap)
                    {
                        break;
                    }
                    else
                    {
                        previous = map;
                        map = map.getParent();
                    }
                }
                
                /* As input maps are an acyclical graph we use the special MWEditorInputMap type to 
                 * indicate that we need to sub out a nested input map */
                if(map != null)
                {
                    // The old marked map is skipped over. Example: for chain A -> B(marked) -> C,
                    // the new map's parent becomes C and A's parent becomes the new map.
                    textInputMap.setParent(map.getParent());
                }
                else
                {
                    // With no marked map, the top focused map itself is replaced: the new map
                    // takes over its parent and is installed directly.
                    textInputMap.setParent(origInputMap.getParent());
                    previous = null;
                }
                
                if(previous != null)
                {
                    previous.setParent(textInputMap);
                }
                else
                {
                    c.setInputMap(JComponent.WHEN_FOCUSED, textInputMap);
                }
            }
        };
        
        // Input maps are changed on the event thread, directly if already there and queued
        // otherwise.
        if (SwingUtilities.isEventDispatchThread())
        {
            inserter.run();
        }
        else
        {
            SwingUtilities.invokeLater(inserter);
        }
    }

    /**
     * Fires a property change with a null old value.
     * */
    public void fireFakePropertyChange(String name, Object newValue)
    {
    	firePropertyChange(name, null, newValue);
    }
    
    public void addCorners(Component vertComp, Component horizComp)
    {
        // Old corners are removed from the pane before new ones are stored. Passing null clears a
        // corner.
        if (fVerticalComp != null && fScrollPane != null)
        {
            fScrollPane.remove(fVerticalComp);
        }
        
        if (fHorizontalComp != null && fScrollPane != null)
        {
            fScrollPane.remove(fHorizontalComp);
        }
        
        fVerticalComp = vertComp;
        fHorizontalComp = horizComp;
        
        // Without a scroll pane the components are only stored, and createExtComponent adds them
        // later.
        if (fScrollPane != null)
        {
            if (fVerticalComp != null)
            {
                fScrollPane.add(fVerticalComp);
            }
            if (fHorizontalComp != null)
            {
                fScrollPane.add(fHorizontalComp);
            }
        }
        
        // Revalidates only when corners are shown, which needs the scroll pane to exist.
        if (fShowCorners)
        {
            fScrollPane.revalidate();
        }
    }
    
    public void setCornerVisibility(boolean isVisible)
    {
        fShowCorners = isVisible;
        // Needs createExtComponent to have run, since fScrollPane is used without a check.
        fScrollPane.revalidate();
    }
    
    /**
     * After the default layout, it stretches the horizontal scroll bar under the row header. When
     * corners are shown, it also carves room for the corner components out of both scroll bars.
     */
    private class FancyLayout extends ScrollPaneLayout
    {
        public void layoutContainer(Container parent)
        {
            super.layoutContainer(parent);

            Rectangle horiz = null;
            // Layout the horizontal scroll bar
            if ((rowHead != null) && (hsb != null))
            {
                // Widen the horizontal scroll bar so that it also spans the row header.
                Rectangle horizBounds = hsb.getBounds();
                Rectangle rhBounds = rowHead.getBounds();
                // Example: with the row header at x 0 and width 40, and the bar at width 300, the
                // bar becomes x 0 and width 340.
                horiz = new Rectangle(rhBounds.x, horizBounds.y, horizBounds.width + rhBounds.width, horizBounds.height);
            }

            // If the corners are shown, shrink the horizontal scroll bar
            // to make room for the horizontal corner component.
            if ((hsb != null) && fShowCorners)
            {
                if ((fHorizontalComp != null))
                {
                    // The corner takes its minimum width. Example: a width of 20 on the 0..340 bar
                    // places the corner at x 0 with width 20, and the bar at x 20 with width 320.
                    int colHeaderHeight = fHorizontalComp.getMinimumSize().width;

                    if (horiz == null)
                    {
                        // With no row header, the bar's own bounds are the starting point.
                        horiz = hsb.getBounds();
                    }

                    fHorizontalComp.setBounds(new Rectangle(horiz.x,
                                                            horiz.y,
                                                            colHeaderHeight,
                                                            horiz.height));
                    horiz = new Rectangle(horiz.x + colHeaderHeight, horiz.y, horiz.width - colHeaderHeight, horiz.height);
                }
            }

            // Apply any calculated bounds changes
            if (horiz != null)
            {
                hsb.setBounds(horiz);
            }

            // Layout the vertical scrollbar
            if ((vsb != null) && fShowCorners)
            {
                if (fVerticalComp != null)
                {
                    // The corner takes its minimum height at the top of the vertical bar. Example:
                    // a bar at y 0, height 200, with a 16-pixel corner becomes y 16, height 184.
                    final int rowHeaderWidth = fVerticalComp.getMinimumSize().height;
                    final Rectangle vertBounds = vsb.getBounds();

                    fVerticalComp.setBounds(new Rectangle(vertBounds.x,
                                                          vertBounds.y,
                                                          vertBounds.width,
                                                          rowHeaderWidth));
                    vsb.setBounds(new Rectangle(vertBounds.x,
                                                vertBounds.y + rowHeaderWidth,
                                                vertBounds.width,
                                                vertBounds.height - rowHeaderWidth));
                }
            }
        }
    }
}
