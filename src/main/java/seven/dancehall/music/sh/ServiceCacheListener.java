/*
 * Forwards each status change to the service's listener when one is set, then broadcasts it; the
 * broadcast happens even with no listener.
 */
package seven.dancehall.music.sh;

/**
 * Passes a status change of the service's own map to the service's listener and broadcasts it.
 */
class ServiceCacheListener implements CacheListener {

	private final AudioCacheService service;

	ServiceCacheListener(AudioCacheService service) {
		this.service = service;
	}

	public void onStatusChanged(String fromUri, CacheStatus status) {
		if (service.listener != null) {
			service.listener.onStatusChanged(fromUri, status);
		}
		service.broadcastStatusChange(fromUri, status);
		return;
	}
}
