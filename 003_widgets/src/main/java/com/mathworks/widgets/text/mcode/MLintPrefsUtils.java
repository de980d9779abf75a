package com.mathworks.widgets.text.mcode;

import com.mathworks.services.PrefUtils;
import com.mathworks.services.Prefs;
import com.mathworks.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The code analyzer settings in use: the active configuration, kept in a settings file (the
 * default one in the preference folder, or one the user chose), and the list of settings files
 * used so far. Listeners hear of every change of the active configuration.
 */
final class MLintPrefsUtils {
    /** The name the default settings are shown under. */
    static final String DEFAULT_SETTINGS = "Default settings";
    static final File DEFAULT_SETTINGS_FILE = new File(Prefs.getPropertyDirectory(), "MLintDefaultSettings.txt");

    private static final String ACTIVE_CONFIGURATION_KEY = "MLintActiveConfiguration";
    private static final String CONFIGURATION_FILES_KEY = "MLintConfigurationFiles";
    private static final List<ChangeListener> LISTENERS = new CopyOnWriteArrayList<ChangeListener>();

    static {
        // The default settings file is there from the first use on, so it can be written.
        try {
            DEFAULT_SETTINGS_FILE.createNewFile();
        } catch (IOException e) {
            Log.logException(e);
        }
    }

    private MLintPrefsUtils() {
    }

    /** The preference that holds the settings files used so far, joined by the path separator. */
    static String getConfigurationFileListPrefKey() {
        return CONFIGURATION_FILES_KEY;
    }

    /** The active settings, read from their file; unreadable settings give the default ones. */
    static MLintConfiguration getActiveConfiguration() {
        File file = new File(Prefs.getStringPref(ACTIVE_CONFIGURATION_KEY, DEFAULT_SETTINGS_FILE.getPath()));
        try {
            return MLintConfiguration.load(file);
        } catch (IOException e) {
            Log.logException(e);
            return loadDefault();
        }
    }

    static boolean isDefaultConfiguration() {
        return DEFAULT_SETTINGS_FILE.equals(getActiveConfiguration().getFile());
    }

    static void useDefaultConfiguration() {
        setConfiguration(loadDefault());
    }

    /** Makes the settings of the file active, and adds it to the files used; a file that cannot be read throws. */
    static void useConfiguration(File file) throws IOException {
        setConfiguration(MLintConfiguration.load(file));
    }

    /** Makes the configuration, which has a file, the active one and tells the listeners. */
    static void setConfiguration(MLintConfiguration configuration) {
        File file = configuration.getFile();
        Prefs.setStringPref(ACTIVE_CONFIGURATION_KEY, file.getPath());
        Set<String> paths = new LinkedHashSet<String>();
        for (File used : PrefUtils.readFileList(CONFIGURATION_FILES_KEY, false)) {
            paths.add(used.getPath());
        }
        paths.add(file.getPath());
        Prefs.setStringPref(CONFIGURATION_FILES_KEY, String.join(File.pathSeparator, paths));
        ChangeEvent event = new ChangeEvent(configuration);
        for (ChangeListener listener : LISTENERS) {
            listener.stateChanged(event);
        }
    }

    static void addConfigurationListener(ChangeListener listener) {
        LISTENERS.add(listener);
    }

    static void removeConfigurationListener(ChangeListener listener) {
        LISTENERS.remove(listener);
    }

    /** The default settings; where their file cannot be read, none, to be saved over it. */
    private static MLintConfiguration loadDefault() {
        try {
            return MLintConfiguration.load(DEFAULT_SETTINGS_FILE);
        } catch (IOException e) {
            Log.logException(e);
            return new MLintConfiguration(DEFAULT_SETTINGS_FILE);
        }
    }
}
