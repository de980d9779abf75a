package com.mathworks.widgets;

import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.util.Cache;
import com.mathworks.util.Converter;
import com.mathworks.util.Predicate;
import com.mathworks.util.tree.Tree;
import com.mathworks.util.tree.TreeUtils;
import com.mathworks.util.tree.VisitStrategy;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Represents a hierarchy of files and folders.
 */
public class FileHierarchy {
    private final Node fRoot;
    private final File[] fFiles;
    private final Mode fMode;

    /**
     * Caches contains() answers per File, up to 512 entries. Keys compare by path while the loader
     * compares canonical paths, so two spellings of one file get separate entries with the same
     * answer. Nothing here changes the tree after construction, so edits made through this class
     * never make a cached answer stale.
     */
    private final Cache<File, Boolean> fContainmentCache = new Cache<File, Boolean>(
        new Cache.Loader<File, Boolean>() {
            public Boolean load(File file) throws IOException {
                return find(fRoot, file) != null;
            }
        }, 512);

    /**
     * Controls whether the hierarchy is based only on the elements explicitly
     * added to it, or expands it to include the files directly inside its folders.
     */
    public enum Mode { 
        EXPLICIT,
        AUTO_INCLUDE_FOLDER_FILES
    }

    /**
     * Shows the subtree under argRoot as a Tree. getParent returns null at argRoot, so the view
     * stops there even when argRoot has a parent. Each getChild call copies the child set, and
     * indices follow that set's iteration order.
     */
    private static Tree<Node> toSubtree(final Node argRoot) {
        return new Tree<Node>() {
            public Node getRoot() {
                return argRoot;
            }

            public int getChildCount(Node node) {
                return node.getChildren().size();
            }

            public Node getChild(Node node, int i) {
                return node.getChildren().get(i);
            }

            public Node getParent(Node node) {
                return node == argRoot ? null : node.getParent();
            }
            
        };
    }

    //
    // Constructors
    //

    public FileHierarchy() {
        this(Mode.EXPLICIT);
    }

    public FileHierarchy(Mode mode) {
        this(mode, new File[0]);
    }

    /**
     * Takes a tree that is already linked, and its files in discovery order. The factory methods
     * use it because they build the nodes themselves and don't sort.
     */
    private FileHierarchy(Mode mode, Node root, File[] files) {
        fMode = mode;
        fRoot = root;
        fFiles = files;
    }

    public FileHierarchy(File[] files) {
        this(Mode.EXPLICIT, files);
    }

    public FileHierarchy(Mode mode, File[] files) {
        this(mode, Arrays.asList(files));
    }
        
    public FileHierarchy(Collection<File> files) {
        this(Mode.EXPLICIT, files);
    }

    /**
     * Entries are sorted and deduplicated by path. Each entry hangs under its nearest ancestor
     * that is also an entry, or under the root if it has none.
     */
    public FileHierarchy(Mode mode, Collection<File> files) {
        fMode = mode;

        Collection<File> sortedFiles = new TreeSet<File>();
        sortedFiles.addAll(files);
        // Each folder given in the argument gains the files directly inside it, as listed on disk
        // at construction time. Subfolders are not added, and added files are not expanded
        // further.
        if (fMode == Mode.AUTO_INCLUDE_FOLDER_FILES) {
            for (File file : files) {
                if (file.isDirectory()) {
                    File[] children = file.listFiles(new FileFilter() {
                        public boolean accept(File file) {
                            return !file.isDirectory();
                        }
                    });
                    if (children == null) {
                        continue;
                    }
                    for (File child : children) {
                        sortedFiles.add(child);
                    }
                }
            }
        }
        fFiles = sortedFiles.toArray(new File[sortedFiles.size()]);
        // The root holds no file; it is the common parent of all top-level entries.
        fRoot = new Node(null);

        // Create the nodes.
        // We do this upfront so that we can link them up quickly when the graph is built.
        Map<File, Node> cache = new HashMap<File, Node>();
        for (File file : sortedFiles) {
            cache.put(file, new Node(file));
        }

        // Build the graph.
        for (File child : sortedFiles) {
            Node childNode = cache.get(child);
            Node parentNode = findParent(child, fRoot, cache);
            childNode.setParent(parentNode);
            parentNode.addChild(childNode);
        }
    }

    /**
     * Exports this {@link FileHierarchy} as a {@link Tree} of {@link File}s, preserving the structure
     * observed in-memory. The result is a snapshot made with
     * {@link TreeUtils#convertSnapshot(Tree, com.mathworks.util.Converter)}.
     */
    public Tree<File> toTree() {
        // The root of the returned tree maps to a null File, since fRoot has no file.
        return TreeUtils.convertSnapshot(toSubtree(fRoot), new Converter<Node, File>() {
            public File convert(Node node) {
                return node.getFile();
            }
        });
    }

    //
    // Public accessors
    //

    /**
     * Checks whether this file hierarchy contains all of the given files,
     * comparing by canonical path.
     */
    public boolean contains(File... files) {
        // Every file must be found, so an empty argument returns true. The cache's checked
        // IOException is rethrown unchecked.
        for (File file : files) {
            try {
                if (!fContainmentCache.get(file)) {
                    return false;
                }
            }
            catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
            
        return true;
    }

    public boolean containsParentFolder(File... files) {
        for (File file : files) {
            // Looks up each parent folder by canonical path, without going through the containment
            // cache.
            if (find(fRoot, file.getAbsoluteFile().getParentFile()) == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns a copy of this hierarchy with one or more files removed from it.
     */
    public FileHierarchy remove(File... files) {
        List<File> remove = new LinkedList<File>(Arrays.asList(files));
        
        // Files directly in a removed folder must be dropped too, or they would stay as plain
        // entries. isDirectory asks the disk, so a folder that no longer exists is rejected. Files
        // are matched to folders by path, not canonical path.
        if (fMode == Mode.AUTO_INCLUDE_FOLDER_FILES) {
            // Only folders can be removed in AUTO_INCLUDE_FOLDER_FILES mode.
            // We'll remove all their immediate children as well.
            for (File folder : remove) {
                if (!folder.isDirectory()) {
                    throw new IllegalArgumentException("Only folders can be removed in AUTO_INCLUDE_FOLDER_FILES mode");
                }
            }
            
            // Appending to remove here is fine, since the loop walks fFiles and not remove.
            for (File file : fFiles) {
                if (file.isDirectory()) {
                    continue;
                }
                
                if (remove.contains(file.getParentFile())) {
                    remove.add(file);
                }
            }
        }
        
        Set<File> newSet = new TreeSet<File>(Arrays.asList(fFiles));
        newSet.removeAll(remove);
        // The new hierarchy keeps the mode, so in AUTO_INCLUDE_FOLDER_FILES mode the remaining
        // folders are listed again from disk.
        return new FileHierarchy(fMode, newSet);
    }

    /**
     * Returns a copy of this hierarchy with one or more files added to it.
     */
    public FileHierarchy add(File... files) {
        Set<File> newSet = new TreeSet<File>(Arrays.asList(fFiles));
        newSet.addAll(Arrays.asList(files));
        // In AUTO_INCLUDE_FOLDER_FILES mode, added folders bring in their direct files, and
        // folders already present are listed again from disk.
        return new FileHierarchy(fMode, newSet);
    }

    /**
     * Get a list of all stored files.
     */
    public File[] getAll() {
        // Returns the array held by this hierarchy. It is sorted by path for the collection
        // constructors and in discovery order for the factory methods.
        return fFiles;
    }

    /**
     * isDirectory asks the disk, so folders that no longer exist are left out.
     */
    public File[] getAllFolders() {
        return findAll(new FileFilter() {
            public boolean accept(File file) {
                return file.isDirectory();
            }
        });
    }

    /**
     * Returns a subset of this file hierarchy consisting of all files and folders
     * that actually exist on disk.
     */
    public FileHierarchy getWithOnlyExistingFiles() {

        return filter(new FileFilter() {
            public boolean accept(File file) {
                return file.exists();
            }
        });
    }

    public FileHierarchy filter(Mode mode, FileFilter filter) {
        // The mode may differ from this one; AUTO_INCLUDE_FOLDER_FILES expands the kept folders
        // from disk.
        return new FileHierarchy(mode, findAll(filter));
    }

    /**
     * Gets a new {@link FileHierarchy} that only contains files accepted by a given filter.
     * The resulting hierarchy will be in the same mode (e.g. explicit or auto).
     */
    public FileHierarchy filter(FileFilter filter) {
        return new FileHierarchy(fMode, findAll(filter));
    }

    /**
     * Returns a new {@link FileHierarchy} that is collapsed to the folder-level.
     * Folders are kept; paths that actually refer to files are
     * converted to their parent folders.
     */
    public FileHierarchy convertToFolderLevel() {
        Set<File> folders = new TreeSet<File>();
        for (File path : fFiles) {
            // A path that doesn't exist is not a directory, so it is replaced by its parent.
            if (path.isDirectory()) {
                folders.add(path);
            } else {
                folders.add(path.getParentFile());
            }
        }
                
        // In AUTO_INCLUDE_FOLDER_FILES mode the constructor adds each folder's direct files back
        // in.
        return new FileHierarchy(fMode, folders.toArray(new File[folders.size()]));
    }

    /**
     * Gets an array of the direct children of this folder.
     * The hierarchy must contain this file.
     */
    public File[] getDirectChildren(File file) {
        // Matches by canonical path. A file entry yields an empty array, and the order follows the
        // child set's iteration order.
        final Node node = find(fRoot, file);
        if (node == null) {
            throw new IllegalArgumentException(file + " is not in this file hierarchy");
        }

        return nodesToFiles(node.getChildren());
    }

    private static File[] nodesToFiles(Iterable<Node> nodes) {
        List<File> array = new Vector<File>();
        for (Node node : nodes) {
            array.add(node.getFile());
        }
        return array.toArray(new File[array.size()]);
    }

    //
    // Node finder
    //

    /**
     * Finds the node (if any) matching a given file in the subtree, comparing by canonical path.
     */
    private static Node find(final Node node, final File argTarget) {
        // Walks the whole subtree and resolves each candidate's canonical path against the disk
        // until one matches. The root's null file never matches, and null is returned when nothing
        // does.
        return TreeUtils.findSingle(toSubtree(node), new VisitStrategy<Node>(new Predicate<Node>() {
            public boolean accept(Node candidate) {
                if (candidate.getFile() == null) {
                    return false;
                }
                
                try {
                    return candidate.getFile().getCanonicalFile().equals(argTarget.getCanonicalFile());
                }
                catch (IOException e) {
                    throw new IllegalStateException("could not determine canonical paths for comparing " + argTarget + " and " + candidate.getFile());
                }
            }
        }));
    }

    //
    // Public factory methods
    //

    public static FileHierarchy createFolderHierarchy(File file) {
        // The start path is always included, even if it is a file. Below it only folders are
        // listed, in pre-order discovery order.
        Node root = new Node(null);
        List<File> files = new LinkedList<File>();
        findAll(root, file, files, new FileFilter() {
            public boolean accept(File file) {
                return file.isDirectory();
            }
        });
        return new FileHierarchy(Mode.EXPLICIT, root, files.toArray(new File[files.size()]));
    }

    /**
     * Creates a hierarchy including all files and folders under the given path.
     * If the given path is a file, then it will be included.
     */
    public static FileHierarchy createFullHierarchy(File file) {
        Node root = new Node(null);
        List<File> files = new LinkedList<File>();
        // Accepts everything, so every file and folder under the path is linked in.
        findAll(root, file, files, new FileFilter() {
            public boolean accept(File file) {
                return true;
            }
        });
        return new FileHierarchy(Mode.EXPLICIT, root, files.toArray(new File[files.size()]));
    }

    //
    // Find utility methods
    //

    public File[] findAll(FileFilter filter) {
        List<File> list = new LinkedList<File>();
        findAll(fRoot, list, filter);
        return list.toArray(new File[list.size()]);
    }

    /**
     * Pre-order: a node's file is reported before its descendants, and the root's null file is
     * skipped. The filter does not prune, so children of a rejected folder are still visited.
     */
    private static void findAll(Node node, Collection<File> result, FileFilter filter) {
        final File actualFile = node.getFile();
        if (actualFile != null && filter.accept(actualFile)) {
            result.add(actualFile);
        }
        
        for (Node child : node.getChildren()) {
            findAll(child, result, filter);
        }
    }

    /**
     * Creates a node using the given branch as root.
     */
    private static void findAll(Node parent, 
                                File root, 
                                Collection<File> result, 
                                FileFilter filter) {

        // The given path is linked and reported whatever the filter says.
        Node node = new Node(root);
        node.setParent(parent);
        parent.addChild(node);
        result.add(root);
        
        if (root.isDirectory()) {
            // The filter both selects children and limits descent, so nothing inside a rejected
            // folder is ever seen.
            final File[] children = root.listFiles(filter);
            if (children != null) {
                for (File child : children) {
                    findAll(node, child, result, filter);
                }
            }
        }
    }

    public File[] findAll(FileExtensionFilter filter) {
        List<File> list = new LinkedList<File>();
        findAll(fRoot, list, new FilterWrapper(filter));
        return list.toArray(new File[list.size()]);
    }

    /**
     * Adapts FileExtensionFilter to FileFilter so both findAll overloads share one traversal.
     */
    private class FilterWrapper implements FileFilter {
        private FileExtensionFilter fFilter;

        public FilterWrapper(FileExtensionFilter filter) {
            fFilter = filter;
        }

        public boolean accept(File file) {
            return fFilter.accept(file);
        }
    }

    public File[] getRootFolders() {
        List<File> list = new LinkedList<File>();
        // Top-level entries are those with no ancestor among the entries. isDirectory asks the
        // disk, so a missing top-level path is reported by getRootFiles instead.
        for (Node node : fRoot.getChildren()) {
            if (node.getFile().isDirectory()) {
                list.add(node.getFile());
            }
        }
        return list.toArray(new File[list.size()]);
    }

    public File[] getRootFiles() {
        List<File> list = new LinkedList<File>();
        for (Node node : fRoot.getChildren()) {
            if (!node.getFile().isDirectory()) {
                list.add(node.getFile());
            }
        }
        return list.toArray(new File[list.size()]);
    }

    /**
     * Finds the nearest parent of the path by walking up the folder tree.
     * Uses the index map for efficient index retrieval. If no index match
     * exists, then the given root is returned.
     */
    private static Node findParent(File file, Node root, Map<File, Node> index) {
        // The loop moves up before looking up, so a path is never its own parent. Lookup is by
        // exact path, so a relative entry never links under an absolute folder. Once getParentFile
        // runs out it yields null, which matches no key, and the walk ends at root. For /a/b/c.txt
        // with index {/a}, it checks /a/b, then /a.
        File parentPath = file;
        while (parentPath != null) {
            parentPath = parentPath.getParentFile();

            final Node node = index.get(parentPath);
            if (node != null) {
                return node;
            }
        }
        return root;
    }

    //
    // Internal classes
    //

    private static class Node implements Comparable<Node> {
        private final File fFile;
        private Node fParent;
        private final Set<Node> fChildren;

        public Node(File file) {
            fFile = file;
            fChildren = new HashSet<Node>();
        }

        public Node getParent() {
            return fParent;
        }

        public void setParent(Node parent) {
            fParent = parent;
        }

        /**
         * May be null if node is the root.
         */
        public File getFile() {
            return fFile;
        }

        public List<Node> getChildren() {
            // Returns a copy, so callers cannot change the node's children through it.
            return new Vector<Node>(fChildren);
        }

        public void addChild(Node child) {
            fChildren.add(child);
        }

        /**
         * Compares canonical paths, which may touch the disk. The root's null file cannot take
         * part.
         */
        public int compareTo(Node o) {
            try {
                return getFile().getCanonicalFile().compareTo(o.getFile().getCanonicalFile());
            } catch (IOException e) {
                throw new IllegalStateException("Could not get canonical files for comparison of " + 
                                                getFile() + " and " + o.getFile(), e);
            }
        }

        @Override
        public boolean equals(Object o) {
            // Equality follows compareTo, so two nodes whose paths resolve to one canonical file
            // are equal.
            return compareTo((Node) o) == 0;
        }
    }
}
