/*
 * Keeps one MediaPlayer at a time: startTrack releases the old one, builds a new one and prepares
 * it asynchronously, and onPrepared starts it. Every state change goes through setState, which
 * also copies it into the playlist and broadcasts it, so the activity, the list and the service
 * agree. The playlist is set through the binder; until then PLAY, PREVIOUS and NEXT intents do
 * nothing.
 */
package seven.dancehall.music.sh;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * Plays a playlist's tracks with a MediaPlayer. The activity drives it with started intents and
 * reads it through the binder; it reports back by broadcast.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private static final String ACTION = "seven.dancehall.music.sh.audio.action.";
	private static final String BROADCAST = "seven.dancehall.music.sh.broadcast.";
	private static final String EXTRA = "seven.dancehall.music.sh.extra.";

	private final IBinder binder = new ServiceBinder(this);
	private Playlist playlist;
	private MediaPlayer player;
	private boolean prepared;
	private PlaybackState state = PlaybackState.Stopped;
	private AudioItem currentItem;
	private String nowPlayingText;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private int playerType;
	private boolean continuePlayback;
	private boolean autoplayPending;
	private boolean autoplayEnabled;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		String action = (intent != null ? intent.getAction() : null);
		if (action == null) {
			return START_NOT_STICKY;
		}
		// An intent without PLAYER_TYPE keeps the last value.
		playerType = intent.getIntExtra(EXTRA + "PLAYER_TYPE", playerType);

		if (action.equals(getPlayAction())) {
			play(intent.getIntExtra(EXTRA + "TRACK_INDEX", -1));
		} else if (action.equals(getPauseAction())) {

			// Pause applies only while Playing; in any other state the intent does nothing.
			if (state == PlaybackState.Playing) {
				player.pause();
				setState(PlaybackState.Paused);
			}
		} else if (action.equals(getStopAction())) {
			stop();
		} else if (action.equals(getPreviousAction())) {

			// previous and next move the playlist's index themselves; a track starts only when
			// they report a move.
			if (playlist != null && playlist.previous()) {
				startTrack(playlist.getCurrentIndex());
			}
		} else if (action.equals(getNextAction())) {

			if (playlist != null && playlist.next(AdvanceReason.MANUAL)) {
				startTrack(playlist.getCurrentIndex());
			}
		}

		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {

		release();
		super.onDestroy();
		return;
	}

	/**
	 * Resumes the paused track when it is the one asked for; otherwise starts the track, or the
	 * first one for an invalid index.
	 */
	private void play(int index) {

		if (playlist == null) {
			return;
		}
		// Example: paused on track 3, PLAY with 3 resumes; with 5 it starts track 5; with -1 the
		// index becomes 0 and track 0 starts unless it is the paused one.
		if (!playlist.isValidIndex(index)) {
			index = 0;
		}

		// Compared as items, not by index: URI, type and title must all match.
		if (state == PlaybackState.Paused && AudioItem.areEqual(currentItem, playlist.getItem(index))) {

			playlist.setCurrentIndex(index);
			player.start();
			setState(PlaybackState.Playing);
		} else {
			startTrack(index);
		}

		return;
	}

	private void startTrack(int index) {

		// The old player is released first, so only one player exists and its callbacks stop.
		release();
		playlist.setCurrentIndex(index);
		currentItem = playlist.getItem(index);
		if (currentItem == null) {
			return;
		}
		nowPlayingText = currentItem.getTitle();

		// Receivers see Preparing, then the new title, then the new index, before any audio.
		setState(PlaybackState.Preparing);
		broadcast(new Intent(BROADCAST + "NOW_PLAYING_TEXT_CHANGED").putExtra(EXTRA + "NOW_PLAYING_TEXT",
				getNowPlayingText()));
		broadcast(new Intent(BROADCAST + "TRACK_CHANGED").putExtra(EXTRA + "TRACK_INDEX", index));

		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);

		try {

			if (currentItem.isAsset()) {

				// Bundled tracks open from the playlist's asset folder and play by offset and
				// length within the package file; the descriptor is closed once setDataSource
				// returns.
				AssetFileDescriptor fd = getAssets().openFd(playlist.getFolder() + "/" + currentItem.getUri());
				player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				fd.close();
			} else {
				player.setDataSource(currentItem.getUri());
			}
			// onPrepared starts playback later; onError covers failures during preparation.
			player.prepareAsync();

		} catch (Exception e) {
			// Any failure to open or set the source stops and reports, like a player error.
			fail();
		}

		return;
	}

	private void stop() {

		release();
		setState(PlaybackState.Stopped);
		return;
	}

	private void release() {

		if (player != null) {
			player.release();
			player = null;
		}
		prepared = false;
		return;
	}

	/**
	 * A track that cannot be played stops the player and reports why.
	 */
	private void fail() {

		// Stopping first means receivers get Stopped before ERROR; a missing title leaves an empty
		// one in the message.
		stop();
		String title = (currentItem != null && currentItem.getTitle() != null ? currentItem.getTitle() : "");
		broadcast(new Intent(BROADCAST + "ERROR").putExtra(EXTRA + "ERROR_MESSAGE",
				getString(R.string.unable_to_play_track, title)));
		return;
	}

	private void setState(PlaybackState newState) {

		state = newState;
		if (playlist != null) {
			// The playlist keeps its own copy of the state, which the list adapter draws from.
			playlist.setPlayerState(newState);
		}
		// Every state broadcast carries the current player type.
		broadcast(new Intent(BROADCAST + "STATE_CHANGED").putExtra(EXTRA + "STATE", newState.name())
				.putExtra(EXTRA + "PLAYER_TYPE", playerType));
		return;
	}

	private void broadcast(Intent intent) {

		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
		return;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {

		// prepared gates getDuration, getPosition and seekTo.
		prepared = true;
		mp.start();
		setState(PlaybackState.Playing);
		return;
	}

	/**
	 * The next track follows the playlist's repeat mode and shuffle order; with none the player
	 * stops.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {

		if (playlist != null && playlist.next(AdvanceReason.TRACK_ENDED)) {
			startTrack(playlist.getCurrentIndex());
		} else {
			stop();
		}
		return;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {

		fail();
		// Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
		return true;
	}

	public Playlist getPlaylist() {
		return playlist;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		return;
	}

	/**
	 * Brings the playlist in step with the player: its state and, when the current track is in it,
	 * its current index.
	 */
	public void refreshPlaylist() {

		if (playlist != null) {

			playlist.setPlayerState(state);
			int index = playlist.indexOfItem(currentItem);
			if (index != -1) {
				playlist.setCurrentIndex(index);
			}
		}
		return;
	}

	public boolean isAutoplayPending() {
		return autoplayPending;
	}

	public boolean isAutoplayEnabled() {
		return autoplayEnabled;
	}

	public void setContinuePlayback(boolean value) {
		continuePlayback = value;
		return;
	}

	public String getPlayAction() {
		return ACTION + "PLAY";
	}

	public String getPauseAction() {
		return ACTION + "PAUSE";
	}

	public String getStopAction() {
		return ACTION + "STOP";
	}

	public String getPreviousAction() {
		return ACTION + "PREVIOUS";
	}

	public String getNextAction() {
		return ACTION + "NEXT";
	}

	public AudioItem getCurrentItem() {
		return currentItem;
	}

	public PlaybackState getState() {
		return state;
	}

	public boolean isPrepared() {
		return prepared;
	}

	public boolean isPlaying() {
		return state == PlaybackState.Playing;
	}

	public int getDuration() {
		// -1 until the track is prepared, and again after stop or release.
		return prepared ? player.getDuration() : -1;
	}

	public int getPosition() {
		return prepared ? player.getCurrentPosition() : -1;
	}

	public void seekTo(int position) {

		// Seeks before preparation are dropped, with no broadcast.
		if (prepared) {
			player.seekTo(position);
			broadcast(new Intent(BROADCAST + "POSITION_CHANGED").putExtra(EXTRA + "SEEK_POSITION", position));
		}
		return;
	}

	public RepeatMode getRepeatMode() {
		// The field answers only while there is no playlist; setRepeatMode writes both.
		return playlist != null ? playlist.getRepeatMode() : repeatMode;
	}

	public void setRepeatMode(RepeatMode mode) {

		repeatMode = mode;
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		return;
	}

	public ShuffleMode getShuffleMode() {
		// Without a playlist the mode is SEQUENTIAL.
		return playlist != null ? playlist.getShuffleMode() : ShuffleMode.SEQUENTIAL;
	}

	public String getNowPlayingText() {
		// Before any track starts, or for a track with a null title, the no_track string is shown.
		return nowPlayingText != null ? nowPlayingText : getString(R.string.no_track);
	}
}
