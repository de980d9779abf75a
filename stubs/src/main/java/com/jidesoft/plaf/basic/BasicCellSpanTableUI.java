/*
 * Replacement for a part of JIDE's commercial grid library that jide-oss lacks: only the members
 * this program calls, on plain Swing.
 */
package com.jidesoft.plaf.basic;

import com.jidesoft.plaf.TableUIDelegate;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicTableUI;

/** The UI of a cell span table: paints through the delegate that createUIDelegate gives. */
public class BasicCellSpanTableUI extends BasicTableUI {
    private TableUIDelegate fDelegate;

    @Override
    public void installUI(JComponent c) {
        super.installUI(c);
        fDelegate = createUIDelegate();
    }

    protected TableUIDelegate createUIDelegate() {
        return new BasicCellSpanTableUIDelegate(table, rendererPane);
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        fDelegate.paint(g, c);
    }
}
