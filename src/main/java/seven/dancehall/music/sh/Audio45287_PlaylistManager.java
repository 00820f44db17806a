/*
 * Runs playlist work as a started service: onStartCommand records the request on the main thread,
 * a single worker thread does the file and network work, and finish posts back to the main thread
 * to update the shared state and broadcast. The static playlist is the hand-off point in both
 * directions, and the counters and status let callers ask what is in progress without binding.
 * Requests run strictly one after another in arrival order, so a save of the same playlist queued
 * after an expand writes the expanded items, since expand changes that object in place.
 */
package seven.dancehall.music.sh;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads, expands and saves Audio45287's playlist on a worker thread, and reports each result by
 * broadcast. The playlist to expand or save is handed over through setPlaylist before the intent
 * starts, and the result is read back through getPlaylist.
 */
public class Audio45287_PlaylistManager extends Service {

	private static final String ACTION = "seven.dancehall.music.sh.Audio45287.PlaylistManager.action.";
	private static final String BROADCAST = "seven.dancehall.music.sh.Audio45287.PlaylistManager.broadcast.";
	private static final String EXTRA = "seven.dancehall.music.sh.PlaylistManager.extra.";

	/**
	 * Written by setPlaylist before a request starts and by finish after a load or expand
	 * succeeds; read from more than one thread.
	 */
	private static volatile Playlist playlist;
	private static volatile PlaylistStatus status = PlaylistStatus.NONE;
	/**
	 * Counts of requests started but not yet finished; raised in onStartCommand and lowered in
	 * finish's posted runnable, both on the main thread.
	 */
	private static int pending;
	private static int expanding;
	private static int saving;

	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	/**
	 * Bound to the thread that creates the service, the main thread, so finish's work runs there.
	 */
	private final Handler handler = new Handler();

	static void setPlaylist(Playlist newPlaylist) {
		playlist = newPlaylist;
		return;
	}

	static Playlist getPlaylist() {
		return playlist;
	}

	/**
	 * The context argument plays no part in these status getters.
	 */
	static boolean isBusy(Context context) {
		return pending > 0;
	}

	static boolean isExpanding(Context context) {
		return expanding > 0;
	}

	static boolean isSaving(Context context) {
		return saving > 0;
	}

	static PlaylistStatus getStatus(Context context) {
		return status;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {

		final String action = intent.getAction();
		// The playlist is read once here, so a setPlaylist call made while this request waits in
		// the queue does not change which object it works on.
		final Playlist handedOver = playlist;
		final File file = new File(getFilesDir(), intent.getStringExtra(EXTRA + "FILENAME"));

		// Status moves to the in-progress value at once; with overlapping requests it shows
		// whichever request changed it last.
		pending++;
		if ((ACTION + "EXPAND").equals(action)) {
			expanding++;
			status = PlaylistStatus.EXPANDING;
		} else if ((ACTION + "SAVE").equals(action)) {
			saving++;
			status = PlaylistStatus.SAVING;
		} else {
			// Any other action, including none, is treated as a load.
			status = PlaylistStatus.LOADING;
		}

		worker.execute(new Runnable() {

			@Override
			public void run() {

				Playlist result = handedOver;
				PlaylistStatus newStatus;

				if ((ACTION + "EXPAND").equals(action)) {
					try {
						expand(handedOver, intent);
						// A save failure here also reports ERROR_EXPANDING, though the items were
						// already replaced in the handed-over playlist.
						if (intent.getBooleanExtra(EXTRA + "SAVE_AFTER_EXPANDING", false)) {
							save(handedOver, file);
						}
						newStatus = PlaylistStatus.EXPANDED;
					} catch (IOException | JSONException | RuntimeException e) {
						// A null handed-over playlist ends here too, through the
						// NullPointerException that expand meets.
						newStatus = PlaylistStatus.ERROR_EXPANDING;
					}
				} else if ((ACTION + "SAVE").equals(action)) {
					try {
						save(handedOver, file);
						newStatus = PlaylistStatus.SAVED;
					} catch (IOException | JSONException | RuntimeException e) {
						newStatus = PlaylistStatus.ERROR_SAVING;
					}
				} else {
					// A missing MAX_AGE_MILLISECS extra gives 0, which accepts a file of any age.
					result = load(file, intent.getLongExtra(EXTRA + "MAX_AGE_MILLISECS", 0));
					newStatus = (result != null) ? PlaylistStatus.LOADED : PlaylistStatus.NOT_LOADED;
				}

				// Successes and caught failures alike reach finish, so the counters come back
				// down.
				finish(action, startId, result, newStatus);
			}
		});

		return START_NOT_STICKY;
	}

	private void finish(final String action, final int startId, final Playlist result, final PlaylistStatus newStatus) {

		handler.post(new Runnable() {

			@Override
			public void run() {

				// The counters drop before the broadcast, so a receiver that asks isBusy sees this
				// request as done.
				pending--;
				if ((ACTION + "EXPAND").equals(action)) {
					expanding--;
				} else if ((ACTION + "SAVE").equals(action)) {
					saving--;
				}
				status = newStatus;

				String name;
				// Only a load or expand result replaces the static playlist; a save or a failure
				// leaves it as it was.
				switch (newStatus) {
				case LOADED:
					playlist = result;
					name = "PLAYLIST_LOADED";
					break;
				case NOT_LOADED:
					name = "PLAYLIST_NOT_LOADED";
					break;
				case EXPANDED:
					playlist = result;
					name = "PLAYLIST_EXPANDED";
					break;
				case SAVED:
					name = "PLAYLIST_SAVED";
					break;
				// ERROR_EXPANDING and ERROR_SAVING both land here and share the ERROR action; the
				// STATUS extra tells them apart.
				default:
					name = "ERROR";
					break;
				}

				Intent broadcast = new Intent(BROADCAST + name);
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				// Limits delivery to this app's own receivers.
				broadcast.setPackage(getPackageName());
				broadcast.putExtra(EXTRA + "STATUS", newStatus.name());
				sendBroadcast(broadcast);

				// stopSelf with this startId stops the service only when no later request has
				// started it since.
				stopSelf(startId);
			}
		});
		return;
	}

	/**
	 * Fills the playlist from the arrays that the intent names, each playlist entry replaced by the
	 * tracks of its .m3u file.
	 */
	private void expand(Playlist target, Intent intent) throws IOException {

		// A missing resource-ID extra is passed on as 0.
		ArrayList<AudioItem> entries = PlaylistBuilder.readItems(getResources(),
				intent.getIntExtra(EXTRA + "FILES_RES_ID", 0), intent.getIntExtra(EXTRA + "TITLES_RES_ID", 0),
				intent.getIntExtra(EXTRA + "DESCRIPTIONS_RES_ID", 0),
				intent.getIntExtra(EXTRA + "TRACK_TYPES_RES_ID", 0));

		ArrayList<AudioItem> items = new ArrayList<AudioItem>();
		// Entries keep their order, each PLAYLIST entry spliced in place: [A, P, B] with P naming
		// two tracks becomes [A, p1, p2, B].
		for (AudioItem entry : entries) {

			if (entry.getType() == AudioItem.Type.PLAYLIST) {
				items.addAll(readM3u(target.getFolder(), entry));
			} else {
				items.add(entry);
			}
		}

		target.setItems(items);
		// The shuffle runs on the new items, after setItems.
		if (target.getShuffleMode() == ShuffleMode.SHUFFLE) {
			target.shuffle();
		}
		return;
	}

	/**
	 * The tracks that an .m3u names, with the #EXTINF titles. A bundled .m3u names bundled files;
	 * a remote one names remote files, relative to its own URL.
	 */
	private ArrayList<AudioItem> readM3u(String folder, AudioItem entry) throws IOException {

		String uri = entry.getUri();
		// Only http and https count as remote; anything else opens from the playlist's asset
		// folder.
		boolean remote = uri.startsWith("http://") || uri.startsWith("https://");
		InputStream in = remote ? new URL(uri).openStream() : getAssets().open(folder + "/" + uri);

		ArrayList<AudioItem> items = new ArrayList<AudioItem>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String title = null;
			String line;
			while ((line = reader.readLine()) != null) {

				line = line.trim();
				if (line.startsWith("#EXTINF:")) {
					// The title is what follows the first comma: "#EXTINF:215,Artist - Song" gives
					// "Artist - Song"; a line without a comma keeps itself whole, since indexOf
					// returns -1 and substring starts at 0.
					title = line.substring(line.indexOf(',') + 1).trim();
				} else if (line.length() > 0 && !line.startsWith("#")) {

					// Blank lines and other # lines are skipped; a title is used only by the next
					// URI line and then cleared.
					boolean absolute = line.startsWith("http://") || line.startsWith("https://");
					// A relative line in a remote list resolves against the list's URL: "a.mp3" in
					// ".../lists/x.m3u" becomes ".../lists/a.mp3".
					String track = (remote && !absolute) ? new URL(new URL(uri), line).toString() : line;
					// Anything from a remote list or with a full URL is REMOTE, and relative lines
					// in a bundled list are ASSET; the playlist entry's title becomes each track's
					// description, and a track without #EXTINF is titled by its own line.
					items.add(new AudioItem(track, (remote || absolute) ? AudioItem.Type.REMOTE : AudioItem.Type.ASSET,
							title != null ? title : line, entry.getTitle()));
					title = null;
				}
			}
		} finally {
			// Only the stream is closed; the reader wraps it and holds nothing else to release.
			in.close();
		}

		return items;
	}

	private static void save(Playlist source, File file) throws IOException, JSONException {

		JSONArray items = new JSONArray();
		for (AudioItem item : source.getItems()) {
			// org.json drops a key whose value is null, so null fields leave no key in the file.
			items.put(new JSONObject().put("uri", item.getUri()).put("type", item.getType().name())
					.put("title", item.getTitle()).put("description", item.getDescription())
					.put("album", item.getAlbum()).put("artist", item.getArtist()).put("year", item.getYear()));
		}

		JSONObject json = new JSONObject().put("owner", source.getOwnerClass()).put("folder", source.getFolder())
				.put("currentIndex", source.getCurrentIndex()).put("items", items);

		OutputStream out = new FileOutputStream(file);
		try {
			out.write(json.toString().getBytes("UTF-8"));
		} finally {
			out.close();
		}
		return;
	}

	/**
	 * The saved playlist, or null when the file is missing, older than maxAgeMillis (0: any age)
	 * or unreadable.
	 */
	private static Playlist load(File file, long maxAgeMillis) {

		// Example: with maxAgeMillis 3600000, a file last changed 7200000 ms ago is too old and
		// gives null.
		if (!file.exists() || (maxAgeMillis > 0 && System.currentTimeMillis() - file.lastModified() > maxAgeMillis)) {
			return null;
		}

		try {
			byte[] data = new byte[(int) file.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
				in.readFully(data);
			} finally {
				in.close();
			}

			JSONObject json = new JSONObject(new String(data, "UTF-8"));
			JSONArray array = json.getJSONArray("items");
			ArrayList<AudioItem> items = new ArrayList<AudioItem>();
			for (int i = 0; i < array.length(); i++) {

				JSONObject object = array.getJSONObject(i);
				// A title or description missing from the file comes back as "", while album,
				// artist and year come back null through their explicit fallback.
				AudioItem item = new AudioItem(object.getString("uri"), AudioItem.Type.valueOf(object.getString("type")),
						object.optString("title"), object.optString("description"));
				item.setDetails(object.optString("album", null), object.optString("artist", null),
						object.optString("year", null));
				items.add(item);
			}

			Playlist loaded = new Playlist(json.optString("owner", null), json.optString("folder", null), items);
			// Without a saved index the current index is -1.
			loaded.setCurrentIndex(json.optInt("currentIndex", -1));
			return loaded;

		} catch (IOException | JSONException | IllegalArgumentException e) {
			// An unknown type name makes valueOf throw IllegalArgumentException, so a file with
			// one bad entry loads as null.
			return null;
		}
	}

	@Override
	public void onDestroy() {

		// shutdown refuses new work but lets tasks already queued run to the end.
		worker.shutdown();
		super.onDestroy();
		return;
	}
}
