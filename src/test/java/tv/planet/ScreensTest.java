/*
 * Opens the welcome, live TV and show-details screens under Robolectric and checks that each finds
 * a key view of its layout. It then opens the home screen once per tab and checks that its pager
 * starts on the tab that the start intent names.
 */
package tv.planet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.viewpagerindicator.CustomViewPager;

/** Every screen opens with its layout, so none fails for want of a resource or class. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void everyActivityOpensWithItsLayout() {
		assertNotNull(Robolectric.setupActivity(WelcomeActivity.class).findViewById(R.id.relativeLayoutMain));
		assertNotNull(Robolectric.setupActivity(LiveTvActivity.class).findViewById(R.id.myvideoview));
		assertNotNull(Robolectric.setupActivity(TvShowDetailsActivity.class).findViewById(R.id.scrollViewBasic));
		// Each pass builds a new home screen, so one tab's state can't carry into the next.
		for (int tab = 0; tab < 3; tab++) {
			Intent intent = new Intent().putExtra(HomeActivity.EXTRA_SELECTED_TAB, tab);
			HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
			assertEquals(tab, ((CustomViewPager) home.findViewById(R.id.pager)).getCurrentItem());
		}
	}
}
