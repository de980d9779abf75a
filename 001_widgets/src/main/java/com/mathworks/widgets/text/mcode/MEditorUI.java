package com.mathworks.widgets.text.mcode;

import com.mathworks.util.FileUtils;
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

/**
 * Functionality for editor UIs for M code: in addition to {@link MWEditorUI}, this includes: M-Lint.
 */
public class MEditorUI extends MWEditorUI
{
    private final PropertyChangeListener fDocumentChangedListener;
    private final PropertyChangeListener fFilenameListener;

    private MLintDecorator fDecorator;
    /**
     * False until settingsChange reads "mlint-display", so installUI before any settings change
     * doesn't install M-Lint.
     */
    private boolean fMLintEnabled;
    private boolean fHasTextComponent;
    private final boolean fFollowMLintPreference;

    private static final boolean DEFAULT_SHOW_CODEFOLDINGUI = false;
    private boolean fShowEmlMessages;

    /**
     * Constructs a new MEditorUI that doesn't follow the M-Lint preferences, so M-Lint isn't installed automatically.
     */
    public MEditorUI()
    {
        // Without following the preference, installMLint never creates a decorator.
        this(false);
    }
    
    /**
     * Constructs a new MEditorUI.
     * @param followMLintPreference if true the "mlint-display" and "mlint-underlining" preferences should be used, if false MLint isn't automatically used
     */
    public MEditorUI(final boolean followMLintPreference)
    {
        this(followMLintPreference, DEFAULT_SHOW_CODEFOLDINGUI);
    }
    
    /**
     * Constructor with option to show code folding symbol on glyph line.
     * @param followMLintPreference if true the "mlint-display" and "mlint-underlining" preferences should be used, if false MLint isn't automatically used
     * @param showCodeFolding include code folding UI on the glyph line
     */
    public MEditorUI(final boolean followMLintPreference, final boolean showCodeFolding)
    {
        super(showCodeFolding);
        
        fFollowMLintPreference = followMLintPreference;

        //Listen for a change in document, and re-install the mlint highlighting, since the decorator is strongly tied to
        //the document
        fDocumentChangedListener = new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent evt)
            {
                // This listener is registered only while a decorator exists, and the null check
                // also guards a late event after uninstall.
                if (evt.getPropertyName().equals("document") && fDecorator != null) {
                    final Document oldDocument = (Document) evt.getOldValue();
                    final Document newDocument = (Document) evt.getNewValue();
                    // The filename listener moves from the old document to the new one, so renames
                    // of the new document are still seen; null documents are skipped by the
                    // instanceof checks.
                    removeFilenameListener(oldDocument);
                    addFilenameListener(newDocument);
                    fDecorator.updateDocuments(oldDocument, newDocument);
                }
            }
        };
        
        //Listen for a change in the filename (a change from 'Untitled1' to 'foo.m'), so that
        //we can install/uninstall the mlint bar
        fFilenameListener = new PropertyChangeListener(){
            public void propertyChange(PropertyChangeEvent evt)
            {
                // A document with an .m name or no name gets M-Lint; renaming it to any other
                // extension removes it.
                if(isMFile()) {
                    installMLint();
                } else {
                    uninstallMLint(false); //don't remove the listener, that's what we're processing right now
                }

                // After an uninstall fDecorator is null, so only a kept or new decorator is
                // refreshed.
                if (fDecorator != null) {
                    fDecorator.refresh();
                }
            }
        };
    }
    
    @Override
    public void settingsChange(final SettingsChangeEvent evt)
    {
        super.settingsChange(evt);
        //If there's no kit, then we're not initialized yet, so give up.
        if (getComponent() != null && Utilities.getKit(getComponent()) == null) {
            return;
        }

        // A null event or setting name is treated as "all settings changed", so the display
        // preference is re-read.
        String settingName = evt != null ? evt.getSettingName() : null;
        if (settingName == null || "mlint-display".equals(settingName)) {
            // Hide / show M-Lint panel / M-Lint highlighting
            fMLintEnabled = SettingsUtil.getBoolean(MKit.class,
                                                    "mlint-display",
                                                    MSettingsDefaults.defaultMLintDisplay);

            // Without an installed text component, M-Lint is uninstalled even when enabled.
            if (fMLintEnabled && fHasTextComponent) {
                installMLint();
            } else {
                uninstallMLint(true);
            }

        } else if ("mlint-underlining".equals(settingName) && isMLintInstalled()) {
            // Only applied while installed; a later install reads the current underlining setting
            // itself.
            fDecorator.setUnderlines(getMLintUnderlining());
        }
    }
    
    public void setMLintConfiguration(MLintConfiguration configuration)
    {
        if (fDecorator == null) {
            // Configuration can only be set while M-Lint is installed.
            throw new IllegalStateException("M-Lint not installed");
        }
        fDecorator.setConfiguration(configuration);
    }
    
    /**
     * Indicates whether MLint is installed in this editor 
     */
    public boolean isMLintInstalled()
    {
        return fDecorator != null;
    }
    
    /**
     * Get any M-Lint messages at the given document offset.
     */
    public List<MLint.Message> getMLintMessagesAt(final int pos)
    {
        return getMLintMessagesAt(pos, pos);
    }
    
    /**
     * Get any M-Lint messages between the given document offsets.
     */
    public List<MLint.Message> getMLintMessagesAt(final int start, final int end)
    {
        // Returns an empty, immutable list when M-Lint isn't installed.
        return fDecorator == null ? Collections.EMPTY_LIST : fDecorator.getTooltipMessagesAt(start, end);
    }
    
    /**
     * Asynchronously refresh the current mlint warnings.
     */
    public void refreshMLint()
    {
        if (fDecorator != null) {
            fDecorator.refresh();
        }
    }
    
    /**
     * Synchronously refresh the current mlint warnings.
     */
    public void refreshMLintSynchronously()
    {
        if (fDecorator != null) {
            fDecorator.refreshSynchronously();
        }
    }
    
    public boolean selectionWithinMLintWarning()
    {
        return fDecorator != null && fDecorator.selectionWithinWarning();
    }

    /**
     * Uninstalls M-Lint and drops the cached tree for this UI's document.
     */
    @Override
    public void cleanup()
    {
        super.cleanup();
        uninstallMLint(true);
        fHasTextComponent = false;
        
        // remove the cached tree for this document
        MTreeBaseDocumentCache.removeFromCache(getDocument());
    }

    @Override
    protected void installUI(final JTextComponent component)
    {
        super.installUI(component);
        // Set before installMLint, which does nothing unless this flag is true.
        fHasTextComponent = true;
        installMLint();
    }

    @Override
    protected void uninstallUI(final JTextComponent component)
    {
        // Runs before the superclass uninstall, since uninstallMLint acts only while
        // getComponent() is non-null.
        uninstallMLint(true);
        super.uninstallUI(component);
        fHasTextComponent = false;
    }
    
    private void installMLint()
    {
        // Every condition must hold; calling this again while installed does nothing.
        if (fHasTextComponent &&           // Text component installed
            fDecorator == null &&          // Not already installed
            getComponent() != null &&      // Component initialized
            fMLintEnabled &&               // Only install if enabled in settings
            fFollowMLintPreference &&      // Only install if following the preference
            MLint.nativeLibraryExists() && // Native M-Lint library available
            isMFile()) {                   // Only install if it's an M file
                
            // The component must implement STPBaseInterface, or this cast throws
            // ClassCastException.
            fDecorator = new MLintDecorator((STPBaseInterface) getComponent(), getMLintUnderlining());
            // Applies an EML setting that may have been made before the decorator existed.
            fDecorator.setShowEmlMessages(fShowEmlMessages);
            // Added only here and removed in uninstallMLint, so document changes are tracked only
            // while installed.
            getComponent().addPropertyChangeListener(fDocumentChangedListener);

            fDecorator.enable();
            setRightPanel(fDecorator.getPanel());

            removeFilenameListener(getComponent().getDocument());
            addFilenameListener(getComponent().getDocument());
        }
    }
    
    /**
     * Indicates whether MLint is currently showing messages in this editor.
     */
    public boolean isMLintShowing()
    {
        return fDecorator != null && fDecorator.isMLintShowing();
    }
    
    /**
     * Whether or not MLint should show eml messages
     */
    public void setShowEmlMessages(boolean showEmlMessages)
    {
        // Stored so a decorator created later picks it up.
        fShowEmlMessages = showEmlMessages;
        
        // If the mlint decorator already exists, we need to tell it about the new setting
        if(fDecorator != null) {
            fDecorator.setShowEmlMessages(fShowEmlMessages);
        }
    }

    private int getMLintUnderlining()
    {
        return SettingsUtil.getInteger(Utilities.getKitClass(getComponent()), 
                                       "mlint-underlining", 
                                       MSettingsDefaults.defaultMLintUnderlining);
    }

    /** does the document have an .m filename, or no filename at all */
    private boolean isMFile()
    {
        String filename = MLintDecorator.getFilename(getComponent().getDocument());
        
        // A document with no filename yet, such as an untitled one, counts as an M file.
        return filename == null || FileUtils.isMFile(filename);
    }

    private void uninstallMLint(final boolean removeFilenameListener)
    {
        // Does nothing without a component. When M-Lint isn't installed, a full uninstall still
        // removes the filename listener that a rename to a non-M name left on the document.
        if (fDecorator != null && getComponent() != null) {
            fDecorator.disable();
            removeRightPanel(fDecorator.getPanel());
            fDecorator = null;

            getComponent().removePropertyChangeListener(fDocumentChangedListener);
        }

        if (removeFilenameListener && getComponent() != null) {
            removeFilenameListener(getComponent().getDocument());
        }
    }

    private void removeFilenameListener(final Document oldDocument)
    {
        // Only PrintableDocument carries the "filename" property; other documents, and null, are
        // ignored.
        if (oldDocument instanceof PrintableDocument) {
            ((PrintableDocument) oldDocument).removePropertyChangeListener("filename", fFilenameListener);
        }
    }

    private void addFilenameListener(final Document newDocument)
    {
        if (newDocument instanceof PrintableDocument){
            ((PrintableDocument) newDocument).addPropertyChangeListener("filename", fFilenameListener);
        }
    }

    private void setMLintPreference(Class settingClass, final boolean enabled)
    {
        SettingsAdapter.setValue(this, settingClass, "mlint-display", enabled);
    }

    @Override
    public ToolTipSupport getToolTipSupport() {
        // The M editor's own tooltips, which the code analyzer's actions show their tips through.
        if (this.toolTipSupport == null) {
            this.toolTipSupport = new MToolTipSupport(this);
        }
        return this.toolTipSupport;
    }
}
