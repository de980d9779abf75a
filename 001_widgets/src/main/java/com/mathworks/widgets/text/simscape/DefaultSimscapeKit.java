/*
 * Concrete Simscape kit whose only addition is reporting SIMSCAPE_MIME_TYPE as its content type.
 */
package com.mathworks.widgets.text.simscape;

public final class DefaultSimscapeKit extends SimscapeKit {

    @Override
    public String getContentType() {
        return SIMSCAPE_MIME_TYPE;
    }
}
