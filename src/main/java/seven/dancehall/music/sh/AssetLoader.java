/*
 * Hands only the first asset descriptor, with a null second argument, to the inherited
 * readMetadata on the background call.
 */
package seven.dancehall.music.sh;

import android.content.res.AssetFileDescriptor;

/**
 * Reads a bundled track's title, artist, album and year from its opened asset.
 */
class AssetLoader extends TrackInfoLoader<AssetFileDescriptor> {

	AssetLoader(TrackInfoLoadListener listener) {
		super(listener);
	}

	@Override
	protected String[] doInBackground(AssetFileDescriptor... params) {
		return readMetadata(params[0], null);
	}
}
