/*
 * Tests the playlist manager's load, save and expand actions and their broadcasts, both through
 * the activity and through direct intents, and tests Playlist's index rules. broadcasts strips the
 * manager's broadcast prefix so that actions compare as short names. load clears earlier
 * broadcasts, so its checks see only that load's answers. The manager keeps static state, which
 * Host resets for each test.
 */
package seven.dancehall.music.sh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.Window;

import com.android.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

	/**
	 * Actions and broadcasts use this prefix, while extras use a different one.
	 */
	private static final String MANAGER = "seven.dancehall.music.sh.Audio45287.PlaylistManager.";
	private static final String EXTRA = "seven.dancehall.music.sh.PlaylistManager.extra.";

	private final Host host = new Host();

	private List<String> broadcasts() {

		List<String> actions = new ArrayList<>();
		for (Intent intent : shadowOf(host.app).getBroadcastIntents()) {
			// Actions from other senders keep their full names, because only the manager's prefix
			// is removed.
			actions.add(intent.getAction().replace(MANAGER + "broadcast.", ""));
		}
		return actions;
	}

	private String title(Audio45287 activity, int row) {
		return ((AudioItem) activity.getListAdapter().getItem(row)).getTitle();
	}

	@Test
	public void launchExpandsSavesAndReloadsTheBundledPlaylist() {

		Audio45287 first = host.launch().get();
		assertEquals(Arrays.asList("Riddim One", "Riddim Two", "Riddim Three"),
				Arrays.asList(title(first, 0), title(first, 1), title(first, 2)));
		// The first launch finds no saved file, so NOT_LOADED comes first; the bundled playlist is
		// then expanded and written to the file.
		assertTrue(broadcasts().containsAll(Arrays.asList("PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED")));
		assertTrue(new File(first.getFilesDir(), "Audio45287_playlist.json").exists());

		shadowOf(host.app).clearBroadcastIntents();
		// A second activity in the same Host finds the file, so the first broadcast is LOADED.
		Audio45287 second = Robolectric.buildActivity(Audio45287.class).setup().get();
		host.await(() -> second.getListAdapter() != null && second.getListAdapter().getCount() == 3);
		assertEquals(Arrays.asList("PLAYLIST_LOADED"), broadcasts().subList(0, 1));
		assertEquals("Riddim Three", title(second, 2));
	}

	@Test
	public void refreshExpandsAgainWithTheSpinner() {

		Audio45287 activity = host.launch().get();
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		shadowOf(host.app).clearBroadcastIntents();

		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.refresh));
		// The refresh item shows a spinner as its action view while the expand runs.
		assertNotNull(menu.findItem(R.id.refresh).getActionView());

		host.await(() -> broadcasts().contains("PLAYLIST_EXPANDED"));
		// The spinner is removed once PLAYLIST_EXPANDED arrives.
		assertNull(menu.findItem(R.id.refresh).getActionView());
		assertEquals(3, activity.getListAdapter().getCount());
	}

	@Test
	@Config(qualifiers = "h200dp")
	public void listPositionComesBackAfterRecreation() {

		ActivityController<Audio45287> controller = host.launch();
		controller.get().getListView().setSelection(2);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		int first = controller.get().getListView().getFirstVisiblePosition();
		// Recreation rebuilds the activity, and the first visible row must be restored to what it
		// was.
		controller.recreate();
		host.await(() -> controller.get().getListAdapter() != null && controller.get().getListAdapter().getCount() == 3);
		assertEquals(first, controller.get().getListView().getFirstVisiblePosition());
	}

	private void load(File file, long maxAge) {

		shadowOf(host.app).clearBroadcastIntents();
		host.app.startService(new Intent(MANAGER + "action.LOAD", null, host.app, Audio45287_PlaylistManager.class)
				.putExtra(EXTRA + "FILENAME", file.getName()).putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge));
		// Returns at the first broadcast of any kind, which is the manager's answer to this load.
		host.await(() -> !broadcasts().isEmpty());
	}

	@Test
	public void managerRefusesMissingStaleAndUnreadablePlaylists() throws Exception {

		File file = new File(host.app.getFilesDir(), "Audio45287_playlist.json");
		// Nothing has been saved yet, so even with no age limit the load answers NOT_LOADED.
		load(file, 0);
		assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED"), broadcasts());

		Audio45287_PlaylistManager.setPlaylist(new Playlist("owner", "folder", Arrays.asList(
				new AudioItem("a.ogg", AudioItem.Type.ASSET, "A", ""))));
		host.app.startService(new Intent(MANAGER + "action.SAVE", null, host.app, Audio45287_PlaylistManager.class)
				.putExtra(EXTRA + "FILENAME", file.getName()));
		host.await(() -> broadcasts().contains("PLAYLIST_SAVED"));
		// 86400000 ms is one day. The file is backdated two days, so a one-day limit rejects it,
		// while the limit of 0 used next accepts it.
		file.setLastModified(System.currentTimeMillis() - 2 * 86400000L);
		load(file, 86400000L);
		assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED"), broadcasts());
		load(file, 0);
		assertEquals(Arrays.asList("PLAYLIST_LOADED"), broadcasts());
		assertEquals("A", Audio45287_PlaylistManager.getPlaylist().getItem(0).getTitle());

		// The bundled arrays name more.m3u, which this folder does not hold.
		shadowOf(host.app).clearBroadcastIntents();
		Audio45287_PlaylistManager.setPlaylist(new Playlist("owner", "no_such_folder", new ArrayList<AudioItem>()));
		host.app.startService(new Intent(MANAGER + "action.EXPAND", null, host.app, Audio45287_PlaylistManager.class)
				.putExtra(EXTRA + "FILENAME", file.getName())
				.putExtra(EXTRA + "FILES_RES_ID", R.array.Audio45287_track_files)
				.putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio45287_track_titles)
				.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio45287_track_descriptions)
				.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio45287_track_types));
		host.await(() -> !broadcasts().isEmpty());
		assertEquals(Arrays.asList("ERROR"), broadcasts());
		// The STATUS extra names what failed.
		assertEquals("ERROR_EXPANDING", shadowOf(host.app).getBroadcastIntents().get(0).getStringExtra(EXTRA + "STATUS"));
	}

	private static Playlist three() {
		return new Playlist("owner", "folder", Arrays.asList(new AudioItem("a", AudioItem.Type.ASSET, "A", ""),
				new AudioItem("b", AudioItem.Type.ASSET, "B", ""), new AudioItem("c", AudioItem.Type.ASSET, "C", "")));
	}

	@Test
	public void nextAndPreviousFollowTheRepeatModeAtTheEnds() {

		Playlist playlist = three();
		// With repeat off, neither end wraps: next from the last row and previous from the first
		// both return false and leave the index unchanged.
		playlist.setCurrentIndex(2);
		assertFalse(playlist.next(AdvanceReason.TRACK_ENDED));
		assertEquals(2, playlist.getCurrentIndex());
		playlist.setCurrentIndex(0);
		assertFalse(playlist.previous());
		assertEquals(0, playlist.getCurrentIndex());

		playlist.setRepeatMode(RepeatMode.ONE_TRACK);
		// ONE_TRACK makes a track end replay the same row, index 0.
		assertTrue(playlist.next(AdvanceReason.TRACK_ENDED));
		assertEquals(0, playlist.getCurrentIndex());
		// In ONE_TRACK, previous from row 0 wraps to the last row, 2.
		assertTrue(playlist.previous());
		assertEquals(2, playlist.getCurrentIndex());

		playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
		// ALL_TRACKS wraps a manual next from the last row to 0.
		assertTrue(playlist.next(AdvanceReason.MANUAL));
		assertEquals(0, playlist.getCurrentIndex());
	}

	@Test
	public void shufflePlaysEveryTrackOnce() {

		Playlist playlist = three();
		playlist.setShuffleMode(ShuffleMode.SHUFFLE);
		// Each advance must reach a row not seen before, and the loop ends when next returns
		// false; all three rows must have been visited by then.
		playlist.shuffle();
		HashSet<Integer> played = new HashSet<>();
		while (playlist.next(AdvanceReason.TRACK_ENDED)) {
			assertTrue(played.add(playlist.getCurrentIndex()));
		}
		assertEquals(new HashSet<>(Arrays.asList(0, 1, 2)), played);
	}
}
