/*
 * Drives AudioCacheService through start intents and direct calls against a local HTTP server,
 * then checks statuses, the files on disk and the broadcasts sent. Each test gets its own server
 * on a free port, created before the test and stopped after it. send queues an intent and delivers
 * it to the single service instance Host keeps. Host.await repeats that delivery, idles the main
 * looper and returns once a condition holds. sent reads one extra from every broadcast of one
 * kind, in the order they were sent, so list comparisons also check ordering.
 */
package seven.dancehall.music.sh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Parcel;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {

	/**
	 * Common prefix of the names of every extra, both those sent to the service and those read
	 * from its broadcasts.
	 */
	private static final String X = "seven.dancehall.music.sh.extra.";
	private final Host host = new Host();
	private HttpServer server;
	private String base;

	@Before
	public void serve() throws Exception {
		// /a.ogg answers audio, /slow.ogg trickles audio for up to 4 s, .html answers a page, /gone 404.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// One handler serves every path; the path alone chooses the content type, the status code
		// and the pacing of the body.
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			exchange.getResponseHeaders().set("Content-Type", path.endsWith(".html") ? "text/html; charset=utf-8" : "audio/ogg");
			// A length of 0 selects chunked transfer, so no body length is announced in advance,
			// as with a stream.
			exchange.sendResponseHeaders(path.startsWith("/gone") ? 404 : 200, 0);
			try (OutputStream out = exchange.getResponseBody()) {
				// /slow writes 200 chunks with a 20 ms pause between them, about 4 s in total;
				// every other path writes one chunk. The last chunk never pauses.
				for (int i = path.startsWith("/slow") ? 200 : 1; i > 0; i--) {
					out.write("OggS".getBytes());
					out.flush();
					Thread.sleep(i > 1 ? 20 : 0);
				}
			} catch (Exception e) {
				// the client went away
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/**
	 * The instance is fetched or created first, so the returned object is the same one that
	 * runStartedServices then hands the intent to.
	 */
	private AudioCacheService send(Host host, String action, String extra, String value) {
		AudioCacheService service = host.service(AudioCacheService.class);
		host.app.startService(new Intent("seven.dancehall.music.sh.AudioCache.action." + action, null, host.app,
				AudioCacheService.class).putExtra(X + extra, value));
		host.runStartedServices();
		return service;
	}

	private List<String> sent(String broadcast, String extra) {
		return shadowOf(host.app).getBroadcastIntents().stream()
				.filter(i -> i.getAction().equals("seven.dancehall.music.sh.AudioCache.broadcast." + broadcast))
				.map(i -> i.getStringExtra(X + extra)).collect(Collectors.toList());
	}

	@Test
	public void downloadsAndDeletes() throws Exception {
		String uri = base + "a.ogg";
		AudioCacheService service = send(host, "DOWNLOAD", "FROM_URI", uri);
		host.await(() -> service.getStatus(uri) == CacheStatus.DOWNLOADED);
		File file = new File(service.getPath(uri));
		assertEquals("OggS", new String(Files.readAllBytes(file.toPath())));
		// Exactly three status changes are expected, in this order, for one successful download.
		assertEquals(List.of("QUEUED", "DOWNLOADING", "DOWNLOADED"), sent("STATUS_CHANGE", "STATUS"));
		assertEquals(List.of(uri), sent("DOWNLOADING", "FROM_URI"));
		assertEquals(List.of(file.getPath()), sent("DOWNLOADED", "TO_PATH"));
		// A second request for a URI that is already downloaded returns true without fetching
		// again and broadcasts ALREADY_IN_CACHE with the same path.
		assertTrue(service.startDownload(uri, false, false));
		assertEquals(List.of(file.getPath()), sent("ALREADY_IN_CACHE", "TO_PATH"));

		send(host, "DELETE", "FROM_URI", uri);
		// Waits for both the return to READY and the DELETED broadcast, so the file check below
		// runs only after the deletion has been reported.
		host.await(() -> service.getStatus(uri) == CacheStatus.READY && !sent("DELETED", "FROM_URI").isEmpty());
		assertFalse(file.exists());
		assertFalse(service.isPinned(uri));
	}

	@Test
	public void refusedFailedCancelledAndOfflineDownloads() throws Exception {
		AudioCacheService service = host.service(AudioCacheService.class);
		// The HTML page is refused by its content type and gone.ogg by its 404; either way the
		// status ends as ERROR and no file is left behind.
		for (String uri : new String[] { base + "page.html", base + "gone.ogg" }) {
			send(host, "DOWNLOAD", "FROM_URI", uri);
			host.await(() -> service.getStatus(uri) == CacheStatus.ERROR);
			assertFalse(new File(service.getPath(uri)).exists());
		}
		List<String> errors = sent("ERROR", "FILE");
		// ERROR broadcasts arrive in request order, and each message carries the cause: the
		// content type in the first, the status code in the second.
		assertTrue(errors.toString(), errors.get(0).contains("text/html") && errors.get(1).contains("404"));

		String slow = base + "slow.ogg";
		service.startDownload(slow, false, false);
		// Waiting for DOWNLOADING makes the cancel hit a transfer in progress rather than a queued
		// request; the slow body keeps the transfer running long enough.
		host.await(() -> service.getStatus(slow) == CacheStatus.DOWNLOADING);
		service.cancelDownload(slow);
		host.await(() -> service.getStatus(slow) == CacheStatus.CANCELLED);
		// Cancelling mid-transfer leaves no partial file.
		assertFalse(new File(service.getPath(slow)).exists());

		// With no active network, startDownload refuses at once and does not even record the URI.
		shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(service.startDownload(base + "a.ogg", false, false));
		assertFalse(service.hasItem(base + "a.ogg"));
	}

	@Test
	public void savesAndLoadsTheMap() {
		String uri = base + "a.ogg";
		AudioCacheService first = host.service(AudioCacheService.class);
		// The entry is built directly through setters, so this test needs no download.
		first.setLocalPath(uri, "/cache/a.ogg");
		first.setItem(uri, 40, CacheStatus.DOWNLOADED);
		first.setPinned(uri, true);
		send(host, "SAVE_CACHE", "FILENAME", "");
		host.await(() -> !sent("SAVED", "FILENAME").isEmpty());

		// A new instance: LOAD_CACHE without a name reads the default file back.
		Host later = new Host();
		// A second Host gives a fresh service instance, so any entry it has can only come from the
		// saved file.
		AudioCacheService second = send(later, "LOAD_CACHE", "FILENAME", null);
		later.await(() -> second.hasItem(uri));
		assertEquals(List.of("seven.dancehall.music.sh_cache.dat"), sent("LOADED", "FILENAME"));
		// On a device the map crosses processes in a parcel.
		Parcel parcel = Parcel.obtain();
		// The cache field is cast to AudioCacheMap to be written as a Parcelable.
		parcel.writeParcelable((AudioCacheMap) second.cache, 0);
		parcel.setDataPosition(0);
		// The loaded service and the copy read back from the parcel must hold the same entry.
		for (CacheStore store : new CacheStore[] { second, parcel.readParcelable(getClass().getClassLoader(), AudioCacheMap.class) }) {
			CacheItem item = store.getCacheItem(uri);
			// All four fields are joined into one string so that a mismatch shows every value at
			// once.
			assertEquals("/cache/a.ogg 40 DOWNLOADED true", item.localPath + " " + item.progress + " " + item.status + " " + item.pinned);
		}

		send(later, "LOAD_CACHE", "FILENAME", "missing.dat");
		// A failed load sends ERROR and leaves the map loaded earlier untouched.
		later.await(() -> sent("ERROR", "FILE").equals(List.of("")));
		assertTrue(second.hasItem(uri));
	}
}
