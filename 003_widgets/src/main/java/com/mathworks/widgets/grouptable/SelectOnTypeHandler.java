package com.mathworks.widgets.grouptable;

import com.mathworks.util.Converter;
import com.mathworks.util.Holder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Implements the basic select-on-type logic in Attribute Tables. In particular the logic that
 * allows repeated hits for selecting rows with the same first character, or rapid hits on 
 * sequential characters that match partial names.
 *
 * @param <T> The object type in the table to which this action is bound.
 */
public final class SelectOnTypeHandler<T>
{
    private final GroupingTable<T> fTable;
    private final KeyListener fKeyListener;
    private final ListSelectionListener fSelectionListener;
    private final Converter<T, String> fItemConverter;

    private Timer fTimer;
    /**
     * True while this handler changes the selection, so its own selection events do not clear the
     * typed prefix.
     */
    private boolean fSuppressResetOnSelection;

    // Accumulates characters entered in quick succession.
    private final StringBuffer fState = new StringBuffer();

    /**
     * Create the select-on-type handler and attach it to a table. 
     * @param table Table to attach to.
     * @param itemConverter Converter to extract a plain text string from a table row datum; it is
     * not called for empty rows or Groups.
     */
    public SelectOnTypeHandler(final GroupingTable<T> table,
                               final Converter<T, String> itemConverter) {
        fTable = table;
        fItemConverter = itemConverter;
        fKeyListener = new KeyAdapter() {
            @Override
            public void keyTyped(final KeyEvent e) {
                // Keystrokes with Alt or Ctrl held, and numpad + or -, are not treated as typing.
                if (!e.isAltDown() && !e.isControlDown()
                    && (e.getKeyLocation() != KeyEvent.KEY_LOCATION_NUMPAD
                        || (e.getKeyChar() != '+' && e.getKeyChar() != '-'))) {
                    process(e.getKeyChar());
                }
            }
        };

        // Any change not caused by activity internal to this handler resets quick-type state.
        fSelectionListener = new ListSelectionListener() {
            public void valueChanged(final ListSelectionEvent e) {
                if (!fSuppressResetOnSelection) {
                    fState.setLength(0);
                }
            }
        };

        fTable.addKeyListener(fKeyListener);
        fTable.getSelectionModel().addListSelectionListener(fSelectionListener);
    }

    /**
     * Detach the handler from the table.
     */
    public void destroy() {
        fTable.removeKeyListener(fKeyListener);
        fTable.getSelectionModel().removeListSelectionListener(fSelectionListener);
    }

    private void process(final char ch) {
        if (fTimer != null) {
            fTimer.stop();
        }

        fSuppressResetOnSelection = true;

        // If nothing matches, the prefix and the selection are left unchanged.
        final int target = findRow(ch);
        if (target != -1) {
            fState.append(ch);
            fTable.getSelectionModel().clearSelection();
            fTable.getSelectionModel().addSelectionInterval(target, target);
            fTable.scrollRectToVisible(fTable.getCellRect(target, 0, true));
            final Holder timer = new Holder();
            // A pause of 1200 ms clears the prefix. The Holder lets the listener check that it is
            // still the current timer, so an older timer cannot clear a newer prefix.
            timer.set(new Timer(1200, new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    if (fTimer == timer.get()) {
                        fState.setLength(0);
                    }
                }
            }));
            fTimer = (Timer) timer.get();
            fTimer.setRepeats(false);
            fTimer.start();
        } else {
            fTimer = null;
        }

        // Re-enable resetting only after the selection events caused here have been handled.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                fSuppressResetOnSelection = false;
            }
        });
    }

    private int findRow(final char ch) {
        // With a prefix built up, the search starts at the selected row so it can stay selected as
        // the prefix grows; with no prefix it starts at row 0.
        final int fixedFrom = fState.length() > 0 ? fTable.getSelectedRow() : 0;
        for (int i = fixedFrom; i < fTable.getRowCount(); ++i) {
            if (isPossibleTargetRow(i)
                && fItemConverter.convert(fTable.getItem(i)).toUpperCase()
                .startsWith((fState.toString() + ch).toUpperCase())) {
                return i;
            }
        }
        // The search wraps around to the rows above the start point.
        for (int i = 0; i < fixedFrom; ++i) {
            if (isPossibleTargetRow(i)
                && fItemConverter.convert(fTable.getItem(i)).toUpperCase()
                .startsWith((fState.toString() + ch).toUpperCase())) {
                return i;
            }
        }
        // With no prefix, the single-character search below would only repeat the one above.
        if (fState.length() == 0) {
            return -1;
        }
        // This fallback starts past the current row and begins a new prefix. For rows Alpha and
        // Apple with Alpha selected by 'a', a second 'a' matches nothing for "aa" and moves to
        // Apple.
        for (int i = fixedFrom + 1; i < fTable.getRowCount(); ++i) {
            if (isPossibleTargetRow(i)
                && fItemConverter.convert(fTable.getItem(i)).toUpperCase()
                .startsWith(String.valueOf(ch).toUpperCase())) {
                fState.setLength(0);
                return i;
            }
        }
        for (int i = 0; i < fixedFrom; ++i) {
            if (isPossibleTargetRow(i)
                && fItemConverter.convert(fTable.getItem(i)).toUpperCase()
                .startsWith(String.valueOf(ch).toUpperCase())) {
                fState.setLength(0);
                return i;
            }
        }
        return -1;
    }

    private boolean isPossibleTargetRow(final int row) {
        // Empty rows and Groups are never selected by typing, and the converter is never called
        // for them.
        return fTable.getItem(row) != null && !(fTable.getItem(row) instanceof Group);
    }
}
