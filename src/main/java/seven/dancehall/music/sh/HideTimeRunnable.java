/*
 * Runs from ProgressHider's handler. It clears pending first, so the flag is false once it has
 * run, then hides the time view if the activity still has one.
 */
package seven.dancehall.music.sh;

import android.view.View;

/**
 * Hides the current time, posted by the activity while paused.
 */
class HideTimeRunnable implements Runnable {

	final Audio45287 activity;

	HideTimeRunnable(Audio45287 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {

		activity.progressHider.pending = false;
		if (activity.currentTimeView != null) {
			activity.currentTimeView.setVisibility(View.INVISIBLE);
		}
		return;
	}
}
