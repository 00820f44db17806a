package seven.dancehall.music.sh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Any outcome for the current save (saved, cancelled or error) clears the saving state and then
 * starts the pending load. A cache switch therefore goes ahead even when the save failed.
 */
public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
        this.service = service;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("seven.dancehall.music.sh.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            String fileName = intent.getStringExtra("seven.dancehall.music.sh.extra.FILENAME");
            // Results for a name other than savingFileName belong to a superseded save and are
            // ignored.
            if (fileName != null && fileName.equals(this.service.savingFileName)) {
                this.service.broadcastSaved(fileName);
                this.service.saving = false;
                this.service.savingFileName = "";
                if (this.service.pendingFileName != null && this.service.pendingFileName.length() > 0) {
                    // loadCache already clears pending when the names match; the next line clears
                    // it in every case.
                    this.service.loadCache(this.service.pendingFileName);
                    this.service.pendingFileName = "";
                }
            }
        } else if ("seven.dancehall.music.sh.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            String fileName = intent.getStringExtra("seven.dancehall.music.sh.extra.FILENAME");
            if (fileName != null && fileName.equals(this.service.savingFileName)) {
                this.service.broadcastCancelled(fileName);
                this.service.saving = false;
                this.service.savingFileName = "";
                if (this.service.pendingFileName != null && this.service.pendingFileName.length() > 0) {
                    this.service.loadCache(this.service.pendingFileName);
                    this.service.pendingFileName = "";
                }
            }
        } else if ("seven.dancehall.music.sh.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            String fileName = intent.getStringExtra("seven.dancehall.music.sh.extra.FILENAME");
            if (fileName != null && fileName.equals(this.service.savingFileName)) {
                this.service.broadcastFailure();
                this.service.saving = false;
                this.service.savingFileName = "";
                if (this.service.pendingFileName != null && this.service.pendingFileName.length() > 0) {
                    this.service.loadCache(this.service.pendingFileName);
                    this.service.pendingFileName = "";
                }
            }
        }

    }
}
