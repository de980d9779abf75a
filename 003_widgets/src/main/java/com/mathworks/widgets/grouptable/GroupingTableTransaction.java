/*
 * An ordered list of row edits, each an ADD, REMOVE, CHANGE or CLEAR with optional data, that can
 * be merged from several transactions. apply replays the edits on the event dispatch thread
 * against a Target. It brackets them with startTransaction and finishTransaction and works out
 * whether the target should re-sort and whether its indexes are invalid.
 */
package com.mathworks.widgets.grouptable;

import com.mathworks.mwswing.MJUtilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class GroupingTableTransaction<T> implements Iterable<GroupingTableTransaction.Element<T>> {
    public enum Type {
        ADD,
        REMOVE,
        CHANGE,
        CLEAR,
        ;
    }

    /**
     * An immutable pair of edit type and data; add(Type) stores null data, as CLEAR uses.
     */
    public static final class Element<T> {
        private final Type fType;
        private final T fData;

        Element(Type type, T data) {
            fType= type;
            fData= data;
        }
        
        public Type getType() {
            return fType;
        }
        
        public T getData() {
            return fData;
        }
    }

    /** The possible interactions when updating a specific row. */
    public enum UpdateResult {
        /** The corresponding data does not exist in the target. */
        DOES_NOT_EXIST,
        
        /** The corresponding data exists in the target and the update would affect the sorting and grouping. */
        AFFECTS_SORTING_OR_GROUPING,
        
        /** The corresponding data exists in the target and the update would not affect the sorting or grouping. */
        DOES_NOT_AFFECT_SORTING_OR_GROUPING,
    }

    /**
     * apply calls startTransaction, then one method per element in order, then finishTransaction
     * once.
     */
    public interface Target<T> {
        public void startTransaction();
        public UpdateResult update(T data);
        public boolean add(T data);
        public boolean remove(T data);
        public void clear();
        public void finishTransaction(boolean autoSortWarranted, boolean indexInvalidationWarranted);
    }

    private final List<Element<T>> fElements;
    
    public GroupingTableTransaction() {
        // A linked list serves transactions that grow by appends.
        fElements= new LinkedList<Element<T>>();
    }

    /**
     * Concatenates the elements in list order; the first pass only sizes the array, so elements
     * from transactions of 3 and 2 give a capacity of 5.
     */
    public GroupingTableTransaction(List<GroupingTableTransaction<T>> transactions) {
        int elementCount= 0;
        for(GroupingTableTransaction<T> transaction : transactions) {
            elementCount+= transaction.fElements.size();
        }
        
        fElements= new ArrayList<Element<T>>(elementCount);
        for(GroupingTableTransaction<T> transaction : transactions) {
            fElements.addAll(transaction.fElements);
        }
    }
    
    public void add(Type type) {
        fElements.add(new Element<T>(type, null));
    }
    
    public void add(Type type, T data) {
        fElements.add(new Element<T>(type, data));
    }
    
    public Iterator<Element<T>> iterator() {
        // Iterates over a copy, so elements added during iteration are not seen and do not break
        // it.
        return new ArrayList<Element<T>>(fElements).iterator();
    }
    
    /**
     * The specified transaction will be applied to the specified target
     * on the EDT.
     */
    void apply(final Target<T> target) {
        MJUtilities.runOnEventDispatchThread(
            new Runnable() {
                public void run() {
                    target.startTransaction();

                    boolean autoSortingWarranted= false;
                    boolean indexInvalidationWarranted= false;
                    
                    for(Element<T> element : GroupingTableTransaction.this) {
                        switch(element.getType()) {
                        case ADD:
                            // An ADD marks both flags only when the target reports that the row
                            // was added.
                            if(target.add(element.getData())) {
                                indexInvalidationWarranted= true;
                                autoSortingWarranted= true;
                            }
                            break;
                        case CHANGE:
                            UpdateResult result= target.update(element.getData());
                            // A change to data the target lacks becomes an add; a change that does
                            // not affect sorting or grouping leaves both flags as they are.
                            if(result==UpdateResult.DOES_NOT_EXIST) {
                                if(target.add(element.getData())) {
                                    indexInvalidationWarranted= true;
                                    autoSortingWarranted= true;
                                }
                            } else if(result==UpdateResult.AFFECTS_SORTING_OR_GROUPING) {
                                indexInvalidationWarranted= true;
                                autoSortingWarranted= true;
                            }
                            break;
                        case CLEAR:
                            target.clear();
                            indexInvalidationWarranted= true;
                            // CLEAR cancels re-sorting requested by earlier elements: [ADD a,
                            // CLEAR] ends with no auto-sort, while [ADD a, CLEAR, ADD b] sorts
                            // again.
                            autoSortingWarranted= false;
                            break;
                        case REMOVE:
                            // A REMOVE invalidates indexes whatever the target returns, but never
                            // asks for sorting.
                            target.remove(element.getData());
                            indexInvalidationWarranted= true;
                            break;
                        }
                    }
                    
                    target.finishTransaction(autoSortingWarranted, indexInvalidationWarranted);
                }
            }
        );
    }
}
