package seven.dancehall.music.sh;

// SKELETON
public class CacheItem {
	public static CacheItem empty() { return new CacheItem(); }
}
