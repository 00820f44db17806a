/*
 * Handles each download request in turn on the IntentService worker, streaming the response body
 * into the target path. Meanwhile onStartCommand, on the main thread, can flag the running
 * download as cancelled. The two threads share runningUri and cancelled, which are volatile so the
 * copy loop sees a cancel at once. Every outcome goes out as an app-local broadcast that repeats
 * the request's FROM_URI, TO_PATH and AUTOPLAY extras.
 */
package seven.dancehall.music.sh;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads FROM_URI to TO_PATH, one download at a time off the main thread, and broadcasts
 * DOWNLOADING, then DOWNLOADED, CANCELLED or ERROR. A response typed with one of
 * UNACCEPTABLE_MIME_TYPES or with an HTTP error ends in ERROR. A CANCEL for the running download's
 * URI stops it; a cancelled or failed download leaves no file behind.
 */
public class FileDownloader extends IntentService {

	/**
	 * The URI being downloaded now, or null between downloads. A CANCEL naming any other URI,
	 * including one still queued, has no effect.
	 */
	private volatile String runningUri;
	private volatile boolean cancelled;

	public FileDownloader() {
		super("FileDownloader");
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		// CANCEL is seen here, on the main thread, because the worker is busy with the download.
		if ("seven.dancehall.music.sh.FileDownloader.action.CANCEL".equals(intent.getAction())
				&& intent.getStringExtra("seven.dancehall.music.sh.extra.FROM_URI").equals(runningUri)) {
			// The worker's copy loop checks this flag before each read.
			cancelled = true;
		}
		// CANCEL intents are still queued and reach onHandleIntent, which drops them.
		return super.onStartCommand(intent, flags, startId);
	}

	protected void onHandleIntent(Intent intent) {
		if ("seven.dancehall.music.sh.FileDownloader.action.CANCEL".equals(intent.getAction())) {
			return;
		}
		String fromUri = intent.getStringExtra("seven.dancehall.music.sh.extra.FROM_URI");
		String toPath = intent.getStringExtra("seven.dancehall.music.sh.extra.TO_PATH");
		// The flag is reset before runningUri is set, so a cancel meant for an earlier download
		// cannot stop this one.
		cancelled = false;
		runningUri = fromUri;
		broadcast("DOWNLOADING", intent, null);
		String error = null;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(fromUri).openConnection();
			connection.setRequestProperty("Accept", intent.getStringExtra("seven.dancehall.music.sh.extra.ACCEPT_HEADER"));
			int code = connection.getResponseCode();
			String type = connection.getContentType();
			// Keeps only the media type: "audio/mpeg; charset=UTF-8" becomes "audio/mpeg", and a
			// missing content type becomes empty.
			type = type != null ? type.split(";")[0].trim() : "";
			ArrayList<String> refused = intent.getStringArrayListExtra("seven.dancehall.music.sh.extra.UNACCEPTABLE_MIME_TYPES");
			// An HTTP error takes precedence over a refused type, and in both cases no body is
			// read.
			if (code >= 400) {
				error = "HTTP " + code + " " + connection.getResponseMessage();
			} else if (refused != null && refused.contains(type)) {
				error = "Unacceptable MIME type " + type;
			} else {
				try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(toPath)) {
					byte[] buffer = new byte[8192];
					int n;
					// A cancel stops the copy between buffers, and a read of -1 ends it.
					while (!cancelled && (n = in.read(buffer)) >= 0) {
						out.write(buffer, 0, n);
					}
				}
			}
		} catch (IOException e) {
			error = e.toString();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		runningUri = null;
		// The target path is deleted on any error or cancel, including a failure that came before
		// the file was opened.
		if (error != null || cancelled) {
			new File(toPath).delete();
		}
		// An error takes precedence over a cancel in the broadcast name.
		broadcast(error != null ? "ERROR" : cancelled ? "CANCELLED" : "DOWNLOADED", intent, error);
		return;
	}

	private void broadcast(String name, Intent download, String error) {
		Intent intent = new Intent("seven.dancehall.music.sh.FileDownloader.broadcast." + name);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setPackage(getPackageName());
		intent.putExtra("seven.dancehall.music.sh.extra.FROM_URI", download.getStringExtra("seven.dancehall.music.sh.extra.FROM_URI"));
		intent.putExtra("seven.dancehall.music.sh.extra.TO_PATH", download.getStringExtra("seven.dancehall.music.sh.extra.TO_PATH"));
		intent.putExtra("seven.dancehall.music.sh.extra.AUTOPLAY", download.getBooleanExtra("seven.dancehall.music.sh.extra.AUTOPLAY", false));
		if (error != null) {
			intent.putExtra("seven.dancehall.music.sh.extra.ERROR_MESSAGE", error);
		}
		sendBroadcast(intent);
		return;
	}
}
