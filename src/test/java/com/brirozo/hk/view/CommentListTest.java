/*
 * Robolectric tests of the comment features: a thread's list with hot comments before new ones,
 * posting from the viewpoint pager, article, Q&A and list boxes, replies, likes, paging more
 * comments and replies, copying, and the box's checks. Each test first logs in a user through
 * LoginActivity against the replacement server, then compares what the screens show with what the
 * server holds. The helpers build each screen from the intent the previous one started, post text
 * through the dialog box and wait for the resulting toast, and read a list's rows as "hot:",
 * "new:" or "end" strings. say() makes every text unique, so only tests that post a text twice
 * meet the same_content refusal.
 */
package com.brirozo.hk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brirozo.hk.Host;
import com.brirozo.hk.R;
import com.brirozo.hk.bean.CommentBean;
import com.brirozo.hk.bean.PointBean;
import com.brirozo.hk.bean.QABean;
import com.brirozo.hk.tool.Constants;
import com.brirozo.hk.tool.Tool;
import com.brirozo.protocol.BaseBean;
import com.brirozo.server.ReplacementServer;

import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Comments on viewpoints, articles and Q&A: read, post, reply, like, load more, copy, location. */
@RunWith(RobolectricTestRunner.class)
public class CommentListTest {
	/**
	 * Static so texts stay unique across all tests in one JVM, where the server and what it holds
	 * outlive each test.
	 */
	private static int said;
	private ReplacementServer server;
	/**
	 * The toast count taken just before send, so post() can wait for a toast newer than any
	 * earlier one.
	 */
	private int toasts;

	@Before
	public void logIn() {
		server = Host.serve();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username_edittext)).setText("13800000000");
		((EditText) login.findViewById(R.id.password_edittext)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		Host.waitUntil(login::isFinishing);
	}

	@Test
	public void pointPageCommentCarriesTheFixAndShowsAfterTheHotOnesInItsList() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A network-provider fix is fed to LocationManager; waiting until Tool's statics hold it
		// means the comment posted below carries it as coord "31.2,121.5".
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(31.2);
		fix.setLongitude(121.5);
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		Host.waitUntil(() -> Tool.mLatitude == 31.2 && Tool.mLongitude == 121.5);	// the fix reached MainActivity
		JSONObject point = server.items("points").get(0);	// the page that shows first
		String sourceid = "point" + point.getInt("id");
		ViewGroup pager = main.findViewById(R.id.pager);
		// The pager's pages exist only after its data loads, so the page is found by its content
		// text once it appears.
		Host.waitUntil(() -> page(pager, point.optString("content")) != null);
		View page = page(pager, point.optString("content"));

		String text = say("校园足球，从娃娃抓起");
		assertEquals(string(R.string.comment_success), post(page.findViewById(R.id.write_comment), text));
		// The server lists the newest comment first, so the one just posted is at index 0 and the
		// seeded, liked one is last.
		JSONObject held = server.comments(sourceid).get(0);
		assertEquals(text, held.getString("content"));
		assertEquals("31.2,121.5", held.getString("coord"));

		CommentList list = open(main, page.findViewById(R.id.open_comment_list));
		assertEquals(sourceid, list.getIntent().getStringExtra("sourceid"));
		Host.waitUntil(() -> rows(list).contains("new:" + text));
		List<String> rows = rows(list);
		// Counts the leading hot rows; the row right after them must be the comment just posted,
		// since new comments are listed newest first.
		int firstNew = 0;
		while (rows.get(firstNew).startsWith("hot:"))
			firstNew++;
		assertTrue(firstNew > 0);	// the seeded thread has a liked comment: hot ones first, then the newest
		assertEquals("new:" + text, rows.get(firstNew));
		View mine = row(list, "new:" + text);
		assertEquals("小明", shown(mine, R.id.head_name));
		// A comment posted moments ago shows the one-minute relative time and no likes yet.
		assertEquals("1分钟前", shown(mine, R.id.head_time));
		assertEquals("0", shown(mine, R.id.zan_title));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.head_image).getVisibility());
		JSONObject hot = server.comments(sourceid).get(server.comments(sourceid).size() - 1);	// seeded, liked, with a reply
		assertEquals(hot.getString("n_active"), shown(row(list, "hot:" + hot.getString("content")), R.id.zan_title));
		// A hot row has no reply list, which is what rows() keys on, so the seeded comment's reply
		// is checked on its new row.
		assertTrue(replies(row(list, "new:" + hot.getString("content"))).contains("同意"));
		assertEquals(View.VISIBLE, row(list, "new:我有不同看法。").findViewById(R.id.head_image_circle).getVisibility());
		// The count label must come to match the server's total for the thread.
		Host.waitUntil(() -> String.valueOf(server.comments(sourceid).size()).equals(shown(list, R.id.pinglun_num)));
	}

	@Test
	public void articleBoxPostsAndCountsAndPointDetailsCountOpensItsThread() throws Exception {
		CommentMoreActivity article = detail(CommentMoreActivity.class, new CommentBean(), "pinglun", "2");
		// count() waits until the screen shows the server's count, so before + 1 can be checked
		// right after the post's toast.
		int before = count(article, "comment2");
		String text = say("教育公平要从起点抓起");
		assertEquals(string(R.string.comment_success), post(article.findViewById(R.id.qa_more_edittext), text));
		assertEquals(String.valueOf(before + 1), shown(article, R.id.pinglun_num));
		assertEquals(text, server.comments("comment2").get(0).getString("content"));
		CommentList list = open(article, article.findViewById(R.id.pinglun_num));
		assertEquals("comment2", list.getIntent().getStringExtra("sourceid"));
		Host.waitUntil(() -> rows(list).contains("new:" + text));

		PointMoreActivity point = detail(PointMoreActivity.class, new PointBean(), "points", "6");
		int held = count(point, "point6");
		// The list must be opened with the point's thread id and the count the detail screen
		// showed in the commentnum extra.
		Intent opened = open(point, point.findViewById(R.id.pinglun_num)).getIntent();
		assertEquals("point6", opened.getStringExtra("sourceid"));
		assertEquals(String.valueOf(held), opened.getStringExtra("commentnum"));
	}

	@Test
	public void qaWithoutCommentsShowsNoneThenItsListPagesOnScrollToTheFooter() throws Exception {
		QAMoreActivity qa = detail(QAMoreActivity.class, new QABean(), "wenda", "9");
		assertEquals(0, count(qa, "qa9"));
		// The shafa button is offered while the thread has no comments; the list it opens shows
		// only the empty placeholder.
		CommentList empty = open(qa, qa.findViewById(R.id.shafa));
		// A fixed wait, since no row is expected to appear.
		Host.run(300);
		assertEquals(View.VISIBLE, empty.findViewById(R.id.text_none_imageview).getVisibility());
		assertEquals(1, rows(empty).size());	// the empty placeholder

		String first = say("医保异地能用，好消息");
		assertEquals(string(R.string.comment_success), post(qa.findViewById(R.id.qa_more_edittext), first));
		assertEquals("1", shown(qa, R.id.pinglun_num));
		// Posted from the empty list's own box; with the one from the Q&A screen that makes 11,
		// one more than a page.
		for (int i = 0; i < 10; i++)
			assertEquals(string(R.string.comment_success), post(empty.findViewById(R.id.qa_more_edittext), say("楼上说得对")));
		assertEquals(11, server.comments("qa9").size());

		CommentList list = open(qa, qa.findViewById(R.id.pinglun_num));
		// The first page holds 10 comments, newest first, so the comment posted first is left for
		// the second page.
		Host.waitUntil(() -> rows(list).size() == 10);
		assertEquals("new:" + server.comments("qa9").get(0).getString("content"), rows(list).get(0));
		Host.run(200);
		((MyScrollView) list.findViewById(R.id.myscrollview)).scrollTo(0, Integer.MAX_VALUE >> 2);
		Host.waitUntil(() -> rows(list).size() == 12);
		assertEquals("new:" + first, rows(list).get(10));
		assertEquals("end", rows(list).get(11));
	}

	@Test
	public void replyLikeMoreRepliesAndCopyOnAComment() throws Exception {
		CommentMoreActivity article = detail(CommentMoreActivity.class, new CommentBean(), "pinglun", "4");
		count(article, "comment4");
		String comment = say("雾霾治理，人人有责");
		assertEquals(string(R.string.comment_success), post(article.findViewById(R.id.qa_more_edittext), comment));
		String cid = server.comments("comment4").get(0).getString("_id");
		CommentList list = open(article, article.findViewById(R.id.pinglun_num));
		Host.waitUntil(() -> rows(list).contains("new:" + comment));
		View row = row(list, "new:" + comment);
		List<String> sent = new ArrayList<>();
		for (int i = 0; i < 6; i++) {	// each reply shows at once, newest on top
			sent.add(0, say("同意楼主"));
			// sent is kept newest first, the order the row's reply list shows, so the two lists
			// can be compared directly.
			assertEquals(string(R.string.comment_success), post(popup(row, R.id.hf_imageview), sent.get(0)));
			Host.waitUntil(() -> sent.equals(replies(row)));
		}
		assertEquals(sent.get(0), server.replies(cid).get(0).getString("content"));
		assertEquals("小明", server.replies(cid).get(0).getString("at_uname"));
		// Sending the newest reply's text again is refused with same_content.
		assertEquals(string(R.string.same_content), post(popup(row, R.id.hf_imageview), sent.get(0)));

		row.findViewById(R.id.zan_image).performClick();
		// The like must show as 1 on the row and reach the server as n_active 1.
		Host.waitUntil(() -> "1".equals(shown(row, R.id.zan_title)) && server.comments("comment4").get(0).optInt("n_active") == 1);

		CommentList again = open(article, article.findViewById(R.id.pinglun_num));	// now it is a hot comment too
		Host.waitUntil(() -> rows(again).contains("new:" + comment) && rows(again).contains("hot:" + comment));
		View reloaded = row(again, "new:" + comment);
		// A freshly loaded row shows only the five newest of the six replies; tapping the reply
		// list's footer must bring the sixth.
		assertEquals(sent.subList(0, 5), replies(reloaded));
		ListView replyList = reloaded.findViewById(R.id.reply_list);
		((View) replyList.findViewById(R.id.xlistview_footer_content).getParent()).performClick();
		Host.waitUntil(() -> sent.equals(replies(reloaded)));

		popup(reloaded, R.id.fz_imageview).performClick();
		assertEquals(comment, clipboard());
		replyList.performItemClick(replyList.getChildAt(2), 2, 2);	// child 0 is the list's header
		// The reply's popup copies that reply's text; child 2 is the second reply, sent.get(1).
		latestPopup().findViewById(R.id.fz_reply_imageview).performClick();
		assertEquals(sent.get(1), clipboard());

		String hotReply = say("热评也能回");	// HotPostFragment's reply goes through CommentList
		assertEquals(string(R.string.comment_success), post(popup(row(again, "hot:" + comment), R.id.hf_imageview), hotReply));
		// The hot row's reply goes to the same comment id, so on the server it becomes that
		// comment's newest reply.
		assertEquals(hotReply, server.replies(cid).get(0).getString("content"));
		CommentList last = open(article, article.findViewById(R.id.pinglun_num));
		// A newly opened list must show that reply at the top of the comment's replies.
		Host.waitUntil(() -> rows(last).contains("new:" + comment) && replies(row(last, "new:" + comment)).get(0).equals(hotReply));
	}

	@Test
	public void commentBoxAnswersEachCheckWithItsMessage() throws Exception {
		CommentMoreActivity article = detail(CommentMoreActivity.class, new CommentBean(), "pinglun", "5");
		CommentList list = open(article, article.findViewById(R.id.shafa));
		View box = list.findViewById(R.id.qa_more_edittext);
		// The box's checks in order: empty text, one character, 501 characters, a valid text, the
		// same text again, then text with review words and with banned words.
		assertEquals(string(R.string.not_null), post(box, ""));
		assertEquals(string(R.string.atleast_tow_char), post(box, "好"));
		assertEquals(string(R.string.no_more_max_textsize), post(box, "长".repeat(501)));
		String text = say("医改要再出发");
		assertEquals(string(R.string.comment_success), post(box, text));
		assertEquals(string(R.string.same_content), post(box, text));
		assertEquals(string(R.string.examine_word), post(box, say("听说有内幕")));	// the server's review words
		assertEquals(string(R.string.content_banner), post(box, say("来赌博吧")));	// and its banned ones

		prefs().edit().putString("token", "0123456789abcdef").commit();	// a token the server never issued
		assertEquals(string(R.string.invalid_user_relogin), post(box, say("换个说法")));
		// The invalid-token answer must also send the user to LoginActivity.
		assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		// With the preferences cleared, sending from the box starts LoginActivity instead, and the
		// server's newest comment is still the one valid post.
		prefs().edit().clear().commit();	// logged out
		CommentList loggedOut = open(article, article.findViewById(R.id.shafa));
		type(loggedOut.findViewById(R.id.qa_more_edittext), say("没登录也想说"));
		assertEquals(LoginActivity.class.getName(), shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());
		assertEquals(text, server.comments("comment5").get(0).getString("content"));
	}

	@Test
	public void cancelClosesTheBoxAndHidesTheKeyboardInTheArticleAndInTheList() throws Exception {
		CommentMoreActivity article = detail(CommentMoreActivity.class, new CommentBean(), "pinglun", "6");
		CommentList list = open(article, article.findViewById(R.id.shafa));
		// Each of the two boxes must show the soft keyboard when opened, and cancel must both
		// close the box and hide the keyboard.
		InputMethodManager keyboard = (InputMethodManager) article.getSystemService(Context.INPUT_METHOD_SERVICE);
		for (View opener : new View[] { article.findViewById(R.id.qa_more_edittext), list.findViewById(R.id.qa_more_edittext) }) {
			opener.performClick();
			Host.run(100);
			assertTrue(shadowOf(keyboard).isSoftInputVisible());
			Dialog box = ShadowDialog.getLatestDialog();
			box.findViewById(R.id.cancel).performClick();
			assertFalse(box.isShowing());
			assertFalse(shadowOf(keyboard).isSoftInputVisible());
		}
	}

	@Test
	public void loadingHintGoesWhenTheNextPageHasNoComments() throws Exception {
		// Ten comments fill exactly one page, so the scroll asks for a second page that comes back
		// empty.
		for (int i = 0; i < 10; i++)	// one full page
			comment("comment9101", say("油价又要涨了"));
		CommentList list = list("comment9101");
		Host.waitUntil(() -> rows(list).size() == 10);
		Host.run(200);
		((MyScrollView) list.findViewById(R.id.myscrollview)).scrollTo(0, Integer.MAX_VALUE >> 2);
		// The loading hint shows right after the scroll, before the empty page arrives, and must
		// be gone once the end footer appears.
		assertEquals(View.VISIBLE, list.findViewById(R.id.comment_toast).getVisibility());
		Host.waitUntil(() -> rows(list).contains("end"));
		assertEquals(View.GONE, list.findViewById(R.id.comment_toast).getVisibility());
	}

	@Test
	public void moreRepliesComeAgainAfterADroppedConnectionAndNoneIsSkippedAfterAPostedReply() throws Exception {
		String text = say("菜价稳住了");
		String cid = comment("comment9102", text);
		// Twelve replies, so the row shows 5 at first, then 10, then all 12 as the footer is
		// tapped.
		for (int i = 0; i < 12; i++)
			reply("comment9102", cid, say("说得好"));
		CommentList list = list("comment9102");
		Host.waitUntil(() -> rows(list).contains("new:" + text));
		View row = row(list, "new:" + text);
		ListView replyList = row.findViewById(R.id.reply_list);
		View footer = (View) replyList.findViewById(R.id.xlistview_footer_content).getParent();
		View loading = replyList.findViewById(R.id.xlistview_footer_progressbar);
		Host.waitUntil(() -> replies(row).size() == 5);
		// The click's request fails through the closed proxy port; finally restores direct
		// connections even if the click throws.
		connection(false);
		try {
			footer.performClick();
			Host.run(500);
		} finally {
			connection(true);
		}
		// The failed load must hide the progress bar again, so the next tap on the footer retries
		// and gets the next five.
		assertEquals(View.INVISIBLE, loading.getVisibility());
		footer.performClick();
		Host.waitUntil(() -> replies(row).size() == 10);

		String mine = say("再补一句");
		// Posting a reply puts it on top; the next footer page must still bring the remaining
		// older replies with none skipped or repeated, so the row ends equal to the server's list.
		assertEquals(string(R.string.comment_success), post(popup(row, R.id.hf_imageview), mine));
		footer.performClick();
		// At least 13: the 12 replies sent earlier plus the one just posted.
		Host.waitUntil(() -> loading.getVisibility() != View.VISIBLE && replies(row).size() >= 13);
		List<String> held = new ArrayList<>();
		for (JSONObject reply : server.replies(cid))
			held.add(reply.getString("content"));
		assertEquals(held, replies(row));
	}

	@Test
	public void replyAnsweredAfterTheListIsClosedIsKeptWithoutACrash() throws Exception {
		String text = say("地铁要延长了");
		String cid = comment("comment9103", text);
		// The controller is kept so the list can be destroyed while the reply is still being sent.
		ActivityController<CommentList> controller = Robolectric.buildActivity(CommentList.class, intent("comment9103")).setup();
		Host.waitUntil(() -> rows(controller.get()).contains("new:" + text));
		popup(row(controller.get(), "new:" + text), R.id.hf_imageview).performClick();
		Host.run(100);
		Dialog box = ShadowDialog.getLatestDialog();
		String reply = say("终于等到了");
		((EditText) box.findViewById(R.id.content_edittext)).setText(reply);
		box.findViewById(R.id.ok).performClick();
		// The screen is torn down right after send; the reply must still reach the server, and the
		// extra run lets the late answer be handled without a crash.
		controller.pause().stop().destroy();
		Host.waitUntil(() -> !server.replies(cid).isEmpty());
		Host.run(300);
		assertEquals(reply, server.replies(cid).get(0).getString("content"));
	}

	// ---- helpers ----

	private static String say(String s) {
		// ++said increments first, so the first text ends with （1）, and no two texts in one JVM
		// are the same.
		return s + "（" + ++said + "）";
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	private static String clipboard() {
		return ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
				.getPrimaryClip().getItemAt(0).getText().toString();
	}

	/** A comment by the signed-in user, sent as another of their clients would send it; returns its id. */
	private String comment(String sourceid, String text) throws Exception {
		// The content is URL-encoded as UTF-8 so the Chinese text survives the query string; index
		// 0 is then the comment just added.
		discuss("a=comment&m=addnew&sourceid=" + sourceid + "&content=" + URLEncoder.encode(text, "UTF-8"));
		return server.comments(sourceid).get(0).getString("_id");
	}

	private void reply(String sourceid, String cid, String text) throws Exception {
		// A reply is the same comment request with the parent's cid and an at_uname of 小明 added.
		discuss("a=comment&m=addnew&sourceid=" + sourceid + "&cid=" + cid + "&at_uname=" + URLEncoder.encode("小明", "UTF-8")
				+ "&content=" + URLEncoder.encode(text, "UTF-8"));
	}

	private static void discuss(String query) throws Exception {
		String auth = "&uid=" + prefs().getString("uid", "") + "&token=" + prefs().getString("token", "");
		// The body is read in full so the request has completed before the caller looks at the
		// server.
		try (InputStream in = new URL("http://discuss.example/api?" + query + auth).openStream()) {
			in.readAllBytes();
		}
	}

	private static Intent intent(String sourceid) {
		return new Intent().putExtra("sourceid", sourceid).putExtra("title", "文章").putExtra("source", "comment")
				.putExtra("sourceurl", "http://news.example/s/" + sourceid).putExtra("sourcetitle", "文章");
	}

	/** The comment list of a thread, opened as a detail screen opens it when the count is not known yet. */
	private static CommentList list(String sourceid) {
		return Robolectric.buildActivity(CommentList.class, intent(sourceid)).setup().get();
	}

	/** The app's outgoing connections fail (through a closed SOCKS port) while Android still reports a network. */
	private static void connection(boolean on) {
		// These properties are JVM-wide and apply to sockets opened afterwards, so clearing them
		// brings back direct connections.
		if (on) {
			System.clearProperty("socksProxyHost");
			System.clearProperty("socksProxyPort");
		} else {
			System.setProperty("socksProxyHost", "127.0.0.1");
			System.setProperty("socksProxyPort", "9");
		}
	}

	/** A detail screen opened as the favourites open it: with the item's bean, parsed from the server's item. */
	private <T extends Activity> T detail(Class<T> screen, BaseBean bean, String kind, String id) {
		bean.fromJson(server.item(kind, id));
		// The bean travels as a Serializable extra under the key Constants.app_name, which is
		// where the detail screens read it.
		return Robolectric.buildActivity(screen, new Intent().putExtra(Constants.app_name, (Serializable) bean)).setup().get();
	}

	/** Waits until a detail screen shows the count of comments the server holds for its thread. */
	private int count(Activity detail, String sourceid) {
		String held = String.valueOf(server.comments(sourceid).size());
		Host.waitUntil(() -> held.equals(shown(detail, R.id.pinglun_num)));
		// Returned as an int so callers can compare later counts with it.
		return Integer.parseInt(held);
	}

	/** Taps the view and opens the CommentList it starts. */
	private static CommentList open(Activity from, View button) {
		button.performClick();
		// getNextStartedActivity removes the intent it returns, so each call sees only what the
		// click just started.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(CommentList.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(CommentList.class, next).setup().get();
	}

	/** Opens a comment box with the view, types the text and taps send. */
	private void type(View opener, String text) {
		opener.performClick();
		Dialog box = ShadowDialog.getLatestDialog();
		((EditText) box.findViewById(R.id.content_edittext)).setText(text);
		// Taken before send so a toast shown earlier is not mistaken for this post's answer.
		toasts = ShadowToast.shownToastCount();
		box.findViewById(R.id.ok).performClick();
	}

	/** Posts the text through the box the view opens; returns the message it ends with. */
	private String post(View opener, String text) {
		type(opener, text);
		Host.waitUntil(() -> ShadowToast.shownToastCount() > toasts);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Taps a comment's text, which shows its popup, and returns the popup's action. */
	private static View popup(View row, int action) {
		row.findViewById(R.id.comment_lay_view).performClick();
		// The popup is not among the row's views, so it is found as the application's latest popup
		// window.
		return latestPopup().findViewById(action);
	}

	private static View latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** The point page (in the pager) that shows this content. */
	private static View page(ViewGroup pager, String content) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			TextView text = pager.getChildAt(i).findViewById(R.id.point_content);
			// Pages without a point_content view, or with other text, are skipped; null means the
			// wanted page does not exist yet.
			if (text != null && text.getText().toString().equals(content))
				return pager.getChildAt(i);
		}
		return null;
	}

	/** A comment list's rows, top down: "hot:" or "new:" and the comment's text, or "end" for the footer. */
	private static List<String> rows(Activity list) {
		ViewGroup main = list.findViewById(R.id.main);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < main.getChildCount(); i++) {
			View row = main.getChildAt(i);
			TextView content = row.findViewById(R.id.content);
			// A child without a content view is the footer; a row with a reply list is a latest
			// comment and one without is a hot comment.
			rows.add(content == null ? "end" : (row.findViewById(R.id.reply_list) == null ? "hot:" : "new:") + content.getText());
		}
		return rows;
	}

	private static View row(Activity list, String shown) {
		// indexOf gives -1 for text not shown, and getChildAt(-1) then returns null.
		return ((ViewGroup) list.findViewById(R.id.main)).getChildAt(rows(list).indexOf(shown));
	}

	/** The replies shown under a latest comment, top down. */
	private static List<String> replies(View row) {
		ListView list = row.findViewById(R.id.reply_list);
		List<String> replies = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView content = list.getChildAt(i).findViewById(R.id.repley_content);
			// Children without reply text, such as the list's header and footer, are skipped.
			if (content != null)
				replies.add(content.getText().toString());
		}
		return replies;
	}

	private static String shown(Activity screen, int id) {
		return shown(screen.getWindow().getDecorView(), id);
	}

	private static String shown(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
