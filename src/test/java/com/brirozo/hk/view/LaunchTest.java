/*
 * Checks the app's start-up path: the launcher activity resolved from the package's manifest must
 * start MainActivity, whose five titled tab buttons each move its pager to their own index.
 */
package com.brirozo.hk.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.brirozo.hk.Host;
import com.brirozo.hk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launcherReachesMainActivityWhoseTabButtonsSwitchThePager() throws Exception {
		Host.serve();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.brirozo.hk");
		// Resolving by intent, not by class name, tests the activity the launcher would really
		// start.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
		Activity start = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name)
				.asSubclass(Activity.class), launch).setup().get();
		// Robolectric records the start instead of performing it, so MainActivity is built from
		// the recorded intent.
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		int[] tabs = {R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5};
		String[] titles = {"评点", "评论", "问答", "投票", "动态"};
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		// Going from the last tab to the first makes every click change the page, since the pager
		// starts at index 0; button i must select page i.
		for (int i = tabs.length - 1; i >= 0; i--) {
			TextView tab = (TextView) main.findViewById(tabs[i]);
			assertEquals(titles[i], tab.getText().toString());
			tab.performClick();
			Host.run(50);
			assertEquals(i, pager.getCurrentItem());
		}
	}
}
