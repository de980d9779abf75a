package com.mathworks.widgets.text;

import java.awt.Point;

import javax.swing.text.BadLocationException;

/** A syntax text pane as seen on the screen: the text offset nearest to a point. */
public interface STPViewInterface {
    int getPosFromPoint(Point point) throws BadLocationException;
}
