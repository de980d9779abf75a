/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;

import javax.swing.JComponent;
import javax.swing.JDialog;

/** Undecorated dialogs whose background is see-through where the screen supports that. */
public final class TransparentWindowFactory {
    private TransparentWindowFactory() {
    }

    public static boolean isTransparencySupported() {
        return !GraphicsEnvironment.isHeadless() && GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
                .isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.PERPIXEL_TRANSLUCENT);
    }

    public static JDialog createTransparentDialog(Frame owner) {
        return transparent(new JDialog(owner));
    }

    public static JDialog createTransparentDialog(Dialog owner) {
        return transparent(new JDialog(owner));
    }

    private static JDialog transparent(JDialog dialog) {
        dialog.setUndecorated(true);
        if (isTransparencySupported()) {
            dialog.setBackground(new Color(0, 0, 0, 0));
            ((JComponent) dialog.getContentPane()).setOpaque(false);
        }
        return dialog;
    }
}
