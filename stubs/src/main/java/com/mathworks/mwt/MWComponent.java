/* Stand-in for the host's older AWT toolkit: only the members this program calls. */
package com.mathworks.mwt;

import java.awt.Component;

/** A lightweight AWT component that its subclasses paint. */
public class MWComponent extends Component {
}
