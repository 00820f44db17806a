package seven.dancehall.music.sh;

import android.content.DialogInterface;

// SKELETON
class TrackInfoOkListener implements DialogInterface.OnClickListener {
	TrackInfoOkListener(Audio45287 activity) { }
	public void onClick(DialogInterface dialog, int which) { }
}
