package com.mathworks.widgets.tooltip;

import com.jidesoft.popup.JidePopup;
import com.jidesoft.tooltip.BalloonTip;
import com.mathworks.mwswing.MJUtilities;

import java.awt.Component;
import java.util.Vector;

import javax.swing.event.PopupMenuListener;

/**
 * This class ensures that JIDE gets initialized before the balloon tip is used.
 */
class MBalloonTip extends BalloonTip {
  static { MJUtilities.initJIDE(); }

  private Vector<PopupMenuListener> fPopupListeners = new Vector<PopupMenuListener>();

  MBalloonTip(Component c) { super(c); }

  void addPopupMenuListener(PopupMenuListener ppListener) { fPopupListeners.add(ppListener); }
  void removePopupMenuListener(PopupMenuListener ppListener) { fPopupListeners.remove(ppListener); }

  /** This is just the balloontip customizePopup() with an additional
   * loop to install the listeners. 
   */
  @Override
  protected void customizePopup(final JidePopup popup)
  {
    // Listeners are added to each popup as it is customized, so removing one affects only popups
    // created later.
    super.customizePopup(popup);

    // Install the listeners on the popup as it is customized.
    for (int i = 0; i < fPopupListeners.size(); i++) {
      popup.addPopupMenuListener(fPopupListeners.elementAt(i));
    }
  }
}
