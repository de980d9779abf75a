package com.mathworks.widgets.datamodel;

import com.mathworks.matlab.api.datamodel.AbstractBackingStore;
import com.mathworks.matlab.api.datamodel.BackupResult;
import com.mathworks.matlab.api.datamodel.StorageLocation;
import com.mathworks.matlab.api.datamodel.UserInteractionModel;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.util.FactoryUtils;
import com.mathworks.util.FileUtils;
import com.mathworks.util.Log;
import com.mathworks.widgets.Dialogs;
import com.mathworks.widgets.WidgetUtils;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

/**
 * A backing store for use with file data sources. It handles the file manipulation concerns,
 * as well as UI/user interaction with the user via dialogs.
 */
public abstract class AbstractFileBackingStore<T> extends AbstractBackingStore<T>
{
    /**
     * Outcome of saveToFile. SELECT_AGAIN is only produced when the model allows dialogs, and
     * callers answer it by reopening a file chooser.
     */
    private static enum SaveResult
    {
        /** Saved to an existing location (i.e. no new file was selected) */
        SAVED_TO_EXISTING_LOCATION,

        /** Saved to a new location (i.e. the user selected a new file) */
        SAVED_TO_NEW_LOCATION,

        /** The user pressed cancel or the data was not written */
        CANCELED,

        /** The user asked to select a different file (only possible
            if user interaction with the user is allowed) */
        SELECT_AGAIN
    }

    /**
     * Information about user interaction with the user. In addition to getting the dialog
     * information (e.g. the parent component and the title in the case of Swing dialogs)
     * an error is communicated by providing an error message to this model (e.g. as an exception,
     * or as a dialog).
     */
    protected interface DialogInfoUserInteractionModel extends UserInteractionModel
    {
        /**
         * Both accessors are only meaningful when areDialogsAllowed() is true; the exception-based
         * model below throws from them.
         */
        String getTitleForDialog();
        Component getComponentForDialog();
    }

    /**
     * Specifies the default file/directory name.
     */
    public interface DefaultFileNameProvider
    {
        /**
         * Specifies the default file name.
         * @return The file name, or an empty string {@code ""}
         */
        String getDefaultFileName();
    }

    /**
     * Provide direct programmatic access for specifying the File suggested via the
     * JFileChooser.
     */
    public interface FileChooserSetupDelegate
    {
        /**
         * Direct programmatic access for specifying the File suggested via
         * the previously set MJFileChooser.  Do whatever is seen fit to the
         * MJFileChooser with the File currently specified by getDefaultFileName().
         * @param chooser The previously set MJFileChooser.
         */
        public void setupFileChooser(MJFileChooserPerPlatform chooser);
    }

    /**
     * Hash of the file as of the last sync(). Null before any sync, when no file is set, or when
     * hashing failed; isOutOfSync() compares the on-disk hash against it.
     */
    private String fLastFileHash = null;
    private File fFile;
    private StorageLocation fStorageLocation;

    /**
     * The defaults below are non-null placeholders, and the setters reject null, so these fields
     * never need null checks.
     */
    private DefaultFileNameProvider fDefaultFileNameProvider = new EmptyDefaultFileNameProvider();
    private FileChooserSetupDelegate fFileChooserSetupDelegate = new EmptyFileChooserSetupDelegate();
    protected SaveInterceptor fSaveInterceptor = new AlwaysSaveInterceptor();
    private DialogProvider fDialogProvider = new DefaultDialogProvider();


    /**
     * Performs a physical write of the data to disk. This method is only called after preliminary
     * processing has been done by {@code AbstractFileBackingStore} to determine the current
     * state of the disk file (e.g. read-only, etc.), and confirmation of the operation has possibly
     * been given by the user via a dialog.
     *
     * @param data The data to write.
     * @param fileToWriteTo The location to write to.
     * @param saveAsEditorLocation {@code true} for a save or save as, {@code false} for a backup
     * @param model Here is where errors should be communicated. The user interaction may allow
     *              for dialogs, or errors might be thrown as exceptions.
     * @return {@code true} if the document was saved, {@code false} otherwise (e.g. the user
     *         clicked cancel).
     * @throws IOException If the file could not properly be written to disk.
     */
    protected abstract boolean writeToFile(T data, File fileToWriteTo,
                                           boolean saveAsEditorLocation,
                                           DialogInfoUserInteractionModel model)
        throws IOException;
    
    /**
     * Automatically saves the data to a file. If it lacks a file then it pops up a dialog prompting
     * the user for a save file location (i.e. this may result in a file dialog popping up).
     *
     * @param document Document specifying the content to write out and be the target document
     *                 of the save operation.
     * @param saveAsDialogParent Component which should be the parent for the save as dialog.
     * @return {@code true}, if the data was successfully saved to the new/current location, {@code false} otherwise
     *         (e.g. the use chose "Cancel" in the File Save As dialog, or they chose "Cancel" in the Overwrite?
     *         dialog)
     */
    protected boolean doNegotiateSave(T document, Component saveAsDialogParent) throws Exception
    {
        // With no file yet, a save becomes a save as with a file chooser. Otherwise it writes to
        // the current file, still allowing the read-only prompt.
        boolean isSaved;
        if (!isPersistenceLocationSet())
        {
            isSaved = doNegotiateSaveAs(document, saveAsDialogParent);
        }
        else
        {
            isSaved = doSaveToFileAndUpdateBackingStore(document, getFile(),
                                                        new DialogInteractionModel(saveAsDialogParent, SAVE_DIALOG_TITLE));
        }
        return isSaved;
    }

    /**
     * Silently saves to the currently specified file without prompting. If no file is set then an exception
     * is thrown.
     */
    public boolean doSave(T document) throws Exception
    {
        // Fails when no file is set. The exception model means no prompts: errors are thrown, and
        // a read-only target is not offered an overwrite.
        checkPersistenceLocationSet();

        return doSaveToFileAndUpdateBackingStore(document, getFile(), new ExceptionInteractionModel());
    }

    /*
     * The returned object should be as per the contract of doNegotiateSave().
     */
    protected boolean doNegotiateSaveAs(T document, Component saveAsDialogParent) throws Exception
    {
        // A cancelled chooser yields null, which saveToFile turns into CANCELED, so this returns
        // false.
        return doSaveToFileAndUpdateBackingStore(document, fDialogProvider.selectFile(saveAsDialogParent, SAVE_AS_DIALOG_TITLE),
                                                 new DialogInteractionModel(saveAsDialogParent, SAVE_AS_DIALOG_TITLE));
    }

    /**
     * Save As a specific file, i.e. we don't popup a dialog, we know the specific file to which we are saving.
     *
     * @param document The document to save.
     * @param fileToSaveAs The file to save the document as. If non-null then the data will be saved there;
     *                     if null, then nothing is saved.
     * @throws Exception If an error occurs writing out the file contents.
     */
    public void doSaveAs(T document, File fileToSaveAs) throws Exception
    {
        // A null file gives CANCELED, so false is passed on and listeners are not told of a save.
        notifyListenersIfSaved(doSaveToFileAndUpdateBackingStore(document, fileToSaveAs, new ExceptionInteractionModel()));
    }

    /*
     * This method contains save logic known to be common to several user-accessible save operations.
     * 
     * The returned object should be as per the contract of doNegotiateSave().
     */
    private boolean doSaveToFileAndUpdateBackingStore(T data, File fileToSaveTo, DialogInfoUserInteractionModel model) throws Exception
    {
        // true marks this as a save or save as, so a successful write to a new location rebinds
        // the store to that file.
        SaveResult saveResult = saveToFile(data, fileToSaveTo, true, model);
        if(saveResult == SaveResult.SELECT_AGAIN)
        {            
            // SELECT_AGAIN is only returned from the dialog branch of saveToFile.
            // getComponentForDialog() below would throw for the exception model.
            assert model.areDialogsAllowed() : "Should not have received result of 'Select File Again' if dialogs are not allowed";
            
            // The user chose to save elsewhere, so give them the opportunity to re-select the save location.
            return doNegotiateSaveAs(data, model.getComponentForDialog());
        }
        else
        {
            // SAVED_TO_EXISTING_LOCATION and SAVED_TO_NEW_LOCATION both count as saved.
            return (saveResult != SaveResult.CANCELED);
        }
    }
    
    /**
     * Saves a copy of the data to a file chosen by the user, without changing the backing file.
     *
     * @param document The object to save.
     * @param saveAsDialogParent Component which should be the parent for the save as dialog.
     */
    protected BackupResult doNegotiateBackup(T document, Component saveAsDialogParent) throws Exception
    {
        // A null result (chooser cancelled) makes saveToFile return CANCELED.
        File fileToBackupTo = fDialogProvider.selectFile(saveAsDialogParent, BACKUP_DIALOG_TITLE);
        DialogInteractionModel model = new DialogInteractionModel(saveAsDialogParent, BACKUP_DIALOG_TITLE);

        // false: a backup never changes the backing file, encoding or hash unless it overwrites
        // the current file itself.
        SaveResult saveResult = saveToFile(document, fileToBackupTo, false, model);
        switch (saveResult)
        {
            case SELECT_AGAIN:
                // Each "save as" answer to the read-only prompt opens another chooser, nesting one
                // call deeper per retry.
                return doNegotiateBackup(document, saveAsDialogParent); // Happens recursively until the user either enters a valid filename or presses 'cancel'.
            case SAVED_TO_EXISTING_LOCATION:
                return BackupResult.SAVED_TO_EXISTING_LOCATION;
            case SAVED_TO_NEW_LOCATION:
                return BackupResult.SAVED_TO_NEW_LOCATION;
            default:
                return BackupResult.CANCELED;
        }
    }

    /**
     * Shared core of save, save as and backup. A null location means cancel. The interceptor is
     * consulted only when the target is not the current existing file. Read-only handling is
     * interactive only, and file binding and hash updates follow a successful write.
     */
    private SaveResult saveToFile(T document, File saveLocation, boolean saveAsSync,
                                  DialogInfoUserInteractionModel model) throws Exception
    {
        if (saveLocation == null)
        {
            // User canceled file save as chooser
            return SaveResult.CANCELED;
        }

        // Whether we are saving over the current, existing file.
        boolean isSaveToLocation = (fFile == null) ? false : (FileUtils.areFilesTheSame(saveLocation, fFile) && fFile.exists());

        // Saving to a different location has to be approved by the interceptor.
        boolean proceed = isSaveToLocation || fSaveInterceptor.saveAsAboutToHappen(fFile, saveLocation, model);
        // Counts as the current file only if the paths match and it still exists. A deleted
        // current file is treated as a new location and goes through saveAsAboutToHappen.
        if (proceed) {
            // Make sure that the file is writable and take appropriate actions if it is not (e.g. ask the user
            // if they wanted to overwrite it).
            if (isReadOnly(saveLocation) && model.areDialogsAllowed())
            {
                // Ask the user what to do
                Dialogs.Option option = fDialogProvider.showOverwriteSaveAsCancel(model.getComponentForDialog(), saveLocation, model.getTitleForDialog());
                // Any answer other than OVERWRITE stops here without writing; only SAVE_AS asks
                // for a new location.
                if (option != Dialogs.Option.OVERWRITE)
                {
                    if (option == Dialogs.Option.SAVE_AS)
                    {
                        return SaveResult.SELECT_AGAIN;
                    }
                    return SaveResult.CANCELED;
                }
                // Runs only after the user chose to overwrite. Without dialogs no such step
                // happens, and the write is attempted as is.
                FileUtils.makeFileWriteableStrict(saveLocation);
            } // end if (isReadOnly(saveLocation) && model.areDialogsAllowed())


            // A false result (e.g. the subclass's own interceptor veto) falls through to CANCELED.
            boolean firesChange = writeToFile(document, saveLocation, saveAsSync, model);
            if (firesChange)
            {
                // A backup to another file must not rebind the store, so setFile runs only for
                // save/save as to a new location.
                if(saveAsSync && !isSaveToLocation)
                {
                    // N.B. The setFile() call needs to come before the sync() call so that the hash
                    // is taken of the new file.
                    setFile(saveLocation);
                }
                // Re-hash after writing the bound file, including a backup that overwrote the
                // current file, so the new content is not reported as out of sync.
                if(saveAsSync || isSaveToLocation)
                {
                    sync();
                }
                return isSaveToLocation ? SaveResult.SAVED_TO_EXISTING_LOCATION : SaveResult.SAVED_TO_NEW_LOCATION;
            }
        } 
        return SaveResult.CANCELED;
    }
    
    private static boolean isReadOnly(File file)
    {
        // A missing file is not read-only, so new save locations skip the overwrite prompt.
        return file.exists() && !file.canWrite();
    }     
    
    public StorageLocation getStorageLocation()
    {
        return fStorageLocation;
    }

    @Override
    public boolean isPersistenceLocationSet()
    {
        return getFile() != null;
    }   

    /**
     * Returns true if the current file on disk is read-only and false otherwise.
     *
     * @return {@code true} if the file on disk is readonly, {@code false} otherwise (e.g. if the file is new
     *         or if it does exist but is not read-only).
     */
    public boolean isReadOnly()
    {
        checkPersistenceLocationSet();
        
        return isReadOnly(getFile());
    }
    
    /**
     * Returns true if the file has been modified on disk. If
     * it has been, then content on disk should not be unintentionally overwritten.
     *
     * @return {@code true} if the file is out of sync (versus the loaded/saved content
     *         in the backing store), {@code false} otherwise.
     */
    public boolean isOutOfSync()
    {
        // Throws when no file is set.
        checkPersistenceLocationSet();
        
        // If the file doesn't exist, or is empty, then it's in sync.
        if (getFile().length() > 0 && isLastLoadedFileContentDifferentThanOnDiskFileContent())
        {
            // Empty or missing files (length 0) skip hashing and always count as in sync.
            return true;
        }

        return false;
    }

    /**
     * Indicates to the backing store that it should consider the current state of the file on disk as
     * "synced" and not "out-of-sync."
     */
    public void sync()
    {
        // Needed so that this backing store knows the file on disk has changed
        // and matches what is stored in this backing store.
        try
        {
            // A hash failure clears the stored hash. A later non-null disk hash then never equals
            // it, so a non-empty file reads as out of sync.
            fLastFileHash = (fFile == null) ? null : FileUtils.generateFileHash(fFile);
        }
        catch (IOException e)
        {
            fLastFileHash = null;
        }
    }

    private boolean isLastLoadedFileContentDifferentThanOnDiskFileContent()
    {
        // An I/O error while hashing is reported as "not different", i.e. in sync.
        assert this.isPersistenceLocationSet() : "This method cannot be called before load has been called on the backing store.";

        try
        {
            final String lastFileContentHash = getLastFileHash();
            final String diskFileContentHash = FileUtils.generateFileHash(getFile());

            // Compared this way round so a null stored hash gives "different" rather than an
            // exception.
            return !diskFileContentHash.equals(lastFileContentHash);
        }
        catch (IOException e)
        {
            return false;
        }
    }
    
    public File getFile()
    {
        return fFile;
    }

    /**
     * Set the file location. This will cause a property change event on the abstract backing store.
     * Contents are *not* loaded from the file.
     *
     * @param newLocation The new file location, or null for none.
     */
    public void setFile(File newLocation)
    {
        // The old location is captured before doSetFile replaces fFile, so the event carries both
        // paths.
        final File oldLocation = fFile;
        doSetFile(newLocation);
        // Null locations are reported as BACKING_DATA_EMPTY_VALUE, not null.
        final String oldLocationPath = (oldLocation == null) ? BACKING_DATA_EMPTY_VALUE : oldLocation.getAbsolutePath();
        final String newLocationPath = (fFile == null) ? BACKING_DATA_EMPTY_VALUE : fFile.getAbsolutePath();
        firePropertyChange("backingData", oldLocationPath, newLocationPath);
    }

    /**
     * Changes the file without firing a property change; used during construction. Overrides must
     * call this to keep fStorageLocation in step with fFile.
     */
    protected void doSetFile(File newLocation)
    {
        fFile = newLocation;
        // A null file still gets a storage location, a FutureFileStorageLocation, so
        // getStorageLocation() is non-null once a file has been set, even to null.
        fStorageLocation = (fFile == null) ? new FutureFileStorageLocation() : new FileStorageLocation(fFile);
    }

    /**
     * An interceptor which will be notified as a save or save as
     * is being performed by the backing store.
     *
     * This is a useful place to prompt the user for permission to save
     * or for confirmation on overwrite.
     */
    public interface SaveInterceptor
    {

        /**
         * Before a save completes, this method is called to determine whether
         * to allow it. The UI which will be presented on user interaction should
         * be preferred to the default provided by the backing store.
         *
         * Allows canceling the entire save so for example overwrite/cancel does not need
         * to be asked.
         *
         * @param fileBeingSaved file which will be overwritten by the save
         * @param model UI method of asking for confirmation
         * @return true if the backing store should continue its save, false to cancel the entire save.
         */
        boolean saveAboutToHappen(File fileBeingSaved, UserInteractionModel model);

        /**
         * Before a save completes, this method is called to determine whether
         * to allow it. The UI which will be presented on user interaction should
         * be preferred to the default provided by the backing store.
         *
         * Allows canceling the entire save so for example overwrite/cancel does not need
         * to be asked.
         *
         * @param currentFile file which had been associated with the backing store before
         *                    the save. Null if no file was associated
         * @param newFile file which will replace currentFile
         * @param model UI method of asking for confirmation
         * @return true if the backing store should continue its save, false to cancel the entire save.
         */
        boolean saveAsAboutToHappen(File currentFile, File newFile, UserInteractionModel model);

        /**
         * When picking a file to save to, a file object is returned. Before test of whether the file
         * is read only/overwrite cancel occours this method is called on the interceptor. Allowing
         * the selected file to be changed.
         *
         * @param fileToSaveTo File selected by the user to save into
         * @return A possibly-modified version of the file, e.g. with a different name, or the file
         *         unchanged.
         */
        File possiblyModifyFileToSaveAsTo(File fileToSaveTo);
        
    }


    /***********
     * Default *
     ***********/

    /**
     * We are using a default implementation here so that we don't have to check for null.
     */
    private static class EmptyDefaultFileNameProvider implements DefaultFileNameProvider
    {
        public String getDefaultFileName()
        {
            return "";
        }
    }

    private static class EmptyFileChooserSetupDelegate implements FileChooserSetupDelegate
    {
        public void setupFileChooser(MJFileChooserPerPlatform chooser) {
            //Do nothing.
        }
        
    }

    private static class AlwaysSaveInterceptor implements SaveInterceptor
    {
        public boolean saveAboutToHappen(File fileBeingSaved, UserInteractionModel model)
        {
            // Do nothing - i.e. always return 'true'
            return true;
        }

        public boolean saveAsAboutToHappen(File currentFile, File newFile, UserInteractionModel model)
        {
            // Do nothing - i.e. always return 'true'
            return true;
        }

        public File possiblyModifyFileToSaveAsTo(File fileToSaveTo)
        {
            return fileToSaveTo;
        }
    }


    /********
     * UI Model *
     ********/
    private static class DialogInteractionModel implements DialogInfoUserInteractionModel
    {
        /**
         * Both fields are asserted non-null at construction.
         */
        private Component fParentComponent;
        private String fTitle;

        DialogInteractionModel(Component parentComponent, String title)
        {
            assert parentComponent != null;
            assert title != null;

            fParentComponent = parentComponent;
            fTitle = title;
        }

        /**
         * Dialogs are allowed from a {@code DialogInteractionModel}, but not from the {@code ExceptionInteractionModel}.
         *
         * @return {@code true}
         */
        public boolean areDialogsAllowed()
        {
            return true;
        }

        /**
         * Shows a modal error dialog over the save's parent component.
         */
        public void communicateError(String message, String title)
        {
            final Component parentComponent = getComponentForDialog();
            MJOptionPane.showMessageDialog(parentComponent, message, title, MJOptionPane.ERROR_MESSAGE);

        }

        public Component getComponentForDialog()
        {
            return fParentComponent;
        }

        public String getTitleForDialog()
        {
            return fTitle;
        }
    }

    /**
     * Non-interactive model for programmatic saves: errors surface as RuntimeException, and dialog
     * accessors throw.
     */
    private static class ExceptionInteractionModel implements DialogInfoUserInteractionModel
    {
        public boolean areDialogsAllowed()
        {
            return false;
        }

        public void communicateError(String message, String title)
        {
            throw new RuntimeException(message);
        }

        public Component getComponentForDialog()
        {
            throw new UnsupportedOperationException("Method not supported for ExceptionInteractionModel");
        }

        public String getTitleForDialog()
        {
            throw new UnsupportedOperationException("Method not supported for ExceptionInteractionModel");
        }
    }

    /**
     * A path that is not a directory is only logged, and is returned anyway.
     */
    public static File getApplicationDefaultDirectory()
    {
        String initialSaveDirectory = FactoryUtils.getDirectorySeed();
        assert (initialSaveDirectory != null) : "Default save directory cannot be null.";
        File currentDir = new File(initialSaveDirectory);
        if (!currentDir.isDirectory())
        {
            Log.log("Warning: \"" + currentDir.getAbsolutePath() + "\" is not a directory.");
        }
        return currentDir;
    }
    
    private String getLastFileHash()
    {
        return fLastFileHash;
    }

    /******************
     * Dialog Provider *
     ******************/

    public static final String SAVE_DIALOG_TITLE = WidgetUtils.lookup("backingStore.Save");
    public static final String SAVE_AS_DIALOG_TITLE = WidgetUtils.lookup("backingStore.SaveAs");
    public static final String BACKUP_DIALOG_TITLE = WidgetUtils.lookup("backingStore.Backup");


    private class DefaultDialogProvider implements DialogProvider
    {
        /**
         * Defaults are set first, then the setup delegate may override them, and the title is
         * applied last.
         */
        public File selectFile(Component parent, String dialogTitle)
        {
            final MJFileChooserPerPlatform chooser = new MJFileChooserPerPlatform();
            // The current file is passed as-is when set; otherwise the application default
            // directory is used.
            chooser.setCurrentDirectory(isPersistenceLocationSet() ? getFile() : getApplicationDefaultDirectory());
            chooser.setSelectedFile(isPersistenceLocationSet() ? getFile() : new File(fDefaultFileNameProvider.getDefaultFileName()));
            fFileChooserSetupDelegate.setupFileChooser(chooser);
            chooser.setDialogTitle(dialogTitle);
            chooser.showSaveDialog(parent);//Blocks until user chooses a file or cancels the dialog.(Modal)
            // State 0: the user approved the selection.
            if (chooser.getState() == 0)
            {
                // The interceptor may replace the chosen file before the read-only and overwrite
                // checks run on it.
                return fSaveInterceptor.possiblyModifyFileToSaveAsTo(chooser.getSelectedFile());
            } else
            {
                // Null signals cancellation to saveToFile.
                return null;
            }

        }

        public Dialogs.Option showOverwriteSaveAsCancel(Component parent, File saveTo, String title)
        {
            // The prompt shows only the file name, not its path.
            return Dialogs.showOverwriteSaveAsCancel(parent, title, new File(saveTo.getName()));
        }
    }

    public void setDialogProvider(DialogProvider dialogProvider)
    {
        fDialogProvider = dialogProvider;
    }

    /**
     * Sets the DefaultFileNameProvider for the AbstractFileBackingStore.  Initially this is
     * an EmptyDefaultFileNameProvider but by setting another on this AbstractFileBackingStore
     * the file chooser will suggest the name it provides when saving.
     * 
     * @param fileNameProvider  Shouldn't be null.
     */
    public void setDefaultFileNameProvider(DefaultFileNameProvider fileNameProvider)
    {
        if (fileNameProvider == null)
        {
            throw new IllegalArgumentException("DefaultFileNameProvider cannot be null.");
        }
        fDefaultFileNameProvider = fileNameProvider;
    }

    public void setSaveInterceptor(SaveInterceptor saveInterceptor)
    {
        if (saveInterceptor == null)
        {
            throw new IllegalArgumentException("SaveInterceptor cannot be null.");
        }
        fSaveInterceptor = saveInterceptor;
    }

    public void setFileChooserSetupDelegate(FileChooserSetupDelegate delegate)
    {
        if (delegate == null)
        {
            throw new IllegalArgumentException("FileChooserSetupDelegate cannot be null.");
        }
        fFileChooserSetupDelegate = delegate;
    }

}
