/* Stand-in for the host's older AWT toolkit: only the members this program calls. */
package com.mathworks.mwt;

import java.awt.Checkbox;

/** A check box; inside an exclusive group it behaves as a radio button. */
public class MWCheckbox extends Checkbox {
    public MWCheckbox(String label, MWExclusiveGroup group, boolean state) {
        super(label, group, state);
    }
}
