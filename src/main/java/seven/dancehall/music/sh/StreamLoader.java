/*
 * Reads metadata for a remote URI off the main thread by calling the shared reader with no asset
 * descriptor, so the reader takes its URI path.
 */
package seven.dancehall.music.sh;

/**
 * Reads a remote track's title, artist, album and year from its URI.
 */
class StreamLoader extends TrackInfoLoader<String> {

	StreamLoader(TrackInfoLoadListener listener) {
		super(listener);
	}

	@Override
	protected String[] doInBackground(String... params) {
		return readMetadata(null, params[0]);
	}
}
