package com.mathworks.widgets.text.xml;

/** The XML kit of the XML content type. */
public class DefaultXMLKit extends XMLKit {
    @Override
    public String getContentType() {
        return XML_MIME_TYPE;
    }
}
