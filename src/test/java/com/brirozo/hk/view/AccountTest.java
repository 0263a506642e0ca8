/*
 * Robolectric tests of the account flows against the replacement server: logging in from settings,
 * field checks and server refusals, broken replies from a local HttpServer, third-party log-in,
 * logging out, and having no network. Each test starts from Host.serve(), which resets the app's
 * process statics, and reads the userInfo SharedPreferences to see what the app stored. The
 * typing, text and toast helpers come from RegisterTest; logIn types both fields, taps the log-in
 * button and waits until LoginActivity finishes.
 */
package com.brirozo.hk.view;

import static com.brirozo.hk.view.RegisterTest.expectToast;
import static com.brirozo.hk.view.RegisterTest.text;
import static com.brirozo.hk.view.RegisterTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirozo.hk.Host;
import com.brirozo.hk.R;
import com.brirozo.hk.tool.Constants;
import com.brirozo.server.ReplacementServer;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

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

/** Log in, third-party log-in, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private ReplacementServer server;
	private SharedPreferences userInfo;

	@Before
	public void serve() {
		server = Host.serve();
		userInfo = RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	@Test
	public void loginFromSettingsStoresTheUserAndSettingsShowsIt() throws Exception {
		ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
		SettingActivity settings = c.get();
		assertEquals(settings.getString(R.string.hk_username), text(settings, R.id.login_username));
		settings.findViewById(R.id.login_btn).performClick();
		// The log-in screen is built from the intent settings started, so it opens exactly as the
		// settings button asked.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		logIn(login, "xiaoming", "123456");
		assertEquals(login.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
		// The server records each request; this one is found by its m=appLogin parameter and must
		// have come over TLS as a POST, with the password kept out of the query string.
		JSONObject request = server.lastRequest("m", "appLogin");	// over TLS, the password in the body
		assertTrue(request.getBoolean("secure"));
		assertEquals("POST", request.getString("method"));
		assertFalse(request.getString("query").contains("123456"));
		assertEquals(server.user("xiaoming").getString("uid"), userInfo.getString("uid", null));
		assertEquals("小明", userInfo.getString("userName", null));
		// The user has no avatar, so an empty string is stored; the token is checked only by its
		// length of 32, as its value is issued by the server.
		assertEquals("", userInfo.getString("avtar", null));
		assertEquals(32, userInfo.getString("token", "").length());
		// The test relies on pausing and resuming settings to make it show the stored user: the
		// name, the exit label and the logged-in icon.
		c.pause().resume();
		assertEquals("小明", text(settings, R.id.login_username));
		assertEquals(settings.getString(R.string.exit), text(settings, R.id.login_btn));
		ImageView icon = settings.findViewById(R.id.user_icon);
		assertEquals(R.drawable.pe_phone_small_yh, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void loginRefusesShortFieldsWrongPasswordAndUnknownUser() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Each row holds the username, the password and the expected toast: both fields empty, a
		// five-character password, a wrong password, and a user the server does not hold.
		String[][] cases = {{"", "", login.getString(R.string.write_correct_username_password)},
				{"xiaoming", "12345", login.getString(R.string.write_correct_username_password)},
				{"xiaoming", "654321", login.getString(R.string.username_passowrd_wrong)},
				{"nobody123", "123456", "用户不存在"}};	// the server's message
		// The same screen is reused for every case, so each refusal must leave it open and usable
		// for the next one.
		for (String[] k : cases) {
			type(login, R.id.username_edittext, k[0]);
			type(login, R.id.password_edittext, k[1]);
			login.findViewById(R.id.btn_login).performClick();
			expectToast(login, k[2]);
		}
		assertFalse(login.isFinishing());
		assertFalse(userInfo.getBoolean("isLogin", false));
	}

	@Test
	public void loginOrThirdPartyLoginWithABrokenReplySaysItFailed() throws Exception {
		// replies[0] is the body the handler sends; the loop below overwrites it, so one server
		// answers first with non-JSON text and then with JSON lacking the user's fields.
		String[] replies = {"<html>", "{\"code\":\"22000\",\"data\":{}}"};
		HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		broken.createContext("/", exchange -> {
			byte[] body = replies[0].getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		broken.start();
		String url = Constants.LOGIN_URL;
		// LOGIN_URL is a static; the test relies on both the log-in button and the third-party
		// button reading it, and restores it in finally so later tests in this JVM see the usual
		// address.
		Constants.LOGIN_URL = "http://127.0.0.1:" + broken.getAddress().getPort() + "/api?";
		try {
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			type(login, R.id.username_edittext, "xiaoming");
			type(login, R.id.password_edittext, "123456");
			for (String reply : new String[] {replies[0], replies[1]}) {	// not JSON; JSON without the user's fields
				replies[0] = reply;
				// For each reply, both the password log-in and a third-party button must end in
				// the login_failed toast and leave the user logged out.
				for (int id : new int[] {R.id.btn_login, R.id.qq_lay}) {
					login.findViewById(id).performClick();
					expectToast(login, login.getString(R.string.login_failed));
				}
			}
			assertFalse(login.isFinishing());
			assertFalse(userInfo.getBoolean("isLogin", false));
		} finally {
			Constants.LOGIN_URL = url;
			broken.stop(0);
		}
	}

	@Test
	public void thirdPartyLoginSignsInAsThePlatformsUser() {
		// The three arrays line up by index: the button, the platform name the app stores, and the
		// user name the server gives that platform's user.
		int[] buttons = {R.id.xlwb_lay, R.id.qq_lay, R.id.weixin_lay};
		String[] platforms = {"新浪微博", "QQ", "微信"}, names = {"SinaWeibo user", "QQ user", "Wechat user"};
		String uid = "";
		for (int i = 0; i < buttons.length; i++) {
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			login.findViewById(buttons[i]).performClick();
			// A successful log-in finishes LoginActivity, so waiting for isFinishing waits until
			// the reply has been stored.
			Host.waitUntil(login::isFinishing);
			assertEquals(platforms[i], userInfo.getString("platform", null));
			assertEquals("open", userInfo.getString("platformLogin", null));
			assertEquals(names[i], userInfo.getString("userName", null));
			// uid starts empty, so the first pass only checks that some uid was stored; later
			// passes check each platform got a uid different from the previous one.
			assertFalse(uid.equals(userInfo.getString("uid", "")));	// each platform's user is its own
			uid = userInfo.getString("uid", "");
		}
		// After the loop the last log-in, the third platform's, is the user settings must show.
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("Wechat user", text(settings, R.id.login_username));
		assertEquals(View.VISIBLE, settings.findViewById(R.id.user_icon_circle).getVisibility());
	}

	@Test
	public void logoutAsksFirstThenClearsTheLoginAndACommentAsksForLoginAgain() {
		logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "xiaoming", "123456");
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.login_btn).performClick();
		// Cancel first: a dismissed confirmation must leave the user logged in.
		ShadowDialog.getLatestDialog().findViewById(R.id.exit_cancel_btn).performClick();
		assertTrue(userInfo.getBoolean("isLogin", false));
		settings.findViewById(R.id.login_btn).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.exit_ok_btn).performClick();
		assertFalse(confirm.isShowing());
		assertFalse(userInfo.getBoolean("isLogin", true));
		assertEquals(settings.getString(R.string.hk_username), text(settings, R.id.login_username));
		assertEquals(settings.getString(R.string.login), text(settings, R.id.login_btn));

		// A list for a thread with no comments; sending a comment while logged out must start
		// LoginActivity and add nothing on the server.
		Intent open = new Intent().putExtra("sourceid", "pointLogout").putExtra("title", "t").putExtra("source", "point")
				.putExtra("sourceurl", "").putExtra("commentnum", "0");
		CommentList list = Robolectric.buildActivity(CommentList.class, open).setup().get();
		list.findViewById(R.id.qa_more_edittext).performClick();
		Dialog box = ShadowDialog.getLatestDialog();
		((TextView) box.findViewById(R.id.content_edittext)).setText("说两句看看");
		box.findViewById(R.id.ok).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		assertTrue(server.comments("pointLogout").isEmpty());
	}

	@Test
	public void withoutNetworkTheAccountButtonsOnlySaySo() {
		// With the active network set to null, the app sees no connection, so every account button
		// below may only show the no_net toast.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.login_btn).performClick();
		expectToast(settings, settings.getString(R.string.no_net));
		assertNull(shadowOf(settings).getNextStartedActivity());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.username_edittext, "xiaoming");
		type(login, R.id.password_edittext, "123456");
		// Register and forgot-password are tapped too: none of the four may open a screen or
		// finish while offline.
		for (int id : new int[] {R.id.btn_login, R.id.register_textview, R.id.forget_password_textview, R.id.qq_lay}) {
			login.findViewById(id).performClick();
			expectToast(login, login.getString(R.string.no_net));
		}
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
		assertFalse(userInfo.getBoolean("isLogin", false));
	}

	private static void logIn(LoginActivity login, String name, String password) {
		type(login, R.id.username_edittext, name);
		type(login, R.id.password_edittext, password);
		login.findViewById(R.id.btn_login).performClick();
		Host.waitUntil(login::isFinishing);
	}
}
