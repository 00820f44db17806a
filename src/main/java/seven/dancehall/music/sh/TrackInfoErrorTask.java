/*
 * Ends a failed lookup by running MissingTrackInfoTask, so a failure and a missing item end the
 * same way; the item passed in is not kept.
 */
package seven.dancehall.music.sh;

/**
 * Ends a failed track-info lookup as a missing one ends: the message does not name the item.
 */
class TrackInfoErrorTask implements Runnable {

	final Audio45287 activity;

	TrackInfoErrorTask(Audio45287 activity, AudioItem item) {
		this.activity = activity;
	}

	@Override
	public void run() {
		new MissingTrackInfoTask(activity).run();
		return;
	}
}
