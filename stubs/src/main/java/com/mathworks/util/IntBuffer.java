/* Stand-in for the host's utility library: only the members this program calls. */
package com.mathworks.util;

import java.util.Arrays;

/** A growable array of ints. */
public class IntBuffer {
    private int[] fData = new int[16];
    private int fLength;
    private int fGrowth = 2;

    public int length() {
        return fLength;
    }

    public int getAt(int index) {
        if (index < 0 || index >= fLength) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        return fData[index];
    }

    /** The factor the array grows by when it is full (at least 2). */
    public void setGrowthMode(int factor) {
        fGrowth = Math.max(2, factor);
    }

    public void append(int value) {
        if (fLength == fData.length) {
            fData = Arrays.copyOf(fData, fData.length * fGrowth);
        }
        fData[fLength++] = value;
    }
}
