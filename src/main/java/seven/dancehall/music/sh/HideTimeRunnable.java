package seven.dancehall.music.sh;

// SKELETON: to be written
class HideTimeRunnable implements Runnable {
	final Audio45287 activity;
	HideTimeRunnable(Audio45287 activity) { this.activity = activity; }
	public void run() { }
}
