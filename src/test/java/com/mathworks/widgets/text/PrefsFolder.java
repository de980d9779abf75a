package com.mathworks.widgets.text;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.rules.ExternalResource;

/** Points the preferences at a new empty folder for one test. */
public class PrefsFolder extends ExternalResource {
    private File fDir;

    @Override
    protected void before() throws IOException {
        fDir = Files.createTempDirectory("prefs").toFile();
        System.setProperty("com.mathworks.services.prefsdir", fDir.getPath());
    }

    @Override
    protected void after() {
        System.clearProperty("com.mathworks.services.prefsdir");
    }

    public File getFolder() {
        return fDir;
    }
}
