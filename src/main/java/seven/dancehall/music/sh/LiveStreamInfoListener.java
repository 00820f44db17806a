/*
 * Fills the activity's track-info fields for a live stream. Title and description fall back to the
 * item's own, and artist, album and year, which a stream lacks, are cleared.
 */
package seven.dancehall.music.sh;

/**
 * Takes a live stream's station name, genre, description and current title (an AsyncLoader's
 * result) into the activity: the station row shows the name and genre.
 */
class LiveStreamInfoListener extends TrackInfoLoadListener {

	LiveStreamInfoListener(Audio45287 activity, AudioItem item) {
		super(activity, item);
	}

	@Override
	void setTrackInfo(String[] info) {

		String station = orDefault(info[0], "");
		// Example: name "Radio" and genre "Reggae" give "Radio\nReggae". With no name, only the
		// genre is shown.
		if (info[1] != null && info[1].length() > 0) {
			station = station.length() > 0 ? station + "\n" + info[1] : info[1];
		}

		activity.trackInfoTitle = orDefault(info[3], item.getTitle());
		activity.trackInfoArtist = null;
		activity.trackInfoAlbum = null;
		activity.trackInfoYear = null;
		activity.trackInfoShoutcast = station;
		activity.trackInfoDescription = orDefault(info[2], item.getDescription());
		return;
	}
}
