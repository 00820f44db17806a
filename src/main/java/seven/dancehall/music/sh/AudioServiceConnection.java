/*
 * Receives the bound AudioService through its ServiceBinder, stores it in the activity's fields
 * and refreshes the seek bar, play and pause buttons and mode indicators from it. On disconnect it
 * clears those same fields.
 */
package seven.dancehall.music.sh;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Hands the bound AudioService to the activity and brings the screen up to date.
 */
class AudioServiceConnection implements ServiceConnection {

	final Audio45287 activity;

	AudioServiceConnection(Audio45287 activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {

		// The cast holds only for a binder that is a ServiceBinder wrapping an AudioService.
		activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
		activity.serviceBound = true;
		activity.bindingRequested = false;

		activity.updateSeekBar();
		activity.updatePlayPauseButtons(activity.audioService.isPlaying());
		activity.updateModeIndicators();

		// The autoplay check in refreshListView waits for both the playlist and the service.
		if (activity.needsPlaylistSync && activity.playlist != null) {
			activity.refreshListView(activity.getListView());
		}
		return;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {

		activity.audioService = null;
		activity.serviceBound = false;
		return;
	}
}
