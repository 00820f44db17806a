package seven.dancehall.music.sh;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// SKELETON: to be written (issue 4)
public class AudioService extends Service {
	public IBinder onBind(Intent intent) { return new ServiceBinder(this); }
	public Playlist getPlaylist() { return null; }
	public void setPlaylist(Playlist playlist) { }
	public void refreshPlaylist() { }
	public boolean isAutoplayPending() { return false; }
	public boolean isAutoplayEnabled() { return false; }
	public void setContinuePlayback(boolean value) { }
	public String getPlayAction() { return null; }
	public String getPauseAction() { return null; }
	public String getStopAction() { return null; }
	public String getPreviousAction() { return null; }
	public String getNextAction() { return null; }
	public AudioItem getCurrentItem() { return null; }
	public PlaybackState getState() { return null; }
	public boolean isPrepared() { return false; }
	public boolean isPlaying() { return false; }
	public int getDuration() { return -1; }
	public int getPosition() { return -1; }
	public void seekTo(int position) { }
	public RepeatMode getRepeatMode() { return null; }
	public void setRepeatMode(RepeatMode mode) { }
	public ShuffleMode getShuffleMode() { return null; }
	public String getNowPlayingText() { return null; }
}
