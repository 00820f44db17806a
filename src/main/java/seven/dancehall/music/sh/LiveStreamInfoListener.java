package seven.dancehall.music.sh;

// SKELETON
class LiveStreamInfoListener {
	LiveStreamInfoListener(Audio45287 activity, AudioItem item) { }

}
