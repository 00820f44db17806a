/*
 * Posted on the seek bar. Each run first clears its queued copies, then refreshes only while the
 * service is bound, so the refresh chain ends after unbinding.
 */
package seven.dancehall.music.sh;

/**
 * The once-a-second refresh of the seek bar and times while playing. updateSeekBar posts it again.
 */
class SeekBarUpdater implements Runnable {

	final Audio45287 activity;

	SeekBarUpdater(Audio45287 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {

		// Other posts of this runnable are dropped, so one refresh chain runs however often
		// updateSeekBar was called.
		if (activity.seekBar != null) {
			activity.seekBar.removeCallbacks(this);
		}
		if (activity.serviceBound) {
			activity.updateSeekBar();
		}
		return;
	}
}
