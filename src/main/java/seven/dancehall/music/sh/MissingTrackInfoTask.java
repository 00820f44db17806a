package seven.dancehall.music.sh;

import android.widget.Toast;

/**
 * Closes the progress dialog and says that no track info could be found.
 */
class MissingTrackInfoTask implements Runnable {

	final Audio45287 activity;

	MissingTrackInfoTask(Audio45287 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {

		activity.removeDialog(Audio45287.DIALOG_GET_TRACK_INFO);
		Toast.makeText(activity, R.string.no_track_info, Toast.LENGTH_LONG).show();
		return;
	}
}
