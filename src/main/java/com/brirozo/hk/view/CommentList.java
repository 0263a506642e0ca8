/*
 * Shows the comments on one article as a scrolling column of fragments and lets the user post a
 * new comment or a reply. The intent supplies the article's sourceid, title and comment count;
 * when the count is absent it is fetched through CommentTool and the answer arrives in mHandler.
 * Loading is chained: the hot list request always leads into the first page of the plain list, and
 * later pages start from onScrollBottom once both requests have finished. Posting goes through an
 * input dialog, local length and login checks, then a POST whose result code becomes a mHandler
 * message that shows a toast or dismisses the dialog.
 */
package com.brirozo.hk.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirozo.control.NetClient;
import com.brirozo.hk.R;
import com.brirozo.hk.bean.CommentItemBean;
import com.brirozo.hk.bean.ListBean;
import com.brirozo.hk.fragment.HotPostFragment;
import com.brirozo.hk.fragment.NewPostFragment;
import com.brirozo.hk.fragment.NoMoreCommentFragment;
import com.brirozo.hk.interfaces.ClickReplyCommentInterface;
import com.brirozo.hk.tool.CommentEditTextWatcher;
import com.brirozo.hk.tool.CommentTool;
import com.brirozo.hk.tool.Constants;
import com.brirozo.hk.tool.Tool;
import com.brirozo.hk.widget.MyEditText;
import com.brirozo.net.interfaces.NetResultInterface;
import com.brirozo.protocol.AppErrorId;
import com.brirozo.protocol.BaseBean;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself with MyScrollView for bottom and single-touch events and with the header views
 * for clicks, so those widgets call back into the methods below; onReplyComment is the
 * ClickReplyCommentInterface entry that opens the reply dialog.
 */
public class CommentList extends FragmentActivity implements MyScrollView.OnBorderListener,
		View.OnClickListener, ClickReplyCommentInterface, SlideScrollView.OnSingleTouchListener {

	/**
	 * Page size for the plain list, sent as n and also used in showComment as the end test: a page
	 * of 7 items (fewer than 10) is taken as the last one.
	 */
	private int perSize = 10;
	/**
	 * Grows only when a page comes back with code 22000, so a failed or empty request asks for the
	 * same page again next time.
	 */
	private int pageNum = 1;// 当前页数
	private String title;
	private String sourceid;
	private String commentNum;
	private ProgressDialog progressDialog = null;
	/**
	 * Holds only the beans of the most recent response; each success replaces it rather than
	 * appending to it.
	 */
	private ArrayList<BaseBean> list ;
	/**
	 * Set on the first scroll-triggered load; from then on item 0 of every new page gets index 1
	 * instead of 0 in its fragment arguments.
	 */
	private boolean isNewCommentShowed = false;

	private LinearLayout backLay;
	private TextView commentNumTextView;
	private EditText qaMoreEditText;
	private ImageView shafaImageView;
	private AlertDialog dialog;
	private MyScrollView myScrollView;
	private LinearLayout mLinearLayout;

	/**
	 * True once the end was reached after something was shown: a short page, an empty list in
	 * showComment, or a 22001 after isLoaded. It gates the no-more footer.
	 */
	private boolean isLoadFinish = false;
	/**
	 * Like isLoadFinish but also set when the very first page is already empty (22001 with nothing
	 * loaded); it only decides whether onScrollBottom shows the loading strip.
	 */
	private boolean isLoadEmptyOrFinish = false;
	private SharedPreferences mySharedPreferences;
	private boolean isLogin;
	/**
	 * Becomes true after the first non-empty page of the plain list; while false, a network error
	 * swaps the header for the retry image.
	 */
	private Boolean isLoaded = false;
	private LinearLayout commentToastLay;
	private ImageView commentImageView;
	private ImageView netWorkNoneImageView;
	private ImageView textNoneImageView;
	private NetClient netClient;
	private MyEditText contentEditText;
	private String source;
	private String sourceUrl;
	private String sourceTitle;
	/**
	 * Guards the NoMoreCommentFragment so it is added at most once, whichever of the three footer
	 * paths gets there first.
	 */
	private Boolean isBottomShow = false;
	/**
	 * Stays -1 while the count is still being fetched, which makes onCreate start the hot list
	 * instead of the empty state.
	 */
	private int commentNumInt;
	/**
	 * Both this and isReplyListLoadFinish must be true before onScrollBottom asks for another
	 * page.
	 */
	private boolean isHotListLoadFinish = false;
	private boolean isReplyListLoadFinish = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comment_list);
		// Analytics event recorded on every open of the list.
		MobclickAgent.onEvent(this, "6");
		getContent();
		initViews();

		// Example: commentnum "0" shows the empty state and sends no list request; a missing extra
		// gives -1, so the lists load while the count is being fetched.
		if (commentNumInt == 0) {
			showNoComment();
		} else {
			getHotList();
		}
	}

	/**
	 * Empty state: one NewPostFragment with index -1 and no bean, plus the no-text image.
	 */
	private void showNoComment() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		NewPostFragment fragment = new NewPostFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("index", -1);
		fragment.setArguments(bundle);
		ft.add(R.id.main, fragment);
		// Exceptions from the commit are swallowed, so the fragment may simply not appear.
		try {
			ft.commitAllowingStateLoss();
		} catch (IllegalStateException e) {

		}
		textNoneImageView.setVisibility(View.VISIBLE);
	}

	/**
	 * Acts only while no page has been shown; once comments are visible a failed request leaves
	 * the screen as it is.
	 */
	private void showWrongComment() {
		if (!isLoaded) {
			shafaImageView.setVisibility(View.VISIBLE);
			commentImageView.setVisibility(View.INVISIBLE);
			commentNumTextView.setVisibility(View.INVISIBLE);
			netWorkNoneImageView.setVisibility(View.VISIBLE);
			textNoneImageView.setVisibility(View.GONE);
		}
	}

	/**
	 * Requests up to 10 hot comments; every outcome, including a transport error, then calls
	 * getReplyList, so the plain list is always added below the hot one in R.id.main.
	 */
	private void getHotList() {
		netClient = new NetClient(NetClient.GET);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "comment");
		params.put("m", "comment_hot");
		params.put("n", "10");
		params.put("appid", Constants.COMMENT_APP_ID);
		params.put("sourceid", sourceid);
		params.put("title", title);

		netClient.sendMessage(Constants.LOGIN_URL, params,
				new NetResultInterface() {
					@Override
					public void onResult(BaseBean baseProtocol) {
						ListBean listBean = (ListBean) baseProtocol;

						// 22000 carries data, 22001 means there are no hot comments, and any other
						// code shows the server message but still moves on to the plain list.
						if (listBean.getCode() == 22000) {
							list.clear();
							list = listBean.getData();
							showHotComment(list);
							getReplyList();
						} else if (listBean.getCode() == 22001) {
							getReplyList();
						} else {
							String errorMsg = listBean.getError_msg();
							Toast.makeText(CommentList.this, errorMsg,
									Toast.LENGTH_SHORT).show();
							getReplyList();
						}
						// Set after each branch has started the plain list request; onScrollBottom
						// needs it together with isReplyListLoadFinish.
						isHotListLoadFinish = true;
					}

					@Override
					public BaseBean onPreResult(String result) {
						// Parses the raw body into a ListBean of CommentItemBean items; on
						// malformed JSON the method returns null instead of a bean.
						ListBean listBean = new ListBean("CommentItemBean");
						try {
							listBean.fromJson(new JSONObject(result));
						} catch (JSONException e) {
							e.printStackTrace();
							listBean = null;
						}
						return listBean;
					}

					@Override
					public void onPreLoad() {
					}

					@Override
					public void onError(String result) {
						isHotListLoadFinish = true;
						getReplyList();
					}
				});
	}

	// 刷新评论列表
	private void getReplyList() {
		// Cleared before the request and set again only when it ends, so onScrollBottom cannot
		// start a second page request while this one is running. The 22001 branch returns before
		// the flag is set again, so the flag stays false and scrolling requests no further pages.
		isReplyListLoadFinish = false;

		// Asks for page pageNum of perSize items; with perSize 10 and pageNum 3 the request
		// carries p=3 and n=10.
		netClient = new NetClient(NetClient.GET);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "comment");
		params.put("m", "comment_list");
		params.put("n", String.valueOf(perSize));
		params.put("p", String.valueOf(pageNum));
		params.put("appid", Constants.COMMENT_APP_ID);
		params.put("sourceid", sourceid);
		params.put("title", title);

		netClient.sendMessage(Constants.LOGIN_URL, params,
				new NetResultInterface() {
					@Override
					public void onResult(BaseBean baseProtocol) {
						dismissProgressDialog();
						ListBean listBean = (ListBean) baseProtocol;

						// On success the page is rendered and pageNum advances; 22001 means there
						// are no further items.
						if (listBean.getCode() == 22000) {
							list.clear();
							pageNum++;
							list = listBean.getData();
							showComment(list);
						} else if (listBean.getCode() == 22001) {
							isLoadEmptyOrFinish = true;
							// isLoaded separates an empty first page from the end of a list that
							// already had items: only the latter gets the footer.
							if (isLoaded) {
								isLoadFinish = true;
							}

							// 添加底部
							if (isLoadFinish && !isBottomShow) {
								isBottomShow = true;
								FragmentTransaction ft = getSupportFragmentManager()
										.beginTransaction();
								NoMoreCommentFragment fragment = new NoMoreCommentFragment();
								ft.add(R.id.main, fragment);
								try {
									ft.commitAllowingStateLoss();
								} catch (IllegalStateException e) {
									Log.e("HK", "has something wrong 2"
											+ e.getMessage().toString());
								}
							}
							commentToastLay.setVisibility(View.GONE);
							return;
						} else {
							String errorMsg = listBean.getError_msg();
							Toast.makeText(CommentList.this, errorMsg,
									Toast.LENGTH_SHORT).show();

						}
						// Reached for 22000 and for unknown codes: hides the loading strip and the
						// retry image and allows the next scroll request.
						commentToastLay.setVisibility(View.GONE);
						netWorkNoneImageView.setVisibility(View.GONE);
						isReplyListLoadFinish = true;
					}

					@Override
					public BaseBean onPreResult(String result) {
						ListBean listBean = new ListBean("CommentItemBean");
						try {
							listBean.fromJson(new JSONObject(result));
						} catch (JSONException e) {
							e.printStackTrace();
							listBean = null;
						}
						return listBean;
					}

					@Override
					public void onPreLoad() {
					}

					@Override
					public void onError(String result) {
						// A failed request also re-enables scrolling, so the same page is asked
						// for again the next time the bottom is reached.
						isReplyListLoadFinish = true;
						dismissProgressDialog();
						showWrongComment();
						commentToastLay.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * Creates one HotPostFragment per hot comment, each given its position and the article fields,
	 * and adds them all in one transaction so they appear together.
	 */
	private void showHotComment(ArrayList<BaseBean>  arrayList) {
		if (arrayList.size() > 0) {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			for (int i = 0; i < arrayList.size(); i++) {
				CommentItemBean bean = (CommentItemBean) arrayList.get(i);
				HotPostFragment fragment = new HotPostFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("index", i);
				bundle.putSerializable("bean", bean);
				bundle.putString("sourceid", sourceid);
				bundle.putString("title", title);
				bundle.putString("source", source);
				bundle.putString("sourceurl", sourceUrl);
				bundle.putString("sourcetitle", sourceTitle);
				fragment.setArguments(bundle);
				ft.add(R.id.main, fragment);

			}
			try {
				ft.commitAllowingStateLoss();
			} catch (IllegalStateException e) {

			}
		}
	}

	/**
	 * Appends one NewPostFragment per item below what is already in R.id.main, then decides
	 * whether the list has ended.
	 */
	protected void showComment(ArrayList<BaseBean>  arrayList) {
		if (arrayList.size() > 0) {

			// A short page means the server has nothing further: 4 items with perSize 10 set both
			// finish flags, which hide the loading strip and let the footer be added below.
			if (arrayList.size() < perSize) {
				isLoadFinish = true;
				isLoadEmptyOrFinish = true;
			}

			isLoaded = true;

			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();

			for (int i = 0; i < arrayList.size(); i++) {
				CommentItemBean bean = (CommentItemBean) arrayList.get(i);
				NewPostFragment fragment = new NewPostFragment();
				Bundle bundle = new Bundle();
				// After the first scroll load, item 0 of each page gets index 1; every other item
				// keeps its position as index.
				if (isNewCommentShowed && i == 0) {
					bundle.putInt("index", 1);
				} else {
					bundle.putInt("index", i);
				}
				bundle.putSerializable("bean", bean);
				bundle.putString("sourceid", sourceid);
				bundle.putString("title", title);
				bundle.putString("source", source);
				bundle.putString("sourceurl", sourceUrl);
				bundle.putString("sourcetitle", sourceTitle);
				fragment.setArguments(bundle);
				ft.add(R.id.main, fragment);
			}
			try {
				ft.commitAllowingStateLoss();
			} catch (IllegalStateException e) {

			}
		} else {
			// An empty list also counts as the end of the comments.
			isLoadFinish = true;
			isLoadEmptyOrFinish = true;
		}

		// 添加底部
		if (isLoadFinish && !isBottomShow) {
			// The flag is set before the commit, so even a failed commit is not retried.
			isBottomShow = true;
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			NoMoreCommentFragment fragment = new NoMoreCommentFragment();
			ft.add(R.id.main, fragment);
			try {
				ft.commitAllowingStateLoss();
			} catch (IllegalStateException e) {
				Log.e("HK", "has something wrong 2" + e.getMessage().toString());
			}
		}

	}

	private void getContent() {
		// Reads the article fields from the intent; commentnum arrives as a string and is parsed
		// to an int, and a non-numeric value would throw NumberFormatException.
		title = getIntent().getStringExtra("title");
		sourceid = getIntent().getStringExtra("sourceid");
		source = getIntent().getStringExtra("source");
		sourceUrl = getIntent().getStringExtra("sourceurl");
		sourceTitle = getIntent().getStringExtra("sourcetitle");

		if (getIntent().hasExtra("commentnum")) {
			commentNum = getIntent().getStringExtra("commentnum");
			commentNumInt = Integer.parseInt(commentNum);
		}
		// 直接通过详情页进来的，查询一下
		else {
			// The progress dialog is only configured here; the count request reports back to
			// mHandler as GET_ARTICLE_SUCCESS, and until then the header shows "0".
			initProgressDialog();
			CommentTool.getArticleInfo(sourceid, title, mHandler);
			commentNum = "0";
			commentNumInt = -1;
		}
	}

	/**
	 * Binds views and listeners and resets the three load flags and the list; it also runs again
	 * from the retry image.
	 */
	private void initViews() {
		isLoaded = false;
		isLoadFinish = false;
		isLoadEmptyOrFinish = false;

		list = new ArrayList<BaseBean>();
		myScrollView = (MyScrollView) findViewById(R.id.myscrollview);
		mLinearLayout = (LinearLayout) findViewById(R.id.main);
		// Hands the scroll view the container so it can report reaching the bottom through
		// onScrollBottom.
		myScrollView.setBorderListener(this, mLinearLayout);
		myScrollView.setOnSingleTouchListener(this);

		backLay = (LinearLayout) findViewById(R.id.point_back_lay);
		backLay.setOnClickListener(this);

		commentNumTextView = (TextView) findViewById(R.id.pinglun_num);
		shafaImageView = (ImageView) findViewById(R.id.shafa);
		shafaImageView.setOnClickListener(this);

		commentNumTextView.setText(commentNum);
		// Login state, uid and token are read from this store here and again before each submit.
		mySharedPreferences = this.getSharedPreferences("userInfo", // share文件名
				Context.MODE_PRIVATE);

		qaMoreEditText = (EditText) findViewById(R.id.qa_more_edittext);
		qaMoreEditText.setOnClickListener(this);
		qaMoreEditText.setOnLongClickListener(new MyLongListener());

		isLogin = CommentTool.getIsLogin(mySharedPreferences);

		commentToastLay = (LinearLayout) findViewById(R.id.comment_toast);

		commentImageView = (ImageView) findViewById(R.id.pinglun_image);
		// Default header: the count is visible and the sofa image stays hidden until
		// showWrongComment.
		shafaImageView.setVisibility(View.INVISIBLE);
		commentImageView.setVisibility(View.VISIBLE);
		commentNumTextView.setVisibility(View.VISIBLE);

		netWorkNoneImageView = (ImageView) findViewById(R.id.network_none_imageview);
		netWorkNoneImageView.setOnClickListener(this);

		textNoneImageView = (ImageView) findViewById(R.id.text_none_imageview);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//按返回键，则返回article详情页
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithAnim();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The slide-out animation is set right after finish so it plays on the way back.
	 */
	private void finishWithAnim() {
		finish();
		overridePendingTransition(R.anim.out_to_left, R.anim.push_right_out);
	}

	@Override
	public void onScrollBottom() {// 滚动到最后
		// The loading strip is shown only while more pages may still exist.
		if (isLoadEmptyOrFinish) {
			commentToastLay.setVisibility(View.GONE);
		} else {
			commentToastLay.setVisibility(View.VISIBLE);
		}

		// Both flags true means no list request is in flight, which keeps scrolling from sending
		// duplicate page requests.
		if (isHotListLoadFinish && isReplyListLoadFinish) {
			isNewCommentShowed = true;
			getReplyList();
		}
	}

	@Override
	public void onScrollTop() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.point_back_lay:// 返回详情
			finishWithAnim();
			break;
		case R.id.qa_more_edittext:// 弹出评论框
			// A NetworkDetector result of 0 is treated as offline; the dialog opens only
			// otherwise.
			if (Tool.NetworkDetector(this) == 0) {
				Toast.makeText(this, getString(R.string.no_net),
						Toast.LENGTH_SHORT).show();
			} else {
				showCommentEditDialog();
			}
			break;
		// Retry after a failed load: re-reads the intent, rebinds the views, clears the container
		// when the count is not 0 and starts the hot list again.
		case R.id.network_none_imageview:
			showProgressDialog();
			getContent();
			initViews();
			if (commentNumInt == 0) {
				showNoComment();
			} else {
				mLinearLayout.removeAllViews();
				getHotList();
			}
			break;
		}
	}

	/**
	 * Builds the bottom input dialog for a new top-level comment.
	 */
	private void showCommentEditDialog() {
		dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(true);
		// setContentView on the window comes after show(), once the AlertDialog has set up its own
		// content, so this layout is the one that stays.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.edit_comment_lay);
		window.setGravity(Gravity.BOTTOM);

		// Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText inside an AlertDialog bring up the soft
		// keyboard.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		WindowManager m = getWindowManager(); // 获取屏幕宽、高用
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		WindowManager.LayoutParams ly = dialog.getWindow().getAttributes();
		ly.width = d.getWidth(); // 宽度等于屏幕宽度
		dialog.getWindow().setAttributes(ly);

		ImageView cancelImageView = (ImageView) window
				.findViewById(R.id.cancel);
		ImageView okImageView = (ImageView) window.findViewById(R.id.ok);
		final MyEditText contentEditText = (MyEditText) window
				.findViewById(R.id.content_edittext);
		contentEditText.addTextChangedListener(new CommentEditTextWatcher(this));
		cancelImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),
						0);
			}
		});
		okImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order: network, one character, empty, over 500, then login.
				// Example: "a" gives the two-character toast, 501 characters give the size toast.
				String content = contentEditText.getText().toString();

				if (Tool.NetworkDetector(CommentList.this) == 0) {
					MyView.toast(CommentList.this,
							getString(R.string.no_net));
				} else if (content.length() < 2 && content.length() != 0) {
					Toast.makeText(CommentList.this,
							getString(R.string.atleast_tow_char),
							Toast.LENGTH_SHORT).show();
				} else if (content.length() == 0) {
					Toast toast = Toast.makeText(CommentList.this,
							getString(R.string.not_null), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, -200);
					toast.show();
				} else if (content.length() > 500) {
					Toast toast = Toast.makeText(CommentList.this,
							getString(R.string.no_more_max_textsize),
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, -200);
					toast.show();
				} else {
					if (!isLogin) { // 去登录
						Intent intent = new Intent(CommentList.this,
								LoginActivity.class);
						startActivity(intent);
					} else {
						// Refreshes login state and reads uid (default "0") and token (default
						// empty); submitContent rejects those defaults.
						isLogin = CommentTool.getIsLogin(mySharedPreferences);
						String uid = mySharedPreferences.getString("uid", "0");
						String token = mySharedPreferences.getString("token",
								"");

						submitContent(content, uid, token);
					}
				}
			}
		});

		// Message 4 toggles the soft keyboard 50 ms later, once the dialog window is up.
		Message message = new Message();
		message.what = 4;
		mHandler.sendMessageDelayed(message, 50);
	}

	/**
	 * Repeats the length checks and requires a stored uid and token before POSTing an addnew
	 * comment.
	 */
	protected void submitContent(String content, String uid, String token) {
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
			params.put("sourceid", sourceid);
			params.put("os", "android");
			params.put("token", token);
			params.put("title", title);

			showProgressDialog();

			// Location is sent as "lat,lng" only when both values are non-zero, for example 22.3
			// and 114.1 give coord 22.3,114.1.
			if (Tool.mLatitude != 0 && Tool.mLongitude != 0) {
				String coordString = new StringBuilder().append(Tool.mLatitude)
						.append(",").append(Tool.mLongitude).toString();
				params.put("coord", coordString);
			}

			// All result handling happens in onPreResult, which returns null; onResult is left
			// empty.
			netClient.sendMessage(Constants.LOGIN_URL, params,
					new NetResultInterface() {

						@Override
						public void onResult(BaseBean baseProtocol) {
						}

						@Override
						public BaseBean onPreResult(String result) {
							// Codes map to mHandler messages: 22000 to success (3), 22008, 22100,
							// 22016 and 22017 to the matching CommentTool constants, and anything
							// else to 2 with the server's msg.
							dismissProgressDialog();
							try {
								JSONObject jsonObject = new JSONObject(result);
								String code = jsonObject.getString("code");
								if (code.equals("22000")) {
									mHandler.sendEmptyMessage(3);
								} else if (code.equals("22008")) {
									mHandler.sendEmptyMessage(CommentTool.INVALID_USER);
								} else if (code.equals("22100")) {
									mHandler.sendEmptyMessage(CommentTool.EXAMINE_WORD);
								} else if (code.equals("22016")) {
									mHandler.sendEmptyMessage(CommentTool.CONTENT_BANNED);
								} else if (code.equals("22017")) {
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
								// A body that is not JSON or lacks code or msg is reported with
								// the SERVERERROR text through message 2.
								e.printStackTrace();
								Message message = new Message();
								message.what = 2;
								Bundle bundle = new Bundle();
								bundle.putString("msg", AppErrorId.getError(AppErrorId.SERVERERROR));
								message.setData(bundle);
								mHandler.sendMessage(message);
							}
							return null;
						}

						@Override
						public void onPreLoad() {

						}

						@Override
						public void onError(String result) {
							// Transport errors only close the progress dialog; the input dialog
							// stays open with its text.
							dismissProgressDialog();
						}
					});

		}
	}

	/**
	 * Configures the shared progress dialog without showing it; showProgressDialog applies the
	 * same settings and then shows it.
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

	private void showProgressDialog() {

		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getString(R.string.nowloading));
		progressDialog.show();

	}

	/**
	 * Does nothing if the dialog was never created.
	 */
	private void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onReplyComment(String cid, String at_uname) {
		// Opens the reply dialog for comment cid, addressed to at_uname.
		showReplyCommentDialog(cid, at_uname);
	}

	/**
	 * Same dialog and checks as showCommentEditDialog, but the text field is kept in the
	 * contentEditText field and the submit also sends cid and at_uname.
	 */
	private void showReplyCommentDialog(final String cid, final String at_uname) {
		dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.edit_comment_lay);
		window.setGravity(Gravity.BOTTOM);

		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		WindowManager m = getWindowManager(); // 获取屏幕宽、高用
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		WindowManager.LayoutParams ly = dialog.getWindow().getAttributes();
		ly.width = d.getWidth(); // 宽度等于屏幕宽度
		dialog.getWindow().setAttributes(ly);

		ImageView cancelImageView = (ImageView) window
				.findViewById(R.id.cancel);
		ImageView okImageView = (ImageView) window.findViewById(R.id.ok);
		contentEditText = (MyEditText) window
				.findViewById(R.id.content_edittext);
		contentEditText.addTextChangedListener(new CommentEditTextWatcher(this));
		cancelImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		okImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = contentEditText.getText().toString();

				if (Tool.NetworkDetector(CommentList.this) == 0) {
					MyView.toast(CommentList.this,
							getString(R.string.no_net));
				} else if (content.length() < 2 && content.length() != 0) {
					Toast.makeText(CommentList.this,
							getString(R.string.atleast_tow_char),
							Toast.LENGTH_SHORT).show();
				} else if (content.length() == 0) {
					Toast toast = Toast.makeText(CommentList.this,
							getString(R.string.not_null), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, -200);
					toast.show();
				} else if (content.length() > 500) {
					Toast toast = Toast.makeText(CommentList.this,
							getString(R.string.no_more_max_textsize),
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, -200);
					toast.show();
				} else {
					if (!isLogin) { // 去登录
						Intent intent = new Intent(CommentList.this,
								LoginActivity.class);
						startActivity(intent);
					} else {
						isLogin = CommentTool.getIsLogin(mySharedPreferences);
						String uid = mySharedPreferences.getString("uid", "0");
						String token = mySharedPreferences.getString("token",
								"");

						submitReply(content, uid, token, cid, at_uname);
					}
				}
			}
		});

		// Focus is requested before the delayed keyboard toggle so the keyboard attaches to this
		// field.
		contentEditText.setFocusable(true);
		contentEditText.requestFocus();
		Message message = new Message();
		message.what = 4;
		mHandler.sendMessageDelayed(message, 50);
	}

	/**
	 * Same request as submitContent plus cid and at_uname; here coord is added before the progress
	 * dialog is shown.
	 */
	protected void submitReply(String content, String uid, String token,
			String cid, String at_uname) {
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
			params.put("sourceid", sourceid);
			params.put("os", "android");
			params.put("token", token);
			params.put("title", title);
			params.put("cid", cid);
			params.put("at_uname", at_uname);

			if (Tool.mLatitude != 0 && Tool.mLongitude != 0) {
				String coordString = new StringBuilder().append(Tool.mLatitude)
						.append(",").append(Tool.mLongitude).toString();
				params.put("coord", coordString);
			}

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
								String code = jsonObject.getString("code");
								// Same code-to-message mapping as submitContent.
								if (code.equals("22000")) {
									mHandler.sendEmptyMessage(3);
								} else if (code.equals("22008")) {
									mHandler.sendEmptyMessage(CommentTool.INVALID_USER);
								} else if (code.equals("22100")) {
									mHandler.sendEmptyMessage(CommentTool.EXAMINE_WORD);
								} else if (code.equals("22016")) {
									mHandler.sendEmptyMessage(CommentTool.CONTENT_BANNED);
								} else if (code.equals("22017")) {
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
								Message message = new Message();
								message.what = 2;
								Bundle bundle = new Bundle();
								bundle.putString("msg", AppErrorId.getError(AppErrorId.SERVERERROR));
								message.setData(bundle);
								mHandler.sendMessage(message);
							}
							return null;
						}

						@Override
						public void onPreLoad() {

						}

						@Override
						public void onError(String result) {
							dismissProgressDialog();
						}
					});

		}
	}

	/**
	 * Created when the activity is constructed, so it runs on that thread's looper; results from
	 * the POST callbacks and from CommentTool.getArticleInfo are handled here.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 2: server or parse error text; the text "invalid content" is replaced by a
			// length-limit message.
			case 2:
				String str = msg.getData().getString("msg");
				if (str.equals("invalid content")) {
					Toast.makeText(CommentList.this, "字数超过限制",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(CommentList.this, str, Toast.LENGTH_SHORT)
							.show();
				}
				break;
			// Message 4: toggles the soft keyboard for the input dialogs.
			case 4:
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			// Message 3: the post was accepted and the input dialog is closed; the list is not
			// reloaded here.
			case 3:
				Toast.makeText(CommentList.this,
						getString(R.string.comment_success), Toast.LENGTH_SHORT)
						.show();
				dialog.dismiss();
				break;
			// Count fetched for an article opened without commentnum. A count of 0 adds the empty
			// state; a non-zero count needs nothing more, since onCreate already started the lists
			// with -1.
			case CommentTool.GET_ARTICLE_SUCCESS:
				String data = msg.getData().getString("data");
				try {
					JSONObject jsonObject = new JSONObject(data);
					commentNum = jsonObject.getString("n_comment");

					shafaImageView.setVisibility(View.INVISIBLE);

					commentImageView.setVisibility(View.VISIBLE);

					commentNumTextView.setVisibility(View.VISIBLE);
					commentNumTextView.setText(commentNum);

					commentNumInt = Integer.parseInt(commentNum);
					if (commentNumInt == 0) {
						showNoComment();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case CommentTool.INVALID_USER: // 需要登出的错误码
				// The user is sent to LoginActivity; the input dialog stays open behind it.
				Toast.makeText(CommentList.this,
						getString(R.string.invalid_user_relogin),
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(CommentList.this, LoginActivity.class);
				startActivity(intent);
				break;
			// Content held for review: the dialog is closed as after a success.
			case CommentTool.EXAMINE_WORD:
				dialog.dismiss();
				Toast.makeText(CommentList.this,
						getString(R.string.examine_word), Toast.LENGTH_SHORT)
						.show();
				break;
			// Banned and duplicate content leave the dialog open so the text can be edited.
			case CommentTool.CONTENT_BANNED:
				Toast.makeText(CommentList.this,
						getString(R.string.content_banner), Toast.LENGTH_SHORT)
						.show();
				break;
			case CommentTool.SAME_CONTENT:
				Toast.makeText(CommentList.this,
						getString(R.string.same_content), Toast.LENGTH_SHORT)
						.show();
				break;
			// Adds the footer under the same once-only guard as the other two footer paths, and
			// only once the list has ended.
			case 5:
				if (isLoadFinish) {
					if (!isBottomShow) {
						isBottomShow = true;
						FragmentTransaction ft = getSupportFragmentManager()
								.beginTransaction();
						NoMoreCommentFragment fragment = new NoMoreCommentFragment();
						ft.add(R.id.main, fragment);
						try {
							ft.commitAllowingStateLoss();
						} catch (IllegalStateException e) {
							Log.e("HK", "has something wrong 2"
									+ e.getMessage().toString());
						}
					}
				}
				break;
			}
		}
	};

	@Override
	public void toRight() {
	}

	@Override
	public void toLeft() {
		// The toLeft gesture from the scroll view closes the screen like the back button.
		finishWithAnim();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume so that, after returning from LoginActivity, the next submit
		// goes through.
		isLogin = CommentTool.getIsLogin(mySharedPreferences);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
