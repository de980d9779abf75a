/*
 * Feeds the text and filename of a NetBeans BaseDocument to the MTreeDocumentProvider base class,
 * and marks the tree out of sync on every insert or remove. The document is held only weakly, so
 * it must still be reachable whenever its text is read.
 */
package com.mathworks.widgets.text.mcode;

import com.mathworks.util.Log;
import com.mathworks.widgets.text.PrintableDocument;

import java.lang.ref.WeakReference;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

import org.netbeans.editor.BaseDocument;
import org.netbeans.lib.editor.util.swing.DocumentListenerPriority;
import org.netbeans.lib.editor.util.swing.DocumentUtilities;

public final class BaseDocumentMTreeProvider extends MTreeDocumentProvider {
	private final WeakReference<BaseDocument> fDoc;
	
	public BaseDocumentMTreeProvider(BaseDocument doc) {
		super();
		
		fDoc = new WeakReference<BaseDocument>(doc);
		
		// Registered at fold-update priority; only insertions and removals mark the tree stale.
		DocumentUtilities.addDocumentListener(doc, 
											  new DocumentListener() {
												  public void insertUpdate(final DocumentEvent evt) {
													  setTreeOutOfSync();
												  }
												  
												  public void removeUpdate(final DocumentEvent evt) {
													  setTreeOutOfSync();
												  }
												  
												  public void changedUpdate(final DocumentEvent evt) {
													  // Attribute changes are ignored.
												  }
											  },
											  DocumentListenerPriority.FOLD_UPDATE);
	}

	@Override
	protected String getTextFromDocument() {
		final BaseDocument doc = fDoc.get();
		assert doc != null : "Attempt to read from document after garbage collection.";
		// The read lock keeps the length and the text it bounds consistent while other threads may
		// edit.
		doc.readLock();
		
		try {
			return doc.getText(0, doc.getLength());
		} catch (BadLocationException ex) {
			Log.logException(ex);
			// After logging, a bad location yields null, so callers must handle null text.
			return null;
		} finally {
			doc.readUnlock();
		}
	}
	
	@Override 
    protected String getFilename() {
		// Returns null for documents that are not PrintableDocument, and once the document has
		// been collected.
		return (fDoc.get() instanceof PrintableDocument) ? ((PrintableDocument)fDoc.get()).getFilename() : null;
    }
}
