/*
 * Asks the package manager about the app's own package, with no extra flags, and keeps only its
 * versionName.
 */
package seven.dancehall.music.sh;

import android.content.Context;
import android.content.pm.PackageManager;

final class AppInfo {

	private AppInfo() {
	}

	/**
	 * The versionName from the manifest, or "" when the package manager does not know it.
	 */
	static String getVersion(Context context) {

		try {
			String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// A package without a versionName also yields "", so callers never get null.
			return version != null ? version : "";
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
