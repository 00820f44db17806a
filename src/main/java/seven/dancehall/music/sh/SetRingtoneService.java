/*
 * Handles one request at a time on the IntentService worker. It opens the track as an asset or a
 * URL stream, inserts a media store entry for the chosen sound type, copies the bytes through that
 * entry's URI and sets it as the default. This order means nothing is inserted when the source
 * cannot be opened, and an entry whose copy fails is deleted. Each failure sends ERROR with a
 * string resource's text and stops.
 */
package seven.dancehall.music.sh;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Sets a track as the ringtone, notification sound or alarm sound, on its own worker thread: it
 * copies the track into the matching public folder of the external storage, adds the copy to the
 * media store as that kind of sound and makes it the default. It broadcasts RINGTONE_SET, or ERROR
 * with a reason when a step fails.
 */
public class SetRingtoneService extends IntentService {

	static final String EXTRA_AUDIO_ITEM = "seven.dancehall.music.sh.SetRingtoneService.AUDIO_ITEM";
	static final String EXTRA_AUDIO_FOLDER = "seven.dancehall.music.sh.SetRingtoneService.AUDIO_FOLDER";
	static final String EXTRA_RINGTONE_TYPE = "seven.dancehall.music.sh.SetRingtoneService.RINGTONE_TYPE";
	static final String EXTRA_ERROR_MESSAGE = "seven.dancehall.music.sh.extra.ERROR_MESSAGE";
	static final String ACTION_RINGTONE_SET = "seven.dancehall.music.sh.SetRingtoneService.RINGTONE_SET";
	static final String ACTION_ERROR = "seven.dancehall.music.sh.SetRingtoneService.ERROR";

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
		String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
		// A missing type means a ringtone.
		int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);

		InputStream in;
		try {

			if (item.isAsset()) {

				// A bundled track is opened as "folder/uri", or by its URI alone without a folder.
				String assetName = item.getUri();
				if (folder != null && !"".equals(folder)) {
					assetName = folder + "/" + assetName;
				}
				in = getAssets().open(assetName);

			} else {
				in = new URL(item.getUri()).openStream();
			}

		} catch (IOException e) {
			e.printStackTrace();
			sendError(R.string.ringtone_error_copy);
			return;
		}

		ContentResolver resolver = getContentResolver();
		Uri uri;
		// Both a RuntimeException from the media store and a null insert end in the media store
		// error.
		try {
			uri = addToMediaStore(resolver, item, type);
		} catch (RuntimeException e) {
			e.printStackTrace();
			uri = null;
		}

		if (uri == null) {
			// The source is already open, so it is closed before giving up.
			close(in);
			sendError(R.string.ringtone_error_media_store);
			return;
		}

		try {

			// The output stream is closed in the inner finally and the source in the outer one, on
			// success and on failure alike.
			OutputStream out = resolver.openOutputStream(uri);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			} finally {
				out.close();
			}

		} catch (IOException e) {

			e.printStackTrace();
			// Removes the entry for the partial copy, so no broken sound stays in the media store.
			resolver.delete(uri, null, null);
			sendError(R.string.ringtone_error_copy);
			return;

		} finally {
			close(in);
		}

		try {
			// The entry becomes the default for the type only after a full copy.
			RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
		} catch (RuntimeException e) {
			// Without the right to write the system settings this throws a SecurityException.
			e.printStackTrace();
			sendError(R.string.ringtone_error_set_default);
			return;
		}

		send(new Intent(ACTION_RINGTONE_SET));
		return;
	}

	/**
	 * Adds an entry for the track's copy in the type's public folder, marked as that kind of
	 * sound, in place of any earlier one; the copy is then written through the entry's URI. Since
	 * Android 10 the media store places the file itself from its name and folder.
	 */
	private Uri addToMediaStore(ContentResolver resolver, AudioItem item, int type) {

		String directory;
		// Any type other than notification or alarm uses the ringtones folder.
		switch (type) {

		case RingtoneManager.TYPE_NOTIFICATION:
			directory = Environment.DIRECTORY_NOTIFICATIONS;
			break;

		case RingtoneManager.TYPE_ALARM:
			directory = Environment.DIRECTORY_ALARMS;
			break;

		default:
			directory = Environment.DIRECTORY_RINGTONES;
			break;
		}

		// Example: a URI ending in "tracks/song.mp3" gives the name "song.mp3", and its "mp3"
		// extension gives the MIME type audio/mpeg.
		String name = Uri.parse(item.getUri()).getLastPathSegment();
		File file = new File(Environment.getExternalStoragePublicDirectory(directory), name);
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString()));

		ContentValues values = new ContentValues();
		// An unknown extension gives no MIME type, and the column is then left out.
		if (mimeType != null) {
			values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
		}
		if (item.getTitle() != null && !"".equals(item.getTitle())) {
			values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
		}
		// For each of the three known types exactly one flag is true; for any other type all three
		// are false.
		values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
		values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);

		// Before API 29, the parent folder is created here and the entry points at the full path
		// through DATA.
		if (Build.VERSION.SDK_INT >= 29) {
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
			values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
		} else {
			file.getParentFile().mkdirs();
			values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		}

		Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		// Finds an entry at the same file path and deletes the first match before the new one is
		// inserted.
		Cursor earlier = resolver.query(contentUri, new String[] { MediaStore.MediaColumns._ID },
				MediaStore.MediaColumns.DATA + "=?", new String[] { file.getAbsolutePath() }, null);
		if (earlier != null) {
			if (earlier.moveToFirst()) {
				resolver.delete(ContentUris.withAppendedId(contentUri, earlier.getLong(0)), null, null);
			}
			earlier.close();
		}

		// insert can return null, which onHandleIntent treats as a failure.
		return resolver.insert(contentUri, values);
	}

	private static void close(InputStream in) {

		try {
			// A failure to close is only logged.
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return;
	}

	private void sendError(int reasonId) {

		Intent intent = new Intent(ACTION_ERROR);
		intent.putExtra(EXTRA_ERROR_MESSAGE, getString(reasonId));
		send(intent);
		return;
	}

	private void send(Intent intent) {

		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// setPackage keeps the broadcast inside this app.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
		return;
	}
}
