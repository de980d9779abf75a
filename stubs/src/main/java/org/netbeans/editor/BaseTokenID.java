/* Stand-in for the old editor library (org.netbeans.editor): only the members this program calls. */
package org.netbeans.editor;

public class BaseTokenID implements TokenID {
    private final String fName;
    private final int fNumericID;
    private final TokenCategory fCategory;

    public BaseTokenID(String name) {
        this(name, 0, null);
    }

    public BaseTokenID(String name, int numericID) {
        this(name, numericID, null);
    }

    public BaseTokenID(String name, TokenCategory category) {
        this(name, 0, category);
    }

    public BaseTokenID(String name, int numericID, TokenCategory category) {
        fName = name;
        fNumericID = numericID;
        fCategory = category;
    }

    public String getName() {
        return fName;
    }

    public int getNumericID() {
        return fNumericID;
    }

    public TokenCategory getCategory() {
        return fCategory;
    }

    public String toString() {
        return fName;
    }
}
