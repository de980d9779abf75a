package com.mathworks.widgets.text.mcode;

import com.mathworks.matlab.api.editor.EditorLayerProvider;
import com.mathworks.util.ImplementorsCacheFactory;
import com.mathworks.widgets.text.MWEditorUI;

import java.util.Collection;

/**
 * Editor UI class that provides MATLAB specific editor layers that
 * are available in the OSGi runtime.
 */
public class MEditorUI extends MWEditorUI {

    /**
     * Source of layer providers. It can be replaced to supply layers other than those found at
     * runtime.
     */
    public interface EditorLayerProviderContributor {
        Collection<EditorLayerProvider> getContributors();
    }

    private static class OSGiEditorLayerProviderContributor implements EditorLayerProviderContributor {
        @Override
        public Collection<EditorLayerProvider> getContributors() {
            // Looks up every registered EditorLayerProvider implementor through
            // ImplementorsCacheFactory.
            return ImplementorsCacheFactory.getInstance().getImplementors(EditorLayerProvider.class);
        }
    }

    private static final boolean DEFAULT_SHOW_CODEFOLDINGUI = false;

    public MEditorUI() {
        this(DEFAULT_SHOW_CODEFOLDINGUI, new OSGiEditorLayerProviderContributor());
    }

    public MEditorUI(boolean showCodeFoldingUI) {
        this(showCodeFoldingUI, new OSGiEditorLayerProviderContributor());
    }

    /**
     * Creates the UI with the layers of the given contributor that do not require an editor.
     */
    public MEditorUI(boolean showCodeFoldingUI, EditorLayerProviderContributor additionalLayers) {
        super(showCodeFoldingUI);

        for (EditorLayerProvider contributor : additionalLayers.getContributors()) {
            // Only providers that do not need an editor get a layer here. The others are skipped
            // entirely.
            if (!contributor.requiresEditor()) {
                addLayer(contributor.createEditorLayer());
            }
        }
    }

    @Override
    public void cleanup() {
        // Drops the cached tree for this document, so MTreeBaseDocumentCache does not keep it
        // after the UI is cleaned up.
        MTreeBaseDocumentCache.removeFromCache(getDocument());
        super.cleanup();
    }
}
