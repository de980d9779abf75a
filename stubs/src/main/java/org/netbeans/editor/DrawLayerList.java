/* Stand-in for the old editor library (org.netbeans.editor): only the members this program calls. */
package org.netbeans.editor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Draw layers by name, lowest visibility first: those of a document, and those of an EditorUI. */
final class DrawLayerList {
    private final List<DrawLayer> fLayers = new ArrayList<>();
    private final Map<DrawLayer, Integer> fVisibility = new HashMap<>();

    /** Adds a layer that painting and printing apply above those of lower visibility. */
    synchronized boolean add(DrawLayer layer, int visibility) {
        if (find(layer.getName()) != null) {
            return false;
        }
        fVisibility.put(layer, visibility);
        fLayers.add(layer);
        fLayers.sort((a, b) -> Integer.compare(fVisibility.get(a), fVisibility.get(b)));
        return true;
    }

    synchronized DrawLayer find(String layerName) {
        for (DrawLayer l : fLayers) {
            if (l.getName().equals(layerName)) {
                return l;
            }
        }
        return null;
    }

    /** Takes out the layer of that name, and gives it, or null when there is none. */
    synchronized DrawLayer remove(String layerName) {
        DrawLayer layer = find(layerName);
        if (layer != null) {
            fLayers.remove(layer);
            fVisibility.remove(layer);
        }
        return layer;
    }

    synchronized DrawLayer[] toArray() {
        return fLayers.toArray(new DrawLayer[0]);
    }

    /** The layers of this list and the other, lowest visibility first. */
    DrawLayer[] with(DrawLayerList other) {
        DrawLayerList all = new DrawLayerList();
        for (DrawLayerList list : new DrawLayerList[] {this, other}) {
            synchronized (list) {
                list.fLayers.forEach(l -> all.add(l, list.fVisibility.get(l)));
            }
        }
        return all.toArray();
    }
}
