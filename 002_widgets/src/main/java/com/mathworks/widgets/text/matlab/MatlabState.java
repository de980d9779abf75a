package com.mathworks.widgets.text.matlab;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

//This class is a wrapper around the native byte[] representing opaque lexer state,
//plus the implicit EOL and executable flags kept alongside it.
public final class MatlabState {
    
    //Length of the opaque state buffer exchanged with the native lexer.
    private static final int STATE_SIZE = 16;

    //The implicit EOL and executable flags are kept as booleans so that Java code doesn't have to
    //dig them out of the encoded state array.
    private final byte[] fRawState;
    private final boolean fImplicitEOL;
    private final boolean fIsExecutable;

    //Cache of MatlabState instances, bucketed by the first 8 state bytes, so that equivalent states
    //share one instance. Bucket count and bucket size are bounded to limit memory use.
    private static Map<Long, List<MatlabState>> sStateBuckets = new HashMap<Long, List<MatlabState>>();

    //The upper limit for the number of states one bucket can hold, and the number of buckets
    private static final int MAX_LENGTH_BUCKET = 10;
    private static final int MAX_NUM_BUCKETS = 100;

    //Returns a cached equivalent state if one exists, otherwise creates, caches and returns a new one.
    public static MatlabState getMatlabStateInstance(final byte[] state, boolean isExecutable, boolean isImplicitEOL) {
        // Null or any length other than 16 bytes is rejected.
        if ((state == null) || (state.length != STATE_SIZE)) {
            throw new IllegalArgumentException("State must be of length " + STATE_SIZE);
        }

        //The bucket key is the first 8 bytes of the state packed into a long.
        final Long stateIdentifier = ((long) state[7] << 56 | (long) state[6] << 48 | (long) state[5] << 40
                | (long) state[4] << 32 | (long) state[3] << 24 | (long) state[2] << 16
                | (long) state[1] << 8 | (long) state[0] << 0);

        // States that share a key but differ in the last 8 bytes or the flags share a bucket, and
        // isEquivalent tells them apart. Bytes are sign-extended by the casts, so different
        // prefixes can also share a key.
        List<MatlabState> l = sStateBuckets.get(stateIdentifier);
        if (l != null) { //Does the bucket already contain an equivalent state?
            for (MatlabState temp : l) {
                if (temp.isEquivalent(state, isExecutable, isImplicitEOL)) {
                    return temp;
                }
            }
        }

        if (l == null) { //No bucket yet for this key, create and store it.
            l = new LinkedList<MatlabState>();

            //Drop all buckets once the limit is reached to bound memory use.
            if (sStateBuckets.size() >= MAX_NUM_BUCKETS) {
                // Clearing drops every cached instance. Older instances stay valid, but equal
                // states may now be different objects, so compare with isEqual, not ==.
                sStateBuckets.clear();
            }

            sStateBuckets.put(stateIdentifier, l);

        } else if (l.size() >= MAX_LENGTH_BUCKET) { // Bucket is full, start it over.
            // Only this bucket is emptied. Its other buckets' instances stay cached.
            l.clear();
        }

        MatlabState newMS = new MatlabState(state, isExecutable, isImplicitEOL);
        l.add(newMS);
        return newMS;
    }

    private MatlabState(byte[] state, boolean isExecutable, boolean isImplicitEOL) {
        assert (state.length == STATE_SIZE) : "length of raw state passed in (" + state.length + ") doesn't match "
                + "expected fixed length of state (" + STATE_SIZE + ")";

        // Make a copy so later changes to the caller's array don't affect this state.
        fRawState = new byte[state.length];
        System.arraycopy(state, 0, fRawState, 0, state.length);

        fIsExecutable = isExecutable;
        fImplicitEOL = isImplicitEOL;
    }

    //Returns a copy of the opaque state so callers cannot modify the internal array.
    public byte[] getState() {
        final byte[] newByte = new byte[fRawState.length];
        System.arraycopy(fRawState, 0, newByte, 0, fRawState.length);
        return newByte;
    }

    public boolean isImplicitEOL() {
        return fImplicitEOL;
    }

    public boolean isExecutable() {
        return fIsExecutable;
    }

    //Given a passed in matlab state object compares with self
    public boolean isEqual(MatlabState compare) {
        // compare must not be null. Its flags and all 16 state bytes must match.
        return isEquivalent(compare.getState(), compare.isExecutable(), compare.isImplicitEOL());
    }

    //Compares the flags and raw state bytes with those passed in.
    private boolean isEquivalent(byte[] stateBuff, boolean isExecutable, boolean isImplicitEOL) {
        return ((isImplicitEOL() == isImplicitEOL)
                && (isExecutable() == isExecutable)
                && Arrays.equals(fRawState, stateBuff));
    }


}
