package seven.dancehall.music.sh;

// SKELETON
final class ConnectivityUtils {
	static boolean isConnected() { return true; }
}
