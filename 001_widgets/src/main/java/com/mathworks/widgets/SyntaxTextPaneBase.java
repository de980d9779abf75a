package com.mathworks.widgets;

import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.mwswing.datatransfer.AutoScroller;
import com.mathworks.mwswing.datatransfer.MJClipboard;
import com.mathworks.mwswing.text.DocumentReader;
import com.mathworks.util.FileUtils;
import com.mathworks.util.Log;
import com.mathworks.util.NativeUtil;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.incSearch.IncSearch;
import com.mathworks.widgets.text.EditorPrefsAccessor;
import com.mathworks.widgets.text.MWCaret;
import com.mathworks.widgets.text.MWDrawLayerFactory;
import com.mathworks.widgets.text.MWEditorUI;
import com.mathworks.widgets.text.MWKit;
import com.mathworks.widgets.text.MWSettingsDefaults;
import com.mathworks.widgets.text.MWStatusBar;
import com.mathworks.widgets.text.STPBaseInterface;
import com.mathworks.widgets.text.STPIncSearch;
import com.mathworks.widgets.text.STPViewModificationInterface;
import com.mathworks.widgets.text.ViewHierarchyChangeEvent;
import com.mathworks.widgets.text.ViewHierarchyChangeListener;
import com.mathworks.widgets.text.ViewHierarchyModificationComponent;
import com.mathworks.widgets.text.cplusplus.DefaultCCKit;
import com.mathworks.widgets.text.cplusplus.DefaultCKit;
import com.mathworks.widgets.text.java.DefaultJavaKit;
import com.mathworks.widgets.text.mcode.DefaultMKit;
import com.mathworks.widgets.text.plain.DefaultPlainKit;
import com.mathworks.widgets.text.print.PrintSettings;
import com.mathworks.widgets.text.print.TextPrintable;
import com.mathworks.widgets.text.simscape.DefaultSimscapeKit;
import com.mathworks.widgets.text.tlc.DefaultTLCKit;
import com.mathworks.widgets.text.xml.DefaultXMLKit;
import com.mathworks.xml.XMLUtils;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.Autoscroll;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.font.TextAttribute;
import java.awt.font.TextHitInfo;
import java.awt.im.InputContext;
import java.awt.im.InputMethodHighlight;
import java.awt.im.InputMethodRequests;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterAbortException;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.text.CharacterIterator;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventListener;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observer;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.SimpleDoc;
import javax.print.attribute.HashDocAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Chromaticity;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;
import javax.swing.text.Position;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.apache.commons.io.IOCase;
import org.apache.commons.io.IOUtils;
import org.netbeans.editor.AnnotationTypes;
import org.netbeans.editor.BaseCaret;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.BaseDocumentEvent;
import org.netbeans.editor.BaseTextUI;
import org.netbeans.editor.Coloring;
import org.netbeans.editor.EditorUI;
import org.netbeans.editor.JumpList;
import org.netbeans.editor.SettingsAdapter;
import org.netbeans.editor.SettingsUtil;
import org.netbeans.editor.TokenID;
import org.netbeans.editor.Utilities;
import org.netbeans.editor.ext.ExtEditorUI;
import org.netbeans.editor.ext.ExtKit;
import org.netbeans.editor.ext.ExtUtilities;

/**
 * The SyntaxTextPaneBase is a JEditorPane subclass which
 * provides a somewhat restricted interface to a variety of configurable text
 * document types, identified by their MIME types:
 * <ul>
 * <li><b>PLAIN_MIME_TYPE</b>: A plain text document with no special colorings or behaviors.</li>
 * <li><b>M_MIME_TYPE</b>: MATLAB language source files (*.m)</li>
 * <li><b>TLC_MIME_TYPE</b>: TLC (Target Language Compiler) language source files (*.tlc)</li>
 * <li><b>SIMSCAPE_MIME_TYPE</b>: Simscape files (*.ssc)</li>
 * <li><b>C_MIME_TYPE</b>, <b>CPP_MIME_TYPE</b>: C/C++ source files</li>
 * <li><b>JAVA_MIME_TYPE</b>: Java language source files</li>
 * <li><b>XML_MIME_TYPE</b>: XML files</li>
 * </ul>
 *
 * The following examples summarize features of the SyntaxTextPane which are novel in comparison to the basic JEditorPane:
 * <ul>
 * <li> Functionality not directly provided by standard JEditorPane calls such as modifying the
 * appearance of tab characters.
 * <li> Exposed handling of context sensitive document type properties (like syntax coloring)
 * which are associated with the <i>class</i> of EditorKit being used, and thus apply to all panes
 * using that kit collectively.
 * </ul>
 */
class SyntaxTextPaneBase extends JEditorPane implements Autoscroll,
                                                        STPBaseInterface,
                                                        SyntaxTextPaneMultiView.ViewProviderKey, STPViewModificationInterface {

    /**
     * Mime type associated with MATLAB m-files.
     */
    public static final String M_MIME_TYPE = "text/m-MATLAB";
    /**
     * Mime type associated with MATLAB TLC files.
     */
    public static final String TLC_MIME_TYPE = "text/tlc-MATLAB";
    /**
     * Mime type associated with Plain Text files.
     */
    public static final String PLAIN_MIME_TYPE = "text/txt-MATLAB";
    /**
     * Mime type associated with MATLAB Simscape files.
     */
    public static final String SIMSCAPE_MIME_TYPE = "text/ssc-MATLAB";
    /**
     * Mime type associated with Java files.
     */
    public static final String JAVA_MIME_TYPE = "text/java-MATLAB";
    /**
     * Mime type associated with C++ files.
     */
    public static final String CPP_MIME_TYPE = "text/x-c++";
    /**
     * Mime type associated with C files.
     */
    public static final String C_MIME_TYPE = "text/x-c";
    /**
     * Mime type associated with XML files.
     */
    public static final String XML_MIME_TYPE = "text/xml-MATLAB";

    /**
     * Specify EMACS keybindings.
     */
    public static final int EMACS_KEYBINDINGS = 2;
    /**
     * Specify Windows keybindings.
     */
    public static final int WINDOWS_KEYBINDINGS = 1;
    /**
     * Specify OSX keybindings.
     */
    public static final int MAC_KEYBINDINGS = 3;

    /**
     * Specifies highlighting of the matching delimiter when delimiter match
     * spans two lines.
     */
    public static final int DELIMITER_MATCH_HIGHLIGHT = 0;

    /**
     * Specifies underlining of the delimiter up to the line boundary when a
     * delimiter match spans two lines.
     */
    public static final int DELIMITER_MATCH_UNDERLINE = 1;

    /**
     * Specifies that the line containing the delimiter be horizontally
     * re-positioned so that both delimiters are visible when a a
     * delimiter match spans two lines.
     */
    public static final int DELIMITER_MATCH_BALANCE = 2;

    /**
     * Specifies that the matching delimiter should be shown in bold.
     */
    public static final int DELIMITER_MATCH_BOLD = 3;

    /**
     * Specifies that the editor "Beep" if there is a delimiter mismatch.
     */
    public static final int DELIMITER_MISMATCH_BEEP = 4;

    /**
     * Specifies that the editor highlight the delimiter in red if there is a delimiter mismatch.
     */
    public static final int DELIMITER_MISMATCH_STRIKETHROUGH = 5;

    /**
     * Specifies that the editor has no display response if there is a delimiter mismatch.
     */
    public static final int DELIMITER_MISMATCH_NONE = 6;

    /**
     * Specifies that the editor display mismatched delimiters in gray.
     */
    public static final int DELIMITER_MISMATCH_GRAY = 7;

    /**
     * Specifies that the matching delimiter should be highlighted when it was selected by user input arrow keys.
     */
    public static final int DELIMITER_MATCH_HIGHLIGHT_ARROW = 10;

    /**
     * Specifies that the delimiter should be underlined not to the end of the line
     * when it was selected by user input arrow keys.
     */
    public static final int DELIMITER_MATCH_UNDERLINE_ARROW = 11;

    /**
     * Specifies that the editor "Beep" if there is a delimiter mismatch when it was selected by user input arrow keys.
     */
    public static final int DELIMITER_MISMATCH_BEEP_ARROW = 13;

    /**
     * Specifies that the editor highlight the delimiter in red if there is a delimiter mismatch
     * when it was selected by user input arrow keys.
     */
    public static final int DELIMITER_MISMATCH_STRIKETHROUGH_ARROW = 14;

    /**
     * Specifies that the editor has no display response if there is a delimiter mismatch
     * when it was selected by user input arrow keys.
     */
    public static final int DELIMITER_MISMATCH_NONE_ARROW = 15;


    public static final String TLC_COMMENT_COLOR = EditorPrefsAccessor.TLC_COMMENT_COLOR;
    public static final String TLC_COMMAND_COLOR = EditorPrefsAccessor.TLC_COMMAND_COLOR;
    public static final String TLC_TOKEN_EXPANSION_COLOR = EditorPrefsAccessor.TLC_TOKEN_EXPANSION_COLOR;
    public static final String TLC_C_STRING_COLOR = EditorPrefsAccessor.TLC_C_STRING_COLOR;
    public static final String JAVA_KEYWORD_COLOR = EditorPrefsAccessor.JAVA_KEYWORD_COLOR;
    public static final String JAVA_CHAR_COLOR = EditorPrefsAccessor.JAVA_CHAR_COLOR;
    public static final String JAVA_ERROR_COLOR = EditorPrefsAccessor.JAVA_ERROR_COLOR;
    public static final String JAVA_STRING_COLOR = EditorPrefsAccessor.JAVA_STRING_COLOR;
    public static final String JAVA_COMMENT_COLOR = EditorPrefsAccessor.JAVA_COMMENT_COLOR;
    public static final String C_KEYWORD_COLOR = EditorPrefsAccessor.C_KEYWORD_COLOR;
    public static final String C_CHAR_COLOR = EditorPrefsAccessor.C_CHAR_COLOR;
    public static final String C_ERROR_COLOR = EditorPrefsAccessor.C_ERROR_COLOR;
    public static final String C_STRING_COLOR = EditorPrefsAccessor.C_STRING_COLOR;
    public static final String C_COMMENT_COLOR = EditorPrefsAccessor.C_COMMENT_COLOR;
    public static final String C_PREPROCESSOR_COLOR = EditorPrefsAccessor.C_PREPROCESSOR_COLOR;

    public static final String XML_TEXT_COLOR = EditorPrefsAccessor.XML_TEXT_COLOR;
    public static final String XML_ERROR_COLOR = EditorPrefsAccessor.XML_ERROR_COLOR;
    public static final String XML_TAG_COLOR = EditorPrefsAccessor.XML_TAG_COLOR;
    public static final String XML_ARGUMENT_COLOR = EditorPrefsAccessor.XML_ARGUMENT_COLOR;
    public static final String XML_OPERATOR_COLOR = EditorPrefsAccessor.XML_OPERATOR_COLOR;
    public static final String XML_VALUE_COLOR = EditorPrefsAccessor.XML_VALUE_COLOR;
    public static final String XML_BLOCK_COMMENT_COLOR = EditorPrefsAccessor.XML_BLOCK_COMMENT_COLOR;
    public static final String XML_DECLARATION_COLOR = EditorPrefsAccessor.XML_DECLARATION_COLOR;
    public static final String XML_CHARACTER_COLOR = EditorPrefsAccessor.XML_CHARACTER_COLOR;
    public static final String XML_PI_START_COLOR = EditorPrefsAccessor.XML_PI_START_COLOR;
    public static final String XML_PI_TARGET_COLOR = EditorPrefsAccessor.XML_PI_TARGET_COLOR;
    public static final String XML_PI_END_COLOR = EditorPrefsAccessor.XML_PI_END_COLOR;
    public static final String XML_PI_CONTENT_COLOR = EditorPrefsAccessor.XML_PI_CONTENT_COLOR;
    public static final String XML_CDATA_SECTION_COLOR = EditorPrefsAccessor.XML_CDATA_SECTION_COLOR;

    public static final String BOLD_METHOD = "bold";
    public static final String ITALIC_METHOD = "italic";
    public static final String PLAIN_METHOD = "none";

    private static final String EDITOR_PACKAGE = "com.mathworks.mde.editor";

    private SyntaxTextPaneBase.KitStore fKitStore = null;
    private boolean fDragAndDropEnabled = false;
    private AutoScroller fAutoscroller;
    private IncSearch fIncSearch;
    private STPIncSearch fIncSearchImpl;
    private Observer fIncSearchObserver = null;
    private boolean fIsIncSearch = false;
    protected MJPopupMenu fContextMenu;
    private String fEncoding = null;

    private final List<ViewHierarchyChangeListener> fRegViewHierarchyChangeListeners = new ArrayList<ViewHierarchyChangeListener>();
    private final List<ViewHierarchyModificationComponent> fExtViewChangingComponents = new ArrayList<ViewHierarchyModificationComponent>();

    protected MJAbstractAction fCollapseAllFoldsAction;
    protected MJAbstractAction fCollapseFoldAction;
    protected MJAbstractAction fExpandFoldAction;
    protected MJAbstractAction fExpandAllFoldsAction;
    private  MJAbstractAction fCodeFoldingMenuAction;

    private ViewHierarchyChangeListener fViewHierarchyChangeListener;

    //Input method support
    private transient InputMethodRequests inputMethodRequestsHandler;
    private AttributedString composedText;
    private String composedTextContent;
    private Position composedTextStart;

    private Position latestCommittedTextStart;
    private int latestCommittedTextLength;

    private ComposedTextCaret composedTextCaret;
    private transient Caret originalCaret;
    private boolean checkedInputOverride;
    private boolean needToSendKeyTypedEvent;

    /**
     * Creates the pane and installs its mouse, drag-and-drop and autoscroll support.
     */
    protected SyntaxTextPaneBase() {
        // The KitStore must exist before setupDefaultKits, which subclasses use to register kits
        // through addKit.
        fKitStore = new SyntaxTextPaneBase.KitStore();
        setupDefaultKits();

        // Reapplies the stored drag-and-drop choice whenever an MWKit is installed, because the
        // setting is held by the caret.
        addPropertyChangeListener(new PropertyChangeListener(){
            public void propertyChange(PropertyChangeEvent evt) {
                if(evt.getPropertyName().equals("editorKit")) {
                    if (getEditorKit() instanceof MWKit) {
                        setTextDragAndDropEnabled(fDragAndDropEnabled);
                    }
                }
            }
        });


        //
        // Implement classic mouse middle-button paste
        //
        this.addMouseListener(new MouseAdapter(){
            public void mouseReleased(MouseEvent e) {
                // Middle-button paste on X Windows only: the caret moves to the click and the X
                // selection text replaces the current selection; any failure is logged.
                if ( (e.getModifiers() & InputEvent.BUTTON2_MASK) != 0 && PlatformInfo.isXWindows()){
                    try {
                        setCaretPosition(getPosFromPoint(e.getPoint()));
                        Transferable middleClick = MJClipboard.getMJClipboard().getXSelectionContents(this);
                        if(middleClick.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                            String text = (String)
                                middleClick.getTransferData(DataFlavor.stringFlavor);
                            replaceSelection(text);
                        }
                    }
                    catch (Exception ex){
                        Log.logException(ex);
                    }
                }
            }
        });

        // This listener handles changing the cursor over selected text.
        this.addMouseMotionListener( new MouseMotionListener(){
            // Keep track of previous cursor for non-selected text, so we can get back to it.
            private Cursor fNonSelectedCursor;
            public void mouseDragged(MouseEvent e){}
            public void mouseMoved(MouseEvent e){
                if (e.getSource() instanceof SyntaxTextPaneBase){
                    SyntaxTextPaneBase src = (SyntaxTextPaneBase)e.getSource();
                    if (src.getCaret() instanceof MWCaret) { // This *should* always be true
                        Cursor cursor = src.getCursor();
                        // While the wait cursor is shown it is left alone.
                        if (!cursor.equals(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR))){
                            if (MWCaret.isClickInSelection(e)){
                                if (!cursor.equals(Cursor.getDefaultCursor())){ // Need to set default cursor
                                    // Remembers the cursor used away from the selection so it can
                                    // be restored when the mouse leaves it.
                                    fNonSelectedCursor = cursor;
                                    src.setCursor(Cursor.getDefaultCursor());
                                }
                            }
                            else if (cursor != fNonSelectedCursor) { // Text is unselected, need to change cursor
                                if (fNonSelectedCursor != null) { // Got it from before, just set it as the cursor
                                    src.setCursor(fNonSelectedCursor);
                                }
                                else if (!cursor.equals(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR))){
                                    src.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
                                }
                            }
                        }
                    }
                }
            }
        });


        // Only the flag is set here; it reaches the caret through setTextDragAndDropEnabled,
        // including via the listener above on the next MWKit install.
        this.fDragAndDropEnabled = true;

        // Autoscroll increments follow the font size
        fAutoscroller = new AutoScroller(this){
            @Override public int getAutoscrollRowHeight(){
                // Minimum 15 pixels: a font 12 pixels tall still autoscrolls 15 pixels per row.
                int rowHeight = getFontMetrics(getFont()).getHeight();
                // Make sure never too small
                if (rowHeight < 15) rowHeight = 15;
                return rowHeight;
            }
            @Override public int getAutoscrollColumnWidth(){
                // 'W' is taken as the widest glyph for the column step.
                int colWidth = getFontMetrics(getFont()).charWidth('W'); // Biggest character, in theory
                // Make sure never too small
                if (colWidth < 15) colWidth = 15;
                return colWidth;
            }
        };
    }

    /**
     * One shared listener forwards changes from all registered components; null is ignored and
     * registering a component twice adds it twice.
     */
    public void registerViewHierarchyModificationComponent(ViewHierarchyModificationComponent comp) {
        if (comp != null){
            fExtViewChangingComponents.add(comp);
            if (fViewHierarchyChangeListener == null) {
                fViewHierarchyChangeListener = new SyntaxTextPaneBase.ViewHierarchyChangeListenerImpl(this);
            }
            comp.addViewHierarchyChangeListener(fViewHierarchyChangeListener);
        }
    }

    public void addViewHierarchyChangeListener(ViewHierarchyChangeListener changeListener) {
        if (changeListener != null && fRegViewHierarchyChangeListeners != null) {
            fRegViewHierarchyChangeListeners.add(changeListener);
        }
    }

    public void removeViewHierarchyChangeListener(ViewHierarchyChangeListener changeListener) {
        if (changeListener != null && fRegViewHierarchyChangeListeners != null) {
            fRegViewHierarchyChangeListeners.remove(changeListener);
        }
    }

    public MJAbstractAction getCollapseAllFoldsAction(){
        return fCollapseAllFoldsAction;
    }

    public MJAbstractAction getCollapseFoldAction(){
        return fCollapseFoldAction;
    }

    public MJAbstractAction getExpandFoldAction(){
        return fExpandFoldAction;
    }

    public MJAbstractAction getExpandAllFoldsAction(){
        return fExpandAllFoldsAction;
    }

    /**
     * The enabled state is fixed at first creation from the kit installed then; later kit changes
     * do not update it.
     */
    public MJAbstractAction getCodeFoldingMenuAction() {
        if (fCodeFoldingMenuAction == null) {
            fCodeFoldingMenuAction = new MJAbstractAction(SyntaxTextPaneUtilities.intlString("codefolding-menu")) {
                public void actionPerformed(ActionEvent e) {
                    // dummy code folding menu action
                }
            };

            // enable it if code folding is enabled in the kit
            if (this.getEditorKit() instanceof MWKit) {
                fCodeFoldingMenuAction.setEnabled(((ExtKit)this.getEditorKit()).isCodeFoldingEnabled());
            }
            else {
                // disable
                fCodeFoldingMenuAction.setEnabled(false);
            }
        }
        return fCodeFoldingMenuAction;
    }

    public void validateCodeFoldActions() {
        if (getEditorUI() != null && getEditorUI() instanceof MWEditorUI) {
            MWEditorUI mwe = (MWEditorUI) getEditorUI();
            if (mwe.getFoldSideBar() != null) {
                mwe.getFoldSideBar().validateColdFoldActions();
            }
        }
    }

    /**
     * Each component is cleaned up and removed, so a second call does nothing.
     */
    private void cleanUpViewHierarchyModificationComponents(){
        if (!fExtViewChangingComponents.isEmpty()){
            Iterator<ViewHierarchyModificationComponent> it = fExtViewChangingComponents.iterator();
            while(it.hasNext()){
                ViewHierarchyModificationComponent comp = it.next();
                comp.cleanup();
                it.remove();
            }
        }
    }

    // Hook for subclasses to register their kits.
    protected void setupDefaultKits() {}

    protected final EditorKit superGetEditorKitForContentType(String type) {
        return super.getEditorKitForContentType(type);
    }

    /**
     * When no kit, or a standard javax.swing kit, is found, the matching Default kit is registered
     * in JEditorPane's static registry, shared by every JEditorPane, and then created.
     */
    public EditorKit getEditorKitForContentType(String type) {
        EditorKit desEditorKit = superGetEditorKitForContentType(type);

        if (desEditorKit == null || desEditorKit.getClass().getPackage() != null && desEditorKit.getClass().getPackage().getName().startsWith("javax.swing")) {
            if (type.equals(M_MIME_TYPE)) {
                JEditorPane.registerEditorKitForContentType(M_MIME_TYPE, DefaultMKit.class.getName(), DefaultMKit.class.getClassLoader());
            } else if (type.equals(TLC_MIME_TYPE)) {
                JEditorPane.registerEditorKitForContentType(TLC_MIME_TYPE, DefaultTLCKit.class.getName(), DefaultTLCKit.class.getClassLoader());
            } else if (type.equals(SIMSCAPE_MIME_TYPE)) {
                JEditorPane.registerEditorKitForContentType(SIMSCAPE_MIME_TYPE, DefaultSimscapeKit.class.getName(), DefaultSimscapeKit.class.getClassLoader());
            } else if (type.equals(JAVA_MIME_TYPE)) {
                JEditorPane.registerEditorKitForContentType(JAVA_MIME_TYPE, DefaultJavaKit.class.getName(), DefaultJavaKit.class.getClassLoader());
            } else if (type.equals(C_MIME_TYPE)) {
                JEditorPane.registerEditorKitForContentType(C_MIME_TYPE, DefaultCKit.class.getName(), DefaultCKit.class.getClassLoader());
            } else if (type.equals(CPP_MIME_TYPE)) {
                JEditorPane.registerEditorKitForContentType(CPP_MIME_TYPE, DefaultCCKit.class.getName(), DefaultCCKit.class.getClassLoader());
            } else if (type.equals(XML_MIME_TYPE)) {
                JEditorPane.registerEditorKitForContentType(XML_MIME_TYPE, DefaultXMLKit.class.getName(), DefaultXMLKit.class.getClassLoader());
            } else {
                // Any unrecognized type registers the plain kit under PLAIN_MIME_TYPE.
                JEditorPane.registerEditorKitForContentType(PLAIN_MIME_TYPE, DefaultPlainKit.class.getName(), DefaultPlainKit.class.getClassLoader());
            }


            desEditorKit = createEditorKitForContentType(type);
        }

        return desEditorKit;
    }

    /**
     * Checks if the text is already selected before selecting all text.
     */
    public void selectAll() {
        // A 100-character document with mark 0 and dot 100 is left as is; mark 100 and dot 0 is
        // reselected.
        if (getSelectionMark() != 0 ||
            getSelectionDot() != getLength()) {
            super.selectAll();
        }
    }

    /**
     * false targets only the current kit's class; true passes null, meaning every registered kit.
     */
    public synchronized void setValue(boolean allContexts, String propertyName, Object value) {
        EditorKit destKit = null;
        if (!allContexts) {
            destKit = this.getEditorKit();
        }
        setValue(destKit, propertyName, value);
    }

    /**
     * null applies the value to each registered kit class; a kit whose class was never added
     * raises IllegalArgumentException and changes nothing.
     */
    public synchronized void setValue(EditorKit destKit, String propertyName, Object value) {
        if (destKit == null) {
            Iterator i = fKitStore.getElements().iterator();

            while (i.hasNext()) {
                SyntaxTextPaneBase.EditorKitInfo element = (SyntaxTextPaneBase.EditorKitInfo) i.next();
                Class kitClass = element.getKitClass();
                SettingsAdapter.setValue(this, kitClass, propertyName, value);
            }
        }
        else {
            if (!fKitStore.registeredKit(destKit.getClass())) {
                throw new IllegalArgumentException("Invalid EditorKit");
            }
            else {
                SettingsAdapter.setValue(this, destKit.getClass(), propertyName, value);
            }
        }
    }

    /**
     * Sets the tooltip text that is displayed when the mouse
     * hovers over the editor pane.  If the tooltip text
     * is null, the tooltip is disabled for the editor pane.
     *
     * @param text the string to display.  If the text is null,
     * the tooltip is disabled.
     */
    public void setToolTipText(String text) {
        super.setToolTipText(text);

        // the editor's own tooltip support takes over from the ToolTipManager
        if (getEditorUI() instanceof ExtEditorUI) {
            ExtEditorUI extEditorUI = ExtUtilities.getExtEditorUI(this);
            if (extEditorUI.getToolTipSupport() != null){
                ToolTipManager.sharedInstance().unregisterComponent(this);
            }
        }
    }

    public synchronized void setColoring(boolean allContexts, String propertyName, Coloring value) {
        EditorKit destKit = null;
        if (!allContexts) {
            destKit = this.getEditorKit();
        }
        setColoring(destKit, propertyName, value);
    }

    public synchronized void setColoring(EditorKit destKit, String propertyName, Coloring value) {
        if (destKit == null) {
            Iterator i = fKitStore.getElements().iterator();

            while (i.hasNext()) {
                SyntaxTextPaneBase.EditorKitInfo element = (SyntaxTextPaneBase.EditorKitInfo) i.next();
                Class kitClass = element.getKitClass();
                SettingsAdapter.setColoring(this, kitClass, propertyName, value);
            }
        }
        else {
            if (!fKitStore.registeredKit(destKit.getClass())) {
                throw new IllegalArgumentException("Invalid EditorKit");
            }
            else {
                SettingsAdapter.setColoring(this, destKit.getClass(), propertyName, value);
            }
        }
    }

    /**
     * Kits from EDITOR_PACKAGE are refused; others are recorded in the KitStore and installed for
     * the type in this pane.
     */
    public void registerEditorKit(String type, EditorKit kit) {
        Package p = Package.getPackage(EDITOR_PACKAGE);
        if (kit.getClass().getPackage() != null && kit.getClass().getPackage().equals(p)) {
            throw new IllegalArgumentException("Invalid EditorKit");
        }
        addKit(type, kit.getClass());
        setEditorKitForContentType(type, kit);
    }

    protected void addKit(String type, Class kitClass) {
        if (kitClass != null && kitClass.getPackage() != null
            && kitClass.getPackage().getName().startsWith("com.mathworks.widgets.text")
            && (kitClass.getName().equals("DefaultPlainKit")
                || kitClass.getName().equals("DefaultMKit")
                || kitClass.getName().equals("DefaultTLCKit")
                || kitClass.getName().equals("DefaultJavaKit")
                || kitClass.getName().equals("DefaultCKit")
                || kitClass.getName().equals("DefaultCPPKit")
                || kitClass.getName().equals("DefaultXMLKit"))) {
            throw new IllegalArgumentException("Invalid EditorKit");
        }
        // A second kit for the same type replaces the earlier entry.
        fKitStore.addKit(type, kitClass);
    }

    /**
     * The stored value is what the kit-change listener reapplies; a caret that is not an MWCaret
     * forces it to false, so later kit changes keep drag and drop off.
     */
    public void setTextDragAndDropEnabled(boolean enabled) {
        fDragAndDropEnabled = enabled;
        if (this.getCaret() instanceof MWCaret) {
            ((MWCaret) this.getCaret()).setTextDragAndDropEnabled(enabled);
        }
        else{
            // The caret should always be an instance of MWCaret.
            // If it isn't, we disable DnD.
            this.fDragAndDropEnabled = false;
        }
    }

    public MJPopupMenu getContextMenu() {
        return fContextMenu;
    }

    public Insets getAutoscrollInsets() {
        return fAutoscroller.getAutoscrollInsets();
    }

    public void autoscroll(Point location) {
        fAutoscroller.autoscroll(location);
    }

    // implement Scrollable
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        // Both orientations scroll by one line height; any other value throws.
        switch (orientation) {
            case SwingConstants.HORIZONTAL:
                return this.getLineHeight();
            case SwingConstants.VERTICAL:
                return this.getLineHeight();
            default:
                throw new IllegalArgumentException("Invalid orientation: " + orientation);
        }
    }


    /**
     * Sets the source for this document to the specified input stream which
     * will be interpreted in the given content type string.
     *
     * @param in input stream with some encoded form of the new content.
     * @param description Object describing the stream.
     * @param type type of the data from the stream (e.g., "text/plain",
     * "text/html", "text/rtf")
     * @throws IOException as thrown by EditorKit.read
     */
    public void read(InputStream in, Object description, String type) throws IOException {
        read(in, description, type, null);
    }

    /**
     * Sets the source for this document to the specified input stream which
     * will be interpreted in the given content type string.
     *
     * @param in input stream with some encoded form of the new content.
     *
     * @param description Object describing the stream.
     * @param type        MIME type of the data from the stream (e.g., "text/plain",
     *                    "text/html", "text/rtf")
     * @param encoding    to read the file with, uses default encoding if this value is null
     * @throws IOException as thrown by EditorKit.read
     */
    public void read(InputStream in, Object description, String type, String encoding) throws IOException {
        // The content type is set first so the read goes through the kit for that type.
        setContentType(type);
        boolean wasUsed = false;
        if (encoding != null) {
            try {
                // The InputStreamReader constructor rejects an unknown encoding before any byte is
                // read, so the fallback read below still gets the whole stream.
                Reader reader = new InputStreamReader(in, encoding);
                read(reader, description);
                // The encoding is remembered only after a successful read; write uses it.
                fEncoding = encoding;
                wasUsed = true;
            }
            catch (UnsupportedEncodingException e) {
                handleUnsupportedEncodingException(encoding);
            }
        }

        if (!wasUsed) {
            // The fallback leaves the encoding null, which makes write use the kit's byte output.
            fEncoding = null;
            read(in, description);
        }
    }

    /**
     * Read the content of the given file into the SyntaxTextPane, with the syntax context determined
     * by the file extension.
     */
    public void read(File file) throws IOException {
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            read(inputStream,
                 file.getName(),
                 getContentTypeFromFilename(file.getName()),
                 getFileEncoding(file));
        }
        finally {
            // Closed quietly: close errors are swallowed while read errors propagate.
            IOUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Used to set the encoding for the syntax text pane.  If the file is an XML file,
     * look for the encoding in the XML file.  The encoding from the file is needed
     * for proper character decoding.
     * <p/>
     * If there is no encoding specified for an XML file, or if the file is a non-XML
     * file, the MATLAB character encoding is used on the Macintosh.
     *
     * @param file to determine the encoding of.
     * @return the character encoding of the file, null if use platform default.
     */
    public static String getFileEncoding(File file) {
        assert file != null;

        String encoding = null;

        // Check whether the file is an XML file, for special case default encoding determination.
        String contentType = getContentTypeFromFilename(file.getName());
        // Only XML files are inspected for a declared encoding; a missing file is logged and the
        // method falls through.
        if (XML_MIME_TYPE.equals(contentType)) {
            // The XML file may have specified an encoding, so check for an encoding.
            FileInputStream xmlStream = null;
            try {
                xmlStream = new FileInputStream(file);
                encoding = XMLUtils.getEncoding(xmlStream);
            }
            catch (FileNotFoundException e) {
                Log.logException(e);
            }
            finally {
                IOUtils.closeQuietly(xmlStream);
            }
        }

        // For no specified encoding, use platform specific default.
        if (encoding == null && PlatformInfo.isMacintosh()) {
            // On Macintosh a missing encoding becomes MATLAB's character encoding; elsewhere null
            // means the platform default.
            encoding = NativeUtil.getMatlabCharEncoding();
        }

        return encoding;
    }

    /**
     * Determines and returns the mime type based on the given filename.
     *
     * @param filename name of the file to be checked
     * @return a mime type for this filename
     */
    public static String getContentTypeFromFilename(String filename) {
        // "foo.m" gives extension "m"; "foo." and "foo" have none and give plain text; "a.tar.gz"
        // gives "gz".
        int dotIdx = filename.lastIndexOf(".");
        if (dotIdx != -1 && filename.length() > dotIdx + 1) {
            String ext = filename.substring(dotIdx + 1);

            // M extensions match ignoring case on every platform; the other lists use
            // IOCase.SYSTEM, which ignores case only on Windows.
            String[] exts = EditorPrefsAccessor.getFileExtensions("m-");
            for (String e : exts) {
                if (IOCase.INSENSITIVE.checkEquals(ext, e)) {
                    return M_MIME_TYPE;
                }
            }

            // The first list containing the extension wins, M first; "ssc" is matched exactly.
            if (isInExtList(ext, EditorPrefsAccessor.getFileExtensions("tlc-"))) {
                return TLC_MIME_TYPE;
            }

            if (isInExtList(ext, EditorPrefsAccessor.getFileExtensions("c-"))) {
                // Among the C list only "c" means C; every other entry there means C++.
                return isCExtension(ext) ? C_MIME_TYPE : CPP_MIME_TYPE;
            }

            if (isInExtList(ext, EditorPrefsAccessor.getFileExtensions("java-"))) {
                return JAVA_MIME_TYPE;
            }

            if (isInExtList(ext, EditorPrefsAccessor.getFileExtensions("xml-"))) {
                return XML_MIME_TYPE;
            }

            if (ext.equals("ssc")) {
                return SIMSCAPE_MIME_TYPE;
            }
        }
        return PLAIN_MIME_TYPE;
    }

    // Among the C/C++ extensions only "c" means C; case sensitivity follows the file system
    private static boolean isCExtension(String ext) {
        return (IOCase.SYSTEM.checkEquals(ext, "c"));
    }

    private static boolean isInExtList(String ext, String[] exts) {
        for (String e : exts) {
            if (IOCase.SYSTEM.checkEquals(ext, e)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the content of the SyntaxTextPane to the specified file in the
     * appropriate manner based on the document type.
     *
     * @param file target file of the text
     */
    public void write(File file) throws IOException {
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            write(outputStream);
        }
        finally {
            try {
                // Close failures are logged, not thrown, so the caller sees only errors from
                // writing.
                if (outputStream != null) {
                    outputStream.close();
                }
            }
            catch (IOException e) {
                Log.logException(e);
            }
        }
    }

    /**
     * Writes the content of the SyntaxTextPane to the specified output stream in the
     * appropriate manner based on the document type.
     *
     * @param os target stream (to file, etc.) of the text
     */
    public void write(OutputStream os) throws IOException {
        try {

            Document doc = this.getDocument();

            boolean wasUsed = false;

            // XML documents are written in the encoding declared in their own text, so the bytes
            // match the declaration even if it was edited after reading.
            if ( XML_MIME_TYPE.equals(this.getContentType()) ) {
                //explicitly set the encoding on the OutputStreamWriter
                //this is needed for XML to match the encoding specified in
                //the file
                String encoding = XMLUtils.getEncoding(new DocumentReader(doc));
                if( encoding != null ) {

                    try {
                        Writer writer = new OutputStreamWriter(os, encoding);
                        this.getUI().getEditorKit(this).write(writer, doc, 0, doc.getLength());
                        wasUsed = true;
                    }
                    catch (UnsupportedEncodingException e) {
                        // An unknown declared encoding prints a message and falls through to the
                        // remembered or default encoding.
                        handleUnsupportedEncodingException(encoding);
                    }
                }
            }

            //encoding has not been set, try default
            if( !wasUsed ) {
                // Encoding remembered from the last read; null lets the kit write bytes itself.
                if (this.getEncoding() != null) {
                    Writer writer = new OutputStreamWriter(os, this.getEncoding());
                    this.getUI().getEditorKit(this).write(writer, doc, 0, doc.getLength());
                } else {
                    this.getUI().getEditorKit(this).write(os , doc, 0, doc.getLength());
                }
            }
        }
        catch (BadLocationException e) {
            // BadLocationException is rethrown as IOException with the same message.
            IOException io = new IOException(e.getMessage());
            throw io;
        }
    }

    private String getEncoding() {
        return this.fEncoding;
    }

    private static void handleUnsupportedEncodingException(String encoding) {
        // Reports to standard error only; no exception reaches the caller.
        System.err.println(MessageFormat.format(SyntaxTextPaneUtilities.intlString("error.UnsupportedEncoding"), "'" + encoding + "'"));
    }

    /**
     * Given a mime type string returns a description of the document type
     *
     * @param type mime type string
     * @return description of the document type
     */
    public static String getContentTypeDescription(String type) {
        // C and C++ share one description; a null type throws NullPointerException.
        if (type.equals(PLAIN_MIME_TYPE)) {
            return SyntaxTextPaneUtilities.intlString("plain-file-type");
        } else if (type.equals(M_MIME_TYPE)) {
            return SyntaxTextPaneUtilities.intlString("m-file-type");
        } else if (type.equals(TLC_MIME_TYPE)) {
            return SyntaxTextPaneUtilities.intlString("tlc-file-type");
        } else if (type.equals(SIMSCAPE_MIME_TYPE)) {
            return SyntaxTextPaneUtilities.intlString("ssc-file-type");
        } else if (type.equals(JAVA_MIME_TYPE)) {
            return SyntaxTextPaneUtilities.intlString("java-file-type");
        } else if (type.equals(C_MIME_TYPE) || type.equals(CPP_MIME_TYPE)) {
            return SyntaxTextPaneUtilities.intlString("c-file-type");
        } else if (type.equals(XML_MIME_TYPE)) {
            return SyntaxTextPaneUtilities.intlString("xml-file-type");
        }
        return SyntaxTextPaneUtilities.intlString("unrecognized-file-type");
    }


    /**
     * Gets the component to place on screen for the given pane: the editor's
     * extended component when a BaseTextUI is installed, otherwise a scroll pane
     * wrapping the pane.
     * @param textpane the pane to display
     * @return A JComponent which can be added to containers on screen.
     */
    public static JComponent getDisplayComponent(SyntaxTextPaneBase textpane) {
        // Returns the editor's extended component under a BaseTextUI, otherwise a new scroll pane
        // on every call.
        return (textpane.getUI() instanceof BaseTextUI) ? Utilities.getEditorUI(textpane).getExtComponent() : new JScrollPane(textpane);
    }

    public void setSpacesPerIndent(int spaces, boolean allSyntaxContext) {

        setValue(allSyntaxContext, "indent-shift-width", Integer.valueOf(spaces));
    }

    public void setSpacesPerTab(int spaces, boolean allSyntaxContext) {
        // Both tab-size and spaces-per-tab get the same value.
        setValue(allSyntaxContext, "tab-size", Integer.valueOf(spaces));
        setValue(allSyntaxContext, "spaces-per-tab", Integer.valueOf(spaces));
    }


    public void setTabUsingSpaces(boolean useSpaces, boolean allSyntaxContext) {
        setValue(allSyntaxContext, "expand-tabs", Boolean.valueOf(useSpaces));
    }

    /**
     * Sets whether code formatting in the syntax text pane should conform to the
     * MATLAB code style guidelines, provide rudimentary block indentation, or no
     * automatic formatting at all.
     *
     * @param type               the type of indentation that the pane should provide (one of "SmartIndent",
     *                           "BlockIndent", or "NoIndent")
     * @param allSyntaxContext   if true, the settings will be applied to all file types, otherwise, just
     *                           the current file type will have the settings applied to it
     */
    public void setFormattingType(String type, boolean allSyntaxContext) {

        // Only these three strings are accepted; a null type throws NullPointerException before
        // the check.
        if (!type.equals("SmartIndent") &&
            !type.equals("BlockIndent") &&
            !type.equals("NoIndent")) {
            throw new IllegalArgumentException("Unsupported formatting type.");
        }

        setValue(allSyntaxContext, "indenting-type", type);
    }

    public String getFormattingType(){
        // Reads the setting for the current kit's class; null when unset.
        return SettingsUtil.getString(getEditorKit().getClass(), "indenting-type", null);
    }

    /**
     * Gets a character at a given index.
     *
     * @param i index to get the character from
     * @return the character at the given index
     * @throws BadLocationException if the passed in index is less than 0 or bigger than the length of the document
     */
    public char getCharAt(int i) throws BadLocationException {
        char[] oneChar = ((BaseDocument) getDocument()).getChars(i, 1);
        return oneChar[0];
    }

    /**
     * Gets an array of chars between given indices.
     *
     * @param start start offset
     * @param len length
     * @return an array of chars between given indices.
     * @throws BadLocationException thrown when parameters are less than 0 or bigger than the length of the document
     */
    public char[] getChars(int start, int len) throws BadLocationException {
        return ((BaseDocument) getDocument()).getChars(start, len);
    }

    /**
     * deletes a portion of the text between two indices
     *
     * @param start start offset
     * @param end   end offset
     * @throws BadLocationException if passed in indices are out of bounds of the document
     */
    public void delete(int start, int end) throws BadLocationException {
        // Takes an end offset, not a length: delete(3, 7) removes 4 characters.
        getDocument().remove(start, end - start);
    }

    /**
     * starts a block of edits, which is done as a reversionable action.
     * All edits between this and endBlockEdit operate as one block operation.
     */
    public void startBlockEdit() {
        ((BaseDocument) getDocument()).atomicLock();
    }

    /**
     * ends a block of edits started with startBlockEdit.
     */
    public void endBlockEdit() {
        ((BaseDocument) getDocument()).atomicUnlock();
    }

    /**
     * Gets the total width, in characters, between two indices.
     *
     * @param a index of the first char to count the length of
     * @param b index of the last char to count the length of
     * @return the total length, in characters, between the two indices
     * @throws BadLocationException thrown when parameters are less than 0 or bigger than the length of the document
     */
    public int getTotalWidthInChars(int a, int b) throws BadLocationException {
        // Columns are visual, so tabs count by tab size: for "\tx" with tab size 4, the width from
        // offset 0 to 1 is 4.
        if (getLineFromPos(a) != getLineFromPos(b)) {
            throw new IllegalArgumentException("Arguments to getTotalWidthInChars must be on the same line.");
        }
        else {
            return getColFromPos(b) - getColFromPos(a);
        }
    }

    /**
     * Gets the position of the end of a line.
     *
     * @param line line which offset for the end
     * @return the position of the end of a line with given index.
     * @throws BadLocationException when given index doesn't correspond to any line.
     */
    public int getLineEnd(int line) throws BadLocationException {
        // The end includes the line terminator: in "ab\ncd" line 0 ends at 3 and the last line at
        // 5.
        if (line < getNumLines() - 1) {
            return getLineStart(line + 1);
        }
        else {
            return getLength();
        }
    }

    /**
     * Gets the position of the end of a line, excluding the end-of-line character.
     *
     * @param line line which offset for the end
     * @return the position of the end of a line with given index, without the end-of-line character.
     * @throws BadLocationException when given index doesn't correspond to any line.
     */
    public int getLineEndNoEOL(int line) throws BadLocationException {
        BaseDocument doc = (BaseDocument) getDocument();
        doc.readLock();
        try {
            // Excludes the terminator: in "ab\ncd" line 0 ends at 2.
            return Utilities.getRowEnd(doc, getLineStart(line));
        }
        finally {
            doc.readUnlock();
        }
    }

    /**
     * Gets the length of a line
     *
     * @param line index of the line to get the length of
     * @return the length of the line
     * @throws BadLocationException when there is no such line.
     */
    public int getLineLength(int line) throws BadLocationException {
        return getLineEnd(line) - getLineStart(line);
    }

    /**
     * Gets the length of a line, excluding the end-of-line character.
     *
     * @param line index of the line to get the length of
     * @return the length of the line, without the end-of-line character.
     * @throws BadLocationException when there is no such line.
     */
    public int getLineLengthNoEOL(int line) throws BadLocationException {
        return getLineEndNoEOL(line) - getLineStart(line);
    }


    /**
     * Gets the start position of a line.
     *
     * @param line line which offset for the start
     * @return the start position of the line
     * @throws BadLocationException if given index is out of bounds
     */
    public int getLineStart(int line) throws BadLocationException {
        // getRowStartFromLineOffset reports an invalid line as -1
        BaseDocument doc = (BaseDocument) getDocument();
        int result;
        doc.readLock();
        try {
            result = Utilities.getRowStartFromLineOffset(doc, line);
        }
        finally {
            doc.readUnlock();
        }

        // An invalid line comes back as -1 and is reported with the line number as the offset.
        if (result == -1) {
            throw new BadLocationException("Invalid line number", line);
        }
        else {
            return result;
        }
    }

    /**
     * Gets the position of the first non-whitespace character on a line.
     *
     * @param line line which whitespace to examine
     * @return the position of the first non-whitespace character on the line, or -1 if there are no non-whitespace characters
     * @throws BadLocationException if the parameter index is invalid
     */
    public int getFirstNonWhitespace(int line) throws BadLocationException {
        // The search spans the line including its terminator; -1 means no non-whitespace
        // character.
        return Utilities.getFirstNonWhiteFwd(
            (BaseDocument) getDocument(), getLineStart(line), getLineEnd(line));
    }

    /**
     * Gets the text of a line
     *
     * @param line index of the line to get the text from
     * @return the text of the line
     */
    public String getLineText(int line) throws BadLocationException {
        return getDocument().getText(getLineStart(line), getLineLength(line));
    }

    /**
     * Gets the text of a line, excluding the terminating newline.
     *
     * @param line index of the line to get the text from
     * @return the text of the line, without the trailing newline.
     */
    public String getLineTextNoEOL(int line) throws BadLocationException {
        return getDocument().getText(getLineStart(line), getLineLengthNoEOL(line));
    }

    /**
     * Gets the number of lines in the document.
     *
     * @return the number of lines in the document
     */
    public int getNumLines() {
        BaseDocument doc = (BaseDocument) getDocument();
        doc.readLock();
        try {
            // Counted under the read lock so the result matches one document state.
            return Utilities.getRowCount(doc);
        }
        finally {
            doc.readUnlock();
        }
    }

    /**
     * text between two offsets
     *
     * @param start start offset
     * @param end   end offset
     * @return the text between two offsets
     */
    public String getTextStartEnd(int start, int end) throws BadLocationException {
        // Order-insensitive: (7, 3) returns the same text as (3, 7).
        int min = Math.min(start, end);
        int max = Math.max(start, end);

        Document doc = ((Document) getDocument());
        return doc.getText(min, max - min);
    }

    /**
     * gets token locations, e.g. strings, comments, etc.
     *
     * @param start  start offset
     * @param end    end offset
     * @param tokens tokens to look for
     * @return all token locations in a range.
     */
    public int[] getTokenLocations(int start, int end, TokenID[] tokens) throws BadLocationException {
        return ((BaseDocument) getDocument()).getSyntaxSupport().getTokenBlocks(start, end, tokens);
    }

    /**
     * Inserts given text at a given offset.
     *
     * @param offset offset to insert text at
     * @param text   text to insert
     */
    public void insert(int offset, String text) throws BadLocationException {
        getDocument().insertString(offset, text, null);
    }

    /**
     * Inserts given text at a given offset.
     *
     * @param offset offset to insert text at
     * @param cb     character to insert
     * @throws BadLocationException if the passed in index is less than 0 or bigger than the length of the document
     */
    public void insert(int offset, char cb) throws BadLocationException {
        insert(offset, String.valueOf(cb));
    }

    /**
     * Replace the specified block of text within the block of text in
     * this component
     *
     * @param start start offset
     * @param end   end offset
     * @param text  text to insert
     */
    public void replace(int start, int end, String text) throws BadLocationException {
        // Delete and insert run inside one atomic block that is released even on failure, so they
        // undo as one step.
        this.startBlockEdit();
        try {
            this.delete(start, end);
            this.insert(start, text);
        }
        finally {
            this.endBlockEdit();
        }
    }

    /**
     * gets the length of the document.
     *
     * @return length of the document
     */
    public int getLength() {
        return this.getDocument().getLength();
    }

    /**
     * gets the line index associated with a given offset
     *
     * @param offset offset of a character
     * @return the line index associated with a given offset
     */
    public int getLineFromPos(int offset) throws BadLocationException {
        BaseDocument doc = (BaseDocument) getDocument();
        doc.readLock();
        try {
            return Utilities.getLineOffset(doc, offset);
        }
        finally {
            doc.readUnlock();
        }
    }

    /**
     * gets the absolute column index from a line offset.  This number takes into account the
     * number of characters per tab.
     *
     * @param offset offset of character in question
     * @return the absolute column index from a line offset
     */
    public int getColFromPos(int offset) throws BadLocationException {
        BaseDocument doc = (BaseDocument) getDocument();
        doc.readLock();
        try {
            return Utilities.getVisualColumn(doc, offset);
        }
        finally {
            doc.readUnlock();
        }

    }

    /**
     * gets the line nearest to a given y value.
     *
     * @param y y vaue in pixels of the charater
     * @return the line nearest the given y value
     */
    public int getLineFromY(int y) throws BadLocationException {
        // Requires a BaseTextUI; any other UI fails the cast.
        final int posFromY = ((BaseTextUI) this.getUI()).getPosFromY(y);
        return this.getLineFromPos(posFromY);
    }

    /**
     * gets the offset nearest to a given point
     *
     * @param point Point to find
     * @return the offset nearest a given point
     */
    public int getPosFromPoint(Point point) throws BadLocationException {
        return getUI().viewToModel(this, point);
    }

    /**
     * gets the x and y value corresponding to an offset
     *
     * @param offset offset of a character
     * @return point associated with offset
     */
    public Point getPointFromPos(int offset) throws BadLocationException {
        return getUI().modelToView(this, offset).getLocation();
    }

    public int getWordStartFromPos(int pos) throws BadLocationException {
        return Utilities.getWordStart(this, pos);
    }

    public int getWordEndFromPos(int pos) throws BadLocationException {
        return Utilities.getWordEnd(this, pos);
    }

    /**
     * @return height of one line
     */
    public int getLineHeight() {
        return Utilities.getEditorUI(this).getLineHeight();
    }

    /**
     * Gets the line ascent.
     *
     * @return line ascent.
     */
    public int getLineAscent() {
        return Utilities.getEditorUI(this).getLineAscent();
    }

    /**
     * gets the position of the cursor's mark.  The dot is generally not the same as the mark,
     * in the case when there is a selection.
     *
     * @return mark position
     */
    public int getSelectionMark() {
        return getCaret().getMark();
    }

    /**
     * gets the position of the cursor's dot.
     *
     * @return dot position
     */
    public int getSelectionDot() {
        return getCaret().getDot();
    }

    /**
     * Determines whether or not there is any selected text in the cursor.
     *
     * @return true if there is no selected text.
     */
    public boolean isSelectionEmpty() {
        return (this.getSelectionMark() == this.getSelectionDot());
    }

    public void setLeftPanel(JPanel panel) {
        ((MWEditorUI) (Utilities.getEditorUI(this))).setLeftPanel(panel);
    }

    public Color getLineNumberBackgroundColor() {
        Coloring defaultColoring = ((Coloring) (Utilities.getEditorUI(this).getColoringMap().get("line-number")));
        Coloring fallbackColoring = Utilities.getEditorUI(this).getDefaultColoring();
        // Without a line-number background the default coloring's background is used; the
        // foreground below follows the same rule.
        if (defaultColoring.getBackColor() != null) {
            return defaultColoring.getBackColor();
        }
        else {
            return fallbackColoring.getBackColor();
        }
    }

    public Color getLineNumberForeColor() {
        Coloring defaultColoring = ((Coloring) (Utilities.getEditorUI(this).getColoringMap().get("line-number")));
        Coloring fallbackColoring = Utilities.getEditorUI(this).getDefaultColoring();
        if (defaultColoring.getForeColor() != null) {
            return defaultColoring.getForeColor();
        }
        else {
            return fallbackColoring.getForeColor();
        }
    }

    public int getTerminatorLength(int lineNumber) throws BadLocationException {
        // In "ab\ncd" line 0 gives 1 and the last line gives 0.
        return getLineLength(lineNumber) - getLineLengthNoEOL(lineNumber);
    }

    public String getTerminator() {
        // Always "\n".
        return "\n";
    }

    public void cleanup() {
        // The context menu is disposed first, then actions, editor UI, input method listener, jump
        // list, view components and fold action parents are released.
        if (fContextMenu != null) {
            fContextMenu.dispose();
            fContextMenu.removeAll();
        }
        fContextMenu = null;
        getActionMap().clear();

        EditorUI eui = Utilities.getEditorUI(this);
        if (eui != null && eui instanceof MWEditorUI) {
            ((MWEditorUI) eui).cleanup();
        }

        Document doc = getDocument();
        if (doc != null && inputMethodRequestsHandler != null) {
        	doc.removeDocumentListener((DocumentListener)inputMethodRequestsHandler);
        }

        JumpList.removeEntries(this);
        cleanUpViewHierarchyModificationComponents();

        clearParentAction(fCollapseAllFoldsAction);
        clearParentAction(fCollapseFoldAction);
        clearParentAction(fExpandFoldAction);
        clearParentAction(fExpandAllFoldsAction);
    }

    private static void clearParentAction(MJAbstractAction action) {
        // Only ChildAction instances have their parent cleared.
        if (action != null && (action instanceof ChildAction)) {
            ((ChildAction)action).setParent(null);
        }
    }

    public void endIncSearch() {
        fIsIncSearch = false;
        removeKeyListener(fIncSearch);
        removeFocusListener(fIncSearch);
        removeMouseListener(fIncSearch);
    }


    /**
     * Without an observer no search starts; a started search attaches IncSearch as key, focus and
     * mouse listener until endIncSearch removes them.
     */
    public void startIncSearch(boolean reverseDirection) {
        if (fIncSearchObserver == null) {
            return;
        }
        fIsIncSearch = true;
        // Created lazily here or in addIncSearchObserver, whichever runs first.
        if (fIncSearch == null) {
            fIncSearchImpl = new STPIncSearch(this);
            fIncSearch = new IncSearch(fIncSearchImpl, true);
        }

        fIncSearchImpl.startingIncSearch();
        fIncSearch.initIncSearch(reverseDirection);

        addKeyListener(fIncSearch);
        addFocusListener(fIncSearch);
        addMouseListener(fIncSearch);
    }


    public void addIncSearchObserver(Observer observer) {
        fIncSearchObserver = observer;

        if (fIncSearch == null) {
            fIncSearchImpl = new STPIncSearch(this);
            fIncSearch = new IncSearch(fIncSearchImpl, true);
        }

        fIncSearch.addObserver(fIncSearchObserver);
    }


    /**
     * Only the current observer is removed; an active search is finished with searchDone(false)
     * and the IncSearch dropped, so the next addIncSearchObserver builds a new one.
     */
    public void removeIncSearchObserver(Observer observer) {
        if (fIncSearch != null && fIncSearchObserver == observer) {
            fIncSearch.removeObserver(observer);

            if (fIsIncSearch) {
                fIncSearch.searchDone(false);
            }

            fIncSearchObserver = null;
            fIncSearch = null;
        }
    }

    /**
     * Main processing for KeyEvents.  Overridden to let IncSearch see
     * key events before regular processing, and to support post-key listeners.
     *
     * @param e A KeyEvent which represents a initial key event.
     */
    protected void processKeyEvent(KeyEvent e) {
        // Listeners are captured before dispatch, so one added while this event is processed is
        // not called for it.
        EventListener[] listeners = getListeners(KeyListener.class);

        // For each KeyListener that is an IncSearch object:
        for (EventListener listener : listeners) {
            // IncSearch listeners get the event through keyPressed: plain KEY_PRESSED, or
            // KEY_TYPED when AltGr is down, since AltGr characters only arrive complete as typed
            // events.
            if (listener instanceof IncSearch && ((e.getID() == KeyEvent.KEY_PRESSED && !e.isAltGraphDown()) || (e.getID() == KeyEvent.KEY_TYPED && e.isAltGraphDown()))) {
                // Pass the key event to the IncSearch object:
                ((KeyListener) listener).keyPressed(e);
            }
        }

        // If an incremental search is not in progress:
        if (!fIsIncSearch) {
            // Process events normally
            super.processKeyEvent(e);

            // Pass this event on to any listeners that want to use it.
            for (EventListener listener : listeners) {
                // Post-key listeners run after normal handling, so they see the caret and document
                // after the key took effect; during incremental search both are skipped, which
                // also keeps IncSearch, itself a key listener, from getting the event twice.
                if (listener instanceof PostKeyListener) {
                    if (e.getID() == KeyEvent.KEY_TYPED) {
                        ((PostKeyListener) listener).postKeyTyped(e);
                    }
                    else if (e.getID() == KeyEvent.KEY_PRESSED) {
                        ((PostKeyListener) listener).postKeyPressed(e);
                    }
                }
            }
        }
    }

    public int getMinLineFromDocEvent(DocumentEvent element) {
        // Requires a BaseDocumentEvent; any other event fails the cast.
        return ((BaseDocumentEvent) element).getLine();
    }

    public int getMaxLineFromDocEvent(DocumentEvent element) {
        // An event at line 4 spanning two line feeds gives 6.
        return getMinLineFromDocEvent(element) + ((BaseDocumentEvent) element).getLFCount();
    }

    public void setShowLineNumbers(boolean showLineNumbers, boolean allSyntaxContext) {
        setValue(allSyntaxContext, "line-number-visible", Boolean.valueOf(showLineNumbers));
        // The glyph gutter flag lives on the shared AnnotationTypes, so it changes for all panes
        // whatever allSyntaxContext is.
        AnnotationTypes.getTypes().setShowGlyphGutter(showLineNumbers);
    }

    public void setShowRightMargin(boolean showRightMargin, boolean allSyntaxContext) {
        setValue(allSyntaxContext, "text-limit-line-visible", Boolean.valueOf(showRightMargin));
    }

    public void setRightMarginColor(Color color, boolean allSyntaxContext) {
        setValue(allSyntaxContext, "text-limit-line-color", color);
    }

    public void setRightMarginWidth(int charCount, boolean allSyntaxContext) {
        setValue(allSyntaxContext, "text-limit-width", Integer.valueOf(charCount));
    }

    public void setHighlightCaretRow(boolean highlighCurrentLine, boolean allSyntaxContext) {
        setValue(allSyntaxContext, "highlight-caret-row", Boolean.valueOf(highlighCurrentLine));
    }

    public boolean isInsertMode() {
        Boolean overwriteMode = (Boolean) Utilities.getEditorUI(this).getProperty("overwriteMode");
        // A missing property counts as insert mode.
        return ((overwriteMode == null) || (!overwriteMode.booleanValue()));
    }

    public void addOverwriteListener(PropertyChangeListener listener) {
        Utilities.getEditorUI(this).addPropertyChangeListener("overwriteMode", listener);
    }

    public void removeOverwriteListener(PropertyChangeListener listener) {
        Utilities.getEditorUI(this).removePropertyChangeListener("overwriteMode", listener);
    }

    public void setClientStatusBar(MJStatusBar bar) {
        ((MWStatusBar) Utilities.getEditorUI(this).getStatusBar()).setClientStatusBar(bar);
    }

    /**
     * Adjusts vertical adjustment to place cursor at a position specified as a percentage
     * of viewport height, counting from the top of the viewport.
     *
     * @param percentFromTop percentage from top of viewport
     */
    public void setCursorPercentFromTop(int percentFromTop) {
        Utilities.getEditorUI(this).adjustWindow(percentFromTop);
    }

    /**
     * gets the current location of the cursor within the viewport as a percentage of the viewport height.
     *
     * @return the current location of the cursor within the viewport as a percentage of the viewport height
     */
    public int getCursorPercentFromTop() {
        try {
            Rectangle viewBounds = Utilities.getEditorUI(this).getExtentBounds();
            // Extent at y 100, height 400, caret at y 300 gives 100 * 200 / 400 = 50; integer
            // division truncates.
            int cursorHeight = (int) (getPointFromPos(getSelectionDot()).getY() - viewBounds.y);
            return ((100 * cursorHeight) / viewBounds.height);
        }
        catch (BadLocationException e) {
            return 0;
        }
    }

    public void selectAndCenterIfNotVisible(int startOffset, final int endOffset) {
        if (getCaret() instanceof BaseCaret) {
            final int start = startOffset;
            final int end = endOffset;
            boolean needCenter = true;
            try {
                // Visibility is tested on the end offset before the selection changes.
                Rectangle sltnPt = modelToView(end);
                if (sltnPt != null) {
                    Rectangle bounds = getExtentBounds();
                    if (bounds != null) {
                        if (bounds.contains(sltnPt)) {
                            needCenter = false;
                        }
                    }
                }
            }
            catch (BadLocationException e) {
                Log.logException(e);
            }

            this.getCaret().setDot(start);
            this.getCaret().moveDot(end);

            final boolean doScroll = needCenter;
            // The deferred step reapplies the selection if the dot moved meanwhile and centres at
            // 50 percent only when the end was not visible and the pane has a non-zero size.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    JTextComponent active = getActiveTextComponent();
                    //It's possible, though unlikely, for there to be no active text component
                    if (active != null) {
                        Caret caret = getCaret();
                        if (caret != null && caret instanceof BaseCaret) {
                            if (caret.getDot() != start) {
                                caret.setDot(start);
                                caret.moveDot(end);
                            }
                        }

                        // Only adjust the window when the component has a visible size.
                        Rectangle parentBounds = active.getBounds();
                        if (parentBounds != null && parentBounds.width > 0 && parentBounds.height > 0 && doScroll){
                            // Center selection vertically
                            Utilities.getEditorUI(active).adjustWindow(50);
                        }
                    }
                }
            });
        }
        else {
            this.getCaret().setDot(startOffset);
            this.getCaret().moveDot(endOffset);
        }
        // The jump list entry is recorded after the selection in both branches.
        JumpList.checkAddEntry(this);
    }

    public void select(int start, int end) {
        super.select(start, end);
        JumpList.checkAddEntry(this);
    }

    public void blockScroll(boolean top, final int percentFromEdge) {
        if (!top) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // With percentFromEdge 10, scrolling down and the caret at 5 percent moves the
                    // view so the caret sits at 90 percent.
                    if (getCursorPercentFromTop() <= percentFromEdge) {
                        setCursorPercentFromTop(100 - percentFromEdge);
                    }
                }
            });
        }
        else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (getCursorPercentFromTop() >= 100 - percentFromEdge) {
                        setCursorPercentFromTop(percentFromEdge);
                    }
                }
            });
        }
    }

    public Rectangle getExtentBounds() {
        return Utilities.getEditorUI(this).getExtentBounds();
    }

    public Rectangle getExtentBounds(Rectangle rectangle) {
        return Utilities.getEditorUI(this).getExtentBounds(rectangle);
    }

    public void enableDelimiterMatchForTyping(boolean enabled, boolean allSyntaxContext) {
        setValue(allSyntaxContext, "mw-highlight-match-brace", Boolean.valueOf(enabled));
    }

    public void enableDelimiterMatchForArrows(boolean enabled, boolean allSyntaxContext) {
        setValue(allSyntaxContext, "mw-highlight-match-brace-on-arrow", Boolean.valueOf(enabled));
    }

    public void setDelimiterMatchOptionsForTyping(int matchType, int mismatchType, boolean allSyntaxContext) {
        // Both values are checked before either is stored, so a bad pair changes nothing;
        // HIGHLIGHT and GRAY are refused.
        if ((matchType == DELIMITER_MATCH_BOLD) || (matchType == DELIMITER_MATCH_UNDERLINE) || (matchType == DELIMITER_MATCH_BALANCE)) {
            if ((mismatchType == DELIMITER_MISMATCH_BEEP) || (mismatchType == DELIMITER_MISMATCH_STRIKETHROUGH) || (mismatchType == DELIMITER_MISMATCH_NONE)) {
                setValue(allSyntaxContext, "mw-bracematch-key", Integer.valueOf(matchType));
                setValue(allSyntaxContext, "mw-bracemismatch-key", Integer.valueOf(mismatchType));
            }
            else {
                throw new IllegalArgumentException("Unsupported mismatchType argument specified to setDelimiterMatchingTypingOptions.");
            }
        }
        else {
            throw new IllegalArgumentException("Unsupported matchType argument specified to setDelimiterMatchingTypingOptions.");
        }
    }

    public void setDelimiterMatchOptionsForArrows(int matchType, int mismatchType, boolean allSyntaxContext) {
        // For arrows BOLD is refused as well, and the *_ARROW constants are not accepted here.
        if ((matchType == DELIMITER_MATCH_UNDERLINE) || (matchType == DELIMITER_MATCH_BALANCE)) {
            if ((mismatchType == DELIMITER_MISMATCH_BEEP) || (mismatchType == DELIMITER_MISMATCH_STRIKETHROUGH) || (mismatchType == DELIMITER_MISMATCH_NONE)) {
                setValue(allSyntaxContext, "mw-bracematch-arrow", Integer.valueOf(matchType));
                setValue(allSyntaxContext, "mw-bracemismatch-arrow", Integer.valueOf(mismatchType));
            }
            else {
                throw new IllegalArgumentException("Unsupported mismatchType argument specified to setDelimiterMatchingArrowsOptions.");
            }
        }
        else {
            throw new IllegalArgumentException("Unsupported matchType argument specified to setDelimiterMatchingArrowsOptions.");
        }
    }

    public void setEmacsStyleTabEnabled(boolean emacsStyle, boolean allSyntaxContext) {
        setValue(allSyntaxContext, "emacs-smart-tab", Boolean.valueOf(emacsStyle));
    }

    /**
     * Setting the font on a JEditorPane in the context of the class library
     * is discouraged. You should use the setFont(Font, boolean) method
     * which sets the font differently per context.
     */
    public final void setFont(Font font) {
        // Final; affects only this component, not kit colorings.
        super.setFont(font);
    }

    public void setFont(Font font, boolean allSyntaxContext) {
        Class kitClass = getEditorKit().getClass();

        // Starts from the kit's default coloring, or the preferences text coloring if the kit has
        // none, and changes only the font.
        Coloring currentColoring = SettingsUtil.getColoring(kitClass, "default", false);
        if (currentColoring == null) {
            currentColoring = EditorPrefsAccessor.getTextColoring();
        }
        currentColoring = Coloring.changeFont(currentColoring, font);

        setColoring(allSyntaxContext, "default", currentColoring);
    }

    public void setMSyntaxColor(String contextType, Color color, boolean allSyntaxContext) {
        // Like the other syntax setters: true covers every registered kit, false requires the
        // current kit to be registered.
        if (allSyntaxContext) {
            Iterator i = fKitStore.getElements().iterator();
            while (i.hasNext()) {
                SyntaxTextPaneBase.EditorKitInfo element = (SyntaxTextPaneBase.EditorKitInfo) i.next();
                Class contextClass = element.getKitClass();
                STPPrefsManager.getInstance().setMSyntaxColor(contextType, color, contextClass, true);
            }
        }
        else {
            if (!fKitStore.registeredKit(this.getEditorKit().getClass())) {
                throw new IllegalArgumentException("Invalid EditorKit");
            }
            else {
                STPPrefsManager.getInstance().setMSyntaxColor(contextType, color, this.getEditorKit().getClass(), true);
            }
        }
    }

    public void setTLCSyntaxColor(String contextType, Color color, boolean allSyntaxContext) {
        if (allSyntaxContext) {
            Iterator i = fKitStore.getElements().iterator();
            while (i.hasNext()) {
                SyntaxTextPaneBase.EditorKitInfo element = (SyntaxTextPaneBase.EditorKitInfo) i.next();
                Class contextClass = element.getKitClass();
                STPPrefsManager.getInstance().setTLCSyntaxColor(contextType, color, contextClass, true);
            }
        }
        else {
            if (!fKitStore.registeredKit(this.getEditorKit().getClass())) {
                throw new IllegalArgumentException("Invalid EditorKit");
            }
            else {
                STPPrefsManager.getInstance().setTLCSyntaxColor(contextType, color, this.getEditorKit().getClass(), true);
            }
        }
    }

    public void setJavaSyntaxColor(String propertyName, Color color, boolean allSyntaxContext) {
        if (allSyntaxContext) {
            Iterator i = fKitStore.getElements().iterator();
            while (i.hasNext()) {
                SyntaxTextPaneBase.EditorKitInfo element = (SyntaxTextPaneBase.EditorKitInfo) i.next();
                Class contextClass = element.getKitClass();
                STPPrefsManager.getInstance().setJavaSyntaxColor(propertyName, color, contextClass, true);
            }
        }
        else {
            if (!fKitStore.registeredKit(this.getEditorKit().getClass())) {
                throw new IllegalArgumentException("Invalid EditorKit");
            }
            else {
                STPPrefsManager.getInstance().setJavaSyntaxColor(propertyName, color, this.getEditorKit().getClass(), true);
            }
        }
    }

    public void setCSyntaxColor(String propertyName, Color color, boolean allSyntaxContext) {
        if (allSyntaxContext) {
            Iterator i = fKitStore.getElements().iterator();
            while (i.hasNext()) {
                SyntaxTextPaneBase.EditorKitInfo element = (SyntaxTextPaneBase.EditorKitInfo) i.next();
                Class contextClass = element.getKitClass();
                STPPrefsManager.getInstance().setCSyntaxColor(propertyName, color, contextClass, true);
            }
        }
        else {
            if (!fKitStore.registeredKit(this.getEditorKit().getClass())) {
                throw new IllegalArgumentException("Invalid EditorKit");
            }
            else {
                STPPrefsManager.getInstance().setCSyntaxColor(propertyName, color, this.getEditorKit().getClass(), true);
            }
        }
    }

    public void setXMLSyntaxColor(String propertyName, Color color, boolean allSyntaxContext){
        if (allSyntaxContext) {
            Iterator i = fKitStore.getElements().iterator();
            while(i.hasNext()){
                SyntaxTextPaneBase.EditorKitInfo element = (SyntaxTextPaneBase.EditorKitInfo)i.next();
                Class kitClass = element.getKitClass();
                STPPrefsManager.getInstance().setXMLSyntaxColor(propertyName, color, kitClass, true);
            }
        }
        else {
            if(!fKitStore.registeredKit(this.getEditorKit().getClass())){
                throw new IllegalArgumentException("Invalid EditorKit");
            }
            else{
                STPPrefsManager.getInstance().setXMLSyntaxColor(propertyName, color, this.getEditorKit().getClass(), true);
            }
        }
    }

    public void setJavaMethodType(String type, boolean allSyntaxContext){
        if (allSyntaxContext) {
            Iterator i = fKitStore.getElements().iterator();
            while (i.hasNext()) {
                SyntaxTextPaneBase.EditorKitInfo element = (SyntaxTextPaneBase.EditorKitInfo) i.next();
                Class kitClass = element.getKitClass();
                STPPrefsManager.getInstance().setJavaMethodType(type, kitClass);
            }
        }
        else {
            if (!this.fKitStore.registeredKit(this.getEditorKit().getClass())) {
                throw new IllegalArgumentException("Invalid EditorKit");
            }
            else {
                STPPrefsManager.getInstance().setJavaMethodType(type, this.getEditorKit().getClass());
            }
        }
    }


    /**
     * Setting the background on a JEditorPane in the context of the class library
     * is discouraged. You should use the setBackgroundColor method
     * which changes the background per context.
     */
    public final void setBackground(Color color) {
        super.setBackground(color);
    }

    /**
     * Setting the foreground on a JEditorPane in the context of the class library
     * is discouraged. You should use the setTextColor(Color, boolean) method
     * which sets the foreground per context.
     */
    public final void setForeground(Color color) {
        super.setForeground(color);
    }

    public void setTextColor(Color color, boolean allSyntaxContext) {
        Coloring currentColoring = SettingsUtil.getColoring(this.getEditorKit().getClass(), "default", false);
        currentColoring = Coloring.changeForeColor(currentColoring, color);
        setColoring(allSyntaxContext, "default", currentColoring);

        // Caret colours in both modes follow the new text colour.
        setValue(allSyntaxContext, "caret-color-overwrite-mode", currentColoring.getForeColor());
        setValue(allSyntaxContext, "caret-color-insert-mode", currentColoring.getForeColor());
    }

    public void setBackgroundColor(Color color, boolean allSyntaxContext) {
        Coloring currentColoring = SettingsUtil.getColoring(this.getEditorKit().getClass(), "default", false);
        currentColoring = Coloring.changeBackColor(currentColoring, color);
        setColoring(allSyntaxContext, "default", currentColoring);
    }

    public void setMSyntaxHighlightingEnabled(boolean boolEnabled, boolean allSyntaxContext) {
        if (allSyntaxContext) {
            Iterator it = fKitStore.getElements().iterator();
            while (it.hasNext()) {
                EditorKitInfo editorKitInfo = (EditorKitInfo)it.next();
                STPPrefsManager.getInstance().setMHighlightColors(boolEnabled, editorKitInfo.getKitClass());
            }
        }
        else {
            if (!fKitStore.registeredKit(this.getEditorKit().getClass())) {
                throw new IllegalArgumentException("Invalid EditorKit");
            }
            else {
                STPPrefsManager.getInstance().setMHighlightColors(boolEnabled, this.getEditorKit().getClass());
            }
        }
    }

    public void setTLCSyntaxHighlightingEnabled(boolean boolEnabled, boolean allSyntaxContext) {
        if (allSyntaxContext) {
            Iterator it = fKitStore.getElements().iterator();
            while (it.hasNext()) {
                EditorKitInfo editorKitInfo = (EditorKitInfo)it.next();
                STPPrefsManager.getInstance().setTLCHighlightColors(boolEnabled, editorKitInfo.getKitClass());
            }
        }
        else {
            if (!fKitStore.registeredKit(this.getEditorKit().getClass())) {
                throw new IllegalArgumentException("Invalid EditorKit");
            }
            else {
                STPPrefsManager.getInstance().setTLCHighlightColors(boolEnabled, this.getEditorKit().getClass());
            }
        }
    }

    public void setJavaSyntaxHighlightingEnabled(boolean boolEnabled, boolean allSyntaxContext) {
        if (allSyntaxContext) {
            Iterator it = fKitStore.getElements().iterator();
            while (it.hasNext()) {
                EditorKitInfo editorKitInfo = (EditorKitInfo)it.next();
                STPPrefsManager.getInstance().setJavaHighlightColors(boolEnabled, editorKitInfo.getKitClass());
            }
        }
        else {
            if (!fKitStore.registeredKit(this.getEditorKit().getClass())) {
                throw new IllegalArgumentException("Invalid EditorKit");
            }
            else {
                STPPrefsManager.getInstance().setJavaHighlightColors(boolEnabled, this.getEditorKit().getClass());
            }
        }
    }

    public void setCSyntaxHighlightingEnabled(boolean boolEnabled, boolean allSyntaxContext) {
        if (allSyntaxContext) {
            Iterator it = fKitStore.getElements().iterator();
            while (it.hasNext()) {
                EditorKitInfo editorKitInfo = (EditorKitInfo)it.next();
                STPPrefsManager.getInstance().setCHighlightColors(boolEnabled, editorKitInfo.getKitClass());
            }
        }
        else {
            if (!fKitStore.registeredKit(this.getEditorKit().getClass())) {
                throw new IllegalArgumentException("Invalid EditorKit");
            }
            else {
                STPPrefsManager.getInstance().setCHighlightColors(boolEnabled, this.getEditorKit().getClass());
            }
        }
    }

    public void setXMLSyntaxHighlightingEnabled(boolean boolEnabled, boolean allSyntaxContext) {
        if (allSyntaxContext) {
            for (EditorKitInfo editorKitInfo : fKitStore.getElements()) {
                STPPrefsManager.getInstance().setXMLHighlightColors(boolEnabled, editorKitInfo.getKitClass());
            }
        }
        else {
            if (!fKitStore.registeredKit(this.getEditorKit().getClass())) {
                throw new IllegalArgumentException("Invalid EditorKit");
            }
            else {
                STPPrefsManager.getInstance().setXMLHighlightColors(boolEnabled, this.getEditorKit().getClass());
            }
        }
    }

    public void setSelectedTextColor(Color backgroundColor, Color foregroundColor, boolean allSyntaxContext) {
        Coloring currentColoring = SettingsUtil.getColoring(this.getEditorKit().getClass(), "mw-selection-in-focus", false);
        // A null colour leaves that part of the coloring unchanged.
        if (foregroundColor != null) {
            currentColoring = Coloring.changeForeColor(currentColoring, foregroundColor);
        }
        if (backgroundColor != null) {
            currentColoring = Coloring.changeBackColor(currentColoring, backgroundColor);
        }
        setColoring(allSyntaxContext, "mw-selection-in-focus", currentColoring);
    }

    public void revertSelectedTextColor(boolean allSyntaxContext) {
        setColoring(allSyntaxContext, "mw-selection-in-focus", MWSettingsDefaults.defaultMWInFocusSelectionColor);
    }

    public void setContextMenuEnabled(boolean enabled, boolean allSyntaxContext) {
        setValue(allSyntaxContext, "popup-menu-enabled", Boolean.valueOf(enabled));
    }

    private TextPrintable getTextPrintable(int start, int end, MJFrame parentFrame, DocPrintJob printJob) {
        // The print line-number preference is applied to the MWKit class settings each time a
        // printable is built.
        SettingsAdapter.setValue(this, MWKit.class, "print-line-number-visible", Boolean.valueOf(EditorPrefsAccessor.isPrintLineNumbers()));
        // fit to line bounds
        try {
            // Widens the range to whole lines: in "ab\ncd\nef", printing 4..4 becomes 3..5, i.e.
            // "cd".
            if (start != 0) {
                start = getLineStart(getLineFromPos(start));
            }
            if (end != getLength()) {
                end = getLineEndNoEOL(getLineFromPos(end));
            }
        }
        catch (BadLocationException e) {
            // If widening fails the whole document is printed.
            start = 0;
            end = getLength();
        }

        final int printStart = start;
        final int printEnd = end;

        final TextPrintable tp;
        if (printJob == null) {
            tp = new TextPrintable(getDocument(), printStart, printEnd, parentFrame);
        }
        else {
            tp = new TextPrintable(getDocument(), printStart, printEnd, parentFrame, printJob);
        }
        return tp;
    }

    public void printDocument(String docTitle, int from, int to) {
        // The title goes into a document property and is read back below.
        getDocument().putProperty(Document.TitleProperty, docTitle);
        final PrintSettings printSettings = PrintSettings.getInstance();
        printSettings.setPrintOptions(EditorPrefsAccessor.getPrintOptions());
        printSettings.setWrap(EditorPrefsAccessor.isPrintWrapLines());
        printSettings.setHeaderFont(EditorPrefsAccessor.getPrintingHeaderFont());

        if (printSettings.getUse14Printing()) {
            // Truncated to 25 characters for the print attribute lookup.
            String title = FileUtils.truncatePathname((String) getDocument().getProperty(Document.TitleProperty), 25);

            DocFlavor docFlavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
            HashDocAttributeSet documentProperties = new HashDocAttributeSet();
            final PrintRequestAttributeSet pras = printSettings.getLastPrintRequestAttributes(title);
            final Chromaticity prePopulatedChromaticity = TextPrintPanel.addChromaticityToPrintAttributeSet(EditorPrefsAccessor.getPrintOptions(), pras);
            final DocPrintJob printJob = printSettings.showPrintDialog(docFlavor, MJFrame.getFrame(this), pras);
            // The colour print preference is updated from the chromaticity chosen in the dialog.
            TextPrintPanel.updateColorPrintOptionPrefIfNeccessary("EditorPrintOptions", prePopulatedChromaticity, (Chromaticity) pras.get(Chromaticity.class), EditorPrefsAccessor.getPrintOptions());

            if (printJob != null) {
                final Printable printable = getTextPrintable(from, to, MJFrame.getFrame(this), printJob);
                final SimpleDoc doc = new SimpleDoc(printable, docFlavor, documentProperties);

                // The pane stays read-only while printing in the background and is made editable
                // again on the event thread, whatever the outcome.
                this.setEditable(false);
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            printJob.print(doc, pras);
                        }
                        catch (PrintException e) {
                            // A cancelled print is not reported.
                            if (!(e.getCause() instanceof PrinterAbortException)) {
                                MJOptionPane.showMessageDialog(MJFrame.getFrame(SyntaxTextPaneBase.this), SyntaxTextPaneUtilities.intlString("errorPrinting") + "\n\n" + e.getLocalizedMessage(), SyntaxTextPaneUtilities.intlString("errorPrintingTitle"), JOptionPane.ERROR_MESSAGE);
                            }
                        }
                        finally {
                            SwingUtilities.invokeLater(
                                new Runnable() {
                                    public void run() {
                                        SyntaxTextPaneBase.this.setEditable(true);
                                    }
                                }
                            );
                        }
                    }
                }).start();
            }
        }
        else {
            // Here the print runs on the calling thread and the pane stays editable.
            PrinterJob job = PrinterJob.getPrinterJob();
            if (job.getPrintService() == null) {
                printSettings.showNoPrintersMessage(MJFrame.getFrame(SyntaxTextPaneBase.this));
            }
            else {
                PageFormat pf = PrintSettings.getPageFormat(job);
                final TextPrintable tp = getTextPrintable(from, to, null, null);
                job.setPrintable(tp, pf);
                if (job.printDialog()) {
                    try {
                        job.print();
                    }
                    catch (PrinterException e) {
                        // a cancelled print is not reported
                        if (!(e instanceof PrinterAbortException)) {
                            MJOptionPane.showMessageDialog(MJFrame.getFrame(SyntaxTextPaneBase.this), SyntaxTextPaneUtilities.intlString("errorPrinting") + "\n\n" + e.getLocalizedMessage(), SyntaxTextPaneUtilities.intlString("errorPrintingTitle"), JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
            }
        }
    }


    /**
     * Internal class KitStore maintains the registered EditorKit classes.
     */
    private static class KitStore {
        /**
         * Maps keys to EditorKitInfo objects
         */
        private Map<Object, SyntaxTextPaneBase.EditorKitInfo> fEditorKitTable = new Hashtable<Object, SyntaxTextPaneBase.EditorKitInfo>();

        /**
         * Sees if an EditorKit class has been registered before
         *
         * @param kitClass EditorKit class to check
         * @return whether Kit class has been registered before
         */
        private boolean registeredKit(Class kitClass) {
            // Compares class identity, so a subclass of a registered kit does not count.
            Iterator i = getElements().iterator();
            while (i.hasNext()) {
                SyntaxTextPaneBase.EditorKitInfo element = (SyntaxTextPaneBase.EditorKitInfo) i.next();
                if (kitClass == element.getKitClass()) {
                    return true;
                }
            }
            return false;
        }

        /**
         * registers a new EditorKit class
         *
         * @param key  object specifying the class
         * @param kitClass new EditorKit class to register
         */
        private void addKit(Object key, Class kitClass) {
            // The same key replaces the earlier entry; the key must be a String.
            fEditorKitTable.put(key, new SyntaxTextPaneBase.EditorKitInfo(key, kitClass));

            STPPrefsManager.getInstance().registerCodeFoldExtKitClass((String) key, kitClass);
        }

        /**
         * Gets all elements the fEditorKitTable
         *
         * @return all elements stored in fEditorKitTable
         */
        private Collection<EditorKitInfo> getElements() {
            return fEditorKitTable.values();
        }
    }


    /**
     * Pairs a registration key with its EditorKit class.
     */
    private static class EditorKitInfo {
        /**
         * object identifying the class
         */
        private Object fKey = null;
        /**
         * EditorKit class
         */
        private Class fKitClass = null;


        /**
         * Constructor for the EditorKitInfo object
         *
         * @param key object specifying the class
         * @param kitClass EditorKit class
         */
        private EditorKitInfo(Object key, Class kitClass) {
            fKey = key;
            fKitClass = kitClass;
        }


        public Object getType() {
            return fKey;
        }


        public Class getKitClass() {
            return fKitClass;
        }


        public String getClassname() {
            return fKitClass.getName();
        }


        public ClassLoader getClassloader() {
            return fKitClass.getClassLoader();
        }
    }

    /**
     * EventQueue.getCurrentEvent is null off the event dispatch thread, so modifiers are 0 there
     * and for events that carry none.
     */
    private static int getCurrentEventModifiers() {
        int modifiers = 0;
        AWTEvent currentEvent = EventQueue.getCurrentEvent();
        if (currentEvent instanceof InputEvent) {
            modifiers = ((InputEvent)currentEvent).getModifiers();
        } else if (currentEvent instanceof ActionEvent) {
            modifiers = ((ActionEvent)currentEvent).getModifiers();
        }
        return modifiers;
    }

    /**
     * Events for a read-only pane return unconsumed; otherwise every event is consumed, including
     * kinds not handled here.
     */
    protected void processInputMethodEvent(InputMethodEvent evt) {
        if (!evt.isConsumed()) {
            if (!isEditable()) {
                return;
            }
            switch (evt.getID()) {
            case InputMethodEvent.INPUT_METHOD_TEXT_CHANGED:
                replaceInputMethodText(evt);
                // fall through: the caret is updated after the text
            case InputMethodEvent.CARET_POSITION_CHANGED:
                setInputMethodCaretPosition(evt);
            }

            evt.consume();
        }
    }

    /**
     * The handler is created once and listens to the document present at that first call; cleanup
     * removes it from the document current at cleanup time.
     */
    public InputMethodRequests getInputMethodRequests() {
        if (inputMethodRequestsHandler == null) {
            inputMethodRequestsHandler = new InputMethodRequestsHandler();
            Document doc = getDocument();
            if (doc != null) {
                doc.addDocumentListener((DocumentListener)inputMethodRequestsHandler);
            }
        }
        return inputMethodRequestsHandler;
    }

    public void addInputMethodListener(InputMethodListener l) {
        super.addInputMethodListener(l);
        if (l != null) {
            // With an input method listener registered, committed text is no
            // longer turned into synthesized key events.
            needToSendKeyTypedEvent = false;
            checkedInputOverride = true;
        }
    }

    private class InputMethodRequestsHandler implements InputMethodRequests, DocumentListener {

        /* --- begin InputMethodRequests methods ---*/

        public AttributedCharacterIterator cancelLatestCommittedText(AttributedCharacterIterator.Attribute[] attributes) {
        	// Only text committed since the last document change can be cancelled, since every
        	// change clears the record; the text is removed from the document and returned.
        	Document doc = getDocument();
        	if (doc != null && latestCommittedTextStart != null && latestCommittedTextLength != 0) {
                try {
                	int offset = latestCommittedTextStart.getOffset();
                	String latestCommittedText = doc.getText(offset, latestCommittedTextLength);
                	doc.remove(offset, latestCommittedTextLength);
                	return new AttributedString(latestCommittedText).getIterator();
                } catch (BadLocationException ble) {
                	Log.logException(ble);
                	return null;
                }
        	}
        	else {
        		return null;
        	}
        }

        /**
         * Indices count committed text only, as if the composed region were absent. Example:
         * document "abXYcd" with "XY" composed at 2; range 1..3 skips the composition and yields
         * "bc".
         */
        public AttributedCharacterIterator getCommittedText(int beginIndex, int endIndex, AttributedCharacterIterator.Attribute[] attributes) {
            int composedRegionStart = 0;
            int composedRegionEnd = 0;

            if (composedTextExists()) {
                composedRegionStart = composedTextStart.getOffset();
                composedRegionEnd = composedRegionStart + composedTextContent.length();
            }

            String committed;
            try {
                if (beginIndex < composedRegionStart) {
                    // assume endIndex < composedRegionStart
                    if (endIndex <= composedRegionStart) {
                        committed = getText(beginIndex, endIndex - beginIndex);
                    } else {
                        // assume composedRegionStart < endIndex
                        int firstPartLength = composedRegionStart - beginIndex;
                        committed = getText(beginIndex, firstPartLength)
                            + getText(composedRegionEnd, endIndex - beginIndex - firstPartLength);
                    }
                } else {
                    // assume composedRegionEnd <= beginIndex
                    committed = getText(beginIndex + (composedRegionEnd - composedRegionStart), endIndex - beginIndex);
                }
            }
            catch (BadLocationException e) {
                throw new IllegalArgumentException("Invalid range");
            }
            return new AttributedString(committed).getIterator();
        }

        /**
         * Document length minus the composed text; for "abXYcd" with "XY" composed this is 6 - 2 =
         * 4.
         */
        public int getCommittedTextLength() {
            Document doc = getDocument();

            int len = 0;
            if (doc != null) {
                len = doc.getLength();

                // substract the size of composed text
                if (composedTextContent != null) {
                    len -= composedTextContent.length();
                }
            }
            return len;
        }

        /**
         * Maps the caret to committed-text coordinates. With composition at 2..4: caret 1 gives 1,
         * caret 3 gives 2, caret 5 gives 3.
         */
        public int getInsertPositionOffset() {
            int composedTextIndex = 0;
            int composedTextLength = 0;

            if (composedTextExists()) {
                composedTextIndex = composedTextStart.getOffset();
                // Despite its name this holds the end offset of the composed region.
                composedTextLength = composedTextIndex + composedTextContent.length();
            }

            int caretIndex = getCaretPosition();
            if (caretIndex < composedTextIndex) {
                return caretIndex;
            } else if (caretIndex < composedTextLength) {
                return composedTextIndex;
            } else {
                return caretIndex - (composedTextLength - composedTextIndex);
            }
        }

        public TextHitInfo getLocationOffset(int x, int y) {
            /*
             * this method may be called outside of IM composition, if the input method
             * window overlaps the native window.
             */
            if (composedText == null) {
                return null;
            }

            // The input method passes screen coordinates; they are made relative to the component
            // before viewToModel.
            Point abs = getLocationOnScreen();
            abs.x = x - abs.x;
            abs.y = y - abs.y;
            int pos = viewToModel(abs);
            int composedIndex = composedTextStart.getOffset();

            // A hit exactly at the end of the composition still counts as inside it.
            if (pos < composedIndex || pos > composedIndex + composedTextContent.length()) {
                // x,y is outside of composed text
                return null;
            } else {
                return TextHitInfo.leading(pos - composedTextStart.getOffset());
            }
        }

        /**
         * The rectangle follows the caret position, in screen coordinates; when no location can be
         * found an empty rectangle at the origin is returned, never null.
         */
        public Rectangle getTextLocation(TextHitInfo offset) {
            Rectangle r;
            try {
                r = modelToView(getCaretPosition());
                if (r != null) {
                    Point p = getLocationOnScreen();
                    r.translate(p.x, p.y);
                }
            }
            catch (BadLocationException ble) {
                r = null;
            }
            if (r == null) {
                r = new Rectangle();
            }
            return r;
        }

        public AttributedCharacterIterator getSelectedText(AttributedCharacterIterator.Attribute[] attributes) {
            String selection = SyntaxTextPaneBase.this.getSelectedText();
            if (selection != null) {
                return new AttributedString(selection).getIterator();
            } else {
                return null;
            }
        }

        /* --- end InputMethodRequests methods ---*/

        /* --- begin DocumentListener methods ---*/

        public void changedUpdate(DocumentEvent e) {
        	// Any document change invalidates the latest committed text, so it can no longer be
        	// cancelled.
        	latestCommittedTextStart = null;
        	latestCommittedTextLength = 0;
        }

        public void insertUpdate(DocumentEvent e) {
        	latestCommittedTextStart = null;
        	latestCommittedTextLength = 0;
        }

        public void removeUpdate(DocumentEvent e) {
        	latestCommittedTextStart = null;
        	latestCommittedTextLength = 0;
        }

        /* --- end DocumentListener methods ---*/
    }

    private void replaceInputMethodText(InputMethodEvent evt) {
        int commitCount = evt.getCommittedCharacterCount();
        AttributedCharacterIterator text = evt.getText();
        Document doc = getDocument();

        // need to first remove the previous composed region if it exists
        if (composedTextExists()) {
            try {
                doc.remove(composedTextStart.getOffset(), composedTextContent.length());
            }
            catch (BadLocationException ignored) {
                // This really should not happen since we know that
                // the composed text exists and we are only removing
                // from the document model.
            }
            composedTextStart = null;
            composedText = null;
            composedTextContent = null;
        }

        if (text != null) {
            text.first();

            // insert newly committed text first, so we keep the order
            // and then follow up with the composed text if any

            int commitedTextStartPosition = 0;
            int commitedTextEndPosition = 0;

            if (commitCount > 0) {

            	// The dot before and after committing gives the committed range; for example dot
            	// 10 before and 13 after records 3 characters starting at offset 10.
            	commitedTextStartPosition = getCaret().getDot();
                char c = text.current();
                // With no input method listener, each committed character becomes a synthesized
                // KEY_TYPED event sent through processKeyEvent, so keymap bindings, incremental
                // search and post-key listeners see it like typed input.
                if (shouldSynthensizeKeyEvents()) {
                    while (commitCount > 0) {
                        KeyEvent inputKeyEvent = new KeyEvent(this, KeyEvent.KEY_TYPED, EventQueue.getMostRecentEventTime(), 0, KeyEvent.VK_UNDEFINED, c);
                        processKeyEvent(inputKeyEvent);
                        c = text.next();
                        commitCount--;
                    }
                } else {
                    // Otherwise the committed characters are gathered and applied as one keymap
                    // action.
                    StringBuffer buf = new StringBuffer();
                    while (commitCount > 0) {
                        buf.append(c);
                        c = text.next();
                        commitCount--;
                    }
                    // In a Swing text component, if commit text action is
                    // overrided, content's insertString method won't be called.
                    // As an input method can only insert text through insertString
                    // method, we can map commited text to corresponding Action object.
                    mapCommittedTextToAction(new String(buf));
                }

                commitedTextEndPosition = getCaret().getDot();
            }


            // After the commit loop the iterator sits on the first uncommitted character;
            // everything from there to the end is composed text, e.g. "abc" with 1 committed
            // leaves "bc" composed.
            int composedIndex = text.getIndex();
            if (composedIndex < text.getEndIndex()) {
                createComposedString(composedIndex, text);

                // create attribute set with the composed text stored
                SimpleAttributeSet attrset = new SimpleAttributeSet();
                attrset.addAttribute(StyleConstants.ComposedTextAttribute, composedText);
                try {
                	// The atomic lock opened here stays held for the whole composition and is
                	// released by endBlockEdit once the composed text is gone, so a composition
                	// undoes as one step; a lock already held is not taken again.
                	if (!((BaseDocument)getDocument()).isAtomicLock()) {
                        startBlockEdit();
                    }
                	// Any selection is removed before the composed text is inserted at the caret.
                	replaceSelection(null);

                    // The caret is expected to end just after the inserted text, so the start is
                    // worked back as dot minus length and kept as a Position that follows edits
                    // made before it.
                    doc.insertString(getCaret().getDot(), composedTextContent,
                                     attrset);

                    // We prevent the caret from straying into the composed
                    // text by remembering where it was.

                    composedTextStart
                        = doc.createPosition(getCaret().getDot() - composedTextContent.length());
                }
                catch (BadLocationException ignored) {
                    // This really should not happen since we go to a lot of
                    // trouble to make sure that the locations are valid.
                    composedTextStart = null;
                    composedText = null;
                    composedTextContent = null;
                }


            }

            // remember positions/backup plan of latest committed text
            if (commitedTextStartPosition != commitedTextEndPosition) {
            	try {
            		latestCommittedTextStart = doc.createPosition(commitedTextStartPosition);
            		latestCommittedTextLength = commitedTextEndPosition - commitedTextStartPosition;
            	} catch (BadLocationException ble) {
                	latestCommittedTextStart = null;
                	latestCommittedTextLength = 0;
            	}
            } else {
            	latestCommittedTextStart = null;
            	latestCommittedTextLength = 0;
            }

        }
    }

    private void createComposedString(int composedIndex, AttributedCharacterIterator text) {
        // Copies from composedIndex to the end, keeping both a plain copy and an attributed copy
        // of the composed text.
        char c = text.setIndex(composedIndex);
        StringBuffer composedText = new StringBuffer();
        while (c != CharacterIterator.DONE) {
            composedText.append(c);
            c = text.next();
        }
        composedTextContent = new String(composedText);
        this.composedText
            = new AttributedString(text, composedIndex, text.getEndIndex());
    }

    /**
     * Maps committed text to corresponding Action from current keymap.
     */
    private void mapCommittedTextToAction(String committedText) {
        Keymap map = getKeymap();
        if (map != null) {
            Action a = null;
            // A single character looks up the keystroke bound to it; longer text or an unbound
            // character goes to the keymap's default action, with the whole text as the action
            // command.
            if (committedText.length() == 1) {
                a = map.getAction(KeyStroke.getKeyStroke(committedText.charAt(0)));
            }

            if (a == null) {
                a = map.getDefaultAction();
            }

            if (a != null) {
                a.actionPerformed(new ActionEvent(this,
                                                  ActionEvent.ACTION_PERFORMED,
                                                  committedText,
                                                  EventQueue.getMostRecentEventTime(),
                                                  getCurrentEventModifiers()));
            }
        }
    }

    /**
     * Runs for both input method event kinds; while composing it swaps in a caret that keeps
     * clicks out of the composed text and restores the original once the composition is gone.
     */
    private void setInputMethodCaretPosition(InputMethodEvent evt) {
        MWDrawLayerFactory.JapaneseInputLayer layer = getJapaneseInputLayer();
        if (composedTextExists()) {
            // track original position
            int dot = composedTextStart.getOffset();

            //
            // Switch to custom caret used while composing.
            //
            if (!(getCaret() instanceof ComposedTextCaret)) {
                if (composedTextCaret == null) {
                    composedTextCaret = new ComposedTextCaret();
                }
                // The original caret is saved only on the first swap, so repeated events during
                // one composition keep the caret that must be restored.
                originalCaret = getCaret();
                exchangeCaret(originalCaret, composedTextCaret);
            }

            TextHitInfo caretPos = evt.getCaret();
            if (caretPos != null) {
                // The scrollpane may shift its visible area because of
                // how the composition changes, make sure the (overall)
                // current caret position is visible.

                int insertionIndex = caretPos.getInsertionIndex();
                // Dot is composition start plus insertion index, e.g. start 20 with index 3 gives
                // 23.
                dot += insertionIndex;

                // At index 0 the caret rectangle is shifted right toward the composition end,
                // capped at the component width, so the rest of the composition scrolls into view
                // too.
                if (insertionIndex == 0) {
                    try {
                        Rectangle r0 = modelToView(dot);
                        Rectangle r1 = modelToView(composedTextStart.getOffset()
                                                   + composedTextContent.length());
                        Rectangle bounds = getBounds();
                        r0.x += Math.min(r1.x - r0.x, bounds.width);
                        scrollRectToVisible(r0);
                    }
                    catch (BadLocationException ignored) {
                    }
                }

                // adjust paragraph attributes iterator to the latest position
                evt.getText().setIndex(caretPos.getInsertionIndex());
            }

            // see if we have a selection
            InputMethodHighlight highlight = (InputMethodHighlight) evt.getText().getAttribute(TextAttribute.INPUT_METHOD_HIGHLIGHT);
            if (highlight != null && highlight.isSelected()) {
                // Start of composition plus the run limit of the highlight attribute gives the
                // document offset where the highlighted run ends; it becomes the selection start
                // only when it lies after the dot and within the composition.
                int selFirst = evt.getText().getRunLimit(TextAttribute.INPUT_METHOD_HIGHLIGHT) + composedTextStart.getOffset();
                if (selFirst > dot && selFirst <= composedTextStart.getOffset() + composedTextContent.length()) {
                    getCaret().setDot(selFirst);
                    getCaret().moveDot(dot);
                } else {
                    getCaret().setDot(dot);
                }
            } else {
                getCaret().setDot(dot);
            }

            // The input layer draws over exactly the composed range.
            layer.setArea(composedTextStart.getOffset(), composedTextContent.length());
            //
            // Make sure the layer is enabled during editing.
            //
            if (!layer.isEnabled()) {
                layer.setEnabled(true);
            }

            try {
                Utilities.getEditorUI(this).repaintOffset(layer.getOffset());
            }
            catch (BadLocationException ignored) {
                // ignored since we're re-rendering a layer and the location
                // is known to be good
            }
        }
        else {
            if (getCaret() instanceof ComposedTextCaret) {
                // this is the first CARET_POSITION_CHANGED for removing the previous
                // composed text

                int dot = getCaret().getDot();
                // The dot is captured before the swap and reapplied to the restored caret.
                exchangeCaret(getCaret(), originalCaret);
                layer.setEnabled(false);
                getCaret().setDot(dot);
                // Releases the atomic lock taken when composed text was first inserted; this
                // branch runs only on the first caret event after the composition has been
                // removed.
                endBlockEdit();
                try {
                    Utilities.getEditorUI(this).repaintOffset(layer.getOffset());
                }
                catch (BadLocationException ignored) {
                    // ignored since we're re-rendering a layer and the location
                    // is known to be good
                }
            }
        }
    }

    /**
     * The new caret keeps the old blink rate and is shown only if the pane has focus.
     */
    private void exchangeCaret(Caret oldCaret, Caret newCaret) {
        int rate = oldCaret.getBlinkRate();
        setCaret(newCaret);
        getCaret().setBlinkRate(rate);
        getCaret().setVisible(hasFocus());
    }

    /*
     * Returns true if key events should be synthesized from committed text,
     * which is the case unless an input method listener has been added.
     */

    private boolean shouldSynthensizeKeyEvents() {
        // Decided once: key events are synthesized unless addInputMethodListener ran before the
        // first commit, which sets both flags.
        if (!checkedInputOverride) {
            checkedInputOverride = true;
            needToSendKeyTypedEvent = true;

        }
        return needToSendKeyTypedEvent;
    }

    /**
     * Composition exists exactly when its start position is set.
     */
    boolean composedTextExists() {
        return (composedTextStart != null);
    }

    /**
     * Follows the caret, so it can stay true briefly after the composed text is removed, until the
     * next caret event restores the original caret.
     */
    public boolean isComposing() {
        return (getCaret() instanceof ComposedTextCaret);
    }

    public JTextComponent getActiveTextComponent() {
        return (JTextComponent)this;
    }

    private class ComposedTextCaret extends MWCaret {

        public void mouseReleased(MouseEvent e) {
            if (positionCaret(e)) {
                super.mouseReleased(e);
            }
        }

        public void mousePressed(MouseEvent e) {
            if (positionCaret(e)) {
                super.mousePressed(e);
            }
        }

        /**
         * Attempts to reposition the caret.  Once the position is
         * determined we will ensure that the location is outside of
         * the composed text.
         *
         * @param e mouse event dispatched to the listener
         * @return if true the event will be passed thru.
         */
        protected boolean positionCaret(MouseEvent e) {
            // Clicks inside the composed text, end included, pass through; clicks outside end the
            // composition and move the caret later.
            SyntaxTextPaneBase c = (SyntaxTextPaneBase) this.component;
            int newPos = c.viewToModel(new Point(e.getX(), e.getY()));
            int composedIndex = c.composedTextStart.getOffset();
            if (newPos < composedIndex ||
                newPos > (composedIndex + composedTextContent.length())) {
                // move to a location outside of the composed text.
                try {
                    Document doc = c.getDocument();
                    // A Position keeps the target valid if ending the composition commits text
                    // before it.
                    Position pos = doc.createPosition(newPos);
                    InputContext ctx = c.getInputContext();
                    ctx.endComposition();
                    // The move runs after pending events so the input method can finish first;
                    // consuming the event keeps the normal caret from jumping now.
                    EventQueue.invokeLater(new DoSetCaretPosition(c, pos));

                    // prevent mouse event from getting thru as we will
                    // let the event synchronization set the caret to the
                    // location and let the composition within the async
                    // operation take place.
                    e.consume();
                }
                catch (BadLocationException ble) {
                    System.out.println(ble);
                    // If the position cannot be created the event is passed through unchanged.
                    return true;
                }
                // false tells the caller not to forward the mouse event.
                return false;
            }
            return true;
        }
    }

    /**
     * This is a runnable to reset the caret position in the event that
     * interaction with the component would require coming outside of
     * the placement and formatting of the composed text.  This is
     * placed in the AWT event queue to allow the IME to wrap-up what
     * it is doing before the input context is invalidated by changing
     * the caret position.
     */
    private class DoSetCaretPosition implements Runnable {
        JTextComponent host;
        Position newPos;

        DoSetCaretPosition(JTextComponent host, Position newPos) {
            this.host = host;
            this.newPos = newPos;
        }

        public void run() {
            host.setCaretPosition(newPos.getOffset());
        }
    }

    private MWDrawLayerFactory.JapaneseInputLayer getJapaneseInputLayer() {
        return (MWDrawLayerFactory.JapaneseInputLayer)Utilities.getEditorUI(this).findLayer("japanese-input-layer");
    }

    /**
     * Provides the parent component to be used in dialog positioning and display.
     *
     * @return Component in which any dialogs should be positioned and displayed in.
     */
    public Component getComponentForDialog() {
        return this;
    }

    /**
     * Gets the position of the end of the line containing a character offset.
     *
     * @param pos character offset on the line in question
     * @return the position of the end of a line
     * @throws BadLocationException when given index doesn't correspond to any line.
     */
    public int getLineEndFromPos(int pos) throws BadLocationException {
        return Utilities.getRowEnd((BaseDocument)getDocument(), pos);
    }

    public EditorUI getEditorUI() {
        return Utilities.getEditorUI(this);
    }

    /**
     * Sets whether the selection is rendered with in-focus colors regardless of focus.
     *
     * @param inFocus The focus for editor selection rendering
     */
    public void setSelFocusOverride(boolean inFocus) {
        ((MWCaret) getCaret()).setSelFocusOverride(inFocus);
    }

    /**
     * Receives key events after normal processing, never during incremental search; only typed and
     * pressed events are forwarded.
     */
    public interface PostKeyListener extends KeyListener {
    	void postKeyTyped(KeyEvent e);
    	void postKeyPressed(KeyEvent e);
    }

    private class ViewHierarchyChangeListenerImpl implements ViewHierarchyChangeListener{
        private STPBaseInterface iBaseSyntaxPane;

        private ViewHierarchyChangeListenerImpl(STPBaseInterface syntaxPane) {
            iBaseSyntaxPane = syntaxPane;
        }

        /**
         * Each listener gets a new event carrying this pane as source.
         */
        public void viewHierarchyChanged(ViewHierarchyChangeEvent evt) {
            if (fRegViewHierarchyChangeListeners != null && !fRegViewHierarchyChangeListeners.isEmpty()){
                for (Iterator it = fRegViewHierarchyChangeListeners.iterator(); it.hasNext();) {
                    ViewHierarchyChangeListener listener = (ViewHierarchyChangeListener)it.next();
                    listener.viewHierarchyChanged(new ViewHierarchyChangeEvent(iBaseSyntaxPane, evt.getChangeHint(), evt.getExtSource()));
                }
            }
        }
    }
}
