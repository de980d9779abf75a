/*
 * Replacement for a part of JIDE's commercial tooltip library (com.jidesoft.tooltip) that jide-oss
 * lacks: only the members this program calls, on plain Swing.
 */
package com.jidesoft.tooltip;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Shape;

/** The outline of a balloon tip, with the point its arrow shows at and the room kept around its content. */
public interface BalloonShape {
    /** The outline within a balloon of the given size around content of the given size. */
    Shape createOutline(Dimension balloonSize, Dimension contentSize);

    double getEdgeDistance(Point point, BalloonTip balloonTip);

    /** Where, from the balloon's top left corner, the arrow points, for a balloon of the given size. */
    Point getHotSpot(Dimension balloonSize);

    Insets getInsets(Dimension contentSize);
}
