package com.mathworks.widgets.text.plain;

/** The plain text kit of the plain text content type. */
public class DefaultPlainKit extends PlainKit {
    public DefaultPlainKit() {
    }

    @Override
    public String getContentType() {
        return PLAIN_MIME_TYPE;
    }
}
