/*
 * Runs an Android service that keeps a persistent audio download cache: a CacheStore map from
 * source URIs to local paths, statuses, pin flags and progress. Work goes out by intent to helper
 * services (a downloader, a saver and a loader), and their outcomes come back as broadcasts to
 * three nested receivers, which update the map and re-broadcast the results under this service's
 * own actions. Saving and loading each track one in-flight file name. A load requested while
 * another file is loaded is parked in pendingFileName until the save of the current file reports
 * back. Delegating accessors return empty defaults once the map is null after onDestroy.
 */
package seven.dancehall.music.sh;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The service is itself a CacheStore, so bound clients can use the same accessor calls as on the
 * map, while the map behind them may be swapped out by a load.
 */
public class AudioCacheService extends Service implements CacheStore {

    private final Handler handler = new Handler();
    /**
     * Created with the service, replaced wholesale when a LOADED broadcast arrives, and set to
     * null in onDestroy; every delegating accessor checks it for null first.
     */
    CacheStore cache = new AudioCacheMap();
    CacheListener listener;

    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    /**
     * Name of the file whose save is in flight, or "" when none. It blocks a second save of the
     * same name and is matched against the saver's completion broadcasts.
     */
    String savingFileName;
    boolean saving;

    private AudioCacheLoaderReceiver loaderReceiver;
    /**
     * Name of the file whose load is in flight, or "" when none; it plays the same role for loads
     * that savingFileName plays for saves.
     */
    String loadingFileName;
    boolean loading;
    /**
     * Name of the file whose contents the current map holds; "" until the first successful load.
     */
    String loadedFileName = "";
    /**
     * File to load once the save of loadedFileName finishes; "" when nothing is waiting.
     */
    String pendingFileName = "";
    /**
     * Values from storePosition, keyed by the caller's key; a repeated key overwrites the earlier
     * value.
     */
    final HashMap<String, Integer> positions = new HashMap<String, Integer>();

    public AudioCacheService() {
    }

    public void onCreate() {
        // A map equal to the AudioCacheMap.EMPTY instance is treated like a missing one and
        // replaced with a fresh, writable map.
        if (cache == null || cache == AudioCacheMap.EMPTY) {
            cache = new AudioCacheMap();
        }

        cache.setListener(new ServiceCacheListener(this));

        // Each receiver is created and registered only when its field is null. onDestroy
        // unregisters it and nulls the field again, so registrations stay paired.
        if (this.downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("seven.dancehall.music.sh.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("seven.dancehall.music.sh.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("seven.dancehall.music.sh.FileDownloader.broadcast.CANCELLED");
            filter.addAction("seven.dancehall.music.sh.FileDownloader.broadcast.ERROR");
            // The broadcasts this service and its helpers send add CATEGORY_DEFAULT, and an intent
            // matches a filter only if the filter lists every category the intent carries.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.downloaderReceiver = new FileDownloaderReceiver(this);
            if (this.downloaderReceiver != null) {
                this.registerAppReceiver(this.downloaderReceiver, filter);
            }
        }

        if (this.saverReceiver == null) {
            IntentFilter filter = new IntentFilter("seven.dancehall.music.sh.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("seven.dancehall.music.sh.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("seven.dancehall.music.sh.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.saverReceiver = new AudioCacheSaverReceiver(this);
            if (this.saverReceiver != null) {
                this.registerAppReceiver(this.saverReceiver, filter);
                this.saving = false;
                this.savingFileName = "";
            }
        }

        if (this.loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("seven.dancehall.music.sh.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("seven.dancehall.music.sh.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("seven.dancehall.music.sh.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.loaderReceiver = new AudioCacheLoaderReceiver(this);
            if (this.loaderReceiver != null) {
                this.registerAppReceiver(this.loaderReceiver, filter);
                this.loading = false;
                this.loadingFileName = "";
            }
        }
    }

    /**
     * From Android 13 (TIRAMISU) on, a receiver registered at runtime takes an export flag.
     * RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app and the system. Apps
     * targeting Android 14 or later get a SecurityException if they omit the flag for broadcasts
     * like these.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(receiver, filter);
        }
    }

    /**
     * Dispatches on the intent's action. SAVE_CACHE and LOAD_CACHE fall back to the default file
     * name when FILENAME is missing or empty. DOWNLOAD and DELETE read FROM_URI and pass it on
     * unchecked; the called methods reject null or empty values.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();

        if (action.equals("seven.dancehall.music.sh.AudioCache.action.START")) {
            // Starting the service needs no further work.
        } else if (action.equals("seven.dancehall.music.sh.AudioCache.action.SAVE_CACHE")) {
            String fileName = intent.getStringExtra("seven.dancehall.music.sh.extra.FILENAME");
            if (fileName == null || fileName.length() == 0) {
                fileName = "seven.dancehall.music.sh_cache.dat";
            }
            this.saveCache(fileName);
        } else if (action.equals("seven.dancehall.music.sh.AudioCache.action.LOAD_CACHE")) {
            String fileName = intent.getStringExtra("seven.dancehall.music.sh.extra.FILENAME");
            if (fileName == null || fileName.length() == 0) {
                fileName = "seven.dancehall.music.sh_cache.dat";
            }
            this.loadCache(fileName);
        } else if (!action.equals("seven.dancehall.music.sh.AudioCache.action.SET_ITEM")) {
            if (action.equals("seven.dancehall.music.sh.AudioCache.action.DOWNLOAD")) {
                String fromUri = intent.getStringExtra("seven.dancehall.music.sh.extra.FROM_URI");
                boolean overwrite = intent.getBooleanExtra("seven.dancehall.music.sh.extra.OVERWRITE", false);
                boolean autoplay = intent.getBooleanExtra("seven.dancehall.music.sh.extra.AUTOPLAY", false);
                this.startDownload(fromUri, overwrite, autoplay);
            } else if (action.equals("seven.dancehall.music.sh.AudioCache.action.DELETE")) {
                String fromUri = intent.getStringExtra("seven.dancehall.music.sh.extra.FROM_URI");
                this.deleteCachedFile(fromUri);
            }
        }

        // START_NOT_STICKY: if the system kills the process, it does not recreate the service
        // unless new start intents are pending.
        return Service.START_NOT_STICKY;
    }

    /**
     * Sends the whole map to AudioCacheSaver inside the intent and marks the save as in flight. A
     * request for the same name that is already being saved is dropped; savingFileName is cleared
     * only by the saver receiver or by onDestroy.
     */
    private void saveCache(String fileName) {
        if (fileName != null && fileName.length() > 0 && this.cache != null) {
            if (!fileName.equals(this.savingFileName)) {
                Intent intent = new Intent(this, AudioCacheSaver.class);
                // The cast requires the store to be an AudioCacheMap; any other CacheStore type
                // would throw ClassCastException here.
                intent.putExtra("seven.dancehall.music.sh.extra.AUDIO_CACHE", (AudioCacheMap)this.cache);
                intent.putExtra("seven.dancehall.music.sh.extra.FILENAME", fileName);
                this.saving = true;
                this.savingFileName = fileName;
                this.startService(intent);
            }
        }
    }

    public boolean onUnbind(Intent intent) {
        // We want the onRebind method be called if anything else binds to it after
        // it has been unbound...
        return true;
    }

    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    /**
     * All receivers are unregistered before the map is nulled. They read service.cache directly,
     * and both run on the main thread, so no receiver can see a null map.
     */
    public void onDestroy() {
        if (this.downloaderReceiver != null) {
            this.unregisterReceiver(this.downloaderReceiver);
            this.downloaderReceiver = null;
        }

        if (this.saverReceiver != null) {
            this.unregisterReceiver(this.saverReceiver);
            this.saverReceiver = null;
            this.saving = false;
            this.savingFileName = "";
        }

        if (this.loaderReceiver != null) {
            this.unregisterReceiver(this.loaderReceiver);
            this.loaderReceiver = null;
            this.loading = false;
            this.loadingFileName = "";
        }

        // savingFileName was just reset to "", so the duplicate guard in saveCache cannot suppress
        // this final save. It does nothing when nothing was ever loaded, because loadedFileName is
        // then "".
        this.saveCache(this.loadedFileName);
        if (this.cache != null) {
            this.cache.setListener(null);
        }

        this.cache = null;
    }

    public final String getCacheDirPath() {
        return this.cache != null ? this.cache.getCacheDirPath() : "";
    }

    public final String getPath(String mediaPath) {
        return this.cache != null ? this.cache.getPath(mediaPath) : "";
    }

    public final boolean isPinned(String mediaPath) {
        return this.cache != null ? this.cache.isPinned(mediaPath) : false;
    }

    public final void setPinned(String mediaPath, boolean value) {
        if (this.cache != null) {
            this.cache.setPinned(mediaPath, value);
        }
    }

    public final void setListener(CacheListener listener) {
        this.listener = listener;
    }

    /**
     * Returns true when the file is already on disk or a download was started. It returns false
     * when there is no map, the URI is null or empty, or the device is offline. With overwrite
     * false, a known URI whose file exists is reported through ALREADY_IN_CACHE with no network
     * use. A known URI whose file is missing falls through and is downloaded again.
     */
    public final boolean startDownload(String fromUri, boolean overwrite, boolean autoplay) {
        if (this.cache != null && fromUri != null && fromUri.length() > 0) {
            if (!overwrite && this.cache.hasItem(fromUri)) {
                String path = this.cache.getPath(fromUri);
                if ((new File(path)).exists()) {
                    // Marks the item READY so any earlier status, such as ERROR or CANCELLED, is
                    // cleared once the file is confirmed present.
                    this.cache.setStatus(fromUri, CacheStatus.READY);
                    Intent intent = new Intent();
                    intent.setAction("seven.dancehall.music.sh.AudioCache.broadcast.ALREADY_IN_CACHE");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("seven.dancehall.music.sh.extra.FROM_URI", fromUri);
                    intent.putExtra("seven.dancehall.music.sh.extra.TO_PATH", path);
                    intent.putExtra("seven.dancehall.music.sh.extra.AUTOPLAY", autoplay);
                    this.sendBroadcast(intent);
                    return true;
                }
            }

            if (!ConnectivityUtils.isConnected()) {
                return false;
            } else {
                // The item is marked QUEUED and given a freshly generated local path before the
                // downloader starts. TO_PATH is read back through getPath, so the downloader gets
                // the path as the map reports it after setLocalPath.
                this.cache.setStatus(fromUri, CacheStatus.QUEUED);
                (new File(this.cache.getCacheDirPath())).mkdirs();
                String newPath = this.cache.generatePath(fromUri);
                this.cache.setLocalPath(fromUri, newPath);
                Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra("seven.dancehall.music.sh.extra.FROM_URI", fromUri);
                intent.putExtra("seven.dancehall.music.sh.extra.TO_PATH", this.cache.getPath(fromUri));
                intent.putExtra("seven.dancehall.music.sh.extra.ACCEPT_HEADER", "audio/*");
                intent.putExtra("seven.dancehall.music.sh.extra.AUTOPLAY", autoplay);
                intent.putExtra("seven.dancehall.music.sh.extra.OVERWRITE", false);
                ArrayList<String> array = new ArrayList<String>();
                array.add("text/html");
                intent.putStringArrayListExtra("seven.dancehall.music.sh.extra.UNACCEPTABLE_MIME_TYPES", array);
                this.startService(intent);
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns true once the map, a non-empty URI, connectivity and a known item are all present,
     * even if the stored path is empty and nothing happens. An existing file is checked and
     * deleted asynchronously through FileCheckTask and FileDeleteCallback. When the file is
     * already gone, the item is only unpinned and set READY.
     */
    public final boolean deleteCachedFile(String fromUri) {
        if (this.cache != null && fromUri != null && fromUri.length() > 0
                && ConnectivityUtils.isConnected() && this.cache.hasItem(fromUri)) {
            String path = this.cache.getPath(fromUri);
            if (path != null && path.length() > 0) {
                if ((new File(path)).exists()) {
                    new FileCheckTask(new FileDeleteCallback(this, fromUri, path)).execute(new String[] { path });
                } else {
                    this.cache.setPinned(fromUri, false);
                    this.cache.setStatus(fromUri, CacheStatus.READY);
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Three cases. If nothing is loaded yet, the file loads at once. If a different file is
     * loaded, for example loaded "a.dat" and requested "b.dat", then "b.dat" is parked and "a.dat"
     * is saved; the saver receiver loads "b.dat" when the save reports SAVED, CANCELLED or ERROR.
     * Requesting the file already loaded only clears any parked request.
     */
    public final void requestLoad(String fileName) {
        if (fileName != null && fileName.length() > 0) {
            if (this.loadedFileName == null || this.loadedFileName.length() == 0) {
                this.loadCache(fileName);
            } else if (!fileName.equals(this.loadedFileName)) {
                // Save the current cache first; the pending file is loaded once saving ends.
                this.pendingFileName = fileName;
                this.saveCache(this.loadedFileName);
            } else {
                this.pendingFileName = "";
            }
        }
    }

    /**
     * Starts AudioCacheLoader and marks the load as in flight. A second request for the name
     * already loading is dropped. The parked request is cleared when it is the file being started,
     * so the saver receiver does not load it twice.
     */
    final void loadCache(String fileName) {
        if (fileName != null && fileName.length() > 0 && this.cache != null) {
            if (!fileName.equals(this.loadingFileName)) {
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra("seven.dancehall.music.sh.extra.FILENAME", fileName);
                this.loading = true;
                this.loadingFileName = fileName;
                this.startService(intent);
                if (fileName.equals(this.pendingFileName)) {
                    this.pendingFileName = "";
                }
            }
        }
    }

    public final String getFileName(String mediaPath) {
        return this.cache != null ? this.cache.getFileName(mediaPath) : "";
    }

    public final String generatePath(String fromUri) {
        return this.cache != null ? this.cache.generatePath(fromUri) : "";
    }

    public final CacheItem getCacheItem(String key) {
        return this.cache != null ? this.cache.getCacheItem(key) : CacheItem.empty();
    }

    public final boolean hasItem(String value) {
        return this.cache != null ? this.cache.hasItem(value) : false;
    }

    public final CacheStatus getStatus(String fromUri) {
        return this.cache != null ? this.cache.getStatus(fromUri) : CacheStatus.NONE;
    }

    public final void setProgress(String fromUri, int progress) {
        if (this.cache != null) {
            this.cache.setProgress(fromUri, progress);
        }
    }

    public final void setItem(String key, int progress, CacheStatus status) {
        if (this.cache != null) {
            this.cache.setItem(key, progress, status);
        }
    }

    public final void setLocalPath(String key, String localPath) {
        if (this.cache != null) {
            this.cache.setLocalPath(key, localPath);
        }
    }

    public final void setStatus(String key, CacheStatus status) {
        if (this.cache != null) {
            this.cache.setStatus(key, status);
        }
    }

    /**
     * Stores into the service's own map, not the cache, so these values do not travel with
     * saveCache.
     */
    public final void storePosition(String key, int position) {
        this.positions.put(key, position);
    }

    /**
     * Only a DOWNLOADING item is cancelled; QUEUED or any other status leaves the request
     * untouched.
     */
    public final void cancelDownload(String fromUri) {
        if (this.cache != null && fromUri != null && fromUri.length() > 0) {
            CacheStatus status = this.cache.getStatus(fromUri);
            if (status == CacheStatus.DOWNLOADING) {
                // The intent names FileDownloader: from Android 5.0 on, startService refuses an
                // intent that carries only an action.
                Intent intent = new Intent("seven.dancehall.music.sh.FileDownloader.action.CANCEL", null, this, FileDownloader.class);
                intent.putExtra("seven.dancehall.music.sh.extra.FROM_URI", fromUri);
                this.startService(intent);
            }
        }
    }

    /**
     * The outgoing broadcasts below all use the AudioCache.broadcast prefix and CATEGORY_DEFAULT,
     * so clients listen to this service rather than to the helper services.
     */
    final void broadcastLoaded(String fileName) {
        Intent intent = new Intent();
        intent.setAction("seven.dancehall.music.sh.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("seven.dancehall.music.sh.extra.FILENAME", fileName);
        this.sendBroadcast(intent);
    }

    final void broadcastSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction("seven.dancehall.music.sh.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("seven.dancehall.music.sh.extra.FILENAME", fileName);
        this.sendBroadcast(intent);
    }

    final void broadcastCancelled(String fileName) {
        Intent intent = new Intent();
        intent.setAction("seven.dancehall.music.sh.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("seven.dancehall.music.sh.extra.FILENAME", fileName);
        this.sendBroadcast(intent);
    }

    final void broadcastError(String localPath) {
        Intent intent = new Intent();
        intent.setAction("seven.dancehall.music.sh.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("seven.dancehall.music.sh.extra.FILE", localPath);
        this.sendBroadcast(intent);
    }

    /**
     * Same ERROR action as broadcastError, with an ERROR_MESSAGE extra added next to FILE.
     */
    final void broadcastErrorMessage(String localPath, String errorMessage) {
        Intent intent = new Intent();
        intent.setAction("seven.dancehall.music.sh.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("seven.dancehall.music.sh.extra.ERROR_MESSAGE", errorMessage);
        intent.putExtra("seven.dancehall.music.sh.extra.FILE", localPath);
        this.sendBroadcast(intent);
    }

    /**
     * ERROR with an empty FILE extra; used when no file or message is available, such as a failed
     * save or load.
     */
    final void broadcastFailure() {
        Intent intent = new Intent();
        intent.setAction("seven.dancehall.music.sh.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("seven.dancehall.music.sh.extra.FILE", "");
        this.sendBroadcast(intent);
    }

    final void broadcastDownloading(String fromUri, String fileName) {
        Intent intent = new Intent();
        intent.setAction("seven.dancehall.music.sh.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("seven.dancehall.music.sh.extra.FROM_URI", fromUri);
        intent.putExtra("seven.dancehall.music.sh.extra.TO_PATH", fileName);
        this.sendBroadcast(intent);
    }

    final void broadcastDownloaded(String fromUri, String fileName, boolean autoPlay) {
        Intent intent = new Intent();
        intent.setAction("seven.dancehall.music.sh.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("seven.dancehall.music.sh.extra.FROM_URI", fromUri);
        intent.putExtra("seven.dancehall.music.sh.extra.TO_PATH", fileName);
        intent.putExtra("seven.dancehall.music.sh.extra.AUTOPLAY", autoPlay);
        this.sendBroadcast(intent);
    }

    final void broadcastDeleted(String fromUri, String fileName) {
        Intent intent = new Intent();
        intent.setAction("seven.dancehall.music.sh.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("seven.dancehall.music.sh.extra.FROM_URI", fromUri);
        intent.putExtra("seven.dancehall.music.sh.extra.TO_PATH", fileName);
        this.sendBroadcast(intent);
    }

    /**
     * The status travels as its enum name, for example CacheStatus.READY becomes "READY", so
     * receivers compare strings or map them back with valueOf.
     */
    final void broadcastStatusChange(String fromUri, CacheStatus status) {
        Intent intent = new Intent();
        intent.setAction("seven.dancehall.music.sh.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("seven.dancehall.music.sh.extra.STATUS", status.name());
        intent.putExtra("seven.dancehall.music.sh.extra.FILE", fromUri);
        this.sendBroadcast(intent);
    }

    /**
     * Turns FileDownloader broadcasts into map updates and this service's own broadcasts. Each
     * branch acts only when FROM_URI is non-empty and isPinned returns true for it in the current
     * map; otherwise the broadcast is ignored.
     */
    public static class FileDownloaderReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public FileDownloaderReceiver(AudioCacheService service) {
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

            // On DOWNLOADED the item is re-pinned and set DOWNLOADED before the broadcast goes
            // out, so listeners that query the service see the final state.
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
                    this.service.cache.setStatus(fromUri, CacheStatus.CANCELLED);
                }
            } else if ("seven.dancehall.music.sh.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("seven.dancehall.music.sh.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && this.service.cache.isPinned(fromUri)) {
                    this.service.cache.setStatus(fromUri, CacheStatus.ERROR);
                    String msg = intent.getStringExtra("seven.dancehall.music.sh.extra.ERROR_MESSAGE");
                    // With a non-empty message the error goes out through broadcastError;
                    // otherwise it goes out as broadcastFailure with an empty FILE.
                    if (msg != null && msg.length() > 0) {
                        this.service.broadcastError(msg);
                    } else {
                        this.service.broadcastFailure();
                    }
                }
            }
        }
    }

    /**
     * Ends the in-flight save on any of its three outcomes. SAVED, CANCELLED and ERROR all clear
     * the save state and start the parked load, so a failed save does not block a requested load.
     * Broadcasts whose FILENAME differs from savingFileName are ignored as stale.
     */
    public static class AudioCacheSaverReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public AudioCacheSaverReceiver(AudioCacheService service) {
            this.service = service;
        }

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("seven.dancehall.music.sh.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String fileName = intent.getStringExtra("seven.dancehall.music.sh.extra.FILENAME");
                if (fileName != null && fileName.equals(this.service.savingFileName)) {
                    this.service.broadcastSaved(fileName);
                    this.service.saving = false;
                    this.service.savingFileName = "";
                    // The parked load starts only after savingFileName is cleared. pendingFileName
                    // is cleared here and in loadCache; both only reset it to "".
                    if (this.service.pendingFileName != null && this.service.pendingFileName.length() > 0) {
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

    /**
     * Ends the in-flight load on LOADED, CANCELLED or ERROR when FILENAME matches loadingFileName.
     * Only LOADED changes the map or loadedFileName; after a cancel or error the previous map and
     * name stay in place.
     */
    public static class AudioCacheLoaderReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public AudioCacheLoaderReceiver(AudioCacheService service) {
            this.service = service;
        }

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String newFileName;
            if ("seven.dancehall.music.sh.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                newFileName = intent.getStringExtra("seven.dancehall.music.sh.extra.FILENAME");
                if (newFileName != null && newFileName.equals(this.service.loadingFileName)) {
                    this.service.loadedFileName = newFileName;
                    // The old map is replaced by the one carried in the broadcast. The LOADED
                    // intent must carry it under AUDIO_CACHE, since setListener below dereferences
                    // it.
                    this.service.cache = (AudioCacheMap)intent.getParcelableExtra("seven.dancehall.music.sh.extra.AUDIO_CACHE");
                    if (newFileName.equals(this.service.pendingFileName)) {
                        this.service.pendingFileName = "";
                    }

                    // The listener is attached to the new map before LOADED goes out, so status
                    // changes made by clients reacting to the broadcast are observed.
                    this.service.cache.setListener(new LoaderCacheListener(this));
                    this.service.broadcastLoaded(newFileName);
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
}
