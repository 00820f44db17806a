package seven.dancehall.music.sh;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// SKELETON
public class Audio45287_PlaylistManager extends Service {
	public IBinder onBind(Intent intent) { return null; }
	static void setPlaylist(Playlist playlist) { }
	static Playlist getPlaylist() { return null; }
	static boolean isBusy(android.content.Context context) { return false; }
	static boolean isExpanding(android.content.Context context) { return false; }
	static boolean isSaving(android.content.Context context) { return false; }
	static PlaylistStatus getStatus(android.content.Context context) { return PlaylistStatus.NONE; }
}
