/*
 * Each request runs on the IntentService's worker thread; the result name is folded into the
 * broadcast action, and the file name goes back so a receiver can tell which save finished.
 */
package seven.dancehall.music.sh;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the map that the intent carries to the named file in the app's files folder, off the
 * main thread, and broadcasts SAVED or ERROR with the file name.
 */
public class AudioCacheSaver extends IntentService {

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	protected void onHandleIntent(Intent intent) {
		String fileName = intent.getStringExtra("seven.dancehall.music.sh.extra.FILENAME");
		AudioCacheMap map = intent.getParcelableExtra("seven.dancehall.music.sh.extra.AUDIO_CACHE");
		String result = "SAVED";
		// MODE_PRIVATE replaces any existing file and keeps it to this app; try-with-resources
		// closes the stream even when write fails.
		try (DataOutputStream out = new DataOutputStream(openFileOutput(fileName, Context.MODE_PRIVATE))) {
			map.write(out);
		} catch (IOException e) {
			// Only IOException is turned into ERROR.
			result = "ERROR";
		}
		Intent broadcast = new Intent("seven.dancehall.music.sh.AudioCacheSaver.broadcast." + result);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.setPackage(getPackageName());
		broadcast.putExtra("seven.dancehall.music.sh.extra.FILENAME", fileName);
		sendBroadcast(broadcast);
		return;
	}
}
