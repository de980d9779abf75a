package com.mathworks.widgets.text.cplusplus;

/** The C/C++ kit of the C++ content type. */
public class DefaultCCKit extends CCKit {
    @Override
    public String getContentType() {
        return "text/x-c++";
    }
}
