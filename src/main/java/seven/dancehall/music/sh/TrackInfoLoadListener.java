package seven.dancehall.music.sh;

// SKELETON
class TrackInfoLoadListener {
	TrackInfoLoadListener(Audio45287 activity, AudioItem item) { }

}
