/*
 * Static settings read by the sender: the request timeout in milliseconds and the target URL.
 */
package app.stats;

final class StatsConfig {
	public static int timeout = 5000;
	public static String url = "http://stats.example:8080/dcd/request.do";
	public static String cachePath = "/mnt/sdcard/.shake/";
	public static String tag = "statistics";
	private static String suffix = ".ini";
}
