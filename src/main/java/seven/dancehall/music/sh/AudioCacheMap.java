package seven.dancehall.music.sh;

import android.os.Parcel;
import android.os.Parcelable;

// SKELETON (issue 7)
public class AudioCacheMap implements CacheStore, Parcelable {
	public static final AudioCacheMap EMPTY = new AudioCacheMap();
	public String getCacheDirPath() { return ""; }
	public String getPath(String mediaPath) { return ""; }
	public boolean isPinned(String mediaPath) { return false; }
	public void setPinned(String mediaPath, boolean value) { }
	public void setListener(CacheListener listener) { }
	public String getFileName(String mediaPath) { return ""; }
	public String generatePath(String fromUri) { return ""; }
	public CacheItem getCacheItem(String key) { return CacheItem.empty(); }
	public boolean hasItem(String value) { return false; }
	public CacheStatus getStatus(String fromUri) { return CacheStatus.NONE; }
	public void setProgress(String fromUri, int progress) { }
	public void setItem(String key, int progress, CacheStatus status) { }
	public void setLocalPath(String key, String localPath) { }
	public void setStatus(String key, CacheStatus status) { }
	public int describeContents() { return 0; }
	public void writeToParcel(Parcel out, int flags) { }
}
