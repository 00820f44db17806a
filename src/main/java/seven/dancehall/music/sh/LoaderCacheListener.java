/*
 * Adds only a constructor that reaches the service through the loader receiver; all the behaviour
 * comes from ServiceCacheListener.
 */
package seven.dancehall.music.sh;

/**
 * Passes a status change of a loaded map to the service's listener and broadcasts it, as
 * ServiceCacheListener does for the service's own map.
 */
class LoaderCacheListener extends ServiceCacheListener {

	LoaderCacheListener(AudioCacheService.AudioCacheLoaderReceiver receiver) {
		super(receiver.service);
	}
}
