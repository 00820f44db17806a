package seven.dancehall.music.sh;

import android.content.DialogInterface;

// SKELETON
class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
	TrackInfoCancelListener(Audio45287 activity) { }
	public void onCancel(DialogInterface dialog) { }
}
