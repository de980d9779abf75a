package com.mathworks.widgets.text.mcode;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Which code analyzer messages are turned on or off, by message tag (and whole categories, as
 * "*" and the category tag), where that differs from their defaults. The analyzer is handed these
 * settings as text, one "tag=on" or "tag=off" line each, which is also how a settings file keeps
 * them.
 */
public final class MLintConfiguration {
    private final Map<String, Boolean> fEnabledByTag = new LinkedHashMap<String, Boolean>();
    private final File fFile;

    MLintConfiguration(File file) {
        fFile = file;
    }

    /** A configuration that leaves every message at its default, kept in no file. */
    public static MLintConfiguration createEmpty() {
        return new MLintConfiguration(null);
    }

    /** The configuration a settings file holds; one that does not exist yet holds no settings. */
    static MLintConfiguration load(File file) throws IOException {
        MLintConfiguration configuration = new MLintConfiguration(file);
        if (file.exists()) {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                int equals = line.lastIndexOf('=');
                if (equals <= 0 || !line.endsWith("=on") && !line.endsWith("=off")) {
                    throw new IOException("Not a code analyzer setting: \"" + line + "\" in " + file);
                }
                configuration.fEnabledByTag.put(line.substring(0, equals), line.endsWith("=on"));
            }
        }
        return configuration;
    }

    public File getFile() {
        return fFile;
    }

    /** Whether the settings cannot be saved: they are kept in no file, or in one not writable. */
    public boolean isReadOnly() {
        return fFile == null || !fFile.canWrite();
    }

    public String getMessagesAsString() {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, Boolean> entry : fEnabledByTag.entrySet()) {
            text.append(entry.getKey()).append(entry.getValue() ? "=on\n" : "=off\n");
        }
        return text.toString();
    }

    /** Turns the message off; a message that is off by default keeps no setting. */
    public void disableMessage(String tag, boolean enabledByDefault) {
        if (enabledByDefault) {
            fEnabledByTag.put(tag, false);
        } else {
            fEnabledByTag.remove(tag);
        }
    }

    /** Turns a whole category of messages on or off, saving the file at once when asked. */
    public void setCategoryEnabled(String category, boolean enabled, boolean saveNow) throws IOException {
        fEnabledByTag.put("*" + category, enabled);
        if (saveNow) {
            save();
        }
    }

    /** Writes the settings to this configuration's file. */
    public void save() throws IOException {
        Files.write(fFile.toPath(), getMessagesAsString().getBytes(StandardCharsets.UTF_8));
    }
}
