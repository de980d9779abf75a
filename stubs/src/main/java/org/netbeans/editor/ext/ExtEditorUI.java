/* Stand-in for the old editor library (org.netbeans.editor.ext): only the members this program calls. */
package org.netbeans.editor.ext;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

import org.netbeans.editor.BaseKit;
import org.netbeans.editor.EditorUI;
import org.netbeans.editor.SettingsUtil;
import org.netbeans.editor.Utilities;

/**
 * The EditorUI with tooltip support and a popup menu: on the popup trigger, while the kit's
 * "popup-menu-enabled" setting is on, the menu that the kit's build-popup-menu action builds shows
 * at the mouse.
 */
public class ExtEditorUI extends EditorUI {
    protected ToolTipSupport toolTipSupport;

    private final MouseListener fPopupListener = new MouseAdapter() {
        public void mousePressed(MouseEvent e) {
            showPopupMenu(e);
        }

        public void mouseReleased(MouseEvent e) {
            showPopupMenu(e);
        }
    };

    private void showPopupMenu(MouseEvent e) {
        JTextComponent c = getComponent();
        BaseKit kit = c == null ? null : Utilities.getKit(c);
        Action build = kit == null ? null : kit.getActionByName(ExtKit.buildPopupMenuAction);
        if (e.isPopupTrigger() && build instanceof ExtKit.BuildPopupMenuAction
                && SettingsUtil.getBoolean(kit.getClass(), "popup-menu-enabled", true)) {
            JPopupMenu menu = ((ExtKit.BuildPopupMenuAction) build).buildPopupMenu(c);
            if (menu != null && c.isShowing()) {
                menu.show(c, e.getX(), e.getY());
            }
        }
    }

    public ExtEditorUI() {
    }

    /** The completion of the component; none here. */
    public Completion getCompletion() {
        return null;
    }

    /** The tooltip support follows the mouse over the component. */
    @Override
    protected void installUI(JTextComponent c) {
        super.installUI(c);
        c.addMouseMotionListener(getToolTipSupport());
        c.addMouseListener(fPopupListener);
    }

    @Override
    protected void uninstallUI(JTextComponent c) {
        c.removeMouseMotionListener(getToolTipSupport());
        c.removeMouseListener(fPopupListener);
        super.uninstallUI(c);
    }

    public ToolTipSupport getToolTipSupport() {
        if (toolTipSupport == null) {
            toolTipSupport = new ToolTipSupport(this);
        }
        return toolTipSupport;
    }
}
