/*
 * Runs the second registration step for the phone number passed in the arguments as phone_num.
 * onCreateView shows the masked number, requests a code from the server, and starts a one-second
 * Timer. MyTask decrements time on the timer thread and posts message 1 to mHandler, which updates
 * the re-send button and stops the timer at zero. The re-send button stays disabled until then.
 * The next-step button passes the number and the typed code to the host's
 * ClickSubmitVerCodeInterface.
 */
package com.brirozo.hk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.brirozo.control.NetClient;
import com.brirozo.hk.R;
import com.brirozo.hk.interfaces.ClickSubmitVerCodeInterface;
import com.brirozo.hk.tool.Constants;
import com.brirozo.hk.tool.Tool;
import com.brirozo.hk.widget.MyEditText;
import com.brirozo.hk.widget.MyTextView;
import com.brirozo.net.interfaces.NetResultInterface;
import com.brirozo.protocol.BaseBean;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class SecondStepRegisterFragment extends Fragment implements View.OnClickListener{
	
	private NetClient netClient;
	
	private View view;
	
	private MyTextView toastTextView;
	private Button mBtnGetCode;
	private Button mNextStep;
	private MyEditText mVerCodeEditText;
	
	private ClickSubmitVerCodeInterface mClickSubmitVerCodeInterface;
	private Timer timer;
	// 倒计时秒数
	private int time = 60;
	private String num;
	
	/**
	 * Bound to the creating thread's looper, so the button is updated there while MyTask only
	 * changes time.
	 */
	private Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Shows the remaining seconds; the first tick, one second after the start, shows
				// 59. At zero the timer is cancelled and cleared, and the button becomes clickable
				// with the receive-again text.
				mBtnGetCode.setText(""+time);
				if(time<=0){
					timer.cancel();
					timer = null;
					mBtnGetCode.setText(getString(R.string.receive_again));
					mBtnGetCode.setClickable(true);
				}
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mClickSubmitVerCodeInterface = (ClickSubmitVerCodeInterface)activity;
		} catch (Exception e) {
			throw new ClassCastException(activity.toString() + "must implement ClickSubmitVerCodeInterface");
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Stops the countdown when the fragment leaves its host, so no further ticks reach the
		// handler.
		if(timer!=null){
			timer.cancel();
			timer = null;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.second_register_content, null);
		mBtnGetCode = (Button)view.findViewById(R.id.btn_reget_code);
		mBtnGetCode.setOnClickListener(this);
		mBtnGetCode.setClickable(false);
		
		mNextStep = (Button)view.findViewById(R.id.next_step);
		mNextStep.setOnClickListener(this);
		
		mVerCodeEditText = (MyEditText)view.findViewById(R.id.edittext_vercode);
		// 获取上一个fragment传过来的手机号码
		num = getContent();
		initViews();
		// Any earlier timer is cancelled before the new one starts, so a re-created view does not
		// run two countdowns.
		if(timer!=null){
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule(new MyTask(), 1000, 1000);
		return view;
	}
	
	// 获取上一个fragment传过来的手机号码
	private String getContent(){
		return this.getArguments().getString("phone_num");
	}
	
	// 重新获取验证码，向服务器提交请求
	private void reGetCode(String num){
		netClient = new NetClient(NetClient.POST);
		HashMap<String, String> params = new HashMap<String, String>();
		// The token is a hash of the number and today's date, so it changes from one day to the
		// next.
		params.put("phone_number", num);
		params.put("token", getSignString(num));
		netClient.sendMessage(Constants.GET_CODE_URL, params,
				new NetResultInterface() {

					@Override
					public void onPreLoad() {

					}

					@Override
					public BaseBean onPreResult(String string) {
						return null;
					}

					@Override
					public void onResult(BaseBean baseProtocol) {

					}

					@Override
					public void onError(String string) {

					}
				});
	}
	
	private void initViews(){
		toastTextView = (MyTextView)view.findViewById(R.id.toast_textview);
		String string = getFadeString(num);
		String str = String.format(getResources().getString(R.string.sms_aleady_post), string);
		toastTextView.setText(str);
		// 第一次进入的时候，联网重新获取验证码
		reGetCode(num);
	}
	
	// 根据手机号和日期，生成签名
	private String getSignString(String phoneNum){
		// Uses the local date, formatted as yyyyMMdd, together with the number and a fixed prefix,
		// then hashes the result with Tool.getHashKey.
		long time = System.currentTimeMillis();
		Date d1 = new Date(time);
		SimpleDateFormat format=new SimpleDateFormat("yyyyMMdd");
		String date = format.format(d1);
		String str = "hukan"+"="+phoneNum+"="+date;
		return Tool.getHashKey(str);
	}
	
	// 将手机号码模糊化
	private String getFadeString(String phoneNum){
		StringBuilder stringBuilder = new StringBuilder(phoneNum);
		// Replaces characters 3 to 6 with four asterisks; for example "12345678901" becomes
		// "123****8901". The number needs at least 3 characters, or replace throws.
		stringBuilder = stringBuilder.replace(3, 7, "****");
		return stringBuilder.toString();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The typed code is sent unchecked, and the host decides what happens next.
		case R.id.next_step:
			// 第二步，提交验证码
			mClickSubmitVerCodeInterface.submitVerCode(v, num, mVerCodeEditText.getText().toString());
			break;
		// The button becomes clickable only after the previous timer has been cancelled at zero,
		// so starting a new one here leaves a single countdown. The text "59" matches what the
		// first tick shows a second later.
		case R.id.btn_reget_code:
			// 重发验证码
			mBtnGetCode.setText("59");
			// 重置倒计时
			time = 60;
			// button不可用
			mBtnGetCode.setClickable(false);
			timer = new Timer();
			timer.schedule(new MyTask(), 1000, 1000);
			// 重发验证码
			reGetCode(num);
			break;
		default:
			break;
		}
	}
	
	// 每秒倒计时一次
	public class MyTask extends TimerTask{
		@Override
		public void run() {
			time--;
			Message message = new Message();
			message.what = 1;
			mHandler.sendMessage(message);
		}
	}
}
