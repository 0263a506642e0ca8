/*
 * Robolectric tests drive the Q&A tab of MainActivity, the Q&A detail screen, the ask screen and
 * the Q&A favourites list against the replacement server that Host.serve starts before each test.
 * Each test reads the server's stored "wenda" items or comments and compares them with what the
 * screens show. The helpers find views the same way every time: openTab clicks the tab button and
 * lets the looper run, list reaches into pager item 2, rows counts only data rows, and row maps a
 * data index to a visible child. follow builds whichever activity the given one started last, so
 * chains such as settings → favourites → detail are built one screen at a time.
 */
package com.brirozo.hk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brirozo.hk.Host;
import com.brirozo.hk.R;
import com.brirozo.hk.bean.ListBean;
import com.brirozo.hk.bean.QABean;
import com.brirozo.hk.tool.Constants;
import com.brirozo.hk.tool.DatabaseHelper;
import com.brirozo.hk.widget.XListView;
import com.brirozo.server.ReplacementServer;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The Q&A tab (问答). */
@RunWith(RobolectricTestRunner.class)
public class QATest {
	/**
	 * Set anew before each test; tests read its stored questions, comments and newly posted items
	 * to check the screens against.
	 */
	private ReplacementServer server;

	@Before
	public void serve() {
		server = Host.serve();
	}

	@Test
	public void tabListsAnsweredQuestionsNewestFirstLoadsMoreAndKeepsThemForNoNetwork() throws Exception {
		// The tab lists only questions that carry an answer_time. The filter keeps the server's
		// order, so index 0 is expected to be the first row shown.
		List<JSONObject> answered = new ArrayList<JSONObject>();
		for (JSONObject q : server.items("wenda"))
			if (q.has("answer_time"))
				answered.add(q);
		MainActivity main = openTab();
		XListView list = list(main);
		// The first network page holds 10 rows, so waiting for exactly 10 means the first load has
		// finished.
		Host.waitUntil(() -> rows(list) == 10);
		View first = row(list, 0);
		assertEquals(answered.get(0).getString("question_title"), text(first, R.id.title));
		assertEquals(answered.get(0).getString("question"), text(first, R.id.question));
		assertEquals(answered.get(0).getString("answer"), text(first, R.id.answer));
		// answer_time is in seconds, so it is multiplied by 1000 before SimpleDateFormat formats
		// it in the default zone; for example 1420502400 becomes 1420502400000 ms.
		assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(answered.get(0).getLong("answer_time") * 1000),
				text(first, R.id.time));

		// The list's adapter wraps header, rows and footer, so position getCount() - 1 is the
		// footer; clicking it asks for the next page.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();	// the footer
		Host.waitUntil(() -> rows(list) == answered.size());
		// getItem(i + 1) steps past the header at adapter position 0, so item 1 is data row 0.
		for (int i = 0; i < answered.size(); i++)
			assertEquals(answered.get(i).getString("question_title"),
					((QABean) list.getAdapter().getItem(i + 1)).getQuestion_title());

		// No network: the refresh button says so, and the tab opened again shows all the kept rows.
		ConnectivityManager cm = (ConnectivityManager) main.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection at all.
		shadowOf(cm).setActiveNetworkInfo(null);
		main.findViewById(R.id.refresh).performClick();
		assertEquals(main.getString(R.string.no_net), ShadowToast.getTextOfLatestToast());
		// With no network the tab has to fall back to stored rows. A count of answered.size()
		// rather than 10 shows the rows came from storage and not from a fresh page.
		XListView again = list(openTab());	// a page from the network would hold 10
		Host.waitUntil(() -> rows(again) == answered.size());
	}

	@Test
	public void refreshShowsTheNewPageInPlaceOfTheShownOne() {
		MainActivity main = openTab();
		XListView list = list(main);
		// The rows are checked every 50 ms for a full second after the refresh. A moment where the
		// new page is appended to the old one (20 rows) or the list is empty (0) would fail the
		// check.
		Host.waitUntil(() -> rows(list) == 10);
		main.findViewById(R.id.refresh).performClick();
		for (int t = 0; t < 1000; t += 50) {
			Host.run(50);
			assertEquals(10, rows(list));
		}
	}

	@Test
	public void aQuestionWithAnEmptyIdOrTimeKeepsItsOtherFields() throws Exception {
		// ListBean parses the data array into beans of the named class. The item has an empty id
		// and an empty pub_time, and these must not stop title, is_delete and share_url from being
		// set.
		ListBean page = new ListBean("QABean");
		page.fromJson(new JSONObject("{\"code\":200,\"data\":[{\"id\":\"\",\"question_title\":\"社保怎么转移？\","
				+ "\"pub_time\":\"\",\"is_delete\":\"0\",\"share_url\":\"http://news-app.example/wenda/1\"}]}"));
		QABean bean = (QABean) page.getData().get(0);
		assertEquals("社保怎么转移？", bean.getQuestion_title());
		assertEquals("0", bean.getIs_delete());
		assertEquals("http://news-app.example/wenda/1", bean.getShareUrl());
	}

	@Test
	public void collectIconPutsTheQAInFavouritesAndPressingAgainTakesItOut() throws Exception {
		MainActivity main = openTab();
		XListView list = list(main);
		Host.waitUntil(() -> rows(list) == 10);
		// The title is read before collecting so it can be matched against the favourites row.
		String title = text(row(list, 0), R.id.title);
		row(list, 0).findViewById(R.id.collect).performClick();
		assertEquals(main.getString(R.string.shoucang_ok), ShadowToast.getTextOfLatestToast());
		// icon lets the list redraw before it reads the drawable's resource id; comment_hover is
		// the collected look and comment the uncollected one.
		assertEquals(R.drawable.comment_hover, icon(list));
		// favourites walks through settings and Collection again on each call, so the count
		// reflects the database at that moment.
		ListView favourites = favourites(main);
		assertEquals(1, favourites.getAdapter().getCount());
		assertEquals(title, text(favourites.getChildAt(0), R.id.collect_point_title_textview));

		row(list, 0).findViewById(R.id.collect).performClick();
		assertEquals(main.getString(R.string.shoucang_cancel), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.comment, icon(list));
		assertEquals(0, favourites(main).getAdapter().getCount());
	}

	@Test
	public void favouriteDateIsTheDayOfItsGmtMonth() throws Exception {
		// The default zone is JVM-wide, so it is saved here and restored in finally to keep later
		// tests from running in Shanghai time.
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		try {
			MainActivity main = openTab();
			QABean bean = new QABean();
			bean.setId(990001);
			bean.setQuestion_title("月底发布的问题");
			bean.setPub_time(1396296000L);	// 2014-03-31 20:00 GMT, 1 April in Shanghai
			// A collect value set to the current milliseconds marks the bean as collected.
			bean.setCollect(String.valueOf(System.currentTimeMillis()));
			// Writing through the DAO puts the favourite straight into the table the favourites
			// list reads, without passing through the tab.
			OpenHelperManager.getHelper(main, DatabaseHelper.class).getQADao().createOrUpdate(bean);
			ListView favourites = favourites(main);
			// "2014/3/31" requires the date to come from GMT rather than from Shanghai's 1 April,
			// and it shows that month and day are written unpadded.
			assertEquals("2014/3/31", text(favourites.getChildAt(0), R.id.collection_time_textview));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void favouriteRowOpensTheQAInFullWithItsCommentCount() throws Exception {
		MainActivity main = openTab();
		XListView list = list(main);
		Host.waitUntil(() -> rows(list) == 10);
		// Item 1 is the first data row because the header holds position 0, so it is the bean
		// behind row(list, 0).
		QABean bean = (QABean) list.getAdapter().getItem(1);
		row(list, 0).findViewById(R.id.collect).performClick();
		ListView favourites = favourites(main);
		favourites.getChildAt(0).findViewById(R.id.collection_point_ly).performClick();
		// follow builds the detail screen from the intent the favourites row started, which
		// carries the bean.
		QAMoreActivity more = (QAMoreActivity) follow(favourites.getContext());

		assertEquals(bean.getQuestion_title(), text(more.getWindow().getDecorView(), R.id.title));
		assertEquals(bean.getAnswer(), text(more.getWindow().getDecorView(), R.id.answer));
		TextView count = (TextView) more.findViewById(R.id.pinglun_num);
		// The count view only becomes visible once the comments have come back from the server.
		Host.waitUntil(() -> count.getVisibility() == View.VISIBLE);
		// On the server, comments are keyed by "qa" followed by the question id.
		assertEquals(String.valueOf(server.comments("qa" + bean.getId()).size()), count.getText().toString());
	}

	@Test
	public void commentBoxCancelHidesTheKeyboard() {
		QABean bean = new QABean();
		bean.setId(1);
		bean.setQuestion_title("问题");
		bean.setAnswer_time("1420502400");
		// The bean goes in as an extra under Constants.app_name, the key from which the detail
		// screen reads its item.
		QAMoreActivity more = Robolectric.buildActivity(QAMoreActivity.class,
				new Intent().putExtra(Constants.app_name, bean)).setup().get();
		// Clicking the comment field opens the comment dialog and shows the keyboard; Host.run
		// lets the posted work run before the check.
		more.findViewById(R.id.qa_more_edittext).performClick();
		Host.run(100);
		InputMethodManager imm = (InputMethodManager) more.getSystemService(Context.INPUT_METHOD_SERVICE);
		assertTrue(shadowOf(imm).isSoftInputVisible());
		// The latest alert dialog is the comment box, and its cancel button has to hide the
		// keyboard again.
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.cancel).performClick();
		assertFalse(shadowOf(imm).isSoftInputVisible());
	}

	@Test
	public void questionScreensGiveBackTheDatabaseHelperTheyTake() throws Exception {
		// The test takes its own hold first, so the count never drops to zero and ormlite does not
		// close the helper during the test.
		OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);	// the test's own hold
		int held = helpers();
		QABean bean = new QABean();
		bean.setAnswer_time("1420502400");
		// A detail screen taken from create through destroy has to leave the count where it was,
		// with every getHelper matched by a release.
		Robolectric.buildActivity(QAMoreActivity.class, new Intent().putExtra(Constants.app_name, bean)).setup().destroy();
		assertEquals(held, helpers());

		// A bare FragmentActivity hosts the favourites fragment so its hold can be measured on its
		// own.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		Fragment fragment = new QaCollectionFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// executePendingTransactions runs the commit at once so the count can be read straight
		// after it.
		host.getSupportFragmentManager().executePendingTransactions();
		// While the fragment is attached it adds exactly one hold.
		assertEquals(held + 1, helpers());
		host.getSupportFragmentManager().beginTransaction().remove(fragment).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		assertEquals(held, helpers());
	}

	@Test
	public void askButtonPostsTheChineseQuestionAsTypedAndASecondWithin15MinutesIsRefused() throws Exception {
		MainActivity main = openTab();
		// The list's parent is the tab layout, and the ask button sits in that layout's second
		// child.
		ViewGroup tab = (ViewGroup) list(main).getParent();
		tab.getChildAt(1).findViewById(R.id.ask_btn).performClick();
		QASubmitAcitivity ask = (QASubmitAcitivity) follow(main);
		// The count is taken before posting; the new question is expected at index 0 of the
		// server's items.
		int held = server.items("wenda").size();
		String title = "公积金贷款能提前还吗？", detail = "去年买房用了公积金贷款，现在想提前还一部分，要去哪里办？";
		type(ask, title, detail);
		ask.findViewById(R.id.submit_btn).performClick();
		// The ask screen finishes when the post succeeds, and waitUntil keeps the looper running
		// until it does.
		Host.waitUntil(ask::isFinishing);
		assertEquals(ask.getString(R.string.ask_success), ShadowToast.getTextOfLatestToast());
		JSONObject question = server.items("wenda").get(0);
		assertEquals(held + 1, server.items("wenda").size());
		assertEquals(title, question.getString("question_title"));
		assertEquals(detail, question.getString("question"));

		// This second screen is built straight after the first post, so it falls inside the
		// 15-minute window. It has to refuse the post, stay open and send nothing.
		QASubmitAcitivity second = Robolectric.buildActivity(QASubmitAcitivity.class).setup().get();
		type(second, "还想再问一个", "再问一个问题");
		second.findViewById(R.id.submit_btn).performClick();
		// Running the looper for 300 ms gives any request time to arrive, so an unchanged item
		// count shows none was sent.
		Host.run(300);
		assertEquals(second.getString(R.string.time_not_over), ShadowToast.getTextOfLatestToast());
		assertFalse(second.isFinishing());
		assertEquals(held + 1, server.items("wenda").size());
	}

	@Test
	public void anEmptyTitleOrDetailIsRefused() throws Exception {
		int held = server.items("wenda").size();
		QASubmitAcitivity ask = Robolectric.buildActivity(QASubmitAcitivity.class).setup().get();
		// The empty title is tried first and the empty detail second, and each one has its own
		// toast.
		type(ask, "", "只有详情");
		ask.findViewById(R.id.submit_btn).performClick();
		assertEquals(ask.getString(R.string.title_cannot_null), ShadowToast.getTextOfLatestToast());
		type(ask, "只有标题", "");
		ask.findViewById(R.id.submit_btn).performClick();
		assertEquals(ask.getString(R.string.question_cannot_null), ShadowToast.getTextOfLatestToast());
		Host.run(300);
		assertFalse(ask.isFinishing());
		assertEquals(held, server.items("wenda").size());
	}

	@Test
	public void leavingWithTextKeepsADraftUntilItIsAskedOrDropped() {
		QASubmitAcitivity ask = Robolectric.buildActivity(QASubmitAcitivity.class).setup().get();
		type(ask, "草稿标题", "草稿详情");
		// The positive button on the leave dialog keeps the draft, so the next ask screen opens
		// already filled in.
		leave(ask, AlertDialog.BUTTON_POSITIVE);
		QASubmitAcitivity next = Robolectric.buildActivity(QASubmitAcitivity.class).setup().get();
		assertEquals("草稿标题", text(next.getWindow().getDecorView(), R.id.question));
		assertEquals("草稿详情", text(next.getWindow().getDecorView(), R.id.detail));
		// Posting the draft has to clear it, so a screen built afterwards starts empty.
		next.findViewById(R.id.submit_btn).performClick();
		Host.waitUntil(next::isFinishing);
		assertEquals("", text(Robolectric.buildActivity(QASubmitAcitivity.class).setup().get()
				.getWindow().getDecorView(), R.id.question));

		QASubmitAcitivity dropped = Robolectric.buildActivity(QASubmitAcitivity.class).setup().get();
		type(dropped, "不要了", "不要了");
		// The negative button drops the draft, so both fields of the next screen are empty.
		leave(dropped, AlertDialog.BUTTON_NEGATIVE);
		QASubmitAcitivity last = Robolectric.buildActivity(QASubmitAcitivity.class).setup().get();
		assertEquals("", text(last.getWindow().getDecorView(), R.id.question));
		assertEquals("", text(last.getWindow().getDecorView(), R.id.detail));
	}

	@Test
	public void withNothingTypedOnlyTheBackKeyClosesTheAskScreen() {
		QASubmitAcitivity ask = Robolectric.buildActivity(QASubmitAcitivity.class).setup().get();
		// Volume and menu keys must leave the screen open. With nothing typed, back closes it at
		// once without a draft dialog.
		for (int key : new int[] { KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_MENU })
			ask.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
		assertFalse(ask.isFinishing());
		ask.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ask.isFinishing());
	}

	/** How many holds ormlite counts on the database helper. */
	private static int helpers() throws Exception {
		// instanceCount is ormlite's private static count of getHelper calls not yet released;
		// getInt(null) reads it because the field is static.
		Field count = OpenHelperManager.class.getDeclaredField("instanceCount");
		count.setAccessible(true);
		return count.getInt(null);
	}

	/** Opens the main screen on the Q&A tab. */
	private static MainActivity openTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Host.run(100) lets the tab switch and the pager settle before the list is looked up.
		main.findViewById(R.id.button3).performClick();
		Host.run(100);
		return main;
	}

	private static XListView list(MainActivity main) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		// Pager index 2 is the Q&A page; contact_list is its XListView.
		QAFragment qa = (QAFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(2);
		return (XListView) qa.getView().findViewById(R.id.contact_list);
	}

	private static int rows(ListView list) {
		// Unwrapping the HeaderViewListAdapter leaves out the header and footer. With one header,
		// 10 rows and a footer, getCount is 12, but rows returns 10.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static View row(XListView list, int i) {
		// getChildAt indexes only the visible children, so data index i is shifted by the header
		// count and by the first visible position; with one header and position 0 visible, row 0
		// is child 1.
		return list.getChildAt(i + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	/** The first row's collect icon, once the list has drawn it again. */
	private static int icon(XListView list) {
		Host.run(100);
		// getCreatedFromResId gives the resource id the drawable was loaded from, so it can be
		// compared with R.drawable constants.
		return shadowOf(((ImageView) row(list, 0).findViewById(R.id.collect)).getDrawable()).getCreatedFromResId();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Settings → favourites → the Q&A tab's list. */
	private static ListView favourites(MainActivity main) {
		// Each call builds fresh settings and Collection activities, so the list shows the
		// database as it is at call time.
		main.findViewById(R.id.setting).performClick();
		Activity settings = follow(main);
		settings.findViewById(R.id.collection_lay).performClick();
		Collection collection = (Collection) follow(settings);
		collection.findViewById(R.id.collection_qa_button).performClick();
		Host.run(100);
		ViewPager pager = (ViewPager) collection.findViewById(R.id.collection_viewpager);
		// Index 2 of the Collection pager is the Q&A tab, the one the button above selects.
		QaCollectionFragment qa = (QaCollectionFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(2);
		return (ListView) qa.getView().findViewById(R.id.collection_listview);
	}

	/** Builds the activity that the given one started last. */
	private static Activity follow(Context from) {
		// getNextStartedActivity consumes the intent, so each started screen is followed only
		// once.
		Intent next = shadowOf((Activity) from).getNextStartedActivity();
		try {
			// The class name comes from the intent's component, and the intent is passed to the
			// built activity so its extras arrive.
			return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static void type(Activity ask, String question, String detail) {
		((TextView) ask.findViewById(R.id.question)).setText(question);
		((TextView) ask.findViewById(R.id.detail)).setText(detail);
	}

	/** The title bar's back, then the draft dialog's button. */
	private static void leave(Activity ask, int button) {
		// The back button opens the draft dialog only when there is text; button picks keep or
		// drop, and the screen must then finish.
		ask.findViewById(R.id.back).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		Host.run(100);
		assertTrue(ask.isFinishing());
	}
}
