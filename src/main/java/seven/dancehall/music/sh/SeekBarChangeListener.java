/*
 * Connects the seek bar to the bound AudioService. A user's move seeks and updates the time label,
 * a touch stops the periodic refresh, and letting go restarts it through updateSeekBar.
 */
package seven.dancehall.music.sh;

import android.widget.SeekBar;

/**
 * A drag of the seek bar seeks the service and shows the time. The refresh pauses while dragging.
 */
class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

	final Audio45287 activity;

	SeekBarChangeListener(Audio45287 activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		// Changes made by code rather than the user, and moves while no service is bound, are
		// ignored.
		if (fromUser && activity.audioService != null) {
			activity.audioService.seekTo(progress);
			activity.setCurrentTime(TimeFormatter.format(progress));
		}
		return;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

		seekBar.removeCallbacks(activity.seekUpdater);
		return;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

		activity.updateSeekBar();
		return;
	}
}
