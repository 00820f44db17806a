package seven.dancehall.music.sh;

import android.os.AsyncTask;

// SKELETON
abstract class ItemInfoTask extends AsyncTask<Void, Void, Void> {
}
