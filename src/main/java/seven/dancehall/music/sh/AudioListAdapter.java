package seven.dancehall.music.sh;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

// SKELETON (issue 3)
public class AudioListAdapter extends BaseAdapter {
	Playlist playlist;
	public AudioListAdapter(Context context, Playlist playlist) { this.playlist = playlist; }
	public void setPlaylist(Playlist playlist) { this.playlist = playlist; notifyDataSetChanged(); }
	public int getCount() { return playlist == null ? 0 : playlist.size(); }
	public AudioItem getItem(int position) { return playlist.getItem(position); }
	public long getItemId(int position) { return position; }
	public View getView(int position, View convertView, ViewGroup parent) { return new View(parent.getContext()); }
}
