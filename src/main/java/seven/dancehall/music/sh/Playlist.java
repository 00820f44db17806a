/*
 * Holds one owner's and asset folder's AudioItem tracks, with the current index, a play-order
 * array and the repeat and shuffle modes. next and previous walk play positions: in SHUFFLE mode a
 * position maps to a track through order, and otherwise the position is the track index. setItems
 * rebuilds order as 0..n-1, so after new tracks a shuffle has to be made again. A static flag
 * caches whether the bundled types include a playlist.
 */
package seven.dancehall.music.sh;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The tracks of one screen's playlist, with the current track, the play order and the modes.
 */
public class Playlist {

	/**
	 * Shared by all instances until resetCache runs. Null means the types have not been read yet.
	 */
	private static Boolean expandable;

	private final String ownerClass;
	private final String folder;
	private final ArrayList<AudioItem> items = new ArrayList<AudioItem>();
	/**
	 * -1 means there is no current track, and every method that changes it leaves it in range or
	 * at -1.
	 */
	private int currentIndex = -1;
	/** The play order: order[n] is the index of the n-th track to play. */
	private Integer[] order = new Integer[0];
	private RepeatMode repeatMode = RepeatMode.OFF;
	private ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
	private PlaybackState playerState = PlaybackState.Stopped;

	public Playlist(String ownerClass, String folder, List<AudioItem> items) {
		this.ownerClass = ownerClass;
		this.folder = folder;
		setItems(items);
	}

	/**
	 * Replaces the tracks, which resets the play order to the list's order.
	 */
	public void setItems(List<AudioItem> newItems) {

		items.clear();
		items.addAll(newItems);
		// Integer rather than int, so that Arrays.asList gives a list backed by this array, which
		// shuffle and indexOf rely on.
		order = new Integer[items.size()];
		for (int i = 0; i < order.length; i++) {
			order[i] = i;
		}
		// A kept index survives only if it still fits: index 5 becomes -1 after a switch to three
		// tracks.
		if (!isValidIndex(currentIndex)) {
			currentIndex = -1;
		}
		return;
	}

	public List<AudioItem> getItems() {
		return Collections.unmodifiableList(items);
	}

	public int size() {
		return items.size();
	}

	public String getOwnerClass() {
		return ownerClass;
	}

	/**
	 * The asset folder that holds the bundled tracks.
	 */
	public String getFolder() {
		return folder;
	}

	public boolean isValidIndex(int index) {
		return index >= 0 && index < items.size();
	}

	public AudioItem getItem(int index) {
		return isValidIndex(index) ? items.get(index) : null;
	}

	/**
	 * The key under which the cache keeps the track's data.
	 */
	public String getEntry(int index) {
		return isValidIndex(index) ? items.get(index).getUri() : null;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int index) {
		currentIndex = isValidIndex(index) ? index : -1;
		return;
	}

	public boolean isCurrentIndex(int index) {
		// The -1 check stops a -1 argument from matching when there is no current track.
		return index != -1 && index == currentIndex;
	}

	public AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	public int indexOfItem(AudioItem item) {

		for (int i = 0; i < items.size(); i++) {
			if (AudioItem.areEqual(items.get(i), item)) {
				return i;
			}
		}
		return -1;
	}

	public int indexOfUri(String uri) {

		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getUri() != null && items.get(i).getUri().equals(uri)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The same playlist: the same owner and the same folder, whatever the tracks.
	 */
	public boolean isSamePlaylist(Playlist other) {
		// A null owner never matches, not even another null owner, while two null folders do
		// match.
		return other != null && ownerClass != null && ownerClass.equals(other.ownerClass)
				&& (folder == null ? other.folder == null : folder.equals(other.folder));
	}

	/**
	 * The very same playlist object.
	 */
	public boolean isIdentical(Playlist other) {
		return other == this;
	}

	public RepeatMode getRepeatMode() {
		return repeatMode;
	}

	public void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		return;
	}

	public ShuffleMode getShuffleMode() {
		return shuffleMode;
	}

	public void setShuffleMode(ShuffleMode shuffleMode) {
		this.shuffleMode = shuffleMode;
		return;
	}

	public PlaybackState getPlayerState() {
		return playerState;
	}

	public void setPlayerState(PlaybackState playerState) {
		this.playerState = playerState;
		return;
	}

	/**
	 * Makes a new random play order. It is followed while the shuffle mode is SHUFFLE.
	 */
	public void shuffle() {
		// Arrays.asList writes through to order, so this shuffles the array in place and leaves
		// currentIndex untouched.
		Collections.shuffle(Arrays.asList(order));
		return;
	}

	public boolean hasSameOrder(Playlist other) {
		return other != null && Arrays.equals(order, other.order);
	}

	private int orderAt(int position) {
		// Maps a play position to a track index; outside SHUFFLE the two are the same.
		return shuffleMode == ShuffleMode.SHUFFLE ? order[position] : position;
	}

	private int positionOfCurrent() {

		if (shuffleMode == ShuffleMode.SHUFFLE) {
			// Example: order [2, 0, 1] with current track 0 gives position 1. With no current
			// track it gives -1.
			return Arrays.asList(order).indexOf(currentIndex);
		}
		return currentIndex;
	}

	/**
	 * Moves to the next track in play order. A track that ended plays again under ONE_TRACK;
	 * past the last track the playlist wraps around unless repeat is OFF. Returns false, and stays,
	 * when there is no next track.
	 */
	public boolean next(AdvanceReason reason) {

		if (items.isEmpty()) {
			return false;
		}
		// Only the TRACK_ENDED reason replays the track; any other reason moves on even under
		// ONE_TRACK.
		if (reason == AdvanceReason.TRACK_ENDED && repeatMode == RepeatMode.ONE_TRACK && currentIndex != -1) {
			return true;
		}

		// With no current track the position is -1 + 1 = 0, the first in play order.
		int position = positionOfCurrent() + 1;
		if (position >= items.size()) {

			// ONE_TRACK and ALL_TRACKS both wrap here. Example: three tracks, current 2,
			// ALL_TRACKS, so position 3 wraps to 0.
			if (repeatMode == RepeatMode.OFF) {
				return false;
			}
			position = 0;
		}

		// Example: in SHUFFLE with order [2, 0, 1], position 2 makes track 1 current.
		currentIndex = orderAt(position);
		return true;
	}

	/**
	 * Moves to the previous track in play order, wrapping to the last unless repeat is OFF.
	 * Returns false, and stays, when there is no previous track.
	 */
	public boolean previous() {

		if (items.isEmpty()) {
			return false;
		}

		int position = positionOfCurrent() - 1;
		if (position < 0) {

			// With no current track it moves to the last track even under OFF: -1 - 1 is below
			// zero, and the currentIndex check lets it through.
			if (repeatMode == RepeatMode.OFF && currentIndex != -1) {
				return false;
			}
			position = items.size() - 1;
		}

		currentIndex = orderAt(position);
		return true;
	}

	/**
	 * Forgets whether the bundled list must be expanded, so the next isExpandable reads it again.
	 */
	public static void resetCache() {
		expandable = null;
		return;
	}

	/**
	 * True when the bundled list holds an entry that is itself a playlist.
	 */
	public static boolean isExpandable(Context context) {

		if (expandable == null) {
			// Read from the track-types array on the first call with any context, then reused for
			// every playlist.
			expandable = Arrays.asList(context.getResources().getStringArray(R.array.Audio45287_track_types))
					.contains(AudioItem.Type.PLAYLIST.name());
		}
		return expandable;
	}
}
