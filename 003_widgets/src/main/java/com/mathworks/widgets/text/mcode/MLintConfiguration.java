package com.mathworks.widgets.text.mcode;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Which code analyzer messages are turned on or off, by message tag, beside their defaults. The
 * analyzer is handed these settings as text: one "tag=on" or "tag=off" line a message.
 */
public final class MLintConfiguration {
    private final Map<String, Boolean> fEnabledByTag = new LinkedHashMap<String, Boolean>();

    private MLintConfiguration() {
    }

    /** A configuration that leaves every message at its default. */
    public static MLintConfiguration createEmpty() {
        return new MLintConfiguration();
    }

    public String getMessagesAsString() {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, Boolean> entry : fEnabledByTag.entrySet()) {
            text.append(entry.getKey()).append(entry.getValue() ? "=on\n" : "=off\n");
        }
        return text.toString();
    }
}
