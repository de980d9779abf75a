package com.mathworks.widgets.datamodel;

import com.mathworks.widgets.Dialogs;

import java.awt.Component;
import java.io.File;

/**
 * The dialogs a file backing store shows while it saves: the choice of a file, and the question
 * what to do with a file that is read-only. A caller may put in its own, e.g. to answer without
 * showing anything.
 */
public interface DialogProvider {
    /** The file chosen to save to, or null when the user cancelled. */
    File selectFile(Component parent, String dialogTitle);

    Dialogs.Option showOverwriteSaveAsCancel(Component parent, File saveTo, String title);
}
