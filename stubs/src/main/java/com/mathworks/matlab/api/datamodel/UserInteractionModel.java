/* Stand-in for the host's data model interfaces: only the members this program calls. */
package com.mathworks.matlab.api.datamodel;

/** Whether a backing store may ask the user through dialogs, and how it reports an error. */
public interface UserInteractionModel {
    boolean areDialogsAllowed();

    void communicateError(String message, String title);
}
