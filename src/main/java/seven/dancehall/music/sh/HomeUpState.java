/*
 * initialized tells whether useHomeAsUp has been worked out yet.
 */
package seven.dancehall.music.sh;

/**
 * Whether the action bar shows the Up button, worked out once per process.
 */
final class HomeUpState {

	boolean initialized;
	boolean useHomeAsUp;
}
