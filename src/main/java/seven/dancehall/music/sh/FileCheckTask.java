package seven.dancehall.music.sh;

import android.os.AsyncTask;

// SKELETON
class FileCheckTask extends AsyncTask<String, Void, Boolean> {
	FileCheckTask(FileDeleteCallback callback) { }
	protected Boolean doInBackground(String... paths) { return false; }
}
