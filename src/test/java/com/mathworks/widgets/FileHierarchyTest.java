/*
 * Builds FileHierarchy over real files and checks its queries: roots, direct children, filtered
 * search, containment, removal and conversion to a Tree. Each test gets its own folder from the
 * TemporaryFolder rule, so no files on disk are shared between tests.
 */
package com.mathworks.widgets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.util.tree.Tree;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileHierarchyTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Lets children be compared without depending on the order in which they are returned.
     */
    private static HashSet<File> set(File... files) {
        return new HashSet<>(Arrays.asList(files));
    }

    @Test
    public void aFolderOnDiskBecomesAQueryableTree() throws Exception {
        File root = folder.newFolder("proj");
        File src = new File(root, "src");
        src.mkdir();
        File main = new File(src, "main.m");
        main.createNewFile();
        File notes = new File(root, "notes.txt");
        notes.createNewFile();

        // createFullHierarchy reads the disk from root and picks up src, main.m and notes.txt.
        FileHierarchy hierarchy = FileHierarchy.createFullHierarchy(root);
        assertArrayEquals(new File[]{root}, hierarchy.getRootFolders());
        assertEquals(set(src, notes), set(hierarchy.getDirectChildren(root)));
        // A chooser filter also passes folders.
        assertArrayEquals(new File[]{root, src, main}, hierarchy.findAll(new FileExtensionFilter("M files", "m")));
        // A path through "../src" still counts as contained.
        assertTrue(hierarchy.contains(new File(src, "../src/main.m")));
        // The hierarchy returned by remove no longer holds main.
        assertFalse(hierarchy.remove(main).contains(main));
        assertEquals(set(root, src), set(hierarchy.getAllFolders()));

        Tree<File> tree = hierarchy.toTree();
        // The tree has a null root whose first child is the project folder; that folder has two
        // children, src and notes.txt.
        assertNull(tree.getRoot());
        File top = tree.getChild(tree.getRoot(), 0);
        assertEquals(root, top);
        assertEquals(2, tree.getChildCount(top));
    }

    @Test
    public void entriesHangUnderTheirNearestListedAncestor() throws Exception {
        File a = folder.newFolder("a");
        File deep = new File(a, "b/c.txt");
        File other = folder.newFile("other.txt");
        // The files are listed out of order: deep before its ancestor a, and other at the top
        // level.
        FileHierarchy hierarchy = new FileHierarchy(new File[]{deep, a, other});
        assertArrayEquals(new File[]{a}, hierarchy.getRootFolders());
        assertArrayEquals(new File[]{other}, hierarchy.getRootFiles());
        // deep hangs directly under a, since its parent folder b is not listed.
        assertArrayEquals(new File[]{deep}, hierarchy.getDirectChildren(a));
        // Files inside a folder that is not listed count for the folder-level view.
        assertEquals(set(a, new File(a, "b"), folder.getRoot()), set(hierarchy.convertToFolderLevel().getAll()));
    }

    @Test
    public void autoIncludeListsEachFolderFilesAndRemovesThemWithIt() throws Exception {
        File a = folder.newFolder("a");
        File x = new File(a, "x.m");
        x.createNewFile();
        new File(a, "sub").mkdir();
        // With only a listed, this mode brings in x.m but not the sub folder, giving a and x.
        FileHierarchy hierarchy = new FileHierarchy(FileHierarchy.Mode.AUTO_INCLUDE_FOLDER_FILES, new File[]{a});
        assertArrayEquals(new File[]{a, x}, hierarchy.getAll());
        // Removing a also removes the file it brought in, leaving nothing.
        assertEquals(0, hierarchy.remove(a).getAll().length);
    }

    @Test(expected = IllegalArgumentException.class)
    public void onlyFoldersCanBeRemovedInAutoIncludeMode() throws Exception {
        File x = folder.newFile("x.m");
        // In this mode, removing a file rather than a folder throws IllegalArgumentException.
        new FileHierarchy(FileHierarchy.Mode.AUTO_INCLUDE_FOLDER_FILES, new File[]{folder.getRoot()}).remove(x);
    }
}
