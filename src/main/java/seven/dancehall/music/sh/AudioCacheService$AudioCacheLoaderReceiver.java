package seven.dancehall.music.sh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies loader results only for the file currently loading. Results for any other name are stale
 * and are ignored.
 */
public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
        this.service = service;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String newFileName;
        if ("seven.dancehall.music.sh.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            newFileName = intent.getStringExtra("seven.dancehall.music.sh.extra.FILENAME");
            if (newFileName != null && newFileName.equals(this.service.loadingFileName)) {
                this.service.loadedFileName = newFileName;
                this.service.cache = (AudioCacheMap)intent.getParcelableExtra("seven.dancehall.music.sh.extra.AUDIO_CACHE");
                if (newFileName.equals(this.service.pendingFileName)) {
                    this.service.pendingFileName = "";
                }

                // The listener is attached before LOADED is broadcast, so status changes made by
                // anyone reacting to it are reported.
                this.service.cache.setListener(new LoaderCacheListener(this));
                this.service.broadcastLoaded(newFileName);
                // Loading state is cleared only after the new map is installed and announced.
                this.service.loading = false;
                this.service.loadingFileName = "";
            }
        } else if ("seven.dancehall.music.sh.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            newFileName = intent.getStringExtra("seven.dancehall.music.sh.extra.FILENAME");
            if (newFileName != null && newFileName.equals(this.service.loadingFileName)) {
                this.service.broadcastCancelled(newFileName);
                this.service.loading = false;
                this.service.loadingFileName = "";
            }
        } else if ("seven.dancehall.music.sh.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            newFileName = intent.getStringExtra("seven.dancehall.music.sh.extra.FILENAME");
            if (newFileName != null && newFileName.equals(this.service.loadingFileName)) {
                this.service.broadcastFailure();
                this.service.loading = false;
                this.service.loadingFileName = "";
            }
        }

    }
}
