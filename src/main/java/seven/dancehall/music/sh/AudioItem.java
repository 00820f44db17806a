/*
 * Holds a track's URI and type, fixed at construction, plus a title, a description and the album,
 * artist and year that setDetails fills later; the type alone decides sharing, downloading and
 * asset handling. Items cross processes and saved state through the parcel pair below, whose field
 * order must match.
 */
package seven.dancehall.music.sh;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. It travels in intents and in saved state.
 */
public class AudioItem implements Parcelable {

	/**
	 * What the URI names. R.array.Audio45287_track_types holds these names, one per track.
	 */
	public enum Type {
		/** A file bundled in the playlist's asset folder. */
		ASSET,
		/** A file on a server. */
		REMOTE,
		/** A live stream. */
		LIVE_STREAM,
		/** A playlist file whose tracks replace it when the playlist is expanded. */
		PLAYLIST;

		public boolean isLiveStream() {
			return this == LIVE_STREAM;
		}
	}

	private final String uri;
	private final Type type;
	private String title;
	private String description;
	private String album;
	private String artist;
	private String year;

	public AudioItem(String uri, Type type, String title, String description) {
		this.uri = uri;
		this.type = type;
		this.title = title;
		this.description = description;
	}

	public String getUri() {
		return uri;
	}

	public Type getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getAlbum() {
		return album;
	}

	public String getArtist() {
		return artist;
	}

	public String getYear() {
		return year;
	}

	public void setDetails(String album, String artist, String year) {
		this.album = album;
		this.artist = artist;
		this.year = year;
		return;
	}

	/**
	 * A bundled file's name means nothing to others; a server's URI does.
	 */
	public boolean shouldShareUri() {
		return type == Type.REMOTE || type == Type.LIVE_STREAM;
	}

	/**
	 * Only REMOTE files can be downloaded; live streams cannot.
	 */
	public boolean isDownloadable() {
		return type == Type.REMOTE;
	}

	public boolean isAsset() {
		return type == Type.ASSET;
	}

	/**
	 * Null-safe equality: two nulls match, null and a value do not.
	 */
	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * Two items are equal when they name the same URI with the same type and title. Two nulls
	 * are equal.
	 */
	public static boolean areEqual(AudioItem a, AudioItem b) {

		if (a == null || b == null) {
			return a == b;
		}

		// Description and details are ignored: two items that differ only in description are
		// equal. AudioService uses this to decide whether PLAY resumes the paused track.
		return a.type == b.type && same(a.uri, b.uri) && same(a.title, b.title);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {

		// The write order here must match the read order in createFromParcel; the type goes as its
		// name.
		out.writeString(uri);
		out.writeString(type.name());
		out.writeString(title);
		out.writeString(description);
		out.writeString(album);
		out.writeString(artist);
		out.writeString(year);
		return;
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {

		@Override
		public AudioItem createFromParcel(Parcel in) {

			// Type.valueOf throws on a name not in the enum.
			AudioItem item = new AudioItem(in.readString(), Type.valueOf(in.readString()), in.readString(),
					in.readString());
			item.setDetails(in.readString(), in.readString(), in.readString());
			return item;
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
}
