/* Stand-in for the host's editor plug-in interfaces: only the members this program calls. */
package com.mathworks.matlab.api.editor;

import com.mathworks.matlab.api.menus.MenuBuilder;

import java.awt.Paint;

/** What a layer adds to the host's message bar: a model of its entries and a summary. */
public interface EditorMessageBarContributor {
    /** How the contributor's entries rank against the other layers'. */
    enum Priority {
        TRANSIENT
    }

    void configureModel(Editor editor);

    Object getModel();

    void contributeToContextMenu(MenuBuilder menuBuilder);

    boolean isPaintingSummary();

    Paint getSummaryPaint();

    Priority getPriority();

    String getSummaryText();

    boolean isValid();
}
