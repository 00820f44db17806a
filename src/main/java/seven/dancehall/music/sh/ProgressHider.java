/*
 * Bundles the handler, the runnable and a fixed 3000 ms delay, so the activity can post and cancel
 * the same runnable for hiding the time.
 */
package seven.dancehall.music.sh;

import android.os.Handler;

/**
 * Posts the hiding of the current time. The activity sets and clears pending as it posts and
 * cancels the runnable; the runnable clears it when it runs.
 */
class ProgressHider {

	final Handler handler = new Handler();
	final Runnable runnable;
	final long delay = 3000L;
	boolean pending;

	ProgressHider(Runnable runnable) {
		this.runnable = runnable;
	}
}
