/*
 * Stands in for the Android system in Robolectric tests. It keeps one ServiceController per
 * service class and delivers queued start intents to them. It registers AudioService's binder so
 * bindService reaches it. await spins the main looper until a condition holds. Start intents wait
 * in the shadow application until runStartedServices runs, so a service started by app code does
 * nothing until await or runStartedServices is called. launch depends on prepareAudio running
 * before the activity is built, because the activity binds during setup.
 */
package seven.dancehall.music.sh;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The Android host's part that a device would do: it runs the services that the app starts (one
 * instance per class, as Android keeps them), binds AudioService for real, gives the media player
 * the bundled tracks' duration, and idles the main looper while background work finishes.
 */
final class Host {

	/**
	 * Every track lasts 1500 ms, which TimeFormatter shows as 0:01; playback tests idle past this
	 * length to reach a track's end.
	 */
	static final int TRACK_MILLIS = 1500;

	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Keyed by class, so every intent for a class reaches the same created instance.
	 */
	private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
	/**
	 * Increases by one for each delivered intent, starting at 1, so each start request gets a
	 * distinct id.
	 */
	private int startId;

	/**
	 * Each test is a new process to the app: the playlist manager's static state starts afresh
	 * rather than waiting on work that an earlier test left running.
	 */
	Host() {
		try {
			// These three static ints are reset by reflection; if any one of them is missing,
			// every Host construction fails with AssertionError.
			for (String name : new String[] { "pending", "expanding", "saving" }) {
				java.lang.reflect.Field field = Audio45287_PlaylistManager.class.getDeclaredField(name);
				field.setAccessible(true);
				// The null target works because the fields are static.
				field.setInt(null, 0);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@SuppressWarnings("unchecked")
	<T extends Service> T service(Class<T> cls) {
		// computeIfAbsent builds and creates a service only the first time its class is requested;
		// later calls return that same instance.
		return (T) services.computeIfAbsent(cls, c -> Robolectric.buildService(cls).create()).get();
	}

	/** Runs each intent that the app started so far; returns whether there was one. */
	boolean runStartedServices() {

		boolean ran = false;
		Intent intent;
		// getNextStartedService removes each intent as it returns it, so no intent runs twice and
		// the loop ends once the queue is empty.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			try {
				// The class comes from the intent's explicit component; an intent with no
				// component would throw here.
				Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
				service(cls);
				// The intent is attached before startCommand so that onStartCommand receives it.
				services.get(cls).withIntent(intent).startCommand(0, ++startId);
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
			ran = true;
		}
		return ran;
	}

	/** Idles the main looper and runs started services until the condition holds (10 s at most). */
	void await(BooleanSupplier condition) {

		// Ten seconds of wall-clock time, because background threads run in real time while the
		// main looper runs only when idled.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			runStartedServices();
			// Runs everything already posted to the main thread, including results that background
			// work has handed back.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				// Gives real background threads time to make progress between rounds.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out");
	}

	/** Lets AudioService be bound and its player open any track, as a device would. */
	void prepareAudio() {

		// Every data source reports a duration of TRACK_MILLIS and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TRACK_MILLIS, 0));
		// From here on, binding to AudioService returns this binder directly.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
				service(AudioService.class).onBind(new Intent()));
	}

	/** Launches the screen as the launcher does and waits until its list shows the playlist. */
	ActivityController<Audio45287> launch() {

		prepareAudio();
		ActivityController<Audio45287> controller = Robolectric.buildActivity(Audio45287.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		Audio45287 activity = controller.get();
		// Waits for the three bundled rows, a bound service and a playlist manager that is not
		// busy, so tests start from a settled screen.
		await(() -> activity.getListAdapter() != null && activity.getListAdapter().getCount() == 3
				&& activity.serviceBound && !Audio45287_PlaylistManager.isBusy(activity));
		return controller;
	}
}
