package seven.dancehall.music.sh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Download events only change entries that are pinned in the cache. Events for any other URI are
 * ignored, and no broadcast is sent for them.
 */
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
        this.service = service;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("seven.dancehall.music.sh.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            String fromUri = intent.getStringExtra("seven.dancehall.music.sh.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && this.service.cache.isPinned(fromUri)) {
                String fileName = intent.getStringExtra("seven.dancehall.music.sh.extra.TO_PATH");
                this.service.cache.setStatus(fromUri, CacheStatus.DOWNLOADING);
                this.service.broadcastDownloading(fromUri, fileName);
            }
        }

        // This is a separate if, not an else-if. The DOWNLOADING action matches none of the checks
        // below, so at most one branch runs.
        if ("seven.dancehall.music.sh.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            String fromUri = intent.getStringExtra("seven.dancehall.music.sh.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && this.service.cache.isPinned(fromUri)) {
                String fileName = intent.getStringExtra("seven.dancehall.music.sh.extra.TO_PATH");
                this.service.cache.setPinned(fromUri, true);
                this.service.cache.setStatus(fromUri, CacheStatus.DOWNLOADED);
                boolean autoPlay = intent.getBooleanExtra("seven.dancehall.music.sh.extra.AUTOPLAY", false);
                this.service.broadcastDownloaded(fromUri, fileName, autoPlay);
            }
        } else if ("seven.dancehall.music.sh.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String fromUri = intent.getStringExtra("seven.dancehall.music.sh.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && this.service.cache.isPinned(fromUri)) {
                // A cancellation only updates the status; nothing is broadcast here.
                this.service.cache.setStatus(fromUri, CacheStatus.CANCELLED);
            }
        } else if ("seven.dancehall.music.sh.FileDownloader.broadcast.ERROR".equals(action)) {
            String fromUri = intent.getStringExtra("seven.dancehall.music.sh.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && this.service.cache.isPinned(fromUri)) {
                this.service.cache.setStatus(fromUri, CacheStatus.ERROR);
                String msg = intent.getStringExtra("seven.dancehall.music.sh.extra.ERROR_MESSAGE");
                // With a message, broadcastError is used; without one, broadcastFailure sends
                // ERROR with an empty FILE.
                if (msg != null && msg.length() > 0) {
                    this.service.broadcastError(msg);
                } else {
                    this.service.broadcastFailure();
                }
            }
        }

    }
}
