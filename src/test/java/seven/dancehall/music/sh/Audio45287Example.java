/*
 * Launches the screen through Host and prints the list rows, the current title, the time labels,
 * which of play or pause is showing, and both modes. It then draws the decor view into a bitmap
 * and writes that bitmap as a PNG. Host.launch returns only once the list holds the playlist and
 * the service is bound, so every value printed afterwards reflects a loaded screen.
 */
package seven.dancehall.music.sh;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start example: launches Audio45287 as the launcher does, with the host's part done (started
 * services run, AudioService bound, media info for the bundled tracks), and prints what the screen
 * shows. It also saves the window as target/audio45287.png. Run it with
 * mvn -q test -Dtest=Audio45287Example
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Audio45287Example {

	@Test
	public void start() throws Exception {

		Audio45287 activity = new Host().launch().get();

		ListView list = activity.getListView();
		System.out.println("Tracks:");
		for (int i = 0; i < list.getCount(); i++) {
			AudioItem item = (AudioItem) list.getItemAtPosition(i);
			System.out.println("  " + (i + 1) + ". " + item.getTitle() + " - " + item.getDescription());
		}
		System.out.println("Track title: " + text(activity, R.id.track_title));
		System.out.println("Time: " + text(activity, R.id.time_current) + " / " + text(activity, R.id.time_total));
		// Only the play button's visibility is checked; any state other than VISIBLE prints pause.
		System.out.println("Showing: " + (activity.findViewById(R.id.play).getVisibility() == View.VISIBLE ? "play" : "pause"));
		System.out.println("Shuffle: " + activity.getShuffleMode() + ", repeat: " + activity.getRepeatMode());

		View window = activity.getWindow().getDecorView();
		// Each side is at least 1 because createBitmap rejects a zero width or height, which a
		// window that has not been laid out would report.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(window.getWidth(), 1), Math.max(window.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		// FileOutputStream needs the target directory to exist, as it does under a Maven build;
		// try-with-resources closes the file even if compress throws.
		try (FileOutputStream out = new FileOutputStream("target/audio45287.png")) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved as target/audio45287.png");
	}

	private static String text(Audio45287 activity, int id) {
		// The id must name a TextView, or the cast throws ClassCastException.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
