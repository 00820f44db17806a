package seven.dancehall.music.sh;

// SKELETON
class AsyncLoader extends TrackInfoLoader<String> {
	AsyncLoader(LiveStreamInfoListener listener) { }
	protected Object doInBackground(String... params) { return null; }
}
