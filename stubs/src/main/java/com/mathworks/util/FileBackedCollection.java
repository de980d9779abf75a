/* Stand-in for the host's utility library: only the members this program calls. */
package com.mathworks.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

/**
 * A collection of strings kept in a file as well, one a line: it is read back when made, and each
 * change is written at once, so what it held survives the process.
 */
public final class FileBackedCollection extends AbstractCollection<String> {
    private final File fFile;
    private final Collection<String> fItems;

    private FileBackedCollection(File file, Collection<String> items) {
        fFile = file;
        fItems = items;
    }

    /** A collection of the given kind (e.g. HashSet.class) filled from the file, if it exists. */
    @SuppressWarnings("unchecked")
    public static FileBackedCollection create(File file, Class<? extends Collection> kind) {
        try {
            Collection<String> items = kind.getDeclaredConstructor().newInstance();
            if (file.isFile()) {
                items.addAll(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
            }
            return new FileBackedCollection(file, items);
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalArgumentException("Cannot make a collection from " + file, e);
        }
    }

    @Override
    public synchronized boolean add(String item) {
        return fItems.add(item) && write();
    }

    @Override
    public synchronized boolean remove(Object item) {
        return fItems.remove(item) && write();
    }

    @Override
    public synchronized boolean contains(Object item) {
        return fItems.contains(item);
    }

    @Override
    public Iterator<String> iterator() {
        return fItems.iterator();
    }

    @Override
    public int size() {
        return fItems.size();
    }

    private boolean write() {
        try {
            fFile.getParentFile().mkdirs();
            Files.write(fFile.toPath(), fItems, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.logException(e);
        }
        return true;
    }
}
