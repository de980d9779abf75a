package com.mathworks.widgets.find;

import java.util.List;

/**
 * Told when a client registers its look-ins with {@link FindClientRegistry}, or unregisters (then
 * the list is empty).
 */
interface FindClientRegistryListener {
    void lookinsChanged(FindClientInterface client, List<LookinItem> lookins);
}
