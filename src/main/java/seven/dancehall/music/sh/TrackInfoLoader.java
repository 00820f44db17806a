package seven.dancehall.music.sh;

import android.os.AsyncTask;

// SKELETON: to be written (issue 5)
abstract class TrackInfoLoader<P> extends AsyncTask<P, Void, Object> {
}
