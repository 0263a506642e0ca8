/*
 * Robolectric tests that drive the article tab of MainActivity, the article page
 * CommentMoreActivity and the favourites screens against the ReplacementServer that Host.serve
 * returns, and compare what is shown with that server's JSON items. Each test taps views, drags
 * the list or switches the network off, then uses Host.run or Host.waitUntil to let background
 * loads finish before asserting. Activities that a tap starts are picked up from the shadow's
 * started intents by follow and then set up. The server field, the JVM's proxy properties and the
 * default time zone are state shared across steps, so the network is switched back on after every
 * test and the time zone is restored in a finally block.
 */
package com.brirozo.hk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brirozo.hk.Host;
import com.brirozo.hk.R;
import com.brirozo.hk.adapter.CollectionCommentAdapter;
import com.brirozo.hk.adapter.CommentListAdapter;
import com.brirozo.hk.bean.CommentBean;
import com.brirozo.hk.tool.Constants;
import com.brirozo.hk.tool.DatabaseHelper;
import com.brirozo.hk.widget.XListView;
import com.brirozo.server.ReplacementServer;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommentTest {
	/**
	 * Tests read items and comment lists from it, and check that its counters change, as the zan
	 * count does after a like.
	 */
	private ReplacementServer server;

	@Before
	public void serve() {
		server = Host.serve();
	}

	@After
	public void networkBack() {
		// network(false) sets JVM-wide system properties, so a test that fails while offline would
		// otherwise leave later tests without a connection.
		network(true);
	}

	/** Tab 评论 lists the server's articles, pull refreshes, the footer loads more, and offline the cache shows. */
	@Test
	public void readsArticlesPageByPageAndFromTheCacheWithoutNetwork() throws Exception {
		List<JSONObject> items = server.items("pinglun");
		// Starting offline makes the first load fail, so the list must stay empty and the error
		// toast must appear.
		network(false);
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		XListView list = tab(first.get());
		// Host.run(1000) gives the failed request time to report before the toast is read.
		Host.run(1000);
		assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows(list));

		network(true);
		pull(list);
		Host.waitUntil(() -> rows(list) == 10);
		// Child 0 is the list's header, so child 1 is the first article row.
		View row = list.getChildAt(1);
		JSONObject newest = items.get(0);
		assertEquals(newest.getString("yinyan"), text(row, R.id.article));
		assertEquals(newest.getString("zhaiyao") + "\u2026", text(row, R.id.comment));
		// pub_time is in seconds, so it is multiplied by 1000 for Date and formatted in the
		// default zone.
		assertEquals(new SimpleDateFormat("yyyy.MM.dd").format(new Date(newest.getLong("pub_time") * 1000)), text(row, R.id.time));
		String picture = newest.getString("img");
		Host.waitUntil(() -> shows((ImageView) row.findViewById(R.id.img), picture));
		// A row whose img is empty hides its picture, so the expected visibility follows the
		// second item.
		assertEquals(items.get(1).getString("img").isEmpty() ? View.GONE : View.VISIBLE,
				list.getChildAt(2).findViewById(R.id.img).getVisibility());

		// The footer adds a second page, and 12 rows means it brought two more items.
		footer(list).performClick();
		Host.waitUntil(() -> rows(list) == 12);
		// Adapter position 12 is the twelfth data row because the header takes position 0, so it
		// matches items.get(11).
		assertEquals(items.get(11).getInt("id"), ((CommentBean) list.getAdapter().getItem(12)).getId());

		// With the first activity destroyed and the network off, the new activity can only get its
		// 12 rows from the local cache.
		first.pause().stop().destroy();
		network(false);
		XListView cached = tab(Robolectric.buildActivity(MainActivity.class).setup().get());
		Host.waitUntil(() -> rows(cached) == 12);
		assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
	}

	/** Tapping a row's summary opens the article, with its text and the server's comment count. */
	@Test
	public void summaryOpensTheArticleWithItsCommentCount() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		CommentMoreActivity article = openArticle(main, 1);
		JSONObject item = server.item("pinglun", String.valueOf(article.commentBean.getId()));
		assertEquals(item.getString("title"), text(article, R.id.comment_title));
		// The server's <br/> markup is shown as line breaks.
		assertEquals(item.getString("pinglun").replace("<br/>", "\n"), text(article, R.id.comment_content));
		Host.waitUntil(() -> article.findViewById(R.id.pinglun_num).getVisibility() == View.VISIBLE);
		// The count shown is the size of the server's comment list stored under "comment" followed
		// by the article id.
		assertEquals(String.valueOf(server.comments("comment" + item.getInt("id")).size()), text(article, R.id.pinglun_num));
	}

	/** A like sends pinglunZan once, shows the server's count, and the liked state outlives a refresh. */
	@Test
	public void likeIsSentOnceAndStaysAfterARefresh() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		CommentMoreActivity article = openArticle(main, 2);
		JSONObject item = server.item("pinglun", String.valueOf(article.commentBean.getId()));
		int before = item.getInt("zan");
		article.findViewById(R.id.comment_good).performClick();
		Host.waitUntil(() -> text(article, R.id.comment_goodnum).equals(String.valueOf(before + 1)));
		assertEquals(before + 1, item.getInt("zan"));
		article.findViewById(R.id.comment_good).performClick();
		// The second tap is given 500 ms to reach the server, so an unchanged count shows that no
		// second request was counted.
		Host.run(500);
		assertEquals("你已经赞过了", ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, item.getInt("zan"));

		article.finish();
		XListView list = tab(main);
		// The old bean is kept so that the wait below can tell when the refresh has put a new
		// object at position 2, which is the row that was liked.
		Object shown = list.getAdapter().getItem(2);
		pull(list);
		Host.waitUntil(() -> list.getAdapter().getItem(2) != shown);
		assertEquals("1", ((CommentBean) list.getAdapter().getItem(2)).getIsGood());
	}

	/** A collected article is listed in Settings → favourites → articles until collect is pressed again. */
	@Test
	public void collectedArticleIsInFavouritesUntilPressedAgain() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		CommentMoreActivity article = openArticle(main, 1);
		article.findViewById(R.id.comment_shoucang).performClick();
		// The toast is read without advancing time, so collecting finishes inside the click.
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());

		main.findViewById(R.id.setting).performClick();
		Activity setting = follow(main, SettingActivity.class).get();
		setting.findViewById(R.id.collection_lay).performClick();
		ActivityController<Collection> favourites = follow(setting, Collection.class);
		favourites.get().findViewById(R.id.collection_comment_button).performClick();
		Host.run(100);
		ListView collected = (ListView) find(favourites.get().getWindow().getDecorView(), CollectionCommentAdapter.class);
		assertEquals(1, collected.getAdapter().getCount());
		View row = collected.getChildAt(0);
		assertEquals(article.commentBean.getSource(), text(row, R.id.collect_point_title_textview));

		row.findViewById(R.id.collection_point_ly).performClick();
		follow(favourites.get(), CommentMoreActivity.class).get().findViewById(R.id.comment_shoucang).performClick();
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		// Pausing and resuming makes the favourites screen reload, and the emptied adapter shows
		// that the article was removed.
		favourites.pause().resume();
		assertEquals(0, collected.getAdapter().getCount());
	}

	/** Collecting is refused once 100 articles are collected. */
	@Test
	public void collectIsRefusedWhenAHundredAreCollected() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		CommentMoreActivity article = openArticle(main, 1);
		Dao<CommentBean, Integer> dao = OpenHelperManager.getHelper(main, DatabaseHelper.class).getCommentDao();
		// Inserts 100 collected rows with ids 1000 to 1099, which are outside the article ids,
		// reaching the limit.
		for (int id = 1000; id < 1100; id++) {
			CommentBean bean = new CommentBean();
			bean.setId(id);
			bean.setCollect("1");
			dao.create(bean);
		}
		article.findViewById(R.id.comment_shoucang).performClick();
		assertEquals(main.getString(R.string.comment_collection_is_full), ShadowToast.getTextOfLatestToast());
		// The article's own row exists with collect "0", so the refused click stored nothing as
		// collected.
		assertEquals("0", dao.queryForId(article.commentBean.getId()).getCollect());
	}

	/** An article's date, on its page and in favourites, is its day, month and year in GMT, whatever the device's zone. */
	@Test
	public void articleDateIsInGmtOnItsPageAndInFavourites() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			CommentBean bean = new CommentBean();
			bean.fromJson(server.item("pinglun", "3"));
			bean.setPub_time(1393639200L);	// 1 March 2014, 02:00 GMT: still February in New York
			bean.setCollect("1");
			// Stored as collected so that the favourites list has exactly this row, and the page
			// is then opened directly with the bean as its extra.
			OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class).getCommentDao().createOrUpdate(bean);
			CommentMoreActivity article = Robolectric.buildActivity(CommentMoreActivity.class,
					new Intent().putExtra(Constants.app_name, bean)).setup().get();
			// The page writes the English month name, the day, then " ,year", all taken in GMT.
			assertEquals("March 1 ,2014", text(article, R.id.comment_time));

			Collection favourites = Robolectric.buildActivity(Collection.class).setup().get();
			favourites.findViewById(R.id.collection_comment_button).performClick();
			Host.run(100);
			ListView collected = find(favourites.getWindow().getDecorView(), CollectionCommentAdapter.class);
			// Favourites write year/month/day without leading zeros.
			assertEquals("2014/3/1", text(collected.getChildAt(0), R.id.collection_time_textview));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/** An article left when no other screen holds the database closes it. */
	@Test
	public void leavingTheArticleClosesTheDatabase() throws Exception {
		CommentBean bean = new CommentBean();
		bean.fromJson(server.item("pinglun", "3"));
		ActivityController<CommentMoreActivity> article = Robolectric.buildActivity(CommentMoreActivity.class,
				new Intent().putExtra(Constants.app_name, bean)).setup();
		// getHelper adds one hold on the shared helper and releaseHelper removes it, so only the
		// activity's hold keeps the helper open until destroy releases it.
		DatabaseHelper helper = OpenHelperManager.getHelper(article.get(), DatabaseHelper.class);
		OpenHelperManager.releaseHelper();	// this test's own hold
		assertTrue(helper.isOpen());
		article.pause().stop().destroy();
		assertFalse(helper.isOpen());
	}

	/** The view shows the server's picture at this URL. */
	static boolean shows(ImageView image, String url) {
		// The path from "img/" onward names a resource beside ReplacementServer, which is decoded
		// and compared pixel by pixel with sameAs.
		Bitmap picture = BitmapFactory.decodeStream(ReplacementServer.class.getResourceAsStream(url.substring(url.indexOf("img/"))));
		return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().sameAs(picture);
	}

	/** Opens tab 评论 and returns its list. */
	private static XListView tab(MainActivity main) {
		// After the tab button is clicked, 50 ms lets the tab build its list before the list is
		// looked up by its adapter class.
		main.findViewById(R.id.button2).performClick();
		Host.run(50);
		return (XListView) find(main.getWindow().getDecorView(), CommentListAdapter.class);
	}

	/** Waits for the tab's first page, taps the summary of the list's child (1 = first row) and opens the article. */
	private static CommentMoreActivity openArticle(MainActivity main, int child) {
		XListView list = tab(main);
		Host.waitUntil(() -> rows(list) == 10);
		list.getChildAt(child).findViewById(R.id.comment).performClick();
		return follow(main, CommentMoreActivity.class).get();
	}

	private static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> to) {
		// getNextStartedActivity takes the most recent started intent; if none was started it
		// returns null and getComponent throws.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(to.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(to, next).setup();
	}

	/** Network off: Android reports none, and the JVM's outgoing connections fail (through a closed SOCKS port). */
	static void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (on) {
			// Without the proxy properties, connections go straight to the server again.
			System.clearProperty("socksProxyHost");
			System.clearProperty("socksProxyPort");
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		} else {
			// Outgoing sockets then go through a SOCKS proxy on port 9 of localhost, while the
			// null network info makes Android report no connection.
			System.setProperty("socksProxyHost", "127.0.0.1");
			System.setProperty("socksProxyPort", "9");
			shadowOf(cm).setActiveNetworkInfo(null);
		}
	}

	/** A finger drags the list down from the top and lets go. */
	static void pull(XListView list) {
		// All events share down time t: eight moves 10 ms apart lower the finger by 50 px each,
		// from y 50 to 450, and the finger is lifted at t+100, a 400 px drag.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		for (int i = 1; i <= 8; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 50 + 50 * i, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 450, 0));
	}

	/** The "load more" footer, once the list shows it. */
	static View footer(XListView list) {
		// The last adapter position is the footer, which is fetched with no view to recycle and
		// then waited on until its content is visible.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		Host.waitUntil(() -> footer.findViewById(R.id.xlistview_footer_content).getVisibility() == View.VISIBLE);
		return footer;
	}

	static int rows(XListView list) {
		// The wrapped adapter's count leaves out the header and footer; the cast fails if the list
		// has no header or footer adapter around it.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	static String text(Object in, int id) {
		// Only an Activity or a View is accepted; any other object makes the cast throw.
		View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/** The list in the view tree whose adapter is of the given class. */
	static ListView find(View v, Class<?> adapterClass) {
		// Searches depth-first in child order and returns the first list whose adapter is exactly
		// that class, not a subclass, or null if there is none.
		if (v instanceof ListView) {
			Object adapter = ((ListView) v).getAdapter();
			if (adapter instanceof HeaderViewListAdapter)
				adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
			if (adapter != null && adapter.getClass() == adapterClass)
				return (ListView) v;
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView found = find(((ViewGroup) v).getChildAt(i), adapterClass);
				if (found != null)
					return found;
			}
		return null;
	}
}
