/* Stand-in for the host's older AWT toolkit: only the members this program calls. It shows the
 * label alone; the image is not drawn. */
package com.mathworks.mwt.table;

/** A table cell value: the name of an image resource and a label shown beside it. */
public class LabeledImageResource {
    private final String fLabel;

    public LabeledImageResource(String imageName, String label) {
        fLabel = label;
    }

    public String getLabel() {
        return fLabel;
    }

    @Override
    public String toString() {
        return fLabel;
    }
}
