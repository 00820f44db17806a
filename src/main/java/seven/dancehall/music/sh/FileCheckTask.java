/*
 * Runs a file-existence check on AsyncTask's background thread and hands the result to a
 * FileDeleteCallback on the main thread.
 */
package seven.dancehall.music.sh;

import android.os.AsyncTask;

import java.io.File;

/**
 * Checks off the main thread whether the file exists, then hands the answer to the callback.
 */
class FileCheckTask extends AsyncTask<String, Void, Boolean> {

	private final FileDeleteCallback callback;

	FileCheckTask(FileDeleteCallback callback) {
		this.callback = callback;
	}

	protected Boolean doInBackground(String... paths) {
		// Only the first path is checked.
		return new File(paths[0]).exists();
	}

	protected void onPostExecute(Boolean exists) {
		callback.onChecked(exists);
		return;
	}
}
