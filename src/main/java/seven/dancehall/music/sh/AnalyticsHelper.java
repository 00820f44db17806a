/*
 * initialize has an empty body, so it needs no setup and can be called any number of times.
 */
package seven.dancehall.music.sh;

/**
 * Stand-in for the analytics service, which this build does not include: it collects and sends
 * nothing.
 */
final class AnalyticsHelper {

	private AnalyticsHelper() {
	}

	static void initialize() {
		return;
	}
}
