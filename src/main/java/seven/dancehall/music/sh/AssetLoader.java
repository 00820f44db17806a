package seven.dancehall.music.sh;

import android.content.res.AssetFileDescriptor;

// SKELETON
class AssetLoader extends TrackInfoLoader<AssetFileDescriptor> {
	AssetLoader(TrackInfoLoadListener listener) { }
	protected Object doInBackground(AssetFileDescriptor... params) { return null; }
}
