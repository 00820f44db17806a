package seven.dancehall.music.sh;

import android.widget.SeekBar;

// SKELETON: to be written
class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
	final Audio45287 activity;
	SeekBarChangeListener(Audio45287 activity) { this.activity = activity; }
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { }
	public void onStartTrackingTouch(SeekBar seekBar) { }
	public void onStopTrackingTouch(SeekBar seekBar) { }
}
