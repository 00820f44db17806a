/*
 * Checks that the ringtone service copies a bundled asset into the media store and makes it the
 * default ringtone, and that a missing asset ends in an error broadcast that leaves the default
 * unset. Both tests start the service through one helper, which waits for the service's single
 * result broadcast before any assertion runs.
 */
package seven.dancehall.music.sh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {

	/**
	 * Asset folder the service copies from; the first test reads the same path again to compare
	 * bytes with the copy.
	 */
	private static final String FOLDER = "Audio45287/playlist_379179_271569_45287";

	private final Host host = new Host();

	/** Starts the service as setAsRingtone does and returns its broadcast. */
	private Intent setAsRingtone(String file) {

		host.app.startService(new Intent(host.app, SetRingtoneService.class)
				.putExtra(SetRingtoneService.EXTRA_AUDIO_ITEM, new AudioItem(file, AudioItem.Type.ASSET, "Riddim One", ""))
				.putExtra(SetRingtoneService.EXTRA_AUDIO_FOLDER, FOLDER)
				.putExtra(SetRingtoneService.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE));
		// The service reports back only by broadcast, so the helper waits until one is recorded
		// instead of assuming the start call has finished the work.
		host.await(() -> !shadowOf(host.app).getBroadcastIntents().isEmpty());
		Intent done = shadowOf(host.app).getBroadcastIntents().get(0);
		// Success and error broadcasts alike carry the default category, so every test checks this
		// through the helper.
		assertTrue(done.hasCategory(Intent.CATEGORY_DEFAULT));
		return done;
	}

	@Test
	public void bundledTrackBecomesTheRingtone() throws Exception {

		assertEquals(SetRingtoneService.ACTION_RINGTONE_SET, setAsRingtone("track1.ogg").getAction());

		Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_RINGTONE);
		// Column indices below follow this projection's order: 0 is the file path, 1 the ringtone
		// flag, 2 the alarm flag.
		try (Cursor entry = host.app.getContentResolver().query(ringtone, new String[] { MediaStore.MediaColumns.DATA,
				MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_ALARM }, null, null, null)) {

			assertTrue(entry.moveToFirst());
			File copy = new File(entry.getString(0));
			// The copy must sit in a folder named after the standard ringtones directory.
			assertEquals(Environment.DIRECTORY_RINGTONES, copy.getParentFile().getName());
			assertArrayEquals(host.app.getAssets().open(FOLDER + "/track1.ogg").readAllBytes(),
					Files.readAllBytes(copy.toPath()));
			// The entry is flagged as a ringtone only, not as an alarm.
			assertEquals(1, entry.getInt(1));
			assertEquals(0, entry.getInt(2));
		}
	}

	@Test
	public void missingAssetEndsInError() {

		Intent error = setAsRingtone("missing.ogg");
		assertEquals(SetRingtoneService.ACTION_ERROR, error.getAction());
		assertEquals(host.app.getString(R.string.ringtone_error_copy),
				error.getStringExtra(SetRingtoneService.EXTRA_ERROR_MESSAGE));
		// A failed copy must leave no default ringtone behind, so the lookup returns null.
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_RINGTONE));
	}
}
