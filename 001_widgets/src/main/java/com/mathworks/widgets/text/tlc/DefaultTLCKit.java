/*
 * Concrete TLC kit that only supplies TLC_MIME_TYPE as its content type.
 */
package com.mathworks.widgets.text.tlc;

public class DefaultTLCKit extends TLCKit {

    public DefaultTLCKit() {
    }

    @Override
    public String getContentType() {
        return TLCKit.TLC_MIME_TYPE;
    }
}
