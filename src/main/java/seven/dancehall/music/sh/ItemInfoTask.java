package seven.dancehall.music.sh;

import android.os.AsyncTask;

/**
 * A background task about an item that onStop cancels.
 */
abstract class ItemInfoTask extends AsyncTask<Void, Void, Void> {
}
