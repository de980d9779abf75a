/*
 * Shows a real GroupingTable of three File items in a scroll pane and drives it on the event
 * thread. Header clicks sort the rows, grouping through BY_TYPE adds group rows that expand and
 * collapse, and transactions add and remove items. Clipboard actions and drags go through the send
 * and receive handlers, and selection helpers, hidden columns and an in-cell rename editor are
 * covered too. rows turns the visible rows into text for list comparisons. robotDrag moves the
 * real mouse through java.awt.Robot, so those tests need a screen that accepts synthetic input.
 */
package com.mathworks.widgets.grouptable;

import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.util.Converter;
import com.mathworks.widgets.Gui;
import com.mathworks.widgets.grouptable.transfer.ReceiveHandler;
import com.mathworks.widgets.grouptable.transfer.SendHandler;
import com.mathworks.widgets.grouptable.transfer.Transfer;

import org.junit.Test;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.JTableHeader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GroupingTableTest {
    /** The host's items: files with a type and a size. */
    static final class File {
        final String fName;
        final String fType;
        final int fSize;

        File(String name, String type, int size) {
            fName = name;
            fType = type;
            fSize = size;
        }

        @Override
        public boolean equals(Object o) {
            // Equality and hash use only the name, so an item from getSelectedItems equals the
            // constant with the same name.
            return o instanceof File && ((File) o).fName.equals(fName);
        }

        @Override
        public int hashCode() {
            return fName.hashCode();
        }
    }

    static final GroupingMode<File> BY_TYPE = new GroupingMode<File>() {
        public String getKey() { return "type"; }
        public String getName() { return "Type"; }
        public List<Group<File>> getGroups(List<File> items) {
            // generateDirectGrouping keys each file by its type; with these items the rows show
            // one group each for M and Text.
            return GroupingTableUtils.generateDirectGrouping(items, file -> file.fType);
        }
    };

    static final Converter<File, String> NAME = file -> file.fName;
    static final GroupingTableColumn<File> NAME_COLUMN = new GroupingTableColumn<>("name", "Name", false, NAME);
    /**
     * TYPE_COLUMN passes BY_TYPE as its last argument, and the test later groups this column by
     * that mode.
     */
    @SuppressWarnings("unchecked")
    static final GroupingTableColumn<File> TYPE_COLUMN = new GroupingTableColumn<>("type", "Type", true, String.class, null,
            file -> file.fType, null, null, BY_TYPE);
    /**
     * The comparator orders by the int size, so ascending gives b.txt (10), c.m (20), a.m (30).
     */
    static final GroupingTableColumn<File> SIZE_COLUMN = new GroupingTableColumn<>("size", "Size", true, Integer.class, null,
            file -> file.fSize, null, Comparator.comparingInt(file -> file.fSize));

    /**
     * Sizes are chosen so that the size order differs from the name order.
     */
    static final File A = new File("a.m", "M", 30);
    static final File B = new File("b.txt", "Text", 10);
    static final File C = new File("c.m", "M", 20);

    static GroupingTable<File> showTable() throws Exception {
        GroupingTable<File> table = Gui.onEdt(() -> new GroupingTable<>(new GroupingTableModel<>(
                new GroupingTableConfiguration<>(Arrays.asList(NAME_COLUMN, TYPE_COLUMN, SIZE_COLUMN)))));
        Gui.show(new JScrollPane(table));
        // The three items go in through one ADD transaction after the table is on screen.
        apply(table, GroupingTableTransaction.Type.ADD, A, B, C);
        return table;
    }

    static void apply(GroupingTable<File> table, GroupingTableTransaction.Type type, File... files) throws Exception {
        GroupingTableTransaction<File> transaction = new GroupingTableTransaction<>();
        for (File file : files) {
            transaction.add(type, file);
        }
        // The transaction is applied on the event thread, and flushing then lets the updates it
        // queued run before rows are read.
        Gui.onEdt(() -> table.getGroupingModel().applyTransactionImmediately(transaction));
        Gui.flush();
    }

    /** The table's rows as text: a group as [name], an item by its name, indented by its level. */
    static List<String> rows(GroupingTable<File> table) throws Exception {
        return Gui.onEdt(() -> {
            List<String> rows = new ArrayList<>();
            for (int i = 0; i < table.getRowCount(); i++) {
                GroupingTableRow<File> row = table.getRowAt(i);
                // Each level adds two spaces: a top-level group appears as "[M]" and an item
                // inside it as "  a.m".
                rows.add("  ".repeat(row.getLevel()) + (row.getGroup() != null ? "[" + row.getGroup().getName() + "]" : row.getItem().fName));
            }
            return rows;
        });
    }

    static void clickHeader(JTableHeader header, int column) {
        Rectangle r = header.getHeaderRect(column);
        // A single BUTTON1 click five pixels inside the column's header cell is dispatched
        // directly to the header.
        header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                                            r.x + 5, r.y + 5, 1, false, MouseEvent.BUTTON1));
    }

    static void paint(GroupingTable<File> table) throws Exception {
        // Paints into an offscreen image so the renderers run. Math.max keeps the height at least
        // 1, because BufferedImage rejects a zero height.
        Gui.onEdt(() -> table.paint(new BufferedImage(table.getWidth(), Math.max(1, table.getHeight()), BufferedImage.TYPE_INT_RGB).getGraphics()));
    }

    @Test
    public void groupsSortsAndUpdatesItsRows() throws Exception {
        GroupingTable<File> table = showTable();
        assertEquals(Arrays.asList("a.m", "b.txt", "c.m"), rows(table));
        assertEquals(3, (int) Gui.onEdt(() -> table.getColumnCount()));

        // Clicking the Size header once sorts ascending by size; a second click reverses to a.m,
        // c.m, b.txt, and the table then reports direction 1.
        Gui.onEdt(() -> clickHeader(table.getTableHeader(), 2));
        assertEquals(Arrays.asList("b.txt", "c.m", "a.m"), rows(table));
        Gui.onEdt(() -> clickHeader(table.getTableHeader(), 2));
        assertEquals(Arrays.asList("a.m", "c.m", "b.txt"), rows(table));
        assertEquals(1, (int) Gui.onEdt(() -> table.getSortDirection()));

        Gui.onEdt(() -> table.getConfiguration().setGroupMode(TYPE_COLUMN, BY_TYPE));
        Gui.flush();
        Gui.flush();
        assertEquals(Arrays.asList("[M]", "[Text]"), rows(table));
        // Expanding the M group lists its items in the current descending size order: a.m (30)
        // before c.m (20).
        Gui.onEdt(() -> table.expandRow(0, true));
        assertEquals(Arrays.asList("[M]", "  a.m", "  c.m", "[Text]"), rows(table));
        // A freshly built Group named M is reported as expanded.
        assertTrue(table.getConfiguration().isGroupExpanded(new Group<File>("M", "M", null)));
        paint(table);

        apply(table, GroupingTableTransaction.Type.ADD, new File("d.txt", "Text", 5));
        apply(table, GroupingTableTransaction.Type.REMOVE, B);
        Gui.onEdt(() -> table.expandFirstLevel());
        // After d.txt is added and b.txt removed, the Text group holds only d.txt, and
        // expandFirstLevel opens both groups.
        assertEquals(Arrays.asList("[M]", "  a.m", "  c.m", "[Text]", "  d.txt"), rows(table));
        Gui.onEdt(() -> table.getConfiguration().collapseAllGroups());
        Gui.flush();
        assertEquals(Arrays.asList("[M]", "[Text]"), rows(table));

        Gui.onEdt(() -> table.getConfiguration().setColumnVisible(TYPE_COLUMN, false));
        // Hiding the type column leaves two columns, and Size moves to view index 1.
        assertEquals(2, (int) Gui.onEdt(() -> table.getColumnCount()));
        assertEquals("Size", Gui.onEdt(() -> table.getColumnName(1)));
        paint(table);

        Gui.onEdt(() -> table.getConfiguration().ungroup());
        Gui.flush();
        Gui.flush();
        // Ungrouping gives a flat list that is still sorted by descending size: a.m (30), c.m
        // (20), d.txt (5), with no group rows left.
        assertEquals(Arrays.asList("a.m", "c.m", "d.txt"), rows(table));
        assertTrue(Gui.onEdt(() -> table.getGroupingModel().getGroupRows().isEmpty()));
    }

    @Test
    public void copiesCutsAndPastesThroughItsHandlers() throws Exception {
        GroupingTable<File> table = showTable();
        List<String> log = new ArrayList<>();
        // Logs whether it wraps for a cut (remove) or a copy, and carries the first item's name as
        // a string.
        table.addSendHandler(new SendHandler<File>() {
            public boolean accept(List<File> items) { return true; }
            public boolean supportsCopy() { return true; }
            public boolean supportsMove() { return true; }
            public boolean moveByDefault() { return false; }
            public Transferable wrap(GroupingTable<File> t, List<File> items, boolean remove) {
                log.add((remove ? "wrap to remove " : "wrap to keep ") + items.get(0).fName);
                return new StringSelection(items.get(0).fName);
            }
        });
        // Accepts any transfer that offers a string and logs a move or a copy onto the target
        // item.
        table.addReceiveHandler(new ReceiveHandler<File>() {
            public boolean accept(File target, Transfer transfer, boolean shouldSelectOnAccept) {
                return transfer.isDataFlavorAvailable(DataFlavor.stringFlavor);
            }
            public Status transfer(GroupingTable<File> t, File target, Transfer transfer, boolean remove, boolean forced) {
                log.add((remove ? "move " : "copy ") + transfer.getTransferData(DataFlavor.stringFlavor) + " to " + target.fName);
                return new Status() {
                    public String getLabel() { return null; }
                    public boolean isHeavy() { return false; }
                    public void addCompletionOrCancellationRunnable(Runnable runnable) { }
                };
            }
            public boolean shouldForceCopy(Transfer transfer) { return false; }
        });
        // With no row selected, copy is unavailable.
        assertFalse(Gui.onEdt(() -> table.canCopy()));
        Gui.onEdt(() -> table.getSelectionModel().setSelectionInterval(0, 0));
        assertTrue(Gui.onEdt(() -> table.canCopy() && table.canCut()));
        Gui.onEdt(() -> table.copy());
        assertTrue(Gui.onEdt(() -> table.canPaste()));
        Gui.onEdt(() -> table.getSelectionModel().setSelectionInterval(2, 2));
        Gui.onEdt(() -> table.paste());
        Gui.onEdt(() -> table.cut());
        Gui.onEdt(() -> table.paste());
        // a.m is copied and pasted onto c.m at row 2. Then c.m is cut while selected and pasted
        // onto itself, which the receiver sees as a move.
        assertEquals(Arrays.asList("wrap to keep a.m", "copy a.m to c.m", "wrap to remove c.m", "move c.m to c.m"), log);

        // A plain drag of a.m onto c.m: the sender does not move by default, so the items are copied.
        log.clear();
        Gui.onEdt(() -> table.getSelectionModel().setSelectionInterval(0, 0));
        // The drag goes from row 0 to row 2 with no key held, 25 pixels from the left edge.
        robotDrag(table, 0, 2, 0, 25);
        assertEquals(Arrays.asList("wrap to keep a.m", "copy a.m to c.m"), log);
    }

    /**
     * Drags with the real mouse, a modifier key held, from one row to another: x is the distance
     * from the row's left edge, or from its right edge when negative.
     */
    static void robotDrag(JTable table, int fromRow, int toRow, int modifierKey, int x) throws Exception {
        // Screen points at the vertical middle of the source and target rows, both at the same x.
        // from covers the whole row, so x = -5 gives from.width - 5, just inside the row's right
        // edge.
        Point[] ends = Gui.onEdt(() -> {
            Point origin = table.getLocationOnScreen();
            Rectangle from = table.getCellRect(fromRow, 0, true).union(table.getCellRect(fromRow, table.getColumnCount() - 1, true));
            Rectangle to = table.getCellRect(toRow, 0, true);
            int left = origin.x + (x < 0 ? from.width + x : x);
            return new Point[]{new Point(left, origin.y + from.y + from.height / 2), new Point(left, origin.y + to.y + to.height / 2)};
        });
        Robot robot = new Robot();
        // autoDelay waits 30 ms after each Robot event, and the move is split into ten steps so
        // the table receives a series of drag events instead of one jump.
        robot.setAutoDelay(30);
        robot.mouseMove(ends[0].x, ends[0].y);
        if (modifierKey != 0) {
            // The modifier is held from before the press until after the release, so the whole
            // gesture sees it.
            robot.keyPress(modifierKey);
        }
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        for (int i = 1; i <= 10; i++) {
            robot.mouseMove(ends[0].x, ends[0].y + (ends[1].y - ends[0].y) * i / 10);
        }
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        if (modifierKey != 0) {
            robot.keyRelease(modifierKey);
        }
        // Waits for the queued input, gives the drop time to finish, then flushes before the
        // caller checks results.
        robot.waitForIdle();
        Thread.sleep(200);
        Gui.flush();
    }

    static void mouse(JTable table, int id, int button, Point p) {
        // The modifier mask matches the button, BUTTON3 or otherwise BUTTON1, with a click count
        // of one.
        table.dispatchEvent(new MouseEvent(table, id, System.currentTimeMillis(),
                button == MouseEvent.BUTTON3 ? MouseEvent.BUTTON3_DOWN_MASK : MouseEvent.BUTTON1_DOWN_MASK,
                p.x, p.y, 1, false, button));
    }

    @Test
    public void selectsRowsByTypingRightClickingAndDraggingABox() throws Exception {
        GroupingTable<File> table = showTable();
        // The handler attaches itself when constructed and matches typed text against NAME. Typing
        // "c" selects c.m, and then "b" replaces that selection with b.txt.
        new SelectOnTypeHandler<>(table, NAME);
        Gui.type(table, "c");
        assertEquals(Arrays.asList(C), Gui.onEdt(() -> table.getSelectedItems()));
        Gui.type(table, "b");
        assertEquals(Arrays.asList(B), Gui.onEdt(() -> table.getSelectedItems()));

        // A plain four-row JTable shows that these handlers also work on an ordinary JTable.
        JTable plain = Gui.onEdt(() -> new JTable(new Object[][]{{"x"}, {"y"}, {"z"}, {"w"}}, new Object[]{"Name"}));
        Gui.show(new JScrollPane(plain));
        new RightClickSelectionHandler(plain);
        Gui.onEdt(() -> mouse(plain, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3, new Point(3, plain.getCellRect(1, 0, true).y + 3)));
        assertEquals(1, (int) Gui.onEdt(() -> plain.getSelectedRow()));
        // A right press below the last row clears the selection.
        Gui.onEdt(() -> mouse(plain, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3, new Point(3, plain.getHeight() + 20)));
        assertEquals(-1, (int) Gui.onEdt(() -> plain.getSelectedRow()));

        DragToSelectHandler boxes = Gui.onEdt(() -> new DragToSelectHandler(plain));
        Gui.onEdt(() -> {
            int right = plain.getWidth() - 3;
            // Per these assertions, a box drag does not start 3 pixels from the left edge but does
            // start 3 pixels from the right edge. Dragging to row 2 selects rows 0 to 2.
            assertFalse(boxes.startDragging(new Point(3, plain.getCellRect(0, 0, true).y + 3), false, false));
            assertTrue(boxes.startDragging(new Point(right, plain.getCellRect(0, 0, true).y + 3), false, false));
            boxes.drag(new Point(right - 50, plain.getCellRect(2, 0, true).y + 3));
            assertTrue(boxes.isSelecting());
        });
        assertEquals(Arrays.asList(0, 1, 2), Gui.onEdt(() -> Arrays.asList(plain.getSelectedRows()[0], plain.getSelectedRows()[1], plain.getSelectedRows()[2])));
        // A dispatched left-button release ends the box selection.
        Gui.onEdt(() -> mouse(plain, MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON1, new Point(3, 3)));
        assertFalse(Gui.onEdt(() -> boxes.isSelecting()));
    }

    @Test
    public void rightClickOnAValueSelectsItsRowAndModifierBoxDragsExtendOrToggle() throws Exception {
        GroupingTable<File> table = showTable();
        new RightClickSelectionHandler(table);
        Gui.onEdt(() -> {
            Rectangle type = table.getCellRect(2, 1, true);
            // A right press on C's type cell (row 2, column 1) selects C alone.
            mouse(table, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3, new Point(type.x + 5, type.y + type.height / 2));
        });
        assertEquals(Arrays.asList(C), Gui.onEdt(() -> table.getSelectedItems()));

        // Box drags in the empty right part of the rows: Shift adds the rows the box covers,
        // Control toggles them.
        Gui.onEdt(() -> table.getSelectionModel().setSelectionInterval(1, 1));
        // x = -5 starts the drag at the right end of the rows. With b.txt selected, Shift adds all
        // three rows, while Control toggles them, turning a.m and c.m on and b.txt off.
        robotDrag(table, 0, 2, KeyEvent.VK_SHIFT, -5);
        assertEquals(Arrays.asList(A, B, C), Gui.onEdt(() -> table.getSelectedItems()));
        Gui.onEdt(() -> table.getSelectionModel().setSelectionInterval(1, 1));
        robotDrag(table, 0, 2, KeyEvent.VK_CONTROL, -5);
        assertEquals(Arrays.asList(A, C), Gui.onEdt(() -> table.getSelectedItems()));
    }

    @Test
    public void theFirstColumnOfAPairIsRenamedByTypingInItsEditor() throws Exception {
        List<String> renames = new ArrayList<>();
        // The editor is a DefaultCellEditor over a JTextField, and edit records the old name with
        // the new text.
        GroupingTableColumn<File> name = new GroupingTableColumn<>("name", "Name", false, NAME, new GroupingTableEditor<File>() {
            public CloseableEditor createCellEditor(GroupingTable<File> t) {
                class Field extends DefaultCellEditor implements CloseableEditor {
                    Field() { super(new JTextField()); }
                    public void close() { }
                }
                return new Field();
            }
            public File edit(GroupingTable<File> t, File item, String newValue) {
                renames.add(item.fName + " to " + newValue);
                return null;
            }
        });
        // name is paired with the type column, and the rename editor belongs to name, the first
        // column of the pair.
        GroupingTable<File> table = Gui.onEdt(() -> new GroupingTable<>(new GroupingTableModel<>(new GroupingTableConfiguration<>(
                Arrays.asList(name, TYPE_COLUMN), Arrays.asList(new GroupingTablePair<>(name, TYPE_COLUMN))))));
        Gui.show(new JScrollPane(table));
        apply(table, GroupingTableTransaction.Type.ADD, A);
        Gui.onEdt(() -> table.editCellAt(0, 0));
        List<JTextField> fields = Gui.onEdt(() -> Gui.find(table, JTextField.class));
        // editCellAt opens exactly one text field in the table.
        assertEquals(1, fields.size());
        Gui.onEdt(() -> fields.get(0).setText(""));
        Gui.type(fields.get(0), "z.m");
        // Enter commits the typed text, so edit receives a.m with the new value z.m.
        Gui.press(fields.get(0), KeyEvent.VK_ENTER);
        Gui.flush();
        assertEquals(Arrays.asList("a.m to z.m"), renames);
    }
}
