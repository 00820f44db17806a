package seven.dancehall.music.sh;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// SKELETON
public class FileDownloader extends Service {
	public IBinder onBind(Intent intent) { return null; }

}
