/* Stand-in for the host's utility library: only the members this program calls. */
package com.mathworks.util;

import java.util.Arrays;

/** A growable array of ints. */
public class IntBuffer {
    private int[] fData = new int[16];
    private int fLength;

    public int length() {
        return fLength;
    }

    public int getAt(int index) {
        if (index < 0 || index >= fLength) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        return fData[index];
    }

    public void append(int value) {
        if (fLength == fData.length) {
            fData = Arrays.copyOf(fData, fData.length * 2);
        }
        fData[fLength++] = value;
    }
}
