package seven.dancehall.music.sh;

import static org.junit.Assert.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void launches() {
		Audio45287 a = Robolectric.buildActivity(Audio45287.class).setup().get();
		assertNotNull(a.findViewById(R.id.play));
		assertEquals("Dancehall Music", a.getString(R.string.app_name));
	}
}
