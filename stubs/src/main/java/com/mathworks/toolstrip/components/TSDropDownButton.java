/* Stand-in for the host's toolstrip library: only the members this program calls. */
package com.mathworks.toolstrip.components;

import com.mathworks.toolstrip.components.popups.PopupList;

import java.util.function.Supplier;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPopupMenu;

/** A tool that drops down a list of choices, made anew each time it drops down. */
public class TSDropDownButton extends JButton {
    private final Supplier<PopupList> fList;

    public TSDropDownButton(String text, Icon icon, Supplier<PopupList> list) {
        super(text, icon);
        fList = list;
        addActionListener(e -> {
            JPopupMenu popup = new JPopupMenu();
            popup.add(getPopupList());
            popup.show(this, 0, getHeight());
        });
    }

    /** The list as it drops down now. */
    public PopupList getPopupList() {
        return fList.get();
    }
}
