package com.mathworks.widgets.text;

import com.mathworks.mwswing.MJPopupMenu;

/** A syntax text pane that has its own context menu. */
public interface STPBaseModelInterface {
    MJPopupMenu getContextMenu();
}
