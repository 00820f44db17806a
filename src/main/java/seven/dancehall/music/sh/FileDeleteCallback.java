package seven.dancehall.music.sh;

// SKELETON
class FileDeleteCallback {
	FileDeleteCallback(AudioCacheService service, String fromUri, String path) { }
}
