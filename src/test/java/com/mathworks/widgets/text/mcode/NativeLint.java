package com.mathworks.widgets.text.mcode;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/** Does the native analyzer's part for tests: makes its messages through their private constructors. */
final class NativeLint {
    private NativeLint() {
    }

    /** A message on a one-based line and columns; severity above 1 is an error. */
    static MLint.Message message(String text, String tag, int line, int startColumn, int endColumn, int severity) {
        try {
            Constructor<MLint.Message> make = MLint.Message.class.getDeclaredConstructor(String.class, String.class,
                    int.class, int.class, int.class, int.class);
            make.setAccessible(true);
            return make.newInstance(text, tag, line, startColumn, endColumn, severity);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The message, with a fix that puts the replacement in place of the columns of its line (one
     * based, the end one included; an end before the start inserts after the start column).
     */
    static MLint.Message withFix(MLint.Message message, String fixText, int startColumn, int endColumn, String replacement) {
        try {
            Method describe = MLint.Message.class.getDeclaredMethod("setAutoFixMessage", String.class);
            describe.setAccessible(true);
            describe.invoke(message, fixText);
            Constructor<MLint.AutoFixChange> change = MLint.AutoFixChange.class.getDeclaredConstructor(int.class,
                    int.class, int.class, int.class, String.class);
            change.setAccessible(true);
            Method add = MLint.Message.class.getDeclaredMethod("addAutoFixChange", MLint.AutoFixChange.class);
            add.setAccessible(true);
            add.invoke(message, change.newInstance(message.getLineNumber(), startColumn, message.getLineNumber(),
                    endColumn, replacement));
            return message;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
