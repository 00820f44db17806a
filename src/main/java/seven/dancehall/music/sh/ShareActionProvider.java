package seven.dancehall.music.sh;

import android.content.Context;
import android.content.Intent;

/**
 * The share menu item's action provider, under the short method names that the activity calls.
 */
public class ShareActionProvider extends com.actionbarsherlock.widget.ShareActionProvider {

	public ShareActionProvider(Context context) {
		super(context);
	}

	final void a(String shareHistoryFileName) {
		setShareHistoryFileName(shareHistoryFileName);
		return;
	}

	final void a(Intent shareIntent) {
		setShareIntent(shareIntent);
		return;
	}
}
