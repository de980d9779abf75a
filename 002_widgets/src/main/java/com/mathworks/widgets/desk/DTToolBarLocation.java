package com.mathworks.widgets.desk;

/**
 * Where a tool bar of the desktop can be.
 */
final class DTToolBarLocation {
    /** The regions of a frame that a tool bar can be in. */
    enum Region {
        /** In the toolstrip, at the end of its tab titles. */
        TOOLSTRIP,
        /** Under the toolstrip. */
        BELOW_TOOLSTRIP
    }

    private DTToolBarLocation() {
    }
}
