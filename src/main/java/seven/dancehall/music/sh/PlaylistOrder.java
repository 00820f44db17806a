package seven.dancehall.music.sh;

/**
 * How a playlist's tracks are ordered when it is built.
 */
public enum PlaylistOrder {
	AUTOMATIC
}
