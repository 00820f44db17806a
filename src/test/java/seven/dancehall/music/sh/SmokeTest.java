package seven.dancehall.music.sh;

import static org.junit.Assert.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void launches() {
		Host host = new Host();
		host.prepareAudio(); Audio45287 a = org.robolectric.Robolectric.buildActivity(Audio45287.class).setup().get(); host.await(() -> a.getListAdapter()!=null && a.getListAdapter().getCount()==3 && !Audio45287_PlaylistManager.isBusy(a));
		for (int i = 0; i < 3; i++) System.out.println(((AudioItem) a.getListAdapter().getItem(i)).getTitle());
		System.out.println(new java.io.File(a.getFilesDir(), "Audio45287_playlist.json").exists());
	}
}
