/*
 * An abstract NetBeans-editor kit for MATLAB code that supplies the syntax, syntax support,
 * formatter, caret and editor UI, and adds M-specific typing, formatting, paste, comment, tooltip,
 * popup-menu and code-analyzer actions to the inherited action list. Code-analyzer messages are
 * always fetched through the component's MEditorUI, either around the caret or under the last
 * mouse event. Tooltips join those messages into one text, and the popup menu puts a bold auto-fix
 * item and suppression items at its top. The popup's message actions are shared instances that act
 * on the message stored by updateMessage, so updateMessage must run before they are performed.
 */
package com.mathworks.widgets.text.mcode;

import com.mathworks.mwswing.ActionUtils;
import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.binding.KeyBindingManager;
import com.mathworks.mwswing.binding.KeyStrokeList;
import com.mathworks.mwswing.binding.KeyStrokeUtils;
import com.mathworks.mwswing.datatransfer.MJClipboard;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.util.Log;
import com.mathworks.widgets.datatransfer.MLDataFlavor;
import com.mathworks.widgets.text.MWKit;
import com.mathworks.widgets.text.MWToolTipSupport;
import com.mathworks.widgets.text.PrintableDocument;
import com.mathworks.widgets.text.STPBaseInterface;
import com.mathworks.widgets.text.STPViewInterface;

import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

import org.netbeans.editor.BaseAction;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.BaseTextUI;
import org.netbeans.editor.EditorUI;
import org.netbeans.editor.Formatter;
import org.netbeans.editor.Settings;
import org.netbeans.editor.Syntax;
import org.netbeans.editor.SyntaxSupport;
import org.netbeans.editor.Utilities;
import org.netbeans.editor.ext.ExtFormatter;
import org.netbeans.editor.ext.ExtKit;
import org.netbeans.editor.ext.ExtUtilities;
import org.netbeans.editor.ext.ToolTipSupport;

public abstract class MKit extends MWKit {
    /**
     * Localized labels and tooltip patterns; keys such as "mkit.mlint.ignore" are read on
     * construction and again each time a popup is built.
     */
    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.widgets.text.mcode.resources.RES_mcode");

    public static final String M_MIME_TYPE = "text/m-MATLAB";
    public static final String MLINT_OPEN_ACTION = "open-mlint-message";
    /**
     * Serves both as the name of AutoFixAction and as the key used in concatenateMessages to look
     * up its keystroke.
     */
    public static final String MLINT_AUTO_FIX_ACTION = "mlint-fix-action";

    /**
     * Holds a single initializer, keyed to MKit.class; getInitializers exposes it to callers.
     */
    private static final Settings.Initializer[] sInitializers = new Settings.Initializer[] {
        new MSettingsInitializer(MKit.class),
    };

    /**
     * Returned by supportsCodeFolding, so a subclass must override that method to report folding
     * as supported.
     */
    private static final boolean CODE_FOLDING_SUPPORTED = false;
    /**
     * Pixels added on every side of a character's rectangle when deciding whether the mouse is
     * over it, so grow makes the box 16 pixels wider and 16 pixels taller.
     */
    private static final int MOUSEOVER_PADDING = 8;

    /**
     * @return an unmodifiable list of all the <code>Settings.Initializer</code>s
     * that should be used with a <code>MKit</code>.
     */
    public static List<Settings.Initializer> getInitializers() {
        // Arrays.asList is backed by the static array, so the unmodifiable wrapper stops callers
        // from writing through it into sInitializers.
        return Collections.unmodifiableList(Arrays.asList(sInitializers));
    }

    /**
     * Returns a new MSyntax on each call; the document argument is not used.
     */
    @Override
    public Syntax createSyntax(Document doc) { return new MSyntax(); }

    @Override
    public SyntaxSupport createSyntaxSupport(BaseDocument doc) {
        return new MSyntaxSupport(doc);
    }

    @Override
    public Formatter createFormatter() {
        // getClass() hands the formatter the concrete subclass rather than MKit.class.
        return new MFormatter(getClass());
    }

    @Override
    public Caret createCaret() {
        return new MCaret();
    }

    /**
     * Defaults to false; createEditorUI passes it to MEditorUI, so a subclass can override it to
     * follow the code-analyzer preference.
     */
    protected boolean isFollowingMLintPreference() {
        return false;
    }

    @Override
    protected EditorUI createEditorUI() {
        // Combines the code-analyzer preference flag with the folding flag from the inherited
        // isCodeFoldingEnabled when each editor UI is created.
        return new MEditorUI(isFollowingMLintPreference(), isCodeFoldingEnabled());
    }

    protected boolean supportsCodeFolding() {
        return CODE_FOLDING_SUPPORTED;
    }

    /**
     * Create actions for this kit.
     */
    @Override
    protected Action[] createActions() {
        // TextAction.augmentList gives this second list precedence, so any action here whose name
        // matches an inherited one replaces it.
        final Action myActions[] = new Action[] {
            new MDefaultKeyTypedAction(),
            new MFormatAction(),
            new MPasteAction(),
            new MWCommentAction("% "),
            new MWUncommentAction("% ", "%"),
            new MBuildToolTipAction(),
            new MBuildPopupMenuAction(),
            new OpenMLintAction(),
            new AutoFixAction()
        };
        return TextAction.augmentList(super.createActions(), myActions);
    }

    /**
     * Format action for M code. When the whole document is selected, leading
     * whitespace before "function" lines is removed before the regular format runs.
     */
    public static class MFormatAction extends MWFormatAction {
        @Override
        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            // Does nothing unless there is a target backed by a BaseDocument, because the line
            // utilities and atomic locking below need one.
            if (target != null && target.getDocument() instanceof BaseDocument) {
                int origSelStart = target.getSelectionStart();
                int origSelEnd   = target.getSelectionEnd();

                final BaseDocument doc = (BaseDocument) target.getDocument();
                // The lock is held across both the indentation stripping and the inherited format,
                // so the two run as one atomic edit.
                doc.atomicLock();
                try{
                    // Stripping runs only when the selection spans the whole document, for example
                    // 0 to 1200 in a 1200-character document; any narrower selection goes straight
                    // to the normal format.
                    if (origSelStart == 0 && origSelEnd == doc.getLength()) {
                        if(doc instanceof PrintableDocument){
                            ((PrintableDocument)doc).startEditGrouping();
                        }
                        try {
                            int lineCount = Utilities.getRowCount(doc);
                            // Removing leading whitespace never removes a newline, so the row
                            // count and the row index i stay valid while the loop edits the
                            // document.
                            for (int i = 0; i != lineCount; i++) {
                                int lineStartOffset = Utilities.getRowStartFromLineOffset(doc, i);
                                // Returns -1 for a blank or all-whitespace row, which the next
                                // check skips.
                                int firstNonWhiteFwd = Utilities.getFirstNonWhiteFwd(
                                        doc, lineStartOffset,
                                        Utilities.getRowEnd(doc, lineStartOffset));
                                // Only an indented row qualifies; a row whose first non-white
                                // character is already at the row start has nothing to remove.
                                if(firstNonWhiteFwd != -1 && firstNonWhiteFwd > lineStartOffset){
                                    String word = Utilities.getWord(doc, firstNonWhiteFwd);
                                    if(word != null && word.equals("function")){
                                        // Deletes exactly the indentation, so a row like "
                                        // function y = f(x)" loses its 4 leading characters and
                                        // then starts with "function".
                                        doc.remove(lineStartOffset,
                                            firstNonWhiteFwd - lineStartOffset);
                                    }
                                }
                            }
                        } catch(BadLocationException ble) {
                            // A bad offset ends the stripping loop, but the finally block still
                            // closes the edit group and the inherited format still runs.
                            Log.logException(ble);
                        } finally {
                            // Closing the group in finally keeps the edit grouping balanced even
                            // when the loop throws.
                            try {
                                if(doc instanceof PrintableDocument){
                                    ((PrintableDocument)doc).endEditGrouping();
                                }
                            } catch(BadLocationException e){
                                Log.logException(e);
                            }
                            // select the whole (possibly shortened) document again
                            target.selectAll();
                        }
                    }
                    // Runs for every selection, after any stripping, while the atomic lock is
                    // still held.
                    super.actionPerformed(evt, target);
                } finally {
                    // Releasing in finally keeps the document from staying locked when formatting
                    // throws.
                    doc.atomicUnlock();
                }
            }
        }
    }

    public static class MDefaultKeyTypedAction extends MWDefaultKeyTypedAction {
        @Override
        protected void checkIndentHotChars(JTextComponent target, String typedText) {
            BaseDocument doc = Utilities.getDocument(target);
            if (doc != null) {
                Formatter f = doc.getFormatter();
                if (f instanceof ExtFormatter) {
                    ExtFormatter ef = (ExtFormatter) f;

                    int[] block = ef.getReformatBlock(target, typedText);
                    if (block != null) {
                        try {
                            // Widens the block to whole rows, from the start of its first row to
                            // the end of its last row, before reformatting.
                            block[0] = Utilities.getRowStart(doc, block[0]);
                            block[1] = Utilities.getRowEnd(doc, block[1]);

                            // True when both ends fall on the same line, for example a block from
                            // offset 40 to 52 inside one row; the flag is passed through to
                            // reformat.
                            boolean oneLine = Utilities.getLineOffset(doc, block[0]) == Utilities.getLineOffset(doc, block[1]);

                            ef.reformat(doc, block[0], block[1], oneLine);
                        } catch (BadLocationException ex) {
                            Log.logException(ex);
                        } catch (IOException ex) {
                            Log.logException(ex);
                        }
                    }
                }
            }
        }
    }

    public static class MPasteAction extends MWPasteAction {
        @Override
        public void actionPerformed(ActionEvent e, JTextComponent target) {
            if (target != null) {
                try {
                    // The clipboard flavors are checked in order: a variable list is pasted as its
                    // string form, then a promptless string is pasted as is, and otherwise the
                    // inherited paste runs.
                    Transferable transferable = MJClipboard.getMJClipboard().getContents(this);
                    if (transferable.isDataFlavorSupported(MLDataFlavor.simpleVariableListFlavor)) {
                        target.replaceSelection(MLDataFlavor.getSimpleVariableStringRepresentation(transferable));
                    } else if (transferable.isDataFlavorSupported(MLDataFlavor.cwPromptlessStringFlavor)) {
                        target.replaceSelection((String) transferable.getTransferData(MLDataFlavor.cwPromptlessStringFlavor));
                    } else {
                        super.actionPerformed(e, target);
                    }
                } catch (Exception exception) {
                    // Any failure while reading the clipboard is printed rather than thrown, so
                    // the paste then leaves the text unchanged.
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Requires a non-empty list because get(0) is read first; the callers check isEmpty before
     * calling.
     */
    private static MLint.Message getFirstOrFirstAutoFixableMessage(final List<MLint.Message> messagesUnderCursor) {
        // Falls back to the first message, so for [A, B, C] where only B and C have auto-fixes the
        // result is B, and for [A, D] with no fixes it is A.
        MLint.Message messageWithAutoFix = messagesUnderCursor.get(0);
        for (MLint.Message message : messagesUnderCursor) {
            if (message.hasAutoFix()) {
                messageWithAutoFix = message;
                break;
            }
        }
        return messageWithAutoFix;
    }

    /**
     * One instance of each message action is held per builder and relabeled on each build, instead
     * of new actions being made for every popup.
     */
    public static class MBuildPopupMenuAction extends MWBuildPopupMenuAction {
        /**
         * Popup client property that marks the popup as holding code-analyzer items, so they can
         * be removed before a rebuild.
         */
        private static final String MENU_CONTAINS_MLINT = "mlintMenuItems";
        /**
         * Tag put on every inserted item and separator, so removeMLintMenuItems can find exactly
         * those components.
         */
        private static final String MLINT_MENU_ITEM = "mlintMenuItem";
        private final MLintMessageAction fIgnoreThisAction = new SuppressThisMLintMessageAction();
        private final MLintMessageAction fIgnoreAllInFileAction = new SuppressAllInFileAction();
        private final MLintMessageAction fDisableAllAction = new DisableAllMLintMessagesAction();
        /**
         * Constructing the wrapper registers it with the MATLAB key bindings, once for each
         * builder instance.
         */
        private final AutoFixActionWrapper fAutoFixAction = new AutoFixActionWrapper(new AutoFixAction());
        private final MJAbstractAction fOpenMLintAction = new OpenMLintWrapper(new OpenMLintAction());

        @Override
        protected JPopupMenu buildPopupMenu(final JTextComponent target) {
            final JPopupMenu popup = super.buildPopupMenu(target);

            // Refreshes the fold side bar's popup actions before the code-analyzer items are
            // considered.
            validatePopupMenuActions(target);

            final List<MLint.Message> messagesUnderCursor = getMLintMessagesAtCursor(target);
            // Items are added only when there are messages at the caret and the selection lies
            // inside a warning; otherwise any items left from an earlier build are removed.
            if (!messagesUnderCursor.isEmpty() && selectionWithinWarning(target)) {
                addMLintMenuItems(popup, getFirstOrFirstAutoFixableMessage(messagesUnderCursor));
            } else if (popup.getClientProperty(MENU_CONTAINS_MLINT) != null) {
                removeMLintMenuItems(popup);
            }

            return popup;
        }

        private void addMLintMenuItems(final JPopupMenu popup, final MLint.Message message) {
            // Each action receives the message before its menu item is made, so labels and enabled
            // states match the message shown.
            fIgnoreThisAction.updateMessage(message);
            fIgnoreAllInFileAction.updateMessage(message);
            fDisableAllAction.updateMessage(message);
            fAutoFixAction.updateMessage(message);

            // updateMessage has just enabled the action based on the message definition; this also
            // disables it when the active configuration is read-only.
            fDisableAllAction.setEnabled(fDisableAllAction.isEnabled() && !MLintPrefsUtils.getActiveConfiguration().isReadOnly());

            // Clears earlier items first so items are not duplicated when the popup already holds
            // some.
            if (popup.getClientProperty(MENU_CONTAINS_MLINT) != null) {
                removeMLintMenuItems(popup);
            }

            final MJMenuItem menuItem = new MJMenuItem(fAutoFixAction);
            menuItem.putClientProperty(MLINT_MENU_ITEM, true);
            menuItem.setFont(menuItem.getFont().deriveFont(Font.BOLD));
            // Items are inserted from index 0 in order: the bold auto-fix item, the three
            // suppression items when a definition exists, the open item and a separator, which
            // makes six components with a definition or three without.
            int offset = 0;
            popup.add(menuItem, offset++);

            if (MLint.getMessageDefinition(message.getTag()) != null) {
                final MJMenuItem keep = new MJMenuItem(fIgnoreThisAction);
                keep.putClientProperty(MLINT_MENU_ITEM, true);
                popup.add(keep, offset++);
                final MJMenuItem ignore = new MJMenuItem(fIgnoreAllInFileAction);
                ignore.putClientProperty(MLINT_MENU_ITEM, true);
                popup.add(ignore, offset++);
                final MJMenuItem disable = new MJMenuItem(fDisableAllAction);
                disable.putClientProperty(MLINT_MENU_ITEM, true);
                popup.add(disable, offset++);
            }

            final MJMenuItem open = new MJMenuItem(fOpenMLintAction);
            open.putClientProperty(MLINT_MENU_ITEM, true);
            popup.add(open, offset++);

            final JComponent separator = new JPopupMenu.Separator();
            separator.putClientProperty(MLINT_MENU_ITEM, true);
            popup.add(separator, offset);

            // Marks the popup so the next build knows to clear these items.
            popup.putClientProperty(MENU_CONTAINS_MLINT, true);
        }

        private static void removeMLintMenuItems(final JPopupMenu popup) {
            // Walks backward so removing a component does not shift the indices still to be
            // visited.
            for (int i = popup.getComponentCount() - 1; i >= 0; i--) {
                final Component component = popup.getComponent(i);
                if (component instanceof JComponent &&
                    ((JComponent) component).getClientProperty(MLINT_MENU_ITEM) != null) {
                    popup.remove(component);
                }
            }
            // Putting null removes the marker, so later builds see no items present.
            popup.putClientProperty(MENU_CONTAINS_MLINT, null);
        }

        /**
         * Casts without checking, so it needs the editor UI to be an MEditorUI.
         */
        private static boolean selectionWithinWarning(final JTextComponent textComponent) {
            final BaseTextUI ui = (BaseTextUI) textComponent.getUI();
            return ((MEditorUI) ui.getEditorUI()).selectionWithinMLintWarning();
        }

        private static void validatePopupMenuActions(final JTextComponent textComponent) {
            final BaseTextUI ui = (BaseTextUI) textComponent.getUI();
            // Returns quietly for a UI that is missing or is not an MEditorUI.
            if (ui == null || !(ui.getEditorUI() instanceof MEditorUI)) {
                return;
            }
            final MEditorUI editorUI = (MEditorUI) ui.getEditorUI();

            // The fold side bar may be absent, so it is checked before its popup actions are
            // validated.
            if (editorUI.getFoldSideBar() != null) {
                editorUI.getFoldSideBar().validateCodeFoldPopupMenuActions(textComponent);
            }
        }
    }

    /**
     * Base of the popup's message actions: it keeps the resource key for its label and the message
     * that actionPerformed works on.
     */
    private abstract static class MLintMessageAction extends BaseAction {
        protected MLint.Message fMessage;
        protected final String fResourceKey;

        protected MLintMessageAction(final String resourceKey) {
            // Starts with an empty name and then sets the localized label from the resource key.
            super("");
            fResourceKey = resourceKey;
            ActionUtils.setName(this, sRes.getString(fResourceKey), false);
        }

        /**
         * Must be called before actionPerformed, which reads fMessage and its tag.
         */
        public void updateMessage(final MLint.Message message) {
            fMessage = message;
        }
    }

    private static class SuppressThisMLintMessageAction extends MLintMessageAction {
        SuppressThisMLintMessageAction() {
            super("mkit.mlint.ignore");
        }

        @Override
        public void actionPerformed(final ActionEvent actionEvent, final JTextComponent actionSource) {
            // Suppresses this message's tag at the current caret position.
            MLintUtils.suppressMessage(fMessage.getTag(), actionSource, actionSource.getCaretPosition());
        }

        @Override
        public void updateMessage(final MLint.Message message) {
            super.updateMessage(message);
            // The resource pattern is filled with the message text as shortened by
            // truncateMessage, so the label names the warning.
            ActionUtils.setName(this, MessageFormat.format(sRes.getString(fResourceKey), MLintUtils.truncateMessage(message)), false);
        }
    }

    private static class SuppressAllInFileAction extends MLintMessageAction {
        SuppressAllInFileAction() {
            super("mkit.mlint.ignoreAll");
        }

        @Override
        public void actionPerformed(final ActionEvent actionEvent, final JTextComponent actionSource) {
            // Suppresses every occurrence of this message's tag in the file, anchored at the caret
            // position.
            MLintUtils.suppressAllMessages(fMessage.getTag(), actionSource, actionSource.getCaretPosition());
        }
    }

    private static class DisableAllMLintMessagesAction extends MLintMessageAction {
        DisableAllMLintMessagesAction() {
            super("mkit.mlint.disableAll");
        }

        @Override
        public void updateMessage(final MLint.Message message) {
            super.updateMessage(message);
            // The action is enabled only for tags that have a message definition.
            if (MLint.getMessageDefinition(message.getTag()) == null) {
                setEnabled(false);
            } else {
                setEnabled(true);
            }
        }

        @Override
        public void actionPerformed(final ActionEvent actionEvent, final JTextComponent actionSource) {
            try {
                // Disables the tag in the preferences; if saving fails, an error dialog names the
                // active configuration's file.
                MLintUtils.disableMessage(fMessage.getTag());
            } catch (IOException e) {
                MLintUtils.showErrorDialog(null, "mlint.msg.problemSaving", MLintPrefsUtils.getActiveConfiguration().getFile(), e);
            }
        }
    }

    /**
     * Menu-facing wrapper around an AutoFixAction whose label is taken from the current message.
     */
    public static class AutoFixActionWrapper extends ChildAction {
        public AutoFixActionWrapper(Action wrappedChild) {
            super(wrappedChild);
            // Registers this wrapper with the MATLAB key bindings in the "MATLABEditor" context
            // under the auto-fix action name.
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABEditor", MLINT_AUTO_FIX_ACTION, this);
        }

        public void updateMessage(MLint.Message message) {
            ((AutoFixAction) getParent()).updateMessage(message);
            // The label is the message's own auto-fix text when there is one, and otherwise the
            // localized "no auto-fix" text.
            if (message.hasAutoFix()) {
                ActionUtils.setName(this, message.getAutoFixMessage(), false);
            } else {
                ActionUtils.setName(this, sRes.getString("mkit.mlint.noAutoFix"), false);
            }
        }
    }

    public static class AutoFixAction extends BaseAction {
        public AutoFixAction() {
            // Named with MLINT_AUTO_FIX_ACTION so the kit's action list and the key-binding lookup
            // can find it by that name.
            super(MLINT_AUTO_FIX_ACTION);
        }

        public void updateMessage(MLint.Message message) {
            // Enabled only when the message offers an auto-fix.
            setEnabled(message.hasAutoFix());
        }

        @Override
        public void actionPerformed(ActionEvent actionEvent, JTextComponent actionSource) {
            // Rereads the messages at the caret instead of using state from updateMessage, so a
            // keystroke works without a popup having been built.
            final List<MLint.Message> list = getMLintMessagesAtCursor(actionSource);
            if (!list.isEmpty()) {
                final MLint.Message message = getFirstOrFirstAutoFixableMessage(list);
                if (message.hasAutoFix()) {
                    // Needs the target to implement STPBaseInterface.
                    MLintUtils.applyAutoFixes((STPBaseInterface) actionSource, message.getAutoFixChanges());

                    // Refreshes the code analyzer after the edit, so its markers follow the
                    // changed text.
                    final BaseTextUI ui = (BaseTextUI) actionSource.getUI();
                    ((MEditorUI) ui.getEditorUI()).refreshMLint();
                }
            }
        }
    }

    public static class MBuildToolTipAction extends ExtKit.BuildToolTipAction {
        @Override
        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            // Messages under the mouse replace the tooltip text; with none, the inherited tooltip
            // is built.
            final List<MLint.Message> messagesUnderMouse = getMLintMessagesUnderMouse(target);
            if (!messagesUnderMouse.isEmpty()) {
                final ToolTipSupport toolTipSupport = ExtUtilities.getExtEditorUI(target).getToolTipSupport();
                toolTipSupport.setToolTipText(concatenateMessages(messagesUnderMouse));
            } else {
                super.actionPerformed(evt, target);
            }
        }
    }

    /**
     * Joins messages with newlines and no trailing newline, so two messages "a" and "b" give
     * "a\nb" with no fix hint, because the hint needs exactly one message.
     */
    private static String concatenateMessages(final List<MLint.Message> messages) {
        final StringBuilder text = new StringBuilder();
        for (Iterator<MLint.Message> iterator = messages.iterator(); iterator.hasNext();) {
            MLint.Message message = iterator.next();
            text.append(message.getMessage());
            if (iterator.hasNext()) {
                text.append('\n');
            }
        }

        // The fix hint is added only for a single message that has an auto-fix.
        if (messages.size() == 1 && messages.get(0).hasAutoFix()) {
            KeyBindingManager keyBindingManager = MatlabKeyBindings.getManager();
            // Looks up the current bindings for the auto-fix action in the "MATLABEditor" context.
            final List<KeyStrokeList> keyStrokeLists = keyBindingManager.getCurrentKeyBindingSet().getKeyBindings(
                    keyBindingManager.getContext("MATLABEditor"), keyBindingManager.getActionData(MLINT_AUTO_FIX_ACTION));
            if (!keyStrokeLists.isEmpty()) {
                // The first keystroke list is formatted into the hint; with no binding the plain
                // click-to-fix text is used.
                text.append('\n').append(MessageFormat.format(sRes.getString("mkit.mlint.clickToFixWithKeystroke"),
                                                              KeyStrokeUtils.translateKeyStrokes(keyStrokeLists.get(0))));
            } else {
                text.append('\n').append(sRes.getString("mkit.mlint.clickToFix"));
            }
        }

        return text.toString();
    }

    private static List<MLint.Message> getMLintMessagesAtCursor(JTextComponent target) {
        final int pos = target.getCaretPosition();
        // The range runs from one before the caret to the caret, so a caret at 10 queries 9 to 10
        // and also catches the character just before it.
        return getMLintMessagesAtPosition(target, pos - 1, pos);
    }

    private static boolean isMLintShowing(final JTextComponent target) {
        final BaseTextUI ui = (BaseTextUI) target.getUI();
        final MEditorUI editorUI = (MEditorUI) ui.getEditorUI();
        // True only when the code analyzer is both installed and showing.
        return editorUI.isMLintInstalled() && editorUI.isMLintShowing();
    }

    private static List<MLint.Message> getMLintMessagesUnderMouse(final JTextComponent target) {
        List<MLint.Message> messagesUnderMouse = Collections.emptyList();
        // With the analyzer hidden or no tooltip support, the result is the empty list.
        if (!isMLintShowing(target)) {
            return messagesUnderMouse;
        }

        final ToolTipSupport toolTipSupport = ExtUtilities.getExtEditorUI(target).getToolTipSupport();
        if (toolTipSupport == null) {
            return messagesUnderMouse;
        }

        try {
            final Point point = toolTipSupport.getLastMouseEvent().getPoint(); // where mouse was located when action is performed.
            // The point is shifted 4 pixels left before it is mapped to a text position.
            point.translate(-4, 0);
            final int pos = ((STPViewInterface) target).getPosFromPoint(point);
            final BaseTextUI ui = (BaseTextUI) target.getUI();
            final Rectangle rect = ui.modelToView(target, pos);

            // add a bit of padding around the character.
            rect.grow(MOUSEOVER_PADDING, MOUSEOVER_PADDING);
            // Tests the unshifted mouse point against the padded box; for example, a 7 by 15 box
            // at (100,20) grows to 23 by 31 at (92,12).
            if (rect.contains(toolTipSupport.getLastMouseEvent().getPoint())) {
                messagesUnderMouse = getMLintMessagesAtPosition(target, pos, pos);
            }
        } catch (BadLocationException ex) {
            // The exception is printed only when the netbeans.debug.exceptions property is set; in
            // either case the list stays empty.
            if (Boolean.getBoolean("netbeans.debug.exceptions")) { // NOI18N
                ex.printStackTrace();
            }
        }

        return messagesUnderMouse;
    }

    private static List<MLint.Message> getMLintMessagesAtPosition(final JTextComponent target,
                                                                  final int start,
                                                                  final int end) {
        final BaseTextUI ui = (BaseTextUI) target.getUI();
        final MEditorUI editorUI = (MEditorUI) ui.getEditorUI();
        // Delegates the range lookup to the MEditorUI, which must be the component's editor UI.
        return editorUI.getMLintMessagesAt(start, end);
    }

    private static class OpenMLintAction extends BaseAction {
        private OpenMLintAction() {
            super(MLINT_OPEN_ACTION); // do not localize
        }

        @Override
        public void actionPerformed(ActionEvent evt, final JTextComponent target) {
            // Shows the caret's messages as a tooltip opened from the keyboard; with none, nothing
            // happens.
            final List<MLint.Message> messagesUnderCursor = getMLintMessagesAtCursor(target);
            if (!messagesUnderCursor.isEmpty()) {
                final MWToolTipSupport toolTipSupport = (MWToolTipSupport) ExtUtilities.getExtEditorUI(target).getToolTipSupport();
                toolTipSupport.showToolTipFromKeyboard(concatenateMessages(messagesUnderCursor));
            }
        }
    }

    private static class OpenMLintWrapper extends ChildAction {
        OpenMLintWrapper(final Action wrappedChild) {
            super(wrappedChild);
            // Registers this wrapper with the MATLAB key bindings in the "MATLABEditor" context
            // under the open action name.
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABEditor", MLINT_OPEN_ACTION, this);
        }
    }

    /** The M editor's tooltip support of the component, which the code analyzer's actions use. */
    public static MToolTipSupport getToolTipSupport(JTextComponent component) {
        return (MToolTipSupport) ExtUtilities.getExtEditorUI(component).getToolTipSupport();
    }
}
