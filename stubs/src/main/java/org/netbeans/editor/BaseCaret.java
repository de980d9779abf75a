/* Stand-in for the old editor library (org.netbeans.editor): only the members this program calls. */
package org.netbeans.editor;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.event.ChangeListener;
import javax.swing.text.Caret;
import javax.swing.text.DefaultCaret;
import javax.swing.text.JTextComponent;

/**
 * The caret of the library's text components; the selection shows also without focus. Like the
 * library's, it is no Swing DefaultCaret: it listens to its component's focus and mouse itself and
 * hands the caret's work (dot and mark, painting, blinking, the selection highlight) to one.
 */
public class BaseCaret implements Caret, FocusListener, MouseListener, MouseMotionListener {
    /** The component the caret is installed in. */
    protected JTextComponent component;

    private final Swing fSwing = new Swing();

    public BaseCaret() {
        fSwing.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
    }

    /** The Swing caret that does the work; its own mouse and focus handling goes through ours. */
    private static final class Swing extends DefaultCaret {
    }

    protected JTextComponent getComponent() {
        return component;
    }

    public void install(JTextComponent c) {
        component = c;
        fSwing.install(c);
        c.removeFocusListener(fSwing);
        c.removeMouseListener(fSwing);
        c.removeMouseMotionListener(fSwing);
        c.addFocusListener(this);
        c.addMouseListener(this);
        c.addMouseMotionListener(this);
    }

    public void deinstall(JTextComponent c) {
        c.removeFocusListener(this);
        c.removeMouseListener(this);
        c.removeMouseMotionListener(this);
        fSwing.deinstall(c);
        component = null;
    }

    public void paint(Graphics g) {
        fSwing.paint(g);
    }

    public void addChangeListener(ChangeListener l) {
        fSwing.addChangeListener(l);
    }

    public void removeChangeListener(ChangeListener l) {
        fSwing.removeChangeListener(l);
    }

    public boolean isVisible() {
        return fSwing.isVisible();
    }

    public void setVisible(boolean v) {
        fSwing.setVisible(v);
    }

    /** A selection shows whenever there is one, with or without the focus. */
    public boolean isSelectionVisible() {
        return getDot() != getMark();
    }

    public void setSelectionVisible(boolean v) {
        fSwing.setSelectionVisible(v);
    }

    public void setMagicCaretPosition(Point p) {
        fSwing.setMagicCaretPosition(p);
    }

    public Point getMagicCaretPosition() {
        return fSwing.getMagicCaretPosition();
    }

    public void setBlinkRate(int rate) {
        fSwing.setBlinkRate(rate);
    }

    public int getBlinkRate() {
        return fSwing.getBlinkRate();
    }

    public int getDot() {
        return fSwing.getDot();
    }

    public int getMark() {
        return fSwing.getMark();
    }

    public void setDot(int dot) {
        fSwing.setDot(dot);
    }

    public void moveDot(int dot) {
        fSwing.moveDot(dot);
    }

    public void focusGained(FocusEvent e) {
        fSwing.focusGained(e);
    }

    public void focusLost(FocusEvent e) {
        fSwing.focusLost(e);
    }

    public void mouseClicked(MouseEvent e) {
        fSwing.mouseClicked(e);
    }

    public void mousePressed(MouseEvent e) {
        fSwing.mousePressed(e);
    }

    public void mouseReleased(MouseEvent e) {
        fSwing.mouseReleased(e);
    }

    public void mouseEntered(MouseEvent e) {
        fSwing.mouseEntered(e);
    }

    public void mouseExited(MouseEvent e) {
        fSwing.mouseExited(e);
    }

    public void mouseDragged(MouseEvent e) {
        fSwing.mouseDragged(e);
    }

    public void mouseMoved(MouseEvent e) {
        fSwing.mouseMoved(e);
    }
}
