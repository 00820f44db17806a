package seven.dancehall.music.sh;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// SKELETON: to be written
class AudioServiceConnection implements ServiceConnection {
	final Audio45287 activity;
	AudioServiceConnection(Audio45287 activity) { this.activity = activity; }
	public void onServiceConnected(ComponentName name, IBinder binder) { }
	public void onServiceDisconnected(ComponentName name) { }
}
