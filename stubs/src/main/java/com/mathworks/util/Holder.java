/* Stand-in for the host's utility library: only the members this program calls. */
package com.mathworks.util;

/** Holds one value, for code that must hand a value out of an inner class. */
public class Holder<T> {
    private T fValue;

    public Holder() {
    }

    public T get() {
        return fValue;
    }

    public void set(T value) {
        fValue = value;
    }
}
