/*
 * Runs the head task of its IdleTaskQueue, either when a message arrives or when the looper goes
 * idle, then has the queue schedule whatever comes next.
 */
package com.sylavel.app.home;

import android.os.Handler;
import android.os.Message;
import android.os.MessageQueue;

final class QueueHandler extends Handler implements MessageQueue.IdleHandler {
    final IdleTaskQueue owner;

    QueueHandler(IdleTaskQueue queue) {
        owner = queue;
    }

    public final void handleMessage(Message msg) {
        Runnable runnable;

        synchronized (owner.pending) {
            if (owner.pending.size() == 0) {
                return;
            }

            runnable = owner.pending.removeFirst();
        }

        // The task runs outside the lock, so it can post further tasks without holding pending.
        runnable.run();

        synchronized (owner.pending) {
            owner.dispatchNext();
        }
    }

    public final boolean queueIdle() {
        handleMessage(null);
        // Returning false removes this idle handler after one run; dispatchNext adds it again if
        // the next task must wait for idle.
        return false;
    }
}
