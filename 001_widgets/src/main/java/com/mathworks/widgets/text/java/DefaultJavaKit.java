package com.mathworks.widgets.text.java;

/** The Java kit of the Java content type. */
public class DefaultJavaKit extends JavaKit {
    @Override
    public String getContentType() {
        return JAVA_MIME_TYPE;
    }
}
