/*
 * Answers whether a network is connected, taking the application object from ActivityThread so
 * callers need not pass a Context.
 */
package seven.dancehall.music.sh;

import android.app.ActivityThread;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

final class ConnectivityUtils {

	/** Whether the device has a connected network now. */
	static boolean isConnected() {
		ConnectivityManager manager = (ConnectivityManager) ActivityThread.currentApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network gives null, which counts as not connected.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
