package seven.dancehall.music.sh;

// SKELETON: to be written
class SeekBarUpdater implements Runnable {
	final Audio45287 activity;
	SeekBarUpdater(Audio45287 activity) { this.activity = activity; }
	public void run() { }
}
