/*
 * Provides an abstract NetBeans editor kit whose documents, caret, editor UI and action set are
 * shared by a family of text components, with subclasses supplying only the content type. Loading
 * the class fetches the preferences manager and registers a provider that loads resource bundles
 * and activates components. createActions lays the nested actions over ExtKit's by name, so these
 * versions replace the inherited actions of the same name. Copy and cut go through
 * getTransferable, which for printable documents on STP components adds an RTF flavor built from
 * print iterators over whole lines, using getSelectionValues to trim the partial first and last
 * lines. Up, down and page actions first offer the keystroke to the tooltip support through
 * forwardStroke, and up, down, forward and backward moves refresh brace matching on an MWCaret
 * afterwards.
 */
package com.mathworks.widgets.text;

import com.mathworks.mwswing.datatransfer.MJClipboard;
import com.mathworks.mwswing.datatransfer.MJTransferable;
import com.mathworks.mwswing.datatransfer.RTFStringUtils;
import com.mathworks.util.Log;
import com.mathworks.widgets.STPPrefsManager;
import com.mathworks.widgets.text.layer.LayerActions;
import com.mathworks.widgets.text.layer.LayerUtils;
import com.mathworks.widgets.text.print.PrintableTextDocument;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.util.Arrays;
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
import org.netbeans.editor.ext.ExtUtilities;

/**
 * Concrete kits extend this class and differ by content type; the kit class object itself is the
 * key used for PrintableDocument creation, formatter lookup and the Settings values read by the
 * actions below.
 */
public abstract class MWKit extends ExtKit {
    /**
     * Action names used as Action.NAME of the nested actions and as keys for getActionByName;
     * TextAction.augmentList in createActions matches on these names, so changing one changes
     * which inherited action, if any, is replaced.
     */
    public final static String killLineAction = "kill-line";
    public final static String clearSelectionAction = "unselect";
    public final static String incSearchForwardAction = "inc-search-forward";
    public final static String incSearchBackwardAction = "inc-search-backward";
    public final static String tabKeyAction = "insert-tab";
    public final static String enterKeyAction = "insert-break";
    public final static String shiftTabKeyAction = "shift-tab-pressed";
    public final static String wrapCommentsAction = "merge-comments";
    public static final String shiftInsertBreakAction = "shift-insert-break";
    /**
     * Largest number of lines requested from the document per createPrintIterators call during
     * rich copy; a selection of 450 lines is fetched as 200, 200 and 50.
     */
    private static int sBlockCopySize = 200;
    /**
     * One MWSettingsInitializer shared by every kit of this family.
     */
    private static final Settings.Initializer[] sInitializers =
    {
        new MWSettingsInitializer()
    };

    /**
     * Wraps the array in an unmodifiable list, so callers can read the initializers but cannot
     * add, remove or replace entries of the shared static array.
     */
    public static List<Settings.Initializer> getInitializers() {
        return Collections.unmodifiableList(Arrays.asList(sInitializers));
    }

    /**
     * Returns the MIME-style type this kit edits, as every Swing EditorKit must.
     */
    public abstract String getContentType();

    /**
     * Loads resource bundles directly and activates components through their
     * ComponentActivator client property, falling back to requesting focus.
     */
    private static class ImplProvider extends ImplementationProvider {
        /**
         * Resolves bundles with the default locale and class loader of ResourceBundle.getBundle; a
         * missing bundle surfaces as that method's MissingResourceException.
         */
        public ResourceBundle getResourceBundle(String baseName) {
            return ResourceBundle.getBundle(baseName);
        }

        public boolean activateComponent(final JTextComponent component) {
            // An activator stored under the ComponentActivator client property gets the first try;
            // when it is absent or returns false the fallback below runs.
            final ComponentActivator activator =
                    (ComponentActivator) component.getClientProperty("ComponentActivator");
            boolean focusObtained = false;
            if (activator != null) {
                focusObtained = activator.activateComponent(component);
            }

            // An unfocused top-level window is raised first, because requestFocusInWindow only
            // succeeds when the component's window is already the focused window.
            if (!focusObtained) {
                final Component root = SwingUtilities.getRoot(component);
                if ((root != null) && (root instanceof Window) && !((Window) root).isFocused()) {
                    ((Window) root).toFront();
                }
                // The result of this request becomes the return value, so false means the
                // activator did not succeed and the window-level request was refused as well.
                focusObtained = component.requestFocusInWindow();
            }

            return focusObtained;
        }

        /**
         * No gutter actions are supplied for any component.
         */
        public Action[] getGlyphGutterActions(JTextComponent component) {
            return null;
        }
    }

    static {
        // Runs once when the class is loaded: the preferences manager is fetched for its side
        // effect and the result discarded, then ImplProvider becomes the default
        // ImplementationProvider for the editor library before any kit instance exists.
        STPPrefsManager.getInstance();
        ImplementationProvider.registerDefault(new ImplProvider());
    }

    /**
     * Every kit of this family reports its documents as modifiable; read-only state is left to the
     * component, which the editing actions below check through isEditable.
     */
    public boolean isModifiable() {
        return true;
    }

    /**
     * Cloned documents need no extra preparation here.
     */
    public void prepareClone(BaseDocument doc) {
    }

    /**
     * New documents are PrintableDocument instances keyed by the concrete kit class, the same key
     * supportSmartIndent uses to look up the formatter and the actions use to read settings.
     */
    public Document createDefaultDocument() {
        return new PrintableDocument(getClass(), true);
    }

    /**
     * The MWCaret type is what enables delimiter and brace matching in MWDefaultKeyTypedAction and
     * doBraceMatch; those steps are skipped for any other caret.
     */
    public Caret createCaret() {
        return new MWCaret();
    }

    protected EditorUI createEditorUI() {
        return new MWEditorUI();
    }

    /**
     * Builds this family's actions and merges them into ExtKit's list with TextAction.augmentList,
     * where an action from the second array replaces any inherited action with the same
     * Action.NAME, and a later entry replaces an earlier one of the same name. The comment and
     * uncomment entries carry no comment string and stay disabled until a subclass supplies its
     * own.
     */
    protected Action[] createActions() {
        Action[] mwActions = new Action[] {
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
                new MWCommentAction( null), // Concrete subclass for language specific comments
                new MWUncommentAction( null), // Concrete subclass for language specific comments
                new MWWrapCommentsAction(false),

                new MWForwardAction(forwardAction, false),
                new MWForwardAction(selectionForwardAction, true),
                new MWBackwardAction(backwardAction, false),
                new MWBackwardAction(selectionBackwardAction, true),
                new MWEnterAction(),
                new MWUpAction(MWUpAction.ID, false),
                new MWUpAction("selection-up", true),
                new MWDownAction(MWDownAction.ID, false),
                new MWDownAction("selection-down", true),
                new MWPageDownAtion(MWPageDownAtion.ID, false),
                new MWPageUpAction(MWPageUpAction.ID, false),
                new MWAdjustWindowAction(adjustWindowTopAction, true),
                new MWAdjustWindowAction(adjustWindowBottomAction, false),
                new MWCollapseAllFoldsAction(),
                new MWExpandAllFoldsAction(),
                new MWBuildToolTipAction(),
                LayerActions.createOpenMessageAction(),
                LayerActions.createGoToNextAction(),
                LayerActions.createGoToPreviousAction()
        };
        return TextAction.augmentList(super.createActions(), mwActions);
    }

    /**
     * Smart indent counts as supported only when the Formatter registered for the concrete kit
     * class is a SmartFormatter; MWFormatAction does nothing at all when this is false.
     */
    public final boolean supportSmartIndent() {
        final Formatter formatter = Formatter.getFormatter(this.getClass());
        return formatter instanceof SmartFormatter;
    }

    /**
     * Collapses any selection to the caret by selecting the empty range at the dot, leaving the
     * caret where it was and the text unchanged.
     */
    public static class ClearSelectionAction extends BaseAction {
        public ClearSelectionAction() {
            super(clearSelectionAction, 14);
            putValue("helpID", ClearSelectionAction.class.getName());
        }

        public void actionPerformed(final ActionEvent evt, final JTextComponent target) {
            if (target != null) {
                target.select(target.getCaret().getDot(), target.getCaret().getDot());
            }
        }
    }

    /**
     * Starts a forward incremental search on components implementing STPBaseInterface; on any
     * other component the action does nothing.
     */
    public static class IncSearchForwardAction extends BaseAction {
        public IncSearchForwardAction() {
            super(incSearchForwardAction, 14);
            putValue("helpID", IncSearchForwardAction.class.getName());
        }

        public void actionPerformed(final ActionEvent evt, final JTextComponent target) {
            if (target != null) {
                if (target instanceof STPBaseInterface)
                    ((STPBaseInterface) target).startIncSearch(true);
            }
        }
    }

    /**
     * Starts a backward incremental search on STPBaseInterface components and does nothing on
     * others.
     */
    public static class IncSearchBackwardAction extends BaseAction {
        public IncSearchBackwardAction() {
            super(incSearchBackwardAction, 14);
            putValue("helpID", IncSearchBackwardAction.class.getName());
        }

        public void actionPerformed(final ActionEvent evt, final JTextComponent target) {
            if (target != null) {
                if (target instanceof STPBaseInterface)
                    ((STPBaseInterface) target).startIncSearch(false);
            }
        }
    }

    /**
     * Takes over the inherited insert-tab action under the same name, adding the emacs-smart-tab
     * mode and single-line selection handling before falling back to the standard tab insertion.
     */
    public static class TabKeyAction extends BaseKit.InsertTabAction {
        public TabKeyAction() {
            putValue(Action.NAME, tabKeyAction);
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            if (target != null) {
                // The emacs-smart-tab setting is read for the kit class of the target's document;
                // when it is on, Tab reformats through whichever action the kit registers as
                // format instead of inserting anything.
                boolean smartTab = (Boolean) Settings.getValue(Utilities.getDocument(target).getKitClass(), "emacs-smart-tab");
                if (smartTab) {
                    //format the current line or selection
                    BaseAction formatAction = (BaseAction)(Utilities.getKit(target).getActionByName("format"));
                    formatAction.actionPerformed(evt, target);
                } else {
                    boolean performStandardAction = true;
                    final BaseDocument doc = Utilities.getDocument(target);
                    if (doc != null) {
                        final Caret c = target.getCaret();
                        //Insert a tab if the selection is on a single line; multi-line
                        // selections are handled by the standard action.
                        if (c.isSelectionVisible()) {
                            try {
                                // getLineOffset gives line indices, so a selection from offset 5
                                // to 12 within one line yields start == end and the selection is
                                // replaced by a single tab.
                                final int start = Utilities.getLineOffset(doc, target.getSelectionStart());
                                final int end = Utilities.getLineOffset(doc, target.getSelectionEnd());
                                if (start == end) {
                                    //replace the selection with a single tab character
                                    target.replaceSelection("\t");
                                    performStandardAction = false;
                                }
                            }
                            catch (BadLocationException e) {
                                Log.logException(e);
                            }
                        }
                    }

                    if (performStandardAction) {
                        super.actionPerformed(evt, target);
                    }
                }
            }
        }
    }

    /**
     * Shift-Tab counterpart of TabKeyAction: a left line shift that beeps in smart-tab mode and
     * otherwise un-indents a caret line only when the caret is not past the line's indentation.
     */
    public static class ShiftTabKeyAction extends ActionFactory.ShiftLineAction {

        public ShiftTabKeyAction() {
            super(shiftTabKeyAction, false);
            putValue(Action.NAME, shiftTabKeyAction);
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            if (target != null) {
                boolean smartTab = (Boolean) Settings.getValue(Utilities.getDocument(target).getKitClass(), "emacs-smart-tab");
                if (smartTab) {
                    //no action
                    Toolkit.getDefaultToolkit().beep();
                } else {
                    boolean performStandardAction = true;
                    final Caret c = target.getCaret();
                    //Un-indent multi-line selections, or un-indent the current line
                    // (only if it is empty or the caret is in the leading whitespace).
                    if (c.isSelectionVisible()) {
                        super.actionPerformed(evt, target);
                    }
                    else {
                        final BaseDocument doc = (BaseDocument) target.getDocument();
                        try {
                            // getRowFirstNonWhite returns -1 for an empty or all-white row, in
                            // which case the shift always runs.
                            final int lineStart = Utilities.getRowFirstNonWhite(doc, c.getDot());

                            // For a row "    x = 1" starting at offset 0 the first non-white is 4;
                            // a caret at 2 or 4 shifts the line, while a caret at 6 is inside the
                            // text and nothing happens.
                            if (lineStart != -1 && lineStart < c.getDot()) {
                                performStandardAction = false;
                            }

                            if (performStandardAction) {
                                super.actionPerformed(evt, target);
                            }
                        }
                        catch (BadLocationException e) {
                            Log.logException(e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Copy that stays enabled and puts plain and, where possible, rich text on the MJ clipboard;
     * with no visible selection it does nothing.
     */
    public static class MWCopyAction extends BaseKit.CopyAction {
        public MWCopyAction() {
            setEnabled(true);
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            if (target != null) {
                if (target.getCaret().isSelectionVisible()) {
                    setClipboardContents(target, this);
                }
            }
        }
    }

    /**
     * Current block size for rich copy; getTransferable caps each createPrintIterators request at
     * this many lines.
     */
    public static int getBlockSize() {
        return sBlockCopySize;
    }

    private static void setBlockCopySize(int aSize) {
        sBlockCopySize = aSize;
    }

    /**
     * Shared by copy and cut, so both place the same flavors on the application clipboard.
     */
    private static void setClipboardContents(final JTextComponent aTarget, final Object aAction) {
        final Transferable transferable = getTransferable(aTarget, aAction);
        MJClipboard.getMJClipboard().setContents(transferable, null);
    }

    /**
     * Returns plain text alone unless the document is a PrintableTextDocument shown in an
     * STPBaseInterface component; then it combines plain text with RTF generated from the
     * document's print iterators, so targets accepting RTF receive styled text.
     */
    static Transferable getTransferable(final JTextComponent aTarget, final Object aAction) {
        Transferable transferable;

        if (aTarget.getDocument() instanceof PrintableTextDocument && aTarget instanceof STPBaseInterface) {
            // Line-number visibility and the print options are saved first because the steps below
            // change shared print settings; the finally block puts both back whether or not RTF
            // generation succeeds.
            boolean lineNum = EditorPrefsAccessor.isPrintLineNumbers();
            int oldPrintOptions = EditorPrefsAccessor.getPrintOptions();
            try {
                // The mask starts empty, so every print option except the two flags set below is
                // off for the copy.
                int printOptions = 0;

                //Set the right mask flags for the settings we want to have
                printOptions |= 0x800;
                printOptions |= 0x8000;
                //Line numbers are hidden in the copy
                SettingsAdapter.setValue(aAction, MWKit.class, "print-line-number-visible", false);
                //Apply the print options used for the copy
                STPPrefsManager.getInstance().updatePrintOptions(printOptions, "EditorPrintOptions", EditorPrefsAccessor.getFont());

                PrintableTextDocument ptd = (PrintableTextDocument) aTarget.getDocument();
                STPBaseInterface cpt = (STPBaseInterface) aTarget;
                // getSelectionValues widens the selection to whole lines and records how much of
                // the first and last line lies outside it.
                CopySelectionValues copySelectionValues = getSelectionValues(cpt);

                // Called before any createPrintIterators request, with the widened line range
                // rather than the raw selection.
                ptd.startingPrinting(copySelectionValues.iStartPos, copySelectionValues.iEndPos);

                int linesPrintedSoFar = 0;
                // Iterators are requested in chunks of at most getBlockSize lines; the first chunk
                // is also capped by the line count, so a 3-line selection asks for 3.
                int linesToPrint = Math.min(copySelectionValues.iNumLines, getBlockSize());
                List allIterators = new LinkedList();

                while (linesToPrint > 0) {
                    List iterators = Arrays.asList(ptd.createPrintIterators(linesToPrint));
                    allIterators.addAll(iterators);
                    linesPrintedSoFar += linesToPrint;
                    // The next chunk is the smaller of the previous chunk and the lines left: for
                    // 450 lines and a block of 200 this gives 200, 200, 50 and then 0, which ends
                    // the loop.
                    linesToPrint = Math.min(linesToPrint, copySelectionValues.iNumLines - linesPrintedSoFar);
                }

                // The plain-text flavor is the selected text itself, not the widened lines, so
                // plain pastes match the selection exactly.
                StringSelection stringSelection = new StringSelection(aTarget.getSelectedText());
                // RTF is built from all collected iterators together with the first-line skip
                // column, the last-line stop column and the line count computed by
                // getSelectionValues.
                String rtf = RTFStringUtils.convertCharsToRTF(allIterators,
                        copySelectionValues.iStartToSkip,
                        copySelectionValues.iEndStop,
                        copySelectionValues.iNumLines);
                Transferable rtfTransferable = RTFStringUtils.getTransferable(rtf);
                // The combined transferable offers both flavors, with plain text listed first.
                transferable = MJTransferable.getCombinedTransferable(new Transferable[]{stringSelection, rtfTransferable});
            }
            catch (BadLocationException e) {
                Log.logException(e);
                transferable = new StringSelection(aTarget.getSelectedText());
            } finally {
                //return properties to previous state
                STPPrefsManager.getInstance().updatePrintOptions(oldPrintOptions, "EditorPrintOptions", EditorPrefsAccessor.getPrintingBodyFont());
                SettingsAdapter.setValue(aAction, MWKit.class, "print-line-number-visible", lineNum);
            }
        } else {
            // Any other document or component gets only the plain selected text.
            transferable = new StringSelection(aTarget.getSelectedText());
        }
        return transferable;
    }

    /**
     * Line-aligned copy range: iStartPos and iEndPos are document offsets widened to line
     * boundaries, iStartToSkip is the selection's column on the first line, iEndStop the column
     * where it stops on the last line, and iNumLines the count of lines from first to last
     * inclusive.
     */
    public static class CopySelectionValues {
        public final int iStartPos;
        public final int iEndPos;
        public final int iStartToSkip;
        public final int iEndStop;
        public final int iNumLines;

        private CopySelectionValues(int aStartPos, int aEndPos, int aStartToSkip, int aEndStop, int aNumLines) {
            iStartPos = aStartPos;
            iEndPos = aEndPos;
            iStartToSkip = aStartToSkip;
            iEndStop = aEndStop;
            iNumLines = aNumLines;
        }
    }

    private static CopySelectionValues getSelectionValues(STPBaseInterface aInterface) throws BadLocationException {
        int startPos = aInterface.getSelectionStart();
        int endPos = aInterface.getSelectionEnd();

        int startLine = 0;
        int endLine = aInterface.getNumLines() - 1;

        int startToSkip = 0;
        int endStop = 0;

        if (startPos != 0) {
            // this is so we print partial lines at beginning
            startLine = aInterface.getLineFromPos(startPos);
            startPos = aInterface.getLineStart(startLine);
            startToSkip = aInterface.getColFromPos(aInterface.getSelectionStart());
        }

        // A selection running to the document end uses the last line's full length as the stop
        // column; any other end is trimmed at its column on its own line.
        if (endPos == aInterface.getLength()) {
            endStop = aInterface.getLineLength(endLine);
        } else {
            // this is so we print partial lines at end
            endLine = aInterface.getLineFromPos(endPos);
            endPos = aInterface.getLineEndNoEOL(endLine);
            endStop = aInterface.getColFromPos(aInterface.getSelectionEnd());
        }

        int numLines = endLine - startLine + 1;
        return new CopySelectionValues(startPos, endPos, startToSkip, endStop, numLines);
    }

    /**
     * Cut reuses the copy path, so the clipboard gets the same flavors as copy, and then deletes
     * the selection; with no visible selection nothing happens.
     */
    public static class MWCutAction extends BaseKit.CutAction {
        public MWCutAction() {
            setEnabled(true);
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            if (target != null) {
                if (target.getCaret().isSelectionVisible()) {
                    setClipboardContents(target, this);
                    target.replaceSelection("");
                }
            }
        }
    }

    /**
     * Paste that prefers the clipboard's plain string and puts it in place of the selection,
     * falling back to the inherited paste only when no string flavor is offered.
     */
    public static class MWPasteAction extends BaseKit.PasteAction {
        public MWPasteAction() {
            super(false);
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            if (target != null) {
                try {
                    MJClipboard cb = MJClipboard.getMJClipboard();
                    Transferable t = cb.getContents(this);
                    if (t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                        String clipb = (String) t.getTransferData(DataFlavor.stringFlavor);
                        target.replaceSelection(clipb);
                    } else {
                        super.actionPerformed(evt, target);
                    }

                } catch (Exception exc) {
                    Log.logException(exc);
                }

            }
        }
    }

    public static class MWBuildPopupMenuAction extends BuildPopupMenuAction {

        /**
         * Focus is requested before the menu is built; components implementing
         * STPBaseModelInterface supply their own context menu, others get the inherited one.
         */
        protected JPopupMenu buildPopupMenu(final JTextComponent component) {
            //request focus for the component before building its menu
            component.requestFocusInWindow();
            if (component instanceof STPBaseModelInterface) {
                return ((STPBaseModelInterface) component).getContextMenu();
            }
            return super.buildPopupMenu(component);
        }
    }

    /**
     * Format action that reformats whole lines under a temporarily forced SMART style and then
     * restores the original selection together with its direction.
     */
    public static class MWFormatAction extends ActionFactory.FormatAction {
        public MWFormatAction() {
            super();
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            if (target != null) {
                final BaseKit kit = Utilities.getKit(target);
                // Kits of this family without a SmartFormatter ignore the request entirely; other
                // kits go on to the inherited formatting.
                if ((kit instanceof MWKit) && !((MWKit) kit).supportSmartIndent()) {
                    return;
                }

                int start = target.getSelectionStart();
                int end = target.getSelectionEnd();
                BaseDocument doc = (BaseDocument) target.getDocument();

                IndentingStyle formattingType = null;
                SmartFormatter formatter = null;
                //Temporarily force smart formatting; the previous style is restored afterwards
                if ((kit instanceof MWKit && ((MWKit) kit).supportSmartIndent())) {
                    formatter = (SmartFormatter) doc.getFormatter();
                    formattingType = formatter.getFormattingType();
                    formatter.setFormattingType(IndentingStyle.SMART);
                }
                try {
                    // With no selection on a blank row the row is indented and the caret moves to
                    // the offset indentLine returns, skipping the whole-line path.
                    if (start == end && Utilities.isRowWhite(doc, start)) {
                        // If at an empty line indent as on reindent
                        int pos = doc.getFormatter().indentLine(doc, start);
                        target.getCaret().setDot(pos);
                    } else { // at non-empty line
                        // Check whether there's an empty selection
                        final boolean emptySelection = (start == end);
                        if (!emptySelection) {
                            // Check whether the end is really at the line start
                            if (end == Utilities.getRowStart(doc, end) && end > 0) { // at line start
                                end--;
                            }
                        }

                        // Positions follow their offsets through the edits formatting makes, so
                        // the old selection can be rebuilt after whitespace changes.
                        Position selStart = doc.createPosition(start);
                        Position selEnd = doc.createPosition(end);

                        // Records whether the caret sits after the mark, so a backward selection
                        // can be restored backward.
                        boolean forwardSelection = (target.getCaretPosition() > target.getCaret().getMark());

                        // Expand selection to "whole line selection"
                        int lineStart = Utilities.getRowStart(doc, start);
                        int lineEnd = Utilities.getRowEnd(doc, end);
                        // The selection is widened to whole rows only when it does not already
                        // start and end on row boundaries.
                        if (lineStart != start || lineEnd != end) {
                            target.select(lineStart, Utilities.getRowEnd(doc, lineEnd));
                        }
                        target.getCaret().setSelectionVisible(true);
                        super.actionPerformed(evt, target);

                        // Select the previous selection 
                        if (emptySelection) {
                            // With nothing selected originally, the caret returns to its tracked
                            // position.
                            target.setCaretPosition(selStart.getOffset());
                        } else {
                            // For a backward selection the tracked offsets are passed in swapped
                            // order, so mark and dot end up on the same sides as before.
                            if (!forwardSelection)
                                selectIfChanged(selEnd.getOffset(), selStart.getOffset(), target);
                            else
                                selectIfChanged(selStart.getOffset(), selEnd.getOffset(), target);
                        }
                    }
                } catch (BadLocationException e) {
                    Log.logException(e);
                } finally {
                    if (formatter != null) {
                        formatter.setFormattingType(formattingType);
                    }
                }
            }
        }
    }

    /**
     * Sets the mark to aStart and the dot to aEnd, but only when they differ from the current mark
     * and dot, leaving an unchanged selection untouched.
     */
    private static void selectIfChanged(int aStart, int aEnd, JTextComponent aTarget) {
        if (aStart != aTarget.getCaret().getMark() || aEnd != aTarget.getCaret().getDot()) {
            aTarget.setCaretPosition(aStart);
            aTarget.moveCaretPosition(aEnd);
        }
    }

    /**
     * Emacs-style kill: deletes from the caret to the row end, or the line break when the caret is
     * already at the row end, and joins consecutive kills at the same spot into one clipboard
     * entry.
     */
    public static class KillLineAction extends BaseAction {
        /**
         * Text last put on the clipboard by this action; an append happens only while the
         * clipboard still holds exactly this string.
         */
        private String fLastText;
        /**
         * Caret offset after the last kill, or -1 after resetClipboardAccumulation; a new kill
         * appends only when it starts here.
         */
        private int fLastIndex;
        /**
         * Component of the last kill; a kill in another component starts a fresh clipboard entry.
         */
        private JTextComponent fLastTarget;
        /**
         * True while actionPerformed runs, so resetClipboardAccumulation calls made during the
         * kill's own caret moves cannot break the accumulation.
         */
        private boolean fInTheMiddleofKillAction;

        public KillLineAction() {
            super(killLineAction, 14);
            putValue("helpID", KillLineAction.class.getName());
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            if (target != null) {

                if (!target.isEditable() || !target.isEnabled()) {
                    target.getToolkit().beep();
                    return;
                }

                fInTheMiddleofKillAction = true;

                Caret caret = target.getCaret();
                BaseDocument doc = (BaseDocument) target.getDocument();
                // The whole kill runs under the document's atomic lock, released in finally, so
                // the removal happens as one atomic document change.
                doc.atomicLock();
                try {
                    int caretOffset = caret.getDot();
                    int endOffset = Utilities.getRowEnd(target, caretOffset);
                    // At the row end the kill takes the line break instead: endOffset moves to the
                    // next line's start, except on the last line, where it stays and the killed
                    // text is empty.
                    if (caretOffset == endOffset) {
                        // at line end; remove the newline
                        int line = Utilities.getLineOffset(doc, caretOffset);
                        if (line < Utilities.getRowCount(doc) - 1) {
                            endOffset = Utilities.getRowStartFromLineOffset(doc, line + 1);
                        }
                    }

                    // determine text to be added to clipboard
                    String txt = target.getText(caretOffset, endOffset - caretOffset);
                    boolean alreadyPerformedAppend = false;

                    //append to current clipboard IFF:
                    //  we are in the same document,
                    //  the caret position has not changed since the last caret-kill AND
                    //  the clipboard has text
                    if (target.equals(fLastTarget) && caretOffset == fLastIndex) {
                        try {
                            MJClipboard cb = MJClipboard.getMJClipboard();
                            Transferable t = cb.getContents(this);
                            if (t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                                String clipb = (String) t.getTransferData(DataFlavor.stringFlavor);
                                //only append if the last text added and the clip match
                                if (clipb != null && clipb.equals(fLastText)) {
                                    // The clipboard gets the joined text as a plain string and
                                    // fLastText follows it, so the next kill can append again;
                                    // killing "abc" and then the line break at the same offset
                                    // leaves "abc\n" on the clipboard.
                                    cb.setContents(clipb + txt, null);
                                    fLastText = clipb + txt;
                                    alreadyPerformedAppend = true;
                                }
                            }
                        } catch (Exception exc) {
                            // Ignore the problem with obtaining System Clipboard contents
                        }
                    }

                    if (alreadyPerformedAppend) {
                        // text is already on the clipboard; just remove it
                        doc.remove(caretOffset, endOffset - caretOffset);
                    } else { //append has not happened
                        // Selecting the range lets an ordinary cut move the text to the clipboard,
                        // replacing whatever it held.
                        target.select(caretOffset, endOffset);

                        boolean usedAction = false;
                        //attempt to cut using the kit's cut action
                        if (target instanceof JEditorPane) {
                            Action a = ((BaseKit) ((JEditorPane) target).getEditorKit()).getActionByName(cutAction);
                            if (a != null) {
                                a.actionPerformed(new ActionEvent(target, 0, null));
                                usedAction = true;
                            }
                        }
                        //else cut using jtc method
                        if (!usedAction)
                            target.cut();

                        fLastText = txt;
                    }

                    // The caret stays at the kill start after the removal, so a second kill
                    // without moving the caret starts at fLastIndex and qualifies for appending.
                    fLastIndex = target.getCaretPosition();
                    fLastTarget = target;

                } catch (BadLocationException e) {
                    Log.logException(e);
                } finally {
                    doc.atomicUnlock();
                }

                fInTheMiddleofKillAction = false;
            }
        }

        /**
         * Breaks the accumulation so the next kill starts a fresh clipboard entry, unless called
         * while a kill is in progress.
         */
        public void resetClipboardAccumulation() {
            if (fInTheMiddleofKillAction == false)
                fLastIndex = -1;
        }
    }

    /**
     * Typing action that, after the inherited insertion, asks an MWCaret to match the delimiter
     * just typed.
     */
    public static class MWDefaultKeyTypedAction extends org.netbeans.editor.ext.ExtKit.ExtDefaultKeyTypedAction {

        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            super.actionPerformed(evt, target);
            if (target == null)
                return;

            final Caret caret = target.getCaret();
            if (!(caret instanceof MWCaret)) {
                return;
            }

            String actionText = evt.getActionCommand();
            int modifiers = evt.getModifiers();
            // Only a single typed character without Ctrl qualifies; the position checked is the
            // caret minus one, the inserted character itself, so typing ")" at offset 7 leaves the
            // caret at 8 and matches at 7.
            if (actionText != null && actionText.length() == 1 &&
                    (modifiers & ActionEvent.CTRL_MASK) == 0) {
                char insertedChar = actionText.charAt(0);
                // Control characters are ignored, and caret position 0 is excluded so the checked
                // offset never goes negative.
                if ((!Character.isISOControl(insertedChar)) && (target.getCaretPosition() > 0)) {
                    ((MWCaret) target.getCaret()).doDelimiterMatch(insertedChar, target.getCaretPosition() - 1);
                }
            }
        }
    }

    /**
     * Line shift that, on a PrintableDocument, wraps the shift in an edit group and afterwards
     * reselects the shifted lines as whole lines; other documents get the inherited shift alone.
     */
    public static class MWShiftLineAction extends ActionFactory.ShiftLineAction {
        public MWShiftLineAction(String nm, boolean rightShift) {
            super(nm, rightShift);
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            if (target != null) {
                if (!target.isEditable() || !target.isEnabled()) {
                    target.getToolkit().beep();
                    return;
                }
                try {
                    final BaseDocument doc = Utilities.getDocument(target);
                    final Caret c = target.getCaret();
                    if (doc instanceof PrintableDocument) {
                        int start = -1;
                        int end = -1;
                        try {
                            PrintableDocument pd = (PrintableDocument) doc;
                            // The group is ended in finally, so a shift that throws still closes
                            // it.
                            pd.startEditGrouping();
                            final int s = Math.min(c.getDot(), c.getMark());
                            int e = Math.max(c.getDot(), c.getMark());
                            if (e == Utilities.getRowStart(doc, e) && e > s) {
                                e = e - 1;
                            }

                            start = Utilities.getLineOffset(doc, s);
                            end = Utilities.getLineOffset(doc, e);

                            super.actionPerformed(evt, target);
                        }
                        finally {
                            ((PrintableDocument) doc).endEditGrouping();
                        }
                        // Single-line shifts keep whatever caret and selection the inherited
                        // action left.
                        if (start != -1 && end != -1 && start != end) {
                            target.setSelectionStart(Utilities.getRowStartFromLineOffset(doc, start));
                            // The selection ends at the start of the line after the range, or at
                            // the row end of the last line when no line follows.
                            if (end < Utilities.getRowCount(doc) - 1) {
                                target.setSelectionEnd(Utilities.getRowStartFromLineOffset(doc, end + 1));
                            }
                            else {
                                target.setSelectionEnd(Utilities.getRowEnd(doc, Utilities.getRowStartFromLineOffset(doc, end)));
                            }
                        }
                    }

                    else {
                        super.actionPerformed(evt, target);
                    }

                }
                catch (BadLocationException e) {
                    Log.logException(e);
                }

            }
        }
    }


    /**
     * Comment pair for languages using // line comments: commenting inserts "// ", and
     * uncommenting removes "// " or, failing that, "//".
     */
    public static Action[] createSlashSlashCommentActions() {
        return new Action[]{
                new MWCommentAction("// "),
                new MWUncommentAction("// ", "//"),
        };
    }

    /**
     * Lets two distinct action instances be recognized as the same when their configuration
     * matches; the comment and uncomment actions compare their comment strings.
     */
    public interface InstancesNotEqual {
        boolean areIdentical(InstancesNotEqual aAction);
    }

    /**
     * Comments lines by inserting fCommentString at the start of each affected row; a null string
     * keeps the action disabled and makes it beep when invoked.
     */
    public static class MWCommentAction extends org.netbeans.editor.ext.ExtKit.CommentAction implements InstancesNotEqual {
        private final String fCommentString;

        public MWCommentAction(final String aCommentString) {
            super(aCommentString);
            fCommentString = aCommentString;
        }

        public boolean isEnabled() {
            return fCommentString != null && super.isEnabled();
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            if (target != null) {
                if (!target.isEditable() || !target.isEnabled() || fCommentString == null) {
                    target.getToolkit().beep();
                    return;
                }

                final Caret caret = target.getCaret();
                final BaseDocument doc = (BaseDocument) target.getDocument();
                try {
                    if (caret.isSelectionVisible()) {
                        // block commenting
                        int s = Utilities.getRowStart(doc, target.getSelectionStart());
                        int e = target.getSelectionEnd();
                        if (e > 0 && Utilities.getRowStart(doc, e) == e) {
                            e--;
                        }

                        final int start = Utilities.getLineOffset(doc, s);
                        final int end = Utilities.getLineOffset(doc, e);


                        // A PrintableDocument groups the inserts into one edit; other documents
                        // use the atomic lock, and the finally block releases whichever was taken.
                        if (doc instanceof PrintableDocument) {
                            PrintableDocument pd = (PrintableDocument) doc;
                            pd.startEditGrouping();
                        }
                        else {
                            doc.atomicLock();
                        }

                        try {
                            // Each row start is looked up again per line, because offsets shift
                            // after every insertion while line indices do not.
                            for (int i = start; i <= end; i++) {
                                doc.insertString(Utilities.getRowStartFromLineOffset(doc, i),
                                        fCommentString, null);
                            }
                        }
                        finally {
                            if (doc instanceof PrintableDocument) {
                                PrintableDocument pd = (PrintableDocument) doc;
                                pd.endEditGrouping();
                            }
                            else {
                                doc.atomicUnlock();
                            }
                            // Multi-line results are reselected as whole lines, ending at the next
                            // line's start or at the document end when the last line was included;
                            // a single-line result keeps its selection.
                            if (end > start) {
                                if (Utilities.getRowCount(doc) - 1 > end) {
                                    target.select(Utilities.getRowStartFromLineOffset(doc, start),
                                            Utilities.getRowStartFromLineOffset(doc, end + 1));
                                }
                                else {
                                    target.select(Utilities.getRowStartFromLineOffset(doc, start),
                                            doc.getLength());
                                }
                            }
                        }

                    }
                    else {
                        // no selection
                        int s = Utilities.getRowStart(target, caret.getDot());
                        int e = Utilities.getRowEnd(target, caret.getDot());
                        // The component-based row lookups can return -1, in which case the
                        // document row around the caret is used instead.
                        if (s == -1) {
                            s = Utilities.getRowStart(doc, caret.getDot());
                        }
                        if (e == -1) {
                            e = Utilities.getRowEnd(doc, caret.getDot());
                        }

                        final int start = Utilities.getLineOffset(doc, s);
                        final int end = Utilities.getLineOffset(doc, e);

                        // The caret's row is commented under the atomic lock; rows whose start
                        // cannot be found are skipped.
                        doc.atomicLock();
                        try {
                            for (int i = start; i <= end; i++) {
                                int lineStartOffset = Utilities.getRowStartFromLineOffset(doc, i);
                                if (lineStartOffset != -1) {
                                    doc.insertString(lineStartOffset, fCommentString, null);
                                }
                            }
                        }
                        finally {
                            doc.atomicUnlock();
                        }
                    }
                }
                catch (BadLocationException e) {
                    Log.logException(e);
                    target.getToolkit().beep();
                }

            }
        }

        /**
         * Two comment actions are the same when their comment strings are equal, with two null
         * strings also counting as equal.
         */
        public boolean areIdentical(InstancesNotEqual aAction) {
            if (!(aAction instanceof MWCommentAction)) {
                return false;
            }
            MWCommentAction ca = (MWCommentAction) aAction;
            if (ca.fCommentString == null) {
                if (fCommentString != null) {
                    return false;
                }
            }
            else if (!ca.fCommentString.equals(fCommentString)) {
                return false;
            }
            return true;
        }
    }

    /**
     * Removes a leading comment marker after each row's indentation, trying the preferred string
     * first and the alternate second; rows starting with neither are left alone.
     */
    public static class MWUncommentAction extends org.netbeans.editor.ext.ExtKit.UncommentAction implements InstancesNotEqual {
        private final String fPreferredCommentString;
        private final String fAlternateCommentString;

        /**
         * Without an alternate, only the preferred string is recognized.
         */
        public MWUncommentAction(final String aPreferredComment) {
            this(aPreferredComment, null);
        }

        public MWUncommentAction(final String aPreferredComment, final String aAlternateComment){
            super(aPreferredComment);
            fPreferredCommentString = aPreferredComment;
            fAlternateCommentString = aAlternateComment;
        }

        public boolean isEnabled() {
            return fPreferredCommentString != null && super.isEnabled();
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            if (target != null) {
                if (!target.isEditable() || !target.isEnabled() || fPreferredCommentString == null) {
                    target.getToolkit().beep();
                    return;
                }

                final Caret caret = target.getCaret();
                final BaseDocument doc = (BaseDocument) target.getDocument();

                final int preferredCommentStringLength = fPreferredCommentString.length();
                // -1 marks that there is no alternate, which the loops below test before comparing
                // text.
                int alternateCommentStringLength = -1;
                if (fAlternateCommentString != null) {
                    alternateCommentStringLength = fAlternateCommentString.length();
                }
                try {
                    if (caret.isSelectionVisible()) {
                        // block uncommenting
                        int s = target.getSelectionStart();
                        int e = target.getSelectionEnd();
                        // Same rule as commenting: a selection ending at column 0 excludes that
                        // line.
                        if (e > 0 && Utilities.getRowStart(doc, e) == e) {
                            e--;
                        }

                        final int start = Utilities.getLineOffset(doc, s);
                        final int end = Utilities.getLineOffset(doc, e);

                        // Grouping, locking and the reselection afterwards follow the same pattern
                        // as MWCommentAction.
                        if (doc instanceof PrintableDocument) {
                            PrintableDocument pd = (PrintableDocument) doc;
                            pd.startEditGrouping();
                        }
                        else {
                            doc.atomicLock();
                        }

                        try {
                            for (int i = start; i <= end; i++) {
                                final int startLine = Utilities.getRowStartFromLineOffset(doc, i);
                                final int endLine = Utilities.getRowEnd(doc, startLine);
                                final int pos = Utilities.getFirstNonWhiteFwd(doc, startLine, endLine);
                                if (pos != -1) {
                                    // The preferred string is tried before the alternate. With "//
                                    // " and "//", the line "// x" loses "// " including the space,
                                    // while "//x" falls through to "//". The room check stops
                                    // getText from reading past the row. For example, "  //x" has
                                    // row end 5 and first non-white 2, so 3 characters are
                                    // available.
                                    if (endLine - pos >= preferredCommentStringLength &&
                                            doc.getText(pos, preferredCommentStringLength).equals(fPreferredCommentString)) {
                                        doc.remove(pos, preferredCommentStringLength);
                                    }
                                    else if (alternateCommentStringLength != -1 && endLine - pos >= alternateCommentStringLength &&
                                            doc.getText(pos, alternateCommentStringLength).equals(fAlternateCommentString)) {
                                        doc.remove(pos, alternateCommentStringLength);
                                    }
                                }
                            }
                        }
                        finally {
                            if (doc instanceof PrintableDocument) {
                                PrintableDocument pd = (PrintableDocument) doc;
                                pd.endEditGrouping();
                            }
                            else {
                                doc.atomicUnlock();
                            }
                            if (end > start) {
                                if (Utilities.getRowCount(doc) - 1 > end) {
                                    target.select(Utilities.getRowStartFromLineOffset(doc, start),
                                            Utilities.getRowStartFromLineOffset(doc, end + 1));
                                }
                                else {
                                    target.select(Utilities.getRowStartFromLineOffset(doc, start),
                                            doc.getLength());
                                }
                            }
                        }
                    }
                    else {
                        // no selection
                        int s = Utilities.getRowStart(target, caret.getDot());
                        int e = Utilities.getRowEnd(target, caret.getDot());
                        if (s == -1) {
                            s = Utilities.getRowStart(doc, caret.getDot());
                        }
                        if (e == -1) {
                            e = Utilities.getRowEnd(doc, caret.getDot());
                        }

                        final int start = Utilities.getLineOffset(doc, s);
                        final int end = Utilities.getLineOffset(doc, e);

                        doc.atomicLock();
                        try {
                            for (int i = start; i <= end; i++) {
                                // The marker is looked for after the row's leading whitespace;
                                // blank rows are skipped because getRowFirstNonWhite returns -1
                                // for them.
                                int lineStartOffset = Utilities.getRowFirstNonWhite(doc,
                                        Utilities.getRowStartFromLineOffset(doc, i));
                                if (lineStartOffset != -1) {
                                    // The row end bounds the length check, using the component row
                                    // when available and the document row otherwise; e is reused
                                    // here and no longer holds the caret row end.
                                    e = Utilities.getRowEnd(target, lineStartOffset);
                                    if (e == -1) {
                                        e = Utilities.getRowEnd(doc, lineStartOffset);
                                    }
                                    if (e - lineStartOffset >= preferredCommentStringLength &&
                                            doc.getText(lineStartOffset, preferredCommentStringLength).equals(fPreferredCommentString)) {
                                        doc.remove(lineStartOffset, preferredCommentStringLength);
                                    }
                                    else if (alternateCommentStringLength != -1 && e - lineStartOffset >= alternateCommentStringLength &&
                                            doc.getText(lineStartOffset, alternateCommentStringLength).equals(fAlternateCommentString)) {
                                        doc.remove(lineStartOffset, alternateCommentStringLength);
                                    }
                                }
                            }
                        }
                        finally {
                            doc.atomicUnlock();
                        }
                    }
                }
                catch (BadLocationException e) {
                    Log.logException(e);
                    target.getToolkit().beep();
                }

            }
        }

        /**
         * The same only when both the preferred and the alternate strings match, with null equal
         * only to null.
         */
        public boolean areIdentical(InstancesNotEqual aAction) {
            if (!(aAction instanceof MWUncommentAction)) {
                return false;
            }
            MWUncommentAction ca = (MWUncommentAction)aAction;
            if (ca.fPreferredCommentString == null) {
                if (fPreferredCommentString != null) {
                    return false;
                }
            }
            else if (!ca.fPreferredCommentString.equals(fPreferredCommentString)) {
                return false;
            }
            if (ca.fAlternateCommentString == null) {
                if (fAlternateCommentString != null) {
                    return false;
                }
            }
            else if (!ca.fAlternateCommentString.equals(fAlternateCommentString)) {
                return false;
            }
            return true;
        }
    }

    /**
     * Inserts a bare line break in place of the selection after first offering the keystroke to
     * tooltip support; read-only or disabled targets are ignored without a beep.
     */
    public static class MWShiftInsertBreakAction extends BaseAction {
        public MWShiftInsertBreakAction() {
            super(shiftInsertBreakAction, 6);
        }

        public void actionPerformed(final ActionEvent evt, final JTextComponent target) {
            if (forwardStroke(evt, target, shiftInsertBreakAction)) {
                return;
            }

            if (target != null) {
                if (!target.isEditable() || !target.isEnabled()) {
                    return;
                }
                target.replaceSelection("\n");
            }

        }
    }

    /**
     * Comment wrapping that is enabled only when constructed with true; createActions registers it
     * with false.
     */
    public static class MWWrapCommentsAction extends BaseAction {
        private final boolean fEnabled;

        public MWWrapCommentsAction(final boolean aEnabled) {
            super(wrapCommentsAction);
            fEnabled = aEnabled;
        }

        public boolean isEnabled() {
            return fEnabled;
        }

        /**
         * The assertion fires only when assertions are enabled; otherwise the call does nothing.
         */
        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            //Subclasses that enable this action must override this method
            assert false : "Shouldn't get here; if enabled, subclasses should provide implementation";
        }
    }

    /**
     * After collapsing all folds, the view is scrolled when the caret has left the visible area.
     */
    public static class MWCollapseAllFoldsAction extends ActionFactory.CollapseAllFolds {
        public MWCollapseAllFoldsAction() {
            super();
        }

        public void actionPerformed(final ActionEvent evt, final JTextComponent target) {
            if (target != null) {
                super.actionPerformed(evt, target);
                scrollToPostFoldActionCaretPosition(target);
            }
        }
    }

    /**
     * After expanding all folds, the view is scrolled when the caret has left the visible area.
     */
    public static class MWExpandAllFoldsAction extends ActionFactory.ExpandAllFolds {
        public MWExpandAllFoldsAction() {
            super();
        }

        public void actionPerformed(final ActionEvent evt, final JTextComponent target) {
            if (target != null) {
                super.actionPerformed(evt, target);
                scrollToPostFoldActionCaretPosition(target);
            }
        }
    }

    /**
     * Shared by both fold actions: compares the caret's view rectangle with the visible extent
     * and, only when it lies outside, resets the caret to the same offset and asks the editor UI
     * to adjust the window.
     */
    private static void scrollToPostFoldActionCaretPosition(final JTextComponent aComponent) {
        final Rectangle bounds = Utilities.getEditorUI(aComponent).getExtentBounds();
        final int pos = aComponent.getCaret().getDot();

        try {
            final Rectangle r = aComponent.getUI().modelToView(aComponent, pos, Position.Bias.Forward);
            // A null extent or null caret rectangle leaves nothing to compare, so no scrolling
            // happens.
            if (bounds != null && r != null && !bounds.contains(r)) {
                aComponent.setCaretPosition(pos);
                Utilities.getEditorUI(aComponent).adjustWindow(50);
            }
        }
        catch (BadLocationException e) {
            Log.logException(e);
        }
    }

    /**
     * Moves the caret right and then updates brace matching at the new caret offset.
     */
    public static class MWForwardAction extends BaseKit.ForwardAction {
        public MWForwardAction(String nm, boolean select) {
            super(nm, select);
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            super.actionPerformed(evt, target);
            doBraceMatch(target, false);
        }
    }

    /**
     * Only an MWCaret supports brace matching; other carets are left alone. The checked position
     * is never beyond the document length, so one past the last character is the furthest point.
     */
    private static void doBraceMatch(final JTextComponent aTarget, final boolean aOneMore) {
        if (aTarget.getCaret() instanceof MWCaret) {
            // aOneMore shifts the check one to the right: after a backward move to offset 9 the
            // match is updated at 10.
            final int pos = aOneMore?aTarget.getCaret().getDot() + 1:aTarget.getCaret().getDot();
            if (pos <= aTarget.getDocument().getLength())
                ((MWCaret) aTarget.getCaret()).updateMatchBrace(false, pos);
        }
    }

    /**
     * Moves the caret left, then updates brace matching one offset to the right of the new caret.
     */
    public static class MWBackwardAction extends BaseKit.BackwardAction {
        public MWBackwardAction(String nm, boolean select) {
            super(nm, select);
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            super.actionPerformed(evt, target);
            doBraceMatch(target, true);
        }
    }

    /**
     * Registers under insert-break, so augmentList puts it in place of the inherited break action;
     * its behavior is the inherited one.
     */
    public static class MWEnterAction extends BaseKit.InsertBreakAction {
        public MWEnterAction() {
            putValue(Action.NAME, enterKeyAction);
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            super.actionPerformed(evt, target);
        }
    }

    /**
     * Caret up, giving tooltip support the first chance to consume the key; both the plain and the
     * selection variant report the keystroke as caret-up.
     */
    public static class MWUpAction extends BaseKit.UpAction {
        private static final String ID = "caret-up";

        public MWUpAction(final String nm, final boolean select) {
            super(nm, select);
        }

        public void actionPerformed(final ActionEvent evt, final JTextComponent target) {
            if (forwardStroke(evt, target, ID)) {
                return;
            }
            super.actionPerformed(evt, target);
            doBraceMatch(target, false);
        }
    }

    /**
     * Caret down with the same tooltip forwarding as MWUpAction, reported as caret-down for both
     * variants.
     */
    public static class MWDownAction extends BaseKit.DownAction {

        private static final String ID = "caret-down";

        public MWDownAction(final String nm, final boolean select) {
            super(nm, select);
        }

        public void actionPerformed(final ActionEvent evt, final JTextComponent target) {
            if (forwardStroke(evt, target, ID)) {
                return;
            }
            super.actionPerformed(evt, target);
            doBraceMatch(target, false);
        }
    }

    /**
     * Returns true when the tooltip support is accepting keystrokes and handles this one, in which
     * case the caller skips its own movement; otherwise false and the action proceeds normally.
     */
    private static boolean forwardStroke(final ActionEvent aEvent, final JTextComponent aComponent, final String aString) {
        final MWToolTipSupport toolTipSupport = getToolTipSupport(aComponent);

        if (toolTipSupport.shouldAcceptKeyStroke()) {

            return toolTipSupport.keyControlKeyPressed(aEvent, aString);
        }
        return false;
    }

    /**
     * Requires the ExtEditorUI's tooltip support to be an MWToolTipSupport; any other type fails
     * the cast.
     */
    private static MWToolTipSupport getToolTipSupport(final JTextComponent aComponent) {
        return (MWToolTipSupport) ExtUtilities.getExtEditorUI(aComponent).getToolTipSupport();
    }

    /**
     * Page down with tooltip forwarding; no brace matching follows.
     */
    public static class MWPageDownAtion extends BaseKit.PageDownAction {

        private static final String ID = "page-down";

        public MWPageDownAtion(final String nm, final boolean select) {
            super(nm, select);
        }

        public void actionPerformed(final ActionEvent evt, final JTextComponent target) {
            if (forwardStroke(evt, target, ID)) {
                return;
            }
            super.actionPerformed(evt, target);
        }
    }

    /**
     * Page up with tooltip forwarding; no brace matching follows.
     */
    public static class MWPageUpAction extends BaseKit.PageUpAction {

        private static final String ID = "page-up";

        public MWPageUpAction(final String nm, final boolean select) {
            super(nm, select);
        }

        public void actionPerformed(final ActionEvent evt, final JTextComponent target) {
            if (forwardStroke(evt, target, ID)) {
                return;
            }
            super.actionPerformed(evt, target);
        }
    }

    /**
     * Scrolls the view to the top or the bottom of the component without moving the caret.
     */
    public static class MWAdjustWindowAction extends BaseAction {
        private boolean iScrollToTop;

        public MWAdjustWindowAction(final String aString, boolean aScrollToTop) {
            super(aString);
            iScrollToTop = aScrollToTop;

        }

        public void actionPerformed(final ActionEvent evt, final JTextComponent target) {
            if (target != null) {
                Rectangle exB = Utilities.getEditorUI(target).getExtentBounds();
                // The visible extent keeps its size and moves to y 0 or to the component bottom;
                // with a component height of 1000 and an extent height of 300 the bottom case puts
                // y at 700.
                exB.y = iScrollToTop? 0: target.getHeight() - exB.height;
                target.scrollRectToVisible(exB);
            }
        }
    }

    /**
     * Shows the layer messages under the mouse as the tooltip when there are any, otherwise builds
     * the inherited tooltip.
     */
    public static class MWBuildToolTipAction extends BuildToolTipAction {

        public MWBuildToolTipAction() {
            super();
        }

        public void actionPerformed(final ActionEvent evt, final JTextComponent target) {
            final List messages = LayerUtils.getMessagesUnderMouse(target);
            if (messages.isEmpty()) {
                super.actionPerformed(evt, target);
            } else {
                getToolTipSupport(target).makeTipAtMouse(messages, target);
            }
        }
    }
}
