package com.mathworks.widgets.text.mcode;

import org.netbeans.spi.editor.fold.FoldManager;
import org.netbeans.spi.editor.fold.FoldManagerFactory;

/**
 * A simple fold manager factory that creates fold managers for matlab files
 */
public class MFoldManagerFactory implements FoldManagerFactory
{
    /**
     * Milliseconds to wait after the last edit before folds are updated.
     */
    public static final int DEFAULT_UPDATE_DELAY = 150;
    private static int sUpdateDelay = DEFAULT_UPDATE_DELAY;
    
    public FoldManager createFoldManager()
    {
        return new MFoldManager(sUpdateDelay);
    }

    /**
     * Only managers created afterwards use the new value. Each manager keeps the delay it was
     * given.
     */
    public static void setUpdateDelay(final int updateDelay)
    {
        sUpdateDelay = updateDelay;
    }
}
