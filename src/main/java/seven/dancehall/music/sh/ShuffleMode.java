/*
 * Names the two play orders a playlist can use.
 */
package seven.dancehall.music.sh;

/**
 * The order in which a playlist's tracks play.
 */
public enum ShuffleMode {
	SHUFFLE, SEQUENTIAL
}
