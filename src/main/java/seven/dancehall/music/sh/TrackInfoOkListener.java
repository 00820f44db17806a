/*
 * Clears showingTrackInfo when any button of the dialog is pressed, whichever it is, matching
 * TrackInfoCancelListener's cancel path.
 */
package seven.dancehall.music.sh;

import android.content.DialogInterface;

class TrackInfoOkListener implements DialogInterface.OnClickListener {

	final Audio45287 activity;

	TrackInfoOkListener(Audio45287 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
		return;
	}
}
