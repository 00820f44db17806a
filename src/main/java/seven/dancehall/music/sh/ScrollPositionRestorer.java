package seven.dancehall.music.sh;

import android.widget.ScrollView;

// SKELETON
class ScrollPositionRestorer implements Runnable {
	ScrollPositionRestorer(Audio45287 activity, ScrollView scrollView) { }
	public void run() { }
}
