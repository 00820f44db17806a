/*
 * Receives a loader's result, clears the activity's pending-lookup fields, and then either sends a
 * null result down the error path or stores the four strings and swaps the progress dialog for the
 * Track info dialog. setTrackInfo depends on the index order that TrackInfoLoader.readMetadata
 * writes: title, artist, album, year.
 */
package seven.dancehall.music.sh;

/**
 * Takes a file's title, artist, album and year (a TrackInfoLoader's result) into the activity and
 * shows the Track info dialog in place of the progress dialog. Runs on the main thread.
 */
class TrackInfoLoadListener {

	final Audio45287 activity;
	final AudioItem item;

	TrackInfoLoadListener(Audio45287 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	/**
	 * A null result means the load failed.
	 */
	void onTrackInfo(String[] info) {

		// The lookup is over, so a recreated activity must not restart it.
		activity.trackInfoLoader = null;
		activity.trackInfoItem = null;

		if (info == null) {
			new TrackInfoErrorTask(activity, item).run();
			return;
		}

		// The fields are filled before the dialog is shown, so the dialog can read the new values.
		setTrackInfo(info);

		MissingTrackInfoTask.closeProgressDialog(activity);
		activity.showingTrackInfo = true;
		// A new result always opens at the top, not at the last scroll position.
		activity.trackInfoScrollY = 0;
		activity.showDialog(Audio45287.DIALOG_TRACK_INFO);
		return;
	}

	void setTrackInfo(String[] info) {

		// A null or zero-length title falls back to the item's own title; artist, album and year
		// are stored as they come and may be null.
		activity.trackInfoTitle = orDefault(info[0], item.getTitle());
		activity.trackInfoArtist = info[1];
		activity.trackInfoAlbum = info[2];
		activity.trackInfoYear = info[3];
		// Cleared on every result, so a value left by an earlier lookup does not show with this
		// track.
		activity.trackInfoShoutcast = null;
		activity.trackInfoDescription = item.getDescription();
		return;
	}

	/**
	 * Both null and zero-length values take the default.
	 */
	static String orDefault(String value, String defaultValue) {
		return value != null && value.length() > 0 ? value : defaultValue;
	}
}
