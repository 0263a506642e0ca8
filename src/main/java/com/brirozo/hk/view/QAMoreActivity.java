/*
 * Shows one question-and-answer item passed in through the launching Intent (title, answer and
 * answer date) and lets the user collect it into a local ORMLite table, share it, open its comment
 * list, or post a new comment. On creation it reads the item, binds the views and asks the comment
 * server for the item's comment count. The onPreResult callbacks of both network requests turn
 * server replies into Messages for mHandler, which updates the views and shows the outcome. The
 * collect state is kept both in the in-memory QABean and in the "collect" column of its database
 * row, and onClick changes the two together. isLogin is re-read from the "userInfo" preferences in
 * onResume, so a login made in LoginActivity is seen when the user comes back, and the database
 * helper taken in initViews is released in onDestroy.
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
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.brirozo.control.NetClient;
import com.brirozo.hk.R;
import com.brirozo.hk.bean.QABean;
import com.brirozo.hk.tool.CommentEditTextWatcher;
import com.brirozo.hk.tool.CommentTool;
import com.brirozo.hk.tool.Constants;
import com.brirozo.hk.tool.DatabaseHelper;
import com.brirozo.hk.tool.Tool;
import com.brirozo.hk.widget.MyEditText;
import com.brirozo.hk.widget.MyTextView;
import com.brirozo.net.interfaces.NetResultInterface;
import com.brirozo.protocol.BaseBean;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.umeng.analytics.MobclickAgent;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class QAMoreActivity extends Activity implements OnClickListener {
	/**
	 * The item on screen, read from the Intent; its id forms the "qa" + id comment source key and
	 * its collect field mirrors the database column.
	 */
	private QABean qaBean;
	private NetClient netClient;
	private MyTextView titleView, contentView, timeView;
	private LinearLayout mBackLay, contentLay;;
	private EditText qaMoreEditText;
	private int textSize;
	private ImageView collectImageView, shareImageView, goodImageView,
			commentImageView, shafaImageView;
	private ScrollView mScrollView;
	private Dao<QABean, Integer> qaDao;
	private DatabaseHelper databaseHelper;
	/**
	 * The comment-entry dialog, created anew by each showCommentEditDialog call; mHandler
	 * dismisses it after a successful post or a sensitive-word rejection.
	 */
	private AlertDialog dialog;
	private SharedPreferences mySharedPreferences;
	/**
	 * Login flag taken from the "userInfo" preferences in onResume; the dialog's OK button sends
	 * the user to LoginActivity while it is false.
	 */
	private boolean isLogin;
	private TextView commentNumTextView;
	/**
	 * Created on the first comment submission and reused for later ones.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Comment count as text: starts at "0", is replaced by the server's n_comment, is incremented
	 * after a posted comment, and is passed to CommentList.
	 */
	private String commentNum = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.qa_more);
		initViews();
	}

	private void initViews() {
		// Uses text-size setting 4 when none is stored. The answer is drawn one size smaller.
		textSize = Tool.getTextSize(Tool.loadInt(this, Constants.package_name
				+ "text", Constants.text_size));
		mBackLay = (LinearLayout) findViewById(R.id.point_back_lay);
		mBackLay.setOnClickListener(this);
		titleView = (MyTextView) findViewById(R.id.title);
		contentView = (MyTextView) findViewById(R.id.answer);
		timeView = (MyTextView) findViewById(R.id.time);
		// The item must be read before any view is filled and before getArticleInfo builds the
		// source key from its id.
		qaBean = getContent();
		titleView.setText(qaBean.getQuestion_title());
		contentView.setText(qaBean.getAnswer());
		contentView.setTextSize(textSize - 1);
		String atime = qaBean.getAnswer_time();
		long curTime = Long.valueOf(atime);
		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
		// answer_time holds epoch seconds, so it is scaled to milliseconds before formatting in
		// the device's default time zone. A non-numeric value makes Long.valueOf throw.
		String dateStr = df.format(1000l * curTime);
		timeView.setText(dateStr);
		collectImageView = (ImageView) findViewById(R.id.qa_shoucang);
		shareImageView = (ImageView) findViewById(R.id.qa_share);
		goodImageView = (ImageView) findViewById(R.id.qa_good);
		collectImageView.setOnClickListener(this);
		shareImageView.setOnClickListener(this);
		goodImageView.setOnClickListener(this);
		// ORMLite counts getHelper calls; the matching releaseHelper is in onDestroy.
		databaseHelper = OpenHelperManager.getHelper(this,
				DatabaseHelper.class);
		try {
			qaDao = databaseHelper.getQADao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// A collect value of "0" means not collected. Any other value is the collection time in
		// milliseconds, written when the item is collected in onClick.
		if ("0".equals(qaBean.getCollect())) {
			this.collectImageView.setImageResource(R.drawable.btn_title_normal);
		} else {
			this.collectImageView
					.setImageResource(R.drawable.btn_title_collection);

		}
		qaMoreEditText = (EditText) findViewById(R.id.qa_more_edittext);
		qaMoreEditText.setOnClickListener(this);
		qaMoreEditText.setOnLongClickListener(new MyLongListener());
		mySharedPreferences = getSharedPreferences("userInfo",
				Activity.MODE_PRIVATE);
		commentNumTextView = (TextView) findViewById(R.id.pinglun_num);
		commentImageView = (ImageView) findViewById(R.id.pinglun_image);
		commentNumTextView.setOnClickListener(this);
		commentImageView.setOnClickListener(this);
		mScrollView = (ScrollView) findViewById(R.id.scrollview);
		contentLay = (LinearLayout) findViewById(R.id.content_lay);
		contentLay.setOnTouchListener(new ZoomListener(contentView, this));
		shafaImageView = (ImageView) findViewById(R.id.shafa);
		shafaImageView.setOnClickListener(this);
		// Called last, after the count views and the sofa icon are bound, because mHandler's case
		// 1 changes their visibility.
		getArticleInfo();
	}

	// 获取该问答的评论数等信息
	private void getArticleInfo() {
		// GET request with action "comment" and method "source_info"; it asks for the item's
		// comment information, sending the title along with the source key.
		netClient = new NetClient(NetClient.GET);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "comment");
		params.put("m", "source_info");
		params.put("appid", CommentTool.COMMENT_APP_ID);
		// The "qa" + id source key must match the one used in onClick and submitContent, so the
		// count, the comment list and new comments all refer to the same thread.
		params.put("sourceid", "qa" + qaBean.getId()); // "qa前缀+专栏id"
		params.put("os", "android");
		params.put("title", qaBean.getQuestion_title());
		// onResult, onPreLoad and onError do nothing here, so a failed request shows no message
		// and the count views stay as the layout set them.
		netClient.sendMessage(Constants.LOGIN_URL, params,
				new NetResultInterface() {

					@Override
					public void onResult(BaseBean baseProtocol) {
					}

					@Override
					public BaseBean onPreResult(String result) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.getString("code").equals("22000")) { // 返回码，22000代表成功
								// The "data" value is passed on as a raw JSON string; mHandler's
								// case 1 parses it for n_comment.
								String msg = jsonObject.getString("data"); // 返回的具体数据
								Message message = new Message();
								message.what = 1;
								Bundle bundle = new Bundle();
								bundle.putString("data", msg);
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
						} catch (JSONException e) {
							// A reply that is not valid JSON, or lacks "code", "data" or "msg", is
							// only logged and no Message is sent.
							e.printStackTrace();
						}
						return null;
					}

					@Override
					public void onPreLoad() {
					}

					@Override
					public void onError(String result) {
					}
				});
	}

	/**
	 * The bean is stored under the key Constants.app_name. If it is absent, initViews fails.
	 */
	private QABean getContent() {
		Intent intent = getIntent();
		return (QABean) intent
				.getSerializableExtra(Constants.app_name);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.point_back_lay:
			finish();
			break;
		case R.id.shafa: // 沙发
		case R.id.pinglun_num: // 评论数
		case R.id.pinglun_image: // 评论图标
			// A NetworkDetector result of 0 is treated as offline, and the comment list is not
			// opened.
			if (Tool.NetworkDetector(this) == 0) {
				Toast.makeText(this, getString(R.string.no_net),
						Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(this, CommentList.class);
			intent.putExtra("sourceid", "qa" + qaBean.getId()); // 评论列表sourceid
			intent.putExtra("title", qaBean.getQuestion_title());
			// Passes the last known count, which is "0" until the source_info reply has arrived.
			intent.putExtra("commentnum", commentNum);
			intent.putExtra("source", "qa");
			intent.putExtra("sourceurl", qaBean.getShareUrl()); // 分享的url
			intent.putExtra("sourcetitle", qaBean.getQuestion_title());// 分享内容
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.out_to_left);
			break;
		case R.id.qa_more_edittext:
			if (Tool.NetworkDetector(this) == 0) {
				Toast.makeText(this, getString(R.string.no_net),
						Toast.LENGTH_SHORT).show();
				return;
			}
			showCommentEditDialog();
			break;
		case R.id.qa_share: // 分享
			String shareString = getShareString();
			MyView.showShareAlert(this, shareString, "", qaBean.getShareUrl(),
					qaBean.getQuestion_title(), qaBean.getAnswer());
			break;
		case R.id.qa_shoucang: // 收藏
			// Collecting stores this millisecond timestamp in the collect column; uncollecting
			// stores "0".
			String currentTime = System.currentTimeMillis() + "";
			if (qaBean.getCollect().equals("0")) { // 从未收藏此标题
				long data_size = 0;
				try {
					// Counts rows whose collect is not "0", i.e. items already collected. With a
					// limit of N, N - 1 collected rows still allow one more, while N rows show the
					// "collection is full" toast. If the count query throws, data_size stays 0 and
					// the limit does not block.
					data_size = qaDao.queryBuilder().where()
							.notIn("collect", "0").countOf();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				if (data_size < Constants.COLLECTION_MAX_SIZE) {
					UpdateBuilder<QABean, Integer> updateBuilder = qaDao
							.updateBuilder();
					try {
						updateBuilder.updateColumnValue("collect",
								currentTime);
						updateBuilder.where().eq("id", qaBean.getId());
						updateBuilder.update();
						// The bean and icon are changed only after update() returns without an
						// exception, so they match the stored row.
						qaBean.setCollect(currentTime);
						this.collectImageView
								.setImageResource(R.drawable.btn_title_collection);
						Toast.makeText(this, getString(R.string.shoucang_ok),
								Toast.LENGTH_SHORT).show();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(this,
							getString(R.string.qa_collection_is_full),
							Toast.LENGTH_SHORT).show();
				}
			} else {// 收藏情况
				UpdateBuilder<QABean, Integer> updateBuilder = qaDao
						.updateBuilder();
				try {
					updateBuilder.updateColumnValue("collect", "0");
					updateBuilder.where().eq("id", qaBean.getId());
					updateBuilder.update();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				qaBean.setCollect("0");
				this.collectImageView
						.setImageResource(R.drawable.btn_title_normal);
				Toast.makeText(this, getString(R.string.shoucang_cancel),
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * Builds the bottom comment sheet, wires cancel and OK, then asks mHandler to bring up the
	 * keyboard.
	 */
	private void showCommentEditDialog() {
		dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(true);
		// show() comes before the window's content is replaced with the custom layout.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.edit_comment_lay);
		window.setGravity(Gravity.BOTTOM);
		// AlertDialog windows set FLAG_ALT_FOCUSABLE_IM by default; clearing it lets the EditText
		// receive the soft keyboard.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// 获取屏幕的宽、高
		WindowManager manager = getWindowManager();
		Display display = manager.getDefaultDisplay();
		WindowManager.LayoutParams ly = dialog.getWindow().getAttributes();
		// Widens the dialog to the full display width so it spans the bottom of the screen.
		ly.width = display.getWidth();
		dialog.getWindow().setAttributes(ly);
		ImageView cancelImageView = (ImageView) window
				.findViewById(R.id.cancel);
		ImageView okImageView = (ImageView) window.findViewById(R.id.ok);
		final MyEditText contentEditText = (MyEditText) window
				.findViewById(R.id.content_edittext);
		contentEditText.addTextChangedListener(new CommentEditTextWatcher(this));
		cancelImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				InputMethodManager imm = (InputMethodManager) QAMoreActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard using the token of the clicked view's window after the dialog
				// is dismissed.
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),
						0); // 强制隐藏键盘
			}
		});
		okImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in this order: network, one character, empty, more than 500
				// characters, login, then submit. For example, "a" gives the
				// at-least-two-characters toast, "" gives the not-empty toast, and 501 characters
				// give the too-long toast.
				String content = contentEditText.getText().toString();
				if (Tool.NetworkDetector(QAMoreActivity.this) == 0) {
					MyView.toast(QAMoreActivity.this,
							getString(R.string.no_net));
				} else if (content.length() < 2 && content.length() != 0) { // 最小字数限制
					Toast.makeText(QAMoreActivity.this,
							getString(R.string.atleast_tow_char),
							Toast.LENGTH_SHORT).show();
				} else if (content.length() == 0) {
					Toast toast = Toast.makeText(QAMoreActivity.this,
							getString(R.string.not_null), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, -200);
					toast.show();
				} else if (content.length() > 500) {
					Toast toast = Toast.makeText(QAMoreActivity.this,
							getString(R.string.no_more_max_textsize),
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, -200);
					toast.show();
				} else if (!isLogin) { // 先登录
					// The dialog stays open while LoginActivity runs; onResume re-reads isLogin on
					// return, so pressing OK again can submit.
					Intent intent = new Intent(QAMoreActivity.this,
							LoginActivity.class);
					startActivity(intent);
				} else {
					isLogin = CommentTool.getIsLogin(mySharedPreferences); // 双重保险
					// Missing values fall back to uid "0" and an empty token, which submitContent
					// rejects with a relogin message.
					String uid = mySharedPreferences.getString("uid", "0");
					String token = mySharedPreferences.getString("token", "");
					submitContent(content, uid, token); // 提交评论
				}
			}
		});

		Message message = new Message();
		message.what = 4;
		// Posted with a 50 ms delay instead of running at once; mHandler's case 4 toggles the soft
		// keyboard.
		mHandler.sendMessageDelayed(message, 50); // 弹出键盘
	}

	// 发布评论
	protected void submitContent(String content, String uid, String token) {
		// Repeats the minimum-length and empty checks but has no 500-character upper bound, then
		// also rejects the default uid "0" or an empty token.
		if (content.length() < 2 && content.length() != 0) {
			Toast.makeText(this, getString(R.string.atleast_tow_char),
					Toast.LENGTH_SHORT).show();
		} else if (content.length() == 0) {
			Toast.makeText(this, getString(R.string.not_null),
					Toast.LENGTH_SHORT).show();
		} else if (uid.equals("0") || token.equals("")) {
			Toast.makeText(this, getString(R.string.user_id_wrong_relogin),
					Toast.LENGTH_SHORT).show();
		} else {
			netClient = new NetClient(NetClient.POST);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("a", "comment");
			params.put("m", "addnew");
			params.put("uid", uid);
			params.put("appid", CommentTool.COMMENT_APP_ID);
			params.put("content", content);
			params.put("sourceid", "qa" + qaBean.getId());
			params.put("os", "android");
			params.put("token", token);
			params.put("title", qaBean.getQuestion_title());
			// The coordinate is sent only when both values are nonzero; latitude 22.3 and
			// longitude 114.1 give "22.3,114.1" in latitude,longitude order.
			if (Tool.mLatitude != 0 && Tool.mLongitude != 0) {
				String coordString = (Tool.mLatitude + "") + ","
						+ (Tool.mLongitude + ""); // 所在位置坐标（纬度，经度）
				params.put("coord", coordString);
			}
			// Shown before sending; onPreResult and onError both dismiss it.
			showProgressDialog();
			netClient.sendMessage(Constants.LOGIN_URL, params,
					new NetResultInterface() {

						@Override
						public void onResult(BaseBean baseProtocol) {
						}

						@Override
						public BaseBean onPreResult(String result) {
							dismissProgressDialog();
							try {
								JSONObject jsonObject = new JSONObject(result);
								// Known codes map to dedicated handler cases; any other code sends
								// the server's "msg" text as case 2.
								String code = jsonObject.getString("code");
								if (code.equals("22000")) { // 成功
									mHandler.sendEmptyMessage(3);
								} else if (code.equals("22008")) {// 用户无效，需重新登录
									mHandler.sendEmptyMessage(CommentTool.INVALID_USER);
								} else if (code.equals("22100")) { // 含敏感词
									mHandler.sendEmptyMessage(CommentTool.EXAMINE_WORD);
								} else if (code.equals("22016")) { // 含有横幅广告语
									mHandler.sendEmptyMessage(CommentTool.CONTENT_BANNED);
								} else if (code.equals("22017")) { // 与自己上一条评论相同
									mHandler.sendEmptyMessage(CommentTool.SAME_CONTENT);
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
							}
							return null;
						}

						@Override
						public void onPreLoad() {
						}

						@Override
						public void onError(String result) {
							dismissProgressDialog();
							// An empty error string shows no toast.
							if (!result.equals("")) {
								Toast.makeText(QAMoreActivity.this, result,
										Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Re-read here so that a login finished in LoginActivity takes effect when this screen
		// comes back.
		isLogin = CommentTool.getIsLogin(mySharedPreferences);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the getHelper call in initViews.
		OpenHelperManager.releaseHelper();
	}

	/**
	 * Created while the activity is constructed, so it uses that thread's looper, and its view
	 * updates run there rather than in the network callbacks.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1: // 获取评论数成功
				String data = msg.getData().getString("data");
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(data);
					// Read as a string; case 3 later parses it as an int to add one.
					commentNum = jsonObject.getString("n_comment");
					shafaImageView.setVisibility(View.INVISIBLE);
					commentImageView.setVisibility(View.VISIBLE);
					commentNumTextView.setVisibility(View.VISIBLE);
					commentNumTextView.setText(commentNum);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2: // 请求失败
				String msgText = msg.getData().getString("msg");
				// The server text "invalid content" is replaced by a local message saying the
				// length limit was exceeded; other texts are shown as received.
				if (msgText.equals("invalid content")) {
					Toast.makeText(QAMoreActivity.this, "字数超过限制",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(QAMoreActivity.this, msgText,
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 3: // 发布评论成功
				Toast.makeText(QAMoreActivity.this,
						getString(R.string.comment_success), Toast.LENGTH_SHORT)
						.show();
				dialog.dismiss();
				// For example "5" becomes "6"; this updates only the local count, without asking
				// the server again.
				commentNum = (Integer.parseInt(commentNum) + 1) + "";
				shafaImageView.setVisibility(View.INVISIBLE);
				commentImageView.setVisibility(View.VISIBLE);
				commentNumTextView.setVisibility(View.VISIBLE);
				commentNumTextView.setText(commentNum);
				break;
			case 4: // 弹出键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Toggles the soft keyboard; when it is already showing, this call hides it.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			case CommentTool.INVALID_USER: // 用户无效，需重新登录
				Toast.makeText(QAMoreActivity.this,
						getString(R.string.invalid_user_relogin),
						Toast.LENGTH_SHORT).show();
				// The comment dialog is left open while the user logs in again.
				Intent intent = new Intent(QAMoreActivity.this,
						LoginActivity.class);
				startActivity(intent);
				break;
			case CommentTool.EXAMINE_WORD: // 含有敏感词
				// Only this rejection closes the dialog; the banned-content and same-content cases
				// leave it open so the text can be edited.
				dialog.dismiss();
				Toast.makeText(QAMoreActivity.this,
						getString(R.string.examine_word), Toast.LENGTH_SHORT)
						.show();
				break;
			case CommentTool.CONTENT_BANNED: // 含有横幅广告语
				Toast.makeText(QAMoreActivity.this,
						getString(R.string.content_banner), Toast.LENGTH_SHORT)
						.show();
				break;
			case CommentTool.SAME_CONTENT: // 发布相同评论
				Toast.makeText(QAMoreActivity.this,
						getString(R.string.same_content), Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};

	private void showProgressDialog() {
		// Reuses one dialog instance; it cannot be cancelled by the user and stays until
		// dismissProgressDialog runs.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getString(R.string.nowloading));
		progressDialog.show();
	}

	private void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Builds "《title》answer" followed by the share URL, keeping text plus URL within 120
	 * characters.
	 */
	protected String getShareString() {
		String content = "《" + qaBean.getQuestion_title() + "》"
				+ qaBean.getAnswer();
		String shareUrl = qaBean.getShareUrl();
		String subContent;
		// With a 30-character URL and 100 characters of content, 100 >= 90, so the first 89
		// characters plus "…" give 90, and the URL brings the total to 120. Content of 80
		// characters is kept whole, for 110 in total.
		if (content.length() >= 120 - shareUrl.length()) {
			subContent = content.substring(0, 119 - shareUrl.length()) + "…"; // 去掉所占用的字数
		} else {
			subContent = content;
		}
		return subContent + qaBean.getShareUrl();
	}
}
