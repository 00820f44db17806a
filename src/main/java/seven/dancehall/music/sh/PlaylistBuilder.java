/*
 * Gathers settings through chained setters, and in build turns the bundled resource arrays into a
 * Playlist with those modes. readItems lines the four arrays up by index, and the files array
 * decides the item count. A SHUFFLE mode also shuffles the new playlist's play order once.
 */
package seven.dancehall.music.sh;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;

/**
 * Builds a screen's playlist from the bundled arrays of files, titles, descriptions and types.
 */
public class PlaylistBuilder {

	private Context context;
	private String playlistPath;
	private ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private String ownerClass;

	public PlaylistBuilder(Context context) {
		this.context = context;
	}

	public PlaylistBuilder setContext(Context context) {
		this.context = context;
		return this;
	}

	public PlaylistBuilder setPlaylistPath(String playlistPath) {
		this.playlistPath = playlistPath;
		return this;
	}

	/**
	 * AUTOMATIC, the only order, keeps the bundled arrays' order.
	 */
	public PlaylistBuilder setOrder(PlaylistOrder order) {
		// The argument is not stored, so the built order always follows the arrays.
		return this;
	}

	public PlaylistBuilder setShuffleMode(ShuffleMode shuffleMode) {
		this.shuffleMode = shuffleMode;
		return this;
	}

	public PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		return this;
	}

	public PlaylistBuilder setOwnerClass(String ownerClass) {
		this.ownerClass = ownerClass;
		return this;
	}

	/**
	 * The items that the four arrays describe, one per file. A missing title or description is
	 * empty, and a missing type means a bundled file.
	 */
	static ArrayList<AudioItem> readItems(Resources resources, int filesId, int titlesId, int descriptionsId,
			int typesId) {

		String[] files = resources.getStringArray(filesId);
		String[] titles = resources.getStringArray(titlesId);
		String[] descriptions = resources.getStringArray(descriptionsId);
		String[] types = resources.getStringArray(typesId);

		ArrayList<AudioItem> items = new ArrayList<AudioItem>();
		// The files array sets the count; titles, descriptions or types beyond it are ignored.
		for (int i = 0; i < files.length; i++) {

			// valueOf throws IllegalArgumentException for a string that is not an AudioItem.Type
			// name.
			AudioItem.Type type = i < types.length ? AudioItem.Type.valueOf(types[i]) : AudioItem.Type.ASSET;
			// Example: with three files and two titles, the third item gets an empty title.
			items.add(new AudioItem(files[i], type, i < titles.length ? titles[i] : "",
					i < descriptions.length ? descriptions[i] : ""));
		}

		return items;
	}

	/**
	 * Returns null without a context.
	 */
	public Playlist build() {

		if (context == null) {
			return null;
		}

		// The path given to setPlaylistPath becomes the playlist's folder.
		Playlist playlist = new Playlist(ownerClass, playlistPath, readItems(context.getResources(),
				R.array.Audio45287_track_files, R.array.Audio45287_track_titles,
				R.array.Audio45287_track_descriptions, R.array.Audio45287_track_types));
		playlist.setRepeatMode(repeatMode);
		playlist.setShuffleMode(shuffleMode);
		// Setting the mode alone does not reorder anything, so for SHUFFLE the order is shuffled
		// here.
		if (shuffleMode == ShuffleMode.SHUFFLE) {
			playlist.shuffle();
		}

		return playlist;
	}
}
