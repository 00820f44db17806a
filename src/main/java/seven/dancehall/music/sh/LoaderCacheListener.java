package seven.dancehall.music.sh;

/**
 * Passes a status change of a loaded map to the service's listener and broadcasts it.
 */
class LoaderCacheListener implements CacheListener {

	private final AudioCacheService$AudioCacheLoaderReceiver receiver;

	LoaderCacheListener(AudioCacheService$AudioCacheLoaderReceiver receiver) {
		this.receiver = receiver;
	}

	public void onStatusChanged(String fromUri, CacheStatus status) {
		if (receiver.service.listener != null) {
			receiver.service.listener.onStatusChanged(fromUri, status);
		}
		receiver.service.broadcastStatusChange(fromUri, status);
		return;
	}
}
