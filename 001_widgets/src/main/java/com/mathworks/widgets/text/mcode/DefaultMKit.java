package com.mathworks.widgets.text.mcode;

/** The M kit of the M content type. */
public class DefaultMKit extends MKit {
    public DefaultMKit() {
    }

    @Override
    public String getContentType() {
        return M_MIME_TYPE;
    }
}
