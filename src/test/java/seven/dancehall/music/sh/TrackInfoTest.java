/*
 * Tests the track info flow. A row's context menu starts a background loader and shows a progress
 * dialog, which is then replaced by an info dialog or, on failure, by a toast. Bundled tracks take
 * their tags from the media retriever shadow, keyed by the asset's offset in the package. Live
 * streams are read from a local HTTP server that sends ICY headers and inline metadata. The tests
 * also check that the shown dialog survives activity recreation and that cancelling the progress
 * dialog drops a loader that is still running.
 */
package seven.dancehall.music.sh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {

	private final Host host = new Host();

	/** Chooses Track info in the row's context menu; returns the progress dialog it shows. */
	private Dialog open(Audio45287 a, int row) {
		a.openContextMenu(a.getListView().getChildAt(row));
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		return progress;
	}

	private static String text(Dialog d, int id) {
		TextView v = d.findViewById(id);
		// Hidden fields come back as null, so one list assertion can check both text and
		// visibility.
		return v.getVisibility() == View.VISIBLE ? v.getText().toString() : null;
	}

	/**
	 * The toast count is cumulative over the test, so callers pass the running total they expect.
	 */
	private void assertNoInfo(Dialog progress, int toasts) {
		host.await(() -> !progress.isShowing());
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals(progress.getContext().getString(R.string.no_track_info), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bundledTrackShowsItsTagsAndComesBackAfterRecreation() throws Exception {
		ActivityController<Audio45287> c = host.launch();
		Audio45287 a = c.get();
		// The retriever's source is keyed by the asset's offset in the package.
		DataSource.setFileDescriptorTransform((f, offset) -> "at" + offset);
		String key;
		try (AssetFileDescriptor fd = a.getAssets().openFd("Audio45287/playlist_379179_271569_45287/track1.ogg")) {
			key = "at" + fd.getStartOffset();
		}
		ShadowMediaMetadataRetriever.addMetadata(key, MediaMetadataRetriever.METADATA_KEY_TITLE, "One Tag");
		ShadowMediaMetadataRetriever.addMetadata(key, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Sly");
		ShadowMediaMetadataRetriever.addMetadata(key, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Riddims");
		ShadowMediaMetadataRetriever.addMetadata(key, MediaMetadataRetriever.METADATA_KEY_YEAR, "1984");

		Dialog progress = open(a, 0);
		host.await(() -> a.showingTrackInfo);
		assertFalse(progress.isShowing());
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		// A bundled track has no station text, so that field is hidden; the description comes from
		// the playlist item, not from the tags.
		assertEquals(Arrays.asList("One Tag", "Sly", "Riddims", "1984", null, "A low tone"),
				Arrays.asList(text(info, R.id.title_text), text(info, R.id.artist_text), text(info, R.id.album_text),
						text(info, R.id.year_text), text(info, R.id.shoutcast_text), text(info, R.id.description_text)));
		assertEquals(View.GONE, info.findViewById(R.id.shoutcast_heading).getVisibility());

		// Robolectric's showDialog keeps its dialogs out of the platform's saved ones, so the host
		// restores the dialog as the platform does.
		c.recreate();
		Audio45287 b = c.get();
		host.await(() -> b.getListView().getChildCount() == 3);
		// The showing flag survives recreation, but the loaded item does not, so the new activity
		// has to rebuild the dialog from saved state.
		assertTrue(b.showingTrackInfo && b.trackInfoItem == null);
		b.showDialog(Audio45287.DIALOG_TRACK_INFO);
		Dialog again = ShadowDialog.getLatestDialog();
		// A new dialog instance must still show the tags loaded before recreation.
		assertNotSame(info, again);
		assertEquals("Sly", text(again, R.id.artist_text));

		// A file without tags shows the item's own title. Robolectric prepares a dialog only when it
		// creates it, so the host forgets the shown one.
		((AlertDialog) again).getButton(Dialog.BUTTON_POSITIVE).performClick();
		host.await(() -> !b.showingTrackInfo);
		// Without this removal, the old dialog would be reused unprepared and would still show the
		// first track's tags.
		b.removeDialog(Audio45287.DIALOG_TRACK_INFO);
		open(b, 1);
		host.await(() -> b.showingTrackInfo);
		info = ShadowDialog.getLatestDialog();
		// With no tags, the title falls back to the item's name and the artist field is hidden.
		assertEquals(Arrays.asList("Riddim Two", null), Arrays.asList(text(info, R.id.title_text), text(info, R.id.artist_text)));
	}

	@Test
	public void liveStreamShowsStationAndFailuresSayNoInfo() throws Exception {
		// The latch starts at zero, so responses go out at once until a later step swaps in a
		// closed gate.
		AtomicReference<CountDownLatch> gate = new AtomicReference<>(new CountDownLatch(0));
		// Port 0 lets the system pick a free port, which is read back to build the URLs.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			// The body is 16 audio bytes, one length byte, then 32 bytes of metadata. The length
			// byte counts 16-byte blocks, so 2 means 32, matching the icy-metaint of 16.
			byte[] body = new byte[16 + 1 + 32];
			try {
				gate.get().await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			// The error path still sends a body, so the failure comes only from the status code.
			int status = x.getRequestURI().getPath().equals("/error") ? 500 : 200;
			// Metadata is added only when the request asks for it, so the loader must send this
			// header to get a title.
			if ("1".equals(x.getRequestHeaders().getFirst("Icy-MetaData"))) {
				x.getResponseHeaders().add("icy-name", "Riddim FM");
				x.getResponseHeaders().add("icy-genre", "Dancehall");
				x.getResponseHeaders().add("icy-metaint", "16");
				body[16] = 2;
				byte[] meta = "StreamTitle='Live Cut';".getBytes("UTF-8");
				System.arraycopy(meta, 0, body, 17, meta.length);
			}
			x.sendResponseHeaders(status, body.length);
			try (OutputStream out = x.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			Audio45287 a = host.launch().get();
			String url = "http://127.0.0.1:" + server.getAddress().getPort();
			// The playlist is replaced by a working stream, a failing stream and a missing asset,
			// one per row; the refresh redraws the rows to match.
			a.playlist = new Playlist(Audio45287.class.getName(), a.playlist.getFolder(), Arrays.asList(
					new AudioItem(url + "/live", AudioItem.Type.LIVE_STREAM, "Station", "Live all day"),
					new AudioItem(url + "/error", AudioItem.Type.LIVE_STREAM, "Broken", null),
					new AudioItem("missing.ogg", AudioItem.Type.ASSET, "Missing", null)));
			a.refreshListView(a.getListView());

			open(a, 0);
			host.await(() -> a.showingTrackInfo);
			Dialog info = ShadowDialog.getLatestDialog();
			// The title comes from StreamTitle, the year is hidden, and the station text joins
			// name and genre with a newline.
			assertEquals(Arrays.asList("Live Cut", null, "Riddim FM\nDancehall", "Live all day"),
					Arrays.asList(text(info, R.id.title_text), text(info, R.id.year_text), text(info, R.id.shoutcast_text),
							text(info, R.id.description_text)));
			info.cancel();
			host.await(() -> !a.showingTrackInfo);

			// Each failure adds one toast: the first brings the total to 1, the second to 2.
			assertNoInfo(open(a, 1), 1);
			assertNoInfo(open(a, 2), 2);

			// A count of 1 makes the server hold its reply, so the loader is still waiting when
			// the progress dialog is cancelled.
			gate.set(new CountDownLatch(1));
			Dialog progress = open(a, 0);
			TrackInfoLoader loader = a.trackInfoLoader;
			progress.cancel();
			// Cancelling must clear the activity's loader and item and mark the task cancelled
			// before the reply arrives.
			host.await(() -> a.trackInfoLoader == null && a.trackInfoItem == null && loader.isCancelled());
			gate.get().countDown();
			host.await(() -> loader.getStatus() == AsyncTask.Status.FINISHED);
			// Once the held reply lands, the cancelled task must show neither a dialog nor a new
			// toast, so the count stays at 2.
			assertFalse(a.showingTrackInfo || progress.isShowing());
			assertEquals(2, ShadowToast.shownToastCount());
		} finally {
			// Opening the gate first keeps a held handler from blocking for its full timeout
			// during shutdown.
			gate.get().countDown();
			server.stop(0);
		}
	}
}
