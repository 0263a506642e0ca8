/*
 * Settings screen that binds and unbinds two weibo share accounts, shows the app's own login,
 * clears cached database rows, stores a text-size choice and a push switch, and opens the
 * feedback, collection, about and offer-wall screens. initViews wires each row to onClick and
 * opens the ORMLite DAOs that cleanCache uses. onResume refreshes the login row, the text-size
 * label and the account bindings each time the screen returns. onCancel, onComplete and onError
 * touch no views; they post to handler, which updates the account row and dismisses the spinner.
 * onDestroy releases the database helper taken in initViews.
 */
package com.brirozo.hk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.baidu.android.pushservice.PushManager;
import com.baidu.push.example.Utils;
import com.evlelio.sdk.wall.OfferSdk;
import com.evlelio.sdk.wall.OfferStatusListener;
import com.brirozo.hk.R;
import com.brirozo.hk.bean.CommentBean;
import com.brirozo.hk.bean.DynamicBean;
import com.brirozo.hk.bean.PointBean;
import com.brirozo.hk.bean.QABean;
import com.brirozo.hk.bean.VoteBean;
import com.brirozo.hk.tool.CommentTool;
import com.brirozo.hk.tool.Constants;
import com.brirozo.hk.tool.DatabaseHelper;
import com.brirozo.hk.tool.ShareAbout;
import com.brirozo.hk.tool.Tool;
import com.brirozo.hk.tool.asyncbymemory.ImageLoader;
import com.brirozo.hk.widget.CircleImageView;
import com.brirozo.hk.widget.MyTextView;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.umeng.analytics.MobclickAgent;

import java.sql.SQLException;
import java.util.HashMap;

/**
 * The activity is its own listener for row clicks, ShareSDK platform results, the MyView logout
 * and font-size dialogs, the offer wall and the push toggle.
 */
public class SettingActivity extends Activity implements View.OnClickListener,
		PlatformActionListener, MyView.OnLogOut, OfferStatusListener,
		MyView.OnCheckChange,CompoundButton.OnCheckedChangeListener {

	/**
	 * Rows of the settings list; each gets this activity as click listener in initViews and is
	 * dispatched by view id in onClick.
	 */
	private RelativeLayout xlwb_lay, txwb_lay, font_lay, clear_lay, apps_lay,
			feedback_lay, about_us_lay,collection_lay;

	private TextView titleView;

	private LinearLayout backView;

	/**
	 * xlUserName and txUserName show either the bound nickname or the unbound text;
	 * settingZitiTextView shows the text-size label from getTextSize.
	 */
	private MyTextView settingCacheSizeTextView,xlUserName,txUserName,settingZitiTextView,loginUserName;

	private ImageView iconXLWB, iconTXWB,loginUserIcon;

	private RelativeLayout layLogin;
	private SharedPreferences mySharedPreferences;
	private Button btnLogin;
	/**
	 * Created lazily by showProgressDialog and reused for every later login attempt.
	 */
	ProgressDialog progDialog = null;
	/**
	 * Cached copy of the stored login flag, refreshed by updateLoginState; onClick uses it to
	 * choose between the exit dialog and LoginActivity.
	 */
	private boolean isLogin = false;
	private ToggleButton toggleButton;
	private CircleImageView userCircleImageView;
	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, or Android throws when the
		// feature is requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting);
		initViews();
	}

	private void initViews() {
		// ShareSDK is initialized here so checkAccount in onResume can query platform bindings.
		ShareSDK.initSDK(this);

		// The cache size is read once here; cleanCache later overwrites this label with the
		// empty-size text.
		settingCacheSizeTextView = (MyTextView) this.findViewById(R.id.setting_cachesize_textview);
		settingCacheSizeTextView.setText(Tool.getMySqlSize(this));
		LinearLayout topLayout = (LinearLayout) findViewById(R.id.top_lay);
		titleView = (TextView) topLayout.findViewById(R.id.title);
		titleView.setText(getResources().getString(R.string.setting));
		backView = (LinearLayout) topLayout.findViewById(R.id.back);
		backView.setOnClickListener(this);

		xlwb_lay = (RelativeLayout) this.findViewById(R.id.xlwb_lay);
		
		txwb_lay = (RelativeLayout) this.findViewById(R.id.txwb_lay);

		font_lay = (RelativeLayout) this.findViewById(R.id.font_lay);
		clear_lay = (RelativeLayout) this.findViewById(R.id.clear_lay);
		apps_lay = (RelativeLayout) this.findViewById(R.id.apps_lay);
		feedback_lay = (RelativeLayout) this.findViewById(R.id.feedback_lay);
		collection_lay = (RelativeLayout)this.findViewById(R.id.collection_lay);
		about_us_lay = (RelativeLayout) this.findViewById(R.id.about_us_lay);

		collection_lay.setOnClickListener(this);
		xlwb_lay.setOnClickListener(this);
		txwb_lay.setOnClickListener(this);
		font_lay.setOnClickListener(this);
		clear_lay.setOnClickListener(this);
		apps_lay.setOnClickListener(this);
		feedback_lay.setOnClickListener(this);
		about_us_lay.setOnClickListener(this);
		
		xlUserName=(MyTextView)this.findViewById(R.id.xl_username);
		txUserName=(MyTextView)this.findViewById(R.id.tx_username);
		iconTXWB = (ImageView) this.findViewById(R.id.txwb_icon);
		iconXLWB = (ImageView) this.findViewById(R.id.xlwb_icon);
		toggleButton = (ToggleButton) this.findViewById(R.id.set_toggleButton);
		// The listener is attached before setChecked, so restoring the saved value (default true)
		// fires onCheckedChanged, which saves it again and starts or stops push work on every
		// creation.
		toggleButton.setOnCheckedChangeListener(this);
		toggleButton.setChecked(Tool.loadBoolean(this, Constants.package_name+ Constants.PUSH_EXTRA,true));
		layLogin = (RelativeLayout) this.findViewById(R.id.login_lay);
		layLogin.setOnClickListener(this);
		btnLogin=(Button)this.findViewById(R.id.login_btn);
		btnLogin.setOnClickListener(this);
		// The "userInfo" preferences hold the login flag and user name read by updateLoginState
		// and reset by the exit dialog.
		mySharedPreferences=this.getSharedPreferences("userInfo",Context.MODE_PRIVATE);
		loginUserName=(MyTextView)findViewById(R.id.login_username);
		loginUserIcon=(ImageView)findViewById(R.id.user_icon);
		userCircleImageView=(CircleImageView)findViewById(R.id.user_icon_circle);
		imageLoader=new ImageLoader(this, R.drawable.pe_phone_small,false);
		
		settingZitiTextView=(MyTextView)this.findViewById(R.id.setting_ziti);
		//初始化数据库操作
			databaseHelper=OpenHelperManager.getHelper(this, DatabaseHelper.class);
			try {
				commentDao=databaseHelper.getCommentDao();
				qaDao=databaseHelper.getQADao();
				pointDao=databaseHelper.getPointDao();
				dynamicDao=databaseHelper.getDynamicDao();
				voteDao=databaseHelper.getVoteDao();
			} catch (SQLException e) {
				e.printStackTrace();
			}
	}

	/**
	 * Each platform has three outcomes: null gives the grey icon and the unbound text, a valid
	 * platform gives the coloured icon and its stored nickname, and any other platform falls back
	 * to unbound.
	 */
	private void checkAccount() {
		
		Platform platSina = ShareAbout.checkSina(this);
		if (platSina==null) {
			iconXLWB.setImageResource(R.drawable.icon_sina2);
			xlUserName.setText(getString(R.string.unbinded));
		}else if(platSina.isValid()) {
			String userName=ShareAbout.checkSina(this).getDb().get("nickname");
			iconXLWB.setImageResource(R.drawable.icon_sina);
			// A missing, empty or literal "null" nickname is replaced by the platform's localized
			// display name from getName.
			if (userName==null||userName.length()<=0||"null".equals(userName)) {
				userName=getName(ShareAbout.checkSina(this));
			}
			xlUserName.setText(userName);
		}else {
			iconXLWB.setImageResource(R.drawable.icon_sina2);
			xlUserName.setText(getString(R.string.unbinded));
			
		}
		
		Platform platTX = ShareAbout.checkTX(this);
		if (platTX==null) {
			iconTXWB.setImageResource(R.drawable.icon_tx2);
			txUserName.setText(getString(R.string.unbinded));
		}else if(platTX.isValid()) {
			iconTXWB.setImageResource(R.drawable.icon_tx);	
			txUserName.setText(ShareAbout.checkTX(this).getDb().get("nickname"));
		}
		else {
			iconTXWB.setImageResource(R.drawable.icon_tx2);	
			txUserName.setText(getString(R.string.unbinded));
		}
	}

	/**
	 * Returns "" for a null platform or name; otherwise it looks up a string resource whose name
	 * is the platform name, through ShareSDK's resource helper.
	 */
	private String getName(Platform plat) {
		if (plat == null) {
			return "";
		}

		String platname = plat.getName();
		if (platname == null) {
			return "";
		}

		int resId = cn.sharesdk.framework.utils.R.getStringRes(this, plat.getName());
		return getString(resId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		// A bound account opens the MyView logout confirmation, which answers through onLogOut; an
		// unbound one shows the spinner and starts the share login, whose result arrives through
		// onComplete, onError or onCancel. A NetworkDetector result of 0 is treated as no network
		// in both branches.
		case R.id.xlwb_lay:

			if (ShareAbout.checkSina(this).isValid()) {
				if (Tool.NetworkDetector(this)==0) {
					MyView.toast(this, getString(R.string.no_net));
				}else
				MyView.showLogout(this,this, getString(R.string.sinaweibo), getString(R.string.logout_sure));
			} else {
				if (Tool.NetworkDetector(this)==0) {
					MyView.toast(this, getString(R.string.no_net));
				}else{
				showProgressDialog();
				ShareAbout.loginSina(this, this);
				}
			}
			break;
			
		case R.id.collection_lay:
			Intent intent2 = new Intent(this,Collection.class);
			startActivity(intent2);
			break;
		case R.id.txwb_lay:
			if (ShareAbout.checkTX(this).isValid()) {
				if (Tool.NetworkDetector(this)==0) {
					MyView.toast(this, getString(R.string.no_net));
				}else
				MyView.showLogout(this,this, getString(R.string.tencentweibo), getString(R.string.logout_sure));
			} else {
				if (Tool.NetworkDetector(this)==0) {
					MyView.toast(this, getString(R.string.no_net));
				}else{
				showProgressDialog();
				ShareAbout.loginTX(this, this);
				}
			}
			break;
		case R.id.font_lay:
			MyView.showAlert(this,this);
			break;
		case R.id.clear_lay:
			cleanCache();		
			break;
		// The login row and the login button share one path, so tapping either behaves the same.
		case R.id.login_lay:
		case R.id.login_btn:
			if (Tool.NetworkDetector(this)==0) {
				MyView.toast(this, getString(R.string.no_net));
			}else
			if (isLogin) {
				showExitDialog();
			}else {
				Intent intent = new Intent(this,LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.apps_lay:
			// The publisher id and this status listener are set before the wall is shown;
			// onTotalOfferResultBack ignores the result it receives.
			OfferSdk.setPublisherId(Constants.ad_jifenqiang);
			OfferSdk.setOfferStatusListener(this);
			OfferSdk.showOfferWall(this, 2);
			break;
		case R.id.feedback_lay:
			if (Tool.NetworkDetector(this)==0) {
				MyView.toast(this, getString(R.string.no_net));
			}else{
			feedback();
			}
	
			break;
		case R.id.about_us_lay:
			Intent intent = new Intent(this, AboutUsActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * DAOs opened in initViews and used only by cleanCache.
	 */
	private DatabaseHelper databaseHelper=null;
	private Dao<CommentBean, Integer> commentDao;
	private Dao<QABean, Integer> qaDao;
	private Dao<PointBean, Integer> pointDao;
	private Dao<VoteBean, Integer> voteDao;
	private Dao<DynamicBean, Integer> dynamicDao;
	/**
	 * A custom-layout dialog to leave the app account; the window content is set after show and
	 * then widened relative to the screen.
	 */
	private void showExitDialog(){
		
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.exit_dialog_lay);
		
		WindowManager m = this.getWindowManager();  
		Display d = m.getDefaultDisplay();  //为获取屏幕宽、高  
		android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值  
		// For example, a 720-pixel-wide display gives a 590-pixel-wide dialog.
		p.width = d.getWidth()-130; //宽度设置为屏幕宽度减130
		dialog.getWindow().setAttributes(p);     //设置生效  
		Button ok= (Button)window.findViewById(R.id.exit_ok_btn);
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The stored flag is cleared first so updateLoginState reads it as logged out;
				// logoutAll also unbinds the share platforms, so checkAccount then shows both rows
				// as unbound without waiting for onResume.
				SharedPreferences.Editor editor = mySharedPreferences.edit();
				editor.putBoolean("isLogin",false);
				editor.commit();
				ShareAbout.logoutAll(SettingActivity.this);
				dialog.dismiss();
				updateLoginState();
				checkAccount();
				
			}
		});
		Button cancel=(Button)window.findViewById(R.id.exit_cancel_btn);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});
	
	}
	
	/**
	 * Point, comment and QA rows are deleted only where collect equals "0", which keeps collected
	 * items; every dynamic and vote row is deleted. An SQLException skips the remaining deletes,
	 * yet the label is still set to empty and the completion toast still shows.
	 */
	private void cleanCache() {		
	
		try {
			DeleteBuilder<PointBean, Integer> pdb=pointDao.deleteBuilder();
			pdb.where().eq("collect", "0");
			pdb.delete();
			
			DeleteBuilder<CommentBean, Integer> cdb=commentDao.deleteBuilder();
			cdb.where().eq("collect","0");
			cdb.delete();
			
			DeleteBuilder<QABean, Integer> qdb=qaDao.deleteBuilder();
			qdb.where().eq("collect", "0");
			qdb.delete();
			
			DeleteBuilder<DynamicBean, Integer> dDynamicBean=dynamicDao.deleteBuilder();
			dDynamicBean.delete();
			
			DeleteBuilder<VoteBean, Integer> dVoteBean=voteDao.deleteBuilder();
			dVoteBean.delete();
					
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		settingCacheSizeTextView.setText(getString(R.string.empty_size));
		Toast.makeText(this, getString(R.string.clean_completed), Toast.LENGTH_SHORT).show();
		
		
	}

	/**
	 * Sends a plain-text ACTION_SEND intent with one recipient and a subject of the feedback
	 * label, a dash and the app name; which app handles it is left to the system.
	 */
	private void feedback() {
		Intent email = new Intent(android.content.Intent.ACTION_SEND);
		email.setType("text/plain");
		String[] strEmailReciver = { Constants.url_brirozo_email };
		String strEmailSubject = getString(R.string.feedback) + "-"
				+ getString(R.string.app_name);
		email.putExtra(android.content.Intent.EXTRA_EMAIL, strEmailReciver);
		email.putExtra(android.content.Intent.EXTRA_SUBJECT, strEmailSubject);
		startActivity(email);

	}

	/**
	 * The dialog cannot be cancelled by the user, so it stays until handler calls
	 * dismissProgressDialog after a share-login result.
	 */
	private void showProgressDialog() {
		if (progDialog == null)
			progDialog = new ProgressDialog(this);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(false);
		progDialog.setMessage(getString(R.string.nowloading));
		progDialog.show();
	}

	private void dismissProgressDialog() {
		if (progDialog != null )
			progDialog.dismiss();
	}

	/**
	 * Message what 1 carries the logged-in Platform in obj; every other what carries a String to
	 * toast. The spinner is dismissed in every case, and a platform matching neither name changes
	 * no row.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1: {
				// 成功
				if (((Platform) msg.obj).getName().equals(SinaWeibo.NAME)) {
					iconXLWB.setImageResource(R.drawable.icon_sina);
					xlUserName.setText(((Platform) msg.obj).getDb().get("nickname"));
				} else if(((Platform) msg.obj).getName().equals(TencentWeibo.NAME)){
					iconTXWB.setImageResource(R.drawable.icon_tx);
					txUserName.setText(((Platform) msg.obj).getDb().get("nickname"));
				}
					

				
			}
				break;
			default: {
				// 错误
				MyView.toast(SettingActivity.this, (String) msg.obj);
			}
			}
			dismissProgressDialog();
		}

	};

	@Override
	public void onCancel(Platform platform, int action) {

		// Cancel and error both use what 2 with a text, so handler shows them through its default
		// branch.
		Message msg = handler.obtainMessage(2,
				getString(R.string.login_canceled));
		handler.sendMessage(msg);

	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {

		// The Platform itself is sent so handler can tell the two weibo rows apart by name and
		// read the nickname from its stored data.
		Message msg = handler.obtainMessage(1, platform);
		handler.sendMessage(msg);

	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {

		Message msg = handler.obtainMessage(2, getString(R.string.login_failed));
		handler.sendMessage(msg);

	}

	@Override
	public void onLogOut(String name) {

		MyView.toast(this, getString(R.string.logout_completed));
		// The name is matched against the same display strings onClick passed to showLogout, so
		// those strings must stay identical for the right account to be logged out.
		if (name.equals(getString(R.string.sinaweibo))) {
			ShareAbout.logoutSina(this);
			iconXLWB.setImageResource(R.drawable.icon_sina2);
			xlUserName.setText(getString(R.string.unbinded));
		} else if (name.equals(getString(R.string.tencentweibo))) {
			ShareAbout.logoutTX(this);
			iconTXWB.setImageResource(R.drawable.icon_tx2);
			txUserName.setText(getString(R.string.unbinded));
		} 
	}

	@Override
	public void onTotalOfferResultBack(boolean status, int totalOffer) {

	}

	@Override
	public void checkChange(int check) {

		// getTextSize also saves the chosen size, so picking a size in the dialog persists it.
		settingZitiTextView.setText(getTextSize(check));
		
	}
	/**
	 * Maps 3 to the big label and 4 to the small label; any other size gives an empty label. The
	 * size is saved under the package name plus "text" whatever it is, so onResume writes back the
	 * value it has just loaded.
	 */
	public String getTextSize(int size){
		
		String text="";
		switch (size) {
		case 3:
			text=getString(R.string.text_size_big);
			break;
		case 4:
			text=getString(R.string.text_size_small);
			break;
	
		}
		Tool.saveInt(this, Constants.package_name + "text",size);
		return text;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The switch state is saved before the push service is started with the api_key meta-data
		// value or stopped.
		Tool.saveBoolean(this, Constants.package_name+ Constants.PUSH_EXTRA, isChecked);
		if(isChecked) {
			// 0: 以 api_key 方式登录
			PushManager.startWork(getApplicationContext(),
					0,
					Utils.getMetaValue(SettingActivity.this, "api_key"));
		}else{
			PushManager.stopWork(this);
		}
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Runs on every return to the screen, so changes made in LoginActivity or elsewhere appear
		// here.
		updateLoginState();
		settingZitiTextView.setText(getTextSize(Tool.loadInt(this, Constants.package_name + "text",Constants.text_size)));
		checkAccount();
	}
	/**
	 * Logged in: the button becomes the exit button and the stored user name is shown. A custom
	 * avatar is loaded into the circle view with the name placed to its right; otherwise the plain
	 * icon is shown, chosen by whether the login platform is "pc". Logged out: the default button,
	 * name and icon are restored and the name is placed right of the plain icon.
	 */
	private void updateLoginState(){
		
		isLogin=CommentTool.getIsLogin(mySharedPreferences);
		if (isLogin) {

			String userName=mySharedPreferences.getString("userName", "胡侃账号");
			
			btnLogin.setText(getString(R.string.exit));
			btnLogin.setBackgroundResource(R.drawable.login_exit_btn_bg);
			loginUserName.setText(userName);

			CommentTool.getPlatForm(mySharedPreferences);
			String avatar = CommentTool.getAvatar(mySharedPreferences);
			boolean isAvatarDiy = CommentTool.getIsAvatarDiy(mySharedPreferences);
			if (isAvatarDiy) {
				imageLoader.DisplayImage(avatar, userCircleImageView);
				loginUserIcon.setVisibility(View.GONE);
				userCircleImageView.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) loginUserName.getLayoutParams();
				params.addRule(RelativeLayout.RIGHT_OF,R.id.user_icon_circle);
				loginUserName.setLayoutParams(params);
			} else {
				loginUserIcon.setVisibility(View.VISIBLE);
				userCircleImageView.setVisibility(View.GONE);
				String platFormLogin=CommentTool.getPlatFormLogin(mySharedPreferences);
				if (platFormLogin.equals("pc")) {
					loginUserIcon.setImageResource(R.drawable.pe_pc_small_yh);
				}else
					loginUserIcon.setImageResource(R.drawable.pe_phone_small_yh);
			}
			
		}else {
			btnLogin.setText(getString(R.string.login));
			btnLogin.setBackgroundResource(R.drawable.login_btn_bg);
			loginUserName.setText(getString(R.string.hk_username));
			loginUserIcon.setImageResource(R.drawable.user);
			loginUserIcon.setVisibility(View.VISIBLE);
			userCircleImageView.setVisibility(View.GONE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) loginUserName.getLayoutParams();
			params.addRule(RelativeLayout.RIGHT_OF,R.id.user_icon);
			loginUserName.setLayoutParams(params);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the getHelper call in initViews so the shared ORMLite helper's use count is
		// released when the screen goes away.
		OpenHelperManager.releaseHelper();
	}
	
}
