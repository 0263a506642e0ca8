/*
 * Signs the user in either with a username and password posted to the login endpoint, or through
 * Sina Weibo, QQ or WeChat via ShareSDK, whose profile is then sent to the same endpoint as an
 * open login. Network and ShareSDK callbacks do not finish the screen themselves: they pack their
 * results into a Bundle and send a Message to mHandler, which parses the JSON, stores the user
 * through Tool.writeUserInfo in the "userInfo" preferences, shows a toast and finishes. A
 * third-party login takes two hops through the handler: code 3 carries the profile into loginOpen,
 * and code 4 carries the server's answer back. The static progressDialog is created in onCreate
 * and shown or dismissed around each request.
 */
package com.brirozo.hk.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.brirozo.control.NetClient;
import com.brirozo.hk.R;
import com.brirozo.hk.tool.CommentTool;
import com.brirozo.hk.tool.Constants;
import com.brirozo.hk.tool.ShareAbout;
import com.brirozo.hk.tool.Tool;
import com.brirozo.net.interfaces.NetResultInterface;
import com.brirozo.protocol.BaseBean;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, ShareSDK PlatformActionListener and WeChat IWXAPIEventHandler,
 * so every callback below arrives on this one object.
 */
public class LoginActivity extends Activity implements View.OnClickListener, PlatformActionListener, IWXAPIEventHandler {

  private LinearLayout backLay;
  private Button btnLogin;
  private EditText userNameEditText;
  private EditText passWordEditText;
  private TextView registerTextView;
  private TextView forgetPasswordTextView;
  /**
   * Static so that the static showProgressDialog can reach it; it is null until the first
   * onCreate, and each onCreate replaces it with a dialog bound to the newest instance.
   */
  public static ProgressDialog progressDialog;// 载入中
  private NetClient netClient;
  private SharedPreferences mySharedPreferences;
  private LinearLayout sinaLay;
  private LinearLayout qqLay;
  private LinearLayout weixinLay;

  /**
   * Built during field initialisation with no Looper argument, so it delivers on the thread that
   * constructs the activity; results are funnelled here by msg.what: 1 and 4 are success payloads,
   * 2 carries error text, 3 carries a third-party profile.
   */
  private Handler mHandler = new Handler(){
    public void handleMessage(android.os.Message msg) {
      switch (msg.what) {
        // Payload is the "data" object of a 22000 password-login reply; a missing uid, nickname,
        // avatar, auth_token, platform or avatar_diy key throws JSONException, so the failure
        // toast shows and the screen stays open.
        case 1: {
          Bundle bundle = msg.getData();
          String data = bundle.getString("data");
          org.json.JSONObject jsonObject = null;
          try {
            jsonObject = new org.json.JSONObject(data);
            String uid = jsonObject.getString("uid");
            String userName = jsonObject.getString("nickname");
            String avatar = jsonObject.getString("avatar");
            String token = jsonObject.getString("auth_token");
            String platform = jsonObject.getString("platform");
            String openplatform = "";
            boolean isAvatarDiy;
            // Only the exact string "0" means no custom avatar; any other value, such as "1" or
            // "", counts as custom.
            if (jsonObject.getString("avatar_diy").equals("0")) {
              isAvatarDiy = false;
            } else {
              isAvatarDiy = true;
            }
            // For a password login the open-platform argument is empty and the platform string
            // comes from the server reply.
            Tool.writeUserInfo(uid, userName, avatar, token, openplatform, mySharedPreferences, platform,isAvatarDiy);
            Toast.makeText(LoginActivity.this, getString(R.string.login_success), Toast.LENGTH_SHORT).show();
            finish();
          } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(LoginActivity.this, getString(R.string.login_failed), Toast.LENGTH_SHORT).show();
          }
          break;
        }

        case 2: {
          Bundle bundle = msg.getData();
          String str = bundle.getString("msg");
          Toast.makeText(LoginActivity.this, str, Toast.LENGTH_SHORT).show();
          break;
        }
        // A case label must be a compile-time constant distinct from 1 to 4, so
        // CommentTool.USERNAME_PASSWORD_WRONG cannot share a value with the other codes here.
        case CommentTool.USERNAME_PASSWORD_WRONG:
          Toast.makeText(LoginActivity.this, getString(R.string.username_passowrd_wrong), Toast.LENGTH_SHORT).show();
          break;

        // Sent by onComplete once a platform returns the user's profile; the int is 1 for Sina
        // Weibo, 2 for QQ, 3 for WeChat, and loginOpen turns it into a second request.
        case 3: {
          Bundle bundle = msg.getData();
          String id = bundle.getString("id");
          String avatar = bundle.getString("avatar");
          String name = bundle.getString("name");
          int platform = bundle.getInt("platform");
          loginOpen(platform, id, name, avatar);
        }
          break;

        // Same parsing as case 1, but the platform name comes from the Bundle filled in loginOpen,
        // not from the JSON.
        case 4: {
          Bundle bundle = msg.getData();
          String data = bundle.getString("data");
          org.json.JSONObject jsonObject = null;
          try {
            jsonObject = new org.json.JSONObject(data);
            String uid = jsonObject.getString("uid");
            String userName = jsonObject.getString("nickname");
            String avatar = jsonObject.getString("avatar");
            String token = jsonObject.getString("auth_token");
            String platform = bundle.getString("platform");
            boolean isAvatarDiy;
            if (jsonObject.getString("avatar_diy").equals("0")) {
              isAvatarDiy = false;
            } else {
              isAvatarDiy = true;
            }
            // Compared with case 1 the roles swap: the platform display name fills the
            // open-platform slot, and the literal "open" fills the platform slot.
            Tool.writeUserInfo(uid, userName, avatar, token, platform, mySharedPreferences, "open",isAvatarDiy);
            Toast.makeText(LoginActivity.this, getString(R.string.login_success), Toast.LENGTH_SHORT).show();
            finish();
          } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(LoginActivity.this, getString(R.string.login_failed), Toast.LENGTH_SHORT).show();
          }
        }
          break;

        default:
          break;
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Must run before setContentView; requesting a window feature after content is set throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.login);
    // initViews has to run first because getContent writes into the EditTexts it looks up.
    initViews();
    getContent();
    progressDialog = new ProgressDialog(this);
    progressDialog.setMessage(getString(R.string.nowloading));

  }

  /**
   * Prefills both fields only when the launching intent carries both "num" and "password" extras;
   * with just one of them nothing is filled.
   */
  private void getContent(){
    if ((getIntent() != null)) {
      Intent intent = getIntent();
      if (intent.hasExtra("num") && intent.hasExtra("password")) {
        String num = intent.getStringExtra("num");
        String password = intent.getStringExtra("password");
        userNameEditText.setText(num);
        passWordEditText.setText(password);
      }

    }
  }


  private void initViews(){
    // Initialises ShareSDK before any ShareAbout call, all of which happen later from click
    // handlers.
    ShareSDK.initSDK(this);

    forgetPasswordTextView = (TextView)findViewById(R.id.forget_password_textview);
    forgetPasswordTextView.setOnClickListener(this);

    registerTextView = (TextView)findViewById(R.id.register_textview);
    registerTextView.setOnClickListener(this);

    backLay = (LinearLayout)findViewById(R.id.point_back_lay);
    backLay.setOnClickListener(this);

    userNameEditText = (EditText)findViewById(R.id.username_edittext);
    passWordEditText = (EditText)findViewById(R.id.password_edittext);

    btnLogin = (Button)findViewById(R.id.btn_login);
    btnLogin.setOnClickListener(this);

    // The handler writes the logged-in user into these private "userInfo" preferences.
    mySharedPreferences = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
    sinaLay = (LinearLayout)findViewById(R.id.xlwb_lay);
    sinaLay.setOnClickListener(this);
    qqLay = (LinearLayout)findViewById(R.id.qq_lay);
    qqLay.setOnClickListener(this);
    weixinLay = (LinearLayout)findViewById(R.id.weixin_lay);
    weixinLay.setOnClickListener(this);
  }

  @Override
  public void onClick(View v){
    switch (v.getId()) {
      case R.id.point_back_lay:
        finish();
        break;

      case R.id.btn_login: {
        String userName = userNameEditText.getText().toString();
        String passWord = passWordEditText.getText().toString();
        login(userName, passWord);
      }
        break;

      // Register and forgot-password both check connectivity first, then open their screen and
      // finish this one, so back does not return here.
      case R.id.register_textview:
        if (Tool.NetworkDetector(LoginActivity.this) == 0) {
          MyView.toast(LoginActivity.this, getString(R.string.no_net));
          return;
        } else {
          Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
          startActivity(intent);
          finish();
        }
        break;

      case R.id.forget_password_textview:
        if (Tool.NetworkDetector(LoginActivity.this) == 0) {
          MyView.toast(LoginActivity.this, getString(R.string.no_net));
          return;
        } else {
          Intent intent = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
          startActivity(intent);
          finish();
        }
        break;

      // The spinner is shown before Sina or QQ authorization starts; onCancel, onError or the
      // loginOpen reply dismisses it.
      case R.id.xlwb_lay:
        if (Tool.NetworkDetector(LoginActivity.this) == 0) {
          MyView.toast(LoginActivity.this, getString(R.string.no_net));
          return;
        }
        showProgressDialog();
        ShareAbout.showSinaAccount(LoginActivity.this, this);
        break;

      case R.id.qq_lay:
        if (Tool.NetworkDetector(LoginActivity.this) == 0) {
          MyView.toast(LoginActivity.this, getString(R.string.no_net));
          return;
        }
        showProgressDialog();
        ShareAbout.showQQAccount(LoginActivity.this, this);
        break;
      // Unlike Sina and QQ, the WeChat path opens no spinner before authorization.
      case R.id.weixin_lay:
        if (Tool.NetworkDetector(LoginActivity.this) == 0) {
          MyView.toast(LoginActivity.this, getString(R.string.no_net));
          return;
        }
        ShareAbout.showWeChatAccount(LoginActivity.this, this);
        break;
      default:
        break;
    }
  }

  /**
   * Rejects input locally before any request: with no network it toasts and returns, and if either
   * field is shorter than six characters, for example "abc12" with five, only a hint toast
   * appears.
   */
  private void login(String userName,String passWord){
    if (Tool.NetworkDetector(LoginActivity.this) == 0) {
      MyView.toast(LoginActivity.this, getString(R.string.no_net));
      return;
    }
    if (userName.length() < 6 || passWord.length() < 6) {
      Toast.makeText(this, getString(R.string.write_correct_username_password), Toast.LENGTH_SHORT).show();
    } else {
      netClient = new NetClient(NetClient.POST);
      HashMap<String, String> params = new HashMap<String, String>();
      // "a" and "m" select the server action; loginOpen hits the same LOGIN_URL with
      // m=appOpenLogin instead of appLogin.
      params.put("a", "userinfo");
      params.put("m", "appLogin");
      params.put("appid", CommentTool.COMMENT_APP_ID);
      params.put("appkey", CommentTool.COMMENT_APP_KEY);
      params.put("username", userName);
      params.put("password", passWord);

      netClient.sendMessage(Constants.LOGIN_URL, params, new NetResultInterface(){

        @Override
        public void onResult(BaseBean baseProtocol) {

        }

        @Override
        public BaseBean onPreResult(String result){
          dismissProgressDialog();
          org.json.JSONObject jsonObject = null;
          try {
            Log.e("devlog", "login result received");
            jsonObject = new org.json.JSONObject(result);
            String code = jsonObject.getString("code");
            if (code.equals("22000")) {
              String msg = jsonObject.getString("data");

              Message message = new Message();
              message.what = 1;
              Bundle bundle = new Bundle();
              bundle.putString("data", msg);
              message.setData(bundle);
              mHandler.sendMessage(message);

            } else if(code.equals("22014")){
              mHandler.sendEmptyMessage(CommentTool.USERNAME_PASSWORD_WRONG);
            } else {
              String msg = jsonObject.getString("msg");
              Message message = new Message();
              message.what = 2;
              Bundle bundle = new Bundle();
              bundle.putString("msg", msg);
              message.setData(bundle);
              mHandler.sendMessage(message);
            }

          } catch (JSONException e) {
            e.printStackTrace();
            Message message = new Message();
            message.what = 2;
            Bundle bundle = new Bundle();
            bundle.putString("msg", getString(R.string.login_failed));
            message.setData(bundle);
            mHandler.sendMessage(message);
          }

          // Returns null and onResult is empty, so all result handling happens in this method
          // through the handler.
          return null;
        }

        @Override
        public void onPreLoad() {
          showProgressDialog();
        }

        @Override
        public void onError(String result) {
          dismissProgressDialog();
          // An empty error string hides the spinner without a toast.
          if(!result.equals("")){
            Toast.makeText(LoginActivity.this, result, Toast.LENGTH_SHORT).show();
          }
        }

      });

    }
  }

  /**
   * Non-cancelable spinner, so the user cannot dismiss it while a request is pending; the null
   * check covers calls made before any onCreate.
   */
  public static void showProgressDialog(){
    if (progressDialog != null) {

      progressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);

      progressDialog.setIndeterminate(false);

      progressDialog.setCancelable(false);

      progressDialog.show();
    }
  }

  private void dismissProgressDialog(){
    if (progressDialog != null) {

      progressDialog.dismiss();
    }
  }

  @Override
  public void onCancel(Platform platform, int action) {
    Log.e("devlog", "oncancel arg1 = " + action);
    dismissProgressDialog();

  }

  @Override
  public void onComplete(Platform platform, int action, HashMap<String, Object> res)
  {
    Log.e("devlog", "oncomplete arg1 = " + platform.getName() + ",fff = " + SinaWeibo.NAME);
    if (platform.getName().equals(SinaWeibo.NAME)) {

      // If the map lacks one of these keys, toString on the null value throws a
      // NullPointerException.
      String id = res.get("id").toString();
      String name = res.get("name").toString();
      String avatar = res.get("avatar_hd").toString();
      Message message = new Message();
      Bundle bundle = new Bundle();
      bundle.putString("id", id);
      bundle.putString("name", name);
      bundle.putString("avatar", avatar);
      bundle.putInt("platform", 1);
      message.setData(bundle);

      message.what = 3;
      mHandler.sendMessage(message);

    }

    if (platform.getName().equals(QQ.NAME)) {
      if (action == Platform.ACTION_USER_INFO) {
        PlatformDb db = platform.getDb();
        String id = db.getUserId();
        String name = db.getUserName();
        String avatar = db.getUserIcon();
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("name", name);
        bundle.putString("avatar", avatar);
        bundle.putInt("platform", 2);
        message.setData(bundle);

        message.what = 3;
        mHandler.sendMessage(message);
      }
    }

    if (platform.getName().equals(Wechat.NAME)) {
      Log.e("devlog", "wei xin le");
      if (action == Platform.ACTION_USER_INFO) {
        PlatformDb db = platform.getDb();
        String id = db.getUserId();
        String name = db.getUserName();
        String avatar = db.getUserIcon();
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("name", name);
        bundle.putString("avatar", avatar);
        bundle.putInt("platform", 3);
        message.setData(bundle);

        message.what = 3;
        mHandler.sendMessage(message);
      }
    }
  }

  /**
   * Registers or looks up the third-party identity by openid; the source is "sina" for 1, "qq" for
   * 2 and "weixin" for any other value, so 3 and also 0 both give "weixin".
   */
  private void loginOpen(final int platform, String id, String name, String avatar){
    showProgressDialog();
    netClient = new NetClient(NetClient.GET);
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("a", "userinfo");
    params.put("m", "appOpenLogin");
    params.put("appid", CommentTool.COMMENT_APP_ID);
    params.put("appkey", CommentTool.COMMENT_APP_KEY);
    params.put("openid", id);
    params.put("avatar", avatar);
    params.put("nickname", name);
    if (platform == 1) {
      params.put("source", "sina");
    } else if (platform == 2) {
      params.put("source", "qq");
    } else {
      params.put("source", "weixin");
    }

    netClient.sendMessage(Constants.LOGIN_URL, params, new NetResultInterface(){

      @Override
      public void onResult(BaseBean baseProtocol) {

      }

      @Override
      public BaseBean onPreResult(String result) {
        dismissProgressDialog();
        Log.e("devlog", "open login result received");
        org.json.JSONObject jsonObject = null;
        try {
          jsonObject = new org.json.JSONObject(result);
          String code = jsonObject.getString("code");

          // Only "22000" counts as success here; a "22014" code has no special case and falls to
          // the generic "msg" toast.
          if (code.equals("22000")) {
            String msg = jsonObject.getString("data");

            Message message = new Message();
            message.what = 4;
            Bundle bundle = new Bundle();
            bundle.putString("data", msg);
            // The display name stored here is what case 4 saves as the user's open platform.
            if (platform == 1) {
              bundle.putString("platform", "新浪微博");
            } else if (platform == 2) {
              bundle.putString("platform", "QQ");
            } else {
              bundle.putString("platform", "微信");
            }

            message.setData(bundle);
            mHandler.sendMessage(message);

          } else {
            String msg = jsonObject.getString("msg");
            Message message = new Message();
            message.what = 2;
            Bundle bundle = new Bundle();
            bundle.putString("msg", msg);
            message.setData(bundle);
            mHandler.sendMessage(message);
          }
          dismissProgressDialog();
        } catch (JSONException e){
          e.printStackTrace();
          Message message = new Message();
          message.what = 2;
          Bundle bundle = new Bundle();
          bundle.putString("msg", getString(R.string.login_failed));
          message.setData(bundle);
          mHandler.sendMessage(message);
        }

        // As in login, null is returned and the handler does the rest.
        return null;
      }

      @Override
      public void onPreLoad() {
      }

      @Override
      public void onError(String result) {
        dismissProgressDialog();
        if(!result.equals("")){
          Toast.makeText(LoginActivity.this, result, Toast.LENGTH_SHORT).show();
        }
      }

    });
  }

  @Override
  public void onError(Platform platform, int action, Throwable t)
  {

    Log.e("devlog", "onerror arg1 = " + action + "platfor name = " + platform.getName());
    if (platform.getName().equals("Wechat")) {
      Toast.makeText(LoginActivity.this, "请先安装微信客户端再进行登录", Toast.LENGTH_SHORT).show();
    }
    dismissProgressDialog();
  }

  @Override
  protected void onResume() {
    super.onResume();
    MobclickAgent.onResume(this);

  }

  @Override
  protected void onPause(){
    super.onPause();
    MobclickAgent.onPause(this);
  }

  @Override
  public void onReq(BaseReq req) {
    Log.e("devlog", "onReq 222");
  }

  @Override
  public void onResp(BaseResp resp) {
    Log.e("devlog", "onResp 222");
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    Log.e("devlog", "onAcitivityResult");
  }

}
