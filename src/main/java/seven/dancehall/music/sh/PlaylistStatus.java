/*
 * Progress states for loading, expanding and saving a playlist, each with its outcomes.
 */
package seven.dancehall.music.sh;

/**
 * The states the playlist manager goes through.
 */
public enum PlaylistStatus {
	NONE, LOADING, LOADED, NOT_LOADED, EXPANDING, EXPANDED, ERROR_EXPANDING, SAVING, SAVED, ERROR_SAVING
}
