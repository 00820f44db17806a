/*
 * Status values stored in CacheItem and reported through CacheListener.
 */
package seven.dancehall.music.sh;

/**
 * Where a cached track stands.
 */
public enum CacheStatus {
	NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR
}
