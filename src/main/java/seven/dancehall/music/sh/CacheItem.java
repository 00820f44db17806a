/*
 * A plain holder of one URI's cache state. Its package-visible fields start as no file, zero
 * progress, NONE and unpinned.
 */
package seven.dancehall.music.sh;

/**
 * One cache entry: the local file, the download progress and status, and whether it is pinned.
 */
public class CacheItem {

	String localPath = "";
	int progress;
	CacheStatus status = CacheStatus.NONE;
	boolean pinned;

	/** A fresh entry with no file, for a URI the cache does not hold. */
	public static CacheItem empty() {
		return new CacheItem();
	}
}
