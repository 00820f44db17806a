/*
 * Handles one request at a time on the IntentService's worker thread; the broadcast starts as
 * LOADED and switches to ERROR on failure, and only the success path carries the AUDIO_CACHE
 * extra.
 */
package seven.dancehall.music.sh;

import android.app.IntentService;
import android.content.Intent;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads the map from the named file in the app's files folder, off the main thread, and
 * broadcasts LOADED with the file name and the map, or ERROR with the file name when the file is
 * missing or unreadable.
 */
public class AudioCacheLoader extends IntentService {

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	protected void onHandleIntent(Intent intent) {
		String fileName = intent.getStringExtra("seven.dancehall.music.sh.extra.FILENAME");
		Intent broadcast = new Intent("seven.dancehall.music.sh.AudioCacheLoader.broadcast.LOADED");
		try (DataInputStream in = new DataInputStream(openFileInput(fileName))) {
			broadcast.putExtra("seven.dancehall.music.sh.extra.AUDIO_CACHE", AudioCacheMap.read(in));
		} catch (IOException | IllegalArgumentException e) {
			// A missing file throws FileNotFoundException, an IOException; an unknown status name
			// in the file makes read throw IllegalArgumentException.
			broadcast.setAction("seven.dancehall.music.sh.AudioCacheLoader.broadcast.ERROR");
		}
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.setPackage(getPackageName());
		// The file name goes back either way, so a receiver can tell which file the reply is for.
		broadcast.putExtra("seven.dancehall.music.sh.extra.FILENAME", fileName);
		sendBroadcast(broadcast);
		return;
	}
}
