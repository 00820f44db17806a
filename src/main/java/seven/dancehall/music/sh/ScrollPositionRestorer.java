/*
 * Reads trackInfoScrollY when it runs, not when it is created, so the latest saved offset is used.
 * The x offset is always 0.
 */
package seven.dancehall.music.sh;

import android.widget.ScrollView;

/**
 * Scrolls the Track info dialog back to its saved offset once it is laid out.
 */
class ScrollPositionRestorer implements Runnable {

	final Audio45287 activity;
	final ScrollView scrollView;

	ScrollPositionRestorer(Audio45287 activity, ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}

	@Override
	public void run() {
		scrollView.scrollTo(0, activity.trackInfoScrollY);
		return;
	}
}
