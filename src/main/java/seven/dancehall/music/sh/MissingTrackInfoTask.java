package seven.dancehall.music.sh;

// SKELETON: to be written
class MissingTrackInfoTask implements Runnable {
	final Audio45287 activity;
	MissingTrackInfoTask(Audio45287 activity) { this.activity = activity; }
	public void run() { }
}
