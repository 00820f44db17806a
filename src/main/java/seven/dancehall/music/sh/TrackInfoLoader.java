/*
 * Gives subclasses one metadata reader built on MediaMetadataRetriever and delivers whatever their
 * doInBackground returns to a TrackInfoLoadListener through onPostExecute. Each subclass chooses
 * the source; StreamLoader, for example, passes a URI and no descriptor. readMetadata takes
 * ownership of the retriever and of any descriptor it is given, and releases both on every path.
 */
package seven.dancehall.music.sh;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Loads a track's details off the main thread and hands them to its listener on the main thread.
 * The result is an array of strings whose order the loader and its listener share; null means the
 * load failed. A cancelled loader never reaches its listener.
 */
abstract class TrackInfoLoader<P> extends AsyncTask<P, Void, String[]> {

	/**
	 * Receives exactly one result per finished, uncancelled load.
	 */
	private final TrackInfoLoadListener listener;

	TrackInfoLoader(TrackInfoLoadListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onPostExecute(String[] info) {
		listener.onTrackInfo(info);
		return;
	}

	/**
	 * Reads the title, artist, album and year, in that order, of an opened asset (which it closes)
	 * or, when fd is null, of a URI. Returns null when the source cannot be read.
	 */
	static String[] readMetadata(AssetFileDescriptor fd, String uri) {

		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			if (fd != null) {
				// An asset can sit inside a larger file, so the start offset and length limit the
				// read to the asset's own bytes.
				retriever.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			} else {
				// The form with headers also takes http URIs.
				retriever.setDataSource(uri, new HashMap<String, String>());
			}
			// extractMetadata returns null for any key the source lacks, so entries can be null
			// even when the read succeeds.
			return new String[] { retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE),
					retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
					retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM),
					retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR) };
		} catch (RuntimeException e) {
			e.printStackTrace();
			// Only runtime exceptions count as failure; they are logged and turned into the null
			// result the listener treats as an error.
			return null;
		} finally {
			// Runs after both the return and the catch, so the retriever is always released; a
			// close failure is only logged and does not change the result already chosen.
			try {
				retriever.release();
				if (fd != null) {
					fd.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
