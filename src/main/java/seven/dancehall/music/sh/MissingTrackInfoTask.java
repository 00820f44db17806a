/*
 * Posted when a lookup finds nothing: it closes the progress dialog and shows a long toast. Its
 * static helper closes that same dialog for any caller.
 */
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

		closeProgressDialog(activity);
		Toast.makeText(activity, R.string.no_track_info, Toast.LENGTH_LONG).show();
		return;
	}

	/**
	 * Dismisses the "getting track info" dialog and removes it: a recreated activity would prepare
	 * a managed dialog again, and without an item that reports missing info.
	 */
	static void closeProgressDialog(Audio45287 activity) {

		try {
			activity.dismissDialog(Audio45287.DIALOG_GET_TRACK_INFO);
		} catch (IllegalArgumentException e) {
			// A cancel already removed it.
		}
		// removeDialog runs whether or not the dismiss succeeded, so the dialog leaves the managed
		// set in any state.
		activity.removeDialog(Audio45287.DIALOG_GET_TRACK_INFO);
		return;
	}
}
