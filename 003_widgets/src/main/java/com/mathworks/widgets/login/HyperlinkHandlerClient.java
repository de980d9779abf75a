/*
 * Callback that receives error messages from failed hyperlink opening as plain text.
 */
package com.mathworks.widgets.login;

public interface HyperlinkHandlerClient {
    void handleError(String message);
}
