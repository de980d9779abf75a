/* Stand-in for the host's utility library: only the members this program calls. */
package com.mathworks.util;

import java.util.Arrays;

/** A growable array of objects with insertion and range deletion. */
public class ObjBuffer {
    private Object[] fData = new Object[16];
    private int fLength;

    public int length() {
        return fLength;
    }

    public Object getAt(int index) {
        if (index < 0 || index >= fLength) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        return fData[index];
    }

    /** Inserts the items before position; position may equal length(). */
    public void insert(int position, Object[] items) {
        if (position < 0 || position > fLength) {
            throw new ArrayIndexOutOfBoundsException(position);
        }
        if (fLength + items.length > fData.length) {
            fData = Arrays.copyOf(fData, Math.max(fData.length * 2, fLength + items.length));
        }
        System.arraycopy(fData, position, fData, position + items.length, fLength - position);
        System.arraycopy(items, 0, fData, position, items.length);
        fLength += items.length;
    }

    /** Deletes the items from start up to, but not including, end. */
    public void delete(int start, int end) {
        if (start < 0 || end > fLength || start > end) {
            throw new ArrayIndexOutOfBoundsException("[" + start + ", " + end + ")");
        }
        System.arraycopy(fData, end, fData, start, fLength - end);
        Arrays.fill(fData, fLength - (end - start), fLength, null);
        fLength -= end - start;
    }
}
