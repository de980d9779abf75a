/* Stand-in for the old editor library (org.netbeans.editor): only the members this program calls. */
package org.netbeans.editor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * What the library keeps for one text component: the look that its kit's settings give (colorings
 * by name), its extended component (scroll pane, line number gutter, status bar) and its popup
 * manager. An EditorUI made for a document alone serves printing, with the print colorings.
 */
public class EditorUI implements ChangeListener, SettingsChangeListener {
    private JTextComponent fComponent;
    private final BaseDocument fPrintDoc;
    private final boolean fPrinting;
    private final Object fComponentLock = new Object();
    private final PropertyChangeSupport fChanges = new PropertyChangeSupport(this);
    private JComponent fExtComponent;
    protected PopupManager popupManager;
    private StatusBar fStatusBar;
    private final java.util.Map<String, Object> fProperties = new java.util.HashMap<>();
    final DrawLayerList fLayers = new DrawLayerList();

    public EditorUI() {
        fPrintDoc = null;
        fPrinting = false;
    }

    /** An EditorUI for printing the document. */
    public EditorUI(BaseDocument printDoc, boolean usePrintColoringMap, boolean lineNumberEnabled) {
        fPrintDoc = printDoc;
        fPrinting = usePrintColoringMap;
    }

    public JTextComponent getComponent() {
        return fComponent;
    }

    public BaseDocument getDocument() {
        return fComponent != null ? Utilities.getDocument(fComponent) : fPrintDoc;
    }

    /**
     * Adds a draw layer that this UI keeps whatever document it shows, painted with the document's
     * own; false when it has one of that name.
     */
    public boolean addLayer(DrawLayer layer, int visibility) {
        return fLayers.add(layer, visibility);
    }

    /** The UI's layer of that name, else the document's. */
    public DrawLayer findLayer(String layerName) {
        DrawLayer layer = fLayers.find(layerName);
        return layer != null || getDocument() == null ? layer : getDocument().findLayer(layerName);
    }

    public DrawLayer removeLayer(String layerName) {
        return fLayers.remove(layerName);
    }

    protected Object getComponentLock() {
        return fComponentLock;
    }

    protected void installUI(JTextComponent c) {
        synchronized (fComponentLock) {
            fComponent = c;
        }
        Settings.addSettingsChangeListener(this);
        settingsChange(null);
    }

    protected void uninstallUI(JTextComponent c) {
        Settings.removeSettingsChangeListener(this);
        synchronized (fComponentLock) {
            fComponent = null;
            fExtComponent = null;
        }
    }

    /**
     * Told of each settings change while the UI is installed, and once as it is installed (with
     * null): the component takes the font and background of the default coloring, in which the
     * text is painted, and is painted again.
     */
    public void settingsChange(SettingsChangeEvent evt) {
        JTextComponent c = fComponent;
        if (c == null) {
            return;
        }
        Coloring dc = getDefaultColoring();
        if (dc != null && dc.getFont() != null && !dc.getFont().equals(c.getFont())) {
            c.setFont(dc.getFont());
        }
        if (dc != null && dc.getBackColor() != null) {
            c.setBackground(dc.getBackColor());
        }
        c.repaint();
    }

    /** The component's kit, else its document's. */
    private Class kitClass() {
        Class kit = fComponent != null ? Utilities.getKitClass(fComponent) : null;
        BaseDocument doc = getDocument();
        return kit != null ? kit : doc != null ? doc.getKitClass() : BaseKit.class;
    }

    /** The coloring the settings give the name: when printing, its print coloring, else the screen one. */
    public Coloring getColoring(String coloringName) {
        Coloring c = SettingsUtil.getColoring(kitClass(), coloringName, fPrinting);
        return c == null && fPrinting ? SettingsUtil.getColoring(kitClass(), coloringName, false) : c;
    }

    /** The screen (or, when printing, print) colorings of the kit, by name. */
    public java.util.Map getColoringMap() {
        return SettingsUtil.getColoringMap(kitClass(), fPrinting, true);
    }

    public Coloring getDefaultColoring() {
        return getColoring(SettingsNames.DEFAULT_COLORING);
    }

    private java.awt.FontMetrics metrics() {
        Coloring c = getDefaultColoring();
        java.awt.Font f = c != null && c.getFont() != null ? c.getFont() : fComponent.getFont();
        return fComponent.getFontMetrics(f);
    }

    public int getLineHeight() {
        return metrics().getHeight();
    }

    public int getLineAscent() {
        return metrics().getAscent();
    }

    public Object getProperty(String key) {
        return fProperties.get(key);
    }

    /** Sets a property of the UI and tells the listeners of that property. */
    public void putProperty(String key, Object value) {
        Object old = fProperties.put(key, value);
        firePropertyChange(key, old, value);
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener l) {
        fChanges.addPropertyChangeListener(propertyName, l);
    }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener l) {
        fChanges.removePropertyChangeListener(propertyName, l);
    }

    /** Repaints the line that holds the offset. */
    public void repaintOffset(int pos) throws BadLocationException {
        Rectangle r = fComponent.modelToView(pos);
        if (r != null) {
            fComponent.repaint(0, r.y, fComponent.getWidth(), r.height);
        }
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        fChanges.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        fChanges.removePropertyChangeListener(l);
    }

    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        fChanges.firePropertyChange(propertyName, oldValue, newValue);
    }

    /** The component with its scroll pane, line number gutter and (when visible) status bar. */
    public JComponent getExtComponent() {
        if (fExtComponent == null && fComponent != null) {
            fExtComponent = createExtComponent();
        }
        return fExtComponent;
    }

    protected JComponent createExtComponent() {
        JPanel panel = new JPanel(new BorderLayout());
        JScrollPane scroll = new JScrollPane(fComponent);
        GlyphGutter gutter = new GlyphGutter(this);
        gutter.setVisible(AnnotationTypes.getTypes().isShowGlyphGutter());
        scroll.setRowHeaderView(gutter);
        scroll.getViewport().addChangeListener(this);
        panel.add(scroll, BorderLayout.CENTER);
        if (SettingsUtil.getBoolean(kitClass(), "status-bar-visible", false)) {
            panel.add(getStatusBar().getPanel(), BorderLayout.SOUTH);
        }
        return panel;
    }

    public StatusBar getStatusBar() {
        if (fStatusBar == null) {
            fStatusBar = new StatusBar(this);
        }
        return fStatusBar;
    }

    public PopupManager getPopupManager() {
        if (popupManager == null && fComponent != null) {
            popupManager = new PopupManager(fComponent);
        }
        return popupManager;
    }

    /** The viewport the component is shown in, or null. */
    public JViewport getParentViewport() {
        Component p = fComponent == null ? null : fComponent.getParent();
        return p instanceof JViewport ? (JViewport) p : null;
    }

    /** The part of the component that shows. */
    public Rectangle getExtentBounds() {
        JViewport vp = getParentViewport();
        return vp != null ? vp.getViewRect() : fComponent.getVisibleRect();
    }

    /** The part of the component that shows, put into the rectangle. */
    public Rectangle getExtentBounds(Rectangle r) {
        r.setBounds(getExtentBounds());
        return r;
    }

    /** Scrolls the view so that its top left is the given point. */
    protected void setExtentPosition(int x, int y) {
        JViewport vp = getParentViewport();
        if (vp != null) {
            vp.setViewPosition(new java.awt.Point(Math.max(x, 0), Math.max(y, 0)));
        }
    }

    /** Scrolls so that the caret's line stands the given percent from the top of the view. */
    public void adjustWindow(int percentFromWindowTop) {
        try {
            Rectangle caret = fComponent.modelToView(fComponent.getCaretPosition());
            Rectangle extent = getExtentBounds();
            if (caret != null && extent != null) {
                setExtentPosition(extent.x, caret.y - extent.height * percentFromWindowTop / 100);
            }
        } catch (BadLocationException e) {
            // the caret is always in the document
        }
    }

    /** Hears of viewport changes. */
    public void stateChanged(ChangeEvent evt) {
        SwingUtilities.invokeLater(() -> {
            if (fExtComponent != null) {
                fExtComponent.repaint();
            }
        });
    }
}
