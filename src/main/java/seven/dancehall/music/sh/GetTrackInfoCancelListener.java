package seven.dancehall.music.sh;

import android.content.DialogInterface;

// SKELETON
class GetTrackInfoCancelListener implements DialogInterface.OnCancelListener {
	GetTrackInfoCancelListener(Audio45287 activity) { }
	public void onCancel(DialogInterface dialog) { }
}
