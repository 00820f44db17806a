/*
 * The player states recorded on a Playlist through setPlayerState.
 */
package seven.dancehall.music.sh;

/**
 * The player's state. The names are broadcast and stored, so they stay as spelled.
 */
public enum PlaybackState {
	Playing, Paused, Preparing, Stopped
}
