package com.mathworks.widgets.find;

/**
 * An action of the find dialog's buttons, run on the client of the selected look-in with the
 * current settings.
 */
interface FindRunnable {
    void run(FindClientInterface client, FindEvent event);
}
