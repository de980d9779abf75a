/*
 * Supplies an abstract NetBeans editor kit that provides the document, caret and editor UI for
 * these text components, plus a set of editor actions that replace or extend the inherited ones.
 * Loading the class creates the STPPrefsManager instance and registers ImplProvider as the
 * NetBeans default provider, before any kit is used. createActions merges the custom actions over
 * the inherited list by name. Copy and cut go through getTransferable, which for printable
 * documents briefly changes shared print settings to build a plain-text plus RTF clipboard entry,
 * then restores them. The comment, uncomment and line-shift actions wrap their edits in an edit
 * group or an atomic lock, and the caret-movement actions run brace matching after each move.
 */
package com.mathworks.widgets.text;

import com.mathworks.mwswing.datatransfer.MJClipboard;
import com.mathworks.mwswing.datatransfer.MJTransferable;
import com.mathworks.mwswing.datatransfer.RTFStringUtils;
import com.mathworks.services.FontPrefs;
import com.mathworks.util.Log;
import com.mathworks.widgets.STPPrefsManager;
import com.mathworks.widgets.text.print.PrintableTextDocument;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.text.AttributedCharacterIterator;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JEditorPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.TextAction;

import org.netbeans.editor.ActionFactory;
import org.netbeans.editor.BaseAction;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.BaseKit;
import org.netbeans.editor.EditorUI;
import org.netbeans.editor.Formatter;
import org.netbeans.editor.ImplementationProvider;
import org.netbeans.editor.Settings;
import org.netbeans.editor.SettingsAdapter;
import org.netbeans.editor.Utilities;
import org.netbeans.editor.ext.ExtKit;

/**
 * Subclasses must supply getContentType; the document, caret, editor UI and action table come from
 * here and are keyed on the concrete subclass.
 */
public abstract class MWKit extends ExtKit
{
    /**
     * Runs once, when the class is loaded, so the prefs manager and the implementation provider
     * are in place before any subclass builds a document or a UI; the getInstance result is
     * discarded and the call is made only for its initialization.
     */
    static
    {
        STPPrefsManager.getInstance();
        
        // Register our implementation provider as the NetBeans default.
        ImplementationProvider.registerDefault(new ImplProvider());
    }

    /**
     * Names under which createActions registers the custom actions, so keymaps and code such as
     * getActionByName can find them.
     */
    public static final String killLineAction = "kill-line";
    public static final String clearSelectionAction = "unselect";
    public static final String incSearchForwardAction = "inc-search-forward";
    public static final String incSearchBackwardAction = "inc-search-backward";
    public static final String tabKeyAction = "insert-tab";
    public static final String shiftTabKeyAction = "shift-tab-pressed";
    public static final String shiftInsertBreakAction = "shift-insert-break";

    /**
     * Upper bound on the number of rows requested from createPrintIterators in one call while
     * building a rich-text copy; see the loop in getTransferable for a trace.
     */
    private static int sBlockCopySize = 200;
    
    /**
     * Settings initializers this kit contributes; getInitializers hands them out as a read-only
     * list.
     */
    private static final Settings.Initializer[] sInitializers = 
    {
        new MWSettingsInitializer()
    };
    
    /**
     * The list is a fixed-size view over the array, wrapped so callers cannot add, remove or
     * replace entries.
     */
    public static List<Settings.Initializer> getInitializers()
    {
        return Collections.unmodifiableList(Arrays.asList(sInitializers));
    }

    
    /**
     * NetBeans implementation hooks installed as the default by the static initializer.
     */
    private static class ImplProvider extends ImplementationProvider
    {
        /**
         * Returning null means no extra actions are offered for the glyph gutter.
         */
        public Action[] getGlyphGutterActions(final JTextComponent target)
        {
            return null;
        }

        /**
         * Looks the bundle up by name with the default locale; an unknown name makes
         * ResourceBundle.getBundle throw MissingResourceException.
         */
        public ResourceBundle getResourceBundle(final String bundleName)
        {
            return ResourceBundle.getBundle(bundleName);
        }
        
        /**
         * Activates the component through its "ComponentActivator" client
         * property if one is set; otherwise brings its window to the front
         * and requests focus for the component.
         */
        public boolean activateComponent(JTextComponent component)
        {
            // Starting from false lets the focus fallback run when no activator is set.
            boolean success = false;
            
            // A host component can take over activation by storing a ComponentActivator under this
            // client property key; a value of any other type fails the cast.
            ComponentActivator activator = 
                (ComponentActivator) component.getClientProperty("ComponentActivator");
            
            if (activator != null) {
                success = activator.activateComponent(component);
            }

            // The fallback also runs when an activator is present but reports failure.
            if (!success) {
                //
                // focus the root if its defined and not focused.
                //
                final Component root = SwingUtilities.getRoot(component);
                if (root != null) {
                    // Only a top-level Window is raised, and only when it is not focused, so an
                    // already focused window is not reordered.
                    if (root instanceof Window) {
                        if (!((Window) root).isFocused()) {
                            ((Window) root).toFront();
                        }
                    }
                }

                // requestFocusInWindow only asks for focus, so true means the request is likely to
                // succeed, not that focus has already moved.
                success = component.requestFocusInWindow();
            }
            
            return success;
        }
        
    }        
    
    /**
     * Subclasses return the MIME type under which the kit is registered.
     */
    @Override
    public abstract String getContentType();

    /**
     * Subclasses can override this to report a read-only kit.
     */
    public boolean isModifiable()
    {
        return true;
    }

    /** Hook for preparing a document to be cloned; does nothing by default. */
    public void prepareClone(BaseDocument doc)
    {
    }

    /**
     * The document is tied to the concrete subclass, so settings and formatter lookups done
     * through the document's kit class reach that subclass.
     */
    @Override
    public Document createDefaultDocument()
    {
        return new PrintableDocument(this.getClass(), true);
    }
    
    /**
     * MWCaret is what enables delimiter and brace matching: MWDefaultKeyTypedAction and
     * doBraceMatch check for it and do nothing for other carets.
     */
    @Override
    public Caret createCaret()
    {
        return new MWCaret();
    }
    
    /**
     * Supplies the EditorUI used for scrolling and extent queries, as in
     * scrollToPostFoldActionCaretPosition and MWAdjustWindowAction.
     */
    protected EditorUI createEditorUI()
    {
        return new MWEditorUI();
    }

    /**
     * Several entries reuse inherited action names, such as insert-tab and the caret movement
     * names, so they replace the inherited actions. The two comment actions built with null report
     * disabled and beep when run; createSlashSlashCommentActions builds working ones of the same
     * classes.
     */
    @Override
    protected Action[] createActions()
    {
        Action[] javaActions = new Action[]
        {
            new MWBuildPopupMenuAction(),
            new MWFormatAction(),
            
            new KillLineAction(),
            new ClearSelectionAction(),
            
            new IncSearchForwardAction(),
            new IncSearchBackwardAction(),
                
            new MWDefaultKeyTypedAction(),
            
            new TabKeyAction(),
            new ShiftTabKeyAction(),
            
            new MWCutAction(),
            new MWCopyAction(),          
            new MWPasteAction(),

            new MWShiftLineAction(shiftLineLeftAction, false),
            new MWShiftLineAction(shiftLineRightAction, true),

            new MWShiftInsertBreakAction(),
            
            new MWCommentAction(null),
            new MWUncommentAction(null),
            
            new MWForwardAction("caret-forward", false),
            new MWForwardAction("selection-forward", true),
            new MWBackwardAction("caret-backward", false),
            new MWBackwardAction("selection-backward", true),
            new MWUpAction("caret-up", false),
            new MWUpAction("selection-up", true),
            new MWDownAction("caret-down", false),
            new MWDownAction("selection-down", true),

            new MWAdjustWindowAction("adjust-window-top", true),
            new MWAdjustWindowAction("adjust-window-bottom", false),

            new MWCollapseAllFoldsAction(),
            new MWExpandAllFoldsAction(),
        };
        
        // TextAction.augmentList lets an entry of the second list replace a same-named entry of
        // the first, so the custom actions win over the inherited ones.
        return TextAction.augmentList(super.createActions(), javaActions);
    }
    
    /**
     * Looks up the formatter registered for the concrete kit class; only a SmartFormatter counts,
     * so MWFormatAction does nothing for kits without one.
     */
    public final boolean supportSmartIndent()
    {
        Formatter formatter = Formatter.getFormatter(this.getClass());
        return formatter instanceof SmartFormatter;
    }
    
    /**
     * In emacs smart-tab mode, passes control to the format action.
     * Otherwise a selection within a single line is replaced by a tab
     * character, and everything else is handled by the default insert-tab
     * behavior.
     */
    public static class TabKeyAction extends BaseKit.InsertTabAction
    {
        /**
         * The name is set to insertTabAction so that augmentList replaces the inherited insert-tab
         * action with this one.
         */
        public TabKeyAction()
        {
            super();
            this.putValue(Action.NAME, insertTabAction);
        }
        
        @Override
        public void actionPerformed(ActionEvent evt, JTextComponent target)
        {
            if(target != null) {
                // The emacs-smart-tab setting must be defined for the document's kit class,
                // because a missing value unboxes to a NullPointerException.
                Boolean smartTabInEmacsMode =
                    (Boolean) Settings.getValue(
                        Utilities.getDocument(target).getKitClass(),
                        "emacs-smart-tab");

                if(smartTabInEmacsMode.booleanValue()) {
                    // emacs-style smart tab
                    BaseAction action =
                        (BaseAction)
                        Utilities.getKit(target).getActionByName(formatAction);
                    action.actionPerformed(evt, target);
                } else {
                    // default tab-key/insert-tab behavior
                    
                    // special case: if a selection is visible where start and
                    //   end are on the same row, the selected text is
                    //   replaced with a literal tab character.

                    boolean doDefaultAction = true;
                    
                    // Utilities.getDocument yields null for a document that is not a BaseDocument,
                    // which skips the special case and leads to the default action.
                    BaseDocument doc = Utilities.getDocument(target);
                    if (doc != null) {
                        Caret caret = target.getCaret();
                        if (caret.isSelectionVisible()) {
                            try {
                                int start = Utilities.getLineOffset(
                                                doc, target.getSelectionStart());
                                int end = Utilities.getLineOffset(
                                                doc, target.getSelectionEnd());
                                if (start == end) {
                                    doDefaultAction = false;
                                    target.replaceSelection("\t");
                                }
                            } catch (BadLocationException e) {
                                // The default action still runs after a logged offset error, since
                                // doDefaultAction stays true.
                                Log.logException(e);
                            }
                        }
                    }

                    if (doDefaultAction) {
                        super.actionPerformed(evt, target);
                    }

                }

            }
        }
    }
    
    /**
     * Beeps in emacs smart-tab mode. Otherwise shifts the selected lines
     * left, or, without a selection, unindents the current line if the caret
     * is located in its leading white space.
     */
    public static class ShiftTabKeyAction extends ActionFactory.ShiftLineAction
    {
        public ShiftTabKeyAction()
        {
            // Passing false makes the inherited ShiftLineAction shift to the left.
            super(shiftTabKeyAction, false);
            
            this.putValue(Action.NAME, shiftTabKeyAction);
        }
            
        public void actionPerformed(ActionEvent evt, JTextComponent target)
        {
            if(target != null) {
                
                // Like TabKeyAction, this needs the emacs-smart-tab setting to exist for the kit
                // class.
                Boolean smartTabInEmacsMode =
                    (Boolean) Settings.getValue(
                        Utilities.getDocument(target).getKitClass(),
                        "emacs-smart-tab");

                if(smartTabInEmacsMode.booleanValue()) {
                    // emacs-style smart tab: shift-tab only beeps

                    Toolkit.getDefaultToolkit().beep();
                } else {
                    // default tab-key/insert-tab behavior
                    
                    Caret caret = target.getCaret();

                    // With a visible selection, every selected line is shifted left by the
                    // inherited action.
                    if (caret.isSelectionVisible()) {
                        super.actionPerformed(evt, target);
                    } else {
                        BaseDocument doc = (BaseDocument)target.getDocument();
                        try {
                            // getRowFirstNonWhite returns -1 on a blank row. In "    x" with the
                            // caret at column 2, the first non-white is at column 4, so the row is
                            // unindented; with the caret at column 5 nothing happens.
                            int pos = Utilities.getRowFirstNonWhite(
                                        doc, caret.getDot());
                            if ((pos == -1) || (pos >= caret.getDot()))
                                super.actionPerformed(evt, target);
                        } catch (BadLocationException e) {
                            Log.logException(e);
                        }
                    }
                }
            }
        }
    }

    public static class MWShiftLineAction extends ActionFactory.ShiftLineAction
    {
        /**
         * right selects the shift direction: true indents, false unindents.
         */
        public MWShiftLineAction(String actionName, boolean right)
        {
            super(actionName, right);
        }
      
        public void actionPerformed(ActionEvent evt, JTextComponent target)
        {
            if (target != null) {
                // Refuses with a beep when the component cannot be edited.
                if (!target.isEditable() || !target.isEnabled()) {
                    target.getToolkit().beep();
                    return;
                }

                BaseDocument doc   = Utilities.getDocument(target);
                Caret        caret = target.getCaret();
                
                try {
                    // Only a PrintableDocument gets the edit grouping and the selection widening;
                    // other documents get the plain inherited shift.
                    if (doc instanceof PrintableDocument) {

                        int startOffset = -1;
                        int endOffset   = -1;
                        
                        try {
                            ((PrintableDocument) doc).startEditGrouping();
                            // Dot and mark can be in either order, so the lower and upper ends are
                            // taken explicitly.
                            int sel0 = Math.min(caret.getDot(), caret.getMark());
                            int sel1 = Math.max(caret.getDot(), caret.getMark());
                    
                            // If selection ends at the first pos on row, we will
                            // backtrack to including the previous row.
                            if ((sel1 == Utilities.getRowStart(doc, sel1))
                                && sel1 > sel0)
                                sel1--;
                    
                            // Line indexes are taken before the shift because shifting changes
                            // offsets but not the number of lines, so the indexes still name the
                            // same rows afterwards.
                            startOffset = Utilities.getLineOffset(doc, sel0);                    
                            endOffset   = Utilities.getLineOffset(doc, sel1);                    

                            // Runs inside the edit group opened just above; the finally block
                            // closes the group even if the shift throws.
                            super.actionPerformed(evt, target);
                            
                        } finally {
                            ((PrintableDocument) doc).endEditGrouping();
                        }

                        // Adjust selection to cover the entire rows.

                        if (startOffset != -1
                        &&  endOffset   != -1
                        &&  startOffset != endOffset) {

                            // Widening happens only when more than one line was involved; a shift
                            // within a single line keeps the caret and selection the inherited
                            // action left.
                            target.setSelectionStart(
                                Utilities.getRowStartFromLineOffset(
                                    doc, startOffset));

                            // There is no next row after the last row, so the
                            // selection then ends at the end of that row.
                            if (endOffset < Utilities.getRowCount(doc)-1) {
                                // Ending at the next row's start covers the last row including its
                                // newline; for rows 2 to 4 of a 10-row document the selection runs
                                // from the start of row 2 to the start of row 5.
                                target.setSelectionEnd(
                                    Utilities.getRowStartFromLineOffset(
                                        doc, endOffset+1));
                            } else {
                                // On the last row there is no next row start, so the selection
                                // ends at that row's end.
                                target.setSelectionEnd(
                                    Utilities.getRowEnd(doc,
                                            Utilities.getRowStartFromLineOffset(
                                                    doc, endOffset)));
                            }
                        }
                    } else {
                        super.actionPerformed(evt, target);
                    }
                } catch (BadLocationException e)
                {
                    // Offset errors only print a stack trace; the document keeps whatever shift
                    // already happened.
                    e.printStackTrace();
                }            
            }
        }
    }
    
    /** 
     * MWDefaultKeyTypedAction performs delimiter matching after a printable
     * character has been typed without the ctrl key.
     * 
     * See also: MWCaret
     */
    public static class MWDefaultKeyTypedAction extends ExtKit.ExtDefaultKeyTypedAction
    {
        public void actionPerformed(ActionEvent evt, JTextComponent target)
        {
            // The inherited action inserts the character first, so the typed character sits just
            // before the caret afterwards.
            super.actionPerformed(evt, target);
            
            if(target != null && (target.getCaret() instanceof MWCaret)) {
                String command  = evt.getActionCommand();
                int modifiers   = evt.getModifiers();
                
                // Only single-character commands count, which excludes commands that carry no
                // text.
                if (command != null && command.length() == 1) {
                    // If ctrl not pressed (ctrl-s, ctrl-h, etc.)
                    if ((modifiers & ActionEvent.CTRL_MASK) == 0) {
                        char typedChar = command.charAt(0);
                        // Control characters are skipped, and the caret must be past offset 0 so
                        // that caret-1 is a valid offset: typing ')' at offset 10 leaves the caret
                        // at 11 and matches at 10.
                        if (! Character.isISOControl(typedChar) &&
                                    target.getCaretPosition() > 0)
                        {
                            ((MWCaret)target.getCaret()).doDelimiterMatch(typedChar,
                                    target.getCaretPosition()-1);
                        }
                    }
                }
            }
        }
    }

    /**
     * MWBuildPopupMenuAction is a wrapper for ExtKit.BuildPopupMenuAction which
     * focuses the component and uses its own context menu when it provides one.
     */
    public static class MWBuildPopupMenuAction extends ExtKit.BuildPopupMenuAction
    {
        protected JPopupMenu buildPopupMenu(JTextComponent target)
        {
            // Focus is requested before the menu is built so that actions in the menu apply to
            // this component.
            target.requestFocusInWindow();
            
            // A component implementing STPBaseModelInterface supplies its own context menu in
            // place of the NetBeans-built one.
            if (target instanceof STPBaseModelInterface)
                return((STPBaseModelInterface) target).getContextMenu();
            else
                return super.buildPopupMenu(target);
        }
    }

    /** Pastes string data from the MJClipboard, otherwise falls back to the default paste. */
    public static class MWPasteAction extends BaseKit.PasteAction
    {
        public MWPasteAction()
        {
            super(false);
        }
        
        public void actionPerformed(ActionEvent evt, JTextComponent target)
        {
            if (target != null) {
                try {
                    // Reads from MJClipboard rather than the component's own transfer handler, so
                    // this paste sees whatever MWCopyAction and MWCutAction put there.
                    MJClipboard clipboard = MJClipboard.getMJClipboard();
                    Transferable content = clipboard.getContents(this);
                    // String data replaces the current selection, or is inserted at the caret when
                    // nothing is selected; other content goes to the inherited paste.
                    if (content.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                        target.replaceSelection((String)content.getTransferData(DataFlavor.stringFlavor));
                    }
                    else {
                        super.actionPerformed(evt, target);
                    }
                    
                } catch(Exception e) {
                    // Any failure, including unsupported or changed clipboard data, is printed and
                    // leaves the document untouched.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Changes the row batch size used by getTransferable for every kit, since the field is static.
     */
    private static void setBlockCopySize(int size)
    {
        sBlockCopySize = size;
    }
    
    public static class MWCopyAction extends BaseKit.CopyAction
    {
        public MWCopyAction()
        {
            super();
            
            // Forced enabled so that the action stays available; whether anything is copied is
            // decided when it runs.
            setEnabled(true);
        }
        
        public void actionPerformed(ActionEvent evt, JTextComponent target)
        {
            if (target != null) {
                // Without a visible selection the clipboard is left untouched.
                if (target.getCaret().isSelectionVisible()) {
                    setClipboardContents(target, this);
                }
            }
        }
    }

    /**
     * The Transferable is built by getTransferable, so printable documents get both plain-text and
     * RTF flavors; no clipboard owner is registered.
     */
    private static void setClipboardContents(JTextComponent target, 
                                             Object  source)
    {
        Transferable transferable = getTransferable(target, source);
        MJClipboard clipboard = MJClipboard.getMJClipboard();
        clipboard.setContents(transferable, null);
    }

    /**
     * Selection extended to whole lines, plus the columns needed to trim the first and last lines;
     * only getSelectionValues creates it, through the private constructor.
     */
    public static class CopySelectionValues
    {
        /**
         * Start offset of the first selected line, or 0 when the selection starts at the document
         * start.
         */
        public final int iStartPos;
        /**
         * End offset of the last selected line without its end-of-line, or the document length
         * when the selection reaches the end.
         */
        public final int iEndPos;
        /**
         * Column of the selection start within the first line; 0 when the selection starts at the
         * document start.
         */
        public final int iStartToSkip;
        /**
         * Column of the selection end within the last line, or the full length of that line when
         * the selection reaches the document end.
         */
        public final int iEndStop;
        /**
         * Number of lines from the first to the last selected line, inclusive.
         */
        public final int iNumLines;
        
        private CopySelectionValues(int iStartPos, 
                                    int iEndPos,
                                    int iStartToSkip,
                                    int iEndStop,
                                    int iNumLines)
        {
            this.iStartPos    = iStartPos;
            this.iEndPos      = iEndPos;
            this.iStartToSkip = iStartToSkip;
            this.iEndStop     = iEndStop;
            this.iNumLines    = iNumLines;
        }
    }
    
    private static CopySelectionValues getSelectionValues(STPBaseInterface stpInterface) 
        throws BadLocationException
    {
        // Both ends begin as the raw selection, and the line range begins as the whole document;
        // each end is narrowed only when it is not already at the document boundary.
        int iStartPos    = stpInterface.getSelectionStart();
        int iEndPos      = stpInterface.getSelectionEnd();
        int iStartLine   = 0;
        int iEndLine     = stpInterface.getNumLines()-1;
        int iStartToSkip = 0;
        int iEndStop     = 0;
        
        // Moves the start back to its line start and remembers how many columns of that line lie
        // outside the selection.
        if (iStartPos != 0) {
            iStartLine   = stpInterface.getLineFromPos(iStartPos);
            iStartPos    = stpInterface.getLineStart(iStartLine);
            iStartToSkip = stpInterface.getColFromPos(stpInterface.getSelectionStart());
        }
        
        // Moves the end to its line end without the newline and remembers the column at which the
        // selection stops.
        if (iEndPos != stpInterface.getLength()) {
            iEndLine = stpInterface.getLineFromPos(iEndPos);
            iEndPos  = stpInterface.getLineEndNoEOL(iEndLine);
            iEndStop = stpInterface.getColFromPos(stpInterface.getSelectionEnd());
        } else {
            // A selection reaching the document end stops at the end of the last line.
            iEndStop = stpInterface.getLineLength(iEndLine);
        }
        
        return new CopySelectionValues(iStartPos, iEndPos, iStartToSkip, iEndStop, iEndLine - iStartLine + 1);
    }
    
    /*package private*/ static Transferable getTransferable(JTextComponent target, 
                                                            Object  source)
    {
        // Builds the clipboard content for the current selection. For a printable document shown
        // in an STPBaseInterface component it renders the selected lines through the print
        // pipeline into RTF and pairs that with plain text; otherwise, or after an offset error,
        // it returns the selected text alone. The print settings it changes are shared, so the
        // finally block puts them back.
        Transferable transferableFromJavaActualType = null;
        
        // Both conditions are needed: the document renders the print iterators and the component
        // supplies the line and column queries used by getSelectionValues.
        if (target.getDocument() instanceof PrintableTextDocument &&
            target instanceof STPBaseInterface)
        {   
            // Saved first so that the finally block can restore exactly what was in place before
            // the copy.
            boolean isPrintLines = EditorPrefsAccessor.isPrintLineNumbers();
            int printOptions = EditorPrefsAccessor.getPrintOptions();
            try {
                // Grab the font on each copy.  This is necessary because
                // preference changes being done through other clients do not
                // get seen until the font is asked for again.
                int mask = 0x00;
                // There is an annoyingly obscure difference between the editor
                // options and the STP options:  we must include the STPPrefs
                // value in the prefs bitmap.
                mask |= 0x0800;
                // Suppress "filling" printed text
                mask |= 0x8000;
                // Line numbers are switched off for the duration of the copy, so the print
                // iterators are built without them; the finally block restores the saved value.
                SettingsAdapter.setValue(source,
                                         MWKit.class,
                                         "print-line-number-visible",
                                         false);
                // Installs the temporary option mask together with the current editor font,
                // converted to a point font.
                STPPrefsManager.getInstance().updatePrintOptions(mask,
                        "EditorPrintOptions",
                        FontPrefs.convertJavaToPointFont(EditorPrefsAccessor.getFont()));
    
                PrintableTextDocument td = 
                    (PrintableTextDocument) target.getDocument();
                
                // Offsets are widened to whole lines here because the print iterators work line by
                // line; the column values trim the ends later.
                CopySelectionValues selectionValues = getSelectionValues((STPBaseInterface)target);
                
                // Prepares the document to render the whole-line range before any iterators are
                // requested.
                td.startingPrinting(selectionValues.iStartPos,
                                    selectionValues.iEndPos);

                // Rows are fetched in batches of at most sBlockCopySize. For 450 lines and a size
                // of 200 the loop requests 200, 200 and then 50, and stops when min(50, 450-450)
                // gives 0.
                int iNumRows = Math.min(selectionValues.iNumLines, sBlockCopySize);

                int iHandled = 0;

                // A linked list collects the iterators of every batch in order before they are
                // turned into one array.
                Collection attributedStrings = new LinkedList();
                while (iNumRows > 0) {
                    attributedStrings.addAll(Arrays.asList(td.createPrintIterators(iNumRows)));
                    iHandled += iNumRows;
                    iNumRows = Math.min(iNumRows, selectionValues.iNumLines - iHandled);                
                }

                // The array keeps the order of the batches, which is the order of the lines.
                AttributedCharacterIterator charIts[] = (AttributedCharacterIterator[]) attributedStrings.toArray(new AttributedCharacterIterator[attributedStrings.size()]);
                
                // The iterators for whole lines are passed together with the first-line skip
                // column, the last-line stop column and the line count.
                String rtfString = RTFStringUtils.convertCharsToRTF(charIts,
                                                              selectionValues.iStartToSkip,
                                                              selectionValues.iEndStop,
                                                              selectionValues.iNumLines);
                Transferable rtfTransferable = RTFStringUtils.getTransferable(rtfString);
    
                // The plain-text flavor always holds the exact selected text, not the widened
                // lines.
                StringSelection plainTextSelection = new StringSelection(target.getSelectedText());
                
                // One Transferable offers both the plain-text and the RTF flavor, so the receiving
                // side can choose either.
                transferableFromJavaActualType =
                    MJTransferable.getCombinedTransferable(new Transferable[] {plainTextSelection,rtfTransferable});
            }
            catch (BadLocationException ble)
            {
                // Boolean.getBoolean is true only when the system property is set to "true", so
                // the trace is printed only then.
                if (Boolean.getBoolean("netbeans.debug.exceptions"))
                {
                    ble.printStackTrace();
                }
                // After an offset error the copy degrades to plain text instead of failing.
                transferableFromJavaActualType = new StringSelection(target.getSelectedText());
            }
            finally
            {
                // Set the font back to what it was before.
                STPPrefsManager.getInstance().updatePrintOptions(printOptions,
                        "EditorPrintOptions",
                        EditorPrefsAccessor.getPrintingBodyFont());
                // Restore line number visibility
                SettingsAdapter.setValue(source,
                                         MWKit.class,
                                         "print-line-number-visible",
                                         isPrintLines);
            }
        } else {
            // default transferable support
            transferableFromJavaActualType = new StringSelection(target.getSelectedText());
        }
        
        // Not null on any path: each branch, including the error path, assigns a Transferable.
        return transferableFromJavaActualType;
    }

    public static class MWCutAction extends BaseKit.CutAction
    {
        public MWCutAction()
        {
            super();
            
            // Forced enabled; the visible-selection check at run time decides whether anything is
            // cut.
            setEnabled(true);
        }
        
        public void actionPerformed(ActionEvent evt, JTextComponent target)
        {
            if (target != null) {
                if (target.getCaret().isSelectionVisible()) {
                    // The clipboard is filled before the selection is removed, so the text is not
                    // lost if building the content fails without an exception.
                    setClipboardContents(target, this);
                    target.replaceSelection(""); 
                }
            }
        }
    }

    /**
     * Format action that only runs for kits supporting smart indenting.
     * An empty selection on a white row only indents that row; otherwise
     * the selected rows are formatted and the selection is restored.
     */
    public static class MWFormatAction extends ActionFactory.FormatAction
    {
        public void actionPerformed(ActionEvent evt, JTextComponent target)
        {
            if (target != null) {

                // we access the document / kit in many places
                //   to retrieve the formatter, etc.
                BaseKit kit = Utilities.getKit(target);

                // Kits that are not MW kits skip this check and are formatted without switching
                // the formatting style.
                if (kit instanceof MWKit) {
                    if (!((MWKit) kit).supportSmartIndent()) {
                        return;
                    }
                }

                int start        = target.getSelectionStart();
                int end          = target.getSelectionEnd();
                BaseDocument doc = (BaseDocument)target.getDocument();
                IndentingStyle oldFormattingType = null;
                SmartFormatter formatter = null;

                // For an MW kit this test always passes, since the unsupported case returned
                // above; the document's formatter is switched to SMART for this one call.
                if (kit instanceof MWKit) {
                    if (((MWKit) kit).supportSmartIndent()) {
                        formatter = (SmartFormatter) doc.getFormatter();
                        // Saved so the finally block can put the previous style back.
                        oldFormattingType = formatter.getFormattingType();
                        formatter.setFormattingType(IndentingStyle.SMART);
                    }
                }

                try {
                    // If there is no selection and the current line
                    //   is white, indent the current line only.
                    //   i.e.: user has pressed <return> and is now preparing
                    //   to write some text on the current line.
                    
                    if ((start == end) && Utilities.isRowWhite(doc, start)) {
                        // indentLine returns the offset of the first non-white character after
                        // indenting, so the caret ends ready for typing on that row.
                        int firstNonWhite = doc.getFormatter().indentLine(
                                                doc, start);
                        target.getCaret().setDot(firstNonWhite);
                    } else {
                        // if single-line selection, preserve as a cursor point
                        boolean singleLine = (start==end);
                        // Get marks, they move around during the postModification,
                        // so we'll adjust the selection when we're done
                        Position startMark = doc.createPosition(start);
                        // Positions track insertions and deletions, so after formatting these
                        // still mark the original selection ends.
                        Position endMark   = doc.createPosition(end);
                        // if a multi-line selection ends at pos 0 on a line,
                        //   that line is not included.
                        if (!singleLine
                        && (end == Utilities.getRowStart(doc, end))
                        && (end > 0)) {
                               end--;
                        }
                        
                    
                        // Boolean that says that the caret is positioned 
                        // at the end of the current selection
                        boolean caretAtEnd = target.getCaretPosition() > target.getCaret().getMark();

                        // Both ends are widened to whole rows so the formatter works on complete
                        // lines.
                        start = Utilities.getRowStart(doc, start);
                        end   = Utilities.getRowEnd(doc, end);

                        // Reselects only when widening moved an end, leaving an already
                        // row-aligned selection as it was.
                        if (start != startMark.getOffset() || end != endMark.getOffset())
                        {
                            target.select(start, Utilities.getRowEnd(doc, end));
                        }

                        // The inherited format action works on the visible selection, so the
                        // selection is made visible before calling it.
                        target.getCaret().setSelectionVisible(true);

                        // Formats the selected rows; this moves offsets, which the two Position
                        // marks follow.
                        super.actionPerformed(evt, target);

                        // A caret without a selection returns to where it was, now shifted by any
                        // indentation added before it.
                        if (singleLine) {
                            target.setCaretPosition(startMark.getOffset());
                        } else if (!caretAtEnd) {
                            // When the caret was at the start, the original end becomes the mark
                            // and the start becomes the caret, keeping the selection's direction.
                            selectIfChanged(endMark.getOffset(), startMark.getOffset(), target);
                        } else {
                            selectIfChanged(startMark.getOffset(), endMark.getOffset(), target);
                        }
                    }
                
                } catch (BadLocationException e) {
                    // An offset error is logged and the finally block still restores the
                    // formatting style.
                    Log.logException(e);
                } finally {
                    //
                    // change it back
                    //
                    if (formatter != null) {
                        // Restoring here puts the formatter back even when formatting throws.
                        formatter.setFormattingType(oldFormattingType);
                    }
                }
            }
        }

    }
    
    /**
     * startPos becomes the mark and endPos the caret; when both already match, nothing is touched,
     * so the caret is not needlessly reset.
     */
    private static void selectIfChanged(int startPos, int endPos, JTextComponent target) {
        // only reselect if the current selection differs
        if (startPos != target.getCaret().getMark() || endPos != target.getCaret().getDot()) {
            target.setCaretPosition(startPos);
            target.moveCaretPosition(endPos);                          
        }
    }

    /**
     * Cuts from the caret to the end of the row, or the newline when the caret is already at the
     * row end; repeated kills from the same spot accumulate on the clipboard. One instance serves
     * every component using this kit's action table, so fLastTarget tells the components apart.
     */
    public static class KillLineAction extends BaseAction
    {
        public KillLineAction()
        {
            super(killLineAction, 14);
            // Registers a help identifier taken from the class name.
            putValue("helpID", KillLineAction.class.getName());
        }
        
        public void actionPerformed(ActionEvent evt, JTextComponent target)
        {
            if (target != null) {
                if (!target.isEditable() || !target.isEnabled()) {
                    target.getToolkit().beep();
                    return;
                }

                // While set, resetClipboardAccumulation leaves fLastIndex alone, so caret moves
                // made by the kill itself do not break the accumulation.
                fInTheMiddleofKillAction = true;
                
                Caret caret = target.getCaret();
                BaseDocument doc = (BaseDocument)target.getDocument();
                // The atomic lock makes the removal and cut a single document change; the finally
                // block releases it.
                doc.atomicLock();
                try {
                    int mark  = caret.getDot();
                    // Row end is found through the component, so it is the end of the row the
                    // caret is shown on.
                    int limit = Utilities.getRowEnd(target, mark);

                    // At a row end the newline itself is killed by extending the limit to the next
                    // row's start; on the last row the limit stays put and an empty string is
                    // killed.
                    if (mark == limit) {
                        // at end of line of file
                        int row = Utilities.getLineOffset(doc, mark);
                        if (row < Utilities.getRowCount(doc) - 1) {
                            limit = Utilities.getRowStartFromLineOffset(doc, row + 1);
                        }
                    }

                    // Read before anything is removed, so it can be appended to the clipboard or
                    // remembered as the last kill.
                    String killedText = target.getText(mark, limit - mark);
                    boolean appended = false;
                    
                    // Grab the contents of the clipboard!
                    if (target.equals(fLastTarget) && mark == fLastIndex) {
                        try {
                            MJClipboard clipboard = MJClipboard.getMJClipboard();
                            Transferable content = clipboard.getContents(this);
                            if (content.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                                // The clipboard must still hold exactly what this action last
                                // placed there; anything copied in between starts a new entry.
                                String clipboardContents = (String) content.getTransferData(DataFlavor.stringFlavor);
                                // Repeated kill: the clipboard still holds what
                                // we killed last time and the caret has not moved
                                // since, so append the newly killed text.
                                if (clipboardContents != null && 
                                    clipboardContents.equals(fLastText))
                                {
                                    // Set the contents of that on the clipboard
                                    MJClipboard.getMJClipboard().setContents(clipboardContents + killedText, null);
                                    // Kept in step with the clipboard so the next kill can match
                                    // again: killing "foo" and then the newline leaves "foo\n" on
                                    // the clipboard and in fLastText.
                                    fLastText = clipboardContents + killedText;
                                    appended = true;
                                }
                            }
                        } catch(Exception e) {
                            // Clipboard not readable: fall back to a plain cut below
                        }
                    }
                    if (appended) {
                        // The clipboard already has the combined text, so the killed range is only
                        // removed here.
                        doc.remove(mark, limit - mark);
                    } else {
                        // The killed range is selected so that a cut action takes exactly that
                        // text.
                        target.select(mark, limit);
                        // Look for NetBeans custom cut-to-clipboard
                        boolean replaced = false;
                        if (target instanceof JEditorPane) {
                            JEditorPane ep = (JEditorPane)target;
                            javax.swing.text.EditorKit ek = ep.getEditorKit();
                            // The component's editor kit must be a BaseKit; in an MW kit this
                            // finds MWCutAction, which copies through getTransferable and clears
                            // the selection.
                            Action a = ((BaseKit)ek).getActionByName("cut-to-clipboard");
                            if (a != null) {
                                a.actionPerformed(new ActionEvent(target, 0, null));
                                replaced = true;
                            }
                        }
                        if (!replaced) {
                            // no NetBeans cut action, default cut
                            target.cut();
                        }
                        // Remembers what went to the clipboard so a following kill can recognize
                        // it.
                        fLastText = killedText;
                    }
                    // Taken after the removal, when the caret sits at the start of the removed
                    // range, which is where the next kill would begin.
                    fLastIndex = target.getCaretPosition();
                    fLastTarget = target;
                } catch(BadLocationException e) {
                    // Here any value of the system property enables the trace, unlike the
                    // Boolean.getBoolean checks elsewhere.
                    if (System.getProperty("netbeans.debug.exceptions") != null) {
                        e.printStackTrace();
                    }
                } finally {
                    doc.atomicUnlock();
                }
                fInTheMiddleofKillAction = false;
            }
        }

        /**
         * Setting -1 makes the next kill start a new clipboard entry, since a caret position is
         * never negative; during a kill the call is ignored.
         */
        public void resetClipboardAccumulation()
        {
            if (!fInTheMiddleofKillAction) {
                fLastIndex = -1;
            }
        }
        
        /**
         * Text this action last placed on the clipboard, used to check the clipboard was not
         * changed in between.
         */
        private String  fLastText;
        /**
         * Caret position after the last kill, or -1 after a reset; a kill appends only when it
         * starts here.
         */
        private int     fLastIndex;
        /**
         * Component of the last kill; null until the first kill.
         */
        private JTextComponent fLastTarget;
        /**
         * True only while actionPerformed runs a kill, which shields fLastIndex from resets.
         */
        private boolean fInTheMiddleofKillAction;
    }

    public static class ClearSelectionAction extends BaseAction
    {
        public ClearSelectionAction()
        {
            super(clearSelectionAction, 14);
            // Registers a help identifier taken from the class name.
            putValue("helpID", ClearSelectionAction.class.getName());
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target)
        {
            if (target != null) {
                // Selecting from the caret to the caret moves the mark onto the caret, so the
                // selection collapses and the caret stays put.
                target.select(target.getCaret().getDot(), target.getCaret().getDot());
            }
        }
    }

    public static class IncSearchForwardAction extends BaseAction
    {
        public IncSearchForwardAction()
        {
            super(incSearchForwardAction, 14);
            // Registers a help identifier taken from the class name.
            putValue("helpID", IncSearchForwardAction.class.getName());
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target)
        {
            if (target != null) {
                // Only components implementing STPBaseInterface can search incrementally; on
                // others the key does nothing. true means searching forward.
                if (target instanceof STPBaseInterface) {
                    ((STPBaseInterface) target).startIncSearch(true);
                }
            }
        }
    }

    public static class IncSearchBackwardAction extends BaseAction
    {
        public IncSearchBackwardAction()
        {
            super(incSearchBackwardAction, 14);
            // Registers a help identifier taken from the class name.
            putValue("helpID", IncSearchBackwardAction.class.getName());
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target)
        {
            if (target != null) {
                // false asks the component to search backward; other components ignore the key.
                if (target instanceof STPBaseInterface) {
                    ((STPBaseInterface) target).startIncSearch(false);
                }
            }
        }
    }

    // Inserts a line break, but does nothing if the component is read-only or disabled
    public static class MWShiftInsertBreakAction extends BaseAction
    {
        public MWShiftInsertBreakAction()
        {
            super(shiftInsertBreakAction, 14);
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target)
        {
            if (target != null) {
                if (!target.isEditable() || !target.isEnabled()) {
                    return;
                }
                
                // Inserts a bare newline, replacing any selected text.
                target.replaceSelection("\n");
            }
        }
    }

    
    /**
     * Returns the set of Slash-Slash Comment Actions
     * @return Slash-Slash Comment Actions
     */
    public static Action[] createSlashSlashCommentActions()
    {
        // These reuse the classes of the null placeholders in createActions, so merging them into
        // an action table replaces the placeholders. Uncommenting accepts "// " or "//": "// x"
        // loses three characters and "//x" loses two.
        return new Action[]
        {
            new MWCommentAction("// "),
            new MWUncommentAction("// ", "//")
        };
    }
    
    
    /**
     * Prefixes each covered line with the comment string; with a null string it stays disabled.
     */
    public static class MWCommentAction extends ExtKit.CommentAction
                                        implements MWKit.InstancesNotEqual
    {
        /**
         * Prefix inserted at each line start; null means this kit has no line comment.
         */
        private final String fCommentString;
        
        public MWCommentAction(String commentString)
        {
            super(commentString);
            fCommentString = commentString;
        }

        public boolean isEnabled()
        {
            // A kit without a comment string shows this action as disabled.
            return fCommentString != null && super.isEnabled();
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target)
        {
            if (target != null) {
                // Beeps instead of editing when the component is read-only, disabled or has no
                // comment string.
                if (!target.isEditable() || !target.isEnabled() || 
                    fCommentString == null) {
                    target.getToolkit().beep();
                    return;
                }

                Caret caret = target.getCaret();
                BaseDocument doc = (BaseDocument)target.getDocument();

                try {
                    if (caret.isSelectionVisible()) {
                        // Despite the name this is an offset: the start of the row holding the
                        // selection start.
                        int startRow = Utilities.getRowStart(
                                            doc, target.getSelectionStart());
                        // Also an offset, the raw selection end, which is pulled back one position
                        // below when it sits at a row start.
                        int endRow = target.getSelectionEnd();
                        // If end pos is the first pos on a row, then backtrack to
                        // not include that row.
                        if ((endRow > 0)
                        && (Utilities.getRowStart(doc, endRow) == endRow))
                            endRow--;

                        // Line indexes are fixed before any insertion, since insertions move
                        // offsets but not the line count.
                        int firstLine   = Utilities.getLineOffset(doc, startRow);
                        int lastLine    = Utilities.getLineOffset(doc, endRow);

                        // A PrintableDocument groups the insertions as one edit; any other
                        // BaseDocument takes its atomic lock, and the finally block undoes
                        // whichever was taken.
                        if (doc instanceof PrintableDocument) {
                            ((PrintableDocument) doc).startEditGrouping();
                        } else {
                            doc.atomicLock();
                        }

                        try {

                            // Inserted at column 0 of each line, blank lines included, so
                            // indentation stays after the comment prefix.
                            for (int i = firstLine; i <= lastLine; i++) {
                                int     row     = Utilities.getRowStartFromLineOffset(doc, i);
                                
                                doc.insertString(row, fCommentString, null);
                            }

                        } finally {
                            if (doc instanceof PrintableDocument) {
                                ((PrintableDocument) doc).endEditGrouping();
                            } else {
                                doc.atomicUnlock();
                            }

                            // For a multi-line range the selection is set to the whole commented
                            // lines, ending at the next line's start or at the document end when
                            // the last line is the final one.
                            if (lastLine > firstLine) {
                                if (Utilities.getRowCount(doc) - 1 > lastLine) {
                                    target.select(
                                        Utilities.getRowStartFromLineOffset(doc, firstLine), 
                                        Utilities.getRowStartFromLineOffset(doc, lastLine + 1));
                                } else {
                                    target.select(
                                        Utilities.getRowStartFromLineOffset(doc, firstLine), 
                                        doc.getLength());
                                }
                            }
                        }
                    } else {
                        // Without a selection only the caret's row is commented, found through the
                        // component first.
                        int startRow = Utilities.getRowStart(target, caret.getDot());
                        int endRow = Utilities.getRowEnd(target, caret.getDot());
                        
                        if (startRow == -1) { 
                            // NB: the component-based lookups return -1 when
                            // the target is not actually showing on the screen,
                            // so fall back to the document.
                            startRow = Utilities.getRowStart(doc, caret.getDot());
                        }
                        
                        if (endRow == -1) {
                            endRow = Utilities.getRowEnd(doc, caret.getDot());
                        }
                        
                        // Both row offsets are turned into line indexes so the same loop shape as
                        // the selection case can be used.
                        int firstLine   = Utilities.getLineOffset(doc, startRow);
                        int lastLine    = Utilities.getLineOffset(doc, endRow);

                        doc.atomicLock();
                        try {
                            for (int i = firstLine; i <= lastLine; i++) {
                                int pos = Utilities.getRowStartFromLineOffset(
                                            doc, i);
                                // A line index that does not resolve to a row start is skipped.
                                if (pos != -1)
                                    doc.insertString(pos, fCommentString, null);
                            }
                        } finally {
                            doc.atomicUnlock();
                        }
                    }
                } catch(BadLocationException e) {
                    if (Boolean.getBoolean("netbeans.debug.exceptions")) {
                        e.printStackTrace(); 
                    }
                    // An offset error beeps after any partial edit, printing a trace only when
                    // netbeans.debug.exceptions is "true".
                    target.getToolkit().beep();
                }
            }
        }

        public boolean areIdentical(InstancesNotEqual object)
        {
            // Only another MWCommentAction can be identical; anything else gives false.
            if (!( object instanceof MWCommentAction )) {
                return false;
            }
            
            MWCommentAction target = (MWCommentAction)object;

            // Two null strings count as identical, as do equal strings; one null and one non-null
            // do not.
            if (target.fCommentString == null) {
                if (fCommentString != null) {
                    return false;
                }
            } else {
                if (!target.fCommentString.equals(fCommentString)) {
                    return false;
                }
            }
            return true;
        }
    }


    /**
     * Removes a leading comment string from each covered line, trying the preferred string first
     * and then the alternate.
     */
    public static class MWUncommentAction extends ExtKit.UncommentAction
                                          implements MWKit.InstancesNotEqual
    {
        /**
         * Required for the action to work; null leaves it disabled.
         */
        private final String fPreferredCommentString;
        /**
         * Optional second form tried when the preferred one does not match; null means none.
         */
        private final String fAlternateCommentString;
        
        public MWUncommentAction(String commentString)
        {
            // A single form, with no alternate.
            this(commentString, null);
        }
        
        public MWUncommentAction(String preferredCommentString,
                                 String alternateCommentString)
        {
            super(preferredCommentString);
            fPreferredCommentString = preferredCommentString;
            fAlternateCommentString = alternateCommentString;
        }

        public boolean isEnabled()
        {
            // Disabled whenever there is no preferred comment string.
            return fPreferredCommentString != null && super.isEnabled();
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target)
        {
            if (target != null) {
                // Beeps instead of editing when the component is read-only, disabled or has no
                // preferred string.
                if (!target.isEditable() || 
                    !target.isEnabled()  ||
                    fPreferredCommentString == null) {
                    target.getToolkit().beep();
                    return;
                }

                Caret caret           = target.getCaret();
                BaseDocument doc      = (BaseDocument)target.getDocument();
                int commentLength     = fPreferredCommentString.length();
                // -1 stands for no alternate form, and it disables the alternate branch below.
                int altCommentLength  = -1;
                
                if (fAlternateCommentString != null) {
                    altCommentLength = fAlternateCommentString.length();
                }
                
                try {
                    if (caret.isSelectionVisible()) {
                        // The raw selection start is used directly; only its line index matters,
                        // so it need not be a row start.
                        int startRow = target.getSelectionStart();
                        int endRow = target.getSelectionEnd();
                        // If end pos is the first pos on a row, then backtrack to
                        // not include that row.
                        if ((endRow > 0)
                        && (Utilities.getRowStart(doc, endRow) == endRow))
                            endRow--;

                        int firstLine   = Utilities.getLineOffset(doc, startRow);
                        int lastLine    = Utilities.getLineOffset(doc, endRow);

                        // Groups the removals as one edit for a PrintableDocument, or takes the
                        // atomic lock otherwise; the finally block undoes whichever was taken.
                        if (doc instanceof PrintableDocument) {
                            ((PrintableDocument) doc).startEditGrouping();
                        } else {
                            doc.atomicLock();
                        }

                        try {

                            for (int i = firstLine; i <= lastLine; i++) {

                                int     row     = Utilities.getRowStartFromLineOffset(doc, i);
                                int     rowEnd  = Utilities.getRowEnd(doc, row);
                                // The comment is matched after any leading white space; a blank
                                // row gives -1 and is skipped.
                                int     pos     = Utilities.getFirstNonWhiteFwd(doc, row, rowEnd);
                                
                                if (pos == -1) {
                                    continue;
                                }
                                
                                // The length check keeps getText inside the row. Because the
                                // preferred form is tried first, with "// " and "//" a line "// x"
                                // loses three characters and "//x" loses two.
                                if ((rowEnd - pos >= commentLength) &&
                                    doc.getText(pos, commentLength).equals(fPreferredCommentString)) {
                                    doc.remove(pos, commentLength);
                                } else if (altCommentLength != -1 && 
                                           (rowEnd - pos >= altCommentLength) &&
                                            doc.getText(pos, altCommentLength).equals(fAlternateCommentString)) {
                                    doc.remove(pos, altCommentLength);
                                }
                            }
                        } finally {
                            if (doc instanceof PrintableDocument) {
                                ((PrintableDocument) doc).endEditGrouping();
                            } else {
                                doc.atomicUnlock();
                            }

                            // After a multi-line uncomment, the selection is reset to cover the
                            // affected whole lines, as in MWCommentAction.
                            if (lastLine > firstLine) {
                                if (Utilities.getRowCount(doc) - 1 > lastLine) {
                                    target.select(
                                        Utilities.getRowStartFromLineOffset(doc, firstLine), 
                                        Utilities.getRowStartFromLineOffset(doc, lastLine + 1));
                                } else {
                                    target.select(
                                        Utilities.getRowStartFromLineOffset(doc, firstLine), 
                                        doc.getLength());
                                }
                            }
                        }
                    } else {


                        // Without a selection, the caret's row is found through the component,
                        // falling back to the document below.
                        int startRow = Utilities.getRowStart(target, caret.getDot());
                        int endRow = Utilities.getRowEnd(target, caret.getDot());
                        
                        if (startRow == -1) { 
                            // NB: the component-based lookups return -1 when
                            // the target is not actually showing on the screen,
                            // so fall back to the document.
                            startRow = Utilities.getRowStart(doc, caret.getDot());
                        }
                        
                        if (endRow == -1) {
                            endRow = Utilities.getRowEnd(doc, caret.getDot());
                        }
                        
                        int start   = Utilities.getLineOffset(doc, startRow);
                        int end     = Utilities.getLineOffset(doc, endRow);

                        doc.atomicLock();

                        try {
                            for (int i = start; i <= end; i++) {

                                int pos = Utilities.getRowStartFromLineOffset(doc, i);
                                // Moves to the first non-white character, so the comment is
                                // matched after leading white space; a blank row gives -1 and is
                                // skipped.
                                pos = Utilities.getRowFirstNonWhite(doc, pos);
                                if (pos != -1) {
                                    // The component-based row end gives -1 for a position not
                                    // shown, so the document-based lookup follows.
                                    int endPos = Utilities.getRowEnd(target, pos);
                                    // If the result is -1, pos is not visible.  We need
                                    // to find the row end even if the position is not visible.
                                    if (endPos == -1)
                                        endPos = Utilities.getRowEnd(doc, pos);

                                    // Same preferred-then-alternate order as the selection case,
                                    // with the length check keeping getText inside the row.
                                    if ((endPos - pos >= commentLength) &&
                                        doc.getText(pos, commentLength).equals(fPreferredCommentString)) {
                                        doc.remove(pos, commentLength);
                                    } else if (altCommentLength != -1 && 
                                               (endPos - pos >= altCommentLength) &&
                                                doc.getText(pos, altCommentLength).equals(fAlternateCommentString)) {
                                        doc.remove(pos, altCommentLength);
                                    }
                                }
                            }
                        } finally {
                            doc.atomicUnlock();
                        }
                    }
                } catch(BadLocationException e) {
                    if (Boolean.getBoolean("netbeans.debug.exceptions")) {
                        e.printStackTrace(); 
                    }
                    // An offset error beeps after any partial edit, printing a trace only when
                    // netbeans.debug.exceptions is "true".
                    target.getToolkit().beep();
                }
            }
        }

        public boolean areIdentical(InstancesNotEqual object)
        {
            // Only another MWUncommentAction can be identical; anything else gives false.
            if (!( object instanceof MWUncommentAction )) {
                return false;
            }
            
            MWUncommentAction target = (MWUncommentAction)object;

            // Both strings are compared with null matching only null, so actions match only when
            // their preferred and alternate forms both agree.
            if (target.fPreferredCommentString == null) {
                if (fPreferredCommentString != null) {
                    return false;
                }
            } else {
                if (!target.fPreferredCommentString.equals(fPreferredCommentString)) {
                    return false;
                }
            }
                        
            if (target.fAlternateCommentString == null) {
                if (fAlternateCommentString != null) {
                    return false;
                }
            } else {
                if (!target.fAlternateCommentString.equals(fAlternateCommentString)) {
                    return false;
                }
            }
            
            return true;
        }
    }
    
    /* Collapses all folds, then scrolls the caret back into view if needed. */
    public static class MWCollapseAllFoldsAction extends ActionFactory.CollapseAllFolds
    {
        public void actionPerformed(ActionEvent evt, 
                                    JTextComponent target)
        {
            if (target != null) 
            {
                // Collapsing can leave the caret inside hidden text, so the view is checked
                // afterwards.
                super.actionPerformed(evt, target);
                scrollToPostFoldActionCaretPosition(target);
            }
        }
    }
    
    /* Expands all folds, then scrolls the caret back into view if needed. */
    public static class MWExpandAllFoldsAction extends ActionFactory.ExpandAllFolds
    {
        public void actionPerformed(ActionEvent evt,
                                    JTextComponent target)
        {
            if (target != null) 
            {
                // Expanding folds moves text around, so the caret may end up outside the visible
                // area.
                super.actionPerformed(evt, target);
                scrollToPostFoldActionCaretPosition(target);
            }
        }
    }
    
    /**
     * Scrolls only when the caret's rectangle is not fully inside the visible extent; a caret
     * already in view leaves the view where it is.
     */
    private static void scrollToPostFoldActionCaretPosition(JTextComponent target)
    {
        // Scroll the focus to safe location where caret is visible
        EditorUI eui = Utilities.getEditorUI(target);
        Rectangle textViewPort = eui.getExtentBounds();
        int caretPos = target.getCaret().getDot();
        try {
            // Forward bias asks for the rectangle of the character after the caret position.
            Rectangle caretRect = target.getUI().modelToView(target, caretPos, Position.Bias.Forward);
            if ((textViewPort != null) &&
                (caretRect != null) &&
                !textViewPort.contains(caretRect)) {
                // Setting the caret to its own position re-applies it after the fold change, and
                // adjustWindow then scrolls the view around it.
                target.setCaretPosition(caretPos);
                Utilities.getEditorUI(target).adjustWindow(50);
            }
        } catch (BadLocationException ble) {
            // An offset error prints a trace and leaves the view unchanged.
            ble.printStackTrace();
        }
    }
    
    public static class MWForwardAction extends BaseKit.ForwardAction
    {
        public MWForwardAction(String actionName, boolean select)
        {
            super(actionName, select);
        }
        
        public void actionPerformed(ActionEvent evt, JTextComponent target)
        {
            super.actionPerformed(evt, target);
            
            // Matches at the caret's new position.
            doBraceMatch(target, false);
        }
    }

    /**
     * doBraceMatch performs brace matching. If charactersForward is true,
     * matching is done at the position one past the caret.
     * @param target
     * @param charactersForward 
    */
    private static void doBraceMatch(JTextComponent target, 
                                     boolean       charactersForward) {
        // Only an MWCaret can show brace matches; with any other caret nothing happens.
        if (target.getCaret() instanceof MWCaret) {
            // charactersForward shifts the position by one: with the caret at 5 the match is done
            // at 6.
            int movedCaretPos = charactersForward ?
                                (target.getCaret().getDot() + 1) :
                                target.getCaret().getDot();
            // Keeps the position within the document, so with the caret at the document end a
            // forward shift gives length+1 and is skipped.
            if(movedCaretPos <= target.getDocument().getLength())
                ((MWCaret)target.getCaret()).updateMatchBrace(false, movedCaretPos);
        }
    }
    
    public static class MWBackwardAction extends BaseKit.BackwardAction
    {
        public MWBackwardAction(String actionName, boolean select)
        {
            super(actionName, select);
        }
        
        public void actionPerformed(ActionEvent evt, JTextComponent target)
        {
            super.actionPerformed(evt, target);

            // After moving left, matching is done one position past the caret.
            doBraceMatch(target, true);
        }
    }

    public static class MWUpAction extends BaseKit.UpAction
    {       
        public MWUpAction(String actionName, boolean select)
        {
            super(actionName, select);
        }
        
        public void actionPerformed(ActionEvent evt, JTextComponent target)
        {
            super.actionPerformed(evt, target);

            // Matches at the caret's new position after moving up.
            doBraceMatch(target, false);
        }
    }
    
    public static class MWDownAction extends BaseKit.DownAction
    {
        public MWDownAction(String actionName, boolean select)
        {
            super(actionName, select);
        }
        
        public void actionPerformed(ActionEvent evt, JTextComponent target)
        {
            super.actionPerformed(evt, target);

            // Matches at the caret's new position after moving down.
            doBraceMatch(target, false);
        }
    }

    /**
     * Scrolls the visible area to the top or the bottom of the component without moving the caret.
     */
    public static class MWAdjustWindowAction extends BaseAction 
    {
        /**
         * true scrolls to the top, false to the bottom.
         */
        private boolean iScrollToTop;
        
        public MWAdjustWindowAction(String  actionName,
                                    boolean scrollToTop) 
        {
            super(actionName);
            iScrollToTop = scrollToTop;
        }
        
        public void actionPerformed(ActionEvent evt, JTextComponent target)
        {   
            if (target != null) {
                // The current visible extent is reused so only its y changes and its width and
                // height stay.
                Rectangle r = Utilities.getEditorUI(target).getExtentBounds();

                // For the bottom, y is the component height minus the viewport height: a
                // 1000-pixel component seen through 300 pixels gives 700.
                r.y = iScrollToTop
                    ?  0
                    :  target.getHeight() - r.height;

                target.scrollRectToVisible(r);
            }
        }
    }
    
    /**
     * Lets two action instances be compared by their configuration, such as the comment strings
     * held by the comment actions, rather than by identity.
     */
    public interface InstancesNotEqual
    {
        public boolean areIdentical(InstancesNotEqual object);
    }
}
