/* Stand-in for the host's toolstrip library: only the members this program calls. */
package com.mathworks.toolstrip;

/** A tab of the toolstrip. */
public class ToolstripTab {
}
