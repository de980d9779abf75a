package com.mathworks.widgets.desk;

import com.google.common.base.Preconditions;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SimpleNodeList;
import com.mathworks.services.Prefs;
import com.mathworks.toolstrip.factory.XMLUtils;
import com.mathworks.util.ClassLoaderBridge;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.zip.DataFormatException;

import javax.swing.Action;
import javax.swing.Icon;

import org.apache.commons.io.FilenameUtils;

/**
 * RecentFiles manages a list of recently used files associated with a
 * Tool.  Recent files can be opened when an action is invoked.
 */
public class RecentFiles {

    /**
     * A repeated tool name replaces the map entry but adds a second entry to fToolNames.
     */
    private final Map<String, Tool> fToolMap = new HashMap<String, Tool>();
    private final List<String> fToolNames = new ArrayList<String>();

    private static final String RECENT_FILES_TAG = "recent_files";
    private static final String OPENER_ATTRIBUTE = "opener";
    private static final String ICON_SUPPLIER_ATTRIBUTE = "icon_supplier";
    private static final String PREF_KEY_ATTRIBUTE = "pref_key";
    private static final String LIMIT_ATTRIBUTE = "limit";

    public static final String RECENT_FILE_PREFIX = "recent_files";
    public static final int PER_TOOL_LIMIT = 12;

    public RecentFiles() {
    }

    /**
     * Add a tool with the specified name, label, opener icon supplier,
     * preference key, and item limit. The opener and icon supplier may be null.
     */
    public void addTool(String name, String label, Opener opener, IconSupplier iconSupplier, String prefKey, int limit) {
        addTool(new Tool(name, label, opener, iconSupplier, prefKey, limit));
    }

    /**
     * Add the specified tool.
     */
    public void addTool(Tool tool) {
        // Insertion order is important so we keep the names
        // in a collection
        fToolNames.add(tool.iName);
        fToolMap.put(tool.iName, tool);

        // Load up the previous values.  Subsequent changes
        // to the maximum number of elements will be
        // handled when the limit is set.
        recall(tool.iPrefKey, tool.iPathNameList, tool.iLimit);
    }

    /**
     * Set the limit for the specified tool.  The limit controls
     * the maximum number of files in the list.  A limit less than
     * the current limit will trim the list.
     */
    public void setLimit(String toolName, int limit) {
        Preconditions.checkNotNull(toolName, "toolName must not be null");

        Tool tool = fToolMap.get(toolName);

        Preconditions.checkState(tool != null, "Can't set limit for %s before calling addTool", toolName);

        // Raising the limit only records it. No further saved entries are reread, so the list
        // grows only through addFile.
        if (limit < tool.iLimit) {
            // The limit is lower than the previous limit
            // trim the list.
            Deque<String> pathNameList = tool.iPathNameList;
            // Newest paths are at the head, so trimming drops the oldest from the tail.
            while (pathNameList.size() > limit) {
                pathNameList.removeLast();
            }
            // Save the new list
            save(tool.iPrefKey, tool.iPathNameList);
        }

        tool.iLimit = limit;
    }

    /**
     * Call this when a file is opened. This may be called for every path name.
     * Repeated path names are moved to the front of the list. Calling this method
     * will save any new changes to preferences. This method must be called on the EDT.
     */
    public void addFile(String toolName, String pathName) {
        assert EventQueue.isDispatchThread();
        Preconditions.checkNotNull(toolName, "toolName must not be null");
        Preconditions.checkArgument(pathName != null && pathName.length() > 0, "pathName cannot be null or empty");
    
        Tool tool = fToolMap.get(toolName);
    
        Preconditions.checkState(tool != null, "Can't add file for %s before calling addTool", toolName);

        // Remove duplicates
        Iterator<String> iterator = tool.iPathNameList.iterator();
        while (iterator.hasNext()) {
            String next = iterator.next();
            // On Unix paths compare case-sensitively; elsewhere "A.txt" and "a.txt" count as the
            // same entry.
            if (PlatformInfo.isUnix() ? next.equals(pathName) : next.equalsIgnoreCase(pathName)) {
                iterator.remove();
            }
        }
    
        Deque<String> pathNameList = tool.iPathNameList;
        // The head of the deque is always the most recent file.
        pathNameList.addFirst(pathName);

        // If the list has gotten too big, trim off any excess
        if (pathNameList.size() > tool.iLimit) {
            pathNameList.removeLast();
        }
    
        // Save the new list
        save(tool.iPrefKey, pathNameList);
    }

    /**
     * Returns a list of tool names in the order they were added.
     */
    public List<String> getToolNames() {
        // Read-only view backed by fToolNames, so tools added later show up in it.
        return Collections.unmodifiableList(fToolNames);
    }

    /**
     * Returns the label for the specified tool or null if the tool
     * is not found.
     */
    public String getToolLabel(String toolName) {
        Tool tool = fToolMap.get(toolName);
        return tool == null ? null : tool.iLabel;
    }

    /**
     * Builds a list of related actions for the specified tool.  The Actions will
     * have the appropriate icon, name, and component name.  It will also invoke
     * the supplied Opener when it is invoked.
     */
    public List<Action> getReopenActions(String toolName) {
        Preconditions.checkNotNull(toolName, "toolName must not be null");

        Tool tool = fToolMap.get(toolName);

        Preconditions.checkState(tool != null, "Can't set limit for %s before calling addTool", toolName);

        // One action per path, most recent first. Each action keeps its own path, so later addFile
        // calls don't change actions already built.
        List<Action> actionList = new ArrayList<Action>(tool.iPathNameList.size());
        for (String pathName : tool.iPathNameList) {
            actionList.add(new ReopenAction(pathName, tool.iIconSupplier, tool.iOpener));
        }
        return actionList;
    }

    /**
     * Gets a list of Tool objects from the XML session element.  This method builds
     * the Tool objects; their file lists are loaded when they are passed to addTool.
     */
    public static List<Tool> getTools(SimpleElement sessionElement)
            throws DataFormatException {
        // The returned Tools aren't registered, and their file lists stay empty until each is
        // passed to addTool.
        List<Tool> actionGroups = new ArrayList<Tool>();

        ResourceBundle bundle = XMLUtils.readResourceBundleAttribute(sessionElement);
        // Process the recent_files elements
        SimpleNodeList itemsList = sessionElement.getChildrenByTagName(RECENT_FILES_TAG);
        for (int i = 0, length = itemsList.getLength(); i < length; i++) {
            SimpleElement recentFilesElem = (SimpleElement)itemsList.item(i);

            // Get the attributes
            String name = XMLUtils.readIdAttribute(recentFilesElem, RECENT_FILES_TAG);
            if (name == null) {
                throw new DataFormatException(RECENT_FILES_TAG + " missing id attribute");
            }
            // With no resource bundle, the id doubles as the label.
            String label = bundle == null ? name : XMLUtils.getString(bundle, "RecentFiles", name, "Label");
            // A class that is missing, can't be built or has the wrong type yields a null opener
            // or icon supplier plus a log line. A missing pref_key, by contrast, throws.
            Opener opener = (Opener)createFromClassName(recentFilesElem.getAttribute(OPENER_ATTRIBUTE),
                                                        name, Opener.class);
            IconSupplier iconSupplier = (IconSupplier)createFromClassName(recentFilesElem.getAttribute(ICON_SUPPLIER_ATTRIBUTE), name, IconSupplier.class);
            String prefKey = recentFilesElem.getAttribute(PREF_KEY_ATTRIBUTE);
            if (prefKey == null) {
                throw new DataFormatException(RECENT_FILES_TAG + " for " + name + " missing " + PREF_KEY_ATTRIBUTE + " attribute");
            }
            // The limit falls back to PER_TOOL_LIMIT (12) when the attribute is absent.
            int limit = XMLUtils.readIntegerAttribute(recentFilesElem, LIMIT_ATTRIBUTE, PER_TOOL_LIMIT);
    
            // Add it to the structure to be returned
            actionGroups.add(new Tool(name, label, opener, iconSupplier, prefKey, limit));
        }
    
        return actionGroups;
    }

    /**
     * Returns null after logging when the class can't be found, instantiated or accessed, or when
     * it doesn't implement interfaceClass.
     */
    private static Object createFromClassName(String className, String name, Class interfaceClass) {
        Object instance = null;
        // Create the instance
        try {
            instance = ClassLoaderBridge.findClass(className).newInstance();
            // Make sure the class is the right type
            if (!interfaceClass.isInstance(instance)) {
                Log.log(className + " for " + name + " is not a " + interfaceClass + " instance\n");
                instance = null;
            }
        } catch (ClassNotFoundException e) {
            Log.log("Unable to find class " + className + " for " + name + "\n");
        } catch (InstantiationException e) {
            Log.log("Unable to instantiate " + className + " for " + name + "\n");
        } catch (IllegalAccessException e) {
            Log.log("Unable to access " + className + " for " + name + "\n");
        }
        return instance;
    }

    /**
     * Keys are the prefix plus a 1-based index. For prefix "p" and limit 3 it reads p1, p2, p3,
     * stopping early at the first missing or empty value.
     */
    private static void recall(String prefCategory, Deque<String> pathName, int limit) {
        for (int i = 0; i < limit; i++)
        {
            String path = Prefs.getStringPref(prefCategory + (i + 1), "");
            if ((path == null) || (path.length() <= 0))
                break;
            pathName.add(path);
        }
    }

    private static void save(String prefCategory, Deque<String> pathFiles) {
        // Slot numbers are 1-based, matching recall.
        int pos = 0;

        // paths are stored most recent first
        for (String file : pathFiles) {
            Prefs.setStringPref(prefCategory + (pos + 1), file);
            pos++;
        }

        // clear the remaining "slots"
        while (pos < PER_TOOL_LIMIT) {
            final String key = prefCategory + (pos + 1);
            if (!Prefs.exists(key)) {
                break; // no more slots are used
            }
    
            // "Clear" the slot.
            Prefs.remove(key);
            pos++;
        }
    }

    /**
     * Opener interface opens a file.
     */
    public static interface Opener {
        /**
         * Open the file specified by the supplied pathName. The open process
         * should be executed off the EDT.
         */
        void open(String pathName);
    }

    /**
     * Returns the icon for a given file.
     */
    public static interface IconSupplier {
        Icon getFileIcon(String pathName);
    }

    public static class Tool {
        private final String iName;
        private final String iLabel;
        private final Opener iOpener;
        private final IconSupplier iIconSupplier;
        private final String iPrefKey;
        private int iLimit;
        private final Deque<String> iPathNameList = new LinkedList<String>();

        Tool(String name, String label, Opener opener, IconSupplier iconSupplier, String prefKey, int limit) {
            iName = name;
            iLabel = label;
            iOpener = opener;
            iIconSupplier = iconSupplier;
            iPrefKey = prefKey;
            iLimit = limit;
        }
    }

    private static class ReopenAction extends MJAbstractAction {

        private final String iPathName;
        private final Opener iOpener;
        
        private ReopenAction(String pathName, IconSupplier iconSupplier, Opener opener) {
            super();
            iPathName = pathName;
            iOpener = opener;
            if (iconSupplier != null) {
                putValue(SMALL_ICON, iconSupplier.getFileIcon(iPathName));
            }
            // The label shows only the file name, the tooltip shows the full path, and the
            // component name is prefixed with "recent_files:".
            putValue(NAME, FilenameUtils.getName(pathName));
            putValue(SHORT_DESCRIPTION, pathName);
            putValue("ComponentName", RECENT_FILES_TAG + ":" + pathName);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (iOpener != null) {
                iOpener.open(iPathName);
            }
        }
    }
}
