/*
 * Clears the activity's showingTrackInfo flag when the dialog this listener is set on is
 * cancelled, the same step TrackInfoOkListener takes for a button press.
 */
package seven.dancehall.music.sh;

import android.content.DialogInterface;

class TrackInfoCancelListener implements DialogInterface.OnCancelListener {

	final Audio45287 activity;

	TrackInfoCancelListener(Audio45287 activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
		return;
	}
}
