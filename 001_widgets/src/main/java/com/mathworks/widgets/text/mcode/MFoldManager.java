package com.mathworks.widgets.text.mcode;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.widgets.STPStateManagerFactory;
import com.mathworks.widgets.StateConstants;
import com.mathworks.widgets.StateManager;
import com.mathworks.widgets.text.EditorPrefsAccessor;
import com.mathworks.widgets.text.ErrorLogger;
import com.mathworks.widgets.text.fold.FoldInfo;
import com.mathworks.widgets.text.fold.FoldState;
import com.mathworks.widgets.text.fold.FoldStateManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.netbeans.api.editor.fold.Fold;
import org.netbeans.api.editor.fold.FoldHierarchy;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Settings;
import org.netbeans.editor.SettingsChangeEvent;
import org.netbeans.editor.SettingsChangeListener;
import org.netbeans.spi.editor.fold.FoldHierarchyTransaction;
import org.netbeans.spi.editor.fold.FoldManager;
import org.netbeans.spi.editor.fold.FoldOperation;

/**
 * Code folding manager for M files. This manager does two things: creates code folds and
 * then responds to any document changes that modify the folds.
 * 
 * Folds are created from the MTree of the document. Details of creating folds are in
 * the MTree and MFoldType classes.
 *
 * The manager follows this basic scenario for document changes:
 * <ol>
 * <li>The document receives an insertion or removal.</li>
 * <li>The fold manager is notified and calls documentModified().</li>
 * <li>documentModified() restarts the update timer. The timer allows for collecting many document
 *     modifications before acting on the changes.</li>
 * <li>When the update timer expires, DocUpdateHandler calls handleUpdates(), which builds new
 *     fold information from the current MTree, marks cached folds that no longer match as obsolete,
 *     removes the obsolete folds from the hierarchy and adds the new folds.</li>
 * </ol>
 */
public class MFoldManager implements FoldManager 
{
    /**
     * Set by init and cleared by release. The fold paths check it for null before they use the
     * hierarchy.
     */
    private FoldOperation fOperation;
    
    /** Timer for delaying updates to fold hierarchy */
    private Timer fUpdateTimer;
    
    /**
     * Boolean set when document modifed; the timer for updating folds acts
     * only when a modification has happened.
     */
    private boolean fDocModified;
    
    /**
     * Delay for the update timer; timer delays updating folds by this amount
     * of time after any document modifications occur.
     */
    private final int fUpdateDelay;
    
    /** Logger used in conjunction with NetBeans error handling to aid in debugging */
    private static final ErrorLogger LOGGER = ErrorLogger.getLogger();
    
    /** Each MFoldType can have a collection of folds that no longer match the document
     *  and are to be removed from the hierarchy on the next update.
     */
    private Map<MFoldType, List<Fold>> fFoldType2ObsoleteFolds;
    
    /** Each MFoldType can have a collection of cached folds */
    private Map<MFoldType, List<Fold>> fFoldType2CachedFolds;
    
    /** Listener for when fold settings change */
    private SettingsChangeListener fFoldSettingsListener;
    
    /** List of FoldState values for folds in the current document */
    private List<FoldState> fFoldStates;
    
    /** Name of the key used to retrieve the last valid FoldsInfo property */
    private static final String LAST_VALID_FOLDSINFO = "LastValidFoldsInfo";
    
    /** 
     * Name of key used to store whether last valid FoldsInfo can be used to determine 
     * if a cache of the last valid FoldsInfo should be used or not
     */
    public static final String USE_LAST_VALID_FOLDS = "UseLastValidFoldsInfo";
    
    /**
     * Create a new document fold manager.
     */
    public MFoldManager(int updateDelay)
    {
        // Milliseconds, used as the delay of the javax.swing.Timer built in initFolds.
        // documentModified uses that timer without a check, so document notifications are expected
        // only between initFolds and release.
        fUpdateDelay = updateDelay;
    }
    
    /* (non-Javadoc)
     * @see org.netbeans.spi.editor.fold.FoldManager#init(org.netbeans.spi.editor.fold.FoldOperation)
     */
    public void init(FoldOperation operation) 
    {
        fOperation = operation;
        // Every MFoldType gets its own empty list here, so the cache and obsolete lookups return a
        // list for every type until release clears the maps.
        fFoldType2CachedFolds = new HashMap<MFoldType, List<Fold>>();
        fFoldType2ObsoleteFolds = new HashMap<MFoldType, List<Fold>>();
        for (MFoldType type: MFoldType.values())
        {
            fFoldType2CachedFolds.put(type, new ArrayList<Fold>());
            fFoldType2ObsoleteFolds.put(type, new ArrayList<Fold>());
        }
        fFoldSettingsListener = new FoldSettingsListener();
        // Registered once per init and removed in release. An init without a matching release
        // leaves the listener attached to the global Settings.
        Settings.addSettingsChangeListener(fFoldSettingsListener);
    }

    /* (non-Javadoc)
     * @see org.netbeans.spi.editor.fold.FoldManager#initFolds(org.netbeans.spi.editor.fold.FoldHierarchyTransaction)
     */
    public void initFolds(FoldHierarchyTransaction transaction) 
    {
        // Cache the fold states.
        StateManager stateMgr = STPStateManagerFactory.getInstance().getStateManager(StateConstants.Module.CODE_FOLDS);
        // With any other kind of state manager, fFoldStates stays null and the initial folds keep
        // the collapsed default of their fold type.
        if (stateMgr instanceof FoldStateManager)
        {
            fFoldStates = ((FoldStateManager)stateMgr).getFoldStates(getOperation().getHierarchy());
        }
        // Runs with isInitialLoad true so saved fold states are applied. This happens before the
        // timer exists, so nothing here may reach documentModified.
        createFolds(transaction, true);
        fUpdateTimer = new Timer(fUpdateDelay, new DocUpdateHandler());
        // One-shot timer: each restart pushes the single firing back. With the 150 ms default,
        // edits at 0, 100 and 200 ms give one update at about 350 ms.
        fUpdateTimer.setRepeats(false);
    }  

    /* (non-Javadoc)
     * @see org.netbeans.spi.editor.fold.FoldManager#insertUpdate(javax.swing.event.DocumentEvent, org.netbeans.spi.editor.fold.FoldHierarchyTransaction)
     */
    public void insertUpdate(DocumentEvent evt, FoldHierarchyTransaction transaction) 
    {
        // now mark this document as modified so the timer updates on next expiration
        documentModified();
    }

    /* (non-Javadoc)
     * @see org.netbeans.spi.editor.fold.FoldManager#removeDamagedNotify(org.netbeans.api.editor.fold.Fold)
     */
    public void removeDamagedNotify(Fold fold) 
    {
        // The hierarchy has already dropped this fold. Removing it from the cache keeps
        // reconcileOldFolds from marking it obsolete and removing it a second time.
        removeFromCache(fold);
    }

    /* (non-Javadoc)
     * @see org.netbeans.spi.editor.fold.FoldManager#removeEmptyNotify(org.netbeans.api.editor.fold.Fold)
     */
    public void removeEmptyNotify(Fold fold) 
    {
        removeFromCache(fold);
    }

    /* (non-Javadoc)
     * @see org.netbeans.spi.editor.fold.FoldManager#removeUpdate(javax.swing.event.DocumentEvent, org.netbeans.spi.editor.fold.FoldHierarchyTransaction)
     */
    public void removeUpdate(DocumentEvent evt, FoldHierarchyTransaction transaction)
    {
        // now mark this document as modified so the timer updates on next expiration
        documentModified();
    }

    /** Mark the document as modified and restart the update timer. */
    private void documentModified()
    {
        fDocModified = true;
        // Restart rather than start, so the countdown begins again from the latest edit.
        fUpdateTimer.restart();
    }

    /* (non-Javadoc)
     * @see org.netbeans.spi.editor.fold.FoldManager#changedUpdate(javax.swing.event.DocumentEvent, org.netbeans.spi.editor.fold.FoldHierarchyTransaction)
     */
    public void changedUpdate(DocumentEvent evt, FoldHierarchyTransaction tran) 
    {
        // nothing to do
    }

    /* (non-Javadoc)
     * @see org.netbeans.spi.editor.fold.FoldManager#expandNotify(org.netbeans.api.editor.fold.Fold)
     */
    public void expandNotify(Fold fold) 
    {
        // nothing to do
    }
    
    /* (non-Javadoc)
     * @see org.netbeans.spi.editor.fold.FoldManager#release()
     */
    public void release() 
    {
        // Stopped first so that no pending update runs while the folds are torn down or after the
        // fields below are nulled.
        fUpdateTimer.stop();
        final AbstractDocument doc = getBaseDocument();
        // Every path here takes the locks in one order: document read lock, then hierarchy lock,
        // then the transaction, and releases them in reverse. Keeping one order stops two paths
        // from taking the locks in opposite orders.
        doc.readLock();
        try
        {
            if (getOperation() != null && getOperation().getHierarchy() != null)
            {
                final FoldHierarchy hierarchy = getOperation().getHierarchy();
                hierarchy.lock();
                try
                {
                    final FoldHierarchyTransaction tran = getOperation().openTransaction();
                    try
                    {
                        removeAllFolds(tran);
                    }
                    finally
                    {
                        // Committed in finally so the removals already made reach the hierarchy
                        // even if a later removal throws.
                        tran.commit();
                    }
                }
                finally
                {
                    hierarchy.unlock();
                }
            }
        }
        finally
        {
            doc.readUnlock();
        }
        // Cleared only after the hierarchy removal above, which reads the cached lists. After
        // this, the cache and obsolete getters return null.
        fFoldType2CachedFolds.clear();
        fFoldType2ObsoleteFolds.clear();
        Settings.removeSettingsChangeListener(fFoldSettingsListener);
        fOperation = null;
        fFoldSettingsListener = null;
        fUpdateTimer = null;
        fFoldStates = null;
    }
    
    /**
     * Handle document updates. Locks the document and the fold hierarchy and
     * updates the folds in a new transaction.
     */
    private void handleUpdates()
    {
        // getBaseDocument asserts on a missing document, so this null check only takes effect when
        // assertions are off.
        final AbstractDocument doc = getBaseDocument();
        if (doc != null)
        {
            doc.readLock();
            try
            {
                final FoldHierarchy h = (getOperation() != null) ? getOperation().getHierarchy() : null;
                if (h != null)
                {
                    h.lock();
                    try
                    {
                        final FoldHierarchyTransaction transaction = getOperation().openTransaction();
                        try
                        {
                            updateFolds(transaction);
                        }
                        finally
                        {
                            transaction.commit();
                        }
                    }
                    finally
                    {
                        h.unlock();
                    }
                }
            }
            finally
            {
                doc.readUnlock();
            }
        }
    }

    /**
     * Return the list of cached folds for the MFoldType argument.
     */
    private List<Fold> getCachedFolds(final MFoldType type)
    {
        return fFoldType2CachedFolds.get(type);
    }
    
    /**
     * Return the list of cached folds for the MFoldType named by the argument.
     * This method returns null if no MFoldType has that name.
     */
    private List<Fold> getCachedFoldsForTypeName(final String typeName)
    {
        // Matching is by type name. A fold's type must print the same as its MFoldType, or the
        // fold is never found in or removed from the cache.
        for (MFoldType type: MFoldType.values())
        {
            if (typeName.equals(type.toString()))
            {
                return getCachedFolds(type);
            }
        }
        return null;
    }
    
    /**
     * Return a list of folds for the MFoldType argument to be removed from
     * the hierarchy on the next update.
     */
    private List<Fold> getObsoleteFolds(final MFoldType type)
    {
        return fFoldType2ObsoleteFolds.get(type);
    }
    
    /**
     * Return the document for the code fold operation. 
     * Returns null if no such document exists.
     */
    private Document getDocument()
    {
        // The document comes from the hierarchy's text component, so it is whatever document that
        // component currently holds.
        return (getOperation() != null && getOperation().getHierarchy() != null) ? 
                getOperation().getHierarchy().getComponent().getDocument() : null;
    }
    
    /**
     * Return the Base document for the code fold operation. 
     * Throws an AssertionError if the document is not an instance
     * of BaseDocument.
     */
    private BaseDocument getBaseDocument()
    {
        final Document doc = getDocument();
        // Checked only when assertions are enabled. Without them, another document type fails with
        // ClassCastException, and null comes back as null.
        assert doc instanceof BaseDocument;
        return (BaseDocument)doc;
    }
    
    private FoldOperation getOperation()
    {
        return fOperation;
    }
    
    /**
     * Create folds from the last valid fold information or from the current MTree.
     * @param transaction The transaction for the folds. If the transaction is
     * null, this method takes no action.
     */
    private void createFolds(final FoldHierarchyTransaction transaction, final boolean isInitialLoad)
    {
        // Checked here because getBaseDocument would fail on any other document type.
        if (getDocument() instanceof BaseDocument)
        {
            final BaseDocument baseDoc = getBaseDocument();
            if (transaction != null)
            {   
                // Read before the locks are taken. This call also consumes the one-shot
                // USE_LAST_VALID_FOLDS flag, so the next createFolds builds from the MTree.
                final FoldsInfo info = getInitialFoldsInfo(baseDoc, isInitialLoad);
                baseDoc.readLock();
                try
                {
                    final FoldHierarchy h = (getOperation() != null) ? getOperation().getHierarchy() : null;
                    if (h != null)
                    {
                        h.lock();
                        try
                        {
                            createFoldsFromInfo(info, baseDoc, transaction);
                        }
                        finally
                        {
                            h.unlock();
                        }
                    }
                }
                finally
                {
                    baseDoc.readUnlock();
                }
            }
        }
    }
    
    /**
     * Runs the rebuild on the Swing event dispatch thread, the thread that also runs timer-driven
     * updates, so the two never overlap.
     */
    private void reInitFoldsInNewTransaction()
    {       
        // this is invoked when a fold preference is changed so we need to get rid of
        // all the folds and recreate them
        MJUtilities.runOnEventDispatchThread(new Runnable()
        {
            public void run()
            {
                final AbstractDocument doc = getBaseDocument();
                if (doc != null)
                {
                    doc.readLock();
                    try
                    {
                        if (getOperation() != null && getOperation().getHierarchy() != null)
                        {
                            final FoldHierarchy hierarchy = getOperation().getHierarchy();
                            hierarchy.lock();
                            try
                            {
                                final FoldHierarchyTransaction tran = getOperation().openTransaction();
                                try
                                {
                                    // Removal comes first so the rebuild starts from an empty
                                    // cache. isInitialLoad false means saved fold states and
                                    // open-time collapse settings are not applied; each fold takes
                                    // the collapsed value its new FoldInfo holds.
                                    removeAllFolds(tran);
                                    createFolds(tran, false);
                                }
                                finally
                                {
                                    tran.commit();
                                }
                            }
                            finally
                            {
                                hierarchy.unlock();
                            }
                        }
                    }
                    finally
                    {
                        doc.readUnlock();
                    }
                }
            }
        });
    }
    
    private void removeAllObsoleteFolds(final FoldHierarchyTransaction transaction)
    {
        // For each fold type, remove the obsolete folds from the hierarchy
        // and then clear the list of obsolete folds.
        for (MFoldType type: MFoldType.values())
        {
            // Cleared after removal so a fold is never removed again on a later update.
            removeObsoleteFolds(getObsoleteFolds(type), transaction);
            getObsoleteFolds(type).clear();
        }
    }
    
    /**
     * Remove the folds in the list passed as an argument from the 
     * hierarchy for this fold manager. Any folds removed are also removed 
     * from the list of cached folds based on the name of their type. 
     * @param folds The folds to remove. If the list is null or empty,
     * this method takes no action.
     */
    private void removeObsoleteFolds(final List<Fold> folds, final FoldHierarchyTransaction transaction)
    {
        if (folds != null && folds.size() > 0)
        {
            final FoldOperation operation = getOperation();
            for (Fold fold: folds)
            {
                if (operation != null && fold != null)
                {
                    try
                    {
                        // A fold the hierarchy rejects is logged. It is still dropped from the
                        // cache below, so it is not retried.
                        operation.removeFromHierarchy(fold, transaction);
                    }
                    catch (IllegalStateException ise)
                    {
                        LOGGER.nbDebugLog(ise);
                    }
                    // also remove from the cache
                    final List<Fold> cachedFolds = getCachedFoldsForTypeName(fold.getType().toString());
                    if (cachedFolds != null)
                    {
                        cachedFolds.remove(fold);
                    }
                }
            }
        }
    }
    
    /**
     * Update the folds when the timer expires following a document update. 
     * New fold information is built from the current MTree, folds that no longer
     * match are removed from the hierarchy and the new folds are added.
     */
    private void updateFolds(final FoldHierarchyTransaction transaction)
    {
        if (transaction != null)
        {
            // first we have to see which folds are bad...
                final FoldsInfo info = createFoldsFromMTree(false);
                if (info != null)
                {
                    final BaseDocument baseDoc = getBaseDocument();
                    // The copy is stored before reconcileOldFolds, which deletes matched entries
                    // from info's lists. The stored copy keeps the full set for a later build
                    // through USE_LAST_VALID_FOLDS.
                    baseDoc.putProperty(LAST_VALID_FOLDSINFO, info.copy());
                    // Afterwards info holds only folds not already in the hierarchy.
                    // createFoldsFromInfo adds just those, and unchanged folds keep their current
                    // collapsed state.
                    reconcileOldFolds(info);
                    baseDoc.readLock();
                    try
                    {
                        final FoldHierarchy h = (getOperation() != null) ? getOperation().getHierarchy() : null;
                        if (h != null)
                        {
                            h.lock();
                            try
                            {
                                // Obsolete folds are removed before the new ones are added, both
                                // within this one transaction.
                                removeAllObsoleteFolds(transaction);
                                createFoldsFromInfo(info, baseDoc, transaction);
                            }
                            finally
                            {
                                h.unlock();
                            }
                        }
                    }
                    finally
                    {
                        baseDoc.readUnlock();
                    }
                }
        }
    }
    
    /**
     * Return a FoldsInfo object that represents the position information needed to 
     * create the folds. If the document is marked to use the last valid FoldsInfo,
     * that object is returned. Otherwise a FoldsInfo is created from the MTree. If 
     * that is not possible, this method returns an empty FoldsInfo object
     * so callers can just iterate over the FoldsInfo without having to check for
     * null.
     */
    private FoldsInfo getInitialFoldsInfo(final BaseDocument doc, final boolean isInitialLoad)
    {
        assert doc != null;
        // Any non-null flag value selects the stored info. If no info was stored, the MTree is
        // used instead.
        FoldsInfo info = doc.getProperty(USE_LAST_VALID_FOLDS) != null ?
            (FoldsInfo)doc.getProperty(LAST_VALID_FOLDSINFO) : null;
        // Cleared right away so the stored info is used for at most one fold build.
        doc.putProperty(USE_LAST_VALID_FOLDS, null);
        if (info == null) // must create folds data
        {
            info = createFoldsFromMTree(isInitialLoad);
            if (info == null)
            {
                // Empty info for this document: isValidDocument passes, but no type has a list, so
                // no folds are created.
                info = new FoldsInfo(doc);
            }
            // cache this info as the last valid folds info of the document
            doc.putProperty(LAST_VALID_FOLDSINFO, info.copy());
        }
        return info;
    }
    
    /**
     * Remove the argument fold from the manager's cache for its type name.
     * A null fold causes this method to take no action.
     */
    private void removeFromCache(final Fold fold)
    {
        if (fold != null)
        {
            final List<Fold> cachedFolds = getCachedFoldsForTypeName(fold.getType().toString());
            if (cachedFolds != null && cachedFolds.size() > 0)
            {
                cachedFolds.remove(fold);
            }
        }
    }
    
    /**
     * Compare the cached folds against the new fold information. Fold information
     * matching an existing fold is dropped from the argument, since that fold is kept.
     * Cached folds without matching information are moved to the obsolete folds.
     */
    private void reconcileOldFolds(final FoldsInfo info)
    {
        for (final MFoldType type: MFoldType.values())
        {
            final Iterator<Fold> foldIter = getCachedFolds(type).iterator();
            while (foldIter.hasNext())
            {
                final Fold fold = foldIter.next();
                boolean oldFold = true; // start true until proven false
                // Only fold information of the same type is compared, by exact start and end
                // offsets. A cached fold 10–40 with new info 10–40 is kept and the info dropped.
                // With new info 10–45, the fold becomes obsolete and a fold 10–45 is created.
                // A type with no info (turned off, or an empty document) has all its folds obsolete.
                final List<FoldInfo> typeInfo = info.getFoldInfo(type);
                final Iterator<FoldInfo> infoIter = (typeInfo != null ? typeInfo : Collections.<FoldInfo>emptyList()).iterator();
                while (infoIter.hasNext())
                {
                    final FoldInfo fi = infoIter.next();
                    if (fi.getStartOffset() == fold.getStartOffset() &&
                        fi.getEndOffset() == fold.getEndOffset())
                    {
                        // There is no break, so every info entry with the same bounds is dropped
                        // and duplicates never produce a second fold.
                        infoIter.remove(); // the existing fold already covers this info
                        oldFold = false;
                    }
                }
                if (oldFold)
                {   
                    // the fold is removed from the hierarchy on the next update
                    foldIter.remove();
                    final List<Fold> obsolete = getObsoleteFolds(type);
                    // Keeps the same fold from being listed twice for removal.
                    if (!obsolete.contains(fold))
                    {
                        obsolete.add(fold);
                    }
                }
            }
        }
    }
    
    /** Remove all folds from the hierarchy and caches. */
    private void removeAllFolds(final FoldHierarchyTransaction transaction)
    {
        for (final MFoldType type: MFoldType.values())
        {
            removeCachedFolds(getCachedFolds(type), transaction);
            // Obsolete folds are only dropped from the list here, not removed from the hierarchy.
            getObsoleteFolds(type).clear();
        }

    }

    /**
     * Remove the list of cached folds from the hierarchy for this
     * fold manager. This method clears the fold list since it is
     * no longer valid. The transaction must be non-null.
     */
    private void removeCachedFolds(final List<Fold> folds, final FoldHierarchyTransaction transaction)
    {
        // With no transaction, nothing is removed and the list is left as it is.
        if (folds != null && folds.size() > 0 && transaction != null)
        {
            final Iterator<Fold> iter = folds.iterator();
            final FoldOperation  operation = getOperation();
            while (iter.hasNext())
            {
                final Fold fold = iter.next();
                if (operation != null)
                {
                    // An exception here is not caught. It ends the loop and leaves this fold and
                    // the ones after it in the list.
                    operation.removeFromHierarchy(fold, transaction);
                    iter.remove();
                }
            }
        }
    }
    
    /**
     * Create FoldsInfo for the argument in this document for the list of nodes passed in.
     */
    private FoldsInfo createFoldInfo(final FoldsInfo info, final BaseDocument baseDoc,
        final boolean isInitialLoad, final MFoldType type, final List<MTree.Node> nodes)
    {
        // An empty document sets no list for this type, so getFoldInfo later returns null for it.
        if (baseDoc.getLength() > 0)
        {
            // nodes is the one unmodifiable node list from createFoldsFromMTree, shared by every
            // enabled type.
            final List<FoldInfo> foldInfo = type.collectFolds(baseDoc, nodes);
            if (isInitialLoad)
            {
                // Collapse the folds based on the fold type's setting.
                for (FoldInfo fi: foldInfo)
                {
                    // The type default is set first and the saved state overrides it. With no
                    // cached states, the default stays.
                    fi.setCollapsed(type.isFoldedUponOpen());
                    // Then apply the saved fold state, if any.
                    setCollapsedFromState(fi, type);
                }
            }
            info.setFoldInfo(type, foldInfo);
        }
        return info;
    }
    
    /**
     * Set the argument FoldInfo's isCollapsed setting based on the cached fold states.
     * A fold with a matching state takes its collapsed setting; any other fold is expanded.
     * Nothing is changed when no fold states have been cached.
     * @param fi The info object for the fold.
     * @param type The object representing the fold type.
     */
    private void setCollapsedFromState(final FoldInfo fi, final MFoldType type)
    {
        if (fFoldStates != null && fi != null && type != null)
        {
            // An empty state list expands all the folds.
            if (fFoldStates.size() == 0)
            {
                fi.setCollapsed(false);
                return;
            }

            // Search the list for the state that corresponds to this fold; if it
            // is not there, then the collapsed default of false is used.
            for (FoldState foldState: fFoldStates)
            {
                // A state applies only to a fold with the same type name and exactly the same
                // start and end offsets; the first match wins. A state saved for 120–300 does not
                // apply to a fold now spanning 120–305.
                if (foldState.getTypeName().equals(type.toString()) && 
                    foldState.getStartOffset() == fi.getStartOffset() && 
                    foldState.getEndOffset() == fi.getEndOffset())
                {
                    fi.setCollapsed(foldState.isCollapsed());
                    return;
                }
            }
            fi.setCollapsed(false);
        }
    }
    
    /**
     * Create a FoldsInfo based on the latest MTree reference.
     * If the MTree is invalid, this method returns null. Otherwise the
     * fold information is created for the fold types that are enabled.
     */
    private FoldsInfo createFoldsFromMTree(final boolean isInitialLoad)
    {
        final BaseDocument baseDoc = getBaseDocument();
        // The tree comes from the per-document cache and is used without a null check.
        final MTree tree = MTreeBaseDocumentCache.getMTree(baseDoc);
       if (tree.isValid())
       {
           FoldsInfo info = new FoldsInfo(baseDoc);
           final MTree.NodeType[] types = MFoldType.getNodesNeededForFolds();
           // With no node types needed, the info stays empty for every type.
           if (types.length > 0)
           {
               // Wrapped so that no fold type can modify the list they all share.
               final java.util.List<MTree.Node> nodes = Collections.unmodifiableList(tree.findAsList(types));
               for (final MFoldType type: MFoldType.values())
               {
                   if (type.isFoldEnabled())
                   {
                       createFoldInfo(info, baseDoc, isInitialLoad, type, nodes);
                   }
               }
           }
           return info;
       }
       return null;
    }
    
    private void createFoldsFromInfo(final FoldsInfo info, final AbstractDocument doc,
        final FoldHierarchyTransaction transaction)
    {
        // Identity check: info stored as a document property is applied only to that same document
        // object. An empty document gets no folds.
        if (info == null || !info.isValidDocument(doc) || doc.getLength() <= 0)
        {
            return; // nothing to create, or it doesn't match current document so create nothing
        }
        for (final MFoldType type: MFoldType.values())
        {
            if (type.isFoldEnabled())
            {
                createFoldForType(info.getFoldInfo(type), type, transaction);
            }
        }
    }
    
    /**
     * Create folds using the FoldInfo and fold type argument and add them to the
     * cache. Fold information with invalid bounds is skipped.
     */
    private void createFoldForType(final List<FoldInfo> foldData, final MFoldType type, 
        final FoldHierarchyTransaction transaction)
    {
        if (foldData != null && foldData.size() > 0)
        {
            for (FoldInfo data: foldData)
            {                
                // Folds with invalid bounds are skipped without logging. The guide lengths are 0
                // at both ends.
                if (FoldOperation.isBoundsValid(data.getStartOffset(), data.getEndOffset(), 0, 0) && 
                        getOperation() != null)
                {
                    try
                    {
                        final Fold fold = 
                                getOperation().addToHierarchy(type.getType(), type.getCollapsedRepresentation(), 
                                        data.isCollapsed(), 
                                        data.getStartOffset(), data.getEndOffset(), 0, 0, null, transaction);
                        if (fold != null)
                        {
                            // Only folds the hierarchy returned are cached, so the cache lists
                            // what this manager added.
                            getCachedFolds(type).add(fold);
                        }
                    }
                    // an invalid location is logged and the fold skipped
                    catch (BadLocationException be)
                    {
                        LOGGER.nbDebugLog(be);
                    }
                }
            }
        }
    }
    
    /** 
     * Class holds fold data structures used to represent code folds. These exist
     * only in this manager.
     */
    private static class FoldsInfo
    {   
        /**
         * Document the fold data was created for, used to verify that the data
         * matches the document it is applied to.
         */
        private Document originalDocument;
        
        /**
         * A map to keep track of which FoldInfo objects belong to 
         * which MFoldType objects.
         */
        private Map<MFoldType, List<FoldInfo>> foldType2FoldInfo;
        
        FoldsInfo(final Document doc)
        {
            originalDocument = doc;
            foldType2FoldInfo = new HashMap<MFoldType, List<FoldInfo>>();
        }
        
        public boolean isValidDocument(final Document doc)
        {
            // Reference comparison, not equals.
            return originalDocument == doc;
        }
        
        public List<FoldInfo> getFoldInfo(final MFoldType type)
        {
            return foldType2FoldInfo.get(type);
        }
        
        public void setFoldInfo(final MFoldType type, final List<FoldInfo> foldInfo)
        {
            foldType2FoldInfo.put(type, foldInfo);
        }
        
        /**
         * A NEW FoldsInfo.  We must create new Lists for each of the fold types because
         * the reconcile method modifies the lists directly.
         */
        public FoldsInfo copy()
        {
            // The copy gets new lists but shares the FoldInfo objects, so setCollapsed on an entry
            // shows in both. Types without a list stay absent.
            FoldsInfo copy = new FoldsInfo(originalDocument);
            for (MFoldType type: MFoldType.values())
            {
                List<FoldInfo> foldList = foldType2FoldInfo.get(type);
                if (foldList != null)
                {
                    copy.setFoldInfo(type, new ArrayList<FoldInfo>(foldList));
                }
            }
            return copy;
        }
    }
    
    /**
     * Listener notified when the document modifications timer has expired since
     * the last document change. This class invokes the method to 
     * handle document updates.
     */
    private class DocUpdateHandler implements ActionListener
    {
        public void actionPerformed(ActionEvent e) 
        {
            if (fDocModified)
            {
                // The Swing timer calls this on the event dispatch thread, the same thread
                // reInitFoldsInNewTransaction uses, so updates and rebuilds don't overlap.
                handleUpdates();
            }
        }
    }
    
    /**
     * Listener notified when fold-related preferences change
     */
    private class FoldSettingsListener implements SettingsChangeListener
    {
        public void settingsChange(SettingsChangeEvent sce)
        {
            if (sce == null)
            {
                return;
            }
            final String key = sce.getSettingName();
            // Only fold-enable preferences trigger a rebuild, and only while code folding is on
            // overall. Other settings are ignored.
            if (MFoldType.isFoldEnabledPrefKey(key) && EditorPrefsAccessor.isCodeFoldingEnabled())
            {
                reInitFoldsInNewTransaction();
            }
        }
    }
    
}
