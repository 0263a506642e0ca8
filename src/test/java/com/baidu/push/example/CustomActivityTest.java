/*
 * Robolectric tests for the push notice screen: each opens CustomActivity with an intent carrying
 * a notice id, as a push would, against the server that Host.serve() starts. The tests check the
 * shown title, date and web content, the back button's return to the start screen, the date across
 * time zones, and an unknown id leaving the screen blank. Host.waitUntil and Host.run turn the
 * main looper so the screen's network load can finish.
 */
package com.baidu.push.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.brirozo.hk.Host;
import com.brirozo.hk.R;
import com.brirozo.hk.tool.Constants;
import com.brirozo.hk.view.StartActivity;
import com.brirozo.server.ReplacementServer;

import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The push notice screen, opened as the push service opens it. */
@RunWith(RobolectricTestRunner.class)
public class CustomActivityTest {

	@Test
	public void noticeShowsItsTitleDateAndContentAndBackOpensTheStart() throws Exception {
		JSONObject notice = Host.serve().items("push").get(0);
		CustomActivity screen = open(notice.getString("id"));
		TextView title = (TextView) screen.findViewById(R.id.title);
		Host.waitUntil(() -> notice.optString("title").equals(title.getText().toString()));
		// Checked only after the title wait above, so the reply has already been applied; the
		// expected text is the first entry of Constants.MONTH followed by " 5 ,2015".
		assertEquals(Constants.MONTH[0] + " 5 ,2015", ((TextView) screen.findViewById(R.id.time)).getText().toString());
		WebView page = (WebView) screen.findViewById(R.id.webview);
		assertTrue(shadowOf(page).getLastLoadData().data.contains(notice.getString("content")));

		screen.findViewById(R.id.point_back_lay).performClick();
		assertEquals(StartActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void noticeDateIsTheGmtDayMonthAndYearEastOfGmt() throws Exception {
		ReplacementServer server = Host.serve();
		JSONObject notice = server.items("push").get(0);
		String date = notice.getString("date");
		TimeZone zone = TimeZone.getDefault();
		// With the default zone at GMT+8, 05:00 on 1 February local is 21:00 on 31 January GMT, so
		// the expected day 31 shows the screen renders the GMT day, not the local one.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		synchronized (server) {	// 31 January 2015, 21:00 GMT
			notice.put("date", "2015-02-01 05:00:00");
		}
		try {
			CustomActivity screen = open(notice.getString("id"));
			TextView time = (TextView) screen.findViewById(R.id.time);
			Host.waitUntil(() -> time.getText().length() > 0);
			assertEquals(Constants.MONTH[0] + " 31 ,2015", time.getText().toString());
		} finally {
			TimeZone.setDefault(zone);
			synchronized (server) {
				notice.put("date", date);
			}
		}
	}

	@Test
	public void noticeTheServerDoesNotHoldShowsNothing() {
		Host.serve();
		CustomActivity screen = open("no-such-notice");
		// With nothing to wait for, the looper runs a fixed 1.5 seconds before the test checks
		// that no title and no page were loaded.
		Host.run(1500);
		assertEquals("", ((TextView) screen.findViewById(R.id.title)).getText().toString());
		assertNull(shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadData());
	}

	/**
	 * The id goes in the extra the screen reads, and setup() drives the activity through create,
	 * start and resume as the system would.
	 */
	private static CustomActivity open(String id) {
		Intent push = new Intent(RuntimeEnvironment.getApplication(), CustomActivity.class)
				.putExtra("extra_extra_custom_content", id);
		return Robolectric.buildActivity(CustomActivity.class, push).setup().get();
	}
}
