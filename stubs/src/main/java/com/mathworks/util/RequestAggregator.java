/* Stand-in for the host's utility library: only the members this program calls. */
package com.mathworks.util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Gathers requests and runs them in batches on a worker thread of its own: a batch runs the delay
 * after its first request, joined into one request by the combiner. With restarting on, each new
 * request puts the batch off by the delay again, but never past the longest wait.
 */
public class RequestAggregator<R extends Runnable> {
    private final Combiner<R, R> fCombiner;
    private final int fDelay;
    private final boolean fRestartDelayOnRequest;
    private final int fLongestWait;
    private final ScheduledExecutorService fWorker = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "RequestAggregator");
        thread.setDaemon(true);
        return thread;
    });
    private final List<R> fPending = new ArrayList<R>();
    private final List<Runnable> fWhenIdle = new ArrayList<Runnable>();
    private ScheduledFuture<?> fScheduled;
    private long fFirstRequestTime;
    private boolean fRunning;

    public RequestAggregator(Combiner<R, R> combiner, int delay) {
        this(combiner, delay, false, delay);
    }

    public RequestAggregator(Combiner<R, R> combiner, int delay, boolean restartDelayOnRequest, int longestWait) {
        fCombiner = combiner;
        fDelay = delay;
        fRestartDelayOnRequest = restartDelayOnRequest;
        fLongestWait = longestWait;
    }

    public synchronized void request(R request) {
        fPending.add(request);
        final long now = System.currentTimeMillis();
        if (fScheduled == null) {
            fFirstRequestTime = now;
            fScheduled = fWorker.schedule(this::runBatch, fDelay, TimeUnit.MILLISECONDS);
        } else if (fRestartDelayOnRequest && fScheduled.cancel(false)) {
            final long wait = Math.max(0, Math.min(fDelay, fFirstRequestTime + fLongestWait - now));
            fScheduled = fWorker.schedule(this::runBatch, wait, TimeUnit.MILLISECONDS);
        }
    }

    private void runBatch() {
        final List<R> batch;
        synchronized (this) {
            batch = new ArrayList<R>(fPending);
            fPending.clear();
            fScheduled = null;
            fRunning = true;
        }
        try {
            if (!batch.isEmpty()) {
                fCombiner.combine(batch).run();
            }
        } finally {
            final List<Runnable> idle;
            synchronized (this) {
                fRunning = false;
                idle = isIdle() ? new ArrayList<Runnable>(fWhenIdle) : new ArrayList<Runnable>();
                fWhenIdle.removeAll(idle);
                notifyAll();
            }
            for (Runnable runnable : idle) {
                runnable.run();
            }
        }
    }

    private boolean isIdle() {
        return fPending.isEmpty() && !fRunning;
    }

    /** Drops the requests that have not run yet. */
    public synchronized void cancelPendingRequests() {
        fPending.clear();
        if (fScheduled != null && fScheduled.cancel(false)) {
            fScheduled = null;
        }
        notifyAll();
    }

    /** Runs the code now when nothing waits to run, else after the requests waiting now have run. */
    public void runWhenIdle(Runnable runnable) {
        synchronized (this) {
            if (!isIdle()) {
                fWhenIdle.add(runnable);
                return;
            }
        }
        runnable.run();
    }

    /** Waits until the requests made so far have run. */
    public synchronized void waitForPendingRequests() {
        while (!isIdle()) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
