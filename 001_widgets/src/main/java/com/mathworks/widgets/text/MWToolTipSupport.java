package com.mathworks.widgets.text;

import org.netbeans.editor.ext.ToolTipSupport;

/** The tooltips of an MW editor. */
public class MWToolTipSupport extends ToolTipSupport {
    public MWToolTipSupport(MWEditorUI editorUI) {
        super(editorUI);
    }
}
