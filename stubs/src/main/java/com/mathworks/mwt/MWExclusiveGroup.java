/* Stand-in for the host's older AWT toolkit: only the members this program calls. */
package com.mathworks.mwt;

import java.awt.CheckboxGroup;

/** A group of check boxes of which at most one is selected. */
public class MWExclusiveGroup extends CheckboxGroup {
}
