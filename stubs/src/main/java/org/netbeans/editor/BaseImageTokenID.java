/* Stand-in for the old editor library (org.netbeans.editor): only the members this program calls. */
package org.netbeans.editor;

/** A token id whose tokens always have the same text, its image. */
public class BaseImageTokenID extends BaseTokenID {
    private final String fImage;

    public BaseImageTokenID(String name, int numericID, TokenCategory category, String image) {
        super(name, numericID, category);
        fImage = image;
    }

    /** A token id whose image is its name. */
    public BaseImageTokenID(String name, int numericID, TokenCategory category) {
        this(name, numericID, category, name);
    }

    public BaseImageTokenID(String name, int numericID, String image) {
        this(name, numericID, null, image);
    }

    public String getImage() {
        return fImage;
    }
}
