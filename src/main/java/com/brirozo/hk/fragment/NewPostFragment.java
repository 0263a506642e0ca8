/*
 * Shows one comment with its header (author, platform and location, avatar, relative time, like
 * count) and a paged list of its replies, and lets the user like it, copy it, share it or reply to
 * it. The "index" argument picks the mode: -1 hides the comment views, -2 shows a load error, and
 * any other value fills everything from the serialized bean. Taps arrive in onClick and
 * onItemClick, open one of two popups, and go on to the reply dialog, the share sheet or the
 * clipboard. A like goes through mHandler message 1, and a submitted reply goes through
 * CommentTool.submitReply, which reports back to the same mHandler. listBeans is shared with the
 * adapter, and pageNum and perSize decide which page getMoreReplyList asks for next.
 */
package com.brirozo.hk.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.ClipboardManager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brirozo.control.NetClient;
import com.brirozo.hk.R;
import com.brirozo.hk.adapter.ReplyListAdapter;
import com.brirozo.hk.bean.CommentItemBean;
import com.brirozo.hk.bean.ListBean;
import com.brirozo.hk.interfaces.ClickReplyCommentInterface;
import com.brirozo.hk.tool.CommentEditTextWatcher;
import com.brirozo.hk.tool.CommentTool;
import com.brirozo.hk.tool.Constants;
import com.brirozo.hk.tool.Tool;
import com.brirozo.hk.tool.asyncbymemory.ImageLoader;
import com.brirozo.hk.view.LoginActivity;
import com.brirozo.hk.view.MyView;
import com.brirozo.hk.widget.CircleImageView;
import com.brirozo.hk.widget.MyEditText;
import com.brirozo.hk.widget.MyTextView;
import com.brirozo.hk.widget.RePlyXListView;
import com.brirozo.hk.widget.RePlyXListView.IXListViewListener;
import com.brirozo.net.interfaces.NetResultInterface;
import com.brirozo.protocol.BaseBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that also serves as the click listener for its own views, for both popups' icons and
 * for the reply list rows.
 */
public class NewPostFragment extends Fragment implements OnClickListener,
		OnItemClickListener {
	private MyTextView zanNum;
	private ImageView headImage;
	private CircleImageView headImageCircle;
	private MyTextView headTime;
	private MyTextView headPlatform;
	private MyTextView headName;
	private ImageLoader imageLoader;
	private MyTextView content;
	private RelativeLayout detailLay;
	private ImageView sepImageView;
	private LinearLayout commentLayView;
	private ImageView zanImage;
	private NetClient netClient;
	/**
	 * The comment being shown, read from the "bean" argument. Its id is the cid sent with every
	 * like, reply and reply_list request.
	 */
	private CommentItemBean bean;
	private int count = 5;

	private View view;
	private ReplyListAdapter adapter;
	/**
	 * The same list object as bean.getListCommentBeans() and the one given to the adapter, so
	 * adding to it and calling notifyDataSetChanged updates the screen.
	 */
	private ArrayList<CommentItemBean> listBeans;

	private String sourceid;
	private String title;
	private String source;
	private String sourceurl;

	/**
	 * 判断是否点过讚
	 */
	private boolean isZaned = false;

	private View sepView;
	private LinearLayout firstLay;
	private ClickReplyCommentInterface replyCommentInterface;
	private PopupWindow mPopupWindow;
	private PopupWindow mPopupReplyWindow;
	private int mScreenWidth;
	private int mPopWindowWidth;
	private int mPopWindowReplyWidth;
	private AlertDialog dialog;
	/**
	 * Reply row that was last tapped, already shifted by one from the list position. The reply
	 * popup's copy and share actions read it.
	 */
	private int childItemIndex = 0;
	private RePlyXListView replyListView;
	/**
	 * Sent as "n" in reply_list. Starts equal to the five-reply threshold that turns on load-more.
	 */
	private int perSize = 5;// 默认每页大小
	/**
	 * Starts at 2 because page one arrives with the comment bean. It only advances on code 22000,
	 * and a posted reply sets it back to 2.
	 */
	private int pageNum = 2;// 从第二页查起
	private ProgressDialog progressDialog = null;
	/**
	 * Total reply count from bean.getReplyNum(). It is passed to the adapter and goes up by one
	 * for each reply posted here.
	 */
	private Integer sumFloorNum = 0; //总楼层数

	@Override
	public void onAttach(Activity activity) {
		// The host activity must implement ClickReplyCommentInterface. Any failure of the cast is
		// rethrown as a ClassCastException naming the activity.
		super.onAttach(activity);
		try {
			replyCommentInterface = (ClickReplyCommentInterface) activity;
		} catch (Exception e) {
			throw new ClassCastException(activity.toString()
					+ "must be implents ClickReplyCommentInterface");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.new_post_item, null);
		// initViews looks everything up through the view field, so it must run after the inflate.
		initViews();
		return view;
	}

	private void initViews() {
		detailLay = (RelativeLayout) view.findViewById(R.id.detail_lay);
		sepImageView = (ImageView) view.findViewById(R.id.imageview_line);
		commentLayView = (LinearLayout) view
				.findViewById(R.id.comment_lay_view);
		content = (MyTextView) view.findViewById(R.id.content);
		Bundle bundle = getArguments();
		// A missing "index" argument reads as -1, the same as a comment that has nothing to show.
		int index = bundle.getInt("index", -1);
		if (index == -1) {// 没有最新评论
			detailLay.setVisibility(View.GONE);
			commentLayView.setVisibility(View.GONE);
			sepImageView.setVisibility(View.GONE);
		} else if (index == -2) {
			detailLay.setVisibility(View.GONE);
			content.setText(getString(R.string.comment_load_wrong));
		} else {
			bean = (CommentItemBean) bundle.getSerializable("bean");
			title = bundle.getString("title");
			sourceid = bundle.getString("sourceid");
			source = bundle.getString("source");
			sourceurl = bundle.getString("sourceurl");
			sepView = view.findViewById(R.id.sepline);
			firstLay = (LinearLayout) view.findViewById(R.id.first_title);
			// Only the item at index 0 keeps the first-title block and the line image. Later items
			// hide both and show the separator instead.
			if (index != 0) {
				sepImageView.setVisibility(View.GONE);
				sepView.setVisibility(View.VISIBLE);
				firstLay.setVisibility(View.GONE);
			}
			detailLay.setOnClickListener(this);
			commentLayView.setOnClickListener(this);
			listBeans = bean.getListCommentBeans();
			replyListView = (RePlyXListView) view.findViewById(R.id.reply_list);
			replyListView.setVisibility(View.VISIBLE);
			// NumberFormatException is thrown if the reply count is not a decimal integer, and
			// that happens before any adapter exists.
			sumFloorNum = Integer.parseInt(bean.getReplyNum());
			adapter = new ReplyListAdapter(getActivity(), listBeans,sumFloorNum);
			replyListView.setAdapter(adapter);

			// With more than five replies the first page is not everything, so only load-more is
			// enabled. Pull-to-refresh stays off in both branches.
			if (sumFloorNum > 5) {
				replyListView.setPullLoadEnable(true);
				replyListView.setPullRefreshEnable(false);
				replyListView.setXListViewListener(new IXListViewListener() {
					@Override
					public void onRefresh() {
					}
					@Override
					public void onLoadMore() {
						// A detector result of 0 is treated as offline. stopLoadMore resets the
						// footer so it can be pulled again later.
						if (Tool.NetworkDetector(getActivity()) == 0) {
							MyView.toast(getActivity(), getString(R.string.no_net));
							replyListView.stopLoadMore();
						} else {
							getMoreReplyList();
						}
					}

				});
			} else {
				replyListView.setPullRefreshEnable(false);
				replyListView.setPullLoadEnable(false);
			}
			replyListView.setOnItemClickListener(this);
			// The reply popup is built before rows become clickable, because onItemClick shows it
			// without a null check.
			initReplyPopWindow();
			zanNum = (MyTextView) view.findViewById(R.id.zan_title);
			zanNum.setText(bean.getZanNum());
			zanNum.setOnClickListener(this);
			// Screen width, later halved to place both popups horizontally.
			mScreenWidth = getActivity().getWindowManager().getDefaultDisplay()
					.getWidth();
			initPopWindow();
			headName = (MyTextView) view.findViewById(R.id.head_name);
			headName.setText(bean.getNickName());

			content.setText(bean.getContent());
			headPlatform = (MyTextView) view.findViewById(R.id.head_platform);
			// The label is source or platform name, with "-loc" appended when loc is set; source
			// wins over platform. For example, loc "" with source "" and platform "pc" gives the
			// pc_user text, and source "S" with loc "L" gives "S-L". A null loc, source or
			// platform throws here.
			if (bean.getLoc().equals("")) {
				if (bean.getSource().equals("")) {
					if (bean.getPlatForm().equals("pc")) {
						headPlatform.setText(getString(R.string.pc_user));
					} else {
						headPlatform.setText(getString(R.string.client_user));
					}
				} else {
					headPlatform.setText(bean.getSource());
				}
			} else {
				if (bean.getSource().equals("")) {
					if (bean.getPlatForm().equals("pc")) {
						headPlatform.setText(getString(R.string.pc_user) + "-"
								+ bean.getLoc());
					} else {
						headPlatform.setText(getString(R.string.client_user)
								+ "-" + bean.getLoc());
					}
				} else {

					headPlatform.setText(bean.getSource() + "-"
							+ bean.getLoc());
				}
			}
			imageLoader = new ImageLoader(getActivity(),
					R.drawable.pe_phone_small, false);
			headImage = (ImageView) view.findViewById(R.id.head_image);
			headImageCircle = (CircleImageView) view
					.findViewById(R.id.head_image_circle);
			String url = bean.getAvatar();
			// A custom avatar is loaded from its URL into the round view. Otherwise a fixed
			// drawable is chosen by platform. The name is then anchored to the right of whichever
			// image stays visible.
			if (bean.getIsDiyAvatar()) {
				imageLoader.DisplayImage(url, headImageCircle);
				headImage.setVisibility(View.GONE);
				headImageCircle.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) headName
						.getLayoutParams();
				params.addRule(RelativeLayout.RIGHT_OF, R.id.head_image_circle);
				headName.setLayoutParams(params);
			} else {
				if (bean.getPlatForm().equals("pc")) {
					headImage.setImageResource(R.drawable.pe_pc_small);
				} else {
					headImage.setImageResource(R.drawable.pe_phone_small);
				}
				headImage.setVisibility(View.VISIBLE);
				headImageCircle.setVisibility(View.GONE);
				RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) headName
						.getLayoutParams();
				params.addRule(RelativeLayout.RIGHT_OF, R.id.head_image);
				headName.setLayoutParams(params);
			}
			headTime = (MyTextView) view.findViewById(R.id.head_time);
			headTime.setOnClickListener(this);
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			// The timestamp is formatted as yyyy-MM-dd HH:mm:ss so that Tool.howTimePast can
			// compare it with Tool.getCurTime() and produce the relative text.
			Date curDate = new Date(bean.getTime());
			String time2 = formatter.format(curDate);
			headTime.setText(Tool.howTimePast(Tool.getCurTime(), time2));
			zanImage = (ImageView) view.findViewById(R.id.zan_image);
			zanImage.setOnClickListener(this);
			// The progress dialog must exist before the reply dialog hands it to
			// CommentTool.submitReply.
			initProgressDialog();
		}
	}

	/**
	 * Asks for reply page pageNum with perSize items per page for this comment. The callback
	 * either appends the page, switches loading off or shows the error.
	 */
	protected void getMoreReplyList() {
		netClient = new NetClient(NetClient.GET);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "comment");
		params.put("m", "reply_list");
		params.put("appid", Constants.COMMENT_APP_ID);
		params.put("cid", bean.getId());
		params.put("sourceid", sourceid);
		params.put("title", title);
		params.put("n", String.valueOf(perSize));
		params.put("p", String.valueOf(pageNum));
		netClient.sendMessage(Constants.LOGIN_URL, params,
				new NetResultInterface() {

					@Override
					public void onResult(BaseBean baseProtocol) {
						// onPreResult returns null when the body is not valid JSON, and that value
						// arrives here as baseProtocol.
						ListBean commentBean = (ListBean) baseProtocol;
						// 22000 delivers a page, and 22001 means there are no more pages, so
						// loading is switched off. Any other code shows the server's error_msg and
						// leaves the footer ready for another try.
						if (commentBean.getCode() == 22000) {
							pageNum = pageNum + 1;
							showMoreComment(commentBean.getData());
						} else if (commentBean.getCode() == 22001) {
							replyListView.setPullLoadEnable(false);
							replyListView.setPullRefreshEnable(false);
							replyListView.stopLoadMore();
						} else {
							String errorMsg = commentBean.getError_msg();
							Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
							replyListView.stopLoadMore();
						}

					}

					@Override
					public BaseBean onPreResult(String result) {
						// The "CommentItemBean" argument tells ListBean which bean type to build
						// for each entry in data.
						ListBean commentBean = new ListBean("CommentItemBean");
						try {
							commentBean.fromJson(new JSONObject(result));
						} catch (JSONException e) {
							e.printStackTrace();
							commentBean = null;
						}
						return commentBean;
					}

					@Override
					public void onPreLoad() {
					}

					@Override
					public void onError(String result) {
						// A network error only releases the footer, so the same pageNum is
						// requested on the next pull.
						replyListView.stopLoadMore();
					}

				});
	}

	/**
	 * Appends a fetched page to the shared list and releases the footer. A page shorter than
	 * perSize is treated as the last one; for example, 3 items with perSize 5 turn load-more off.
	 * An empty page changes nothing here.
	 */
	protected void showMoreComment(ArrayList<BaseBean> data) {
		if(data.size()>0) {
			for (int i = 0; i < data.size(); i++) {
				CommentItemBean bean = (CommentItemBean) data.get(i);
				listBeans.add(bean);
			}
			adapter.notifyDataSetChanged();
			replyListView.stopLoadMore();
			if(data.size()<perSize){
				replyListView.setPullLoadEnable(false);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The like icon, the count and the time all trigger the same one-time like. After isZaned
		// is set, later taps do nothing.
		case R.id.zan_image:
		case R.id.zan_title:
		case R.id.head_time:
			if (!isZaned) {
				if (Tool.NetworkDetector(getActivity()) == 0) {
					Toast.makeText(getActivity(), getString(R.string.no_net), Toast.LENGTH_SHORT)
							.show();
				} else {
					// The like is applied through mHandler message 1, which updates the count and
					// then sends the request.
					mHandler.sendEmptyMessage(1);
				}
			}
			break;
		case R.id.comment_lay_view:
			int top = commentLayView.getTop();
			int bottom = commentLayView.getBottom();
			// The popup is shifted left of screen center by the pop_window_width integer resource;
			// for example, a 1080 px screen and a value of 200 give an x offset of 340. The
			// vertical offset comes from pop_window_xoff.
			mPopupWindow.showAsDropDown(commentLayView, mScreenWidth / 2
					- getResources().getInteger(R.integer.pop_window_width),
					getResources().getInteger(R.integer.pop_window_xoff));
			break;
		case R.id.hf_imageview:
			if (Tool.NetworkDetector(getActivity()) == 0) {
				Toast.makeText(getActivity(), getString(R.string.no_net), Toast.LENGTH_SHORT)
						.show();
				if (mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
			} else {
				if (mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
				// Replies from this popup target the top comment itself, by its id and nickname.
				showReplyCommentDialog(bean.getId(), bean.getNickName());
			}

			break;
		case R.id.fx_imageview:
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			String shareStr = getShareString();
			MyView.showShareAlert(getActivity(), shareStr, "", sourceurl,
					title, shareStr);
			break;
		case R.id.fx_reply_imageview:
			if (mPopupReplyWindow.isShowing()) {
				mPopupReplyWindow.dismiss();
			}
			String replyShareStr = getReplyShareString();
			MyView.showShareAlert(getActivity(), replyShareStr, "", sourceurl,
					title, replyShareStr);
			break;
		case R.id.fz_imageview:
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			ClipboardManager cmb = (ClipboardManager) getActivity()
					.getSystemService(getActivity().CLIPBOARD_SERVICE);
			cmb.setText(content.getText().toString());
			Toast.makeText(getActivity(), "复制成功！", Toast.LENGTH_SHORT).show();
			break;
		case R.id.fz_reply_imageview:
			if (mPopupReplyWindow.isShowing()) {
				mPopupReplyWindow.dismiss();
			}
			ClipboardManager replyCmb = (ClipboardManager) getActivity()
					.getSystemService(getActivity().CLIPBOARD_SERVICE);
			// Copies the reply chosen by the last onItemClick, not the top comment.
			replyCmb.setText(listBeans.get(childItemIndex).getContent());
			Toast.makeText(getActivity(), "复制成功！", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the share text for one reply. Only sources "point", "comment" and "qa" produce text;
	 * any other source returns the empty string.
	 */
	private String getReplyShareString() {
		String shareString = "";
		if (source.equals("point")) {
			String content = listBeans.get(childItemIndex)
					.getContent();
			String replyShareStr = getString(R.string.hk_point_good_comment_repley)
					+ "“”" + " " + sourceurl;
			// The share text is kept under 140 characters. The template with empty quotes is
			// measured first. If the content would bring the total to 140 or more, it is cut to
			// 119 minus the template length (0 when the template is longer), and an ellipsis is
			// added. For example, a 40-character template cuts content of 100 or more characters to
			// 79 plus "…".
			if (content.length() >= 140 - replyShareStr.length()) {
				content = content.substring(0, Math.max(0, 119 - replyShareStr.length()))
						+ "…";
			}
			shareString = getString(R.string.hk_point_good_comment_repley)
					+ "“" + content + "”" + " " + sourceurl;
		} else if (source.equals("comment") || source.equals("qa")) {
			String content = listBeans.get(childItemIndex)
					.getContent();
			String sourcetitle = getArguments().getString("sourcetitle");
			String replyShareStr = "[" + sourcetitle + "]"
					+ getString(R.string.good_comment_repley) + "“”" + " "
					+ sourceurl;
			// In this branch the cut starts at 139 minus the template length. For example, a
			// 50-character template cuts content of 89 or more characters to 69 plus "…".
			if (content.length() >= 139 - replyShareStr.length()) {
				content = content.substring(0, Math.max(0, 119 - replyShareStr.length()))
						+ "…";
			}
			shareString = "[" + sourcetitle + "]"
					+ getString(R.string.good_comment_repley) + "“" + content
					+ "”" + " " + sourceurl;
		}
		return shareString;
	}

	/**
	 * Builds the share text for the top comment with the same template-and-truncate scheme as
	 * getReplyShareString, using the non-reply template strings.
	 */
	private String getShareString() {
		String shareString = "";
		if (source.equals("point")) {
			String content = bean.getContent();
			String replyShareStr = getString(R.string.hk_point_good_comment)
					+ "“”" + " " + sourceurl;
			if (content.length() >= 140 - replyShareStr.length()) {
				content = content.substring(0, Math.max(0, 119 - replyShareStr.length()))
						+ "…";
			}
			shareString = getString(R.string.hk_point_good_comment) + "“"
					+ content + "”" + " " + sourceurl;
		} else if (source.equals("comment") || source.equals("qa")) {
			String content = bean.getContent();
			String sourcetitle = getArguments().getString("sourcetitle");
			String replyShareStr = "[" + sourcetitle + "]"
					+ getString(R.string.good_comment) + "“”" + " " + sourceurl;
			if (content.length() >= 140 - replyShareStr.length()) {
				// Here content is cut to 120 minus the template length. For example, a
				// 30-character template cuts content of 110 or more characters to 90 plus "…".
				content = content.substring(0, Math.max(0, 140 - 20 - replyShareStr.length())) + "…";
			}
			shareString = "[" + sourcetitle + "]"
					+ getString(R.string.good_comment) + "“" + content + "”"
					+ " " + sourceurl;
		}
		return shareString;
	}

	/**
	 * Opens a bottom, full-width input dialog. A valid entry is posted as a reply to cid,
	 * addressed to at_uname.
	 */
	private void showReplyCommentDialog(final String cid, final String at_uname) {
		dialog = new AlertDialog.Builder(getActivity()).create();
		dialog.setCanceledOnTouchOutside(true);
		// show() comes before setContentView because the AlertDialog installs its own content when
		// it is shown, which would replace the custom layout.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.edit_comment_lay);
		window.setGravity(Gravity.BOTTOM);
		// Clearing FLAG_ALT_FOCUSABLE_IM lets the edit text in an AlertDialog bring up the soft
		// keyboard.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// 得到当前屏幕的像素尺寸
		WindowManager manager = getActivity().getWindowManager();
		Display display = manager.getDefaultDisplay();
		WindowManager.LayoutParams ly = dialog.getWindow().getAttributes();
		ly.width = display.getWidth(); // 宽度为屏幕宽度
		dialog.getWindow().setAttributes(ly);
		final ImageView cancelImageView = (ImageView) window
				.findViewById(R.id.cancel);
		final ImageView okImageView = (ImageView) window.findViewById(R.id.ok);
		final MyEditText contentEditText = (MyEditText) window
				.findViewById(R.id.content_edittext);
		contentEditText.addTextChangedListener(new CommentEditTextWatcher(
				getActivity()));
		cancelImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		okImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = contentEditText.getText().toString();
				if (Tool.NetworkDetector(getActivity()) == 0) {
					MyView.toast(getActivity(), getString(R.string.no_net));
				} else {
					// Length rules: 1 character asks for at least two, 0 asks for content, over
					// 500 reports the maximum, and 2 to 500 goes on to the login check.
					if (content.length() < 2 && content.length() != 0) {
						Toast.makeText(getActivity(),
								getString(R.string.atleast_tow_char), Toast.LENGTH_SHORT)
								.show();
					} else if (content.length() == 0) {
						Toast toast = Toast.makeText(getActivity(),
								getString(R.string.not_null),
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, -200);
						toast.show();
					} else if (content.length() > 500) {
						Toast toast = Toast
								.makeText(getActivity(),
										getString(R.string.no_more_max_textsize),
										Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, -200);
						toast.show();
					} else {
						boolean isLogin = CommentTool
								.getIsLogin(CommentTool
										.getMySharedPreferences(getActivity()));
						// A user who is not logged in is sent to LoginActivity, and the dialog and
						// its text stay open.
						if (!isLogin) {
							Intent intent = new Intent(getActivity(),
									LoginActivity.class);
							startActivity(intent);
						} else {
							// When nothing is stored, uid reads as "0" and token as the empty
							// string.
							String uid = CommentTool
									.getMySharedPreferences(getActivity())
									.getString("uid", "0");
							String token = CommentTool
									.getMySharedPreferences(getActivity())
									.getString("token", "");
							// The result comes back to mHandler as one of the CommentTool codes
							// handled below.
							CommentTool.submitReply(getActivity(), content,
									uid, token, cid, at_uname, sourceid, title,progressDialog,mHandler);

						}
					}
				}
			}
		});
		contentEditText.setFocusable(true);
		contentEditText.requestFocus();
		// Message 4 forces the keyboard open 50 ms later, after the dialog window has been set up
		// and the edit text has focus.
		Message message = new Message();
		message.what = 4;
		mHandler.sendMessageDelayed(message, 50);
	}

	/**
	 * Sends the like for this comment. The on-screen count was already raised by mHandler before
	 * this call, and the response code is read but does not change the display.
	 */
	private void submitZan() {
		netClient = new NetClient(NetClient.GET);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "comment");
		params.put("m", "dig");
		params.put("appid", Constants.COMMENT_APP_ID);
		params.put("cid", bean.getId());
		params.put("sourceid", sourceid);
		params.put("title", title);
		netClient.sendMessage(Constants.LOGIN_URL, params,
				new NetResultInterface() {

					@Override
					public void onResult(BaseBean baseProtocol) {
					}

					@Override
					public BaseBean onPreResult(String result) {
						String digCode;
						try {
							JSONObject jsonObject = new JSONObject(result);
							digCode = jsonObject.getString("code");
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
					}
				});
	}

	/**
	 * Created on the thread that builds the fragment, so every case below runs on that thread and
	 * may touch views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// Set first so that a second tap is ignored even before the request finishes. The
				// new count is the shown text plus one, which throws if that text is not a number.
				isZaned = true;
				int zanshu = Integer.parseInt(zanNum.getText().toString()) + 1;
				zanImage.setImageResource(R.drawable.btn_praise_pl_select_c);
				// 讚动画效果
				Animation animation = AnimationUtils.loadAnimation(
						getActivity(), R.anim.good_image);
				zanImage.startAnimation(animation);
				zanNum.setText(String.valueOf(zanshu));
				submitZan();
				break;
			case 4:
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(getActivity().INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED); // 这句话 的意思 是强制
				break;
			case CommentTool.REPLY_COMMENT_SUCCESS:
				// The reply result can arrive after the fragment has left its activity. The null
				// check skips the toast, the dialog and the list update in that case.
				if (getActivity() != null) {
					Toast.makeText(getActivity(),
							getString(R.string.comment_success), Toast.LENGTH_SHORT)
							.show();
					dialog.dismiss();
					CommentItemBean itemBean = (CommentItemBean) msg.getData()
							.getSerializable("bean");
					// The new reply goes to the top of the shared list, matching where the server
					// now places it.
					listBeans.add(0, itemBean);
					sumFloorNum += 1;
					// The reply shifts the server's list by one, so the next reply_list request
					// asks for page 2 with a page size of every reply shown, which starts right
					// after them.
					perSize = listBeans.size();
					pageNum = 2;
					adapter.setReplyNum(sumFloorNum);
					adapter.notifyDataSetChanged();
				}
				break;
			case CommentTool.REPLY_COMMENT_FAILED:
				if (getActivity() != null) {
					String errorMsg = msg.getData().getString("msg");
					Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT)
							.show();
				}
				break;
			// The stored login is no longer accepted, so the user is sent to log in again.
			case CommentTool.INVALID_USER:
				if (getActivity() != null) {
					Toast.makeText(getActivity(),
							getString(R.string.invalid_user_relogin),
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(intent);
				}
				break;
			case CommentTool.EXAMINE_WORD:
				if (getActivity() != null) {
					Toast.makeText(getActivity(),
							getString(R.string.examine_word), Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case CommentTool.CONTENT_BANNED:
				if (getActivity() != null) {
					Toast.makeText(getActivity(),
							getString(R.string.content_banner), Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case CommentTool.SAME_CONTENT:
				if (getActivity() != null) {
					Toast.makeText(getActivity(),
							getString(R.string.same_content), Toast.LENGTH_SHORT)
							.show();
				}
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Builds the comment popup only once, with a height of 150 px and wrapped width. The
	 * background drawable is needed for an outside touch to dismiss it. Its share, copy and reply
	 * icons all route to onClick.
	 */
	private void initPopWindow() {
		if (mPopupWindow == null) {
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.pop_hot_lay, null);
			mPopupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
					150);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.setOutsideTouchable(true);
			mPopWindowWidth = mPopupWindow.getWidth();
			ImageView fx = (ImageView) view.findViewById(R.id.fx_imageview);
			fx.setOnClickListener(this);
			ImageView fz = (ImageView) view.findViewById(R.id.fz_imageview);
			fz.setOnClickListener(this);
			ImageView hf = (ImageView) view.findViewById(R.id.hf_imageview);
			hf.setOnClickListener(this);
		}
	}

	/**
	 * Builds the reply-row popup once, with share and copy icons only. The user cannot reply to a
	 * reply from here.
	 */
	private void initReplyPopWindow() {
		if (mPopupReplyWindow == null) {
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.pop_reply_lay, null);
			mPopupReplyWindow = new PopupWindow(view,
					LayoutParams.WRAP_CONTENT, 150);
			mPopupReplyWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupReplyWindow.setOutsideTouchable(true);
			mPopWindowReplyWidth = mPopupReplyWindow.getWidth();
			ImageView fx = (ImageView) view
					.findViewById(R.id.fx_reply_imageview);
			fx.setOnClickListener(this);
			ImageView fz = (ImageView) view
					.findViewById(R.id.fz_reply_imageview);
			fz.setOnClickListener(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The popup is placed under the tapped row, shifted from screen center by the
		// repley_window_width resource.
		mPopupReplyWindow.showAsDropDown(view, mScreenWidth / 2
				- getResources().getInteger(R.integer.repley_window_width),
				getResources().getInteger(R.integer.pop_window_xoff));
		// Position 0 is treated as a row before the first reply, so row n maps to listBeans index
		// n - 1.
		childItemIndex = position - 1;
	}

	/**
	 * Creates the dialog once and resets its style on each call. It cannot be cancelled by the
	 * user, so it stays until CommentTool dismisses it.
	 */
	private void initProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
		}
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getString(R.string.nowloading));
	}
}
