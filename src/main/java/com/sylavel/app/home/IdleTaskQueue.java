package com.sylavel.app.home;

import android.os.Looper;
import android.os.MessageQueue;

import java.util.LinkedList;

/**
 * Runs queued tasks one at a time on the creating thread's looper; tasks
 * posted with postIdle() wait until the message queue is idle.
 */
public final class IdleTaskQueue {
    /**
     * Only the post that makes the list non-empty starts dispatch. Later tasks wait until the
     * previous one has run.
     */
    public final void post(Runnable run) {
        synchronized (pending) {
            pending.add(run);

            if (pending.size() == 1) {
                dispatchNext();
            }
        }
    }

    public final void postIdle(Runnable run) {
        post(new QueuedRunnable(this, run));
    }

    final LinkedList<Runnable> pending = new LinkedList<Runnable>();

    /**
     * Binds to the constructing thread's looper, so the queue must be created on a thread that has
     * one.
     */
    private final MessageQueue queue = Looper.myQueue();

    private final QueueHandler handler = new QueueHandler(this);

    /**
     * An idle task waits for the idle handler, and any other task is sent as message 1. Callers
     * hold the lock on pending.
     */
    final void dispatchNext() {
        if (pending.size() > 0) {
            if (pending.getFirst() instanceof QueuedRunnable) {
                queue.addIdleHandler(handler);
            } else {
                handler.sendEmptyMessage(1);
            }
        }
    }
}
