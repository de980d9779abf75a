/*
 * Keeps a recently used list of files in a combo box whose last entry is always the Browse item,
 * next to a Save As button, and reports choices to a FileChosenCallback. One item listener routes
 * every selection: the callback may veto it through acceptChange, picking Browse opens an open
 * dialog, and picking a file asks fileChosen, which drops the file when it refuses. Internal model
 * changes are made with fDontFireEvents set so they bypass the listener, while fPreviousSelection
 * holds the last accepted item to return to after a veto, a cancel or a refusal. Files from
 * dialogs are inserted at fNewFileStartPosition and the list is trimmed to fMaxItems.
 */
package com.mathworks.widgets;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.FileUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.MutableComboBoxModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Component to handle selecting and storing of a list of files.
 *
 */
public class FileComboBox
{
    /**
     * Default limit on model entries; the count includes the Browse entry, so a limit of 10 leaves
     * room for 9 files.
     */
    private static final int DEFAULT_MAX_ITEMS = 10;
    /**
     * Used by both the prototype display value and the renderer, so the box is sized for about as
     * many characters as a truncated path shows.
     */
    private static final int FILENAME_DISPLAY_LENGTH = 36;
    /**
     * Compared by reference in the listener, so this exact instance marks the Browse entry.
     */
    private static final String BROWSE = MJUtilities.intlString("filecombobox.browse");
    private static final Object[] EMPTY_ARRAY = new Object[0];

    private final MJComboBox fComboBox;
    private final MJButton fSaveAsButton;
    private final FileChosenCallback fCallback;
    private final MJFileChooserPerPlatform fChooser;
    private final MJAbstractAction fSaveAsAction;
    private final JComponent fPanel;

    /**
     * The last accepted selection, set at construction and after each handled selection; it is
     * restored after a veto, a cancelled dialog or a refused file.
     */
    private Object fPreviousSelection;
    private int fMaxItems;
    /**
     * fDontFireEvents mutes the item listener while the model is changed internally.
     * fPerformingSaveAs skips the acceptChange veto for the selection made by save-as or browse.
     */
    private boolean fDontFireEvents, fPerformingSaveAs;
    /**
     * Model index at which addFile inserts; it is 0 by default, so new files go to the top, and it
     * is clamped so Browse stays last.
     */
    private int fNewFileStartPosition;

    /**
     * acceptChange may veto a selection before anything else runs; fileChosen returning false
     * removes the file from the list; saveAs returning false keeps the saved file out of the list;
     * otherItemChosen receives any selected item that is not a File.
     */
    public interface FileChosenCallback
    {
        boolean saveAs(File file);
        boolean acceptChange(Object fromSelection, Object toSelection);
        boolean fileChosen(File file);
        void otherItemChosen(Object object);
    }
    
    public FileComboBox(final FileChosenCallback callback)
    {
        this(callback, EMPTY_ARRAY);
    }

    public FileComboBox(final FileChosenCallback callback, final Object[] items)
    {
        fCallback = callback;
        fMaxItems = DEFAULT_MAX_ITEMS;
        fChooser = new MJFileChooserPerPlatform();
        // prepareChooser runs inside this constructor before fComboBox is assigned, so an override
        // sees a null combo box, and a subclass's own fields are not yet initialized.
        prepareChooser(fChooser);

        fComboBox = new MJComboBox(items);
        fComboBox.setName("FileComboBox");
        fComboBox.setPrototypeDisplayValue(constructPrototypeDisplay());
        fComboBox.setRenderer(new FilenameCellRenderer());
        // Browse is appended after the initial items and must stay last, because insertions use
        // size - 1 and trimming removes size - 2.
        fComboBox.addItem(BROWSE);
        fComboBox.addItemListener(new ItemListener()
        {
            public void itemStateChanged(final ItemEvent event)
            {
                // Ignore events caused by internal model changes.
                if (fDontFireEvents)
                {
                    return;
                }
                
                if (event.getStateChange() != ItemEvent.SELECTED)
                {
                    return;
                }

                if(fPerformingSaveAs || fCallback.acceptChange(fPreviousSelection, event.getItem()))
                {
                    // Choosing Browse leaves fPreviousSelection unchanged, so a cancelled dialog
                    // can return to the item that was selected before.
                    if (fComboBox.getSelectedItem() == BROWSE)
                    {
                        browse();
                    }
                    else
                    {
                        handleSelection();
                    }
                }
                else
                {
                    // A veto puts the previous item back with events muted, so the host is not
                    // asked about the reverted selection.
                    restorePreviousSelection();
                }
            }
        });

        // Remember the initial selection.
        fPreviousSelection = fComboBox.getSelectedItem();

        fSaveAsAction = new MJAbstractAction(MJUtilities.intlString("filecombobox.saveAs"))
        {
            public void actionPerformed(final ActionEvent event)
            {
                saveAs();
            }
        };

        fSaveAsAction.setTip(null);
        fSaveAsButton = new MJButton(fSaveAsAction);
        
        fPanel = buildPanel();
    }

    private static String constructPrototypeDisplay()
    {
        // Builds a string of 36 n characters used only to size the combo box, so its width does
        // not follow the longest path in the list.
        final StringBuffer buffer = new StringBuffer(FILENAME_DISPLAY_LENGTH);
        for (int i = 0; i < FILENAME_DISPLAY_LENGTH; i++)
        {
            buffer.append('n');
        }
        return buffer.toString();
    }

    private JComponent buildPanel()
    {
        // One row: the combo box in a column that grows from zero width, a 4dlu gap, then the
        // button at its preferred width.
        final PanelBuilder builder = new PanelBuilder
            (new FormLayout("fill:0px:grow 4dlu p", "p"));

        final CellConstraints constraints = new CellConstraints();
        
        builder.add(fComboBox, constraints.xy(1,1));
        builder.add(fSaveAsButton, constraints.xy(3,1));
        
        return builder.getPanel();
    }
    
    /**
     * Sets the maximum number of items in the comboBox.
     */
    public void setMaxItems(final int maxItems)
    {
        // At least one entry is required; with a limit of 1, trimming removes every file and
        // leaves only Browse.
        if (maxItems < 1)
        {
            throw new IllegalArgumentException("'maxItems' must be >= 1: " + maxItems);
        }
        
        fMaxItems = maxItems;
        // Trimming at once applies a lower limit to the current list.
        enforceMaxItems();
    }

    public void setRenderer(final FilenameCellRenderer renderer)
    {
        if (renderer == null)
        {
            throw new IllegalArgumentException("'renderer' cannot be null");
        }

        fComboBox.setRenderer(renderer);
    }

    public JComponent getComponent()
    {
        return fPanel;
    }

    public void addToPanel(final Component component)
    {
        // Each call appends a 4dlu gap and a preferred-width column, then places the component in
        // that new last column of row 1, so added components line up to the right in call order.
        final FormLayout layout = (FormLayout) fPanel.getLayout();
        layout.appendColumn(new ColumnSpec("4dlu"));
        layout.appendColumn(new ColumnSpec("p"));
        fPanel.add(component, new CellConstraints(layout.getColumnCount(), 1));
    }

    public MJComboBox getComboBox() 
    {
        return fComboBox;
    }

    public MJButton getSaveAsButton() 
    {
        return fSaveAsButton;
    }

    public File getSelectedFile() 
    {
        final Object item = fComboBox.getSelectedItem();
        // Returns null when Browse or any other non-File item is selected.
        return (item instanceof File) ? (File)item : null;
    }
    
    public Object getSelectedItem()
    {
        return fComboBox.getSelectedItem();
    }
    
    public void setSelectedItem(final Object object)
    {
        // This is not muted: if the selection changes, the item listener runs, so acceptChange and
        // the file callbacks fire as they would for a user choice.
        fComboBox.setSelectedItem(object);
    }

    public void setNewFileStartPosition(final int position)
    {
        fNewFileStartPosition = position;
    }
    
    public String getFileListAsString()
    {
        // Only File entries are written, in list order; Browse and other items are left out.
        return FileUtils.writeFileList(getFiles());
    }

    public void addFileList(final String list)
    {
        addFileList(list, true);
    }

    public void addFileList(final String list, boolean ignoreSymbolicLinks)
    {
        // Files already present (by equals) are skipped, and the rest are appended just before
        // Browse; this path does not call enforceMaxItems.
        final List files = FileUtils.readFileList(list, ignoreSymbolicLinks);
        MutableComboBoxModel model = (MutableComboBoxModel)fComboBox.getModel();

        for (Iterator iterator = files.iterator(); iterator.hasNext();)
        {
            File file = (File)iterator.next();
            if (indexOf(file) == -1)
            {
                model.insertElementAt(file, model.getSize() - 1);
            }
        }
    }

    public void addFile(final File file)
    {
        MutableComboBoxModel model = (MutableComboBoxModel)fComboBox.getModel();
        // An existing entry is moved rather than duplicated: it is removed with events muted,
        // reinserted at the start position, trimmed, then selected.
        int index = indexOf(file);
        // remove it from it's old location
        if (index != -1)
        {
            fDontFireEvents = true;
            model.removeElementAt(index);
            fDontFireEvents = false;
        }
        insertFile(file);
        enforceMaxItems();
        // This selection is not muted, so it goes through the item listener: acceptChange is
        // consulted unless fPerformingSaveAs is set, and fileChosen is then called.
        fComboBox.setSelectedItem(file);
    }

    private void enforceMaxItems()
    {
        MutableComboBoxModel model = (MutableComboBoxModel)fComboBox.getModel();
        while (model.getSize() > fMaxItems)
        {
            fDontFireEvents = true;
            // Size - 2 is the entry just above Browse, so when new files go to the top, the oldest
            // files are dropped first. For example, a limit of 10 with 10 files plus Browse (11
            // entries) removes index 9 once.
            model.removeElementAt(model.getSize() - 2);
            fDontFireEvents = false;
        }
    }

    private List getFiles() {
        final List files = new ArrayList();
        for (int i = 0; i < fComboBox.getModel().getSize(); i++) {
            final Object item = fComboBox.getModel().getElementAt(i);
            if (item instanceof File) {
                files.add(item);
            }
        }
        return files;
    }

    private void insertFile(final File file) {
        MutableComboBoxModel model = (MutableComboBoxModel) fComboBox.getModel();
        // Clamped to size - 1 so the file never lands after Browse; for example, position 5 with
        // [a, Browse] gives index 1, just before Browse.
        int index = Math.min(fNewFileStartPosition, model.getSize() - 1);
        model.insertElementAt(file, index);
    }

    /**
     * Hook for subclasses to configure the chooser; see the constructor for when it runs.
     */
    protected void prepareChooser(final MJFileChooserPerPlatform chooser)
    {
        // Nothing to do by default.
    }
    
    private int indexOf(File file)
    {
        int index = -1;
        for (int i = 0; i < fComboBox.getModel().getSize(); i++)
        {
            // Matching uses equals on the model element, so the Browse string never matches a
            // File.
            if (fComboBox.getModel().getElementAt(i).equals(file))
            {
                index = i;
                break;
            }
        }
        return index;
    }

    private void handleSelection()
    {
        if (fComboBox.getSelectedItem() instanceof File)
        {
            File file = (File)fComboBox.getSelectedItem();
            // A refused file is removed with events muted and the previous item is reselected; the
            // assignment below then stores that restored item, so fPreviousSelection stays the
            // same.
            if (!fCallback.fileChosen(file))
            {
                fDontFireEvents = true;
                fComboBox.removeItem(file);
                fDontFireEvents = false;
                restorePreviousSelection();
                assert fComboBox.getSelectedItem() == fPreviousSelection;
            }
        }
        else
        {
            // Non-File entries other than Browse, such as non-File items passed to the
            // constructor, go to otherItemChosen.
            fCallback.otherItemChosen(fComboBox.getSelectedItem());
        }

        fPreviousSelection = fComboBox.getSelectedItem();
    }

    private void updateFileChooser()
    {
        // quick way to update current directory
        if (fPreviousSelection instanceof File)
        {
            fChooser.setSelectedFile((File)fPreviousSelection);
        }

        // Clear the dialog title.
        fChooser.setDialogTitle(null);
    }

    private void saveAs()
    {
        updateFileChooser();

        // The dialog reports its result through the listener, and the handling is posted with
        // invokeLater so it runs after the listener returns.
        fChooser.showSaveDialog
            (fComboBox, new ChangeListener()
        {
            public void stateChanged(final ChangeEvent event)
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        // Only an approved dialog with a chosen file continues; cancelling leaves
                        // the list and selection as they were.
                        if (fChooser.getState() == JFileChooser.APPROVE_OPTION &&
                            fChooser.getSelectedFile() != null)
                        {
                            File file = fChooser.getSelectedFile();

                            // The file enters the list only if the host's saveAs reports success;
                            // addFile then selects it, which reaches fileChosen through the
                            // listener while acceptChange is skipped.
                            if(fCallback.saveAs(file))
                            {
                                fPerformingSaveAs = true;
                                addFile(file);
                                fPerformingSaveAs = false;
                            }
                        }
                    }
                });
            }
        });
    }

    private void browse()
    {
        updateFileChooser();
        // Empties the chooser's file selection so the open dialog starts with no file named.
        fChooser.setSelectedFiles(new File[0]);

        fChooser.showOpenDialog
            (fComboBox, new ChangeListener()
        {
            public void stateChanged(final ChangeEvent event)
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        boolean accepted = false;
                        if (fChooser.getState() == JFileChooser.APPROVE_OPTION &&
                            fChooser.getSelectedFile() != null)
                        {
                            File file = fChooser.getSelectedFile();
                            // As for save as, choosing Browse was accepted already: the selection
                            // addFile makes tells the host of the file, once.
                            fPerformingSaveAs = true;
                            addFile(file);
                            fPerformingSaveAs = false;
                            // accepted is true only if the file ended up selected; if fileChosen
                            // refused it, handleSelection has already removed it and the selection
                            // no longer matches.
                            accepted = file.equals(fComboBox.getSelectedItem());
                        }

                        if(!accepted)
                        {
                            // On a cancel or a refused file, the box moves off Browse and back to
                            // the last accepted item.
                            restorePreviousSelection();
                        }
                    }
                });
            }
        });
    }

    /**
     * Muting keeps this reselection from reaching the listener, so restoring never asks
     * acceptChange or fileChosen again.
     */
    private void restorePreviousSelection()
    {
        fDontFireEvents = true;
        fComboBox.setSelectedItem(fPreviousSelection);
        fDontFireEvents = false;
    }

    /**
     * Filename cell renderer for combo boxes. Truncates file names to a maximum length.
     */
    public static class FilenameCellRenderer extends DefaultListCellRenderer
    {
        public FilenameCellRenderer()
        {
            // Nothing to do.
        }

        /**
         * ListCellRenderer - called every time a cell needs redrawing
         */
        public Component getListCellRendererComponent(final JList list,
                                                      final Object value,
                                                      final int index,
                                                      final boolean selected,
                                                      final boolean hasFocus)
        {
            super.getListCellRendererComponent(list, value, index, selected, hasFocus);

            // The superclass sets colors, border and a default text from toString; File values
            // then get their absolute path shortened to FILENAME_DISPLAY_LENGTH by
            // FileUtils.truncatePathname, while other values such as Browse keep that default
            // text.
            if (value instanceof File)
            {
                setText(FileUtils.truncatePathname(((File)value).getAbsolutePath(),
                    FILENAME_DISPLAY_LENGTH));
            }

            return this;
        }
    }
}
