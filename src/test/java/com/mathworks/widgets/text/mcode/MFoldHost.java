package com.mathworks.widgets.text.mcode;

import java.lang.reflect.Field;
import java.util.Map;

import org.netbeans.api.editor.mimelookup.MimePath;
import org.netbeans.editor.BaseDocument;
import org.netbeans.spi.editor.mimelookup.MimeDataProvider;
import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;

/**
 * Does the host's part for the fold tests: registers the M fold manager factory with the fold API
 * for M documents, and stands in for the native parser by handing a document the tree it would
 * have built.
 */
public class MFoldHost implements MimeDataProvider {
    private static final Lookup M = Lookups.singleton(new MFoldManagerFactory());

    public Lookup getLookup(MimePath mimePath) {
        return "text/m-MATLAB".equals(mimePath.getPath()) ? M : Lookup.EMPTY;
    }

    /** The document's cached parse tree becomes the given one, in sync with its text (call on the EDT). */
    @SuppressWarnings("unchecked")
    static void useTree(BaseDocument doc, MTree tree) throws ReflectiveOperationException {
        BaseDocumentMTreeProvider provider = new BaseDocumentMTreeProvider(doc);
        Field last = MTreeDocumentProvider.class.getDeclaredField("fLastGoodTree");
        last.setAccessible(true);
        last.set(provider, tree);
        Field outOfSync = MTreeDocumentProvider.class.getDeclaredField("fTreeOutOfSync");
        outOfSync.setAccessible(true);
        outOfSync.set(provider, false);
        Field docs = MTreeBaseDocumentCache.class.getDeclaredField("sRegisteredDocs");
        docs.setAccessible(true);
        ((Map<BaseDocument, MTreeDocumentProvider>) docs.get(null)).put(doc, provider);
    }
}
