package seven.dancehall.music.sh;

// SKELETON
class TrackInfoErrorTask implements Runnable {
	TrackInfoErrorTask(Audio45287 activity, AudioItem item) { }
	public void run() { }
}
