/*
 * Callback through which cache status changes are passed on for a URI.
 */
package seven.dancehall.music.sh;

/**
 * Told when a cache entry's status changes.
 */
public interface CacheListener {

	void onStatusChanged(String fromUri, CacheStatus status);
}
