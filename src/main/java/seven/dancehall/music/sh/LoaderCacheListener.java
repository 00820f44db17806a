package seven.dancehall.music.sh;

// SKELETON
class LoaderCacheListener implements CacheListener {
	LoaderCacheListener(AudioCacheService$AudioCacheLoaderReceiver receiver) { }
	public void onStatusChanged(String fromUri, CacheStatus status) { }
}
