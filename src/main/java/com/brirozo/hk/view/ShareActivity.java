/*
 * Shows an editable share draft for a platform chosen by an index in the starting intent, and
 * sends it through ShareAbout when the user confirms. onCreate reads the intent, then setView
 * fills the draft from a format string and keeps a remaining-character counter updated while the
 * user types. The confirm button checks the network, then the length, before share picks the
 * platform routine. For cases 0 and 1 the result arrives through the PlatformActionListener
 * callbacks, which post to the handler; the handler then shows a toast, closes the progress dialog
 * and finishes.
 */
package com.brirozo.hk.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.brirozo.hk.R;
import com.brirozo.hk.tool.Constants;
import com.brirozo.hk.tool.JsonTranslate;
import com.brirozo.hk.tool.ShareAbout;
import com.brirozo.hk.tool.Tool;
import com.brirozo.hk.tool.asyncbymemory.ImageLoader;
import com.brirozo.hk.widget.MyEditText;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 分享
 */

public class ShareActivity extends Activity implements View.OnClickListener,
		PlatformActionListener {

	TextView title, text;
	Button cancel, ok, del;
	RelativeLayout img_rl;
	ImageView img;
	MyEditText edit;
	/**
	 * Raw content from the intent; it goes into the draft and is also passed unedited to both
	 * WeChat share calls.
	 */
	String contentString;
	String imageUrl;
	/**
	 * Character budget of a share, for the remaining-count display and the length checks below.
	 */
	public static int WEIBO_MAX_LENGTH = 140;
	/**
	 * Characters left before the limit; it goes negative once the draft is longer than the limit.
	 */
	int text_num = 0;
	/**
	 * Platform index from the intent, 0 when absent; it indexes Constants.Share_Name and selects
	 * the case in share.
	 */
	int num;
	
	/**
	 * Created on first use and reused by later shares.
	 */
	ProgressDialog progDialog = null;
	
	private ImageLoader imageLoader;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main_share);
		imageLoader = new ImageLoader(this, R.drawable.default_icon, false);
		// Must run before setView, which reads num, contentString and imageUrl.
		contentString = getContent();
		setView();
		

	}

	// 获取传过来的intent值，标题加分享网站
	public String getContent() {
		Intent intent = getIntent();
		// Both extras are keyed with the package-name prefix, so the starting intent must use the
		// same keys.
		num = intent.getIntExtra(Constants.package_name + "num", 0);
		imageUrl = "";
		return intent.getStringExtra(Constants.package_name + "content");
	}

	// 绑定控件
	public void setView() {
		img_rl = (RelativeLayout) findViewById(R.id.share_img_rl);
		title = (TextView) findViewById(R.id.share_title);
		text = (TextView) findViewById(R.id.share_text);
		cancel = (Button) findViewById(R.id.share_cancel);
		ok = (Button) findViewById(R.id.share_ok);
		del = (Button) findViewById(R.id.share_del_img);
		img = (ImageView) findViewById(R.id.share_img);
		edit = (MyEditText) findViewById(R.id.share_edit);

		cancel.setOnClickListener(this);
		ok.setOnClickListener(this);
		del.setOnClickListener(this);

		
		title.setText(getString(R.string.share)+"至" + Constants.Share_Name[num]);
		String sInfoFormat  = getResources().getString(R.string.share_content);
		// The second format argument is always an empty string.
		String sFinalInfo =  String.format(sInfoFormat, contentString, "");
		edit.setText(sFinalInfo);
		
		// Remaining count = limit minus draft length, e.g. a 100-character draft shows 40 and a
		// 150-character draft shows -10.
		text_num = edit.getText().toString().length();
		text_num = WEIBO_MAX_LENGTH - text_num;
		text.setText(text_num + "");

		// 判断是否有图片
		if (imageUrl.equals("") || imageUrl == null) {
			img_rl.setVisibility(View.INVISIBLE);
		} else {
			imageLoader.DisplayImage(imageUrl, img);
		}

		/***** 编辑框的输入限制 *****/
		edit.addTextChangedListener(new TextWatcher() {
			// Never reset, so the over-limit toast appears at most once per activity.
			private boolean isShowed = false;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				text_num = edit.getText().toString().length();
				text_num = WEIBO_MAX_LENGTH - text_num;
				text.setText(text_num + "");

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Warns once the length reaches the limit, while onClick blocks sending only when
				// the length is above it.
				if (s.length() >= WEIBO_MAX_LENGTH) {
					if(!isShowed){
						isShowed = true;
						Toast toast = Toast.makeText(ShareActivity.this, "分享内容不能超过140个字",
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER,
								0, -200);  
						toast.show();
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_cancel:
			finish();
			break;
		case R.id.share_ok:

			// A result of 0 is treated as offline. The checks run in order: network, over-limit,
			// then non-empty, and an empty draft gets the none_text toast.
			if (Tool.NetworkDetector(this) == 0) {
				MyView.toast(this, getString(R.string.no_net));
			}
			// 如果微博，刚好满140字，可以分享。
			else if (edit.getText().toString().length() > WEIBO_MAX_LENGTH) {
				MyView.toast(this, getString(R.string.no_more_can_share));
			} else if (edit.getText().toString().length() > 0) {
				
				try {
					share(num);
				} catch (MalformedURLException e) {
					// Failures are only logged, and the progress dialog shown in share is not
					// dismissed here.
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				MyView.toast(this, getString(R.string.none_text));
			}
			break;

		case R.id.share_del_img:
			// Only hides the image row; the same view is passed to the two Weibo share routines.
			img_rl.setVisibility(View.INVISIBLE);
			break;
		}

	}

	// 根据获取的应用名，选择不同的方式分享
	public void share(int num) throws MalformedURLException, IOException {

		// Initialises the SDK before every share, then shows the dialog. The Weibo cases leave the
		// dialog for the callbacks to close.
		ShareSDK.initSDK(this);
		showProgressDialog();

		switch (num) {
		case 0:/* 新浪微博 */
			ShareAbout.shareSina(this, this, img_rl, edit.getText().toString(),
					imageUrl);
			break;

		case 1:/* 腾讯微博 */
			ShareAbout.shareQQweibo(this, this, img_rl,
					edit.getText().toString(), imageUrl);
			break;

		case 2:/* 微信好友 */
			ShareAbout.shareWeixin(this, contentString, "", edit.getText()
					.toString(), imageUrl, true);
			// The WeChat-friends case closes the dialog and the activity at once, without waiting
			// for a callback.
			dismissProgressDialog();
			finish();
			break;

		case 3:/* 朋友圈 */
			ShareAbout.shareWeixin(this, contentString, "", edit.getText()
					.toString(), imageUrl, false);
			dismissProgressDialog();
			// The moments case closes the dialog but keeps the activity open.
			break;


		}

	}
	
	/**
	 * 展示ProgressDialog
	 */
	private void showProgressDialog() {
		if (progDialog == null) {
			progDialog = new ProgressDialog(this);
		}
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		// Not cancelable, so the back key cannot close it; only dismissProgressDialog does.
		progDialog.setCancelable(false);
		progDialog.setMessage(getString(R.string.nowloading));
		progDialog.show();
	}
	
	/**
	 * 取消显示ProgressDialog
	 */
	private void dismissProgressDialog() {
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}
	
	/**
	 * Built with the activity on the main thread. Each message shows msg.obj as a toast, closes
	 * the dialog and finishes, whichever callback sent it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MyView.toast(ShareActivity.this, (String) msg.obj);
			dismissProgressDialog();
			finish();
		};
	};
	
	@Override
	public void onCancel(Platform platform, int action) {
		// what is 1 in all three callbacks, and obj carries the message text.
		Message msg = handler.obtainMessage(1, getString(R.string.share_canceled));
		handler.sendMessage(msg);
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		Message msg = handler.obtainMessage(1, getString(R.string.share_completed));
		handler.sendMessage(msg);
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		// If the error text cannot be parsed, code stays empty and the generic share_failed text
		// is used.
		String code = "";
		String t = getString(R.string.share_failed);
		try {
			code = JsonTranslate.getSinaError(throwable.getMessage());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Three specific error codes get their own strings; any other code keeps the generic
		// failure text.
		if(code.equals("20017")){
			t = getString(R.string.share_repeat);
		}else if(code.equals("20016")){
			t = getString(R.string.share_most);
		}else if(code.equals("20007")){
			t = getString(R.string.share_nopic);
		}
		Message msg = handler.obtainMessage(1, t);
		handler.sendMessage(msg);
	}
	//统计
	protected void onResume() {
		// The analytics onResume and onPause calls are paired with the activity's own lifecycle.
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
