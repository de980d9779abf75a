/* Stand-in for the host's utility library: only the members this program calls. */
package com.mathworks.util;

public final class ArrayUtils {
    private ArrayUtils() {
    }

    /** The values as an int array; a null element throws NullPointerException. */
    public static int[] unbox(Integer[] values) {
        int[] result = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = values[i];
        }
        return result;
    }

    /** Shared empty arrays of object types. */
    public static final class EmptyObjects {
        public static final String[] STRING = new String[0];

        private EmptyObjects() {
        }
    }

    /** Shared empty arrays of primitive types. */
    public static final class EmptyPrimitives {
        public static final int[] INT = new int[0];

        private EmptyPrimitives() {
        }
    }
}
