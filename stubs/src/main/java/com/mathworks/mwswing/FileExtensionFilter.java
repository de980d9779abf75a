/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/** A file chooser filter that accepts folders and files with one of its extensions, in any case. */
public class FileExtensionFilter extends FileFilter {
    private final String fDescription;
    private final String[] fExtensions;

    /** Extensions are given without their dot, e.g. "m". */
    public FileExtensionFilter(String description, String... extensions) {
        fDescription = description;
        fExtensions = extensions.clone();
    }

    public boolean accept(File file) {
        if (file.isDirectory()) {
            return true;
        }
        String name = file.getName();
        for (String extension : fExtensions) {
            if (name.toLowerCase().endsWith("." + extension.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    public String getDescription() {
        return fDescription;
    }
}
