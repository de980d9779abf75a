/*
 * Queues grouping-table transactions, each bound to a target, and merges the ones that pile up
 * into one batch. request wraps the pair in a single-entry TransactionRunner and hands it to a
 * RequestAggregator. The aggregator is given TransactionCombiner, which folds a list of runners
 * into one runner whose map holds one merged GroupingTableTransaction per distinct target. Running
 * a runner applies each merged transaction to its target. cancelPendingRequests, runWhenIdle and
 * waitForPendingTransactions pass straight through to the aggregator.
 */
package com.mathworks.widgets.grouptable;

import com.mathworks.util.Combiner;
import com.mathworks.util.RequestAggregator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class TransactionProcessor<T>
{
    /**
     * The aggregator holds every pending runner; this class keeps no queue of its own.
     */
    private final RequestAggregator<TransactionRunner<T>> fAggregator;

    /**
     * Links the aggregator's combine step to the list constructor of TransactionRunner, so the
     * merging rules live in the static combine method below.
     */
    private static class TransactionCombiner<T> implements Combiner<TransactionRunner<T>, TransactionRunner<T>>
    {
        /** @noinspection unchecked*/
        public TransactionRunner<T> combine(List<TransactionRunner<T>> input)
        {
            return new TransactionRunner<T>(input);
        }
    }

    TransactionProcessor()
    {
        // Pending runners are merged through TransactionCombiner; the remaining arguments
        // configure the aggregator itself.
        fAggregator = new RequestAggregator<TransactionRunner<T>>(new TransactionCombiner<T>(), 100, true, 100);
    }

    public void cancelPendingRequests()
    {
        fAggregator.cancelPendingRequests();
    }

    public void request(GroupingTableTransaction<T> transaction, GroupingTableTransaction.Target<T> target)
    {
        fAggregator.request(new TransactionRunner<T>(transaction, target));
    }

    public void runWhenIdle(Runnable runnable)
    {
        fAggregator.runWhenIdle(runnable);
    }

    public void waitForPendingTransactions()
    {
        fAggregator.waitForPendingRequests();
    }

    /**
     * Holds target-to-transaction pairs: a fresh runner has exactly one pair, a combined runner
     * has one pair per distinct target.
     */
    private static class TransactionRunner<T> implements Runnable
    {
        /**
         * Keyed by target, so each target has at most one transaction; merging depends on Target's
         * equals and hashCode.
         */
        private final Map<GroupingTableTransaction.Target<T>, GroupingTableTransaction<T>> fTransactions;

        TransactionRunner(GroupingTableTransaction<T> transactions, GroupingTableTransaction.Target<T> target)
        {
            fTransactions = new HashMap<GroupingTableTransaction.Target<T>, GroupingTableTransaction<T>>();
            fTransactions.put(target, transactions);
        }

        TransactionRunner(List<TransactionRunner<T>> input)
        {
            fTransactions = combine(input);
        }

        /**
         * Applies each transaction to its own target; the order across targets follows HashMap
         * iteration and is not defined.
         */
        public void run()
        {
            for (Map.Entry<GroupingTableTransaction.Target<T>, GroupingTableTransaction<T>> entry : fTransactions.entrySet())
            {
                final GroupingTableTransaction<T> transaction = entry.getValue();
                final GroupingTableTransaction.Target<T> target = entry.getKey();

                transaction.apply(target);
            }
        }
    }

    /**
     * Merges runners by target in three passes: count, preallocate, fill. Example: runners {t1:a},
     * {t2:b}, {t1:c} give counts t1=2, t2=1, then lists t1=[a,c], t2=[b], then t1=merged(a,c),
     * t2=merged(b). Within one target, transactions keep the order of the input list. An empty
     * input yields an empty map.
     */
    private static <T> Map<GroupingTableTransaction.Target<T>, GroupingTableTransaction<T>> combine(List<TransactionRunner<T>> input)
    {
        final Map<GroupingTableTransaction.Target<T>, Integer> counts = new HashMap<GroupingTableTransaction.Target<T>, Integer>();
        for (TransactionRunner<T> transactionRunner : input)
        {
            for (Map.Entry<GroupingTableTransaction.Target<T>, GroupingTableTransaction<T>> entry: transactionRunner.fTransactions.entrySet())
            {
                final Integer count = counts.get(entry.getKey());
                // The first sighting of a target stores 1; each later sighting adds 1.
                counts.put(entry.getKey(), count == null ? 1 : count + 1);
            }
        }

        // Allocate the lists at the correct size (minimize allocation and copying)
        final Map<GroupingTableTransaction.Target<T>, List<GroupingTableTransaction<T>>> lists =
            new HashMap<GroupingTableTransaction.Target<T>, List<GroupingTableTransaction<T>>>();
        for (Map.Entry<GroupingTableTransaction.Target<T>, Integer> entry: counts.entrySet())
        {
            lists.put(entry.getKey(), new ArrayList<GroupingTableTransaction<T>>(entry.getValue()));
        }

        // Fill the lists with the transactions
        for (TransactionRunner<T> transactionRunner : input)
        {
            for (Map.Entry<GroupingTableTransaction.Target<T>, GroupingTableTransaction<T>> entry: transactionRunner.fTransactions.entrySet())
            {
                // Every key here was counted in the first pass, so get never returns null and each
                // list fills exactly to its preallocated capacity.
                lists.get(entry.getKey()).add(entry.getValue());
            }
        }

        // Combine the transactions in each list
        final Map<GroupingTableTransaction.Target<T>, GroupingTableTransaction<T>> result =
            new HashMap<GroupingTableTransaction.Target<T>, GroupingTableTransaction<T>>();
        for (Map.Entry<GroupingTableTransaction.Target<T>, List<GroupingTableTransaction<T>>> entry: lists.entrySet())
        {
            // A target with a single transaction is still wrapped by the list constructor, so
            // every value in the result comes from it.
            result.put(entry.getKey(), new GroupingTableTransaction<T>(entry.getValue()));
        }

        return result;
    }
}
