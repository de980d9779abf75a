package com.mathworks.widgets.datamodel;

import com.mathworks.services.mlx.MlxFileUtils;
import com.mathworks.util.FileUtils;
import com.mathworks.util.LineBreak;
import com.mathworks.widgets.SyntaxTextPaneUtilities;
import com.mathworks.widgets.text.DocumentUtils;
import com.mathworks.widgets.text.EditorLanguageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.Charset;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.PlainDocument;

import org.apache.commons.io.IOUtils;
import org.jetbrains.annotations.Nullable;

/**
 * File-backed store for Swing Documents. It tracks the charset used to read and write, and the
 * MIME type derived from the file name.
 */
public class TextFileBackingStore extends AbstractFileBackingStore<Document>
{
    /**
     * Captured once in each constructor; later changes to the default directory do not affect it.
     */
    private final File fDefaultDirectoryAtTimeOfCreation;
    private EncodingProvider fEncodingProvider = new DefaultEncodingProvider();
    private String fPreferredContentType;
    private Charset fFileEncoding;
    public static final String FILE_ENCODING = "fileEncoding";

    /**
     * Interface which allows the caller to vary the encoding used when writing the file.
     * The encoding used for a save or save as becomes the file encoding of the backing store.
     */
    public interface EncodingProvider
    {
        /**
         * Gets the encoding to use for a specific file based on the encoding associated
         * with the backing store.
         * @param backingStoreFileEncoding The encoding of the backing store which is associated with the file.
         * @return A potentially different encoding which should be used to write the file contents.  Will return 
         *         the backingStoreFileEncoding by default.
         */
        public Charset getEncoding (Charset backingStoreFileEncoding);
    }
    
    private static class DefaultEncodingProvider implements EncodingProvider
    {
        public Charset getEncoding(Charset backingStoreFileEncoding)
        {
            return backingStoreFileEncoding;
        }
    }


    private TextFileBackingStore(Charset fileEncoding)
    {
        fDefaultDirectoryAtTimeOfCreation = getApplicationDefaultDirectory();
        // No backing file. The encoding is still required and becomes the initial file encoding.
        init(null, fileEncoding);
    }

    private TextFileBackingStore(File tempFile, Charset encoding)
    {
        fDefaultDirectoryAtTimeOfCreation = getApplicationDefaultDirectory();

        // The file must exist when the store is created; only construction checks this.
        checkFileNotNull(tempFile);
        checkFileExists(tempFile);

        init(tempFile, encoding);
    }
    
    /**
     * Uses doSetFile rather than setFile, so no property change fires during construction. The
     * encoding is validated before the file is bound.
     */
    private void init(@Nullable File backingFile, Charset fileEncoding)
    {
        checkFileEncoding(fileEncoding);
        
        fFileEncoding = fileEncoding;
        doSetFile(backingFile);
    }


    /**
     * Creates a TextFileBackingStore with no backing file; i.e. {@code isPersistenceLocationSet() == false}.
     * @return A TextFileBackingStore with no backing file
     */
    public static TextFileBackingStore createWithNoBackingFile()
    {
        return new TextFileBackingStore(SyntaxTextPaneUtilities.getDefaultFileEncoding());
    }
    
    public static TextFileBackingStore createWithNoBackingFile(Charset encoding)
    {
        return new TextFileBackingStore(encoding);
    }
    
    /**
     * Creates a TextFileBackingStore with the default encoding for the given file
     * 
     * @param file File on disk which should exist at the time of the call.
     * @return A TextFileBackingStore for the specified File
     * 
     * @throws IllegalArgumentException If the file does not exist.
     */
    public static TextFileBackingStore createWithExistentBackingFile(File file)
    {
        return new TextFileBackingStore(file, SyntaxTextPaneUtilities.getDefaultFileEncoding(file));
    }

    /**
     * Creates a TextFileBackingStore with the given encoding
     *
     * @throws IllegalArgumentException If the file does not exist.
     */
    public static TextFileBackingStore createWithExistentBackingFile(File file, Charset encoding)
    {
        return new TextFileBackingStore(file, encoding);
    }
    
    private static void checkFileNotNull(File file)
    {
        if (file == null)
        {
            throw new IllegalArgumentException("File cannot be null.");
        }
    }
    
    private static void checkFileExists(File file)
    {
        if (!file.exists())
        {
            throw new IllegalArgumentException("TextFileBackingStore cannot be created with a non-existent file.");
        }
    }
    
    private static void checkFileEncoding(Charset fileEncoding)
    {
        if (fileEncoding == null)
        {
            throw new IllegalArgumentException("File encoding cannot be null.");
        }
    }
    
    /*
     * Loads content from the specified file into the document, i.e. calling this method with the given document
     * is equivalent to calling document.insertString(0, fileContent, null).
     */
    private static void loadDocumentFromFile(Document document,
                                             File file,
                                             Charset encoding)
        throws IOException, BadLocationException
    {
        // Closed quietly in finally, whichever reader was created or if creation failed.
        Reader r = null;
        try
        {
            // The text is first read into a new PlainDocument.
            final PlainDocument d = new PlainDocument();
            
            // Check the extension to see if this is an mlx file, otherwise use the Reader for other files 
            if(MlxFileUtils.isMlxFile(file.getAbsolutePath()))
            {
                String fileContent = MlxFileUtils.getCode(file);
                r = new StringReader(fileContent);
            }
            else
            {
                r = new InputStreamReader(new FileInputStream(file), encoding);
            }
            
            // Reading into a temporary PlainDocument lets the line-ending style be detected before
            // the text lands in the caller's document.
            readIntoDocument(r, d);
            String text = d.getText(0, d.getLength());
            // Inserted at offset 0, so any existing content of the document ends up after the
            // loaded text.
            document.insertString(0, text, null);
            
            // An empty file has no line breaks to inspect, so the platform style is used instead.
            LineBreak lineEndingStyle = 
                    text == null || text.length() == 0 ? LineBreak.getPlatformPreferred() :
                                                         DocumentUtils.getLineEndingStyle(d);
            DocumentUtils.setLineEndingStyle(document, lineEndingStyle);
        }
        finally
        {
            IOUtils.closeQuietly(r);
        }
    }


    /**
     * DefaultEditorKit converts line breaks to "\n" while reading, starting at offset 0.
     */
    public static void readIntoDocument(Reader reader, Document document) throws IOException, BadLocationException {
        final EditorKit editorKit = new DefaultEditorKit();
        editorKit.read(reader, document, 0);
    }


    // Called for save, save as and backup once the save has been negotiated.
    @Override
    protected boolean writeToFile(Document document, File writeTo, boolean out_saveAsSuccess, DialogInfoUserInteractionModel model) throws IOException {
        // The interceptor is asked on every write, including backups. Returning false skips the
        // write, and the caller reports CANCELED.
        boolean shouldSave = fSaveInterceptor.saveAboutToHappen(writeTo, model);
        if (shouldSave) {
            // The provider may choose a different charset from the store's current one.
            final Charset charset = fEncodingProvider.getEncoding(getFileEncoding());


            // MLX files are written through MlxFileUtils when MLX support is enabled or the file already exists.
            if (MlxFileUtils.isMlxFile(writeTo.getAbsolutePath()) &&( MlxFileUtils.isMlxEnabled()|| writeTo.exists()))
            {
                // This path does not use the charset.
                MlxFileUtils.writeCode(writeTo, document);
            }
            else
            {
                FileUtils.write(document, writeTo, charset);
            }

            // Only save and save as adopt the charset and fire FILE_ENCODING; backups leave the
            // store's encoding unchanged.
            if(out_saveAsSuccess)
            {
                setFileEncoding(charset);
            }

        }
        return shouldSave;
    }

    /** Loads the file contents into the document and marks the file as synced. */
    @Override
    protected void doLoad(Document document) throws IOException, BadLocationException {
        loadDocumentFromFile(document, getFile(), getFileEncoding());
        // The hash is taken after loading so the freshly loaded content counts as in sync.
        sync();

    }

    /**
     * Provides information about Mime type taking in a default type in case
     * that we actually don't have a preference that is Mime type specific.
     * 
     * @param defaultContentType        Mime type which clients of this method would like to use if
     *                                  we don't have a more specific Mime type.
     * @return                          A Mime type.
     */
    public String getPreferredContentType (String defaultContentType)
    {
        // Null until a file has been bound; then the caller's default is used.
        String contentType = fPreferredContentType;
        if (contentType == null)
        {
            contentType = defaultContentType;
        }
        
        return contentType;
    }
    


    public File getDefaultDirectoryLocationAtTimeOfCreation()
    {
        return fDefaultDirectoryAtTimeOfCreation;
    }

    public void setEncodingProvider(EncodingProvider encodingProvider)
    {
        if (encodingProvider == null)
        {
            throw new IllegalArgumentException("EncodingProvider cannot be null.");
        }
        fEncodingProvider = encodingProvider;
    }
    
    public Charset getFileEncoding()
    {
        return fFileEncoding;
    }
    
    /**
     * Sets the file encoding and fires a property change event.
     */
    public void setFileEncoding(Charset charset)
    {
        // Null is rejected before any state changes, so listeners never see a null encoding.
        checkFileEncoding(charset);
        Charset oldFileEncoding = fFileEncoding;
        this.fFileEncoding = charset;
        firePropertyChange(FILE_ENCODING, oldFileEncoding, this.fFileEncoding);
    }


    @Override
    protected void doSetFile(File file)
    {
        // Update the preferred content type from the file name
        super.doSetFile(file);
        // super.doSetFile must run first because getFile() must return the new file here. A null
        // file keeps the previous content type.
        fPreferredContentType = (file == null) ? fPreferredContentType : EditorLanguageUtils.getMimeTypeFromFilename(getFile().getName());
    }

}
