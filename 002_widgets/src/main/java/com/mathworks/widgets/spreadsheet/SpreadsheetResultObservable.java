package com.mathworks.widgets.spreadsheet;

import java.util.Observable;

/** Tells the observers that registered with it the result of a spreadsheet operation. */
public class SpreadsheetResultObservable extends Observable {
    /** Gives the observers the result message. */
    public void notifyRegisteredObservers(String result) {
        setChanged();
        notifyObservers(result);
    }
}
