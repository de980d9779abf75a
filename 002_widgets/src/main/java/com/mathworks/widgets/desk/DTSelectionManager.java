package com.mathworks.widgets.desk;

/**
 * Keeps the one occupant of the desktop that is selected.
 */
class DTSelectionManager {
    private DTOccupant fSelected;

    DTOccupant getSelected() {
        return fSelected;
    }

    /** Selects the occupant, deselecting the one selected before. */
    void select(DTOccupant occupant) {
        if (fSelected != occupant) {
            DTOccupant previous = fSelected;
            fSelected = occupant;
            if (previous != null) {
                previous.setSelected(false);
            }
        }
        occupant.setSelected(true);
    }

    void clearSelection() {
        if (fSelected != null) {
            DTOccupant previous = fSelected;
            fSelected = null;
            previous.setSelected(false);
        }
    }
}
