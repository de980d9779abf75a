package com.mathworks.widgets.text.mcode;

import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.SwingUtilities;

import org.netbeans.editor.BaseDocument;

/**
 * 
 * Internal class to the editor, allows other editor users to get access to the MTree. Also allows BaseDocument to be notified about updates to mtrees
 * externally rather than having to do the parsing itself
 */
class MTreeBaseDocumentCache {

    /**
     * Weak keys let a document's entry go once the document is no longer reachable elsewhere. The
     * map is not synchronized, which is why access is limited to the EDT.
     */
    private static final Map<BaseDocument, MTreeDocumentProvider> sRegisteredDocs = new WeakHashMap<BaseDocument, MTreeDocumentProvider>();

    private MTreeBaseDocumentCache() {
    }

    /**
     * Must be called only on the EDT. Must be called with a non-null parameter
     * @param doc
     */
    static MTree getMTree(BaseDocument doc) {
        checkPreconditions(doc);
        // A provider is created on the first request for a document and reused afterwards.
        if (!sRegisteredDocs.containsKey(doc)) {
            sRegisteredDocs.put(doc, new BaseDocumentMTreeProvider(doc));
        }
        return sRegisteredDocs.get(doc).getMTree();

    }

    /**
     * Must be called only on the EDT. Must be called with a non-null parameter
     * @param doc
     */
    static void removeFromCache(BaseDocument doc) {
        checkPreconditions(doc);
        sRegisteredDocs.remove(doc);
    }

	private static void checkPreconditions(BaseDocument document) {

		if (!SwingUtilities.isEventDispatchThread()) {
			throw new IllegalStateException("This method can only be called on the EDT.");
		}

		if (document == null) {
			throw new IllegalArgumentException("Document cannot be null.");
		}
	}
}
