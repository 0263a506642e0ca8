/*
 * Tests the first tab of MainActivity, a pager of viewpoints from the server's "points" list,
 * together with the favourites list under Settings and PointMoreActivity, which shows one
 * viewpoint in full. Tests find pages with the page helper, which waits until a pager child shows
 * the given viewpoint's content. They reach favourites through the favourites helper, which opens
 * Settings and the collection screen anew on every call, so each count reflects what is stored at
 * that moment. Server items are edited under the server's lock and restored in finally, as are the
 * default time zone and proxy selector. Likes are checked both on screen and in the server's own
 * count.
 */
package com.brirozo.hk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brirozo.hk.Host;
import com.brirozo.hk.R;
import com.brirozo.hk.bean.PointBean;
import com.brirozo.hk.tool.Constants;
import com.brirozo.hk.tool.DatabaseHelper;
import com.brirozo.server.ReplacementServer;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The viewpoints tab: read, like, collect, and a collected viewpoint read in full. */
@RunWith(RobolectricTestRunner.class)
public class PointTest {
	/**
	 * A fresh server for each test, from Host.serve.
	 */
	private ReplacementServer server;
	/**
	 * The first item of the server's points list; tests find its page by its content and edit its
	 * fields in place.
	 */
	private JSONObject newest;

	@Before
	public void serve() {
		server = Host.serve();
		newest = server.items("points").get(0);
	}

	@Test
	public void tabShowsTheNewestViewpointsLoadsMoreAtTheLastPageAndRefreshesFromPageOne() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = pager(main);
		View page = page(pager, newest);
		// The first load gives four pages.
		assertEquals(4, pager.getAdapter().getCount());
		ImageView picture = (ImageView) page.findViewById(R.id.point_top_img);
		// The drawable must be a bitmap 32 pixels wide, the server's picture rather than a
		// placeholder.
		Host.waitUntil(() -> picture.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 32);	// the server's picture
		assertEquals(newest.getString("zan"), text(page, R.id.good_num));
		// January 6, 2015: the three date views joined with spaces read the first MONTH name, then
		// "6 ,2015".
		assertEquals(Constants.MONTH[0] + " 6 ,2015", text(page, R.id.month) + " " + text(page, R.id.day) + " " + text(page, R.id.year));

		// Index 3 is the last of four pages; reaching it loads the next four, so the count becomes
		// 8, or the server's total if that is smaller.
		pager.setCurrentItem(3);
		Host.waitUntil(() -> pager.getAdapter().getCount() == Math.min(8, server.items("points").size()));

		synchronized (server) {	// someone else likes the newest viewpoint
			newest.put("zan", newest.getInt("zan") + 1);
		}
		// Refresh must jump back to page 0 and fetch from page one again, so the edited like count
		// appears on the newest viewpoint's page.
		main.findViewById(R.id.refresh).performClick();
		assertEquals(main.getString(R.string.please_wait), ShadowToast.getTextOfLatestToast());
		assertEquals(0, pager.getCurrentItem());
		// optString reads the count as text, whether the server holds it as a number or a string.
		Host.waitUntil(() -> newest.optString("zan").equals(text(page(pager, newest), R.id.good_num)));
	}

	@Test
	public void withoutNetworkTheTabShowsTheViewpointsCachedBefore() {
		ActivityController<MainActivity> online = Robolectric.buildActivity(MainActivity.class).setup();
		// Waiting for the page means the viewpoints were fetched and cached.
		page(pager(online.get()), newest);
		online.pause().stop().destroy();	// forgets the fetch time, so the next start asks the server
		ConnectivityManager net = (ConnectivityManager) online.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both ways out are closed: no active network, and every connection goes through a proxy
		// that cannot be reached.
		shadowOf(net).setActiveNetworkInfo(null);
		ProxySelector direct = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {	// and no connection gets through
			public List<Proxy> select(URI uri) {
				return List.of(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", 9)));
			}

			public void connectFailed(URI uri, SocketAddress proxy, IOException e) {
			}
		});
		try {
			ViewPager pager = pager(Robolectric.buildActivity(MainActivity.class).setup().get());
			page(pager, newest);
			// Offline, the four cached pages are shown together with the network-error toast.
			assertEquals(4, pager.getAdapter().getCount());
			assertTrue(ShadowToast.showedToast("网络异常，请稍后重试"));
		} finally {
			// ProxySelector's default is JVM-wide, so it is restored even if the test fails.
			ProxySelector.setDefault(direct);
		}
	}

	@Test
	public void likeShowsTheServersNewCountAndASecondLikeIsRefused() throws Exception {
		View page = page(pager(Robolectric.buildActivity(MainActivity.class).setup().get()), newest);
		int before = newest.getInt("zan");
		// The like goes to the server; the shown count, the server's count and the icon must all
		// change together.
		page.findViewById(R.id.good).performClick();
		Host.waitUntil(() -> String.valueOf(before + 1).equals(text(page, R.id.good_num)));
		assertEquals(before + 1, newest.getInt("zan"));
		assertEquals(page.getContext().getString(R.string.thank_good), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.btn_praise_pl_select_h, icon(page, R.id.good));

		// The second like is refused on the device with already_good; half a second later the
		// server's count is still one higher, not two.
		page.findViewById(R.id.good).performClick();
		assertEquals(page.getContext().getString(R.string.already_good), ShadowToast.getTextOfLatestToast());
		Host.run(500);
		assertEquals(before + 1, newest.getInt("zan"));
	}

	@Test
	public void collectedViewpointIsInTheFavouritesUntilCollectIsPressedAgain() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View page = page(pager(main), newest);
		// Collecting stores the viewpoint in the local favourites, which the favourites list then
		// shows.
		page.findViewById(R.id.collect).performClick();
		assertEquals(main.getString(R.string.shoucang_ok), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.comment_hover, icon(page, R.id.collect));
		ListView favourites = favourites(main);
		assertEquals(1, favourites.getCount());
		// The favourites row shows the first seven characters of the content, followed by "...".
		assertEquals(newest.getString("content").substring(0, 7) + "...", text(favourites.getChildAt(0), R.id.collect_point_title_textview));

		page.findViewById(R.id.collect).performClick();
		assertEquals(main.getString(R.string.shoucang_cancel), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.comment, icon(page, R.id.collect));
		// A fresh favourites screen is opened, so the count is read from what is stored now.
		assertEquals(0, favourites(main).getCount());
	}

	@Test
	public void favouriteOpensTheViewpointInFullWithItsCommentCountLikeAndCollect() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		page(pager(main), newest).findViewById(R.id.collect).performClick();
		ListView favourites = favourites(main);
		favourites.getChildAt(0).findViewById(R.id.collection_point_ly).performClick();
		// The row's click starts PointMoreActivity from the collection screen, so the started
		// intent is read through the list's context.
		Intent open = shadowOf((Activity) favourites.getContext()).getNextStartedActivity();
		PointMoreActivity more = Robolectric.buildActivity(PointMoreActivity.class, open).setup().get();
		View screen = more.getWindow().getDecorView();
		assertEquals(newest.getString("content"), text(screen, R.id.point_title));
		// The comment count must match the server's comments stored under "point" followed by the
		// viewpoint's id.
		String comments = String.valueOf(server.comments("point" + newest.getInt("id")).size());
		Host.waitUntil(() -> comments.equals(text(screen, R.id.pinglun_num)));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pinglun_num).getVisibility());

		int before = newest.getInt("zan");
		assertEquals(String.valueOf(before), text(screen, R.id.point_goodnum));
		// The same like rules hold as on the tab: one like reaches the server, and a second is
		// refused.
		more.findViewById(R.id.point_good).performClick();
		Host.waitUntil(() -> String.valueOf(before + 1).equals(text(screen, R.id.point_goodnum)));
		assertEquals(before + 1, newest.getInt("zan"));
		more.findViewById(R.id.point_good).performClick();
		assertEquals(more.getString(R.string.already_good), ShadowToast.getTextOfLatestToast());
		Host.run(500);
		assertEquals(before + 1, newest.getInt("zan"));

		// The viewpoint is already collected, so the first press cancels and empties favourites;
		// the second press collects it again and shows the btn_title_collection icon.
		more.findViewById(R.id.point_shoucang).performClick();
		assertEquals(more.getString(R.string.shoucang_cancel), ShadowToast.getTextOfLatestToast());
		assertEquals(0, favourites(main).getCount());
		more.findViewById(R.id.point_shoucang).performClick();
		assertEquals(R.drawable.btn_title_collection, icon(screen, R.id.point_shoucang));
		assertEquals(1, favourites(main).getCount());
	}

	@Test
	public void likeTheServerRefusesAndAFullFavouritesListAreToldToTheUser() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View page = page(pager(main), newest);
		// Both are saved so the id can be restored and the count compared after the failed like.
		int id = newest.getInt("id"), before = newest.getInt("zan");
		synchronized (server) {	// the server no longer knows this viewpoint
			newest.put("id", -id);
		}
		try {
			// A like for an id the server no longer knows must end in the net_wrong toast.
			page.findViewById(R.id.good).performClick();
			Host.waitUntil(() -> main.getString(R.string.net_wrong).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			synchronized (server) {
				newest.put("id", id);
			}
		}
		// After a refused like, the page keeps the old count and the normal icon.
		assertEquals(String.valueOf(before), text(page, R.id.good_num));
		assertEquals(R.drawable.btn_praise_pl_normal, icon(page, R.id.good));

		// The favourites table is filled directly through ORMLite with COLLECTION_MAX_SIZE
		// viewpoints, ids from 1000 and collect values from "1", so the list is full before the
		// click.
		Dao<PointBean, Integer> points = OpenHelperManager.getHelper(main, DatabaseHelper.class).getPointDao();
		for (int i = 0; i < Constants.COLLECTION_MAX_SIZE; i++) {
			PointBean kept = new PointBean();
			kept.setId(1000 + i);
			kept.setContent("收藏的评点" + i);
			kept.setCollect(String.valueOf(1 + i));
			points.create(kept);
		}
		page.findViewById(R.id.collect).performClick();
		// Collecting into a full list is refused with point_collection_is_full, and the icon stays
		// unselected.
		assertEquals(main.getString(R.string.point_collection_is_full), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.comment, icon(page, R.id.collect));
	}

	@Test
	public void datesShowTheGmtDayMonthAndYearWhereverTheDeviceIs() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// Kept as the original object, number or string, so finally puts back exactly what was
		// there.
		Object time = newest.get("fabushijian");
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		synchronized (server) {	// 1 February 2015 00:00 GMT, still 31 January in New York
			newest.put("fabushijian", 1422748800L);
		}
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			View page = page(pager(main), newest);
			// The tab shows February 1, 2015, the GMT date; New York local time would give 31
			// January.
			assertEquals(Constants.MONTH[1] + " 1 ,2015", text(page, R.id.month) + " " + text(page, R.id.day) + " " + text(page, R.id.year));
			page.findViewById(R.id.collect).performClick();
			ListView favourites = favourites(main);
			// The favourites row writes the same GMT date as year/month/day, with no padding.
			assertEquals("2015/2/1", text(favourites.getChildAt(0), R.id.collection_time_textview));
			favourites.getChildAt(0).findViewById(R.id.collection_point_ly).performClick();
			Intent open = shadowOf((Activity) favourites.getContext()).getNextStartedActivity();
			PointMoreActivity more = Robolectric.buildActivity(PointMoreActivity.class, open).setup().get();
			// The full view shows the same date with no space before the comma, unlike the tab.
			assertEquals(Constants.MONTH[1] + " 1,2015", text(more.getWindow().getDecorView(), R.id.point_time));
		} finally {
			TimeZone.setDefault(zone);
			synchronized (server) {
				newest.put("fabushijian", time);
			}
		}
	}

	@Test
	public void viewpointWithAnEmptyIdAndTimeStillShowsItsLikes() throws Exception {
		// Saved as the raw objects, so finally restores them exactly.
		Object id = newest.get("id"), time = newest.get("fabushijian");
		synchronized (server) {
			newest.put("id", "");
			newest.put("fabushijian", "");
		}
		try {
			ViewPager pager = pager(Robolectric.buildActivity(MainActivity.class).setup().get());
			// The first four pages arrive before any further load.
			Host.waitUntil(() -> pager.getAdapter().getCount() == 4);
			pager.setCurrentItem(3);	// with no time it is the oldest, so it is last once all are loaded
			Host.waitUntil(() -> pager.getAdapter().getCount() == server.items("points").size());
			// Standing next to the last page keeps that page attached to the pager, so the page
			// helper can find it.
			pager.setCurrentItem(pager.getAdapter().getCount() - 2);	// its neighbour, which loads no more
			// The empty id and time must not stop the like count from showing.
			assertEquals(newest.getString("zan"), text(page(pager, newest), R.id.good_num));
		} finally {
			synchronized (server) {
				newest.put("id", id);
				newest.put("fabushijian", time);
			}
		}
	}

	@Test
	public void collectUndoneInTheFullViewIsUndoneOnTheTabWhenTheUserComesBack() throws Exception {
		ActivityController<MainActivity> tab = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = tab.get();
		View page = page(pager(main), newest);
		// Collect on the tab first, then undo it in the full view.
		page.findViewById(R.id.collect).performClick();
		ListView favourites = favourites(main);
		favourites.getChildAt(0).findViewById(R.id.collection_point_ly).performClick();
		Intent open = shadowOf((Activity) favourites.getContext()).getNextStartedActivity();
		Robolectric.buildActivity(PointMoreActivity.class, open).setup().get().findViewById(R.id.point_shoucang).performClick();
		// Pausing and resuming the main activity is what makes the tab read the collect state
		// again, and the icon must then show uncollected.
		tab.pause().resume();
		assertEquals(R.drawable.comment, icon(page, R.id.collect));
		// Collecting again must work from that state, not be taken as a second cancel.
		page.findViewById(R.id.collect).performClick();
		assertEquals(main.getString(R.string.shoucang_ok), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.comment_hover, icon(page, R.id.collect));
		assertEquals(1, favourites(main).getCount());
	}

	@Test
	public void eachCommentWrittenOnAViewpointShowsTheProgressUntilItIsSent() {
		// Writing a comment needs a logged-in user, so the test logs in first and waits for the
		// login screen to close.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username_edittext)).setText("13800000000");
		((EditText) login.findViewById(R.id.password_edittext)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		Host.waitUntil(login::isFinishing);
		View page = page(pager(Robolectric.buildActivity(MainActivity.class).setup().get()), newest);
		// Done twice, so the second comment must also show its progress dialog and then hide it.
		for (int i = 1; i <= 2; i++) {
			page.findViewById(R.id.write_comment).performClick();
			Dialog box = ShadowDialog.getLatestDialog();
			((EditText) box.findViewById(R.id.content_edittext)).setText("说得在理，第" + i + "条");
			// Counting toasts before sending lets the wait below detect the new toast even if its
			// text equals the previous one.
			int toasts = ShadowToast.shownToastCount();
			// Sending must show a ProgressDialog at once and dismiss it by the time the
			// comment_success toast has come.
			box.findViewById(R.id.ok).performClick();
			Dialog progress = ShadowDialog.getLatestDialog();
			assertTrue(progress instanceof ProgressDialog && progress.isShowing());
			Host.waitUntil(() -> ShadowToast.shownToastCount() > toasts);
			assertEquals(page.getContext().getString(R.string.comment_success), ShadowToast.getTextOfLatestToast());
			assertFalse(progress.isShowing());
		}
	}

	/** The vertical pager of tab 0. */
	private static ViewPager pager(MainActivity main) {
		return (ViewPager) main.findViewById(R.id.pager);
	}

	/** Waits until the pager shows a page with this viewpoint's text, and returns that page. */
	private static View page(ViewPager pager, JSONObject point) {
		// A one-element array lets the lambda store the page it finds.
		View[] found = new View[1];
		Host.waitUntil(() -> {
			// Only pages the pager has attached are searched; if more than one shows the content,
			// the last one wins.
			for (int i = 0; i < pager.getChildCount(); i++) {
				// text gives null for a child without point_content, so such a child never
				// matches.
				if (point.optString("content").equals(text(pager.getChildAt(i), R.id.point_content))) {
					found[0] = pager.getChildAt(i);
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Settings → favourites: the viewpoints list. */
	private static ListView favourites(MainActivity main) {
		// Each call clicks Settings on the main screen and builds the settings and collection
		// activities from the intents they record, so the list is read anew every time.
		main.findViewById(R.id.setting).performClick();
		Activity setting = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		setting.findViewById(R.id.collection_lay).performClick();
		Collection collection = Robolectric.buildActivity(Collection.class, shadowOf(setting).getNextStartedActivity()).setup().get();
		// 50 ms lets the list fill before it is returned.
		Host.run(50);
		ViewPager tabs = (ViewPager) collection.findViewById(R.id.collection_viewpager);
		// The viewpoints list is on the first tab of the collection pager.
		Fragment points = ((FragmentPagerAdapter) tabs.getAdapter()).getItem(0);
		return (ListView) points.getView().findViewById(R.id.collection_listview);
	}

	private static String text(View view, int id) {
		View child = view.findViewById(id);
		// null when the id is missing or the view is not a TextView, so an assertion against it
		// fails instead of throwing.
		return child instanceof TextView ? ((TextView) child).getText().toString() : null;
	}

	private static int icon(View view, int id) {
		// The resource id the ImageView's drawable was created from, so tests can compare icons by
		// drawable id; the view must have a drawable.
		return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
