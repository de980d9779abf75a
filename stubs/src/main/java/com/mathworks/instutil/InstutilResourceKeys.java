/* Stand-in for the host's installation facts: only the members this program calls. */
package com.mathworks.instutil;

public enum InstutilResourceKeys {
    /** The installed release, as the system property "com.mathworks.instutil.release" gives it. */
    RELEASE("com.mathworks.instutil.release");

    private final String fProperty;

    InstutilResourceKeys(String property) {
        fProperty = property;
    }

    /** The value, or "unreleased" when no installation gives one. */
    public String getString() {
        return System.getProperty(fProperty, "unreleased");
    }
}
