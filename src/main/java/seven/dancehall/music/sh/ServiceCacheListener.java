package seven.dancehall.music.sh;

// SKELETON
class ServiceCacheListener implements CacheListener {
	ServiceCacheListener(AudioCacheService service) { }
	public void onStatusChanged(String fromUri, CacheStatus status) { }
}
