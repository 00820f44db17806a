/*
 * Keeps one CacheItem per media URI in a HashMap and serves two kinds of caller: getters read
 * through getCacheItem without adding anything, while setters go through item, which creates the
 * entry. write and read share one binary layout, used both by the file services and by the parcel,
 * so a change to one side must be mirrored in the other.
 */
package seven.dancehall.music.sh;

import android.app.ActivityThread;
import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The cache entries by URI. A setter on an unknown URI adds its entry; a getter returns the
 * default. Queuing a download pins the entry, because the downloader's receiver only follows
 * pinned entries. The listener is told of each status change and does not travel with the map.
 */
public class AudioCacheMap implements CacheStore, Parcelable {

	public static final AudioCacheMap EMPTY = new AudioCacheMap();

	private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
	private CacheListener listener;

	/**
	 * Creates and stores an entry for an unknown key; only setters and read call it.
	 */
	private CacheItem item(String key) {
		CacheItem item = items.get(key);
		if (item == null) {
			item = new CacheItem();
			items.put(key, item);
		}
		return item;
	}

	/** The "audio" folder in the app's external cache folder, or in its internal one without it. */
	public String getCacheDirPath() {
		// Looks up the application through the platform's current-application hook, so no Context
		// argument is needed.
		Context app = ActivityThread.currentApplication();
		File dir = app.getExternalCacheDir();
		// Example: with external storage this is the external cache folder plus "audio"; when
		// getExternalCacheDir returns null, the internal one plus "audio". The folder itself is
		// not created here.
		return new File(dir != null ? dir : app.getCacheDir(), "audio").getPath();
	}

	public String getPath(String mediaPath) {
		return getCacheItem(mediaPath).localPath;
	}

	public boolean isPinned(String mediaPath) {
		return getCacheItem(mediaPath).pinned;
	}

	public void setPinned(String mediaPath, boolean value) {
		item(mediaPath).pinned = value;
		return;
	}

	public void setListener(CacheListener listener) {
		this.listener = listener;
		return;
	}

	/** The name of the entry's file in the cache folder, "" without one. */
	public String getFileName(String mediaPath) {
		return new File(getPath(mediaPath)).getName();
	}

	/** A new unique path in the cache folder, with the extension of the URI's file. */
	public String generatePath(String fromUri) {
		String name = Uri.parse(fromUri).getLastPathSegment();
		int dot = name != null ? name.lastIndexOf('.') : -1;
		// Example: a URI whose last segment is song.mp3 gives a random UUID plus ".mp3" in the
		// cache folder; a segment with no dot, or no segment, gives the bare UUID, and only the
		// last dot counts, so a.b.ogg keeps ".ogg".
		return new File(getCacheDirPath(), UUID.randomUUID() + (dot >= 0 ? name.substring(dot) : "")).getPath();
	}

	public CacheItem getCacheItem(String key) {
		CacheItem item = items.get(key);
		// Unknown keys get CacheItem.empty() rather than a new entry, so reading never changes
		// hasItem.
		return item != null ? item : CacheItem.empty();
	}

	public boolean hasItem(String value) {
		return items.containsKey(value);
	}

	public CacheStatus getStatus(String fromUri) {
		return getCacheItem(fromUri).status;
	}

	public void setProgress(String fromUri, int progress) {
		item(fromUri).progress = progress;
		return;
	}

	/**
	 * Progress is stored before the status, so a listener reading the entry on the change already
	 * sees it.
	 */
	public void setItem(String key, int progress, CacheStatus status) {
		item(key).progress = progress;
		setStatus(key, status);
		return;
	}

	public void setLocalPath(String key, String localPath) {
		item(key).localPath = localPath;
		return;
	}

	public void setStatus(String key, CacheStatus status) {
		CacheItem item = item(key);
		// Queuing pins even when the entry was already QUEUED.
		if (status == CacheStatus.QUEUED) {
			item.pinned = true;
		}
		// The listener hears only real changes: setting QUEUED twice calls it once.
		if (item.status != status) {
			item.status = status;
			if (listener != null) {
				listener.onStatusChanged(key, status);
			}
		}
		return;
	}

	/** Writes the entries to a file; read reads them back. */
	void write(DataOutputStream out) throws IOException {
		// Layout: a count, then for each entry its key, local path, progress, status name and
		// pinned flag, in that order; read follows the same order.
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			CacheItem item = entry.getValue();
			out.writeUTF(entry.getKey());
			out.writeUTF(item.localPath);
			out.writeInt(item.progress);
			out.writeUTF(item.status.name());
			out.writeBoolean(item.pinned);
		}
		return;
	}

	static AudioCacheMap read(DataInputStream in) throws IOException {
		AudioCacheMap map = new AudioCacheMap();
		// A count of 0 or less gives an empty map.
		for (int n = in.readInt(); n > 0; n--) {
			CacheItem item = map.item(in.readUTF());
			item.localPath = in.readUTF();
			item.progress = in.readInt();
			// An unknown status name throws IllegalArgumentException out of read.
			item.status = CacheStatus.valueOf(in.readUTF());
			item.pinned = in.readBoolean();
		}
		return map;
	}

	public int describeContents() {
		return 0;
	}

	/** The map travels in a parcel in the same form as in its file. */
	public void writeToParcel(Parcel out, int flags) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			write(new DataOutputStream(bytes));
		} catch (IOException e) {
			// writeUTF throws UTFDataFormatException for a string over 65535 encoded bytes; it
			// surfaces as IllegalStateException, since a parcel write cannot throw IOException.
			throw new IllegalStateException(e);
		}
		out.writeByteArray(bytes.toByteArray());
		return;
	}

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {

		public AudioCacheMap createFromParcel(Parcel in) {
			try {
				// The rebuilt map has no listener.
				return read(new DataInputStream(new ByteArrayInputStream(in.createByteArray())));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}

		public AudioCacheMap[] newArray(int size) {
			return new AudioCacheMap[size];
		}
	};
}
