package com.mathworks.widgets.desk;

import java.util.ArrayList;
import java.util.List;

/**
 * The desktop: the frames that hold its clients and groups, and what they share.
 */
public class Desktop {
    private final List<DTFrame> fFrames = new ArrayList<DTFrame>();

    /** The actions bound to their key strokes in every frame of this desktop. */
    final DTActionManager fActionManager = new DTActionManager(this);

    /** The frames of this desktop, in the order they were made. */
    List<DTFrame> getFrames() {
        return fFrames;
    }

    void addFrame(DTFrame frame) {
        fFrames.add(frame);
        fActionManager.addActionsToFrame(frame);
    }

    void removeFrame(DTFrame frame) {
        if (fFrames.remove(frame)) {
            fActionManager.removeActionsFromFrame(frame);
        }
    }
}
