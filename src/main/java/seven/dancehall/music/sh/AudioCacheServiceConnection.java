/*
 * Sets the activity's audioCacheService field on connect by unwrapping the ServiceBinder and nulls
 * it on disconnect, so code using the field must check for null.
 */
package seven.dancehall.music.sh;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Gives the activity the bound AudioCacheService, and takes it away on disconnect.
 */
class AudioCacheServiceConnection implements ServiceConnection {

	final Audio45287 activity;

	AudioCacheServiceConnection(Audio45287 activity) {
		this.activity = activity;
	}

	public void onServiceConnected(ComponentName name, IBinder binder) {
		// The casts assume this connection is bound only to AudioCacheService.
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		return;
	}

	public void onServiceDisconnected(ComponentName name) {
		activity.audioCacheService = null;
		return;
	}
}
