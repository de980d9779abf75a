/* Stand-in for the old editor library (org.netbeans.editor): only the members this program calls. */
package org.netbeans.editor;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;

/** The places the caret jumped from, over all components, for going back to them. */
public class JumpList {
    private static final int MAX = 50;
    private static final List<Object[]> ENTRIES = new ArrayList<>();

    private JumpList() {
    }

    /** Records the component's caret position, unless it is the last one recorded. */
    public static synchronized void checkAddEntry(JTextComponent c) {
        int dot = c.getCaretPosition();
        if (!ENTRIES.isEmpty()) {
            Object[] last = ENTRIES.get(ENTRIES.size() - 1);
            if (last[0] == c && ((Position) last[1]).getOffset() == dot) {
                return;
            }
        }
        try {
            ENTRIES.add(new Object[] {c, c.getDocument().createPosition(dot)});
        } catch (BadLocationException e) {
            return;
        }
        if (ENTRIES.size() > MAX) {
            ENTRIES.remove(0);
        }
    }

    /** Forgets the component's entries. */
    public static synchronized void removeEntries(JTextComponent c) {
        ENTRIES.removeIf(e -> e[0] == c);
    }
}
