/*
 * Picks a BitmapFactory sample size from an image's decoded bounds before the full decode.
 */
package seven.dancehall.music.sh;

import android.graphics.BitmapFactory;

final class BitmapSampler {

	private BitmapSampler() {
	}

	/**
	 * The largest power of two that keeps both sides of the decoded image at or above the
	 * requested size.
	 */
	static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

		// Example: bounds of 4000x3000 with 1000x750 requested halve to 2000x1500. The loop passes
		// at 1 and 2 and stops at 4, so the image decodes at 1000x750.
		int inSampleSize = 1;

		if (options.outHeight > reqHeight || options.outWidth > reqWidth) {

			int halfHeight = options.outHeight / 2;
			int halfWidth = options.outWidth / 2;

			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}
}
