/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import com.jidesoft.plaf.LookAndFeelFactory;
import com.mathworks.services.binding.MatlabKeyBindings;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public final class MJUtilities {
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mwswing.resources.RES_MWSwing");
    private static boolean sJideInitialized;

    private MJUtilities() {
    }

    /** Installs the UI defaults that the JIDE components need, once. */
    public static synchronized void initJIDE() {
        if (!sJideInitialized) {
            LookAndFeelFactory.installJideExtension();
            sJideInitialized = true;
        }
    }

    /** The desktop's caret blink rate in milliseconds. */
    public static int getCaretBlinkRate() {
        Object rate = javax.swing.UIManager.get("TextPane.caretBlinkRate");
        return rate instanceof Integer ? (Integer) rate : 500;
    }

    /** True while the desktop runs a high-contrast theme. */
    public static boolean isHighContrast() {
        return Boolean.TRUE.equals(Toolkit.getDefaultToolkit().getDesktopProperty("win.highContrast.on"));
    }

    /** The Macintosh popup trigger (such as a control-click); false elsewhere. */
    public static boolean isMacintoshPopupTrigger(java.awt.event.MouseEvent event) {
        return com.mathworks.util.PlatformInfo.isMacintosh() && event.isPopupTrigger();
    }

    /**
     * Applies to the selection a click whose press was held back until its release: control
     * toggles the row, shift selects from the anchor to it, a plain click selects it alone.
     */
    public static void handleMouseReleased(java.awt.event.MouseEvent event, int index,
                                           javax.swing.ListSelectionModel selection) {
        if (event.isControlDown() || event.isMetaDown()) {
            if (selection.isSelectedIndex(index)) {
                selection.removeSelectionInterval(index, index);
            } else {
                selection.addSelectionInterval(index, index);
            }
        } else if (event.isShiftDown() && selection.getAnchorSelectionIndex() >= 0) {
            selection.setSelectionInterval(selection.getAnchorSelectionIndex(), index);
        } else {
            selection.setSelectionInterval(index, index);
        }
    }

    /** Runs the code at once on the event dispatch thread, else queues it there. */
    public static void runOnEventDispatchThread(Runnable code) {
        if (SwingUtilities.isEventDispatchThread()) {
            code.run();
        } else {
            SwingUtilities.invokeLater(code);
        }
    }

    /** Removes the '&' that marks a mnemonic: "Save &As" gives "Save As", and "&&" gives "&". */
    /**
     * The text without its mnemonic: a bracketed mnemonic such as the " (&amp;F)" of "File (&amp;F)"
     * goes whole, else the marker goes as in exciseMnemonic.
     */
    public static String exciseBracketMnemonic(String text) {
        return text == null ? null : exciseMnemonic(text.replaceAll("\\s*\\(&.\\)", ""));
    }

    public static String exciseMnemonic(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder result = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '&' && i + 1 < text.length()) {
                c = text.charAt(++i);
            }
            result.append(c);
        }
        return result.toString();
    }

    /**
     * The host applies its key binding set of the given context to the component. This stand-in
     * has no binding sets, so the component keeps its own Swing bindings.
     */
    public static void registerWithKeyBindingManager(JComponent component, MatlabKeyBindings manager,
                                                     String context) {
    }

    /** The host's own text of the given key, such as the labels of common buttons. */
    public static String intlString(String key) {
        return BUNDLE.getString(key);
    }

    /** Whether the mouse event follows the popup trigger, such as the release of a right click. */
    public static boolean isPopupSuccesor(java.awt.event.MouseEvent event) {
        return SwingUtilities.isRightMouseButton(event) || isMacintoshPopupTrigger(event);
    }

    /**
     * Lets go of what a component that is no longer needed holds: its action, its listeners, and
     * those of its children.
     */
    public static void dispose(java.awt.Component component) {
        if (component instanceof javax.swing.AbstractButton) {
            ((javax.swing.AbstractButton) component).setAction(null);
        }
        for (java.awt.event.MouseListener listener : component.getMouseListeners()) {
            component.removeMouseListener(listener);
        }
        for (java.awt.event.MouseMotionListener listener : component.getMouseMotionListeners()) {
            component.removeMouseMotionListener(listener);
        }
        if (component instanceof java.awt.Container) {
            for (java.awt.Component child : ((java.awt.Container) component).getComponents()) {
                dispose(child);
            }
        }
    }

    /** The bounds of the main screen less its task bars and menu bars. */
    public static Rectangle getScreenBounds() {
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
    }
}
