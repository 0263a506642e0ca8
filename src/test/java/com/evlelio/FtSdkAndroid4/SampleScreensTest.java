/*
 * Builds the ad SDK's two sample activities directly under Robolectric. The banner sample is
 * launched with TestSingleBanner.start from a plain host activity and built from the Intent that
 * start produced; the test then checks its content for an AdBannerView and AdConfig.strPID for the
 * given id. The wall sample is built with a "pid" extra, and the test reads OfferSdk's static pid
 * by reflection and expects "onCreate" as the first log under TestWall.
 */
package com.evlelio.FtSdkAndroid4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.evlelio.sdk.ad.AdConfig;
import com.evlelio.sdk.ad.view.AdBannerView;
import com.evlelio.sdk.wall.OfferSdk;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The ad SDK's sample screens; nothing in the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class SampleScreensTest {

	@Test
	public void bannerSampleShowsItsBannerAndWallSampleAsksTheWallWithItsId() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		TestSingleBanner.start(host, "700-sample");
		TestSingleBanner banner = Robolectric.buildActivity(TestSingleBanner.class, shadowOf(host).getNextStartedActivity()).setup().get();
		ViewGroup content = (ViewGroup) banner.findViewById(android.R.id.content);
		// Child 0 of the content view is the layout root, and its first child must be the banner.
		assertTrue(((ViewGroup) content.getChildAt(0)).getChildAt(0) instanceof AdBannerView);
		assertEquals("700-sample", AdConfig.strPID);

		Robolectric.buildActivity(TestWall.class, new Intent(host, TestWall.class).putExtra("pid", "69-sample")).setup();
		// The field is read by reflection with get(null), so it must be static; setAccessible lets
		// the test read it even though it is not public.
		Field pid = OfferSdk.class.getDeclaredField("pid");
		pid.setAccessible(true);
		assertEquals("69-sample", pid.get(null));
		assertEquals("onCreate", ShadowLog.getLogsForTag("TestWall").get(0).msg);
	}
}
