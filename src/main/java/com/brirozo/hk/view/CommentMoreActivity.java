/*
 * Shows one comment article, passed in as a serialized CommentBean on the launching Intent, and
 * lets the user like, collect, share and discuss it. initView fills the views from the bean, gets
 * the comment DAO from the ORMLite helper, and asks CommentTool for the article's comment count.
 * CommentTool calls report back as Messages to mHandler, which updates the count badge or shows a
 * toast. onClick routes each button: likes go to the server through NetClient and are then
 * mirrored in preferences and the local table, collecting writes a timestamp into the collect
 * column, and comment taps open CommentList. The helper obtained in initView is released in
 * onDestroy.
 */
package com.brirozo.hk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.brirozo.control.NetClient;
import com.brirozo.hk.R;
import com.brirozo.hk.bean.CommentBean;
import com.brirozo.hk.bean.ResultBean;
import com.brirozo.hk.tool.CommentTool;
import com.brirozo.hk.tool.Constants;
import com.brirozo.hk.tool.DatabaseHelper;
import com.brirozo.hk.tool.SharedPreference;
import com.brirozo.hk.tool.Tool;
import com.brirozo.hk.widget.MyTextView;
import com.brirozo.net.interfaces.NetResultInterface;
import com.brirozo.protocol.BaseBean;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.umeng.analytics.MobclickAgent;

import java.sql.Date;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentMoreActivity extends Activity implements View.OnClickListener {
	private LinearLayout mBackLay;
	int textSize;
	MyTextView commentTitle;
	private MyTextView commentContent;
	MyTextView commentTime;
	MyTextView commentGoodNum;
	ImageView commentGood;
	ImageView commentCang;
	ImageView commentShare;
	CommentBean commentBean;
	private NetClient netClient;
	private Dao<CommentBean, Integer> commentDao;
	private DatabaseHelper databaseHelper;
	private LinearLayout contentLay;
	private ScrollView mScrollView;
	ImageView shePingLogo;
	// 评论输入框
	private EditText commentEditText;
	private AlertDialog dialog;
	private ImageView shafaImageView, commentImageView;
	private TextView commentNumTextView;
	private ProgressDialog progressDialog = null;
	/**
	 * Comment count kept as a string. GET_ARTICLE_SUCCESS sets it from the server, each successful
	 * submission adds one locally (for example "4" becomes "5"), and onClick passes it on to
	 * CommentList.
	 */
	private String commentNum = "0";
	/**
	 * Receives the result codes that CommentTool posts. The no-argument Handler binds to the
	 * Looper of the thread that builds the activity, so the view updates in each branch run there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CommentTool.GET_ARTICLE_SUCCESS:
				String data = msg.getData().getString("data");
				try {
					JSONObject jsonObject = new JSONObject(data);
					// The count comes from the n_comment field of the returned JSON. Once a count
					// is known, the placeholder image is hidden and the comment icon and number
					// are shown in its place.
					commentNum = jsonObject.getString("n_comment");
					shafaImageView.setVisibility(View.INVISIBLE);
					commentImageView.setVisibility(View.VISIBLE);
					commentNumTextView.setVisibility(View.VISIBLE);
					commentNumTextView.setText(commentNum);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case CommentTool.SUBMIT_COMMENT_SUCCESS:
				dialog.dismiss();
				Toast.makeText(CommentMoreActivity.this, getString(R.string.comment_success), Toast.LENGTH_SHORT).show();
				// The count is raised locally rather than fetched again, so it relies on
				// commentNum already holding a numeric string.
				commentNum = String.valueOf(Integer.parseInt(commentNum) + 1);
				shafaImageView.setVisibility(View.INVISIBLE);
				commentImageView.setVisibility(View.VISIBLE);
				commentNumTextView.setVisibility(View.VISIBLE);
				commentNumTextView.setText(commentNum);
				break;
			case CommentTool.SUBMIT_COMMENT_FAILED:
				String errorMsg = msg.getData().getString("msg");
				// The server message "invalid content" is shown as a length-limit toast. Any other
				// message is shown as it arrives.
				if (errorMsg.equals("invalid content")) {
					Toast.makeText(CommentMoreActivity.this, "字数超过限制", Toast.LENGTH_SHORT).show();
				} else
					Toast.makeText(CommentMoreActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
				break;
			case CommentTool.SAME_CONTENT:// 评论上次的内容
				Toast.makeText(CommentMoreActivity.this, getString(R.string.same_content), Toast.LENGTH_SHORT).show();
				break;
			case CommentTool.CONTENT_BANNED:
				Toast.makeText(CommentMoreActivity.this, getString(R.string.content_banner), Toast.LENGTH_SHORT).show();
				break;
			case CommentTool.GET_ARTICLE_FAILED:
				String articleErrorMsg = msg.getData().getString("msg");
				Toast.makeText(CommentMoreActivity.this, articleErrorMsg, Toast.LENGTH_SHORT).show();
				break;
			// LoginActivity is started on top of this activity, which stays open underneath.
			case CommentTool.INVALID_USER:
				Toast.makeText(CommentMoreActivity.this, getString(R.string.invalid_user_relogin), Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(CommentMoreActivity.this, LoginActivity.class);
				startActivity(intent);
				break;
			// Closes the edit dialog just as a success does, but leaves the count unchanged.
			case CommentTool.EXAMINE_WORD:
				dialog.dismiss();
				Toast.makeText(CommentMoreActivity.this, getString(R.string.examine_word), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comment_more);
		initView();
	}

	/**
	 * commentBean must be read first, because every later view fill reads from it. The body text
	 * is set one size smaller than the stored preference size.
	 */
	private void initView() {
		commentBean = getContent();
		// The size is read from the int stored under package_name + "text", with
		// Constants.text_size as the default, and is then converted by Tool.getTextSize.
		textSize = Tool.getTextSize(Tool.loadInt(CommentMoreActivity.this, Constants.package_name + "text", Constants.text_size));
		mBackLay = (LinearLayout) findViewById(R.id.point_back_lay);
		mBackLay.setOnClickListener(this);
		commentGood = (ImageView) findViewById(R.id.comment_good);
		commentGood.setOnClickListener(this);
		commentCang = (ImageView) findViewById(R.id.comment_shoucang);
		commentCang.setOnClickListener(this);
		commentShare = (ImageView) findViewById(R.id.comment_share);
		commentShare.setOnClickListener(this);
		commentTitle = (MyTextView) findViewById(R.id.comment_title);
		commentTime = (MyTextView) findViewById(R.id.comment_time);
		commentGoodNum = (MyTextView) findViewById(R.id.comment_goodnum);
		commentContent = (MyTextView) findViewById(R.id.comment_content);
		commentContent.setTextSize(textSize - 1);
		shePingLogo = (ImageView) findViewById(R.id.sheping_logo);
		commentTitle.setText(commentBean.getSource());
		commentTitle.getPaint().setFakeBoldText(true);

		// Only these fragments are rewritten: the two pre openings are removed, and both forms of
		// br become newlines. Any other markup stays in the text.
		String pinglunString = commentBean.getPinglun();
		pinglunString = pinglunString.replace("<pre", "");
		pinglunString = pinglunString.replace("</pre", "");
		pinglunString = pinglunString.replace("<br/>", "\n");
		pinglunString = pinglunString.replace("<br />", "\n");
		commentContent.setText(pinglunString);

		contentLay = (LinearLayout) findViewById(R.id.comment_lay);
		// Touches on the whole layout are handed to ZoomListener, which works on commentContent.
		contentLay.setOnTouchListener(new ZoomListener(commentContent, CommentMoreActivity.this));
		mScrollView = (ScrollView) findViewById(R.id.scrollview);

		long curTime = commentBean.getPub_time();
		Date date = new Date(curTime * 1000);
		// toGMTString yields "d mon yyyy hh:mm:ss GMT", so part 0 is the day and part 2 is the
		// year. The month comes from the same time in GMT, 0-based, and indexes Constants.MONTH.
		String[] dateList = date.toGMTString().split(" ");
		Calendar gmt = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		gmt.setTime(date);
		// pub_time is in seconds, so it is multiplied by 1000. For example, 86400 gives "2 Jan
		// 1970 00:00:00 GMT", so the day is "2", the year is "1970" and the month index is 0,
		// which yields MONTH[0] + " 2 ,1970".
		commentTime.setText(Constants.MONTH[gmt.get(Calendar.MONTH)] + " " + dateList[0] + " ," + dateList[2]);
		commentGoodNum.setText(commentBean.getZan());
		// A collect value of "0" means not collected. Any other value is the time the comment was
		// collected, written by onClick.
		if (commentBean.getCollect().equals("0")) {
			commentCang.setImageResource(R.drawable.btn_title_normal);
		} else {
			commentCang.setImageResource(R.drawable.btn_title_collection);
		}

		if (commentBean.getIsShePing().equals("0")) {
			shePingLogo.setVisibility(View.INVISIBLE);
		} else {
			shePingLogo.setVisibility(View.VISIBLE);
		}

		// Likes are remembered in the "zanMapComment" preference map, keyed by the comment id as a
		// string.
		if (SharedPreference.readMapPreferences(this, "zanMapComment") != null) {
			if (SharedPreference.readMapPreferences(this, "zanMapComment").containsKey("" + commentBean.getId())) {
				commentGood.setImageResource(R.drawable.btn_praise_right_select);
			}
		}

		// This helper must be released through OpenHelperManager; onDestroy does that. If
		// getCommentDao throws, commentDao stays null.
		databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);

		try {
			commentDao = databaseHelper.getCommentDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		netClient = new NetClient(NetClient.POST);

		// 评论组件初始化
		commentEditText = (EditText) findViewById(R.id.qa_more_edittext);
		commentEditText.setOnClickListener(this);
		commentEditText.setOnLongClickListener(new MyLongListener());
		// One AlertDialog is reused. CommentTool fills it with the edit box, and mHandler
		// dismisses it on success or on EXAMINE_WORD.
		dialog = new AlertDialog.Builder(this).create();
		initProgressDialog();
		commentNumTextView = (TextView) findViewById(R.id.pinglun_num);
		commentImageView = (ImageView) findViewById(R.id.pinglun_image);
		commentNumTextView.setOnClickListener(this);
		commentImageView.setOnClickListener(this);
		shafaImageView = (ImageView) findViewById(R.id.shafa);
		shafaImageView.setOnClickListener(this);
		// The source id is "comment" followed by the bean id (id 42 gives "comment42"). The same
		// key is used for CommentList and for the edit dialog, so all three refer to the same
		// thread.
		CommentTool.getArticleInfo("comment" + String.valueOf(commentBean.getId()), commentBean.getSource(), mHandler);
	}

	private int getTextSize() {
		Intent intent = getIntent();
		return intent.getIntExtra(Constants.TEXT_SIZE_EXTRA, Constants.SMALL_TEXT_SIZE);
	}

	/**
	 * The bean is stored under the Constants.app_name key, which is the key CommentPagerFragment
	 * uses when it starts this activity.
	 */
	private CommentBean getContent() {
		Intent intent = getIntent();
		return (CommentBean) intent.getSerializableExtra(Constants.app_name);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.point_back_lay:
			finish();
			break;
		case R.id.shafa:
		case R.id.pinglun_num:
		case R.id.pinglun_image:
			// A NetworkDetector result of 0 is treated as offline: a toast is shown and nothing
			// opens.
			if (Tool.NetworkDetector(this) == 0) {
				MyView.toast(this, getString(R.string.no_net));
				return;
			}
			Intent intent = new Intent(this, CommentList.class);
			intent.putExtra("sourceid", "comment" + String.valueOf(commentBean.getId()));
			intent.putExtra("title", commentBean.getSource());
			intent.putExtra("commentnum", commentNum);
			intent.putExtra("source", "comment");
			intent.putExtra("sourceurl", commentBean.getShareUrl());
			intent.putExtra("sourcetitle", commentBean.getSource());
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.out_to_left);
			break;
		case R.id.qa_more_edittext:
			if (Tool.NetworkDetector(this) == 0) {
				MyView.toast(this, getString(R.string.no_net));
				return;
			}
			CommentTool.showCommentEditDialog(this, "comment" + String.valueOf(commentBean.getId()), commentBean.getSource(), mHandler, dialog,
					progressDialog);
			break;
		case R.id.comment_good:
			// Blocks a second like when the id is already in the preference map.
			if (SharedPreference.readMapPreferences(this, "zanMapComment") != null) {
				if (SharedPreference.readMapPreferences(this, "zanMapComment").containsKey("" + commentBean.getId())) {
					Toast.makeText(CommentMoreActivity.this, getString(R.string.already_good), Toast.LENGTH_SHORT).show();
					return;
				}
			}

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("id", ("" + commentBean.getId()));
			// Sends the comment id. onPreResult parses the reply into a ResultBean, or returns
			// null if the JSON is malformed, and onResult then applies it.
			netClient.sendMessage("http://news.example/index.php?r=api/pinglunZan", params, new NetResultInterface() {
				@Override
				public void onPreLoad() {
				}

				@Override
				public BaseBean onPreResult(String result) {
					ResultBean resultBean = new ResultBean();
					try {
						resultBean.fromJson(new JSONObject(result));
					} catch (JSONException e) {
						resultBean = null;
						e.printStackTrace();
					}
					return resultBean;
				}

				@Override
				public void onResult(BaseBean result) {
					ResultBean resBean = (ResultBean) result;
					// On code 200, the server's data value becomes the new like count. It is
					// recorded in the preference map, shown on screen, and written to the local
					// row matched by id.
					if (resBean.getCode() == 200) {
						commentBean.setZan(resBean.getData());
						Constants.insertZanMapComment(CommentMoreActivity.this, commentBean, "");
						commentBean.setIsGood("1");
						commentGood.setImageResource(R.drawable.btn_praise_right_select);
						Toast.makeText(CommentMoreActivity.this, getString(R.string.thank_good), Toast.LENGTH_SHORT).show();
						commentGoodNum.setText(commentBean.getZan());
						UpdateBuilder<CommentBean, Integer> updateBuilder = commentDao.updateBuilder();
						try {
							updateBuilder.updateColumnValue("isGood", "1");
							updateBuilder.updateColumnValue("zan", commentBean.getZan());
							updateBuilder.where().eq("id", commentBean.getId());
							updateBuilder.update();
						} catch (SQLException e) {
							e.printStackTrace();
						}
					} else {
						// Any other code only resets isGood in memory; the preferences and the
						// table stay unchanged.
						commentBean.setIsGood("0");
					}
				}

				@Override
				public void onError(String result) {
				}
			});

			break;
		case R.id.comment_share:
			MyView.showShareAlert(this, getShareString(), "", commentBean.getShareUrl(), commentBean.getSource(), commentBean.getZhaiyao());
			break;
		case R.id.comment_shoucang:
			// Collecting stores the current time in milliseconds as a string, so a nonzero collect
			// value also says when the comment was collected.
			String currentTime = System.currentTimeMillis() + "";
			if (commentBean.getCollect().equals("0")) {
				long data_size = 0;
				try {
					// Counts rows whose collect is not "0", which are the collected comments. If
					// the query throws, the count stays 0 and the add goes ahead.
					data_size = commentDao.queryBuilder().where().notIn("collect", "0").countOf();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				if (data_size < Constants.COLLECTION_MAX_SIZE) {
					UpdateBuilder<CommentBean, Integer> updateBuilder = commentDao.updateBuilder();
					try {

						updateBuilder.updateColumnValue("collect", currentTime);
						updateBuilder.where().eq("id", commentBean.getId());
						updateBuilder.update();
						// The bean and the icon change only after update() returns without an
						// exception.
						commentBean.setCollect(currentTime);
						commentCang.setImageResource(R.drawable.btn_title_collection);
						Toast.makeText(CommentMoreActivity.this, getString(R.string.shoucang_ok), Toast.LENGTH_SHORT).show();

					} catch (SQLException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(this, getString(R.string.comment_collection_is_full), Toast.LENGTH_SHORT).show();
				}

			} else {
				// When un-collecting, the bean and the icon are reset even if the database update
				// throws.
				UpdateBuilder<CommentBean, Integer> updateBuilder = commentDao.updateBuilder();
				try {
					updateBuilder.updateColumnValue("collect", "0");
					updateBuilder.where().eq("id", commentBean.getId());
					updateBuilder.update();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				commentBean.setCollect("0");
				commentCang.setImageResource(R.drawable.btn_title_normal);
				Toast.makeText(CommentMoreActivity.this, getString(R.string.shoucang_cancel), Toast.LENGTH_SHORT).show();
			}
			break;

		}
	}

	/*
	 * 初始化progressdialog
	 */
	private void initProgressDialog() {
		// The existing dialog is reused if there is one. Because it cannot be cancelled, the back
		// key does not close it.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getString(R.string.nowloading));
	}

	/*
	 * 取消progressdialog
	 */
	private void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking is paired with onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the getHelper call in initView.
		OpenHelperManager.releaseHelper();
	}

	/**
	 * Keeps the share text, including the URL, within 120 characters. With a 20-character URL and
	 * 110 characters of content, 110 >= 100, so the content is cut to 99 characters plus "…". That
	 * gives 100 + 20 = 120. A URL of 119 characters or more leaves only "…" before it.
	 */
	protected String getShareString() {
		String content = "《" + commentBean.getSource() + "》" + commentBean.getZhaiyao();
		String subContent;
		String shareUrl = commentBean.getShareUrl();
		if (content.length() >= (120 - shareUrl.length())) {
			subContent = content.substring(0, Math.max(0, 119 - shareUrl.length())) + "…";
		} else {
			subContent = content;
		}
		return subContent + commentBean.getShareUrl();
	}
}
