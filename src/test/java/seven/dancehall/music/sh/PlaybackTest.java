/*
 * Tests playback both through the screen and directly on AudioService, using Host to launch and to
 * deliver service intents, and relying on the fixed track length set by Host.prepareAudio.
 * Main-looper time moves only through idle and idleFor, so positions, timer updates and
 * end-of-track events happen exactly when a test idles. The service tests start tracks by intent
 * and then either run the looper past a track's end or feed it a data source that fails.
 */
package seven.dancehall.music.sh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

	private final Host host = new Host();

	private static String text(Audio45287 a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean shown(Audio45287 a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Waits until both the state and the current index match, since a click can change the state
	 * before the index updates, or the other way round.
	 */
	private void click(Audio45287 a, int id, AudioService s, PlaybackState state, int index) {
		a.findViewById(id).performClick();
		host.await(() -> s.getState() == state && s.getPlaylist().getCurrentIndex() == index);
	}

	@Test
	public void transportThroughTheScreen() {

		Audio45287 a = host.launch().get();
		AudioService s = host.service(AudioService.class);

		shadowOf(a.getListView()).performItemClick(0);
		host.await(() -> s.isPlaying());
		assertEquals("Riddim One", text(a, R.id.track_title));
		// The 1500 ms shadow duration is shown as 0:01.
		assertEquals("0:01", text(a, R.id.time_total));
		// After 1000 ms of looper time the position is 1000 ms, which also reads 0:01.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("0:01", text(a, R.id.time_current));
		assertTrue(shown(a, R.id.pause) && !shown(a, R.id.play));

		click(a, R.id.pause, s, PlaybackState.Paused, 0);
		assertTrue(shown(a, R.id.play) && !shown(a, R.id.pause));
		// After three seconds paused, the current-time label is expected to be hidden; pressing
		// play shows it again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(shown(a, R.id.time_current));
		click(a, R.id.play, s, PlaybackState.Playing, 0);
		assertTrue(shown(a, R.id.time_current));
		click(a, R.id.next, s, PlaybackState.Playing, 1);
		assertEquals("Riddim Two", text(a, R.id.track_title));
		click(a, R.id.prev, s, PlaybackState.Playing, 0);

		SeekBar bar = (SeekBar) a.findViewById(R.id.seekbar);
		// Calls the listener directly with fromUser set to true, as a drag would, because the
		// shadow has no touch input.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 1200, true);
		shadowOf(Looper.getMainLooper()).idle();
		// The service seeks to the exact value, and 1200 ms shows as 0:01.
		assertEquals(1200, s.getPosition());
		assertEquals("0:01", text(a, R.id.time_current));

		// A real MenuBuilder lets the test inflate the options menu and select items without a
		// visible action bar.
		MenuBuilder menu = new MenuBuilder(a);
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.stop));
		host.await(() -> s.getState() == PlaybackState.Stopped);
		assertTrue(shown(a, R.id.play) && !shown(a, R.id.pause));
	}

	@Test
	public void shuffleAndRepeatBoxes() {

		Audio45287 a = host.launch().get();
		// One click on each box moves shuffle from off to on and repeat from off to the
		// single-track mode, as the assertions below expect.
		a.findViewById(R.id.indicator_shuffle_box).performClick();
		a.findViewById(R.id.indicator_repeat_box).performClick();

		ImageView shuffle = (ImageView) a.findViewById(R.id.indicator_shuffle);
		ImageView repeat = (ImageView) a.findViewById(R.id.indicator_repeat);
		assertEquals(R.drawable.ic_indicator_shuffle_on, shadowOf(shuffle.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.ic_indicator_repeat_one, shadowOf(repeat.getDrawable()).getCreatedFromResId());
		assertEquals("Repeating the current song.", ShadowToast.getTextOfLatestToast());
		assertEquals(RepeatMode.ONE_TRACK, host.service(AudioService.class).getRepeatMode());
		// The modes are stored by their enum names in this preferences file.
		android.content.SharedPreferences prefs = a.getSharedPreferences("seven.dancehall.music.sh.AudioActivity", 0);
		assertEquals("SHUFFLE", prefs.getString("PLAYLIST_MODE", null));
		assertEquals("ONE_TRACK", prefs.getString("REPEAT_MODE", null));

		MenuBuilder menu = new MenuBuilder(a);
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		// onPreparePanel is what sets the checked states, so it must run before they are read.
		a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		assertTrue(menu.findItem(R.id.shuffle_mode_on).isChecked());
		assertTrue(menu.findItem(R.id.repeat_mode_single).isChecked());

		// Both come back on the next launch.
		Audio45287 next = host.launch().get();
		shuffle = (ImageView) next.findViewById(R.id.indicator_shuffle);
		assertEquals(R.drawable.ic_indicator_shuffle_on, shadowOf(shuffle.getDrawable()).getCreatedFromResId());
		assertEquals(RepeatMode.ONE_TRACK, next.playlist.getRepeatMode());
	}

	private static AudioItem asset(String uri) {
		// The URI also serves as the title.
		return new AudioItem(uri, AudioItem.Type.ASSET, uri, null);
	}

	private static void play(AudioService s, int index) {
		// Delivered straight to onStartCommand with start id 1, bypassing Host's queue; idling
		// then runs whatever the play posted to the main looper.
		s.onStartCommand(new Intent(s.getPlayAction()).putExtra("seven.dancehall.music.sh.extra.TRACK_INDEX", index), 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void trackEndFollowsRepeatMode() {

		host.prepareAudio();
		AudioService s = host.service(AudioService.class);
		Playlist list = new Playlist("owner", "Audio45287/playlist_379179_271569_45287",
				Arrays.asList(asset("track1.ogg"), asset("track2.ogg")));
		s.setPlaylist(list);

		RepeatMode[] modes = { RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF };
		// Starting on index 1 of two tracks: ONE_TRACK stays on 1 and keeps playing, ALL_TRACKS
		// wraps to 0, and OFF stays on 1 and stops.
		int[] next = { 1, 0, 1 };
		PlaybackState[] states = { PlaybackState.Playing, PlaybackState.Playing, PlaybackState.Stopped };
		for (int i = 0; i < modes.length; i++) {

			s.setRepeatMode(modes[i]);
			play(s, 1);
			assertEquals(PlaybackState.Playing, s.getState());
			// 100 ms past the track length, so the completion has fired before the checks run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Host.TRACK_MILLIS + 100));
			// The mode's name labels each assertion, so a failure shows which mode broke.
			assertEquals(modes[i].name(), next[i], list.getCurrentIndex());
			assertEquals(modes[i].name(), states[i], s.getState());
		}
	}

	@Test
	public void badSourceEndsInError() {

		host.prepareAudio();
		// The shadow player throws this exception when this source is set, which stands for a
		// stream that cannot be opened.
		ShadowMediaPlayer.addException(DataSource.toDataSource("http://127.0.0.1/bad.mp3"), new IOException("bad"));
		AudioService s = host.service(AudioService.class);
		s.setPlaylist(new Playlist("owner", "", Arrays.asList(
				new AudioItem("http://127.0.0.1/bad.mp3", AudioItem.Type.REMOTE, "Bad", null))));

		play(s, 0);
		// The failure takes effect within the play call and its idle, leaving the service stopped.
		assertEquals(PlaybackState.Stopped, s.getState());
		Intent error = shadowOf(host.app).getBroadcastIntents().stream()
				.filter(i -> "seven.dancehall.music.sh.broadcast.ERROR".equals(i.getAction())).findFirst().get();
		// The error message is built from the item's title.
		assertEquals("Unable to play Bad.", error.getStringExtra("seven.dancehall.music.sh.extra.ERROR_MESSAGE"));
	}

	@Test
	public void timeFormatter() {

		assertEquals("0:00", TimeFormatter.format(0));
		assertEquals("0:59", TimeFormatter.format(59999));
		assertEquals("1:02:03", TimeFormatter.format(3723000));
	}
}
