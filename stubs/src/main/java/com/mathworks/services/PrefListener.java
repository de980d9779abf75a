/* Stand-in for the host's preference services: only the members this program calls. */
package com.mathworks.services;

import java.util.EventListener;

public interface PrefListener extends EventListener {
    void prefChanged(PrefEvent event);
}
