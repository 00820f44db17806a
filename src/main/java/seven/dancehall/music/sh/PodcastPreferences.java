/*
 * Holds a single static lookup; getPlayerType ignores its context and returns STREAM.
 */
package seven.dancehall.music.sh;

import android.content.Context;

/**
 * The player settings. This app always streams.
 */
final class PodcastPreferences {

	private PodcastPreferences() {
	}

	static PlayerType getPlayerType(Context context) {
		return PlayerType.STREAM;
	}
}
