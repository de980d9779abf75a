/* Stand-in for the old editor library (org.netbeans.editor): only the members this program calls. */
package org.netbeans.editor;

public class BaseTokenCategory implements TokenCategory {
    private final String fName;
    private final int fNumericID;

    public BaseTokenCategory(String name) {
        this(name, 0);
    }

    public BaseTokenCategory(String name, int numericID) {
        fName = name;
        fNumericID = numericID;
    }

    public String getName() {
        return fName;
    }

    public int getNumericID() {
        return fNumericID;
    }

    public String toString() {
        return fName;
    }
}
