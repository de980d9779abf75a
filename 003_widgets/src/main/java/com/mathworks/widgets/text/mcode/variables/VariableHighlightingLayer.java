/*
 * Highlights every occurrence of the variable under the caret in an editor pane, shows each one as
 * a message bar entry, and drives status bar text and a quick-rename tooltip. Once enabled, caret,
 * document, key, mouse, undo, preference and document-swap events are turned into update requests
 * to a VariableHighlightData object. Each request carries an event type, an update action and a
 * post-action. That object reports back through fVariableHighlightDataListener, which fills
 * fMarkList (painted by a ColoringDrawLayer) and fMessageModel. enable must run before any other
 * call because it creates the pane reference, mark list, message model and data object.
 * fIgnoreCaretUpdate, fEscapePressed and fLastStatusMessage are shared between the listeners to
 * coordinate them.
 */
package com.mathworks.widgets.text.mcode.variables;

import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.EditorLayer;
import com.mathworks.matlab.api.editor.EditorMessage;
import com.mathworks.matlab.api.editor.EditorMessageBarContributor;
import com.mathworks.matlab.api.editor.highlighting.EditorHighlighterProvider;
import com.mathworks.matlab.api.menus.MenuBuilder;
import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.api.UndoListener;
import com.mathworks.widgets.messagepanel.AbstractMessageModel;
import com.mathworks.widgets.messagepanel.MessageModel;
import com.mathworks.widgets.text.ColoringDrawLayer;
import com.mathworks.widgets.text.ColoringFactory;
import com.mathworks.widgets.text.LayerMarkList;
import com.mathworks.widgets.text.MWToolTipSupport;
import com.mathworks.widgets.text.STPBaseInterface;
import com.mathworks.widgets.text.STPModelInterface;
import com.mathworks.widgets.text.layer.DefaultEditorMessage;

import java.awt.Color;
import java.awt.Component;
import java.awt.Paint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;

import org.apache.commons.lang.Validate;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.SettingsUtil;
import org.netbeans.editor.Utilities;
import org.netbeans.editor.ext.ExtEditorUI;
import org.netbeans.editor.ext.ExtUtilities;

/**
 * The listeners are built in instance initializers so they exist before enable attaches them;
 * enable and disable then add and remove them as a group, guarded by fEnabled.
 */
public final class VariableHighlightingLayer implements EditorLayer
{
    {
        // Receives results from fVariableHighlightData. Highlight events add marks and messages,
        // rename events rewrite the text, and clear events remove the tooltip or the highlights.
        fVariableHighlightDataListener = new VariableHighlightDataListener()
        {
            @Override
            public void highlightReceived(HighlightEvent o)
            {
                Variable variable = o.getVariable();
                // For example, a variable with two other instances gives varCount 3, which passes
                // the varCount > 1 test in shouldHighlight.
                int varCount = variable.getOtherInstances().size() + 1; //add one for the variable itself

                Map<Integer, Integer> mapToHighlight = getLengthsToHighlightByPosition(fTextPane, o.getVariable());
                // While renaming, marks are added without consulting shouldHighlight, and the
                // tooltip is shown only in the active editor.
                if (o.isRenaming()) {
                    addHighlightToVariableMap(mapToHighlight);
                    if (VariableHighlightUtils.isActiveEditor(fTextPane)){
                        List<EditorMessage> messageList =
                                createRenameNowToolTipMessage(variable.getText(), variable.getStartPosition(), o.getLastVariable().getText(), varCount);
                        getToolTipSupport().makeTip(messageList, (JTextComponent) fTextPane, true);
                    }
                } else if (shouldHighlight(varCount, o.alwaysHighlight())) {
                    addHighlightToVariableMap(mapToHighlight);
                }
                // Runs after any marks were added, so isHighlighting reflects this event and the
                // key-binding hint is dropped when something is now highlighted.
                setVariableHighlightStatusBar(createStatusBarMessage(o.getLastVariable().getText(), varCount, isHighlighting()));
            }

            @Override
            public void renameReceived(VariableEvent o)
            {
                // Renames are applied only when this pane is the active editor; otherwise the
                // event is ignored.
                if (!VariableHighlightUtils.isActiveEditor(fTextPane))
                {
                    return;
                }
                VariableRenameUtils.renameAllTo(fTextPane, o.getVariable());
            }

            @Override
            public void clearRenameReceived()
            {
                // fTextPane is null after cleanup, so late events are dropped instead of reaching
                // the pane.
                if (fTextPane == null)
                {
                    return;
                }
                getToolTipSupport().cleanupTip();
            }

            @Override
            public void clearHighlightRecieved()
            {
                if (fTextPane == null)
                {
                    return;
                }
                // Both the marks and message bar entries and this layer's status text are removed.
                clearHighlights();
                clearStatus();
            }
        };
    }

    {
        fPropertyChangeListener = new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent propertyChangeEvent)
            {
                // When the pane's document is replaced, a fresh data object is built for the new
                // document, the data listener is attached to it, and the document listener is
                // attached to the new document.
                boolean documentChange = propertyChangeEvent.getPropertyName().equals("document");
                if (documentChange)
                {
                    fVariableHighlightData = VariableHighlightDataFactory.createVariableHighlightData(fTextPane.getDocument());
                    fVariableHighlightData.addVariableHighlightDataListener(fVariableHighlightDataListener);
                    fTextPane.getDocument().addDocumentListener(fDocumentListener);
                }
            }
        };
    }

    {
        fSettingsListener = new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The callback may come from any thread, so the reset is queued on the event
                // dispatch thread, and fEnabled is read when the task runs because the layer may
                // be disabled in between.
                MJUtilities.runOnEventDispatchThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (!fEnabled)
                        {
                            return;
                        }
                        resetHighlight();
                    }
                });
            }
        };

        // Undo and redo change text without a normal caret-driven refresh, so these hooks queue a
        // full update and highlight on the event dispatch thread.
        fUndoListener = new UndoListener()
        {
            private void updateAndHighlightOnEDT()
            {
                MJUtilities.runOnEventDispatchThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (!fEnabled)
                        {
                            return;
                        }
                        updateAndHighlight();
                    }
                });
            }

            private void cancelOnEDT()
            {
                MJUtilities.runOnEventDispatchThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (!fEnabled)
                        {
                            return;
                        }
                        fVariableHighlightData.cancelHighlight();
                    }
                });
            }

            @Override
            public void undo()
            {
                // Both tasks are queued in order, so the pending highlight is cancelled before the
                // data is recomputed for the undone text.
                cancelOnEDT();
                updateAndHighlightOnEDT();
            }

            @Override
            public void redo()
            {
                updateAndHighlightOnEDT();
            }
        };
    }

    {
        // Each caret move re-applies the last status message, then asks the data object to
        // refresh; how it refreshes depends on the flags set by the Escape key and by document
        // edits.
        fCaretListener = new CaretListener()
        {
            @Override
            public void caretUpdate(CaretEvent o)
            {
                setVariableHighlightStatusBar(fLastStatusMessage);

                // Escape's cancel would be undone by the caret event that follows it, so that one
                // event is consumed and cleared without any update.
                if (fEscapePressed)
                {
                    fEscapePressed = false;
                    return;
                }

                // The document listener sets this flag before its deferred update. The caret move
                // caused by the edit then uses action NONE instead of UPDATE_NOW, which leaves the
                // refresh to the queued document update. The flag is cleared after one use.
                if (fIgnoreCaretUpdate)
                {
                    fIgnoreCaretUpdate = false;
                    fVariableHighlightData.update(fTextPane,
                            VariableHighlightData.VariableHighlightEventType.OTHER,
                            VariableHighlightData.VariableHighlightAction.NONE,
                            VariableHighlightData.VariableHighlightPostAction.HIGHLIGHT_LATER);
                }
                else
                {
                    fVariableHighlightData.update(fTextPane,
                            VariableHighlightData.VariableHighlightEventType.OTHER,
                            VariableHighlightData.VariableHighlightAction.UPDATE_NOW,
                            VariableHighlightData.VariableHighlightPostAction.HIGHLIGHT_LATER);
                }
                // Navigation keys skip the delayed highlight and show the highlight at once.
                if (VariableHighlightUtils.wasNavigationKeyPressed((JComponent) o.getSource())) {
                    fVariableHighlightData.highlightNow(true);
                }
            }
        };
    }


    {
        // Text insertions and removals schedule a refresh after the current edit finishes;
        // attribute-only changes are ignored.
        fDocumentListener = new DocumentListener()
        {
            @Override
            public void insertUpdate(DocumentEvent documentEvent)
            {
                updateOnEDT(VariableHighlightData.VariableHighlightEventType.DOCUMENT_UPDATE);
            }

            @Override
            public void removeUpdate(DocumentEvent documentEvent)
            {
                updateOnEDT(VariableHighlightData.VariableHighlightEventType.DOCUMENT_UPDATE);
            }

            @Override
            public void changedUpdate(DocumentEvent documentEvent)
            {
            }

            private void updateOnEDT(final VariableHighlightData.VariableHighlightEventType eventType)
            {
                // Set synchronously, before invokeLater, so the caret event produced by the same
                // edit sees it before the queued task runs.
                fIgnoreCaretUpdate = true;
                SwingUtilities.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Checked inside the task because disable or cleanup may run between the
                        // edit and the task.
                        if (fTextPane == null || !fEnabled)
                        {
                            return;
                        }
                        // Highlights again straight after the deferred update while marks exist
                        // or a status message is set. Otherwise the data is refreshed with no
                        // post-action.
                        if (isHighlightingOrStatusBar()) {
                            fVariableHighlightData.update(fTextPane, eventType, VariableHighlightData.VariableHighlightAction.UPDATE_LATER,
                                    VariableHighlightData.VariableHighlightPostAction.HIGHLIGHT_NOW);
                        }
                        else {
                            fVariableHighlightData.update(fTextPane, eventType, VariableHighlightData.VariableHighlightAction.UPDATE_LATER,
                                    VariableHighlightData.VariableHighlightPostAction.NONE);
                        }
                    }
                });
            }
        };

    }

    {
        // Escape cancels the current highlight; any other key only re-applies the layer's last
        // status message.
        fKeyListener = new KeyAdapter()
        {
            @Override
            public void keyPressed(KeyEvent keyEvent)
            {
                if (keyEvent.getKeyCode() == KeyEvent.VK_ESCAPE)
                {
                    escapeKeyAction();
                    return;
                }

                setVariableHighlightStatusBar(fLastStatusMessage);
            }
        };
    }

    {
        // A mouse click updates and highlights at once, tagged as MOUSE_CLICK so the data object
        // can tell it apart from other events.
        fMouseAdapter = new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent event)
            {
                updateAndHighlight(VariableHighlightData.VariableHighlightEventType.MOUSE_CLICK);
            }
        };
    }

    private void updateAndHighlight() {
        updateAndHighlight(VariableHighlightData.VariableHighlightEventType.OTHER);
    }

    /**
     * Recomputes the variable at the caret now and highlights right after; whether marks appear is
     * still decided by shouldHighlight when the event arrives.
     */
    private void updateAndHighlight(VariableHighlightData.VariableHighlightEventType eventType) {
        fVariableHighlightData.update(fTextPane, eventType,
                VariableHighlightData.VariableHighlightAction.UPDATE_NOW,
                VariableHighlightData.VariableHighlightPostAction.HIGHLIGHT_NOW);
    }

    /**
     * Sets whether the selected variable is always highlighted, then updates the highlighting.
     */
    public void setAlwaysHighlight(boolean alwaysHighlight) {
        // The flag is read by shouldHighlight when the resulting highlight event arrives.
        fAlwaysHighlight = alwaysHighlight;
        updateAndHighlight();
    }

    /**
     * Returns a Map of the offsets to highlight, and the length of that highlight.
     */
    private static Map<Integer, Integer> getLengthsToHighlightByPosition(STPBaseInterface fTextPane, Variable v) {
        // TreeMap keeps offsets sorted, so marks and messages are added in document order. An
        // instance at the same offset as the current variable overwrites its length with the old
        // name's length.
        Map<Integer, Integer> mapOfInstancesToHighlight = new TreeMap<Integer, Integer>();
        String oldName = v.getOldName();
        // The current variable is matched on its own text, and the other instances on the old
        // name. For example, text "count" at 10 and old name "cnt" at 40 give {10=5, 40=3}.
        // Offsets whose text no longer matches are left out.
        if (VariableHighlightUtils.variableExists(fTextPane, v.getStartPosition(), v.getText())){
            mapOfInstancesToHighlight.put(v.getStartPosition(), v.getText().length());
        }

        for (Position p : v.getOtherInstances()){
            if (VariableHighlightUtils.variableExists(fTextPane, p.getOffset(), oldName)){
                mapOfInstancesToHighlight.put(p.getOffset(), oldName.length());
            }
        }
        return mapOfInstancesToHighlight;
    }

    public void renameNow()
    {
        fVariableHighlightData.renameNow(fTextPane);
    }

    private MWToolTipSupport getToolTipSupport()
    {
        // Casts the tooltip support of the pane's ExtEditorUI to MWToolTipSupport; the pane must
        // have an ExtEditorUI.
        return (MWToolTipSupport) ExtUtilities.getExtEditorUI((JTextComponent) fTextPane).getToolTipSupport();
    }

    /**
     * Same request as updateAndHighlight; shouldHighlight still decides whether marks appear.
     */
    public void highlightIfAppropriate() {
        updateAndHighlight();
    }

    /**
     * Updates the variable data immediately without highlighting.
     */
    public void updateNow(VariableHighlightData.VariableHighlightEventType et) {
        fVariableHighlightData.update(fTextPane, et,
                VariableHighlightData.VariableHighlightAction.UPDATE_NOW,
                VariableHighlightData.VariableHighlightPostAction.NONE);

    }
    /*
     * Updates immediately and highlights unconditionally.
     */
    public void highlightNow() {
        fVariableHighlightData.update(fTextPane, VariableHighlightData.VariableHighlightEventType.OTHER,
                VariableHighlightData.VariableHighlightAction.UPDATE_NOW,
                VariableHighlightData.VariableHighlightPostAction.HIGHLIGHT_NOW_UNCONDITIONAL);

    }

    private boolean shouldHighlight(int varCount, boolean alwaysHighlightInThisTestEditor)
    {
        // fAlwaysHighlight alone is enough. Otherwise there must be another instance, plus either
        // the event's own flag or automatic mode. For example, varCount 1 without fAlwaysHighlight
        // gives false.
        return fAlwaysHighlight ||
                        (varCount > 1 && (alwaysHighlightInThisTestEditor || (isAutoHighlighting())));
    }

    public void escapeKeyAction()
    {
        // The flag makes the caret listener skip its next update, so the cancel is not immediately
        // reversed.
        fEscapePressed = true;
        fVariableHighlightData.cancelHighlight();
    }

    public VariableHighlightData.VHDataCurrentState getCurrentState()
    {
        return fVariableHighlightData.getCurrentState();
    }

    private void setVariableHighlightStatusBar(String message)
    {
        // Status text is read from the active text component, which can differ from fTextPane
        // itself.
        String status = Utilities.getStatusText(fTextPane.getActiveTextComponent());
        // When another component owns the status bar text, nothing changes, not even
        // fLastStatusMessage.
        if (!VariableStatusBarUtils.statusCanBeChanged(status, fLastStatusMessage))
        {
            return;
        }
        fLastStatusMessage = message;
        // The status bar is written only when its text would actually change.
        if (!fLastStatusMessage.equals(status))
        {
            VariableStatusBarUtils.setStatusBarMessage((JTextComponent) fTextPane, fLastStatusMessage);
        }
    }

    private boolean isHighlighting()
    {
        return !fMarkList.isEmpty();
    }

    private boolean isHighlightingOrStatusBar()
    {
        // An empty fLastStatusMessage, the reset value, counts as no status; the document listener
        // uses this to choose HIGHLIGHT_NOW or NONE.
        return !fMarkList.isEmpty() || !fLastStatusMessage.isEmpty();
    }
    
     public String createStatusBarMessage(String variableText,int varCount, boolean isHighlighting)
    {
        StringBuilder message = new StringBuilder();
        message.append(VariableStatusBarUtils.getStatusBarMessage(variableText, varCount));
        // The key-binding hint is appended only when automatic mode is off and nothing is
        // currently marked.
        if (!isAutoHighlighting() && !isHighlighting)
        {
            message.append(VariableStatusBarUtils.getStatusBarKeyBindingMessage());
        }
        return message.toString();
    }

    private boolean isAutoHighlighting()
    {

        // The setting is looked up by the pane's editor kit class, with the global preference as
        // the default; the value is cast to Boolean.
        return (Boolean) SettingsUtil.getValue(fTextPane.getEditorKit().getClass(),
                "Editor.VariableHighlighting.Automatic", VariableHighlightPrefs.isAutoHighlighting());
    }

    private void clearHighlights()
    {
        // An empty list empties the message bar; the marks are cleared after it.
        fMessageModel.update(Collections.EMPTY_LIST, fTextPane.getNumLines());
        fMarkList.clear();
    }

    private void clearStatus()
    {
        String status = Utilities.getStatusText(fTextPane.getActiveTextComponent());
        if (status == null)
        {
            return;
        }

        // The status bar is erased only if it still shows this layer's last message, so text from
        // other sources stays. fLastStatusMessage is reset either way.
        if (VariableStatusBarUtils.statusIsLastVariableHighlightingMessage(status, fLastStatusMessage))
        {
            VariableStatusBarUtils.setStatusBarMessage(fTextPane.getActiveTextComponent(), "");
        }
        fLastStatusMessage = RESET_STATUS_BAR_MSG;
    }

    private void clear()
    {
        clearHighlights();
        clearStatus();
    }

    /**
     * Empty string, which isHighlightingOrStatusBar treats as no status message.
     */
    private static final String RESET_STATUS_BAR_MSG = "";

    public List<EditorMessage> createRenameNowToolTipMessage(String currentVariableText, int variableStart, String lastVariableText, int varCount)
    {
        String message = VariableHighlightUtils.createRenameNowToolTipMessage(currentVariableText, lastVariableText, varCount );
        // The end offset is exclusive; for example, start 10 with text "abc" gives 13.
        int endPos = variableStart + currentVariableText.length();
        return Collections.<EditorMessage>singletonList(new VariableQuickRenameMessage(message, variableStart, endPos, (BaseDocument) fTextPane.getDocument(), getContrastingColor()));
    }

    private void addHighlightToVariableMap(Map<Integer,Integer> mapOfVariableToHighlight )
    {
        List<EditorMessage> messages = new ArrayList<EditorMessage>();
        for(Integer pos : mapOfVariableToHighlight.keySet()){
            int startPos = pos;
            int length = mapOfVariableToHighlight.get(startPos);
            // The mark is keyed by LAYER_NAME and added before the bounds check, which filters
            // only the message bar entry.
            fMarkList.addMark(LAYER_NAME, startPos, length);
            String line  = VariableHighlightUtils.highlightAndTrimLine(startPos, length, fTextPane, getHighlightingColor());
            // For example, a document of length 100 with start 98 and length 3 gives an end of
            // 101, so no message is added for it.
            if (startPos + length <= fTextPane.getDocument().getLength()) {
                messages.add(new DefaultEditorMessage(line, startPos, startPos + length, (BaseDocument) fTextPane.getDocument(), getContrastingColor(), false));
            }
        }
        // Replaces the model's messages with this list; entries from earlier highlights are not
        // kept.
        fMessageModel.update(messages, fTextPane.getNumLines());
    }

    public void updateDocuments(Document oldDoc, Document newDoc)
    {
        // Only while enabled, the old state is cleared and the document listener moves from the
        // old document to the new one.
        if (fEnabled)
        {
            clear();
            oldDoc.removeDocumentListener(fDocumentListener);
            newDoc.addDocumentListener(fDocumentListener);
        }
    }

    /**
     * Key for the marks, the draw layer and its removal in disable.
     */
    public static final String LAYER_NAME = "Variable Highlighting Layer";


    private EditorMessageBarContributor fContributor;
    private STPBaseInterface fTextPane;
    private LayerMarkList fMarkList;
    /**
     * Guards enable and disable and is checked by the queued tasks, which return when it is false.
     */
    private boolean fEnabled = false;
    private AbstractMessageModel fMessageModel;
    private boolean fEscapePressed = false;

    private final ActionListener fSettingsListener;
    private VariableHighlightDataListener fVariableHighlightDataListener;
    private UndoListener fUndoListener;
    /**
     * Set through setAlwaysHighlight; makes shouldHighlight true regardless of count and makes
     * settingsChanged and highlightOrClear re-highlight.
     */
    private boolean fAlwaysHighlight = false;

    public String getLayerName()
    {
        return LAYER_NAME;
    }

    public boolean supportsMessageBar()
    {
        return fEnabled;
    }

    public boolean supportsHighlighting()
    {
        // Painting uses the ColoringDrawLayer added in enable, so no EditorHighlighterProvider is
        // offered.
        return false;
    }

    public EditorHighlighterProvider getEditorHighlighterProvider()
    {
        return null;
    }

    /**
     * Does nothing if the layer is already enabled or highlighting is turned off in preferences.
     * The pane must be an STPBaseInterface and a Component, because it is cast to both.
     */
    public void enable(JTextComponent textComponent)
    {
        Validate.notNull(textComponent);
        if (fEnabled || !shouldShow())
        {
            return;
        }

        // Exposes fMessageModel to the message bar at transient priority, with no summary, context
        // menu entries or configuration.
        fContributor = new EditorMessageBarContributor()
        {
            public void configureModel(Editor editor)
            {
            }

            public Object getModel()
            {
                return fMessageModel;
            }

            public void contributeToContextMenu(MenuBuilder menuBuilder)
            {
            }

            public boolean isPaintingSummary()
            {
                return false;
            }

            public Paint getSummaryPaint()
            {
                return null;
            }

            public Priority getPriority()
            {
                return Priority.TRANSIENT;
            }

            public String getSummaryText()
            {
                return null;
            }

            public boolean isValid()
            {
                return true;
            }
        };

        // getModel reads this field when it is called, so creating the model after the contributor
        // is fine.
        fMessageModel = new VariableHighlightMessageModel();

        fTextPane = (STPBaseInterface) textComponent;
        ((Component) fTextPane).addPropertyChangeListener(fPropertyChangeListener);
        fDrawLayer = new ColoringDrawLayer(LAYER_NAME, ColoringFactory.createTextHighlight(getHighlightingColor()));
        // Registered under LAYER_NAME so disable can remove it by name.
        fTextPane.getEditorUI().addLayer(fDrawLayer, 9000);
        fMarkList = new LayerMarkList(fTextPane);

        fTextPane.addCaretListener(fCaretListener);
        fTextPane.getDocument().addDocumentListener(fDocumentListener);
        fTextPane.addKeyListener(fKeyListener);
        fTextPane.addMouseListener(fMouseAdapter);

        VariableHighlightPrefs.addSettingChangeListener(fSettingsListener);

        // The data object is built per document; the property listener replaces it when the pane's
        // document changes.
        fVariableHighlightData = VariableHighlightDataFactory.createVariableHighlightData(fTextPane.getDocument());
        fVariableHighlightData.addVariableHighlightDataListener(fVariableHighlightDataListener);

        // Only panes with an undo manager get the undo hooks, and disable applies the same test
        // when removing them.
        if (fTextPane instanceof STPModelInterface)
        {
            ((STPModelInterface) fTextPane).getUndoManager().addUndoListener(fUndoListener);
        }

        // Set only after all wiring is done, so queued tasks that check it do nothing on a
        // half-built layer.
        fEnabled = true;
    }

    private Color getContrastingColor() {
        // A new MJPanel is created on each call to get the default panel background, and the
        // contrasting color is picked against the highlight color.
        return ColorUtils.getContrastingForegroundVariant(new MJPanel().getBackground(), getHighlightingColor());
    }

    private Color getHighlightingColor() {
        assert fTextPane != null : "should only be called when the layer is enabled";
        return (Color) SettingsUtil.getValue(fTextPane.getEditorKit().getClass(),
                "Editor.VariableHighlighting.Color", VariableHighlightPrefs.getPreferredHighlightColor());
    }

    /**
     * Undoes enable. fEnabled is cleared first so tasks already queued return early. fTextPane is
     * kept until cleanup.
     */
    public void disable()
    {
        if (!fEnabled)
        {
            return;
        }

        fEnabled = false;

        fTextPane.removeCaretListener(fCaretListener);
        fTextPane.getDocument().removeDocumentListener(fDocumentListener);
        fMarkList.clear();

        ((Component) fTextPane).removePropertyChangeListener(fPropertyChangeListener);

        fTextPane.getEditorUI().removeLayer(LAYER_NAME);

        fTextPane.removeKeyListener(fKeyListener);
        fTextPane.removeMouseListener(fMouseAdapter);
        VariableHighlightPrefs.removeSettingChangeListener(fSettingsListener);

        fContributor = null;

        fVariableHighlightData.removeVariableHighlightDataListener(fVariableHighlightDataListener);
        // Other code that uses fVariableHighlightData must check fEnabled first, because the field
        // is null from here until the next enable.
        fVariableHighlightData = null;

        if (fTextPane instanceof STPModelInterface)
        {
            ((STPModelInterface) fTextPane).getUndoManager().removeUndoListener(fUndoListener);
        }
    }

    private ColoringDrawLayer fDrawLayer;

    /**
     * Reads the global preference that turns variable highlighting on or off.
     */
    private static boolean shouldShow()
    {
        return VariableHighlightPrefs.isVariableHighlightingEnabled();
    }

    public void settingsChanged(String settingsName, ExtEditorUI extEditorUI)
    {
        // Only a colour change rebuilds the draw layer's coloring. Any setting change redoes the
        // highlight while enabled when always-highlight is on.
        if (fEnabled && settingsName != null && fDrawLayer != null) {
            if (settingsName.equals("Editor.VariableHighlighting.Color"))
            {
                fDrawLayer.setColoring(ColoringFactory.createTextHighlight(getHighlightingColor()));
            }
        }
        if (fEnabled && fAlwaysHighlight){
            resetHighlight();
        }
    }

    /**
     * Clears first so marks and status from the old state are gone before the new highlight event
     * adds marks.
     */
    private void resetHighlight()
    {
        clear();
        updateAndHighlight();
    }

    /**
     * Disables, then drops the pane reference, which the data listener's null checks rely on.
     */
    public void cleanup()
    {
        disable();
        fTextPane = null;
    }

    /**
     * No messages are given per position; highlights reach the editor only through the message bar
     * model.
     */
    public java.util.List<EditorMessage> getMessagesAtPosition(int i, int i1)
    {
        return Collections.emptyList();
    }

    public EditorMessageBarContributor getMessageBarContributor()
    {
        return fContributor;
    }

    private boolean fIgnoreCaretUpdate = false;
    private String fLastStatusMessage = RESET_STATUS_BAR_MSG;

    /**
     * Every entry comes from addHighlightToVariableMap, so each one is an EditorMessage with a
     * line number, and all share one priority and TRANSIENT_LAYER.
     */
    private static class VariableHighlightMessageModel extends AbstractMessageModel
    {
        @Override
        public String getTextAt(int i)
        {
            return null;
        }

        @Override
        public int getLineNumberAt(int i)
        {
            // The cast holds because addHighlightToVariableMap adds only EditorMessage instances.
            return ((EditorMessage) getMessageAt(i)).getLineNumber();
        }

        @Override
        public int getPriorityAt(int i)
        {
            return 0;
        }

        @Override
        public MessageModel.Priority getModelPriority(int i)
        {
            return MessageModel.Priority.TRANSIENT_LAYER;
        }
    }

    private final KeyListener fKeyListener;
    private final MouseAdapter fMouseAdapter;
    private final DocumentListener fDocumentListener;
    private final CaretListener fCaretListener;

    private PropertyChangeListener fPropertyChangeListener;
    private VariableHighlightData fVariableHighlightData;

    private boolean caretInAHighlightedVariable()
    {
        // fEnabled is tested first, so fMarkList, which stays null until the first enable, is not
        // touched on a layer that was never enabled.
        return fEnabled && !fMarkList.isEmpty() && fMarkList.textSelectionWithinAMark();
    }

    /**
     * Toggles the highlight. When the selection lies inside a mark and always-highlight is off,
     * the highlight is cancelled. With always-highlight on, it is refreshed. Away from any mark, a
     * highlight is forced even for a single instance.
     */
    void highlightOrClear()
    {

        if (caretInAHighlightedVariable())
        {
            if (!fAlwaysHighlight)
            {
                fVariableHighlightData.update(fTextPane, VariableHighlightData.VariableHighlightEventType.OTHER,
                        VariableHighlightData.VariableHighlightAction.UPDATE_NOW,
                        VariableHighlightData.VariableHighlightPostAction.CANCEL_HIGHLIGHT);
            }
            else //If always on, but cursor selecting variable, update
            {
                updateAndHighlight();
            }
        }
        else //Caret not on a highlighted variable, so highlight unconditionally
        {
            fVariableHighlightData.update(fTextPane, VariableHighlightData.VariableHighlightEventType.OTHER,
                    VariableHighlightData.VariableHighlightAction.UPDATE_NOW,
                    VariableHighlightData.VariableHighlightPostAction.HIGHLIGHT_NOW_UNCONDITIONAL);
        }
    }

    public boolean isEnabled()
    {
        return fEnabled;
    }
    
    /**
     * Returns the same list this layer adds to and clears, not a snapshot.
     */
    public LayerMarkList getMarks()
    {
        return fMarkList;
    }

    /**
     * Needs enable to have run once, since fMarkList is created there.
     */
    public boolean isCurrentlyHighlighting()
    {
        return !fMarkList.isEmpty();
    }
}
