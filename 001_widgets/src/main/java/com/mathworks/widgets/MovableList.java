/*
 * Reorders elements of an ArrayList in place, either one index at a time or for an array of
 * selected indices, which the loops expect in ascending order. Single moves use add/remove or a
 * swap, while multi-index moveUp and moveDown build an index permutation, copy the elements into a
 * new list in that order, then replace this list's contents.
 */
package com.mathworks.widgets;

import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * MovableList extends java.util.ArrayList to add safe methods for moving elements inside the list by one or multiple indices.
 *
 */
public class MovableList extends ArrayList<Object> {
    public MovableList() {
    }

    public MovableList( Collection<? extends Object> c ) {
        super( c );
    }

    /**
     * The element is first inserted at 0, which shifts the original one place right, so it is
     * removed at thisIdx + 1.
     */
    public synchronized void moveToTop( final int thisIdx ) {
        add( 0, get( thisIdx ) );
        remove( thisIdx + 1 );
    }

    /**
     * Working from the highest index down, each earlier move has pushed the remaining lower
     * indices one place right, hence the growing offset; for [2,5], 5 goes first, then 2+1=3,
     * leaving element 2 above element 5.
     */
    public synchronized void moveToTop( final int[] thisIdxs ) {
        int offset = 0;
        for ( int idx = thisIdxs.length -1; idx >= 0; idx-- ) {
            moveToTop( thisIdxs[idx]+offset );
            offset += 1;
        }
    }

    public synchronized void moveToBottom( final int thisIdx ) {
        add( get( thisIdx ) );
        remove( thisIdx );
    }

    /**
     * Each move to the bottom removes an earlier element, so later indices shrink by one per move;
     * for [1,3], the second move takes index 3-1=2.
     */
    public synchronized void moveToBottom( final int[] thisIdxs ) {
        int offset = 0;
        for ( int thisIdx : thisIdxs ) {
            moveToBottom( thisIdx - offset );
            offset += 1;
        }
    }

    public synchronized void moveUp( final int thisIdx ) {
        if ( thisIdx == 0 ) {
            return;
        }

        Collections.swap( this, thisIdx, thisIdx-1 );
    }

    /**
     * Selecting every element beeps and changes nothing, since no element could move.
     */
    public synchronized void moveUp( final int[] thisIdxs ) {
        if ( thisIdxs.length == this.size() ) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }

        int[] movedIdxs = new int[this.size()];
        for (int i = 0; i < this.size(); i++){
            movedIdxs[i] = i;
        }

        // For a selection starting at 0, topContig becomes the length of the leading unbroken run;
        // for [0,1,3], the gap after 1 gives topContig = 2.
        int topContig = 0;
        for ( int idx = 0; idx < thisIdxs.length; idx++) {
            if ( thisIdxs[0] == 0 && idx > 0 && topContig == 0 ) {
                if (thisIdxs[idx]-thisIdxs[idx-1] > 1) {
                    topContig = idx;
                }
            }
        }
        // A run that starts at the top has no gap: none of it can move up.
        if ( thisIdxs.length > 0 && thisIdxs[0] == 0 && topContig == 0 ) {
            topContig = thisIdxs.length;
        }

        // Only indices past the leading run swap with their predecessor; ascending order lets an
        // adjacent block shift up together, as [0,1,3] yields 0,1,3,2,4.
        for ( int idx : thisIdxs ) {
            if ( idx > topContig ) {
                int temp = movedIdxs[idx];
                movedIdxs[idx] = movedIdxs[idx-1];
                movedIdxs[idx-1] = temp;
            }
        }

        MovableList newList = new MovableList();
        for ( int idx : movedIdxs ) {
            newList.add( this.get(idx) );
        }

        this.clear();
        this.addAll( newList );
    }

    public synchronized void moveDown( final int thisIdx ) {
        if ( thisIdx == this.size()-1 ) {
            return;
        }

        Collections.swap( this, thisIdx, thisIdx+1 );
    }

    /**
     * Mirrors moveUp: beeps and returns when every element is selected.
     */
    public synchronized void moveDown( final int[] thisIdxs ) {
        if ( thisIdxs.length == this.size() ) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }

        int[] movedIdxs = new int[this.size()];
        for (int i = 0; i < this.size(); i++){
            movedIdxs[i] = i;
        }

        // When the selection ends at the last index, bottomContig becomes the list index just
        // before the trailing run; for size 5 and [1,3,4], it is 1.
        int bottomContig = this.size()-1;
        for ( int idx = thisIdxs.length-1; idx >= 0; idx--) {
            if ( thisIdxs[thisIdxs.length-1] == this.size()-1 && idx-1 >= 0 && bottomContig == this.size()-1 ) {
                if (thisIdxs[idx]-thisIdxs[idx-1] > 1) {
                    bottomContig = thisIdxs[idx-1];
                    break;
                }
            }
        }
        // A run that ends at the bottom has no gap: none of it can move down.
        if ( thisIdxs.length > 0 && thisIdxs[thisIdxs.length-1] == this.size()-1 && bottomContig == this.size()-1 ) {
            bottomContig = thisIdxs[0] - 1;
        }

        // Descending order lets adjacent selected elements carry each other down; for [1,3,4] only
        // index 1 swaps, giving 0,2,1,3,4.
        for ( int idx = thisIdxs.length-1; idx >= 0; idx--) {
            if ( thisIdxs[idx] != this.size()-1 && thisIdxs[idx] <= bottomContig ) {
                int temp = movedIdxs[thisIdxs[idx]];
                movedIdxs[thisIdxs[idx]] = movedIdxs[thisIdxs[idx]+1];
                movedIdxs[thisIdxs[idx]+1] = temp;
            }
        }

        MovableList newList = new MovableList();
        for ( int idx : movedIdxs ) {
            newList.add( this.get(idx) );
        }

        this.clear();
        this.addAll( newList );
    }
}
