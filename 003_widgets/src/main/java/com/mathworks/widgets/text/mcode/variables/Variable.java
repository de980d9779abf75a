package com.mathworks.widgets.text.mcode.variables;

import java.util.List;

import javax.swing.text.Position;

/**
 * A variable of M code at one of its instances: its name there, where that instance starts, and
 * where its other instances (in the same function) start. The positions move with the text.
 */
public final class Variable {
    private final String fText;
    private final Position fStart;
    private final String fOldName;
    private final List<Position> fOtherInstances;

    /**
     * @param oldName the name the other instances hold: the text, except while a rename has
     *                changed this instance and not yet the others
     */
    Variable(String text, Position start, String oldName, List<Position> otherInstances) {
        fText = text;
        fStart = start;
        fOldName = oldName;
        fOtherInstances = otherInstances;
    }

    public String getText() {
        return fText;
    }

    public int getStartPosition() {
        return fStart.getOffset();
    }

    public String getOldName() {
        return fOldName;
    }

    public List<Position> getOtherInstances() {
        return fOtherInstances;
    }
}
