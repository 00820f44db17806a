/*
 * STREAM is the only value, and PodcastPreferences always returns it.
 */
package seven.dancehall.music.sh;

/**
 * How the audio service plays a track.
 */
public enum PlayerType {
	STREAM
}
