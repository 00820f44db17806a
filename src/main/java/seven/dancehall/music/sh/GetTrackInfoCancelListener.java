/*
 * Backs out of the track-info progress dialog by cancelling the activity's running track-info
 * loader and clearing its pending item.
 */
package seven.dancehall.music.sh;

import android.content.DialogInterface;

/**
 * Stops the lookup when the progress dialog is cancelled.
 */
class GetTrackInfoCancelListener implements DialogInterface.OnCancelListener {

	final Audio45287 activity;

	GetTrackInfoCancelListener(Audio45287 activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {

		if (activity.trackInfoLoader != null) {
			// Clearing the field afterwards leaves the activity with no reference to the cancelled
			// loader.
			activity.trackInfoLoader.cancel(true);
			activity.trackInfoLoader = null;
		}
		activity.trackInfoItem = null;

		// Removed, so a recreated activity does not prepare it and look up again.
		activity.removeDialog(Audio45287.DIALOG_GET_TRACK_INFO);
		return;
	}
}
