package com.mathworks.widgets.text;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.rules.ExternalResource;

/** Points the preferences at a new empty folder for one test. */
public class PrefsFolder extends ExternalResource {
    private File fDir;
    private String fBefore;

    @Override
    protected void before() throws IOException {
        fBefore = System.getProperty("com.mathworks.services.prefsdir");
        fDir = Files.createTempDirectory("prefs").toFile();
        System.setProperty("com.mathworks.services.prefsdir", fDir.getPath());
    }

    @Override
    protected void after() {
        if (fBefore == null) {
            System.clearProperty("com.mathworks.services.prefsdir");
        } else {
            System.setProperty("com.mathworks.services.prefsdir", fBefore);
        }
    }

    public File getFolder() {
        return fDir;
    }
}
