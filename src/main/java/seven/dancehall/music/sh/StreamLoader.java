package seven.dancehall.music.sh;

// SKELETON
class StreamLoader extends TrackInfoLoader<String> {
	StreamLoader(TrackInfoLoadListener listener) { }
	protected Object doInBackground(String... params) { return null; }
}
