/*
 * Reads everything from the playlist at draw time; setPlaylist swaps it and asks the list to
 * redraw, and a null playlist shows an empty list.
 */
package seven.dancehall.music.sh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The rows of the track list: title and description, with the current track marked by the player
 * state.
 */
public class AudioListAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private Playlist playlist;

	public AudioListAdapter(Context context, Playlist playlist) {
		this.inflater = LayoutInflater.from(context);
		this.playlist = playlist;
	}

	public void setPlaylist(Playlist playlist) {

		this.playlist = playlist;
		notifyDataSetChanged();
		return;
	}

	@Override
	public int getCount() {
		return playlist != null ? playlist.size() : 0;
	}

	@Override
	public AudioItem getItem(int position) {
		return playlist != null ? playlist.getItem(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The ID is the position, so it does not follow an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Rows are recycled, so every field below is set on each call.
		View view = convertView != null ? convertView : inflater.inflate(R.layout.audio_list_item, parent, false);
		AudioItem item = getItem(position);

		((TextView) view.findViewById(R.id.row_title)).setText(item.getTitle());
		((TextView) view.findViewById(R.id.row_description)).setText(item.getDescription());

		ImageView indicator = (ImageView) view.findViewById(R.id.row_indicator);
		// Only the current row reflects the player; every other row is drawn as Stopped.
		PlaybackState state = playlist.isCurrentIndex(position) ? playlist.getPlayerState() : PlaybackState.Stopped;
		switch (state) {

		case Playing:
		// Preparing shows the play icon too, so the row is marked as soon as a track is chosen.
		case Preparing:
			indicator.setImageResource(android.R.drawable.ic_media_play);
			break;

		case Paused:
			indicator.setImageResource(android.R.drawable.ic_media_pause);
			break;

		default:
			// Clearing matters on a recycled row that last showed an icon.
			indicator.setImageDrawable(null);
			break;
		}

		return view;
	}
}
