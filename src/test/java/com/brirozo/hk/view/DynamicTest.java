/*
 * Drives the timeline tab of MainActivity and the MyPageActivity picture viewer under Robolectric,
 * against the ReplacementServer that Host.serve starts before each test. Each activity test
 * reaches the tab through the tab helper, waits on Host until rows or pictures arrive, and
 * compares what the views show with the server's "dongtai" items. The network is switched back on
 * after every test, so an offline test cannot leave the next one offline. The last two tests check
 * two edge cases directly: an empty entry in the comma-separated picture list, and empty id or
 * time strings in an item.
 */
package com.brirozo.hk.view;

import static com.brirozo.hk.view.CommentTest.find;
import static com.brirozo.hk.view.CommentTest.footer;
import static com.brirozo.hk.view.CommentTest.network;
import static com.brirozo.hk.view.CommentTest.pull;
import static com.brirozo.hk.view.CommentTest.rows;
import static com.brirozo.hk.view.CommentTest.shows;
import static com.brirozo.hk.view.CommentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.brirozo.hk.Host;
import com.brirozo.hk.R;
import com.brirozo.hk.adapter.DynamicListAdapter;
import com.brirozo.hk.bean.DynamicBean;
import com.brirozo.hk.bean.ListBean;
import com.brirozo.hk.tool.Constants;
import com.brirozo.hk.widget.XListView;
import com.brirozo.server.ReplacementServer;

import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DynamicTest {
	/**
	 * A fresh server for each test; its item lists are what the assertions compare against.
	 */
	private ReplacementServer server;

	@Before
	public void serve() {
		server = Host.serve();
	}

	@After
	public void networkBack() {
		// Runs even when a test fails midway, so a test that called network(false) does not leave
		// later tests without network.
		network(true);
	}

	/** Tab 动态 lists the server's items with up to two pictures, pull refreshes, the footer loads more, offline the cache shows. */
	@Test
	public void readsTheTimelinePageByPageAndFromTheCacheWithoutNetwork() throws Exception {
		// Read before the activity starts; index 0 is the item the list shows first, as the
		// assertions below rely on.
		List<JSONObject> items = server.items("dongtai");
		network(false);
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		XListView list = tab(first.get());
		// One second lets the failed first load post its toast; no rows appear because nothing is
		// cached yet.
		Host.run(1000);
		assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows(list));

		network(true);
		pull(list);
		// A page holds ten items, so ten rows mark the first page as loaded.
		Host.waitUntil(() -> rows(list) == 10);
		// Child 1, not 0, holds the first item's row, as the title check against items.get(0)
		// confirms.
		View row = list.getChildAt(1);
		JSONObject newest = items.get(0);
		assertEquals(newest.getString("title"), text(row, R.id.title));
		assertEquals(newest.getString("content"), text(row, R.id.content_text));
		// The count shows every picture of the item, while the row has only the two image views
		// checked below.
		assertEquals(String.valueOf(newest.getJSONArray("imgs").length()), text(row, R.id.img_num));
		for (int i = 0; i < 2; i++) {
			ImageView picture = (ImageView) row.findViewById(i == 0 ? R.id.img1 : R.id.img2);
			String url = newest.getJSONArray("imgs").getJSONObject(i).getString("file_path");
			Host.waitUntil(() -> shows(picture, url));
		}

		// The footer loads the second page, which brings two more rows: 10 becomes 12.
		footer(list).performClick();
		Host.waitUntil(() -> rows(list) == 12);
		// Adapter positions run one ahead of the server list, so position 12 holds items.get(11),
		// the twelfth item.
		assertEquals(items.get(11).getInt("id"), ((DynamicBean) list.getAdapter().getItem(12)).getId());

		// The first activity is fully torn down so the second start has only the cache; with the
		// network off it must still show all 12 rows and the same toast.
		first.pause().stop().destroy();
		network(false);
		XListView cached = tab(Robolectric.buildActivity(MainActivity.class).setup().get());
		Host.waitUntil(() -> rows(cached) == 12);
		assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
	}

	/** A tapped picture opens MyPageActivity at it with "i/n"; swiping shows the item's other pictures from the server. */
	@Test
	public void tappedPictureOpensAtItsPlaceAndSwipingShowsTheOthers() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		XListView list = tab(main);
		Host.waitUntil(() -> rows(list) == 10);
		JSONArray urls = server.items("dongtai").get(0).getJSONArray("imgs");
		String secondUrl = urls.getJSONObject(1).getString("file_path"), thirdUrl = urls.getJSONObject(2).getString("file_path");
		// Tapping the second of the item's three pictures must open the viewer on page index 1,
		// shown as "2/3".
		list.getChildAt(1).findViewById(R.id.img2).performClick();
		// Robolectric records the start rather than performing it, so the viewer is built by hand
		// from the recorded intent.
		Intent next = shadowOf(main).getNextStartedActivity();
		MyPageActivity pictures = Robolectric.buildActivity(MyPageActivity.class, next).setup().get();
		assertEquals("2/3", text(pictures, R.id.seekText));
		Host.waitUntil(() -> shows(page(pictures, 1), secondUrl));

		View pager = pictures.findViewById(R.id.page_viewpager);
		// A left swipe: down at x 300, five moves of 50 px each reaching x 50 within 50 ms, then
		// up at x 50, fast and far enough for the pager to turn to the next page.
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
		for (int i = 1; i <= 5; i++)
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 300 - 50 * i, 200, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 50, 200, 0));
		// Half a second lets the page settle before the counter is read.
		Host.run(500);
		assertEquals("3/3", text(pictures, R.id.seekText));
		ImageView shown = page(pictures, 2);
		Host.waitUntil(() -> shows(shown, thirdUrl));
		// Tapping the shown picture must close the viewer.
		shown.performClick();
		assertTrue(pictures.isFinishing());
	}

	@Test
	public void rowDatesAreTheGmtDayMonthAndYearWestOfGmt() throws Exception {
		// The default zone is process-wide, so it is saved here and restored in finally.
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));	// the newest item is 1 January 2015 05:30 GMT
		try {
			XListView list = tab(Robolectric.buildActivity(MainActivity.class).setup().get());
			Host.waitUntil(() -> rows(list) == 10);
			View row = list.getChildAt(1);
			assertEquals(server.items("dongtai").get(0).getString("title"), text(row, R.id.title));
			// In Los Angeles (GMT minus 8), 05:30 GMT is 21:30 on 31 December 2014, so reading
			// January 1, 2015 proves the row uses the GMT date; the three views joined with spaces
			// must read the first MONTH name, then "1 ,2015".
			assertEquals(Constants.MONTH[0] + " 1 ,2015", text(row, R.id.month) + " " + text(row, R.id.day) + " " + text(row, R.id.year));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void picturesWithAnEmptyEntryBetweenCommasShowOnePagePerPicture() {
		// The picture list has an empty entry between two commas; with the extra 2 the viewer must
		// show "2/2" and build two pages, not three.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), MyPageActivity.class)
				.putExtra("imgUrls", "http://news.example/img/1.png,,http://news.example/img/2.png").putExtra("positon", 2);
		MyPageActivity pictures = Robolectric.buildActivity(MyPageActivity.class, open).setup().get();
		Host.run(100);
		assertEquals("2/2", text(pictures, R.id.seekText));
		assertEquals(2, ((ViewPager) pictures.findViewById(R.id.page_viewpager)).getAdapter().getCount());
	}

	@Test
	public void anItemWithAnEmptyIdOrTimeKeepsItsOtherFields() throws Exception {
		ListBean page = new ListBean("DynamicBean");
		// The id and pub_time are empty strings, and parsing must still fill in title and
		// is_delete.
		page.fromJson(new JSONObject("{\"code\":200,\"data\":[{\"id\":\"\",\"title\":\"地铁新线开通\",\"pub_time\":\"\",\"is_delete\":\"0\"}]}"));
		DynamicBean bean = (DynamicBean) page.getData().get(0);
		assertEquals("地铁新线开通", bean.getTitle());
		assertEquals("0", bean.getIs_delete());
	}

	/** The picture on the pager's page at this index. */
	private static ImageView page(MyPageActivity pictures, int index) {
		// FragmentPagerAdapter tags each page fragment "android:switcher:<pager id>:<position>";
		// the fragment at this index must already exist, or the lookup yields null and the chained
		// calls throw.
		return (ImageView) pictures.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.page_viewpager + ":" + index).getView().findViewById(R.id.page_img);
	}

	private static XListView tab(MainActivity main) {
		// button5 is the 动态 tab; 50 ms lets the pager switch before the list is looked up.
		main.findViewById(R.id.button5).performClick();
		Host.run(50);
		// The list is found by its adapter class rather than by an id.
		return (XListView) find(main.getWindow().getDecorView(), DynamicListAdapter.class);
	}
}
