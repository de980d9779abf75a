/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A focus listener that tells its appearance focus listeners when the component it listens to
 * gains the focus, or loses it for good (not to a popup or another window for a while).
 */
public class AppearanceFocusDispatcher implements FocusListener {
    private final List<AppearanceFocusListener> fListeners = new CopyOnWriteArrayList<AppearanceFocusListener>();

    public void addAppearanceFocusListener(AppearanceFocusListener listener) {
        fListeners.add(listener);
    }

    public void focusGained(FocusEvent event) {
        for (AppearanceFocusListener listener : fListeners) {
            listener.appearanceFocusGained(new AppearanceFocusEvent((Component) event.getSource()));
        }
    }

    public void focusLost(FocusEvent event) {
        if (!event.isTemporary()) {
            for (AppearanceFocusListener listener : fListeners) {
                listener.appearanceFocusLost(new AppearanceFocusEvent((Component) event.getSource()));
            }
        }
    }
}
