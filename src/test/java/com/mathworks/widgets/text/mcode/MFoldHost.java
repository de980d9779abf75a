package com.mathworks.widgets.text.mcode;

import org.netbeans.api.editor.mimelookup.MimePath;
import org.netbeans.spi.editor.mimelookup.MimeDataProvider;
import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;

/**
 * Does the host's part for the fold tests: registers the M fold manager factory with the fold API
 * for M documents.
 */
public class MFoldHost implements MimeDataProvider {
    private static final Lookup M = Lookups.singleton(new MFoldManagerFactory());

    public Lookup getLookup(MimePath mimePath) {
        return "text/m-MATLAB".equals(mimePath.getPath()) ? M : Lookup.EMPTY;
    }
}
