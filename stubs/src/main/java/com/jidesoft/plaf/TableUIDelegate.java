/*
 * Replacement for a part of JIDE's commercial grid library that jide-oss lacks: only the members
 * this program calls, on plain Swing.
 */
package com.jidesoft.plaf;

import java.awt.Graphics;

import javax.swing.JComponent;

/** Paints a table for its UI. */
public interface TableUIDelegate {
    void paint(Graphics g, JComponent c);
}
