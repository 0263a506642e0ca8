/*
 * Runs a three-step phone registration in one screen by swapping fragments into
 * R.id.frame_content: step one checks whether a phone number is already registered, step two
 * submits a six-character verification code, and step three sends username and password to create
 * the account. The fragments call back through the three click interfaces; each callback validates
 * input locally, then starts a NetClient POST whose response is parsed into a Message posted to
 * mHandler. mHandler alone switches fragments, restyles the three step titles and shows result
 * toasts, so screen changes follow the server reply. One shared ProgressDialog is shown while each
 * request loads and dismissed when it ends.
 */
package com.brirozo.hk.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brirozo.control.NetClient;
import com.brirozo.hk.R;
import com.brirozo.hk.fragment.FirstStepRegisterFragment;
import com.brirozo.hk.fragment.SecondStepRegisterFragment;
import com.brirozo.hk.fragment.ThirdStepRegisterFragment;
import com.brirozo.hk.interfaces.ClickGetCodeInterface;
import com.brirozo.hk.interfaces.ClickRegisterInterface;
import com.brirozo.hk.interfaces.ClickSubmitVerCodeInterface;
import com.brirozo.hk.tool.CommentTool;
import com.brirozo.hk.tool.Constants;
import com.brirozo.hk.tool.Tool;
import com.brirozo.hk.widget.MyTextView;
import com.brirozo.net.interfaces.NetResultInterface;
import com.brirozo.protocol.BaseBean;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragments hosted here must reach these interface methods, so removing an interface breaks the
 * step that calls it.
 */
public class RegisterActivity extends FragmentActivity implements
		ClickGetCodeInterface, ClickSubmitVerCodeInterface,
		ClickRegisterInterface, View.OnClickListener {

	/**
	 * Replaced with a fresh POST client for each request; only the latest one is held.
	 */
	private NetClient netClient;
	private LinearLayout backLay;

	private MyTextView firstTextView;
	private MyTextView secondTextView;
	private MyTextView thirdTextView;

	
	/**
	 * Built once in initViews, before any fragment button can fire, so network callbacks can show
	 * and dismiss it without a null check.
	 */
	private ProgressDialog progressDialog = null;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register);
		initViews();
	}

	private void initViews() {

		// 将第一步的布局放上去
		FirstStepRegisterFragment fragment = new FirstStepRegisterFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// replace rather than add, so each later step swaps out the previous fragment instead of
		// stacking on it.
		ft.replace(R.id.frame_content, fragment);
		ft.commit();

		firstTextView = (MyTextView) findViewById(R.id.first_title_textview);
		// Step one starts bold; mHandler moves the bold style and black_blue color to whichever
		// step is current.
		firstTextView.getPaint().setFakeBoldText(true);
		secondTextView = (MyTextView) findViewById(R.id.second_title_textview);
		thirdTextView = (MyTextView) findViewById(R.id.third_title_textview);
		
		backLay = (LinearLayout) findViewById(R.id.point_back_lay);
		backLay.setOnClickListener(this);
		
		initProgressDialog();

	}

	/**
	 * Only taps on R.id.btn_getcode start the registered-number check; any other view id is
	 * ignored.
	 */
	public void clickGetCode(View view, String num) {

		switch (view.getId()) {
		case R.id.btn_getcode:
			phoneRegister(num);
			break;

		default:
			break;
		}

	}

	/**
	 * Created in a field initializer during activity construction, so it binds to the main looper
	 * and every case below runs on the UI thread even when posted from network callbacks. The
	 * switch mixes literal codes 2 to 5 with CommentTool constants; Java rejects duplicate case
	 * labels, so those constants cannot equal 2, 3, 4 or 5.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Sent by verificateCode after a "200" reply: moves the highlight to the third title
			// and passes the phone number on to the third step.
			case 2:
				Bundle b = msg.getData();
				String phone_num = b.getString("phone_num");
				
				firstTextView.setTextColor(getResources().getColor(R.color.deploy_text));
				firstTextView.getPaint().setFakeBoldText(false);
				
				secondTextView.setTextColor(getResources().getColor(R.color.deploy_text));
				secondTextView.getPaint().setFakeBoldText(false);
				
				thirdTextView.setTextColor(getResources().getColor(R.color.black_blue));
				thirdTextView.getPaint().setFakeBoldText(true);

				// 跳到第三步
				ThirdStepRegisterFragment thirdFragment = new ThirdStepRegisterFragment();
				Bundle bundle = new Bundle();
				bundle.putString("phone_num", phone_num);
				thirdFragment.setArguments(bundle);
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.replace(R.id.frame_content, thirdFragment);
				ft.commit();

				break;

			case 3:
				// Holds the raw server code string; codes "40" or "30" show code_is_timeout, "60"
				// or "50" show code_is_valid2, and any other code, such as "10", shows code_wrong.
				String message = msg.getData().getString("message");

				// 验证码过期
				if (message.equals("40") || message.equals("30")) {
					Toast.makeText(
							RegisterActivity.this,
							RegisterActivity.this.getResources().getString(
									R.string.code_is_timeout),
							Toast.LENGTH_SHORT).show();
				} else if (message.equals("60") || message.equals("50")) {
					Toast.makeText(
							RegisterActivity.this,
							RegisterActivity.this.getResources().getString(
									R.string.code_is_valid2),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(
							RegisterActivity.this,
							RegisterActivity.this.getResources().getString(
									R.string.code_wrong), Toast.LENGTH_SHORT)
							.show();
				}

				break;

			case 4:
				Toast.makeText(
						RegisterActivity.this,
						RegisterActivity.this.getResources().getString(
								R.string.register_success), Toast.LENGTH_SHORT)
						.show();
				// After a "100005" reply the new number and password go to LoginActivity as
				// extras, and this screen finishes so back does not return to it.
				Intent intent = new Intent(RegisterActivity.this,
						LoginActivity.class);
				Bundle bundle_register = msg.getData();
				
				String num = bundle_register.getString("num");
				
				String password = bundle_register.getString("password");
				intent.putExtra("num", num);
				intent.putExtra("password", password);
				startActivity(intent);
				RegisterActivity.this.finish();

				break;

			// Shows the server's own "msg" text from a failed registration reply unchanged.
			case 5:
				Bundle b2 = msg.getData();
				Toast.makeText(RegisterActivity.this, b2.getString("msg"),
						Toast.LENGTH_SHORT).show();

				break;
				
			// Posted by CommentTool.isPhoneNumRegistered; the screen stays on step one.
			case CommentTool.PHONE_NUM_REGISTERED:
				// 该号码已经被注册
				Toast.makeText(
						RegisterActivity.this,
						RegisterActivity.this.getResources().getString(
								R.string.num_has_register), Toast.LENGTH_SHORT)
						.show();
				break;
			// Also posted by CommentTool.isPhoneNumRegistered; it carries the number under
			// "phone_num" so the second step knows which number to verify.
			case CommentTool.PHONE_NUM_NOT_REGISTER:
				
				Bundle bun = msg.getData();
				String numString = bun.getString("phone_num");
				
				// 跳转到第二步
				
				firstTextView.setTextColor(getResources().getColor(R.color.deploy_text));
				firstTextView.getPaint().setFakeBoldText(false);
				
				secondTextView.setTextColor(getResources().getColor(R.color.black_blue));
				secondTextView.getPaint().setFakeBoldText(true);
				
				thirdTextView.setTextColor(getResources().getColor(R.color.deploy_text));
				thirdTextView.getPaint().setFakeBoldText(false);
				
				SecondStepRegisterFragment secondStepRegisterFragment = new SecondStepRegisterFragment();
				Bundle bd = new Bundle();
				bd.putString("phone_num", numString);
				secondStepRegisterFragment.setArguments(bd);
				FragmentManager supportManager = getSupportFragmentManager();
				FragmentTransaction transaction = supportManager
						.beginTransaction();
				transaction.replace(R.id.frame_content,
						secondStepRegisterFragment);
				transaction.commit();
				
				break;
			}
			

		};
	};

	/**
	 * Checks run in order, network first, so with no network a bad number still gets only the
	 * no_net toast.
	 */
	private void phoneRegister(final String num) {

		int net = Tool.NetworkDetector(RegisterActivity.this);
		if (net == 0) {
			Toast.makeText(this, getString(R.string.no_net), Toast.LENGTH_SHORT)
					.show();
		} else if (!CommentTool.checkPhoneNum(num)) {
			Toast.makeText(this, getString(R.string.write_correct_num),
					Toast.LENGTH_SHORT).show();
		} else {

			// Passes mHandler and the shared dialog so the result comes back as a
			// PHONE_NUM_REGISTERED or PHONE_NUM_NOT_REGISTER message.
			CommentTool.isPhoneNumRegistered(num, mHandler, progressDialog);
		}
	}

	// 提交验证码
	public void submitVerCode(View view, String num, String verString) {
		// Only R.id.next_step submits the code; other ids do nothing.
		switch (view.getId()) {
		case R.id.next_step:
			verificateCode(num, verString);
			break;

		default:
			break;
		}
	}

	private void verificateCode(final String num, final String verString) {
		int net = Tool.NetworkDetector(RegisterActivity.this);
		if (net == 0) {
			Toast.makeText(this, getString(R.string.no_net), Toast.LENGTH_SHORT)
					.show();
		} else if (verString.length() != 6) {
			// Only the length is checked here: "12345" is rejected while any six characters reach
			// the server.
			Toast.makeText(this, getString(R.string.code_length_wrong),
					Toast.LENGTH_SHORT).show();
		} else {

			netClient = new NetClient(NetClient.POST);

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("phone_number", num);
			params.put("verify_code", verString);

			// The dialog is shown in onPreLoad and dismissed first thing in onPreResult or
			// onError, so it closes on both outcomes.
			netClient.sendMessage(Constants.VERIFICATE_CODE, params,
					new NetResultInterface() {

						@Override
						public void onResult(BaseBean baseProtocol) {

						}

						@Override
						public BaseBean onPreResult(String result) {
							progressDialog.dismiss();
							try {
								JSONObject jObject = new JSONObject(result);

								String codeString = jObject.getString("code");

								// The code is compared as a string, so a numeric 200 in the JSON
								// still matches after getString converts it.
								if (codeString.equals("200")) {

									Message message = new Message();
									Bundle b = new Bundle();
									b.putString("phone_num", num);
									message.setData(b);
									message.what = 2;
									mHandler.sendMessage(message);
								} else {

									Message message = new Message();
									Bundle b = new Bundle();
									b.putString("message", codeString);
									message.what = 3;
									message.setData(b);
									mHandler.sendMessage(message);
								}

							} catch (JSONException e) {
								// If the body is not JSON or lacks "code", no message is posted
								// and the screen stays on step two with the dialog already closed.
								e.printStackTrace();
							}
							return null;
						}

						@Override
						public void onPreLoad() {
							progressDialog.show();
						}

						@Override
						public void onError(String result) {
							progressDialog.dismiss();
							// An empty error string shows no toast.
							if (!result.equals("")) {
								Toast.makeText(RegisterActivity.this, result,
										Toast.LENGTH_SHORT).show();
							}
						}
					});

		}
	}

	// 触发注册
	public void Register(View view, String num, String username,
			String password, String confirmPassword) {
		// Only R.id.btn_register triggers registration.
		switch (view.getId()) {
		case R.id.btn_register:
			register(num, username, password, confirmPassword);
			break;

		default:
			break;
		}
	}

	/**
	 * The checks below run in order and stop at the first failure, each with its own toast;
	 * confirmPassword is only compared, never sent.
	 */
	private void register(final String num, final String username,
			final String password, String confirmPassword) {
		int net = Tool.NetworkDetector(RegisterActivity.this);
		if (net == 0) {
			Toast.makeText(this, getString(R.string.no_net), Toast.LENGTH_SHORT)
					.show();
		} else if (password.equals("") || username.equals("")) {
			Toast.makeText(this,
					getString(R.string.write_correct_username_password),
					Toast.LENGTH_SHORT).show();
		} else if (!password.equals(confirmPassword)) {
			Toast.makeText(this, getString(R.string.comfirm_code_wrong),
					Toast.LENGTH_SHORT).show();
		} else if (username.length() < 6 || username.length() > 12) {
			// Bounds are inclusive: six to twelve characters pass, so "abcde" (5) and a
			// 13-character name both fail.
			Toast.makeText(this, getString(R.string.username_length_wrong),
					Toast.LENGTH_SHORT).show();
		} else if (password.length() < 6 || password.length() > 12) {
			Toast.makeText(this, getString(R.string.password_length_wrong),
					Toast.LENGTH_SHORT).show();
		} else {

			netClient = new NetClient(NetClient.POST);
			HashMap<String, String> params = new HashMap<String, String>();
			// The phone number is sent under the "email" key, and the request goes to
			// IS_PHONE_REGISTERED_URL.
			params.put("t", "txz");
			params.put("m", "register");
			params.put("username", username);
			params.put("email", num);
			params.put("password", password);
			params.put("platform", "android");

			// The signed string joins the same values with no separators: username "user01",
			// number N and password "pass01" give
			// "t=txzm=registerusername=user01email=Npassword=pass01" before Tool.getHashKey.
			params.put(
					"sign",
					Tool.getHashKey("t=txzm=registerusername=" + username
							+ "email=" + num + "password=" + password));

			netClient.sendMessage(Constants.IS_PHONE_REGISTERED_URL, params,
					new NetResultInterface() {

						@Override
						public void onResult(BaseBean baseProtocol) {

						}

						@Override
						public BaseBean onPreResult(String result) {
							progressDialog.dismiss();
							Log.e("devlog", "result = " + result);
							try {
								JSONObject jObject = new JSONObject(result);
								String codeString = jObject.getString("code");
								// Only "100005" counts as success; any other code is read together
								// with the reply's "msg" field for case 5.
								if (codeString.equals("100005")) {
									// 成功

									Message message = new Message();
									message.what = 4;
									Bundle bd = new Bundle();
									bd.putString("num", num);
									bd.putString("password", password);
									message.setData(bd);
									mHandler.sendMessage(message);
								} else {
									Message message = new Message();
									message.what = 5;
									String msgString = jObject
											.getString("msg");
									Bundle bd = new Bundle();
									bd.putString("msg", msgString);
									message.setData(bd);
									mHandler.sendMessage(message);
								}

							} catch (JSONException e) {
								// A missing "msg" on a failure reply also lands here, so no toast
								// is shown.
								e.printStackTrace();
							}
							return null;
						}

						@Override
						public void onPreLoad() {
							progressDialog.show();
						}

						@Override
						public void onError(String result) {
							// Uses the null-checked helper, while the other callbacks call dismiss
							// directly.
							dismissProgressDialog();
							if (!result.equals("")) {
								Toast.makeText(RegisterActivity.this, result,
										Toast.LENGTH_SHORT).show();
							}
						}
					});

		}

	}

	
	
	///点击back
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens LoginActivity and finishes this screen before super handles the key as well,
		// so back never steps between fragments.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(RegisterActivity.this,
					LoginActivity.class);
			startActivity(intent);
			this.finish();
		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * The back layout leaves registration the same way the back key does.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.point_back_lay:
			Intent intent = new Intent(RegisterActivity.this,
					LoginActivity.class);
			startActivity(intent);
			this.finish();
			break;

		default:
			break;
		}
	}
	/**
	 * MobclickAgent.onResume and onPause are called in pairs, once per resume and once per pause,
	 * for session tracking.
	 */
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * The dialog cannot be cancelled by the user, so it stays until a network callback dismisses
	 * it.
	 */
	private void initProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getString(R.string.nowloading));

	}
	
	/**
	 * Safe to call before initProgressDialog has run, since a null dialog is skipped.
	 */
	private void dismissProgressDialog(){
		if(progressDialog != null){
			progressDialog.dismiss();
		}
	}
}
