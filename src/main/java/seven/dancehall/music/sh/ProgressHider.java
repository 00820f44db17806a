package seven.dancehall.music.sh;

import android.os.Handler;

// SKELETON: to be written
class ProgressHider {
	final Handler handler = new Handler();
	final Runnable runnable;
	final long delay = 3000L;
	boolean pending;
	ProgressHider(Runnable runnable) { this.runnable = runnable; }
}
