/*
 * Every hook, whether it takes an activity or nothing, has an empty body, so calls may come in any
 * order and any number of times without effect.
 */
package seven.dancehall.music.sh;

import android.app.Activity;

/**
 * Stand-in for the analytics activity tracker, which this build does not include: no caller reads
 * any state from it, so every call does nothing.
 */
final class ActivityTracker {

	private ActivityTracker() {
	}

	static void onCreate(Activity activity) {
	}

	static void onStart(Activity activity) {
	}

	static void onResume(Activity activity) {
	}

	static void onPause(Activity activity) {
	}

	static void onStop() {
	}

	static void onRestart() {
	}

	static void onDestroy(Activity activity) {
	}

	static void onBackPressed(Activity activity) {
	}

	static void startSession() {
	}

	static void endSession() {
	}
}
