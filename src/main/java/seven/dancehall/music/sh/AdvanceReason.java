/*
 * AudioService passes MANUAL for a next request and TRACK_ENDED on completion to Playlist.next.
 */
package seven.dancehall.music.sh;

/**
 * Why the playlist moves to another track: the user asked, or a track ended.
 */
public enum AdvanceReason {
	MANUAL, TRACK_ENDED
}
