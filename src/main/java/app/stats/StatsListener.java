package app.stats;

/**
 * Told when a stored event starts and ends its upload.
 */
public interface StatsListener {
	void onStartSendEvent(int id);

	void onEndSendEvent(int id, boolean success);
}
