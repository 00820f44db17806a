/*
 * Read by Playlist.next and previous to decide whether to replay a track or wrap around.
 */
package seven.dancehall.music.sh;

/**
 * What happens when a track or the playlist ends.
 */
public enum RepeatMode {
	OFF, ONE_TRACK, ALL_TRACKS
}
