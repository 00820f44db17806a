/*
 * Shows a playlist of audio tracks as a list with play, pause, previous, next, shuffle and repeat
 * controls, and plays audio by sending commands to the AudioService it binds to. The playlist
 * arrives asynchronously. onCreate either builds it directly or asks Audio45287_PlaylistManager to
 * load or expand it, and PlaylistManagerReceiver installs the result, syncs it into the service
 * and refreshes the list. The service reports state, position, title and errors through
 * broadcasts, which AudioServiceReceiver turns into seek bar, button and title updates. Shuffle
 * and repeat modes are stored in a shared preferences file and copied onto both this screen's
 * playlist and the service's. The binding and all three receivers are set up in onStart and
 * released in onStop, so broadcast-driven updates happen only while the screen is started.
 */
package seven.dancehall.music.sh;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * A simple audio player that shows a list of audio tracks.
 */
public class Audio45287 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Group ids for context-menu entries. The group picks the action in onContextItemSelected,
	 * while the item id carries the row position, so each group id must stay distinct among the
	 * entries this screen adds.
	 */
	protected static final int MENU_GROUP_ID_RINGTONE = Menu.NONE + 1;
	protected static final int MENU_GROUP_ID_NOTIFICATION_SOUND = Menu.NONE + 2;
	protected static final int MENU_GROUP_ID_ALARM_SOUND = Menu.NONE + 3;
	protected static final int MENU_GROUP_ID_SHARE = Menu.NONE + 4;
	protected static final int MENU_GROUP_ID_TRACK_INFO = Menu.NONE + 6;
	protected static final int MENU_GROUP_ID_DOWNLOAD_AND_PLAY = Menu.NONE + 11;
	protected static final int MENU_GROUP_ID_DOWNLOAD = Menu.NONE + 12;
	protected static final int MENU_GROUP_ID_REFRESH_DOWNLOAD = Menu.NONE + 13;
	protected static final int MENU_GROUP_ID_PLAY = Menu.NONE + 14;
	protected static final int MENU_GROUP_ID_ITEM_ACTIONS = Menu.NONE + 15;
	protected static final int MENU_GROUP_ID_PAUSE = Menu.NONE + 16;
	protected static final int MENU_GROUP_ID_STOP = Menu.NONE + 17;
	protected static final int MENU_GROUP_ID_REWIND = Menu.NONE + 18;
	protected static final int MENU_GROUP_ID_REMOVE_DOWNLOAD = Menu.NONE + 19;
	/**
	 * Dialog ids for showDialog. onCreateDialog builds each dialog once, and onPrepareDialog
	 * refills it each time it is shown. DIALOG_GET_TRACK_INFO is the spinner shown while metadata
	 * loads, and DIALOG_TRACK_INFO shows the result.
	 */
	private static final int DIALOG_ABOUT = 0;
	static final int DIALOG_TRACK_INFO = 2;
	static final int DIALOG_GET_TRACK_INFO = 3;

	/**
	 * The flag and the fetched fields are written to the bundle in onSaveInstanceState and read
	 * back in onCreate. After recreation, onPrepareDialog can therefore refill an open track info
	 * dialog.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose track info is being fetched. When it comes back from saved state, onCreate treats
	 * a fetch as still in progress and calls loadPlaylist with a zero age instead of the one-day
	 * limit.
	 */
	AudioItem trackInfoItem;
	/**
	 * Loader currently reading track info. It is set in onPrepareDialog and cancelled in
	 * onDestroy.
	 */
	TrackInfoLoader trackInfoLoader;
	/**
	 * Vertical scroll of the track info dialog, captured only while that dialog is showing.
	 */
	int trackInfoScrollY;
	private View trackInfoView;
	/**
	 * Static, so the Up-button decision is computed once per process and shared by every instance
	 * of this screen.
	 */
	private static HomeUpState homeUpState = new HomeUpState();
	/**
	 * Whether the options menu keeps its refresh item. It is set from Playlist.isExpandable in
	 * onCreate and carried through saved state.
	 */
	private boolean refreshPending;
	private ItemInfoTask infoTask;
	private boolean retainingConfig;
	/**
	 * List scroll state saved in onSaveInstanceState and read in onRestoreInstanceState. onResume
	 * applies it once and then clears it.
	 */
	private Parcelable listState;
	/**
	 * The refresh item found by onCreateOptionsMenu. It is null before the menu exists or when the
	 * refresh item has been removed.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Set when a refresh starts before refreshMenuItem is known, so onCreateOptionsMenu can show
	 * the spinner later. It is also saved across recreation.
	 */
	private boolean refreshInProgress;
	private ImageView backgroundImage;
	private PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * -1 means not yet read. onCreate fills it from ActionBarUtils.getSortType, and share text
	 * falls back to ActionBarUtils.getTitle with this value.
	 */
	int cachedSortType = -1;
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Reused by showToast, so a new message replaces the text of the toast already on screen
	 * instead of queueing another one.
	 */
	private Toast toast = null;
	/**
	 * True when the playlist is loaded or expanded through Audio45287_PlaylistManager and saved on
	 * stop. False when onCreate builds it directly.
	 */
	private boolean playlistExpandable;
	private ImageButton pauseButton;
	private ImageButton playButton;
	/**
	 * True only on a fresh start with no saved state. refreshListView consumes it once, when both
	 * the playlist and the service are present, to decide on autoplay.
	 */
	boolean needsPlaylistSync;
	/**
	 * Gates for context-menu entries, checked both when the menu is built and when an entry is
	 * chosen. With these initial values only the share entry is offered.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	boolean pendingFlag = false;
	/**
	 * Playback widgets, looked up lazily with findViewById. seekBar and trackTitleView are dropped
	 * in onStop, so later calls resolve them again.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	/**
	 * Last title passed to setTrackTitle, kept even if the view is missing. It survives recreation
	 * and is compared with the no_track text when playback stops.
	 */
	String statusText;
	/**
	 * The playback service, or null when not connected. Playback actions check it for null before
	 * sending commands.
	 */
	AudioService audioService;
	/**
	 * bindingRequested stops onStart and playTrack from issuing a second bindService while one is
	 * outstanding. onStop clears both flags after unbinding.
	 */
	boolean serviceBound = false;
	boolean bindingRequested = false;
	boolean hasActiveSession;
	AudioCacheService audioCacheService;
	CacheStore playlistHolder;
	/**
	 * Playlist shown in the list. It is replaced whenever the playlist manager delivers a loaded
	 * or expanded playlist.
	 */
	Playlist playlist;
	private static boolean firstLaunch = true;
	/**
	 * Offset between list row positions and playlist indices. It is added wherever a row position
	 * becomes a track index.
	 */
	private int listOffset;
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * Main-thread handler that onPrepareDialog uses to post track info error tasks instead of
	 * running them during dialog preparation.
	 */
	private final Handler handler = new Handler();
	private ServiceConnection audioServiceConnection = new AudioServiceConnection(this);
	private ServiceConnection audioCacheConnection = new AudioCacheServiceConnection(this);
	/**
	 * Holds the handler, runnable, delay and pending flag used to hide the current-time label
	 * after a pause. showCurrentTime and startHidingCurrentTime change these fields directly.
	 */
	ProgressHider progressHider = new ProgressHider(new HideTimeRunnable(this));
	/**
	 * updateSeekBar posts this one second ahead while the service is playing.
	 */
	Runnable seekUpdater = new SeekBarUpdater(this);

	/**
	 * Builds share text for one item: the title, then any available album, artist and year in
	 * parentheses, then the URI when the item asks for it, all wrapped in the listening_to string.
	 * For title Song, no album, artist A and year 1999, the inner text is Song (A, 1999). With no
	 * title only the URI is used and the metadata is skipped. A null item yields the template
	 * filled with an empty string.
	 */
	private String describeItem(AudioItem item) {

		String description = "";

		if (item != null) {

			description = item.getTitle();

			if (description != null && description.length() > 0) {

				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();

				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);

				// The first present field is written bare and each later one gets a comma prefix,
				// so missing fields never leave stray separators.
				if (hasAlbum || hasArtist || hasYear) {

					description += " (";

					if (hasAlbum) {

						description += album;

						if (hasArtist)
							description += ", " + artist;
						if (hasYear)
							description += ", " + year;
					} else if (hasArtist) {
						description += artist;
						if (hasYear)
							description += ", " + year;
					} else if (hasYear) {
						description += year;
					}

					description += ")";
				}

				// The URI is added after a space, even when the title came without any metadata.
				if (item.shouldShareUri()) {

					if (description.length() > 0)
						description += " ";

					description += item.getUri();
				}

			} else {
				// Without a title the URI stands alone. A null or empty URI becomes an empty
				// string, so the format call below never receives null.
				description = item.getUri();
				if (description == null || description.length() <= 0)
					description = "";
			}
		}

		description = getString(R.string.listening_to, description);

		return description;
	}

	/**
	 * Checks, in order, for mounted external storage, a loaded playlist, a valid row, an item that
	 * is not a live stream and, for ringtones only, a phone radio. The first failing check shows a
	 * long toast and returns. When all pass, SetRingtoneService receives the item, the playlist
	 * folder and the RingtoneManager type, and it reports back through the broadcasts
	 * SetRingtoneReceiver is registered for.
	 */
	private void setAsRingtone(int position, int type) {

		String status = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(status)) {

			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)),
					Toast.LENGTH_LONG).show();
			return;
		}

		Playlist playlist = this.playlist;
		if (playlist == null) {

			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			return;
		}

		AudioItem item = null;

		if (playlist.isValidIndex(position)) {
			item = playlist.getItem(position);
		}

		if (item == null) {

			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			return;
		}

		if (item.getType().isLiveStream()) {

			Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)),
					Toast.LENGTH_LONG).show();
			return;
		}

		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having a phone. Only an explicit PHONE_TYPE_NONE
		// blocks ringtones, and notification and alarm sounds are still allowed on such devices.
		boolean noPhone = (telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);
		if (noPhone && type == RingtoneManager.TYPE_RINGTONE) {

			Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
			return;
		}

		Intent intent = new Intent(this, SetRingtoneService.class);
		intent.putExtra("seven.dancehall.music.sh.SetRingtoneService.AUDIO_ITEM", item);
		intent.putExtra("seven.dancehall.music.sh.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
		intent.putExtra("seven.dancehall.music.sh.SetRingtoneService.RINGTONE_TYPE", type);
		startService(intent);
		return;
	}

	/**
	 * Asks the playlist manager service to read the saved JSON playlist, limited by maxAgeMillis.
	 * The answer arrives later as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED. On PLAYLIST_NOT_LOADED,
	 * PlaylistManagerReceiver expands the playlist from resources instead.
	 */
	private void loadPlaylist(long maxAgeMillis) {

		Intent intent = new Intent("seven.dancehall.music.sh.Audio45287.PlaylistManager.action.LOAD", null, this,
				Audio45287_PlaylistManager.class);
		intent.putExtra("seven.dancehall.music.sh.PlaylistManager.extra.FILENAME", "Audio45287_playlist.json");
		intent.putExtra("seven.dancehall.music.sh.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
		return;
	}

	/**
	 * Binds the current playlist to the list, creating the adapter on first use and swapping its
	 * playlist afterwards, then restores the scroll saved by savePlaybackPosition. The passed view
	 * only decides whether the method runs; the scroll is applied to getListView().
	 */
	void refreshListView(ListView listView) {

		if (listView == null) {
			return;
		}

		if (getListAdapter() == null) {
			setListAdapter(new AudioListAdapter(this, playlist));
		} else {

			AudioListAdapter listAdapter = (AudioListAdapter) getListAdapter();
			if (listAdapter != null) {
				listAdapter.setPlaylist(playlist);
			}
		}

		SharedPreferences pref = getPreferences(MODE_PRIVATE);
		if (pref != null) {

			// Index of the first visible row and its pixel top. With nothing saved, the list
			// starts at row 0 with offset 0.
			int index = pref.getInt("listIndex", 0);
			int top = pref.getInt("listTop", 0);

			listView = getListView();
			listView.setSelectionFromTop(index, top);
		}

		// One-time autoplay on a fresh start. Track 0 plays when the service has an autoplay
		// pending, or when autoplay is on and the service is not already on this playlist. The
		// flag is cleared only inside this block, so if the service is not connected yet, a later
		// refresh gets another chance.
		if (needsPlaylistSync && playlist != null && audioService != null) {

			boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
			if (audioService.isAutoplayPending() || (audioService.isAutoplayEnabled() && !isPlaying)) {
				playTrack(0);
			}

			needsPlaylistSync = false;
		}

		return;
	}

	/**
	 * Null or empty text shows nothing.
	 */
	private void showToast(String text) {

		if (text == null || text.length() <= 0)
			return;

		if (toast == null) {
			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		}

		if (toast != null) {
			toast.setText(text);
			toast.show();
		}
	}

	// Checks whether a cached copy of the given track exists on disk.
	boolean isCached(String uri) {
		// With no bound cache service, or with a null or empty URI, the answer is false without
		// touching the disk.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Every mode other than SHUFFLE shows the off icon.
	 */
	private void updateShuffleIndicator(ShuffleMode mode) {

		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {

			switch (mode) {

			case SHUFFLE:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;

			case SEQUENTIAL:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			default:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}

		return;
	}

	/**
	 * Applies a shuffle mode to this screen's playlist and to the service's running playlist, then
	 * updates the indicator, stores the mode name and shows the message if one is given. Choosing
	 * SHUFFLE re-randomises this screen's playlist each time.
	 */
	private void setShuffleMode(ShuffleMode mode, String message) {

		// Save the new setting on the playlist.
		Playlist currentPlaylist = playlist;

		if (currentPlaylist != null) {

			currentPlaylist.setShuffleMode(mode);
			if (mode == ShuffleMode.SHUFFLE) {
				currentPlaylist.shuffle();
			}
		}

		Playlist runningPlaylist = null;
		if (audioService != null) {
			runningPlaylist = audioService.getPlaylist();
		}

		if (runningPlaylist != null) {

			// Save the new setting on the running playlist.
			runningPlaylist.setShuffleMode(mode);

			if (mode == ShuffleMode.SHUFFLE && (playlist == null || !runningPlaylist.hasSameOrder(playlist))) {

				// Generate a new shuffle order if necessary, when the
				// playlists are different.
				runningPlaylist.shuffle();
			}
		}

		updateShuffleIndicator(mode);

		// This preferences file is shared with getShuffleMode and getRepeatMode. The mode is
		// stored by enum name and read back with valueOf, so renaming a ShuffleMode constant makes
		// stored values throw on read.
		SharedPreferences settings = getSharedPreferences("seven.dancehall.music.sh.AudioActivity",
		// The name of the preferences file.
				Context.MODE_PRIVATE);

		if (settings != null) {

			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {

				editor.putString("PLAYLIST_MODE", mode.name());
				// commit writes synchronously, so the next getShuffleMode call sees the new value.
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}

		return;
	}

	/**
	 * Picks the off, one-track or all-tracks icon, and falls back to off for anything unmatched.
	 */
	private void updateRepeatIndicator(RepeatMode mode) {

		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {

			switch (mode) {

			case OFF:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;

			case ONE_TRACK:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;

			case ALL_TRACKS:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}

		return;
	}

	/**
	 * Unlike shuffle, repeat is set on the service itself rather than on its running playlist. It
	 * is also set on this screen's playlist before the indicator, stored preference and optional
	 * message are updated.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {

		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		updateRepeatIndicator(mode);

		SharedPreferences settings = getSharedPreferences("seven.dancehall.music.sh.AudioActivity",
		// The name of the preferences file.
				Context.MODE_PRIVATE);

		if (settings != null) {

			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {

				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}

		return;
	}

	/**
	 * Exactly one of play and pause is visible. Pause shows only when the service is playing and
	 * is on this playlist, so playback of a different playlist leaves play visible here.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {

		boolean showPause = (isPlaying && isPlayingPlaylist());

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {

			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {

			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}

		return;
	}

	/**
	 * Plays the row at index through the service. It marks the row current on this screen's
	 * playlist, hands that playlist to the service and sends the play action with the index. The
	 * adapter must already be set, because the item is fetched from it. Without a service, only
	 * the current index changes.
	 */
	private void playTrack(int index) {

		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		AudioItem selectedItem = (AudioItem) getListAdapter().getItem(index);
		if (selectedItem != null) {

			if (audioService != null) {

				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				audioService.setContinuePlayback(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

				intent.putExtra("seven.dancehall.music.sh.extra.TRACK_INDEX", index);
				startService(intent);

				// Clearing the cached view makes the next updateSeekBar set the title from the
				// service's now-playing text.
				trackTitleView = null;

				// If not yet bound, it binds using the play intent. Once bound, the seek bar is
				// refreshed at once.
				if (!serviceBound) {

					bindingRequested = true;
					bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}

		return;
	}

	private void setTotalTime(String totalTime) {

		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(totalTime);
		}

		return;
	}

	// Makes the service use the given playlist, keeping its current track and state.
	private void syncServicePlaylist(Playlist newPlaylist) {

		if (audioService != null && newPlaylist != null) {

			Playlist runningPlaylist = audioService.getPlaylist();
			if (runningPlaylist != null) {

				Playlist.resetCache();

				// If the service still runs this screen's current playlist object, the index is
				// left as it is. Otherwise the service's playlist must describe the same playlist
				// as the new one; if it does not, the method returns and the service keeps its own
				// playlist.
				if (!runningPlaylist.isIdentical(playlist)) {

					if (!runningPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}

					// The running index is kept while it still points at the service's current
					// item. Otherwise the current item is searched for in the new playlist, first
					// as an item and then by URI. For example, if the item now sits at index 4 in
					// the new list, 4 becomes current.
					int currentTrack = runningPlaylist.getCurrentIndex();
					if (currentTrack == -1
							|| !AudioItem.areEqual(runningPlaylist.getItem(currentTrack), audioService.getCurrentItem())) {

						// Find the service's current item in the new playlist.
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {

							currentTrack = newPlaylist.indexOfItem(currentItem);
							if (currentTrack == -1) {
								currentTrack = newPlaylist.indexOfUri(currentItem.getUri());
							}

						} else {
							currentTrack = -1;
						}
					}

					// An index of -1 or one out of range leaves the new playlist's own current
					// index untouched.
					if (newPlaylist.isValidIndex(currentTrack)) {
						newPlaylist.setCurrentIndex(currentTrack);
					}
				}

				// The new playlist should be in the same state as the old one.
				newPlaylist.setPlayerState(audioService.getState());
			}

			// Also reached when the service has no running playlist; the new playlist is then
			// installed without copying any player state.
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}

		return;
	}

	/**
	 * Maps a RingtoneManager type to its display name. Every caller here passes one of the three
	 * handled types, and any other value throws.
	 */
	private String ringtoneTypeName(int type) {

		String name;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:

			name = getString(R.string.ringtone);
			break;

		case RingtoneManager.TYPE_NOTIFICATION:

			name = getString(R.string.notification_sound);
			break;

		case RingtoneManager.TYPE_ALARM:

			name = getString(R.string.alarm_sound);
			break;

		default:

			throw new IllegalArgumentException("Invalid type: " + type);
		}

		return name;
	}

	void setCurrentTime(String currentTime) {

		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(currentTime);
		}

		return;
	}

	/**
	 * statusText is updated even when the view cannot be found, so saved state and the no_track
	 * comparisons see the latest title.
	 */
	final void setTrackTitle(String title) {

		statusText = title;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}

		return;
	}

	/**
	 * Builds a fresh playlist from the bundled path and hands it to Audio45287_PlaylistManager
	 * through its static slot. It then asks that service to expand it using the resource arrays of
	 * files, titles, descriptions and track types, and to save the result. The expanded playlist
	 * comes back through the PLAYLIST_EXPANDED broadcast, and the refresh spinner shows meanwhile.
	 * If the builder returns null, the list is redrawn with whatever playlist is already set.
	 */
	final void expandPlaylist() {

		Intent intent = new Intent("seven.dancehall.music.sh.Audio45287.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio45287_PlaylistManager.class);

		Playlist playlist = new PlaylistBuilder(this)
				.setPlaylistPath("Audio45287/playlist_379179_271569_45287")
				.setOrder(PlaylistOrder.AUTOMATIC).setShuffleMode(getShuffleMode()).setRepeatMode(getRepeatMode())
				.setOwnerClass(getClass().getName()).build();
		if (playlist != null) {

			Audio45287_PlaylistManager.setPlaylist(playlist);
			intent.putExtra("seven.dancehall.music.sh.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio45287_track_files);
			intent.putExtra("seven.dancehall.music.sh.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio45287_track_titles);
			intent.putExtra("seven.dancehall.music.sh.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio45287_track_descriptions);
			intent.putExtra("seven.dancehall.music.sh.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio45287_track_types);
			intent.putExtra("seven.dancehall.music.sh.PlaylistManager.extra.FILENAME", "Audio45287_playlist.json");
			intent.putExtra("seven.dancehall.music.sh.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);

			showRefreshProgress();

		} else {

			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshListView(getListView());
		}

		return;
	}

	/**
	 * Reads the stored repeat mode, defaulting to OFF when nothing is stored. The playlist and
	 * service fallbacks run only if getSharedPreferences returns null. An unknown stored name
	 * makes valueOf throw IllegalArgumentException.
	 */
	final RepeatMode getRepeatMode() {

		RepeatMode repeatMode = null;

		SharedPreferences settings = getSharedPreferences("seven.dancehall.music.sh.AudioActivity",
		// The name of the preferences file.
				Context.MODE_PRIVATE);

		if (settings != null) {
			repeatMode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}

		if (repeatMode == null) {

			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}

		return repeatMode;
	}

	/**
	 * Same lookup as getRepeatMode for the shuffle mode, defaulting to SEQUENTIAL.
	 */
	final ShuffleMode getShuffleMode() {

		ShuffleMode shuffleMode = null;

		SharedPreferences settings = getSharedPreferences("seven.dancehall.music.sh.AudioActivity",
		// The name of the preferences file.
				Context.MODE_PRIVATE);

		if (settings != null) {
			shuffleMode = ShuffleMode.valueOf(settings.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name()));
		}

		if (shuffleMode == null) {

			if (playlist != null) {
				shuffleMode = playlist.getShuffleMode();
			} else if (audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			} else {
				shuffleMode = ShuffleMode.SEQUENTIAL;
			}
		}

		return shuffleMode;
	}

	/**
	 * Records the first visible row and its top offset in the activity's own preferences, for
	 * refreshListView's setSelectionFromTop. If row 5 is first and sits 30 pixels above the top
	 * edge, index 5 and top -30 are stored. When a playlist exists, its player state and current
	 * index are written alongside.
	 */
	private void savePlaybackPosition() {

		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int top = (view == null ? 0 : view.getTop());
		SharedPreferences.Editor editor;
		SharedPreferences pref;

		pref = getPreferences(MODE_PRIVATE);
		if (pref != null) {

			editor = pref.edit();
			if (editor != null) {

				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);

				if (playlist != null) {

					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}

		return;
	}

	/**
	 * True only when the service is connected and its playlist is the same playlist as this
	 * screen's. Service-side previous, next and seek controls are used only in that case.
	 */
	final boolean isPlayingPlaylist() {
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	/**
	 * Chooses share text in this order. First, when the service is prepared, its now-playing text
	 * plus the current item's URI. Otherwise, describeItem for the current item of this screen's
	 * playlist. Otherwise, the screen title. The no_track placeholder is never shared as a title.
	 */
	private Intent buildShareIntent() {

		String text = "";

		if (audioService != null && audioService.isPrepared()) {

			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {

				text = getString(R.string.listening_to, nowPlaying);
			}

			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null && currentItem.shouldShareUri()) {

				if (text.length() > 0) {
					text += " ";
				}
				text += currentItem.getUri();
			}

		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			text = describeItem(playlist.getCurrentItem());
		}

		// A prepared service whose text and URI are both empty also ends up here.
		if (text.length() == 0) {
			text = getString(R.string.listening_to, ActionBarUtils.getTitle(this, cachedSortType));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);

		return intent;
	}

	// Cancels any pending hide of the current time and makes it visible.
	private void showCurrentTime() {

		// The pending flag is cleared so a later pause can schedule hiding again.
		if (progressHider != null && currentTimeView != null) {

			ProgressHider hider = progressHider;
			hider.handler.removeCallbacks(hider.runnable);
			hider.pending = false;
			currentTimeView.setVisibility(View.VISIBLE);
		}

		return;
	}

	/**
	 * If the refresh item is not known yet, this only remembers that the spinner is wanted.
	 * onCreateOptionsMenu calls back here once it has the item.
	 */
	private void showRefreshProgress() {

		if (refreshMenuItem != null) {

			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}

		return;
	}

	/**
	 * Clears the spinner and any deferred request for it.
	 */
	final void hideRefreshProgress() {

		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}

		refreshInProgress = false;

		return;
	}

	/**
	 * Zeroes the seek bar and the current-time label when playback stops.
	 */
	private void resetSeekBar() {

		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");

		return;
	}

	/**
	 * Resynchronises the seek bar with the service. It stays disabled unless the service is on
	 * this playlist. When a track is prepared, max and progress come from the service, labels come
	 * from TimeFormatter, and a reported -1 is shown as 0:00. On every enabled call the change
	 * listener is reinstalled and the play and pause buttons are refreshed.
	 */
	final void updateSeekBar() {

		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {

			if (audioService == null || !isPlayingPlaylist()) {

				seekBar.setEnabled(false);

			} else {

				seekBar.setEnabled(true);

				if (audioService.isPrepared()) {

					seekBar.setMax(audioService.getDuration());

					// The title is set only after its view reference was dropped, which happens in
					// playTrack and onStop.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}

					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					} else {
						setTotalTime("0:00");
					}

					if (audioService.isPlaying()) {
						// While playing, seekUpdater is queued one second ahead on the seek bar.
						seekBar.postDelayed(seekUpdater, DateUtils.SECOND_IN_MILLIS);
					}

				} else {
					seekBar.setProgress(0);
				}

				seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));

				updatePlayPauseButtons(audioService.isPlaying());
			}
		}

		return;
	}

	/**
	 * Hands the current playlist to Audio45287_PlaylistManager's static slot before the SAVE
	 * request, because the intent carries only the file name. The PLAYLIST_SAVED answer needs no
	 * action here.
	 */
	final void savePlaylist() {

		Intent intent = new Intent("seven.dancehall.music.sh.Audio45287.PlaylistManager.action.SAVE", null, this,
				Audio45287_PlaylistManager.class);

		intent.putExtra("seven.dancehall.music.sh.PlaylistManager.extra.FILENAME", "Audio45287_playlist.json");
		Audio45287_PlaylistManager.setPlaylist(playlist);
		startService(intent);
		return;
	}

	// Schedules hiding of the current time, unless already scheduled.
	private void startHidingCurrentTime() {

		if (progressHider != null) {

			ProgressHider hider = progressHider;
			// The pending flag stops repeated pauses from stacking several delayed hides.
			if (!hider.pending) {
				hider.handler.postDelayed(hider.runnable, hider.delay);
				hider.pending = true;
			}
		}

		return;
	}

	/**
	 * Redraws both indicators from the stored modes; called after a new playlist arrives.
	 */
	void updateModeIndicators() {

		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());

		return;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		return;
	}

	@Override
	public void onBackPressed() {

		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
		return;
	}

	/**
	 * Handles the playback bar. Play resumes at the playlist's current index, or 0 without a
	 * playlist, and pause and stop go straight to the service. Previous and next drive the service
	 * only when it is on this playlist. Otherwise they just move this playlist's cursor and redraw
	 * the list without playing anything.
	 */
	@Override
	public void onClick(View src) {

		if (src == null) {
			return;
		}

		Intent intent;

		switch (src.getId()) {

		case R.id.play:

			if (audioService != null) {

				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("seven.dancehall.music.sh.extra.TRACK_INDEX",
				// Resume play if possible.
						playlist != null ? playlist.getCurrentIndex() : 0);
				intent.putExtra("seven.dancehall.music.sh.extra.PLAYER_TYPE", 0);
				startService(intent);
			}
			break;

		case R.id.pause:

			if (audioService != null) {

				intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(intent);
			}
			break;

		case R.id.stop:

			if (audioService != null) {

				intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			break;

		case R.id.prev:

			if (isPlayingPlaylist()) {

				intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
				startService(intent);

			} else if (playlist != null) {

				playlist.previous();
				BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}

			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.next:

			if (isPlayingPlaylist()) {

				intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
				startService(intent);

			} else if (playlist != null) {

				playlist.next(AdvanceReason.MANUAL);
				BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}

			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			break;

		// Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
		case R.id.indicator_shuffle_box:

			if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
				setShuffleMode(ShuffleMode.SHUFFLE, "Shuffle is on.");
			} else {
				setShuffleMode(ShuffleMode.SEQUENTIAL, "Shuffle is off.");
			}
			break;

		// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, and each step shows its own
		// toast.
		case R.id.indicator_repeat_box:

			RepeatMode mode = getRepeatMode();
			switch (mode) {

			case OFF:
				setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
				break;

			case ONE_TRACK:
				setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
				break;

			case ALL_TRACKS:
				setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
				break;
			}
			break;
		}

		return;
	}

	/**
	 * The item id is the list row set in onCreateContextMenu, and listOffset is added to turn it
	 * into a playlist index. An id of -1 goes straight to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {

		boolean handled = true;

		int position = item.getItemId();

		if (position != -1) {

			position += listOffset;

			switch (item.getGroupId()) {

			case MENU_GROUP_ID_RINGTONE:

				// The enable flag is checked again here, so a disabled action does nothing even if
				// such an entry is dispatched.
				if (ringtoneEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case MENU_GROUP_ID_NOTIFICATION_SOUND:

				if (notificationEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case MENU_GROUP_ID_ALARM_SOUND:

				if (alarmEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;

			case MENU_GROUP_ID_SHARE:

				// Shares the chosen row's description, not the playing track's.
				if (shareEnabled) {

					Intent intent = null;

					if (playlist != null) {

						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {

							String text = describeItem(audioItem);
							if (text.length() == 0) {
								text = getString(R.string.listening_to, ActionBarUtils.getTitle(this, cachedSortType));
							}

							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, text);

						} else {

							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}

					} else {

						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					if (intent != null) {
						startActivity(intent);
					}
				}
				break;

			// Remembers the item and shows the progress dialog. onPrepareDialog then starts the
			// loader that fills the track info fields.
			case MENU_GROUP_ID_TRACK_INFO:

				if (playlist != null) {

					AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null) {

						selectedItem.getType().isLiveStream();
						trackInfoItem = selectedItem;
						showDialog(DIALOG_GET_TRACK_INFO);
					}
				}
				break;

			// Downloads an item that is downloadable and not a live stream, with autoplay
			// requested. A bound cache service is called directly; otherwise an intent starts
			// AudioCacheService with the same URI and autoplay flag.
			case MENU_GROUP_ID_DOWNLOAD_AND_PLAY:

				if (playlist != null) {

					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {

						if (audioCacheService != null) {
							audioCacheService.startDownload(audioItem.getUri(), false, true);
						} else {
							Intent intent = new Intent("seven.dancehall.music.sh.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("seven.dancehall.music.sh.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("seven.dancehall.music.sh.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;

			// Same as the previous case, but without autoplay.
			case MENU_GROUP_ID_DOWNLOAD:

				if (playlist != null) {

					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {

						if (audioCacheService != null) {
							audioCacheService.startDownload(audioItem.getUri(), false, false);
						} else {
							Intent intent = new Intent("seven.dancehall.music.sh.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("seven.dancehall.music.sh.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("seven.dancehall.music.sh.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;

			// Refresh uses the bound cache service only; nothing happens when it is not bound.
			case MENU_GROUP_ID_REFRESH_DOWNLOAD:

				if (playlist != null && audioCacheService != null) {

					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioCacheService.startDownload(audioItem.getUri(), true, false);
					}
				}
				break;

			case MENU_GROUP_ID_PLAY:
				playTrack(position);
				break;

			case MENU_GROUP_ID_ITEM_ACTIONS:
				playTrack(position);
				break;

			// Pause, stop and rewind act on the service only when the chosen row is its current
			// track on this playlist.
			case MENU_GROUP_ID_PAUSE:

				if (audioService != null && playlist != null) {

					boolean wasPlaying = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position));
					if (wasPlaying) {

						audioService.refreshPlaylist();
						audioService.setContinuePlayback(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;

			case MENU_GROUP_ID_STOP:

				if (audioService != null && playlist != null) {

					boolean wasPlaying = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position));
					if (wasPlaying) {

						audioService.refreshPlaylist();
						audioService.setContinuePlayback(false);
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;

			case MENU_GROUP_ID_REWIND:

				if (audioService != null && playlist != null) {

					boolean wasPlaying = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position));
					boolean updateList = false;

					if (wasPlaying) {

						audioService.refreshPlaylist();
						audioService.setContinuePlayback(false);
						audioService.seekTo(0);
						updateList = true;
					}

					// With a bound cache service, the row's stored resume position is reset to 0
					// even when the row is not playing, and the list is redrawn.
					if (audioCacheService != null) {

						audioCacheService.storePosition(playlist.getEntry(position), 0);
						updateList = true;
					}

					if (updateList) {
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
				}
				break;

			// Deletes the cached file directly through a bound cache service, or by starting
			// AudioCacheService with a DELETE action.
			case MENU_GROUP_ID_REMOVE_DOWNLOAD:

				if (playlist != null) {

					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {

						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(audioItem.getUri());
						} else {
							Intent intent = new Intent("seven.dancehall.music.sh.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("seven.dancehall.music.sh.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;

			default:
				handled = super.onContextItemSelected(item);
			}

		} else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	/**
	 * Inflates the list and controls, wires click listeners, and sets up the action bar and
	 * background. It then restores saved track info and flags, and obtains the playlist: directly
	 * when it is not expandable, or through a load request to the playlist manager when it is. If
	 * the manager is already busy, no new request is made, and the result is left to the receivers
	 * registered in onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		ActionBar actionBar;
		ListView listView;
		View view;

		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// The controls stub is inflated in place, and the stub is hidden if inflation returns
		// null.
		ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
		if (viewStub != null) {

			viewStub.setLayoutResource(R.layout.music_controls);
			viewStub.setInflatedId(ViewStub.NO_ID);
			view = viewStub.inflate();

			if (view == null) {
				viewStub.setVisibility(View.GONE);
			} else {

				TextView textView = (TextView) view.findViewById(R.id.track_title);
				if (textView != null) {

					// Short #rgb and #argb forms are expanded by doubling each digit, so #abc
					// becomes #aabbcc. The value here has seven characters and is passed on
					// unchanged. Color.parseColor rejects malformed strings with
					// IllegalArgumentException, which is caught below.
					try {
						String colour = "#ffd500";
						String expandedColour;
						if (colour.charAt(0) == '#') {
							switch (colour.length()) {
							case 4:
							case 5:
								// Expand the short #rgb and #argb forms.
								expandedColour = "#";
								for (int i = 1; i < colour.length(); i++) {
									char ch = colour.charAt(i);
									expandedColour = expandedColour + ch + ch;
								}
								break;
							default:
								expandedColour = colour;
								break;
							}
						} else {
							expandedColour = colour;
						}
						textView.setTextColor(Color.parseColor(expandedColour));
					} catch (IllegalArgumentException e) {
						// Keep the default text colour.
					}

				}
			}
		}

		// The play and pause buttons are cached in fields for updatePlayPauseButtons; the other
		// controls only need a listener.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		ImageButton imageButton = (ImageButton) findViewById(R.id.prev);
		if (imageButton != null) {
			imageButton.setOnClickListener(this);
		}

		imageButton = (ImageButton) findViewById(R.id.next);
		if (imageButton != null) {
			imageButton.setOnClickListener(this);
		}

		view = findViewById(R.id.indicator_shuffle_box);
		if (view != null) {
			view.setOnClickListener(this);
		}

		view = findViewById(R.id.indicator_repeat_box);
		if (view != null) {
			view.setOnClickListener(this);
		}

		if (cachedSortType == -1) {
			cachedSortType = ActionBarUtils.getSortType(this);
		}

		actionBar = getSupportActionBar();
		if (actionBar != null) {

			// Show the Up button in the action bar.
			HomeUpState state = homeUpState;
			// Computed only on the first creation in the process; later instances reuse the stored
			// result.
			if (!state.initialized) {
				state.useHomeAsUp = !"none".equals("none") || ActionBarUtils.getUpClass(this) != null;
				state.initialized = true;
			}

			ActionBarUtils.setHomeAsUp(actionBar, state.useHomeAsUp);
		}

		listView = getListView();
		// A long press on a row opens the menu built by onCreateContextMenu.
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {

			Resources resources = getResources();

			// Decode the bounds first to pick a sample size, then the scaled bitmap.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(resources, R.drawable.audio45287_background_image, options);
			// Sampling keeps the bitmap near 1024 pixels per side. For instance, a sample size of
			// 4 turns a 4096 by 3072 image into 1024 by 768.
			options.inSampleSize = BitmapSampler.calculateInSampleSize(options, 1024, 1024);
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.audio45287_background_image, options);
			if (bitmap != null) {
				backgroundImage.setImageBitmap(bitmap);
			}
		}

		view = findViewById(R.id.background_frosting);
		if (view != null) {
			view.setBackgroundColor(0x7f333333);
		}

		// Set when saved state shows that a track info fetch was in progress.
		boolean gettingTrackInfo = false;

		if (savedInstanceState != null) {

			// Restore the track info.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				gettingTrackInfo = true;
			}

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			// These three flags restore the refresh spinner and menu state, and they may be
			// recomputed below when the manager is idle.
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshPending = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		needsPlaylistSync = (savedInstanceState == null);

		// Only an idle playlist manager gets a new load request. When it is busy, the result of
		// the running request is awaited instead.
		if (!Audio45287_PlaylistManager.isBusy(this)) {

			playlistExpandable = Playlist.isExpandable(this);
			if (playlistExpandable) {

				refreshPending = true;

				if (showingTrackInfo || gettingTrackInfo) {
					loadPlaylist(0);
				} else {
					// Only reload a saved playlist that is older than 1 day.
					loadPlaylist(DateUtils.DAY_IN_MILLIS);
				}

			} else {

				// A non-expandable playlist is built synchronously from the bundled path with the
				// stored modes and shown at once.
				playlist = new PlaylistBuilder(this).setPlaylistPath("Audio45287/playlist_379179_271569_45287")
						.setContext(this).setOrder(PlaylistOrder.AUTOMATIC).setShuffleMode(getShuffleMode())
						.setRepeatMode(getRepeatMode()).setOwnerClass(getClass().getName()).build();

				refreshListView(listView);
			}

		} else {

			// A fresh start while the manager is busy still needs the expandability flags, because
			// there is no saved state to supply them.
			if (savedInstanceState == null) {

				playlistExpandable = Playlist.isExpandable(this);
				refreshPending = playlistExpandable;
			}

			if (Audio45287_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Ensure changing the volume at any time always affects the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// ActivityTracker is also notified from the other lifecycle callbacks of this screen.
		ActivityTracker.onCreate(this);

		Intent intent = getIntent();
		if (intent != null && !intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {

			String action = intent.getAction();
			if (action != null) {
				action.equals(Intent.ACTION_MAIN);
			}
		}

		ActivityTracker.startSession();

		return;
	}

	/**
	 * Adds entries only for a valid row. Item ids are the raw row position, and
	 * onContextItemSelected adds listOffset back. Track info is offered only when the row's item
	 * exists.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + listOffset;

		if (playlist == null || !playlist.isValidIndex(position)) {
			return;
		}

		AudioItem clickedItem = playlist.getItem(position);

		if (clickedItem != null) {

			menu.setHeaderTitle(clickedItem.getTitle());
			menu.add(MENU_GROUP_ID_TRACK_INFO,
			// Use the position as the id.
					info.position,
					0, R.string.audio_context_menu_track_info);

		} else {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}

		if (ringtoneEnabled) {
			menu.add(MENU_GROUP_ID_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
		}

		if (notificationEnabled) {
			menu.add(MENU_GROUP_ID_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
		}

		if (alarmEnabled) {
			menu.add(MENU_GROUP_ID_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
		}

		if (shareEnabled) {
			menu.add(MENU_GROUP_ID_SHARE, info.position, 0, R.string.audio_context_menu_share);
		}

		return;
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog;
		ContextThemeWrapper themeWrapper;
		View inflatedView;
		AlertDialog.Builder alertBuilder;
		AlertDialog alertDialog;
		ProgressDialog progressDialog;

		switch (id) {

		case DIALOG_ABOUT:

			String title = getString(R.string.about_dialog_title, getString(R.string.app_name));

			// The themed wrapper styles both the inflated layout and the AlertDialog built from
			// it.
			themeWrapper = new ContextThemeWrapper(this, R.style.AboutDialog);
			inflatedView = View.inflate(themeWrapper, R.layout.about_dialog, null);

			TextView textView = (TextView) inflatedView.findViewById(R.id.app_version);
			if (textView != null) {
				textView.setText(Html.fromHtml(getString(R.string.about_dialog_app_version, AppInfo.getVersion(this))));
			}

			textView = (TextView) inflatedView.findViewById(R.id.app_developer);
			if (textView != null) {
				textView.setText(Html.fromHtml(getString(R.string.about_dialog_developed_by, "<b>Example Studio</b>")));
				textView.setVisibility(View.VISIBLE);
			}

			textView = (TextView) inflatedView.findViewById(R.id.build_version);
			if (textView != null) {
				textView.setText(getString(R.string.about_dialog_build_version, "4.0.11/313"));
			}

			textView = (TextView) inflatedView.findViewById(R.id.copyright);
			if (textView != null) {
				textView.setText(getString(R.string.about_dialog_copyright, "2014"));
			}

			View view = inflatedView.findViewById(R.id.about_separator);
			if (view != null) {
				view.setVisibility(View.VISIBLE);
			}

			view = inflatedView.findViewById(R.id.about_andromo);
			if (view != null) {
				view.setVisibility(View.GONE);
			}

			view = inflatedView.findViewById(R.id.andromo_logo);
			if (view != null) {
				view.setVisibility(View.GONE);
			}

			view = inflatedView.findViewById(R.id.andromo_banner);
			if (view != null) {
				view.setVisibility(View.GONE);
			}

			textView = (TextView) inflatedView.findViewById(R.id.custom_text);
			if (textView != null) {
				textView.setVisibility(View.GONE);
			}

			AnalyticsHelper.initialize();

			view = inflatedView.findViewById(R.id.analytics_notice);
			if (view != null) {
				view.setVisibility(View.GONE);
			}

			alertBuilder = new AlertDialog.Builder(themeWrapper);
			alertDialog = alertBuilder.setTitle(title).setView(inflatedView).setPositiveButton(android.R.string.ok, null)
					.setIcon(R.drawable.ic_launcher_icon).create();
			dialog = alertDialog;
			break;

		case DIALOG_GET_TRACK_INFO:

			progressDialog = new ProgressDialog(this);
			dialog = progressDialog;

			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new GetTrackInfoCancelListener(this));
			break;

		case DIALOG_TRACK_INFO:

			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

			alertBuilder = new AlertDialog.Builder(this);
			alertDialog = alertBuilder.setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
					.setOnCancelListener(new TrackInfoCancelListener(this)).create();
			dialog = alertDialog;
			break;

		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	/**
	 * Builds the share item with an intent captured now, so its text reflects playback at the time
	 * the menu is created. The refresh item is kept only while refreshPending is set, and a
	 * spinner requested earlier is shown once the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuItem menuItem;
		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled) {

			menuItem = menu.findItem(R.id.share);
			if (menuItem != null) {

				ShareActionProvider shareProvider = (ShareActionProvider) menuItem.getActionProvider();
				shareProvider.setShareHistoryFileName("share_history.xml");
				shareProvider.setShareIntent(buildShareIntent());
			}

		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		if (refreshPending) {

			menuItem = menu.findItem(R.id.refresh);

			refreshMenuItem = menuItem;

			// Show the progress spinner if the action view is ready.
			if (refreshInProgress) {
				showRefreshProgress();
			}
		} else {

			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any track info loader, drops the service reference and releases the background
	 * image's drawables.
	 */
	@Override
	protected void onDestroy() {

		ActivityTracker.onDestroy(this);

		super.onDestroy();

		if (trackInfoLoader != null) {
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}
		trackInfoItem = null;

		this.audioService = null;

		if (backgroundImage != null) {

			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}

		return;
	}

	/**
	 * Clicking a row plays it, and negative indices are ignored.
	 */
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {

		int trackIndex = position + listOffset;

		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}

		super.onListItemClick(listView, view, position, id);
		return;
	}

	/**
	 * Handles items in two passes. The first covers playback and mode items, the second covers
	 * home and about, and anything still unhandled goes to the superclass. The shuffle items
	 * change the mode and are still passed on, as are repeat items when there is no playlist.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Intent intent;
		AudioService audioService;
		boolean handled = true;

		switch (item.getItemId()) {

		case R.id.stop:

			audioService = this.audioService;
			if (audioService != null) {

				intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			break;

		case R.id.refresh:

			// The scroll is saved before expanding, so the refreshed list can come back at the
			// same place.
			savePlaybackPosition();
			expandPlaylist();
			break;

		case R.id.share:
			startActivity(buildShareIntent());
			break;

		case R.id.shuffle_mode_on:
			setShuffleMode(ShuffleMode.SHUFFLE, null);
			handled = false;
			break;

		case R.id.shuffle_mode_off:
			setShuffleMode(ShuffleMode.SEQUENTIAL, null);
			handled = false;
			break;

		case R.id.repeat_mode_off:

			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
			} else {
				handled = false;
			}
			break;

		case R.id.repeat_mode_single:

			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			} else {
				handled = false;
			}
			break;

		case R.id.repeat_mode_all:

			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			} else {
				handled = false;
			}
			break;

		case R.id.goto_current_track:

			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			break;

		default:
			handled = false;
		}

		if (!handled) {

			switch (item.getItemId()) {

			case android.R.id.home:

				handled = true;

				// Up goes to the declared parent. A dashboard parent is replaced by the class from
				// ActionBarUtils.getUpClass, and with no usable parent the item is left unhandled.
				Intent upIntent = NavUtils.getParentActivityIntent(this);
				if (upIntent != null) {

					if (ActionBarUtils.isDashboard(upIntent.getComponent().getClassName())) {

						Class<?> upClass = ActionBarUtils.getUpClass(this);

						if (upClass != null) {

							upIntent = new Intent(Intent.ACTION_MAIN).setClassName(this, upClass.getName());
						} else {
							// No valid parent.
							Log.w("ActionBarUtils", "No valid parent -- getUpClass() returned null.");
							handled = false;
							break;
						}
					}

				} else {
					// No valid parent.
					handled = false;
					break;
				}

				upIntent.putExtra("HomeAsUp", true);

				// A new task stack is built when Up would leave this task. Otherwise the existing
				// parent is brought forward with CLEAR_TOP, except that a dashboard parent that is
				// not running is not started at all.
				if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
					TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
				} else {

					String parentClass = upIntent.getComponent().getClassName();
					if (!"seven.dancehall.music.sh.Dashboard_000".equals(parentClass) || ActionBarUtils.isDashboardRunning()) {
						// Use FLAG_ACTIVITY_CLEAR_TOP to ensure we don't
						// launch a new instance of an activity we had called
						// previously.
						upIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(upIntent);
					}

				}

				break;

			case R.id.about:

				showDialog(DIALOG_ABOUT);
				break;

			default:
				handled = false;
			}
		}

		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	/**
	 * Saves the list scroll and the current track on every pause, so a later refreshListView can
	 * restore them.
	 */
	@Override
	protected void onPause() {

		ActivityTracker.endSession();
		ActivityTracker.onPause(this);

		super.onPause();

		savePlaybackPosition();
		retainingConfig = false;

		return;
	}

	/**
	 * For the track info dialog, fills the title and shows each optional section (artist, album,
	 * year, shoutcast, description), with its heading and divider, only when its text is
	 * non-empty. For the progress dialog, starts the loader that matches the item: a live-stream
	 * reader, an asset reader or a stream reader, each reporting to a listener bound to this
	 * activity.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_TRACK_INFO) {

			if (showingTrackInfo && trackInfoView != null) {

				TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleTextView != null) {

					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleTextView.setText(trackInfoTitle);
					} else {
						// An empty title still gets a placeholder, unlike the optional sections,
						// which are hidden.
						titleTextView.setText(getString(R.string.track_has_no_title));
					}
				}

				View headingView = trackInfoView.findViewById(R.id.artist_heading);
				View lineView = trackInfoView.findViewById(R.id.artist_line);
				TextView textView = (TextView) trackInfoView.findViewById(R.id.artist_text);

				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {

					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {

						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}

				} else {

					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				headingView = trackInfoView.findViewById(R.id.album_heading);
				lineView = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);

				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {

					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {

						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}

				} else {

					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				headingView = trackInfoView.findViewById(R.id.year_heading);
				lineView = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);

				if (trackInfoYear != null && trackInfoYear.length() > 0) {

					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {

						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}

				} else {

					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				lineView = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {

					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {

						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}

				} else {

					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				headingView = trackInfoView.findViewById(R.id.description_heading);
				lineView = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);

				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {

					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {

						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);

						// The restore is posted so it runs after this preparation finishes.
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new ScrollPositionRestorer(this, scrollView));
						}
					}

				} else {

					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}

		} else if (id == DIALOG_GET_TRACK_INFO) {

			AudioItem audioItem = trackInfoItem;
			if (audioItem != null) {

				if (audioItem.getType().isLiveStream()) {

					trackInfoItem = audioItem;

					AsyncLoader asyncLoader = new AsyncLoader(new LiveStreamInfoListener(this, audioItem));

					trackInfoLoader = asyncLoader;
					asyncLoader.execute(new String[] { audioItem.getUri() });

				} else {

					trackInfoItem = audioItem;

					TrackInfoLoadListener listener = new TrackInfoLoadListener(this, audioItem);

					// Assets are opened relative to the playlist folder, so folder music and URI
					// a.mp3 become music/a.mp3.
					if (audioItem.isAsset()) {

						AssetLoader assetLoader = new AssetLoader(listener);
						trackInfoLoader = assetLoader;
						try {

							String assetName = audioItem.getUri();
							String assetFolder = playlist.getFolder();
							if (assetFolder != null && !"".equals(assetFolder)) {

								assetName = assetFolder + "/" + assetName;
							}

							assetLoader.execute(new AssetFileDescriptor[] { getAssets().openFd(assetName) });

						} catch (IOException e) {

							// On failure the loader and the item are cleared, and the error is
							// reported from a task posted after the dialog has been prepared.
							e.printStackTrace();

							trackInfoLoader = null;
							trackInfoItem = null;

							if (handler != null) {
								handler.post(new TrackInfoErrorTask(this, audioItem));
							}
						}

					} else {

						StreamLoader streamLoader = new StreamLoader(listener);
						trackInfoLoader = streamLoader;
						streamLoader.execute(new String[] { audioItem.getUri() });
					}
				}

			} else {
				// Without an item there is nothing to load, so the missing-info task is posted
				// instead.
				if (handler != null) {
					handler.post(new MissingTrackInfoTask(this));
				}
			}
		}

		return;
	}

	/**
	 * Each time the menu is shown, checks the submenu entries that match the stored shuffle and
	 * repeat modes.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
		if (menuItem != null) {

			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null) {

				// Check the shuffle mode.
				menuItem = subMenu.findItem((getShuffleMode() == ShuffleMode.SEQUENTIAL) ?
				// Indicate that shuffle is off.
						R.id.shuffle_mode_off :
						// Indicate that shuffle is on.
						R.id.shuffle_mode_on);

				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}

		menuItem = menu.findItem(R.id.repeat_mode);
		if (menuItem != null) {

			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null) {

				// Check the repeat mode.
				RepeatMode repeatMode = getRepeatMode();
				int menuItemId;
				switch (repeatMode) {

				default:
				case OFF:
					menuItemId = R.id.repeat_mode_off;
					break;

				case ONE_TRACK:
					menuItemId = R.id.repeat_mode_single;
					break;

				case ALL_TRACKS:
					menuItemId = R.id.repeat_mode_all;
					break;
				}

				menuItem = subMenu.findItem(menuItemId);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only expandable playlists are refreshed on return. An EXPANDED status expands again, a SAVED
	 * status reloads with the one-day age limit, and other statuses do nothing.
	 */
	@Override
	protected void onRestart() {

		super.onRestart();

		if (playlistExpandable) {

			ActivityTracker.onRestart();
			PlaylistStatus playlistStatus = Audio45287_PlaylistManager.getStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {

				expandPlaylist();

			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}

		return;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);

		listState = savedInstanceState.getParcelable("listState");
		return;
	}

	@Override
	protected void onResume() {

		super.onResume();

		// The list state is applied once and then cleared, so later resumes keep the user's own
		// scrolling.
		if (listState != null) {

			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityTracker.onResume(this);

		return;
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the instance is being kept across a configuration change; onPause resets the
		// flag.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Keys match the reads in onCreate and onRestoreInstanceState, and the track info fields are
	 * written even when null.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The scroll is read from the live dialog. When the dialog is not showing, the last
		// captured value stays in the field but is not written.
		if (showingTrackInfo && trackInfoView != null) {

			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {

				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", refreshPending);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);

		return;
	}

	/**
	 * Binds to AudioService unless bound or already binding, registers each broadcast receiver
	 * that is not yet registered, then syncs the seek bar. playerType is refreshed from
	 * PodcastPreferences on every start.
	 */
	@Override
	protected void onStart() {

		super.onStart();

		ActivityTracker.onStart(this);

		ActionBar actionBar = getSupportActionBar();

		playerType = PodcastPreferences.getPlayerType(this);

		if (!serviceBound && !bindingRequested) {

			bindingRequested = true;

			Intent intent = new Intent("seven.dancehall.music.sh.audio.action.START", null, this, AudioService.class);
			intent.putExtra("seven.dancehall.music.sh.extra.PLAYER_TYPE", 0);

			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {

			IntentFilter filter = new IntentFilter("seven.dancehall.music.sh.broadcast.STATE_CHANGED");
			filter.addAction("seven.dancehall.music.sh.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("seven.dancehall.music.sh.broadcast.POSITION_CHANGED");
			filter.addAction("seven.dancehall.music.sh.broadcast.TRACK_CHANGED");
			filter.addAction("seven.dancehall.music.sh.broadcast.ERROR");
			// The filters also accept broadcasts that carry the default category.
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {

			IntentFilter filter = new IntentFilter("seven.dancehall.music.sh.SetRingtoneService.RINGTONE_SET");
			filter.addAction("seven.dancehall.music.sh.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {

			IntentFilter filter = new IntentFilter(
					"seven.dancehall.music.sh.Audio45287.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("seven.dancehall.music.sh.Audio45287.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("seven.dancehall.music.sh.Audio45287.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("seven.dancehall.music.sh.Audio45287.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("seven.dancehall.music.sh.Audio45287.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		updateSeekBar();

		return;
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving, cancels the info task and
	 * unbinds from the service. It unregisters the three receivers, so no broadcast reaches this
	 * screen while it is stopped. View references are dropped so they are looked up again on the
	 * next start.
	 */
	@Override
	protected void onStop() {

		super.onStop();

		if (playlistExpandable && !Audio45287_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}

		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}

		if (serviceBound) {

			unbindService(audioServiceConnection);
			serviceBound = false;
			bindingRequested = false;
		}

		if (audioServiceReceiver != null) {

			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null) {

			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {

			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();
		ActivityTracker.onStop();

		return;
	}

	@Override
	protected void onUserLeaveHint() {
		return;
	}

	/**
	 * Registered in onStart for the ringtone service's success and error broadcasts.
	 */
	public static class SetRingtoneReceiver extends BroadcastReceiver {

		final Audio45287 activity;

		public SetRingtoneReceiver(Audio45287 activity) {
			super();
			this.activity = activity;
			return;
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if (!"seven.dancehall.music.sh.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"seven.dancehall.music.sh.SetRingtoneService.ERROR".equals(action);
			}

			return;
		}
	}

	/**
	 * Turns service broadcasts into UI changes, but only while the service is on this screen's
	 * playlist; broadcasts about any other playlist are ignored.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {

		final Audio45287 activity;

		public AudioServiceReceiver(Audio45287 activity) {
			super();
			this.activity = activity;
			return;
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if (!activity.isPlayingPlaylist()) {
				return;
			}

			if ("seven.dancehall.music.sh.broadcast.STATE_CHANGED".equals(action)) {

				String stateString = intent.getStringExtra("seven.dancehall.music.sh.extra.STATE");

				// The state extra must hold a PlaybackState name; valueOf throws for anything
				// else, including null.
				PlaybackState state = PlaybackState.valueOf(stateString);
				BaseAdapter listAdapter;
				// Playing restarts seek updates and keeps the time visible. Paused starts the
				// delayed hide of the time label. Preparing shows the new title and zeroes the
				// position.
				switch (state) {

				case Playing:

					activity.updateSeekBar();

					activity.updatePlayPauseButtons(true);

					activity.showCurrentTime();
					break;

				case Paused:

					activity.updatePlayPauseButtons(false);

					activity.startHidingCurrentTime();
					break;

				case Preparing:

					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}

					activity.updatePlayPauseButtons(true);

					activity.showCurrentTime();

					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;

				case Stopped:

					activity.resetSeekBar();

					activity.updatePlayPauseButtons(false);

					activity.showCurrentTime();

					// Clear the track title unless it shows the no-track text.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				}

				// The list is redrawn after every state change, so the rows follow playback.
				listAdapter = (BaseAdapter) activity.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}

			} else if ("seven.dancehall.music.sh.broadcast.POSITION_CHANGED".equals(action)) {

				// Update the playback position.
				if (activity.seekBar != null) {

					// A missing position extra moves the bar to 0.
					int seekPosition = intent.getIntExtra("seven.dancehall.music.sh.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTime(TimeFormatter.format(seekPosition));
				}

			} else if ("seven.dancehall.music.sh.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

				String titleText = intent.getStringExtra("seven.dancehall.music.sh.extra.NOW_PLAYING_TEXT");

				// An empty title becomes the no_track text. A non-empty one is blanked while the
				// service is stopped, matching the Stopped branch, unless the label already shows
				// no_track.
				if (titleText == null || titleText.length() == 0) {
					titleText = activity.getString(R.string.no_track);
				} else {
					if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped
							&& activity.statusText != null
							&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
						titleText = "";
					}
				}

				activity.setTrackTitle(titleText);

			} else if ("seven.dancehall.music.sh.broadcast.TRACK_CHANGED".equals(action)) {

			} else if ("seven.dancehall.music.sh.broadcast.ERROR".equals(action)) {

				// An error message replaces the title; a broadcast without one changes nothing.
				String errorMessage = intent.getStringExtra("seven.dancehall.music.sh.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}

			return;
		}
	}

	/**
	 * Installs the playlists produced by Audio45287_PlaylistManager and reacts to its failures.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {

		final Audio45287 activity;

		public PlaylistManagerReceiver(Audio45287 activity) {
			super();
			this.activity = activity;
			return;
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if ("seven.dancehall.music.sh.Audio45287.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

				// Whether the service is using this activity's playlist, or none at all.
				boolean wasPlaying = (activity.audioService != null
						&& (activity.audioService.getPlaylist() == null
						|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));

				// wasPlaying was computed against the old playlist, before the loaded one replaces
				// it. The stored modes are read here and applied to the new object.
				RepeatMode repeatMode = activity.getRepeatMode();
				ShuffleMode shuffleMode = activity.getShuffleMode();
				Playlist loadedPlaylist = Audio45287_PlaylistManager.getPlaylist();
				if (loadedPlaylist != null) {

					activity.playlist = loadedPlaylist;

					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setShuffleMode(shuffleMode);

					// The service is synced before the list is refreshed, so the autoplay check in
					// refreshListView sees the updated service playlist.
					activity.syncServicePlaylist(activity.playlist);

					activity.refreshListView(activity.getListView());
					activity.updateModeIndicators();
					// The loaded playlist is saved again right away, with the modes just applied.
					activity.savePlaylist();

					if (wasPlaying) {

						// The service needs to know about the refreshed playlist object managed by this activity.
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refreshPlaylist();
					}

					// If the service is paused on this playlist, the time label starts its delayed
					// hide, just as after a pause broadcast.
					activity.updateSeekBar();

					if (activity.audioService != null && activity.isPlayingPlaylist()
							&& activity.audioService.getState() == PlaybackState.Paused) {
						activity.startHidingCurrentTime();
					}
				}

			} else if ("seven.dancehall.music.sh.Audio45287.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

				// The load failed, so expand the playlist instead.
				activity.expandPlaylist();

			} else if ("seven.dancehall.music.sh.Audio45287.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

				// Whether the service is using this activity's playlist, or none at all.
				boolean wasPlaying = (activity.audioService != null
						&& (activity.audioService.getPlaylist() == null
						|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));

				RepeatMode repeatMode = activity.getRepeatMode();
				ShuffleMode shuffleMode = activity.getShuffleMode();
				// Same sequence as for a loaded playlist, but without saving here, because the
				// expand request already asked for a save after expanding.
				Playlist expandedPlaylist = Audio45287_PlaylistManager.getPlaylist();
				if (expandedPlaylist != null) {

					activity.playlist = expandedPlaylist;

					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setShuffleMode(shuffleMode);

					activity.syncServicePlaylist(activity.playlist);

					activity.refreshListView(activity.getListView());

					activity.updateModeIndicators();

					if (wasPlaying) {

						// The service needs to know about the refreshed playlist object managed by this activity.
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refreshPlaylist();
					}
				}

				// The spinner is hidden even when no playlist came back.
				activity.hideRefreshProgress();

			} else if ("seven.dancehall.music.sh.Audio45287.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

			} else if ("seven.dancehall.music.sh.Audio45287.PlaylistManager.broadcast.ERROR".equals(action)) {

				String status = intent.getStringExtra("seven.dancehall.music.sh.PlaylistManager.extra.STATUS");
				if (status != null) {

					// Only an expansion error needs handling here, and valueOf throws if the
					// status is not a PlaylistStatus name.
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);

					switch (playlistStatus) {

					case ERROR_EXPANDING:

						// Hide the progress spinner.
						activity.hideRefreshProgress();
						break;
					}
				}
			}

			return;
		}
	}

	public static class AudioCacheServiceReceiver extends BroadcastReceiver {

		Audio45287 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}
}
