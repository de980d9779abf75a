package com.mathworks.widgets.find;

import java.util.List;

/**
 * Told when a client registers its look-ins with {@link FindClientRegistry}, or unregisters, with
 * all the look-ins the client then holds (an empty list once it holds none).
 */
interface FindClientRegistryListener {
    void lookinsChanged(FindClientInterface client, List<LookinItem> lookins);
}
