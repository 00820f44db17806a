/*
 * Receives FileCheckTask's answer and finishes removing a cached file in AudioCacheService, on the
 * main thread where onPostExecute calls it.
 */
package seven.dancehall.music.sh;

import java.io.File;

/**
 * Ends deleteCachedFile: deletes the file if it was found, unpins the entry, sets it READY and
 * broadcasts DELETED.
 */
class FileDeleteCallback {

	private final AudioCacheService service;
	private final String fromUri;
	private final String path;

	FileDeleteCallback(AudioCacheService service, String fromUri, String path) {
		this.service = service;
		this.fromUri = fromUri;
		this.path = path;
	}

	void onChecked(boolean exists) {
		if (exists) {
			new File(path).delete();
		}
		// The entry is unpinned and set READY even when the file was already gone.
		service.setPinned(fromUri, false);
		service.setStatus(fromUri, CacheStatus.READY);
		service.broadcastDeleted(fromUri, path);
		return;
	}
}
