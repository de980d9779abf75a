package com.mathworks.widgets.incSearch;

import com.mathworks.widgets.SyntaxTextPaneUtilities;
import com.mathworks.widgets.text.STPIncSearch;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.MessageFormat;
import java.util.Observable;
import java.util.Observer;

/**
 * Emacs-style incremental search: each typed character extends the searched text and selects its
 * nearest occurrence; Ctrl+S and Ctrl+R step to the next match forward or backward (from the other
 * end once the search fails); Backspace drops the last character; Enter or Escape ends the search
 * at the match, Ctrl+G ends it where it started; a click or the loss of focus ends it too.
 * Observers are told the status line after each step (null when the search ends).
 */
public class IncSearch extends Observable implements KeyListener, FocusListener, MouseListener {
    private final STPIncSearch fTarget;
    private final boolean fIgnoreCase;
    private final StringBuilder fText = new StringBuilder();
    private boolean fForward;
    private boolean fFailing;
    private int fMatch;

    public IncSearch(STPIncSearch target, boolean ignoreCase) {
        fTarget = target;
        fIgnoreCase = ignoreCase;
    }

    /** Starts a new search, forward when true, from the selection the target remembers. */
    public void initIncSearch(boolean forward) {
        fForward = forward;
        fFailing = false;
        fText.setLength(0);
        fMatch = fTarget.getStartOffset();
        tell(status());
    }

    public void removeObserver(Observer observer) {
        deleteObserver(observer);
    }

    /** Ends the search; when revert, the selection goes back to where it started. */
    public void searchDone(boolean revert) {
        fTarget.searchDone(revert);
        tell(null);
    }

    /** Also handles the typed events of characters that need AltGr. */
    public void keyPressed(KeyEvent e) {
        int code = e.getKeyCode();
        boolean ctrl = e.isControlDown() && !e.isAltGraphDown();
        if (e.getID() == KeyEvent.KEY_PRESSED && (code == KeyEvent.VK_SHIFT || code == KeyEvent.VK_CONTROL
            || code == KeyEvent.VK_ALT || code == KeyEvent.VK_META || code == KeyEvent.VK_ALT_GRAPH)) {
            return;
        }
        if (ctrl && (code == KeyEvent.VK_S || code == KeyEvent.VK_R)) {
            next(code == KeyEvent.VK_S);
        } else if (ctrl && code == KeyEvent.VK_G) {
            searchDone(true);
        } else if (code == KeyEvent.VK_ENTER || code == KeyEvent.VK_ESCAPE) {
            searchDone(false);
        } else if (code == KeyEvent.VK_BACK_SPACE) {
            if (fText.length() > 0) {
                fText.setLength(fText.length() - 1);
            }
            fMatch = fTarget.getStartOffset();
            search(fMatch);
        } else if (!ctrl && !e.isAltDown() && !e.isMetaDown() && e.getKeyChar() != KeyEvent.CHAR_UNDEFINED
            && !Character.isISOControl(e.getKeyChar())) {
            fText.append(e.getKeyChar());
            search(fMatch);
        } else {
            // Any other key ends the search and then does its usual work.
            searchDone(false);
            return;
        }
        e.consume();
    }

    public void keyTyped(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
    }

    public void focusGained(FocusEvent e) {
    }

    public void focusLost(FocusEvent e) {
        searchDone(false);
    }

    public void mousePressed(MouseEvent e) {
        searchDone(false);
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    private void next(boolean forward) {
        int from;
        if (fFailing && forward == fForward) {
            from = forward ? 0 : Integer.MAX_VALUE;
        } else {
            from = forward ? fMatch + 1 : fMatch - 1;
        }
        fForward = forward;
        search(from);
    }

    private void search(int from) {
        if (fText.length() == 0) {
            fFailing = false;
            tell(status());
            return;
        }
        int found = fTarget.find(fText.toString(), from, fForward, fIgnoreCase);
        fFailing = found < 0;
        if (!fFailing) {
            fMatch = found;
            fTarget.select(found, found + fText.length());
        }
        tell(status());
    }

    private String status() {
        String key = fFailing ? "incsearch.failing" : fForward ? "incsearch.forward" : "incsearch.backward";
        return MessageFormat.format(SyntaxTextPaneUtilities.intlString(key), fText.toString());
    }

    private void tell(String status) {
        setChanged();
        notifyObservers(status);
    }
}
