/* Stand-in for the old editor library (org.netbeans.editor): only the members this program calls. */
package org.netbeans.editor;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/** Shows a popup component (completion, tooltip) above a text component, in its layered pane. */
public class PopupManager {
    private final JTextComponent fTextComponent;
    private JComponent fPopup;

    public PopupManager(JTextComponent textComponent) {
        fTextComponent = textComponent;
    }

    public JTextComponent getTextComponent() {
        return fTextComponent;
    }

    /** Shows the popup at the given bounds in the text component's coordinates, or hides it for null. */
    public void install(JComponent popup, java.awt.Rectangle bounds) {
        uninstall(fPopup);
        JLayeredPane lp = fTextComponent.getRootPane() == null ? null : fTextComponent.getRootPane().getLayeredPane();
        if (popup == null || lp == null) {
            return;
        }
        fPopup = popup;
        java.awt.Rectangle r = SwingUtilities.convertRectangle(fTextComponent, bounds, lp);
        popup.setBounds(r);
        lp.add(popup, JLayeredPane.POPUP_LAYER, 0);
        popup.setVisible(true);
    }

    public void uninstall(JComponent popup) {
        if (popup != null && popup.getParent() != null) {
            java.awt.Container parent = popup.getParent();
            parent.remove(popup);
            parent.repaint();
        }
        if (popup == fPopup) {
            fPopup = null;
        }
    }
}
