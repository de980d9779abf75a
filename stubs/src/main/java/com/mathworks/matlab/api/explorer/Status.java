/* Stand-in for the host's file explorer interfaces: only the members this program calls. */
package com.mathworks.matlab.api.explorer;

/** The state of work that an operation started, maybe still running. */
public interface Status {
    /** What the work is called, or null for work not worth showing. */
    String getLabel();

    /** Whether the work is long enough to show a wait cursor. */
    boolean isHeavy();

    /** Runs the code once the work has completed or was cancelled. */
    void addCompletionOrCancellationRunnable(Runnable runnable);
}
