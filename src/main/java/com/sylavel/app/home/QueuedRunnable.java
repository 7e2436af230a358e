/*
 * Wraps a task so the queue recognises it as one to run only when idle.
 */
package com.sylavel.app.home;

final class QueuedRunnable implements Runnable {
    Runnable task;

    final IdleTaskQueue owner;

    QueuedRunnable(IdleTaskQueue queue, Runnable run) {
        owner = queue;
        task = run;
    }

    public final void run() {
        task.run();
    }
}
