package com.mathworks.widgets.text;

import com.mathworks.services.Prefs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.rules.ExternalResource;

/**
 * Points the preferences at a new empty folder for one test. The values the test set are removed
 * at its end, so that the kits, which follow the preferences, have the defaults again.
 */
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
        Properties set = new Properties();
        File file = new File(fDir, "prefs.properties");
        if (file.isFile()) {
            try (InputStream in = Files.newInputStream(file.toPath())) {
                set.load(in);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        for (String key : set.stringPropertyNames()) {
            Prefs.remove(key);
        }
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
