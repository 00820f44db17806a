/*
 * Declares the cache operations, keyed by a track's URI, so other code can call them without
 * knowing how entries are stored. Status changes are reported to the CacheListener given to
 * setListener.
 */
package seven.dancehall.music.sh;

/**
 * The audio cache: for each track URI, the local file, the download progress and status, and
 * whether the entry is pinned.
 */
public interface CacheStore {

	String getCacheDirPath();

	String getPath(String mediaPath);

	boolean isPinned(String mediaPath);

	void setPinned(String mediaPath, boolean value);

	void setListener(CacheListener listener);

	String getFileName(String mediaPath);

	String generatePath(String fromUri);

	CacheItem getCacheItem(String key);

	boolean hasItem(String value);

	CacheStatus getStatus(String fromUri);

	void setProgress(String fromUri, int progress);

	void setItem(String key, int progress, CacheStatus status);

	void setLocalPath(String key, String localPath);

	void setStatus(String key, CacheStatus status);
}
