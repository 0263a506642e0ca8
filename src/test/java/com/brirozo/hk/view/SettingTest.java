/*
 * Robolectric tests drive SettingActivity's rows (favourites, font size, cache, push, offer wall,
 * feedback and about) and the screens they open. Before each test, serve starts the replacement
 * server and takes an ormlite hold on DatabaseHelper, kept in db, which tests use to add rows and
 * count them. follow taps a view and returns the intent the tapped screen started, and build
 * creates the target activity from that intent. This way each navigation is checked first by its
 * intent and then by the built screen. page finds a Collection tab's list by its adapter class,
 * because the pager's children are not kept in tab order.
 */
package com.brirozo.hk.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brirozo.hk.Host;
import com.brirozo.hk.R;
import com.brirozo.hk.bean.CommentBean;
import com.brirozo.hk.bean.PointBean;
import com.brirozo.hk.bean.QABean;
import com.brirozo.hk.tool.Constants;
import com.brirozo.hk.tool.DatabaseHelper;
import com.brirozo.hk.tool.Tool;
import com.brirozo.server.ReplacementServer;
import com.evlelio.sdk.wall.OfferSdk;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	/**
	 * Set in serve before each test; item fetches the stored JSON beans are filled from.
	 */
	private ReplacementServer server;
	/**
	 * The hold on db taken in serve stays until a test releases it;
	 * closedSettingsScreenLetsTheDatabaseGo does so.
	 */
	private DatabaseHelper db;

	@Before
	public void serve() {
		server = Host.serve();
		db = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
	}

	/** The favourites row opens Collection; its tabs list the collected items newest first and open them. */
	@Test
	public void favouritesListCollectedItemsNewestFirstSwitchTabsAndOpenThem() throws Exception {
		PointBean[] points = {new PointBean(), new PointBean(), new PointBean()};
		for (int i = 0; i < 3; i++) {
			points[i].fromJson(server.item("points", String.valueOf(i + 1)));
			// The collect values 1000, 2000 and 0 are assigned to items 1, 2 and 3. A "0" leaves a
			// point out of the list, so two rows show, with item 2 (2000) first as the newest.
			points[i].setCollect(new String[] {"1000", "2000", "0"}[i]);
			db.getPointDao().create(points[i]);
		}
		CommentBean article = new CommentBean();
		article.fromJson(server.item("pinglun", "1"));
		article.setCollect("1000");
		db.getCommentDao().create(article);
		QABean qa = new QABean();
		qa.fromJson(server.item("wenda", "1"));
		qa.setCollect("1000");
		db.getQADao().create(qa);

		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		Collection favourites = build(Collection.class, follow(setting, setting.findViewById(R.id.collection_lay)));
		ViewPager pager = (ViewPager) favourites.findViewById(R.id.collection_viewpager);
		ListView list = page(pager, 0);
		assertEquals(2, list.getCount());
		// The rows show the first seven characters of each title followed by "...".
		assertEquals("网约车新规，便...", text(list.getChildAt(0), R.id.collect_point_title_textview));
		assertEquals("房价稳住了，年...", text(list.getChildAt(1), R.id.collect_point_title_textview));
		Intent open = follow(favourites, list.getChildAt(0).findViewById(R.id.collection_point_ly));
		assertEquals(PointMoreActivity.class.getName(), open.getComponent().getClassName());
		// The intent carries the bean under Constants.app_name; id 2 confirms that the newest
		// favourite is listed first.
		assertEquals(2, ((PointBean) open.getSerializableExtra(Constants.app_name)).getId());

		favourites.findViewById(R.id.collection_comment_button).performClick();
		Host.run(50);
		assertEquals(1, pager.getCurrentItem());
		// 0xFF2F6DB5 is the opaque ARGB colour of the selected tab's label.
		assertEquals(0xFF2F6DB5, ((TextView) favourites.findViewById(R.id.collection_comment_button)).getCurrentTextColor());
		list = page(pager, 1);
		assertEquals("经济下行压力", text(list.getChildAt(0), R.id.collect_point_title_textview));
		open = follow(favourites, list.getChildAt(0).findViewById(R.id.collection_point_ly));
		assertEquals(CommentMoreActivity.class.getName(), open.getComponent().getClassName());

		pager.setCurrentItem(2, true); // a swipe to the last tab
		Host.run(50);
		// The swipe has to move the highlight as well, not only a button click.
		assertEquals(0xFF2F6DB5, ((TextView) favourites.findViewById(R.id.collection_qa_button)).getCurrentTextColor());
		list = page(pager, 2);
		assertEquals("怎样办理居住证？", text(list.getChildAt(0), R.id.collect_point_title_textview));
		QAMoreActivity more = build(QAMoreActivity.class,
				follow(favourites, list.getChildAt(0).findViewById(R.id.collection_point_ly)));
		assertTrue(shadowOf(more.getWindow().getDecorView()).innerText().contains("请带好身份证件"));
	}

	/** The font row stores and shows the size, the detail screens open at it, and a pinch changes it. */
	@Test
	public void fontRowStoresTheSizeDetailScreensOpenAtItAndAPinchChangesIt() throws Exception {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Before any choice, the row shows the small size.
		assertEquals("小号字", text(setting.getWindow().getDecorView(), R.id.setting_ziti));
		setting.findViewById(R.id.font_lay).performClick();
		Dialog sizes = ShadowDialog.getLatestDialog();
		sizes.findViewById(3).performClick(); // the big button carries its size code as id
		// Choosing a size closes the dialog at once.
		assertFalse(sizes.isShowing());
		assertEquals("大号字", text(setting.getWindow().getDecorView(), R.id.setting_ziti));

		PointBean point = new PointBean();
		point.fromJson(server.item("points", "1"));
		CommentBean article = new CommentBean();
		article.fromJson(server.item("pinglun", "1"));
		QABean qa = new QABean();
		qa.fromJson(server.item("wenda", "1"));
		Activity pointMore = build(PointMoreActivity.class, item(PointMoreActivity.class, point));
		// getTextSize returns pixels, so the expected 21sp is converted through the display
		// metrics and compared within 0.01.
		assertEquals(sp(21), size(pointMore, R.id.point_title), 0.01);
		assertEquals(sp(21), size(build(CommentMoreActivity.class, item(CommentMoreActivity.class, article)), R.id.comment_content), 0.01);
		assertEquals(sp(21), size(build(QAMoreActivity.class, item(QAMoreActivity.class, qa)), R.id.answer), 0.01);
		assertEquals(sp(21), size(build(UserAgreementActivity.class, new Intent()), R.id.agreement_textview), 0.01);

		View content = pointMore.findViewById(R.id.content_lay);
		content.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0));
		// The pointer index 1 shifted into the action makes this a second finger going down, with
		// the two fingers at x 100 and 400.
		content.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 300));
		// A spread of 150 puts the fingers at x 100 and 250, half the earlier distance, and the
		// title has to drop to 19sp.
		content.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 150)); // fingers pinch together
		assertEquals(sp(19), size(pointMore, R.id.point_title), 0.01);
		// A fresh settings screen reads the stored size again, so it has to show the label for the
		// size the pinch left.
		setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("小号字", text(setting.getWindow().getDecorView(), R.id.setting_ziti));
	}

	/** Clearing the cache deletes the cached items that are not collected and shows the new size. */
	@Test
	public void clearCacheKeepsOnlyTheFavouritesAndShowsTheNewSize() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The cache size and clearing both act on Constants.dataBasePath, so it is pointed at the
		// folder that holds the database.
		Constants.dataBasePath = app.getDatabasePath("hk_db").getParent() + "/"; // the host's data folder
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The wait lasts until the main screen has stored its first 10 comments and shows a
		// collect button.
		Host.waitUntil(() -> main.findViewById(R.id.collect) != null && count("comment") == 10);
		// After the collect click the point table has four rows.
		main.findViewById(R.id.collect).performClick();
		assertEquals(4, count("point"));

		SettingActivity setting = build(SettingActivity.class, follow(main, main.findViewById(R.id.setting)));
		String before = text(setting.getWindow().getDecorView(), R.id.setting_cachesize_textview);
		setting.findViewById(R.id.clear_lay).performClick();
		assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
		// No comment was collected, so all are deleted. Of the points only one is left, and its
		// collect is not "0".
		assertEquals(0, count("comment"));
		assertEquals(1, count("point"));
		assertNotEquals("0", db.getPointDao().queryForAll().get(0).getCollect());
		String after = text(setting.getWindow().getDecorView(), R.id.setting_cachesize_textview);
		// The size is written with one decimal and a K, and an emptied folder reads "0.0K".
		assertEquals("0.0K", after);
		assertNotEquals(before, after);
	}

	/** The cache size counts the files in subfolders too. */
	@Test
	public void cacheSizeCountsTheFilesOfSubfolders() throws Exception {
		File data = new File(RuntimeEnvironment.getApplication().getFilesDir(), "data");
		new File(data, "sub").mkdirs();
		// 1024 + 2048 = 3072 bytes, which is shown as "3.0K". The top file alone would give
		// "1.0K".
		Files.write(new File(data, "a").toPath(), new byte[1024]);
		Files.write(new File(data, "sub/b").toPath(), new byte[2048]);
		// Constants.dataBasePath is static, so it is restored in finally to keep it from leaking
		// into later tests.
		String path = Constants.dataBasePath;
		Constants.dataBasePath = data.getPath() + "/";
		try {
			SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
			assertEquals("3.0K", text(setting.getWindow().getDecorView(), R.id.setting_cachesize_textview));
		} finally {
			Constants.dataBasePath = path;
		}
	}

	/** The push toggle stores its state, starts push with the manifest's key or stops it, and shows it after a restart. */
	@Test
	public void pushToggleStoresItsStateStartsOrStopsPushAndShowsItAfterARestart() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ToggleButton toggle = (ToggleButton) setting.findViewById(R.id.set_toggleButton);
		// Push starts switched on.
		assertTrue(toggle.isChecked());
		toggle.performClick();
		// Each read passes the opposite of the expected value as its default, so the assertion can
		// only pass if the value was actually written.
		assertFalse(Tool.loadBoolean(app, Constants.package_name + Constants.PUSH_EXTRA, true));
		assertFalse(app.getSharedPreferences("pushservice", Context.MODE_PRIVATE).getBoolean("work", true));

		// A new screen reads the stored state, so the toggle has to come up off.
		setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		toggle = (ToggleButton) setting.findViewById(R.id.set_toggleButton);
		assertFalse(toggle.isChecked());
		toggle.performClick();
		assertTrue(Tool.loadBoolean(app, Constants.package_name + Constants.PUSH_EXTRA, false));
		// The api_key meta-data from the manifest has to be the key recorded in the "pushservice"
		// preferences.
		String key = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
				.metaData.getString("api_key");
		assertEquals(key, app.getSharedPreferences("pushservice", Context.MODE_PRIVATE).getString("api_key", null));
		assertTrue(app.getSharedPreferences("pushservice", Context.MODE_PRIVATE).getBoolean("work", false));
	}

	/** The apps row asks the offer wall with the app's publisher id; with no offers the screen stays usable. */
	@Test
	public void appsRowAsksTheOfferWallAndTheScreenStaysUsable() throws Exception {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The publisher id is preset to "none", so a different value afterwards shows that the row
		// set it.
		OfferSdk.setPublisherId("none");
		setting.findViewById(R.id.apps_lay).performClick();
		// pid is a private static field of OfferSdk, read by reflection with get(null).
		Field pid = OfferSdk.class.getDeclaredField("pid");
		pid.setAccessible(true);
		assertEquals(Constants.ad_jifenqiang, pid.get(null));
		assertFalse(setting.isFinishing());
		// The font dialog still opens, which shows the screen still responds after the offer wall
		// call.
		setting.findViewById(R.id.font_lay).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	/** The feedback row writes an e-mail to the app's address; offline it only says so. */
	@Test
	public void feedbackRowStartsAnEmailAndNeedsTheNetwork() {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		Intent email = follow(setting, setting.findViewById(R.id.feedback_lay));
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertArrayEquals(new String[] {Constants.url_brirozo_email}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("意见反馈-胡侃", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("text/plain", email.getType());

		Context app = RuntimeEnvironment.getApplication();
		// With no active network the row starts nothing, so follow returns null and only the toast
		// appears.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertNull(follow(setting, setting.findViewById(R.id.feedback_lay)));
		assertEquals("网络未连接，请检查网络", ShadowToast.getTextOfLatestToast());
	}

	/** The about row opens AboutUsActivity with the about text. */
	@Test
	public void aboutRowShowsTheAboutText() {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		AboutUsActivity about = build(AboutUsActivity.class, follow(setting, setting.findViewById(R.id.about_us_lay)));
		String shown = shadowOf(about.getWindow().getDecorView()).innerText();
		assertTrue(shown.contains(about.getString(R.string.about_us_content1)));
		assertTrue(shown.contains(about.getString(R.string.about_us_content2)));
	}

	/** A closed settings screen lets the database go: once the test lets its own go too, it is closed. */
	@Test
	public void closedSettingsScreenLetsTheDatabaseGo() {
		// The screen is taken through its full lifecycle to destroy. The helper closes only once
		// that release and the test's own one have both been made.
		Robolectric.buildActivity(SettingActivity.class).setup().pause().stop().destroy();
		OpenHelperManager.releaseHelper();	// the one this test got
		assertFalse(db.isOpen());
	}

	// ---- helpers ----

	private static Intent follow(Activity from, View tap) {
		// getNextStartedActivity consumes the intent and returns null when the tap started
		// nothing.
		tap.performClick();
		return shadowOf(from).getNextStartedActivity();
	}

	private static <T extends Activity> T build(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static Intent item(Class<?> screen, Serializable bean) {
		// The bean travels as a Serializable extra under Constants.app_name, the key the detail
		// screens read.
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(Constants.app_name, bean);
	}

	/** The list of a Collection tab: the page's fragment view is found by its adapter. */
	private static ListView page(ViewPager pager, int index) {
		// The adapter class names identify each tab. The pager's children are not in index order,
		// so each visible page's list is checked.
		String[] adapters = {"CollectionPointAdapter", "CollectionCommentAdapter", "CollectionQaAdapter"};
		// Host.run lets the pager lay out its pages first; a page that is not among its children
		// fails with AssertionError.
		Host.run(50);
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView list = (ListView) pager.getChildAt(i).findViewById(R.id.collection_listview);
			if (list.getAdapter().getClass().getSimpleName().equals(adapters[index])) {
				return list;
			}
		}
		throw new AssertionError("no page " + index);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static float size(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getTextSize();
	}

	/**
	 * Converting sp to pixels through the display metrics gives the same unit that getTextSize
	 * returns.
	 */
	private static float sp(float sp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
				RuntimeEnvironment.getApplication().getResources().getDisplayMetrics());
	}

	/** A touch with one finger, or two fingers the given distance apart. */
	private static MotionEvent touch(int action, float spread) {
		// A spread of 0 means a single pointer; anything else means two.
		int n = spread == 0 ? 1 : 2;
		MotionEvent.PointerProperties[] who = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] where = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			who[i] = new MotionEvent.PointerProperties();
			who[i].id = i;
			where[i] = new MotionEvent.PointerCoords();
			where[i].x = 100 + i * spread;
			where[i].y = 100;
		}
		// downTime and eventTime are 0, metaState and buttonState 0, both precisions 1, and
		// device, edge flags, source and flags 0.
		return MotionEvent.obtain(0, 0, action, n, who, where, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private long count(String table) {
		try {
			// Any name other than "point" counts the comment table.
			return table.equals("point") ? db.getPointDao().countOf() : db.getCommentDao().countOf();
		} catch (Exception e) {
			// The checked database exception is wrapped so that count can be called inside the
			// waitUntil lambdas.
			throw new IllegalStateException(e);
		}
	}
}
