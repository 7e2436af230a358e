/*
 * Repeating task: while scheduled is set, it starts a send pass and reposts itself after
 * intervalMillis.
 */
package app.stats;

final class ResendRunnable implements Runnable {
	final StatsManager manager;
	
	ResendRunnable(StatsManager manager) {
		this.manager = manager;
	}
	
	@Override
	public final void run() {
		if (manager.scheduled) {
			manager.startSendThread();
			manager.handler.postDelayed(manager.resendTask, manager.intervalMillis);
		}
	}
}
