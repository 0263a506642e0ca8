/*
 * Robolectric tests walk the register and forget-password flows, each run as three fragment steps
 * inside one activity. They run against a replacement server that also plays the SMS service and
 * records each request. toStep2 and toStep3 move a flow forward in that order: first by typing the
 * number, then by typing the code the server recorded for it, each time waiting until the step's
 * views appear or go away. freshPhone builds numbers the server does not know yet from the clock
 * and a static counter, and registerOnServer creates accounts directly by URL. expectToast waits
 * for a given toast and then clears the shadow, so the next expectation cannot match an old toast.
 */
package com.brirozo.hk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brirozo.hk.Host;
import com.brirozo.hk.R;
import com.brirozo.hk.tool.Constants;
import com.brirozo.hk.tool.Tool;
import com.brirozo.server.ReplacementServer;

import java.net.URL;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Register by phone in three steps, read the user agreement, reset the password in three steps. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	/**
	 * The counter is static, so it keeps counting across the tests in one JVM; it keeps numbers
	 * made in the same clock window apart.
	 */
	private static int count;
	private ReplacementServer server;

	@Before
	public void serve() {
		server = Host.serve();
	}

	@Test
	public void registerByPhoneInThreeStepsThenLoginIsFilledIn() throws Exception {
		// phone.substring(3) drops the "158" prefix, so the name is "u" followed by eight digits.
		String phone = freshPhone(), name = "u" + phone.substring(3);
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		Button getCode = reg.findViewById(R.id.btn_getcode);
		// "1701234567" has only ten digits, so the get-code button must stay unclickable.
		type(reg, R.id.edittext, "1701234567");
		assertFalse(getCode.isClickable());
		toStep2(reg, phone);
		// The message masks the middle of the number: "158****" followed by the last four digits,
		// so 15812345678 is shown as "158****5678".
		assertEquals(reg.getString(R.string.sms_aleady_post, "158****" + phone.substring(7)), text(reg, R.id.toast_textview));
		// A two-digit value starting with 5 shows the countdown on the reget button is ticking.
		Host.waitUntil(() -> text(reg, R.id.btn_reget_code).matches("5\\d"));	// the countdown runs
		assertFalse(reg.findViewById(R.id.btn_reget_code).isClickable());
		toStep3(reg, phone);
		type(reg, R.id.username_edittext, name);
		type(reg, R.id.password_edittext, "pw1234");
		type(reg, R.id.confirm_edittext, "pw1234");
		reg.findViewById(R.id.btn_register).performClick();
		// peekNextStartedActivity does not consume the intent, so it is still there when the login
		// screen is built from it below.
		Host.waitUntil(() -> shadowOf(reg).peekNextStartedActivity() != null);
		assertEquals(reg.getString(R.string.register_success), ShadowToast.getTextOfLatestToast());
		assertEquals(name, server.user(phone).getString("username"));
		assertEquals("pw1234", server.user(phone).getString("password"));
		JSONObject request = server.lastRequest("username", name);	// over TLS, the password in the body
		assertTrue(request.getBoolean("secure"));
		assertFalse(request.getString("query").contains("pw1234"));
		// The login screen is built from the intent that registration started, and that intent has
		// to fill in both the number and the password.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(reg).getNextStartedActivity()).setup().get();
		assertEquals(phone, text(login, R.id.username_edittext));
		assertEquals("pw1234", text(login, R.id.password_edittext));
	}

	@Test
	public void codeStepWhoseViewIsMadeAgainRunsOneCountdown() {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		toStep2(reg, freshPhone());
		FragmentManager fragments = reg.getSupportFragmentManager();
		Fragment step2 = fragments.findFragmentById(R.id.frame_content);
		// Detaching and attaching rebuilds only the view. If a second countdown started, the
		// number would drop about twice per second.
		fragments.beginTransaction().detach(step2).attach(step2).commit();	// the fragment stays, its view is new
		Host.waitUntil(() -> text(reg, R.id.btn_reget_code).matches("\\d+"));
		int before = Integer.parseInt(text(reg, R.id.btn_reget_code));
		long start = System.currentTimeMillis();
		Host.run(3000);
		int seconds = (int) ((System.currentTimeMillis() - start) / 1000);
		// Over the measured seconds the number may drop by at most seconds + 1, with the extra one
		// allowing for a tick at either edge; after 3 s, 57 may fall no lower than 53.
		assertTrue(before - Integer.parseInt(text(reg, R.id.btn_reget_code)) <= seconds + 1);
	}

	@Test
	public void registerRefusesTakenNumberWrongCodeAndBadNamesOrPasswords() throws Exception {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.edittext, "1581234");	// ticking the agreement again frees the button, the activity still checks
		((CheckBox) reg.findViewById(R.id.checkbox)).setChecked(false);
		((CheckBox) reg.findViewById(R.id.checkbox)).setChecked(true);
		reg.findViewById(R.id.btn_getcode).performClick();
		expectToast(reg, reg.getString(R.string.write_correct_num));
		// This number is one the server already has registered, so it is refused with
		// num_has_register.
		type(reg, R.id.edittext, "13800000000");
		reg.findViewById(R.id.btn_getcode).performClick();
		expectToast(reg, reg.getString(R.string.num_has_register));
		String phone = freshPhone();
		toStep2(reg, phone);
		submitCode(reg, "12345", R.string.code_length_wrong);
		// The wrong code is "000000" unless that happens to be the real one, in which case
		// "111111" is used.
		String code = server.smsCode(phone), wrong = code.equals("000000") ? "111111" : "000000";
		submitCode(reg, wrong, R.string.code_wrong);
		toStep3(reg, phone);
		// Each row holds username, password, confirmation and the toast expected; the rows are
		// checked in order on the same step 3. "u123" is too short as a name and "pw12" too short
		// as a password.
		String[][] cases = {{"", "pw1234", "pw1234", reg.getString(R.string.write_correct_username_password)},
				{"u" + phone.substring(3), "pw1234", "pw4321", reg.getString(R.string.comfirm_code_wrong)},
				{"u123", "pw1234", "pw1234", reg.getString(R.string.username_length_wrong)},
				{"u" + phone.substring(3), "pw12", "pw12", reg.getString(R.string.password_length_wrong)},
				{"xiaoming", "pw1234", "pw1234", "用户名已存在"}};	// the server's message for a taken name
		// expectToast resets the shadow after each case, so every case has to raise its own toast.
		for (String[] k : cases) {
			type(reg, R.id.username_edittext, k[0]);
			type(reg, R.id.password_edittext, k[1]);
			type(reg, R.id.confirm_edittext, k[2]);
			reg.findViewById(R.id.btn_register).performClick();
			expectToast(reg, k[3]);
		}
		// After every refusal there is still no account for the number and no started screen.
		assertNull(server.user(phone));
		assertNull(shadowOf(reg).getNextStartedActivity());
	}

	@Test
	public void agreementLinkOpensTheAgreementAndUntickingItDisablesTheButton() {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.edittext, freshPhone());
		((CheckBox) reg.findViewById(R.id.checkbox)).setChecked(false);
		assertFalse(reg.findViewById(R.id.btn_getcode).isClickable());
		// Unticking also makes the number field unfocusable.
		assertFalse(reg.findViewById(R.id.edittext).isFocusable());
		reg.findViewById(R.id.user_aggrement_textview).performClick();
		Intent next = shadowOf(reg).getNextStartedActivity();
		assertEquals(UserAgreementActivity.class.getName(), next.getComponent().getClassName());
		UserAgreementActivity agreement = Robolectric.buildActivity(UserAgreementActivity.class, next).setup().get();
		assertEquals(agreement.getString(R.string.brirozo_user_agreement_detail), text(agreement, R.id.agreement_textview));
		agreement.findViewById(R.id.point_back_lay).performClick();
		assertTrue(agreement.isFinishing());
	}

	@Test
	public void resetPasswordInThreeStepsThenOnlyTheNewOneLogsIn() throws Exception {
		String phone = freshPhone();
		// registerOnServer creates the account directly through the URL, so the reset flow starts
		// with an existing number.
		registerOnServer(phone, "r" + phone.substring(3), "old123");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.forget_password_textview).performClick();
		ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		toStep2(forget, phone);
		toStep3(forget, phone);
		type(forget, R.id.new_password, "new123");
		type(forget, R.id.comfir_password, "new123");
		forget.findViewById(R.id.submit).performClick();
		Host.waitUntil(() -> shadowOf(forget).peekNextStartedActivity() != null);
		assertEquals(forget.getString(R.string.modify_password_success), ShadowToast.getTextOfLatestToast());
		assertEquals("new123", server.user(phone).getString("password"));
		// The reset request sends the phone under the key "email", so that is how it is looked up.
		JSONObject request = server.lastRequest("email", phone);	// over TLS, the password in the body
		assertTrue(request.getBoolean("secure"));
		assertFalse(request.getString("query").contains("new123"));
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class, shadowOf(forget).getNextStartedActivity()).setup().get();
		assertEquals(phone, text(again, R.id.username_edittext));
		// The old password has to fail before the new one succeeds on the same screen.
		type(again, R.id.password_edittext, "old123");
		again.findViewById(R.id.btn_login).performClick();
		expectToast(again, again.getString(R.string.username_passowrd_wrong));
		type(again, R.id.password_edittext, "new123");
		again.findViewById(R.id.btn_login).performClick();
		Host.waitUntil(again::isFinishing);
		assertEquals(again.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void resetRefusesBadOrUnregisteredNumberWrongCodeAndBadPasswords() throws Exception {
		String phone = freshPhone();
		ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
		type(forget, R.id.edittext, "1701234567");
		forget.findViewById(R.id.btn_getcode).performClick();
		expectToast(forget, forget.getString(R.string.write_correct_num));
		type(forget, R.id.edittext, phone);
		forget.findViewById(R.id.btn_getcode).performClick();
		// An unregistered number is refused with num_has_not_register; the account is created only
		// afterwards, so that toStep2 can pass.
		expectToast(forget, forget.getString(R.string.num_has_not_register));
		registerOnServer(phone, "r" + phone.substring(3), "old123");
		toStep2(forget, phone);
		submitCode(forget, "12345", R.string.code_length_wrong);
		submitCode(forget, server.smsCode(phone).equals("000000") ? "111111" : "000000", R.string.code_wrong);
		toStep3(forget, phone);
		// Each row holds new password, confirmation and the toast expected: first a mismatch, then
		// a password that is too short.
		String[][] cases = {{"new123", "new321", forget.getString(R.string.comfirm_code_wrong)},
				{"new12", "new12", forget.getString(R.string.password_length_wrong)}};
		for (String[] k : cases) {
			type(forget, R.id.new_password, k[0]);
			type(forget, R.id.comfir_password, k[1]);
			forget.findViewById(R.id.submit).performClick();
			expectToast(forget, k[2]);
		}
		// No refused case may have changed the stored password.
		assertEquals("old123", server.user(phone).getString("password"));
	}

	/** Step 1 with a number the server does not know yet opens step 2, which has the SMS service send a code. */
	private void toStep2(Activity a, String phone) {
		type(a, R.id.edittext, phone);
		assertTrue(a.findViewById(R.id.btn_getcode).isClickable());
		a.findViewById(R.id.btn_getcode).performClick();
		// Both have to hold: step 2's next_step button exists, and the server has sent a code for
		// this number.
		Host.waitUntil(() -> a.findViewById(R.id.next_step) != null && server.smsCode(phone) != null);
	}

	/** Step 2 with the code the SMS service sent opens step 3. */
	private void toStep3(Activity a, String phone) {
		type(a, R.id.edittext_vercode, server.smsCode(phone));
		a.findViewById(R.id.next_step).performClick();
		// Step 3 has no next_step view, so when it disappears the flow has moved on.
		Host.waitUntil(() -> a.findViewById(R.id.next_step) == null);
	}

	private static void submitCode(Activity a, String code, int refusal) {
		type(a, R.id.edittext_vercode, code);
		a.findViewById(R.id.next_step).performClick();
		expectToast(a, a.getString(refusal));
	}

	private static String freshPhone() {
		// The millisecond count modulo 1,000,000, times 100, plus the counter modulo 100 fits in
		// eight digits. A clock ending 123456 with count 7 gives 12345607, so the number is
		// "15812345607".
		return String.format("158%08d", System.currentTimeMillis() % 1000000 * 100 + count++ % 100);
	}

	private static void registerOnServer(String phone, String name, String password) throws Exception {
		// The signed string joins each key and value with no separators, in the same order as the
		// query that follows.
		String sign = Tool.getHashKey("t=txzm=registerusername=" + name + "email=" + phone + "password=" + password);
		// openStream sends the GET request; the stream is closed without its body being read.
		new URL(Constants.IS_PHONE_REGISTERED_URL + "t=txz&m=register&username=" + name + "&email=" + phone
				+ "&password=" + password + "&sign=" + sign).openStream().close();
	}

	static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void expectToast(Activity a, String toast) {
		// The wait ends only on an exact text match; reset then clears the toast so later checks
		// cannot see it.
		Host.waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}
}
