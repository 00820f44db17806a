/*
 * Answers the action bar questions with fixed values, except the title, which comes from the
 * activity when it has one.
 */
package seven.dancehall.music.sh;

import android.content.Context;

import com.actionbarsherlock.app.ActionBar;

/**
 * Action bar helpers. This app has one screen, with no dashboard and no parent screen.
 */
final class ActionBarUtils {

	private ActionBarUtils() {
	}

	/**
	 * Always 0.
	 */
	static int getSortType(Context context) {
		return 0;
	}

	/**
	 * The screen's title: the activity's label, else the app's name.
	 */
	static String getTitle(Context context, int sortType) {

		// sortType is unused; any other context, or a null or empty title, gives app_name.
		if (context instanceof android.app.Activity) {

			CharSequence title = ((android.app.Activity) context).getTitle();
			if (title != null && title.length() > 0) {
				return title.toString();
			}
		}

		return context.getString(R.string.app_name);
	}

	static Class<?> getUpClass(Context context) {
		return null;
	}

	static void setHomeAsUp(ActionBar actionBar, boolean homeAsUp) {

		// Both flags take the same value.
		actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
		actionBar.setHomeButtonEnabled(homeAsUp);
		return;
	}

	/**
	 * Null gives false.
	 */
	static boolean isDashboard(String className) {
		return "seven.dancehall.music.sh.Dashboard_000".equals(className);
	}

	static boolean isDashboardRunning() {
		return false;
	}
}
