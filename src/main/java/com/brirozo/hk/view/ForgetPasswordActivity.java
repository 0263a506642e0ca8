/*
 * Walks the user through a three-step password reset, each step a fragment swapped into
 * frame_content, with the current step's title drawn in black_blue and bold. The step fragments
 * call back through the three click interfaces: getting a code checks the phone number via
 * CommentTool, submitting the code posts it to VERIFICATE_CODE, and the final step posts the new
 * password to RESET_URL. Replies are parsed in onPreResult and turned into Messages for mHandler,
 * which changes step, shows toasts, or opens LoginActivity with the number and password. The one
 * progressDialog is shown in onPreLoad and dismissed when a reply or error arrives.
 */
package com.brirozo.hk.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brirozo.control.NetClient;
import com.brirozo.hk.R;
import com.brirozo.hk.fragment.FirstStepForgetPasswordFragment;
import com.brirozo.hk.fragment.SecondStepRegisterFragment;
import com.brirozo.hk.fragment.ThirdStepForgetPasswordFragment;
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

public class ForgetPasswordActivity extends FragmentActivity implements ClickGetCodeInterface, ClickSubmitVerCodeInterface, ClickRegisterInterface, View.OnClickListener{

	private NetClient netClient;
	private MyTextView firstTextView, secondTextView ,thirdTextView;
	private ProgressDialog progressDialog=null;
	private LinearLayout point_back_lay;
	
	/**
	 * Message codes: the CommentTool phone-check codes come from the step-one check, 2 and 3 from
	 * code verification, 4 and 5 from the reset request.
	 */
	private Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			Bundle bundle;
			switch (msg.what) {
			// A registered number advances to step two, passing phone_num to
			// SecondStepRegisterFragment through its arguments.
			case CommentTool.PHONE_NUM_REGISTERED:
				Bundle bundle2=msg.getData();
				String phone_num=bundle2.getString("phone_num");
				// The title views are restyled so only the current step is bold; the same pattern
				// repeats for step three.
				firstTextView.setTextColor(getResources().getColor(R.color.deploy_text));
				firstTextView.getPaint().setFakeBoldText(false);
				secondTextView.setTextColor(getResources().getColor(R.color.black_blue));
				secondTextView.getPaint().setFakeBoldText(true);
				thirdTextView.setTextColor(getResources().getColor(R.color.deploy_text));
				thirdTextView.getPaint().setFakeBoldText(false);
				SecondStepRegisterFragment secondRegisterFragment=new SecondStepRegisterFragment();
				bundle=new Bundle();
    			bundle.putString("phone_num", phone_num);
    			secondRegisterFragment.setArguments(bundle);
    			FragmentTransaction fT=getSupportFragmentManager().beginTransaction();
    			fT.replace(R.id.frame_content, secondRegisterFragment);
    			fT.commit();
				break;
			case CommentTool.PHONE_NUM_NOT_REGISTER:
				Toast.makeText(ForgetPasswordActivity.this, getResources().getString(R.string.num_has_not_register), Toast.LENGTH_SHORT).show();
				break;
			case 2: //验证码正确，进入第三步
				Bundle bundle1=msg.getData();
				String phone_num2=bundle1.getString("phone_num");
				firstTextView.setTextColor(getResources().getColor(R.color.deploy_text));
				firstTextView.getPaint().setFakeBoldText(false);
				secondTextView.setTextColor(getResources().getColor(R.color.deploy_text));
				secondTextView.getPaint().setFakeBoldText(false);
				thirdTextView.setTextColor(getResources().getColor(R.color.black_blue));
				thirdTextView.getPaint().setFakeBoldText(true);
				ThirdStepForgetPasswordFragment thirdStepForgetPasswordFragment=new ThirdStepForgetPasswordFragment();
				Bundle bundle21=new Bundle();
				// The number carried in the message becomes the third fragment's argument, so the
				// reset step knows which account to change.
				bundle21.putString("phone_num", phone_num2);
				thirdStepForgetPasswordFragment.setArguments(bundle21);
				FragmentTransaction fT1=getSupportFragmentManager().beginTransaction();
				fT1.replace(R.id.frame_content, thirdStepForgetPasswordFragment);
				fT1.commit();
				break;
			case 3://验证码错误
				bundle=msg.getData();
				String string=bundle.getString("message");
				// The server code string picks the toast: 60 or 50 gives code_is_valid2, 40 or 30
				// gives code_is_timeout, and any other gives code_wrong.
				if (string.equals("60")||string.equals("50")) {
					Toast.makeText(ForgetPasswordActivity.this, getResources().getString(R.string.code_is_valid2), Toast.LENGTH_SHORT).show();
				}else if (string.equals("40")||string.equals("30")){
					Toast.makeText(ForgetPasswordActivity.this, getResources().getString(R.string.code_is_timeout), Toast.LENGTH_SHORT).show();
				}
				else {
					Toast.makeText(ForgetPasswordActivity.this, getResources().getString(R.string.code_wrong), Toast.LENGTH_SHORT).show();
				}
				break;
			case 4://修改密码成功
				Toast.makeText(ForgetPasswordActivity.this, getResources().getString(R.string.modify_password_success), Toast.LENGTH_SHORT).show();
				// LoginActivity receives the number and new password as the num and password
				// extras; finish removes this flow from the back stack.
				Intent intent=new Intent(ForgetPasswordActivity.this,LoginActivity.class);
				bundle=msg.getData();
				String num=bundle.getString("num");
				String password=bundle.getString("password");
				intent.putExtra("num", num);
				intent.putExtra("password", password);
				startActivity(intent);
				finish();
				break;
			// Any other reset reply shows the server's msg text unchanged.
			case 5:
				bundle=msg.getData();
				String msgString=bundle.getString("msg");
				Toast.makeText(ForgetPasswordActivity.this, msgString, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forget_password);
		initViews();
	}
	
	private void initViews() {
		// Step one is shown first, and only the first title is bold.
		FirstStepForgetPasswordFragment firstStepForgetPasswordFragment=new FirstStepForgetPasswordFragment();
		FragmentTransaction fT=getSupportFragmentManager().beginTransaction();
		fT.replace(R.id.frame_content, firstStepForgetPasswordFragment);
		fT.commit();
		firstTextView=(MyTextView) findViewById(R.id.first_title_textview);
		firstTextView.getPaint().setFakeBoldText(true);
		secondTextView=(MyTextView) findViewById(R.id.second_title_textview);
		thirdTextView=(MyTextView) findViewById(R.id.third_title_textview);
		point_back_lay=(LinearLayout) findViewById(R.id.point_back_lay);
		point_back_lay.setOnClickListener(this);
		initProgressDialog();
	}

	@Override
	public void clickGetCode(View view, String phone_num) {
		switch (view.getId()) {
		case R.id.btn_getcode:
			phoneRegister(phone_num);
			break;

		default:
			break;
		}
		
	}


	private void phoneRegister(String phone_num) {
		// Checks in order: no network stops early, then the number format; only a well-formed
		// number reaches CommentTool, which reports back through mHandler.
		if (Tool.NetworkDetector(this)==0) {
			Toast.makeText(this, getString(R.string.no_net), Toast.LENGTH_SHORT).show();
			return;
		}
		if (!checkPhoneNum(phone_num)) {
			Toast.makeText(this, getString(R.string.write_correct_num), Toast.LENGTH_SHORT).show();
		}
		else {
			CommentTool.isPhoneNumRegistered(phone_num, mHandler, progressDialog);
		}
	}

	/**
	 * 判断手机号是否符合要求的格式
	 */
	private boolean checkPhoneNum(String string) {
		// Accepts exactly 11 characters starting with 1 whose second character is 3, 4, 5 or 8,
		// e.g. 13800000000 passes and 12800000000 fails; the length test runs first, so a short
		// string never reaches charAt(1). Later characters are not checked to be digits.
		return string.length() == 11 && string.startsWith("1")
				&& (string.charAt(1) == '3' || string.charAt(1) == '4' || string.charAt(1) == '5' || string.charAt(1) == '8');
	}

	private String getSignString(String phone_num) {
		// Joins a fixed prefix with the number and hashes it with Tool.getHashKey.
		String string="t=txzm=check_mobilemobile="+phone_num;
		return Tool.getHashKey(string);
	}

	@Override
	public void submitVerCode(View view, String phone_num, String verString) {
		switch (view.getId()) {
		case R.id.next_step:
			verificateCode(phone_num,verString);
			break;
		default:
			break;
		}
	}
	
	private void verificateCode(final String phone_num, String verString) {
		// Stops without a request when there is no network or the code is not exactly 6
		// characters; otherwise posts phone_number and verify_code.
		if (Tool.NetworkDetector(this)==0) {
			Toast.makeText(this, getString(R.string.no_net), Toast.LENGTH_SHORT).show();
			return;	
		}
		if (verString.length()!=6) {
			Toast.makeText(this, getString(R.string.code_length_wrong), Toast.LENGTH_SHORT).show();
			return;
		}
		netClient=new NetClient(NetClient.POST);
		HashMap<String, String> hashMap=new HashMap<String, String>();
		hashMap.put("phone_number",phone_num);
		hashMap.put("verify_code",verString);
		netClient.sendMessage(Constants.VERIFICATE_CODE, hashMap, new NetResultInterface() {
			@Override
			public void onPreLoad() {
				progressDialog.show();
			}
			
			@Override
			public BaseBean onPreResult(String result) {
				// The dialog closes before parsing, so it closes even on malformed JSON; a JSON
				// error is only printed and no message is sent.
				dismissProgressDialog();
				JSONObject totalObject;
				try {
					totalObject = new JSONObject(result);
					String codeString=totalObject.getString("code");
					// Only the string 200 advances to step three; every other code is forwarded as
					// message 3.
					if (codeString.equals("200")) {
						Message message=new Message();
						Bundle bundle=new Bundle();
						bundle.putString("phone_num", phone_num);
						message.setData(bundle);
						message.what = 2;
						mHandler.sendMessage(message);
					}else {
						Message message=new Message();
						Bundle bundle=new Bundle();
						bundle.putString("message", codeString);
						message.what = 3;
						message.setData(bundle);
						mHandler.sendMessage(message);
						//验证码错误
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return null;
			}
			@Override
			public void onError(String result) {
				dismissProgressDialog();
				// An empty error text shows no toast.
				if (!result.equals("")) {
					Toast.makeText(ForgetPasswordActivity.this, result,Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onResult(BaseBean baseProtocol) {
				
			}
		});
	}

	@Override
	public void Register(View view, String num, String username, String password, String confirm) {
		
		switch (view.getId()) {
		case R.id.submit:
			register(num, username, password, confirm);
			break;
		default:
			break;
		}
	}


	/**
	 * num and password are final because the callback reads them. Checks in order: network,
	 * password equal to confirm, then length 6 to 12 inclusive, so 5 or 13 characters fail.
	 */
	private void register(final String num, String username, final String password, String confirm) {
		if (Tool.NetworkDetector(this)==0) {
			Toast.makeText(this, getString(R.string.no_net), Toast.LENGTH_SHORT).show();
			return;
		}
		if (!password.equals(confirm)) {
			Toast.makeText(this, getString(R.string.comfirm_code_wrong), Toast.LENGTH_SHORT).show();
			return;
		}
		if (password.length()<6||password.length()>12) {
			Toast.makeText(this, getString(R.string.password_length_wrong), Toast.LENGTH_SHORT).show();
			return;
		}
		netClient = new NetClient(NetClient.POST);
		HashMap<String, String> hashMap=new HashMap<String, String>();
		// The number is sent under the email key.
		hashMap.put("email", num);
		hashMap.put("password", password);
		// The sign is Tool.getHashKey over a fixed prefix with the same num and password sent in
		// the map appended in that order.
		String signString="t=txzm=reset_passwordemail="+num+"password="+password;
		String sign=Tool.getHashKey(signString);
		hashMap.put("sign",sign);
		netClient.sendMessage(Constants.RESET_URL, hashMap, new NetResultInterface() {

			@Override
			public void onResult(BaseBean baseProtocol) {
				
			}
			
			@Override
			public BaseBean onPreResult(String result) {
				dismissProgressDialog();
				try {
					JSONObject jsonObject=new JSONObject(result);
					String code=jsonObject.getString("code");
					// Success is recognised only by code 100021; any other code shows the reply's
					// msg.
					if (code.equals("100021")) {
						Message message = new Message();
						message.what = 4;
						Bundle bundle=new Bundle();
						bundle.putString("num", num);
						bundle.putString("password", password);
						message.setData(bundle);
						mHandler.sendMessage(message);
					}else {
						Message message = new Message();
						message.what = 5;
						String msg=jsonObject.getString("msg");
						Bundle bundle=new Bundle();
						bundle.putString("msg", msg);
						message.setData(bundle);
						mHandler.sendMessage(message);
					}
				} catch (JSONException e) {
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
				dismissProgressDialog();
				if (!result.equals("")) {
					Toast.makeText(ForgetPasswordActivity.this, result,Toast.LENGTH_SHORT).show();
				}
			}
		});
	
	}
	
	/**
	 * 初始化progressDialog
	 */
	private void initProgressDialog() {
		// An existing dialog is reused; it cannot be cancelled with back, so it stays until
		// dismissProgressDialog.
		if (progressDialog==null) {
			progressDialog=new ProgressDialog(this);
		}
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置风格为圆形进度条
		progressDialog.setIndeterminate(false);// 设置进度条是否为不明确
		progressDialog.setCancelable(false);// 设置进度条是否可以按退回按键取消
		progressDialog.setMessage(getString(R.string.nowloading));
	}
	/**
	 * 取消progressDialog
	 */
	private void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent session reporting is paired across onResume and onPause.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.point_back_lay:
			// The back layout only finishes this activity, unlike the back key, which also opens
			// LoginActivity.
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens LoginActivity and finishes this activity, then still passes the event to the
        // superclass.
        if(keyCode==KeyEvent.KEYCODE_BACK){
        	Intent intent = new Intent(this, LoginActivity.class);
    		startActivity(intent);
    		finish();
        }
		return super.onKeyDown(keyCode, event);
		
	}

}
