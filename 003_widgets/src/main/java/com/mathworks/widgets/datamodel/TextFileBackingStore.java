package com.mathworks.widgets.datamodel;

import com.mathworks.matlab.api.datamodel.AbstractBackingStore;
import com.mathworks.matlab.api.datamodel.StorageLocation;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.util.FactoryUtils;
import com.mathworks.util.FileSystemUtils;
import com.mathworks.util.FileUtils;
import com.mathworks.util.LineBreak;
import com.mathworks.widgets.Dialogs;
import com.mathworks.widgets.SyntaxTextPaneUtilities;
import com.mathworks.widgets.text.DocumentUtils;
import com.mathworks.widgets.text.EditorLanguageUtils;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import javax.swing.JFileChooser;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import org.apache.commons.io.IOUtils;

/**
 * Text file based backing store.  Backing document must be a {@link javax.swing.text.Document} 
 * instance.
 */
public class TextFileBackingStore extends AbstractBackingStore<Document> {

    /**
     * Key identifying changes to file encoding.
     */
    public  static final String FILE_ENCODING = "fileEncoding";
    
    /**
     * Key identifying changes to path to file.
     */
    public static final String PATH_TO_BACKING_FILE = "pathToBackingFile";
    
    /**
     * File to load data from.
     */
    private File fFile;
    
    /**
     * Default directory in effect when the backing store was created.
     */
    private File fDefaultDirectoryAtTimeOfCreation;
    
    /**
     * Storage location the backing store reads from.
     */
    private StorageLocation fStorageLocation = new InMemoryStorageLocation();
    
    /**
     * The file encoding to use when storing or retrieving.
     */
    private Charset fFileEncoding;
    
    /**
     * Contains a hash representation of the contents of the last file loaded or
     * synced via {@link #sync()}.
     */
    private String fLastFileHash;
    
    /**
     * Provider defaulting to no file name.  See {@link TextFileBackingStore.DefaultFileNameProvider}.
     */
    private DefaultFileNameProvider fDefaultFileNameProvider = new EmptyDefaultFileNameProvider();
    
    /**
     * Interceptor that by default indicates to always perform the saves.  See {@link 
     * TextFileBackingStore.SaveInterceptor}.
     */
    private SaveInterceptor fSaveInterceptor = new AlwaysSaveInterceptor();
    
    /**
     * Delegate responsible for configuring the file chooser when the user is saving a file.
     */
    private FileChooserSetupDelegate fFileChooserSetupDelegate = new EmptyFileChooserSetupDelegate();
    
    /**
     * Delegate that provides the recommended encoding for any save operation.
     */
    private EncodingProvider fEncodingProvider = new DefaultEncodingProvider();
    
    /**
     * Constructor.
     * @param encoding encoding used to save files
     */
    private TextFileBackingStore(Charset encoding) {
        // Only this constructor records the default directory. File-backed stores leave it null.
        checkFileEncoding(encoding);
        fFileEncoding = encoding;
        fDefaultDirectoryAtTimeOfCreation = getDefaultDirectory();
    }
    
    /**
     * No hash is taken here. Until doLoad or sync runs, the last hash is null and isOutOfSync
     * reports true whenever the file can be hashed.
     */
    private TextFileBackingStore(final File file, Charset encoding) {
        checkFileEncoding(encoding);
        fFileEncoding = encoding;
        
        checkFileNotNull(file);
        checkFileExists(file);
        // Set directly rather than through setFile, so no property change events fire during
        // construction.
        doSetFile(file);
    }

    /**
     * Factory method that creates an instance of TextFileBackingStore that does not
     * contain any backing file by default.  The default file encoding is used.
     * @return a new backing store
     */
    public static TextFileBackingStore createWithNoBackingFile() {
        return new TextFileBackingStore(SyntaxTextPaneUtilities.getDefaultFileEncoding());
    }
    
    /**
     * Factory method that creates an instance of TextFileBackingStore that does not
     * contain any backing file by default.  The specified file encoding is used to
     * save files.
     * @param encoding encoding used to save files
     * @return a new backing store
     */
    public static TextFileBackingStore createWithNoBackingFile(Charset encoding) {
        return new TextFileBackingStore(encoding);
    }
    
    /**
     * Factory method that creates an instance of TextFileBackingStore that contains 
     * an existing backing file.  The default file encoding for the file is used.
     * @param file file to load data from
     * @return a new backing store
     */
    public static TextFileBackingStore createWithExistentBackingFile(final File file) {
        return new TextFileBackingStore(file, SyntaxTextPaneUtilities.getDefaultFileEncoding(file));
    }
    
    /**
     * Factory method that creates an instance of TextFileBackingStore that contains 
     * an existing backing file.  The specified file encoding is used to
     * save files.
     * @param file file to load data from
     * @param encoding encoding used to save files
     * @return a new backing store
     */
    public static TextFileBackingStore createWithExistentBackingFile(
        final File file,
        Charset encoding) 
    {
        return new TextFileBackingStore(file, encoding);
    }
    
    /**
     * Reports false when the file cannot be hashed, so an unreadable or deleted file never counts
     * as changed.
     */
    private boolean isLastLoadedFileContentDifferentThanOnDiskFileContent() {
        assert isPersistenceLocationSet() : 
            "This method cannot be called before load has been called on the backing store.";
        boolean different;
        try {
            String currentFileHash = FileUtils.generateFileHash(getFile());
            different = !currentFileHash.equals(fLastFileHash);
        } catch (IOException excp) {
            different = false;
        }
        return different;
    }

    private static void checkFileNotNull(final File file) {
        if (file == null) {
            throw new IllegalArgumentException("File cannot be null.");
        }
    }

    private static void checkFileExists(final File file) {
        if (!file.exists()) {
            throw new IllegalArgumentException(
                "TextFileBackingStore cannot be created with a non-existent file.");
        }
    }

    private static void checkFileEncoding(Charset fileEncoding) {
        if (fileEncoding == null) {
            throw new IllegalArgumentException("File encoding cannot be null.");
        }
    }
    
    /**
     * The text is inserted at offset 0 without clearing the document, so any existing content ends
     * up after the loaded text.
     */
    private static void loadDocumentFromFile(
        final Document document,
        final File file,
        Charset fileEncoding)
    throws IOException, BadLocationException {
        InputStreamReader reader = null;
        try {
            reader = new InputStreamReader(new FileInputStream(file), fileEncoding);

            // Read through a plain document so line endings are normalized and the
            // original line ending style can be detected.
            PlainDocument wsDoc = new PlainDocument();
            // DefaultEditorKit.read converts \r\n and \r separators to \n in the text and records
            // the separator it found as a document property.
            new DefaultEditorKit().read(reader, wsDoc, 0);
            String text = wsDoc.getText(0, wsDoc.getLength());
            document.insertString(0, text, null);

            final LineBreak lbreak;
            // An empty file has no line endings to detect, so the platform's preferred style is
            // used.
            if (text == null || text.length() == 0) {
                lbreak = LineBreak.getPlatformPreferred();
            } else {
                lbreak = DocumentUtils.getLineEndingStyle(wsDoc);
            }
            DocumentUtils.setLineEndingStyle(document, lbreak);

        } finally {
            // Runs on every path and closes the reader and its file stream, even when reading or
            // inserting throws.
            IOUtils.closeQuietly(reader);
        }
    }
    /**
     * Performs load operation.
     * @throws IOException if there exists an I/O error
     * @throws BadLocationException if an invalid model location is used
     */
    protected void doLoad(Document backingDocument) 
            throws IOException, BadLocationException {
        
        loadDocumentFromFile(backingDocument, getFile(), getFileEncoding());
        // Hashing right after the load makes isOutOfSync report false until the file changes on
        // disk.
        sync();
    }

    protected boolean doSave(Document backingDocument) throws Exception {
        return doSave(backingDocument, getFile());
    }
    
    private boolean doSave(
        Document backingDocument,
        File fileForSave)
        throws Exception {

        // A false return vetoes the save. Nothing is written, and there is no encoding change,
        // hash update or file system event.
        boolean result = fSaveInterceptor.saveAboutToHappen(fileForSave);

        if (result) {
            /*
             * Delegate should have the opportunity to respond to save.
             */
            boolean existing = fileForSave.exists();
            // existing was read before the write, because afterwards the file always exists and
            // every save would be reported as a change. The provider receives the current
            // encoding, and the default provider returns it unchanged.
            Charset newEncoding =  
                fEncodingProvider.getEncoding(getFileEncoding());
            FileUtils.write(backingDocument, fileForSave, newEncoding);
            // The encoding is stored only after a successful write, so a failed write keeps the
            // old one. The following sync hashes fileForSave, which during Save As is the new file
            // before setFile switches to it.
            setFileEncoding(newEncoding);
            // Synchronize the last file hash with the hash of the current file.
            sync(fileForSave);
            if (existing) {
                FileSystemUtils.getFileSystemNotifier().changed(fileForSave);
            } else {
                FileSystemUtils.getFileSystemNotifier().created(fileForSave);
            }
            
        }
        return result;
    }
    
    /**
     * Obtains storage location associated with the backing store.  If no file is backing the 
     * document, then an in memory storage location is returned. {@inheritDoc}
     */
    public StorageLocation getStorageLocation() {
        return fStorageLocation;
    }
    
    /**
     * Obtains mime type of the backing file. {@inheritDoc}
     */
    public String getPreferredContentType() {
        checkPersistenceLocationSet();
        
        // The MIME type comes from the file name alone, not from the content.
        return EditorLanguageUtils.getMimeTypeFromFilename(getFile().getName());
    }
    
    /**
     * Returns true if a file has been set. {@inheritDoc}
     */
    public boolean isPersistenceLocationSet() {
        return getFile() != null;
    }

    /**
     * Returns true if file has been set and is read-only. {@inheritDoc}
     */
    public boolean isReadOnly() {
        checkPersistenceLocationSet();
        // A backing file that no longer exists is not read-only, so doNegotiateSave writes it back
        // directly.
        return getFile().exists() && (!getFile().canWrite());
    }

    /**
     * Returns true if last backing file's content hash differs from the hash of the current
     * file. {@inheritDoc}
     */
    public boolean isOutOfSync() {
        checkPersistenceLocationSet();
        return isLastLoadedFileContentDifferentThanOnDiskFileContent();
    }

    /**
     * Resets sync to be in synch with current backing file contents. {@inheritDoc}
     */
    public void sync() {
        sync(getFile());
    }
    
    private void sync(File file) {
        try {
            fLastFileHash = FileUtils.generateFileHash(file);
        } catch (IOException ioe) {
            // A null hash makes isOutOfSync report true once the file can be hashed again.
            fLastFileHash = null;
        }
    }
    
    /**
     * Handles save situations according to whether the file is read only.
     * @throws Exception any exception thrown during save process {@inheritDoc}
     */
    protected boolean doNegotiateSave(
        final Document document,
        final Component parentComponent)
        throws Exception {
        
        boolean result;
        // The order matters. isReadOnly dereferences the backing file, so the no-file case must be
        // handled first.
        if (!isPersistenceLocationSet()) {
            result = negotiateSaveAs(document, parentComponent);
        } else if (isReadOnly()) {
            result = doNegotiateSaveOfReadOnlyFile(document, parentComponent);
        } else {
            result = doSave(document);
        }
        
        return result;
    }
    
    /**
     * Intitates save as chain of events.  If cancelled we do nothing.  If a 
     * valid file selection is made, we attempt to save.  If the save is successful,
     * we update the backing store's backing file. {@inheritDoc}
     */
    public boolean doNegotiateSaveAs(
        Document backingData,
        Component parentComponent)
        throws Exception {
        
        // Allow for initialization of a file system dependent JFileChooser as various
        // platforms have different idiosyncratic behavior.
        MJFileChooserPerPlatform filechooser = new MJFileChooserPerPlatform();
        // When there is a backing file, JFileChooser opens in that file's parent directory.
        filechooser.setCurrentDirectory(isPersistenceLocationSet() ? getFile() 
            : getDefaultDirectory());
        // With no backing file, the name comes from the provider. The default provider gives an
        // empty name.
        filechooser.setSelectedFile(isPersistenceLocationSet() ? getFile() 
            : new File(fDefaultFileNameProvider.getDefaultFileName()));
        
        // Allow for customized file chooser settings if required.
        fFileChooserSetupDelegate.setupFileChooser(filechooser);
        
        // Let the user pick the file to set up the backing store
        filechooser.showSaveDialog(parentComponent);
        // The result check below short-circuits. A cancelled dialog skips the interceptor and the
        // write, and a vetoed Save As writes nothing. getFile() passed to the interceptor is null
        // when no file backs the document yet.
        File fileForSave = filechooser.getSelectedFile();
        
        // Provide an opportunity for outside caller to react to the save operation
        boolean result = filechooser.getState() == JFileChooser.APPROVE_OPTION
            && fSaveInterceptor.saveAsAboutToHappen(getFile(), fileForSave)
            && doSave(backingData, fileForSave);
        
        if (result) {
            // The backing file switches only after the new file was written. A cancelled, vetoed
            // or throwing Save As keeps the old file.
            setFile(fileForSave);
        } 
        
        return result;
    }
    
    /**
     * Handles save case when file is read only.  Shows up a dialog informing the user
     * of the read only condition and basically allows for the following options:
     * <ul>
     *  <li>Overwrite read only file.</li>
     *  <li>Do a Save As operation</li>
     *  <li>Do nothing (Cancel)</li>
     * </ul>
     * @param backingData the data being saved
     * @param parentComponent component to use as parentComponent for any dialogs
     * @throws Exception on any error in case I/O with the file fails.
     * @return true if a save happens; false otherwise 
     */
    private boolean doNegotiateSaveOfReadOnlyFile(
        final Document backingData,
        final Component parentComponent)
        throws Exception {

        boolean result = true;
        Dialogs.Option option = Dialogs.showOverwriteSaveAsCancel(
            parentComponent,
            getFile().getName());
        // The file is made writable before doSave, which writes straight to it.
        if (option == Dialogs.Option.OVERWRITE) {
            // Need to make the file writable 1st
            makeWriteable(getFile());
            result = doSave(backingData);
        } else if (option == Dialogs.Option.SAVE_AS) {
            result = negotiateSaveAs(backingData, parentComponent);
        } else if (option == Dialogs.Option.CANCEL) {
            result = false;
        }
        
        return result;
        
    }
    
    /**
     * Sets a file writeable using strict file permission semantics.
     * @param file backing file to set to writable
     * @throws Exception on any error
     */
    private void makeWriteable(File file) throws Exception {
        // Captures the read-only state before and after the permission change, so the "readOnly"
        // event carries both.
        boolean oldValue = !file.canWrite();
        FileUtils.makeFileWriteableStrict(file);
        firePropertyChange("readOnly", oldValue, !file.canWrite());
    }
    
    /**
     * Obtains the current file encoding.
     * @return current file encoding
     */
    public Charset getFileEncoding() {
        return fFileEncoding;
    }
    
    /**
     * Sets a new file encoding.
     * @param newEncoding new file encoding
     */
    public void setFileEncoding(Charset newEncoding) {
        // A null encoding is rejected before any state changes or events fire.
        checkFileEncoding(newEncoding);
        
        Charset oldEncoding = fFileEncoding;
        fFileEncoding = newEncoding;
        
        firePropertyChange(FILE_ENCODING, oldEncoding, fFileEncoding);
    }
    
    /**
     * Obtains the backing file used by this backing store.
     * @return backing file
     */
    public File getFile() {
        return fFile;
    }
    
    /**
     * Changes the backing file used by the backing store and fires property change
     * events for the backing data and for the path to the backing file.
     * @param file file to use
     */
    public void setFile(final File file) {
        // Null is rejected, so this method can never return the store to having no backing file.
        checkFileNotNull(file);
        
        File oldFile = fFile;
        doSetFile(file);
        
        // Fires two events: "backingData" with the File objects, and PATH_TO_BACKING_FILE with
        // absolute paths. An absent file is reported as "".
        firePropertyChange("backingData", oldFile, fFile);
        firePropertyChange(
            PATH_TO_BACKING_FILE,
            oldFile == null? "" : oldFile.getAbsolutePath(),
            fFile == null ? "" : fFile.getAbsolutePath());
    }
    
    private void doSetFile(final File file) {
        fFile = file;
        // Keeps the storage location in step with the file by replacing it with a new
        // FileStorageLocation on every call.
        fStorageLocation = new FileStorageLocation(fFile);
    }
    
    public void setDefaultFileNameProvider(DefaultFileNameProvider provider) {
        if (provider == null) {
            throw new IllegalArgumentException("DefaultFileNameProvider cannot be null.");
        }
        fDefaultFileNameProvider = provider;
    }
    
    public void setSaveInterceptor(SaveInterceptor saveInterceptor) {
        if (saveInterceptor == null) {
            throw new IllegalArgumentException("SaveInterceptor cannot be null.");
        }
        fSaveInterceptor = saveInterceptor;
    }
    
    /**
     * Returns the default directory location (i.e. PWD) that was in effect at the time the
     * backing store was created.
     * @return the File object describing the default directory.
     */
    public File getDefaultDirectoryLocationAtTimeOfCreation() {
        return fDefaultDirectoryAtTimeOfCreation;
    }
    
    /**
     * Sets the delegate responsible for setting up the file chooser when it is about to be
     * displayed.
     * @param fileChooserSetupDelegate the setup delegate
     */
    public void setFileChooserSetupDelegate(
        FileChooserSetupDelegate fileChooserSetupDelegate) 
    {
        if (fileChooserSetupDelegate == null) {
            throw new IllegalArgumentException("FileChooserSetupDelegate cannot be null.");
        }
        fFileChooserSetupDelegate = fileChooserSetupDelegate;
    }
    
    public void setEncodingProvider(EncodingProvider encodingProvider) {
        if (encodingProvider == null) {
            throw new IllegalArgumentException("EnocdingProvider cannot be null.");
        }
        
        this.fEncodingProvider = encodingProvider;
    }
    /**
     * Save interceptor used by the backing store to notify outsiders the backing store is
     * about to save data to a file.
     */
    public interface SaveInterceptor {
        /**
         * Interception call back method.  Called by Backing store when a file save on the
         * backing file is about to happen.
         * @param backingFile file that is about to be saved to
         * @return a flag indicating whether or not to continue the save.  Returning true
         * indicates to continue the save; returning false indicates the save should not
         * continue.
         */
        boolean saveAboutToHappen(File backingFile);
        
        /**
         * Interception call back method.  Called by Backing store when a file save on the
         * backing file is about to happen.
         * @param oldFile file behind backing store that is about to be changed
         * @param newFile file that will replace old backing file
         * @return a flag indicating whether or not to continue the save.  Returning true
         * indicates to continue the save; returning false indicates the save should not
         * continue.
         */
        boolean saveAsAboutToHappen(File oldFile, File newFile);
    }
    
    /**
     * Provides opportunity for callers to modify the file chooser after it has been set up
     * but before it is displayed.
     */
    public interface FileChooserSetupDelegate {

        /**
         * Customizes the original file chooser used by a backing store.  Basic setup of this
         * component is performed before the delegate is called.
         * @param fileChooser file chooser to be customized
         */
        void setupFileChooser(MJFileChooserPerPlatform fileChooser);
    }

    /**
     * Provides an opportunity for callers to indicate the encoding to be used for a save.
     */
    public interface EncodingProvider {
        Charset getEncoding(Charset existingEncoding);
    }

    /**
     * Default value provider for the filename in a file save dialog.
     */
    public interface DefaultFileNameProvider {
        /**
         * Default file name to use by backing store when providing file choosers.
         * @return default file name
         */
        String getDefaultFileName();
    }

    /**
     * Trivial instance of {@link DefaultFileNameProvider}.
     */
    private static class EmptyDefaultFileNameProvider implements DefaultFileNameProvider {
        /**
         * This empty name becomes the chooser's selected file when no backing file is set.
         */
        public String getDefaultFileName() {
            return "";
        }
    }

    /**
     * Trivial instance of {@link SaveInterceptor}.
     */
    private static class AlwaysSaveInterceptor implements SaveInterceptor {

        public boolean saveAboutToHappen(File backingFile) {
            return true;
        }
        
        public boolean saveAsAboutToHappen(File oldFile, File newFile) {
            return true;
        }
        
    }

    /**
     * Trivial instance of {@link FileChooserSetupDelegate}.
     */
    private static class EmptyFileChooserSetupDelegate implements FileChooserSetupDelegate {
        public void setupFileChooser(MJFileChooserPerPlatform fileChooser) {
        }
    }

    /**
     * Delegate to provide the recommended encoding for any save operation.  In simplest
     * cases, the recommended encoding is the current one.
     */
    private static class DefaultEncodingProvider implements EncodingProvider {

        public Charset getEncoding(Charset existingEncoding) {
            return existingEncoding;
        }
        
    }
    
    /**
     * Gets the default directory to use when the user has no user preference to specify 
     * the directory.
     * @return default directory to use when loading or saving files
     */
    public static File getDefaultDirectory() {
        String lastDir = FactoryUtils.getDirectorySeed();
        // These assertions run only when assertions are enabled. Without them, a null seed makes
        // new File throw NullPointerException, and a seed that is not a directory is returned as
        // is.
        assert lastDir != null : "Default save directory cannot be null.";
        File directory = new File(lastDir);
        assert directory.isDirectory() : "\"" + directory.getAbsolutePath() + "\" is not a directory.";
        return directory;
    }
    
    /**
     * Gets the file hash representing content of the {@code File} loaded into/synced with
     * this backing store.
     * @return the last file hash
     */
    private String getLastFileHash() {
        return fLastFileHash;
    }
}
