/*
 * Shows a Browseable hierarchy as an expandable tree. The constructor installs a BrowserTreeData
 * model built on the given root and then fills it. main opens a frame that browses the full object
 * registry.
 */
package com.mathworks.widgets;

import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWTreeView;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.services.Browseable;
import com.mathworks.services.ObjectRegistry;

import java.awt.BorderLayout;

public class Browser extends MWTreeView {
    public Browser(Browseable root) {
        BrowserTreeData data = new BrowserTreeData(this, root);
        setTreeData(data);
        // The first rows are added only after setTreeData has attached the model to this view.
        data.populate();
    }
    /** Demo Browser */
    public static void main(String[] args) {
        MWFrame frame = new MWFrame("Test Browser");
        final Browser browser = new Browser(ObjectRegistry.getFullRegistry());
        frame.add(browser, BorderLayout.CENTER);
        frame.setBounds(50, 50, 300, 400);
        frame.addWindowListener(new MWWindowActivater(browser));
        frame.setVisible(true);
    }
}
