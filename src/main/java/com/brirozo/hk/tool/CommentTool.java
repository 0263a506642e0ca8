/*
 * Static helpers for the comment and account screens. Each request method builds a parameter map,
 * sends it with NetClient, and parses the JSON reply in onPreResult, turning it into a Message for
 * the caller's Handler with the what-codes declared below. showCommentEditDialog checks network,
 * length and login, then calls submitContent; submitReply follows the same request path with reply
 * fields added. Login state, uid, token and profile values come from the private "userInfo"
 * SharedPreferences through the getters. isPhoneNumRegistered signs its query with getSignString.
 */
package com.brirozo.hk.tool;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.brirozo.control.NetClient;
import com.brirozo.hk.R;
import com.brirozo.hk.bean.CommentItemBean;
import com.brirozo.hk.view.LoginActivity;
import com.brirozo.hk.widget.MyEditText;
import com.brirozo.net.interfaces.NetResultInterface;
import com.brirozo.protocol.AppErrorId;
import com.brirozo.protocol.BaseBean;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentTool {

	/**
	 * Sent as the appid parameter by submitContent and submitReply; getArticleInfo sends
	 * Constants.COMMENT_APP_ID instead. These fields are not final, so other code can assign them.
	 */
	public static String COMMENT_APP_ID = "YOUR_COMMENT_APP_ID";
	public static String COMMENT_APP_KEY = "YOUR_COMMENT_APP_KEY";
	

	/**
	 * Message.what codes that the request methods send to the caller's Handler.
	 */
	public static final int SUBMIT_COMMENT_SUCCESS = 1000;
	public static final int SUBMIT_COMMENT_FAILED = 1001;
	
	public static final int GET_ARTICLE_SUCCESS = 1002;
	public static final int GET_ARTICLE_FAILED = 1003;
	
	public static final int REPLY_COMMENT_SUCCESS = 1004;
	public static final int REPLY_COMMENT_FAILED = 1005;
	
	/**
	 * Sent with sendEmptyMessage by submitContent and submitReply, so these four carry no Bundle
	 * data.
	 */
	public static final int INVALID_USER = 1006;
	public static final int EXAMINE_WORD = 1007;
	public static final int CONTENT_BANNED = 1008;
	public static final int SAME_CONTENT = 1009;
	
	/**
	 * Used by isPhoneNumRegistered; both of its messages carry the checked number under
	 * "phone_num".
	 */
	public static final int PHONE_NUM_REGISTERED = 10010;
	public static final int PHONE_NUM_NOT_REGISTER = 10011;
	public static final int USERNAME_PASSWORD_WRONG = 10012;
	
	/**
	 * Values for the "a", "m" and "t" request parameters that pick the server action.
	 */
	public static final String ADD_NEW = "addnew";
	public static final String SOURCE_INFO = "source_info";
	public static final String COMMENT = "comment";
	
	public static final String REGISTER = "register";
	public static final String USERINFO = "userinfo";
	
	public static final String APPLOGIN = "appLogin";
	public static final String APPOPENLOGIN = "appOpenLogin";
	
	public static final String DIG = "dig";
	
	public static final String COMMENT_LIST = "comment_list";
	
	public static final String REPLY_LIST = "reply_list";
	
	public static final String COMMENT_HOT = "comment_hot";
	
	public static final String CHECK_MOBILE = "check_mobile";
	public static final String TXZ = "txz";
	
	/**
	 * 获取评论的文章信息
	 * @param sourceid
	 * @param title
	 * @param mHandler
	 */
	public static void getArticleInfo(final String sourceid,final String title,final Handler mHandler){

		// GET to Constants.LOGIN_URL with a=comment and m=source_info; the reply is handled only
		// in onPreResult.
		NetClient netClient = new NetClient(NetClient.GET);
		HashMap<String, String> params = new HashMap<String, String>();//传入参数
		params.put("a", CommentTool.COMMENT);
		params.put("m", CommentTool.SOURCE_INFO);
		params.put("appid", Constants.COMMENT_APP_ID);
		params.put("sourceid",sourceid );
		params.put("os", "android");
		params.put("title", title);
		netClient.sendMessage(Constants.LOGIN_URL,params,new NetResultInterface() {
			
			@Override
			public void onResult(BaseBean baseProtocol) {
				
			}
			
			@Override
			public void onPreLoad() {
				
			}
			
			@Override
			public BaseBean onPreResult(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.getString("code");
					// Only code "22000" counts as success, and its "data" string is forwarded
					// unparsed. Any other code forwards "msg". A JSONException, including a
					// missing "msg", sends the failure with the server-error text; onError sends
					// nothing.
					if(code.equals("22000")){
						String data = jsonObject.getString("data");
						
						Message message = new Message();
						message.what = CommentTool.GET_ARTICLE_SUCCESS;
						Bundle bundle = new Bundle();
						bundle.putString("data", data);
						message.setData(bundle);
						mHandler.sendMessage(message);
					}else{
						String msg = jsonObject.getString("msg");
						
						Message message = new Message();
						message.what = CommentTool.GET_ARTICLE_FAILED;
						Bundle bundle = new Bundle();
						bundle.putString("msg", msg);
						message.setData(bundle);
						mHandler.sendMessage(message);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					Message message = new Message();
					message.what = CommentTool.GET_ARTICLE_FAILED;
					Bundle bundle = new Bundle();
					bundle.putString("msg", AppErrorId.getError(AppErrorId.SERVERERROR));
					message.setData(bundle);
					mHandler.sendMessage(message);
				}
				return null;
			}
			
			@Override
			public void onError(String error) {
				
			}
		});
	
	}
	
	/**
	 * 展示评论输入框
	 * @param context
	 * @param sourceid
	 * @param title
	 * @param mHandler
	 * @param dialog
	 * @param progressDialog
	 */
	
	public static void showCommentEditDialog(final Context context,final String sourceid,final String title,final Handler mHandler,final AlertDialog dialog,final ProgressDialog progressDialog){
		// show() comes first, and the layout is then installed on the shown dialog's window; the
		// views looked up below exist only after setContentView.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.edit_comment_lay);
		window.setGravity(Gravity.BOTTOM);
		// Clearing FLAG_ALT_FOCUSABLE_IM lets the comment box in this dialog receive soft-keyboard
		// input.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		//获取屏幕宽度
		WindowManager wm = (WindowManager)context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);  
		
		Display display = wm.getDefaultDisplay();
		WindowManager.LayoutParams ly =  dialog.getWindow().getAttributes();
		// Sets the dialog width to the full display width, so the bottom-anchored box spans the
		// screen.
		ly.width = display.getWidth();
		dialog.getWindow().setAttributes(ly);
		
		ImageView cancelImageView = (ImageView) window.findViewById(R.id.cancel);
		ImageView okImageView = (ImageView) window.findViewById(R.id.ok);
		
		final MyEditText contentEditText = (MyEditText) window.findViewById(R.id.content_edittext);
		contentEditText.addTextChangedListener(new CommentEditTextWatcher(context));
		
		cancelImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismisses the dialog, then hides the keyboard using the tapped view's window
				// token.
				dialog.dismiss();
				
				InputMethodManager inputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);   
				inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(),0);
				
			}
		});
		
		okImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Values are read at tap time, so a login finished in LoginActivity counts on the
				// next tap, since the dialog stays open. Checks run in order: no network
				// (NetworkDetector returns 0), empty text, more than 500 characters, then login.
				// submitContent applies its own two-character minimum, so a one-character comment
				// passes here and is rejected there.
				boolean isLogin = getIsLogin(getMySharedPreferences(context));//是否登陆
				
				String content = contentEditText.getText().toString();
				String uid = getUid(getMySharedPreferences(context));
				String token = getToken(getMySharedPreferences(context));
				
				
				//提交评论信息
				if (Tool.NetworkDetector(context) == 0) {
					Toast.makeText(context, context.getString(R.string.no_net), Toast.LENGTH_SHORT).show();
				} else if(content.length() == 0){
					Toast toast = Toast.makeText(context, context.getString(R.string.not_null), Toast.LENGTH_SHORT);
					// Centred, with a y offset of -200 pixels.
					toast.setGravity(Gravity.CENTER, 0, -200);
					toast.show();
				}else if(content.length() > 500){
					Toast toast = Toast.makeText(context, context.getString(R.string.no_more_max_textsize), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, -200);
					toast.show();
				}else{
					if (!isLogin) {
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
					}else{
						submitContent(context, content, uid, token, sourceid, title, mHandler,progressDialog);
					}
				} 
			}
		});
		
		// The Handler binds to the calling thread's Looper. After 50 ms it toggles the soft
		// keyboard so it opens along with the dialog.
		Handler handler=new Handler();
	    handler.postDelayed(new Runnable(){
	    	public void run() {
	            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	            inputMethodManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
	    	}
		}, 50);
	}
	
	/**
	 * 提交评论信息
	 * @param context
	 * @param content
	 * @param uid
	 * @param token
	 * @param sourceid
	 * @param title
	 * @param mHandler
	 */
	public static void submitContent(final Context context,final String content,final String uid,final String token,final String sourceid,final String title,final Handler mHandler,final ProgressDialog progressDialog){
		// A length of 1 gets atleast_tow_char and 0 gets not_null; only text of two or more
		// characters reaches the request. For example, "a" has length 1 and stops at the first
		// branch.
		if(content.length() < 2 && content.length() != 0){
			Toast.makeText(context, context.getString(R.string.atleast_tow_char), Toast.LENGTH_SHORT).show();
		}else if(content.length() == 0){
			Toast.makeText(context, context.getString(R.string.not_null), Toast.LENGTH_SHORT).show();
		}else{
			// uid "0" and token "" are the defaults of getUid and getToken, so both stored values
			// are required; otherwise user_id_wrong_relogin is shown and nothing is sent.
			if(!uid.equals("0") && !token.equals("")){				
				// Shown before sending and dismissed first thing in both onPreResult and onError,
				// so every reply path closes it.
				progressDialog.show();
				NetClient netClient = new NetClient(NetClient.POST);
				HashMap<String, String> params = new HashMap<String, String>();//传入参数
				params.put("a", CommentTool.COMMENT);
				params.put("m", CommentTool.ADD_NEW);
				params.put("uid",uid);
				params.put("appid",COMMENT_APP_ID);
				params.put("content", content);
				params.put("sourceid", sourceid);
				params.put("os", "android");
				params.put("token", token);
				params.put("title",title);
				// coord is added only when both stored coordinates are nonzero, formatted as
				// latitude, comma, longitude.
				if(Tool.mLatitude != 0 && Tool.mLongitude != 0){
					String coordString = Tool.mLatitude+","+Tool.mLongitude;
					params.put("coord", coordString);
				}
				netClient.sendMessage(Constants.LOGIN_URL,params,new NetResultInterface() {
					
					@Override
					public void onResult(BaseBean baseProtocol) {
						
					}
					
					@Override
					public void onPreLoad() {
						
					}
					
					@Override
					public BaseBean onPreResult(String result) {
						progressDialog.dismiss();
						
						try {
							JSONObject jsonObject = new JSONObject(result);
							
							String code = jsonObject.getString("code");
							// 22000 sends SUBMIT_COMMENT_SUCCESS with no data; 22008, 22100, 22016
							// and 22017 send their data-less codes. Any other code sends
							// SUBMIT_COMMENT_FAILED with "msg", and a parse error sends the
							// failure with the server-error text.
							if (code.equals("22000")) {
								Message message = new Message();
								message.what = CommentTool.SUBMIT_COMMENT_SUCCESS;
								mHandler.sendMessage(message);
							}else if(code.equals("22008")){
								mHandler.sendEmptyMessage(CommentTool.INVALID_USER);
							}else if(code.equals("22100")){
								mHandler.sendEmptyMessage(CommentTool.EXAMINE_WORD);
							}else if(code.equals("22016")){
								mHandler.sendEmptyMessage(CommentTool.CONTENT_BANNED);
							}else if(code.equals("22017")){
								mHandler.sendEmptyMessage(CommentTool.SAME_CONTENT);
							}else{
								String msg = jsonObject.getString("msg");
								Message message = new Message();
								message.what = CommentTool.SUBMIT_COMMENT_FAILED;
								Bundle bundle = new Bundle();
								bundle.putString("msg", msg);
								message.setData(bundle);
								mHandler.sendMessage(message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Message message = new Message();
							message.what = CommentTool.SUBMIT_COMMENT_FAILED;
							Bundle bundle = new Bundle();
							bundle.putString("msg", AppErrorId.getError(AppErrorId.SERVERERROR));
							message.setData(bundle);
							mHandler.sendMessage(message);
						}							
						return null;
					}
					
					@Override
					public void onError(String error) {
						progressDialog.dismiss();
						// An empty error string closes the dialog without a toast.
						if(!error.equals("")){
							Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
						}
						
					}
				});
			}else{
				Toast.makeText(context, context.getString(R.string.user_id_wrong_relogin), Toast.LENGTH_SHORT).show();
			}
		}		
	}
	
	/**
	 * 回复评论
	 * @param context
	 * @param content
	 * @param uid
	 * @param token
	 * @param sourceid
	 * @param title
	 * @param mHandler
	 */
	public static void submitReply(final Context context,final String content,final String uid,final String token,final String cid,final String at_uname,final String sourceid,final String title,final ProgressDialog progressDialog,final Handler mHandler){
		// Same length rules as submitContent, except that the empty-text toast is centred and
		// raised 200 pixels.
		if(content.length() < 2 && content.length() != 0){
			Toast.makeText(context, context.getString(R.string.atleast_tow_char), Toast.LENGTH_SHORT).show();
		}else if(content.length() == 0){
			Toast toast = Toast.makeText(context, context.getString(R.string.not_null), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, -200);
			toast.show();
		}else{
			if(!uid.equals("0") && !token.equals("")){				
				NetClient netClient = new NetClient(NetClient.POST);
				HashMap<String, String> params = new HashMap<String, String>();//传入参数
				params.put("a", CommentTool.COMMENT);
				params.put("m", CommentTool.ADD_NEW);
				params.put("uid",uid);
				params.put("appid",COMMENT_APP_ID);
				params.put("content", content);
				params.put("sourceid", sourceid);
				params.put("os", "android");
				params.put("token", token);
				params.put("title",title);
				// cid and at_uname are the only fields beyond submitContent's; "a" and "m" match,
				// so replies use the same add-new action.
				params.put("cid", cid);
				params.put("at_uname", at_uname);
				if(Tool.mLatitude != 0 && Tool.mLongitude != 0){
					String coordString = Tool.mLatitude+","+Tool.mLongitude;
					params.put("coord", coordString);
				}
				// Unlike submitContent, the dialog is shown only after the parameter map is built,
				// just before sending.
				progressDialog.show();
				netClient.sendMessage(Constants.LOGIN_URL,params,new NetResultInterface() {
					
					@Override
					public void onResult(BaseBean baseProtocol) {
						
					}
					
					@Override
					public void onPreLoad() {
						
					}
					
					@Override
					public BaseBean onPreResult(String result) {
						progressDialog.dismiss();
						
						try {
							JSONObject jsonObject = new JSONObject(result);
							
							String code = jsonObject.getString("code");
							if (code.equals("22000")) {
								Message message = new Message();
								message.what = CommentTool.REPLY_COMMENT_SUCCESS;
								
								Bundle bundle = new Bundle();
								// On success the handler receives, under "bean", a CommentItemBean
								// built on the device from the sent content, the current time, and
								// the stored name, platform and login platform; nothing from the
								// response body is used.
								CommentItemBean itemBean = new CommentItemBean();
								itemBean.setContent(content);
								itemBean.setTime(System.currentTimeMillis());
								itemBean.setNickName(getName(getMySharedPreferences(context)));
								itemBean.setSource(getPlatForm(getMySharedPreferences(context)));
								itemBean.setPlatForm(getPlatFormLogin(getMySharedPreferences(context)));
								bundle.putSerializable("bean", itemBean);
								
								message.setData(bundle);
								mHandler.sendMessage(message);
							}else if(code.equals("22008")){
								mHandler.sendEmptyMessage(CommentTool.INVALID_USER);
							}else if(code.equals("22100")){
								mHandler.sendEmptyMessage(CommentTool.EXAMINE_WORD);
							}else if(code.equals("22016")){
								mHandler.sendEmptyMessage(CommentTool.CONTENT_BANNED);
							}else if(code.equals("22017")){
								mHandler.sendEmptyMessage(CommentTool.SAME_CONTENT);
							}else{
								String msg = jsonObject.getString("msg");
								Message message = new Message();
								message.what = CommentTool.REPLY_COMMENT_FAILED;
								Bundle bundle = new Bundle();
								bundle.putString("msg", msg);
								message.setData(bundle);
								mHandler.sendMessage(message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Message message = new Message();
							message.what = CommentTool.REPLY_COMMENT_FAILED;
							Bundle bundle = new Bundle();
							bundle.putString("msg", AppErrorId.getError(AppErrorId.SERVERERROR));
							message.setData(bundle);
							mHandler.sendMessage(message);
						}							
						return null;
					}
					
					@Override
					public void onError(String error) {
						progressDialog.dismiss();
						if(!error.equals("")){
							Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
						}
						
					}
				});
			}else{
				Toast.makeText(context, context.getString(R.string.user_id_wrong_relogin), Toast.LENGTH_SHORT).show();
			}
		}			
	}
	/**
	 * 是否登录
	 * @param mySharedPreferences
	 * @return
	 */
	public static boolean getIsLogin(SharedPreferences mySharedPreferences){
		// false when the flag was never stored.
		return mySharedPreferences.getBoolean("isLogin", false);
	}
	/**
	 * 获取SharedPreferences
	 * @param context
	 * @return
	 */
	public static SharedPreferences getMySharedPreferences(Context context){
		// Every getter below reads this private "userInfo" file, and each call fetches it from the
		// context again.
		return context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}
	/**
	 * 获取用户ID
	 * @param mySharedPreferences
	 * @return
	 */
	public static String getUid(SharedPreferences mySharedPreferences){
		// The default "0" stands for no stored id; submitContent and submitReply refuse to send
		// with it.
		return mySharedPreferences.getString("uid", "0");
	}
	/**
	 * 获取token
	 * @param mySharedPreferences
	 * @return
	 */
	public static String getToken(SharedPreferences mySharedPreferences){
		// Defaults to an empty string, which also blocks sending in submitContent and submitReply.
		return mySharedPreferences.getString("token", "");
	}
	
	/**
	 * 获取来源
	 * @param mySharedPreferences
	 * @return
	 */
	public static String getPlatForm(SharedPreferences mySharedPreferences){
		return mySharedPreferences.getString("platform", "");
	}
	
	/**
	 * 获取登陆平台
	 * @param mySharedPreferences
	 * @return
	 */
	public static String getPlatFormLogin(SharedPreferences mySharedPreferences){
		// Defaults to "mobile" when nothing is stored.
		return mySharedPreferences.getString("platformLogin", "mobile");
	}
	/**
	 * 获取昵称
	 * @param mySharedPreferences
	 * @return
	 */
	public static String getName(SharedPreferences mySharedPreferences){
		// Falls back to the fixed anonymous-user name when no userName is stored.
		return mySharedPreferences.getString("userName", "匿名用户");
	}
	/**
	 * 获取头像
	 * @param mySharedPreferences
	 * @return
	 */
	public static String getAvatar(SharedPreferences mySharedPreferences){
		// Reads the key "avtar" exactly as spelled; the stored key must use the same spelling.
		return mySharedPreferences.getString("avtar", "");
	}
	/**
	 * 是否自定义头像
	 * @param mySharedPreferences
	 * @return
	 */
	public static boolean getIsAvatarDiy(SharedPreferences mySharedPreferences){
		return mySharedPreferences.getBoolean("isAvatarDiy", false);
	}
	/**
	 * 获取拼接字符串
	 * @param num
	 * @return
	 */
	public static String getSignString(String num){
		// Fields t, m and mobile are joined without separators, matching the parameters
		// isPhoneNumRegistered sends. For example, num "13800000000" gives
		// "t=txzm=check_mobilemobile=13800000000" before hashing.
		String str="t=txzm=check_mobilemobile="+num;
        return Tool.getHashKey(str);
	}
	
	
	/**
	 * 验证输入是否为手机号
	 * @param num
	 * @return
	 */
	public static boolean checkPhoneNum(String num){
		// Accepts only 11-character strings that start with '1' and whose second character is 3,
		// 4, 5 or 8; no other characters are inspected. "13912345678" passes, and "17012345678"
		// fails on the '7'. A null num throws.
		if(num.length()==11){
			if(num.startsWith("1")){
				if(num.charAt(1)=='3' || num.charAt(1)=='4' || num.charAt(1)=='5' || num.charAt(1)=='8'){
					return true;
				}else{
					return false;
				}
			}else{
				return false;
			}
		}else{
			return false;

		}
			
	}
	
	public static boolean isEmail(String num){
		// Any string containing '@' counts, so "a@" returns true.
		return num.contains("@");
	}
	
	/**
	 * 网络返回手机号是否注册
	 * @param num
	 * @param mHandler
	 * @param progressDialog
	 */
	public static void isPhoneNumRegistered(final String num,final Handler mHandler,final ProgressDialog progressDialog){
		// GET to Constants.IS_PHONE_REGISTERED_URL. The t, m and mobile values here are the fields
		// getSignString joins, so a change to one needs the same change to the other.
		NetClient netClient = new NetClient(NetClient.GET);
		HashMap<String, String> params = new HashMap<String, String>();//传入参数
		params.put("t", CommentTool.TXZ);
		params.put("m", CommentTool.CHECK_MOBILE);
		params.put("mobile", num);
		params.put("sign", getSignString(num));
		netClient.sendMessage(Constants.IS_PHONE_REGISTERED_URL,params,new NetResultInterface() {
			
			@Override
			public void onResult(BaseBean baseProtocol) {
				
			}
			
			@Override
			public void onPreLoad() {
				// This method shows the dialog from onPreLoad, whereas the comment methods show it
				// themselves before sending.
				progressDialog.show();
			}
			
			@Override
			public BaseBean onPreResult(String result) {
				progressDialog.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.getString("code");
					// Only code "100017" counts as registered; any other parsed code is reported
					// as PHONE_NUM_NOT_REGISTER.
					if(code.equals("100017")){
						Message message = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("phone_num", num);
						message.setData(bundle);
						message.what = CommentTool.PHONE_NUM_REGISTERED;
						mHandler.sendMessage(message);
					}else{
						Message message = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("phone_num", num);
						message.setData(bundle);
						message.what = CommentTool.PHONE_NUM_NOT_REGISTER;
						mHandler.sendMessage(message);
					}
				} catch (JSONException e) {
					// A parse failure sends no message, so the handler gets nothing; the dialog
					// was already dismissed above.
					e.printStackTrace();
				}
				return null;
			}
			
			@Override
			public void onError(String error) {
				// Errors only dismiss the dialog; no message or toast follows.
				progressDialog.dismiss();
			}
		});
	}
}
