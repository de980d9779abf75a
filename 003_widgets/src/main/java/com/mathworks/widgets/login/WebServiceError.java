/*
 * Holds the fields of one service error, each set on its own through a setter and null until then;
 * only the description can be read back.
 */
package com.mathworks.widgets.login;

/**
 * One error message the login web service returned.
 */
public class WebServiceError {

    private String fCode;
    private String fDescription;
    private String fName;
    private String fSeverity;

    public void setCode(final String code) {
        fCode = code;
    }

    /**
     * Null until setDescription has run; a later call replaces the value.
     */
    public String getDescription() {
        return fDescription;
    }

    public void setDescription(final String description) {
        fDescription = description;
    }

    public void setName(final String name) {
        fName = name;
    }

    public void setSeverity(final String severity) {
        fSeverity = severity;
    }
}
