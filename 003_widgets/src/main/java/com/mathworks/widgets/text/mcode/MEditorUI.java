/*
 * Attaches MLint analysis to an M-code text editor and removes it again. The decorator supplies a
 * right-hand panel, underlines and tooltip messages, and a non-null fDecorator is the only sign
 * that it is installed. installMLint creates the decorator only when several conditions hold
 * together: a text component is present, the "mlint-display" setting (read in settingsChange) is
 * on, the preference is followed, the native library exists and the document is an M file. Two
 * listeners keep it current: one moves the filename listener when the component's document is
 * replaced, and the other installs or removes MLint when the filename changes.
 */
package com.mathworks.widgets.text.mcode;

import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.text.MWEditorUI;
import com.mathworks.widgets.text.PrintableDocument;
import com.mathworks.widgets.text.STPBaseInterface;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.List;

import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.netbeans.editor.SettingsAdapter;
import org.netbeans.editor.SettingsChangeEvent;
import org.netbeans.editor.SettingsUtil;
import org.netbeans.editor.Utilities;
import org.netbeans.editor.ext.ToolTipSupport;

public class MEditorUI extends MWEditorUI {
    
    /**
     * Registered on the component only while a decorator is installed, so a document swap can move
     * the filename listener and hand both documents to the decorator.
     */
    private final PropertyChangeListener fDocumentChangedListener;
    private final PropertyChangeListener fFilenameListener;

    private MLintDecorator fDecorator;
    private boolean fMLintEnabled;
    /**
     * True from installUI until uninstallUI or cleanup. Until then, neither settingsChange nor
     * installMLint creates a decorator.
     */
    private boolean fHasTextComponent; // used for MLint installation
    /**
     * When false, installMLint never creates a decorator. The no-argument constructor passes
     * false.
     */
    private final boolean fFollowMLintPreference;
    private static final boolean DEFAULT_SHOW_CODEFOLDINGUI = false;
    /**
     * Kept so that a decorator created later gets the same setting as one that already exists.
     */
    private boolean fShowEmlMessages;

    public MEditorUI() {
        this(false);
    }

    public MEditorUI(boolean followMLintPreference) {
        this(followMLintPreference, DEFAULT_SHOW_CODEFOLDINGUI);
    }

    public MEditorUI(boolean followMLintPreference, boolean enableCodeFoldingUI) {
        super(enableCodeFoldingUI);
        fFollowMLintPreference = followMLintPreference;

        //
        // When the document changes, move the filename listener to the new document
        // and let the MLintDecorator update its documents
        //
        fDocumentChangedListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("document") && fDecorator != null) {
                    Document old = (Document) evt.getOldValue();
                    Document doc = (Document) evt.getNewValue();
                    removeFilenameListener(old);
                    addFilenameListener(doc);
                    fDecorator.updateDocuments(old, doc);
                }
            }
        };

        //
        // If the filename changes value, we either install or uninstall MLint
        // depending on whether or not the new value is an .m file
        //
        fFilenameListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // A document with no filename counts as an M file, so unsaved buffers still get
                // MLint.
                if (isMFile()) {
                    // note that installMLint will verify native/filetype/etc. and that it's enabled
                    installMLint();
                } else {
                    // Passing false keeps the filename listener, so renaming the file back to a
                    // ".m" name installs MLint again.
                    uninstallMLint(false);
                }
                
                if (fDecorator != null) {
                    fDecorator.refresh();
                }
            }
        };
    }

    @Override
    public void settingsChange(SettingsChangeEvent evt) {
        super.settingsChange(evt);

        // Make sure kit installed.
        if (getComponent() != null && Utilities.getKit(getComponent()) == null) {
            return;
        }
        
        final String setting = evt == null ? null : evt.getSettingName();
        
        // A null event or setting name is treated as "re-read everything", so the display
        // preference is fetched from the MKit settings and MLint is installed or removed to match
        // it.
        if (setting == null || "mlint-display".equals(setting)) {
            fMLintEnabled = SettingsUtil.getBoolean(MKit.class, "mlint-display", MSettingsInitializer.defaultMLintDisplay);
            if (fMLintEnabled && fHasTextComponent) {
                installMLint();
            } else {
                uninstallMLint(true);
            }
        } else if ("mlint-underlining".equals(setting)) {
            // Only an existing decorator is updated here. A decorator created later reads the
            // current underlining itself through getMLintUnderlining.
            if (isMLintInstalled()) {
                fDecorator.setUnderlines(getMLintUnderlining());
            }
        }
    }

    public void setMLintConfiguration(MLintConfiguration config) {
        if (fDecorator == null) {
            // Callers must check isMLintInstalled first, because the configuration can only be
            // applied to a live decorator.
            throw new IllegalStateException("M-Lint not installed");
        }
        fDecorator.setConfiguration(config);
    }

    public boolean isMLintInstalled() {
        return fDecorator != null;
    }

    public List<MLint.Message> getMLintMessagesAt(int offset) {
        return getMLintMessagesAt(offset, offset);
    }

    /**
     * With no decorator, an empty list is returned, so callers never need to null-check the
     * result.
     */
    public List<MLint.Message> getMLintMessagesAt(int startOffset, int endOffset) {
        return (fDecorator == null) ? Collections.<MLint.Message>emptyList() :
            fDecorator.getTooltipMessagesAt(startOffset, endOffset);
    }

    public void refreshMLint() {
        if (fDecorator != null) {
            fDecorator.refresh();
        }
    }
    
    public void refreshMLintSynchronously() {
        if (fDecorator != null) {
            fDecorator.refreshSynchronously();
        }
    }

    public boolean selectionWithinMLintWarning() {
        return fDecorator != null && fDecorator.selectionWithinWarning();
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // Passing true also detaches the filename listener. After that, the cached parse tree for
        // the document is dropped, and the mouse listeners of the lazily created MToolTipSupport
        // are unregistered.
        uninstallMLint(true);
        fHasTextComponent = false;
        MTreeBaseDocumentCache.removeFromCache(getDocument());
        ((MToolTipSupport)getToolTipSupport()).unregisterMouseListeners(getComponent());
    }

    //
    // EditorUI methods
    //

    @Override
    protected void installUI(final JTextComponent component) {
        super.installUI(component);
        fHasTextComponent = true;
        installMLint();
    }

    @Override
    protected void uninstallUI(JTextComponent component) {
        // Clearing fHasTextComponent afterwards stops a later settings change from reinstalling
        // MLint on a detached component.
        uninstallMLint(true);
        super.uninstallUI(component);
        fHasTextComponent = false;
    }

    //
    // MLint management methods
    //

    // fDecorator is the flag: non-null if installed
    private void installMLint() {
        // The check on fDecorator == null makes repeated calls harmless: a second call while MLint
        // is installed does nothing.
        if (fHasTextComponent && fDecorator == null && getComponent() != null &&
                fMLintEnabled && fFollowMLintPreference && MLint.nativeLibraryExists() && isMFile()) {

            fDecorator = new MLintDecorator((STPBaseInterface)getComponent(), getMLintUnderlining());
            fDecorator.setShowEmlMessages(fShowEmlMessages);
            getComponent().addPropertyChangeListener(fDocumentChangedListener);
            fDecorator.enable();
            setRightPanel(fDecorator.getPanel());
            // The filename listener is removed before it is added because uninstallMLint(false)
            // may have left it on the same document, and adding it twice would fire the handler
            // twice.
            removeFilenameListener(getComponent().getDocument());
            addFilenameListener(getComponent().getDocument());
        }
    }

    public boolean isMLintShowing() {
        return fDecorator != null && fDecorator.isMLintShowing();
    }

    //
    // Internal helpers
    //

    public void setShowEmlMessages(boolean showEmlMessages) {
        fShowEmlMessages = showEmlMessages;
        if (fDecorator != null) {
            fDecorator.setShowEmlMessages(fShowEmlMessages);
        }
    }

    private int getMLintUnderlining() {
        return SettingsUtil.getInteger(Utilities.getKitClass(getComponent()), "mlint-underlining", MSettingsInitializer.defaultMLintUnderlining);
    }

    private boolean isMFile() {
        String name = MLintDecorator.getFilename(getComponent().getDocument());
        // The filename is taken from the document each time it is needed, so it follows renames
        // reported through the filename listener.
        return (name == null || isMFile(name));
    }

    private static boolean isMFile(String filename) {
        // On Windows the match ignores case, so "Foo.M" counts as an M file. Elsewhere only a
        // lowercase ".m" suffix matches.
        if (PlatformInfo.isWindows()) {
            filename = filename.toLowerCase();
        }

        return filename.endsWith(".m");
    }

    private void uninstallMLint(boolean removeFilenameListener) {
        if (fDecorator != null && getComponent() != null) {
            fDecorator.disable();
            removeRightPanel(fDecorator.getPanel());
            fDecorator = null;
            getComponent().removePropertyChangeListener(fDocumentChangedListener);
        }
        // Also without a decorator: a rename to a non-M name keeps the listener on the document.
        if (removeFilenameListener && getComponent() != null) {
            removeFilenameListener(getComponent().getDocument());
        }
    }

    private void removeFilenameListener(Document doc) {
        if (doc instanceof PrintableDocument) {
            ((PrintableDocument)doc).removePropertyChangeListener("filename", fFilenameListener);
        }
    }

    private void addFilenameListener(Document newDocument) {
        if (newDocument instanceof PrintableDocument) {
            ((PrintableDocument)newDocument)
                    .addPropertyChangeListener("filename", fFilenameListener);
        }
    }

    private void setMLintPreference(Class kitClass, boolean enabled) {
        SettingsAdapter.setValue(this, kitClass, "mlint-display", enabled);
    }

    @Override
    public ToolTipSupport getToolTipSupport() {
        // Created on first request. cleanup casts the result back to MToolTipSupport to unregister
        // its mouse listeners.
        if (this.toolTipSupport == null) {
            this.toolTipSupport = new MToolTipSupport(this);
        }

        return this.toolTipSupport;
    }

}
