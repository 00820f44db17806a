/*
 * Drives the share and about features of the main screen. Sharing starts from either a row's
 * context menu or the options menu. Each path ends in a send intent whose text names the track, or
 * the screen's title when nothing plays. The options-menu test also checks the go-to-current-track
 * toast and the about dialog, reusing one menu that it builds and prepares itself.
 */
package seven.dancehall.music.sh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Window;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareAboutTest {

	private final Host host = new Host();

	@Test
	public void contextMenuSharesTheTrack() {

		Audio45287 activity = host.launch().get();
		// These details appear in the share text in parentheses after the item's title, in the
		// order set here.
		activity.playlist.getItem(1).setDetails("Album", "Artist", "2014");

		// A long click on the second row opens its context menu: Track info, Share.
		activity.getListView().getChildAt(1).performLongClick();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		// Row context menus list Track info at index 0 and Share at index 1, so this confirms the
		// label before clicking.
		assertEquals(activity.getString(R.string.audio_context_menu_share), menu.getListView().getItemAtPosition(1).toString());
		shadowOf(menu).clickOnItem(1);

		Intent send = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Listening to Riddim Two (Album, Artist, 2014)", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** The share item offers the apps that take shared text; one is installed here. */
	@Test
	public void optionsMenuSharesAndShowsAboutAndCurrentTrack() throws Exception {

		// A fake activity that accepts plain-text sends gives the share submenu exactly one entry,
		// which is opened at index 0 below.
		ComponentName target = new ComponentName("org.example.chat", "org.example.chat.Send");
		shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(target);
		shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(target,
				new IntentFilter(Intent.ACTION_SEND, "text/plain"));

		Audio45287 activity = host.launch().get();
		// The options menu is built by hand. Create runs before prepare, as on the platform, so
		// the share submenu is filled before it is read.
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);

		// Nothing plays, so the text falls back to the screen's title.
		menu.performIdentifierAction(R.id.share, 0);
		menu.performItemAction(menu.findItem(R.id.share).getSubMenu().getItem(0), 0);
		Intent send = shadowOf(activity).getNextStartedActivity();
		// Choosing a submenu entry sends straight to that app's component rather than through a
		// chooser.
		assertEquals(target, send.getComponent());
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Listening to Dancehall Music", send.getStringExtra(Intent.EXTRA_TEXT));

		// With nothing playing, going to the current track can only show a toast.
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.goto_current_track));
		assertEquals(activity.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());

		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.about));
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog title is built from the app's name.
		assertEquals("About Dancehall Music", shadowOf(about).getTitle().toString());
		assertEquals("Version 4.0.11", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
	}
}
