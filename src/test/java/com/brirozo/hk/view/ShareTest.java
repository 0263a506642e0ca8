/*
 * Drives the app's share flows under Robolectric against a server started before each test: the
 * share grid dialog, ShareActivity's editor with its 140-character counter, the popups of comment
 * lists, and the settings rows that bind and unbind accounts. A test reaches the share screen
 * through pick, which taps a grid cell, takes the Intent the source activity started, and builds
 * ShareActivity from it; send then presses OK and expects a toast and a finishing screen. Tests
 * that need comments first post them, log in and like through discuss, an HTTP client of the same
 * server. offline() takes away the active network so the app's network checks fail.
 */
package com.brirozo.hk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brirozo.hk.Host;
import com.brirozo.hk.R;
import com.brirozo.hk.adapter.ShareAdapter;
import com.brirozo.hk.bean.PointBean;
import com.brirozo.hk.tool.Constants;
import com.brirozo.hk.tool.ShareAbout;
import com.brirozo.server.ReplacementServer;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	private ReplacementServer server;

	@Before
	public void serve() {
		// Kept so tests can read the data the app will show (items, comments) and build their
		// expected values from it.
		server = Host.serve();
	}

	/** A viewpoint page shares to Sina Weibo, a long hot comment to Tencent Weibo. */
	@Test
	public void sharesAViewpointPageAndAHotCommentThroughWeibo() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The button may not exist right after setup, so the test waits for it before looking it
		// up.
		Host.waitUntil(() -> main.findViewById(R.id.share) != null);
		View page = main.findViewById(R.id.share);
		// Climbs from the share button to the first ancestor that also holds point_content, so the
		// text read below belongs to the same page as the button that gets clicked.
		while (page.findViewById(R.id.point_content) == null) {
			page = (View) page.getParent();
		}
		String content = ((TextView) page.findViewById(R.id.point_content)).getText().toString();
		// The expected link is the share_url of the point whose content equals the shown text;
		// with no match it stays "", and with several matches the last one wins.
		String url = "";
		for (JSONObject point : server.items("points")) {
			url = point.getString("content").equals(content) ? point.getString("share_url") : url;
		}
		page.findViewById(R.id.share).performClick();
		ShareActivity share = pick(main, 0);
		assertEquals("分享至新浪微博", text(share, R.id.share_title));
		assertEquals(content + url, edit(share).getText().toString());
		// The counter shows the characters left: a 100-character text gives "40".
		assertEquals(String.valueOf(140 - edit(share).length()), text(share, R.id.share_text));
		send(share);

		// someone's long comment on an article, liked once, is a hot comment of its thread
		JSONObject login = discuss("a=userinfo&m=appLogin&username=xiaoming&password=123456").getJSONObject("data");
		// Two characters plus ten repeated fourteen times makes 142 characters, more than the 140
		// a share allows, so the check below tests only how the text starts.
		String comment = "长评" + "一二三四五六七八九十".repeat(14);
		discuss("a=comment&m=addnew&sourceid=comment9014&uid=" + login.getString("uid") + "&token="
				+ login.getString("auth_token") + "&content=" + URLEncoder.encode(comment, "UTF-8"));
		// Liking the first comment of that source is what makes it a hot comment of the list.
		discuss("a=comment&m=dig&cid=" + server.comments("comment9014").get(0).getString("_id"));
		CommentList list = Robolectric.buildActivity(CommentList.class, new Intent()
				.putExtra("sourceid", "comment9014").putExtra("title", "文章").putExtra("commentnum", "1")
				.putExtra("source", "comment").putExtra("sourceurl", "http://news.example/s/comment9014")
				.putExtra("sourcetitle", "文章")).setup().get();
		Host.waitUntil(() -> list.findViewById(R.id.comment_lay_view) != null);
		// Tapping a comment row opens a popup window; its fx_imageview is the share button, and it
		// opens the share grid that pick taps.
		list.findViewById(R.id.comment_lay_view).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.fx_imageview).performClick();
		share = pick(list, 1);
		assertEquals("分享至腾讯微博", text(share, R.id.share_title));
		assertTrue(edit(share).getText().toString().startsWith("[文章]精彩评论：“长评一二三"));
		send(share);
	}

	/** The share screen refuses text over 140 characters, empty text, and sharing offline. */
	@Test
	public void shareScreenRefusesTooLongOrEmptyTextAndNoNetwork() {
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, new Intent()
				.putExtra(Constants.package_name + "content", "短文").putExtra(Constants.package_name + "num", 0))
				.setup().get();
		// 141 characters leave 140 - 141 = -1, so the counter goes negative instead of stopping at
		// zero.
		edit(share).setText("长".repeat(141));
		assertEquals("-1", text(share, R.id.share_text));
		share.findViewById(R.id.share_ok).performClick();
		assertEquals("分享内容不能超过140个字", ShadowToast.getTextOfLatestToast());
		edit(share).setText("");
		share.findViewById(R.id.share_ok).performClick();
		assertEquals("分享内容不能为空", ShadowToast.getTextOfLatestToast());
		// With valid text back in place, only the network check is left to refuse the share.
		edit(share).setText("短文");
		offline();
		share.findViewById(R.id.share_ok).performClick();
		assertEquals("网络未连接，请检查网络", ShadowToast.getTextOfLatestToast());
		// A refused share leaves the screen open so the text can be changed.
		assertFalse(share.isFinishing());
	}

	/** The share grid: WeChat and Moments say when WeChat is not installed; offline no grid opens. */
	@Test
	public void shareGridSaysWhenWeChatIsMissingAndOpensNotOffline() throws Exception {
		PointBean point = new PointBean();
		point.fromJson(server.item("points", "1"));
		PointMoreActivity more = Robolectric.buildActivity(PointMoreActivity.class, new Intent()
				.putExtra(Constants.app_name, point)).setup().get();
		// Positions 2 and 3 are the two grid cells checked here; pickIn also asserts their labels
		// against Constants.Share_Name.
		for (int position = 2; position <= 3; position++) {
			more.findViewById(R.id.point_share).performClick();
			Dialog grid = ShadowDialog.getLatestDialog();
			pickIn(grid, position);
			assertEquals("没有安装微信", ShadowToast.getTextOfLatestToast());
			assertFalse(grid.isShowing());
		}
		offline();
		more.findViewById(R.id.point_share).performClick();
		assertEquals("网络未连接，请检查网络", ShadowToast.getTextOfLatestToast());
		// No new dialog opens offline, so the latest dialog is still the grid dismissed in the
		// loop, which is not showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** A long article title leaves only "…" of the comment in the share text of a hot comment, a latest comment and a reply. */
	@Test
	public void longTitleSharesHotAndLatestCommentsAndRepliesCutToNothing() throws Exception {
		JSONObject login = discuss("a=userinfo&m=appLogin&username=xiaoming&password=123456").getJSONObject("data");
		// The uid and token from the login are reused for both the comment and the reply below.
		String auth = "&uid=" + login.getString("uid") + "&token=" + login.getString("auth_token");
		discuss("a=comment&m=addnew&sourceid=comment9015" + auth + "&content=" + URLEncoder.encode("标题再长也能分享", "UTF-8"));
		String cid = server.comments("comment9015").get(0).getString("_id");
		// Passing the first comment's cid makes this post a reply to it rather than a new comment.
		discuss("a=comment&m=addnew&sourceid=comment9015&cid=" + cid + "&at_uname=xiaoming" + auth + "&content="
				+ URLEncoder.encode("回复也能分享", "UTF-8"));
		discuss("a=comment&m=dig&cid=" + cid);
		// Eleven characters repeated fourteen times is 154, over the 140 limit on its own, which
		// leaves no room for any of the comment text.
		String title = "一个很长很长的文章标题".repeat(14);
		CommentList list = Robolectric.buildActivity(CommentList.class, new Intent()
				.putExtra("sourceid", "comment9015").putExtra("title", title).putExtra("commentnum", "1")
				.putExtra("source", "comment").putExtra("sourceurl", "http://news.example/s/comment9015")
				.putExtra("sourcetitle", title)).setup().get();
		ViewGroup rows = list.findViewById(R.id.main);
		// Row 0 is expected to be the hot comment and row 1 the latest one; the test waits until
		// both exist.
		Host.waitUntil(() -> rows.getChildCount() >= 2);
		ListView replies = rows.getChildAt(1).findViewById(R.id.reply_list);
		// More than one child is needed because child 0 of the reply list is its header.
		Host.waitUntil(() -> replies.getChildCount() > 1);
		for (int i = 0; i < 3; i++) {
			if (i < 2) {
				rows.getChildAt(i).findViewById(R.id.comment_lay_view).performClick();
			} else {
				replies.performItemClick(replies.getChildAt(1), 1, 1);	// child 0 is the list's header
			}
			View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
			// Comment popups and reply popups use different share button ids.
			popup.findViewById(i < 2 ? R.id.fx_imageview : R.id.fx_reply_imageview).performClick();
			String text = edit(pick(list, 1)).getText().toString();
			// The text is passed as the assertion message so a failure shows what was produced.
			assertTrue(text, text.startsWith("[" + title + "]") && text.contains("“…”"));
		}
	}

	/** The share grid marks the cell it is told to select, and only that one. */
	@Test
	public void shareGridMarksTheSelectedCell() throws Exception {
		PointBean point = new PointBean();
		point.fromJson(server.item("points", "1"));
		PointMoreActivity more = Robolectric.buildActivity(PointMoreActivity.class, new Intent()
				.putExtra(Constants.app_name, point)).setup().get();
		more.findViewById(R.id.point_share).performClick();
		GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.GridView);
		// Called before the adapter is touched so the grid has children, and again after
		// setSelection so the rows show the new state.
		Host.run(50);
		((ShareAdapter) grid.getAdapter()).setSelection(1);
		Host.run(50);
		assertTrue(grid.getChildAt(1).isActivated());
		assertFalse(grid.getChildAt(0).isActivated());
	}

	/** Settings' Weibo row binds and shows the nickname; tapping it again unbinds. */
	@Test
	public void settingsBindAndUnbindSinaWeibo() {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("未绑定", text(setting, R.id.xl_username));
		setting.findViewById(R.id.xlwb_lay).performClick();
		Host.run(50);
		assertEquals("SinaWeibo user", text(setting, R.id.xl_username));
		// A second SettingActivity must show the nickname too, so the binding is read from storage
		// and not only held by the first screen.
		setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("SinaWeibo user", text(setting, R.id.xl_username));

		// On a bound row the same tap asks for confirmation instead of binding again.
		setting.findViewById(R.id.xlwb_lay).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("确定要解除绑定吗？", ((TextView) ask.findViewById(R.id.dialog_logout_intro)).getText().toString());
		ask.findViewById(R.id.dialog_logout_ok).performClick();
		assertEquals("已解除绑定", ShadowToast.getTextOfLatestToast());
		assertEquals("未绑定", text(setting, R.id.xl_username));
		// Platform.isValid is true only while its db holds a user id, and unbinding clears that
		// db.
		assertFalse(ShareAbout.checkSina(setting).isValid());
	}

	/** Offline, the Weibo rows neither bind nor unbind. */
	@Test
	public void weiboRowsNeedTheNetwork() {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		offline();
		// The Tencent row is tapped here; the assertion below checks that its label still reads
		// unbound.
		setting.findViewById(R.id.txwb_lay).performClick();
		assertEquals("网络未连接，请检查网络", ShadowToast.getTextOfLatestToast());
		assertEquals("未绑定", text(setting, R.id.tx_username));
	}

	// ---- helpers ----

	/** Taps a platform in the latest share grid; Weibo (0, 1) then opens ShareActivity, which is built. */
	private static ShareActivity pick(Activity from, int position) {
		// Taps the given cell of the most recently created dialog, which is the grid the caller
		// just opened.
		pickIn(ShadowDialog.getLatestDialog(), position);
		Host.run(50);
		// The Intent the source activity started is taken, so ShareActivity is built with the same
		// extras the app put on it.
		Intent next = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(ShareActivity.class, next).setup().get();
	}

	private static void pickIn(Dialog dialog, int position) {
		GridView grid = (GridView) dialog.findViewById(R.id.GridView);
		Host.run(50);
		View cell = grid.getChildAt(position);
		// Asserting the label first makes a test fail plainly if the grid order no longer matches
		// the positions used.
		assertEquals(Constants.Share_Name[position], ((TextView) cell.findViewById(R.id.share_text)).getText().toString());
		grid.performItemClick(cell, position, position);
	}

	/** Sends the text: the stand-in completes, the screen says so and closes. */
	private static void send(ShareActivity share) {
		// The Platform share reports onComplete straight to its listener, so one short Host.run is
		// enough before the toast is checked.
		share.findViewById(R.id.share_ok).performClick();
		Host.run(50);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(share.isFinishing());
	}

	private static EditText edit(Activity a) {
		return (EditText) a.findViewById(R.id.share_edit);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void offline() {
		Context app = RuntimeEnvironment.getApplication();
		// A null active network stays in place for the rest of the test.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** A request to the replacement comment server, as another user's client would send it. */
	private static JSONObject discuss(String query) throws Exception {
		// The stream is closed by try-with-resources, and the whole body is decoded as UTF-8 and
		// parsed as one JSON object.
		try (InputStream in = new URL("http://discuss.example/api?" + query).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
