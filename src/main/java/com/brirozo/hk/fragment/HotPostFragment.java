/*
 * Renders one comment from a list: author, origin line, avatar, relative time, text and like
 * count, all read from the fragment arguments. Tapping the like icon, the count or the time likes
 * the comment once; the handler updates the count on screen and then sends the like request.
 * Tapping the comment area opens a popup whose icons reply through the host's
 * ClickReplyCommentInterface, share text built by getShareString, or copy the comment to the
 * clipboard.
 */
package com.brirozo.hk.fragment;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brirozo.control.NetClient;
import com.brirozo.hk.R;
import com.brirozo.hk.bean.CommentItemBean;
import com.brirozo.hk.interfaces.ClickReplyCommentInterface;
import com.brirozo.hk.tool.Constants;
import com.brirozo.hk.tool.Tool;
import com.brirozo.hk.tool.asyncbymemory.ImageLoader;
import com.brirozo.hk.view.MyView;
import com.brirozo.hk.widget.CircleImageView;
import com.brirozo.hk.widget.MyTextView;
import com.brirozo.net.interfaces.NetResultInterface;
import com.brirozo.protocol.BaseBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义fragment，里面封装了一般post
 * 
 */
public class HotPostFragment extends Fragment implements View.OnClickListener {

	private NetClient netClient;
	private View view;
	private CommentItemBean bean;
	private LinearLayout commentLayView;
	private ImageView zanImage;
	private MyTextView zanNum;
	private MyTextView headName;
	private MyTextView headPlatform;
	private MyTextView headTime;
	private ImageView headImage;
	private CircleImageView headImageCircle;
	private ImageLoader imageLoader;
	private MyTextView content;
	private int mScreenWidth;
	private PopupWindow mPopupWindow;
	private View sepView;
	// 是否已经点过赞
	private boolean isZaned = false;
	private ClickReplyCommentInterface replyCommentInterface;
	private RelativeLayout detailLay;
	/**
	 * Created with no Looper argument, so messages run on the thread that constructs the fragment,
	 * where views can be touched.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 增值评论赞的数量
				// The count is parsed back from the displayed text, so that text must hold a plain
				// integer; for example "12" becomes 13. Setting isZaned blocks any later tap from
				// liking again.
				int zanshu = Integer.parseInt(zanNum.getText().toString()) + 1;
				isZaned = true;
				zanImage.setImageResource(R.drawable.btn_praise_pl_select_c);
				Animation animation = AnimationUtils.loadAnimation(
						getActivity(), R.anim.good_image);
				zanImage.startAnimation(animation);
				zanNum.setText(String.valueOf(zanshu));
				// The request is sent after the screen already shows the new count, so the display
				// never waits for the server.
				submitZan();
				break;

			default:
				break;
			}
		};
	};
	private ImageView sepImageView;
	private LinearLayout firstLay;
	// 标题
	private String title;
	private String source;
	private String sourceid;
	private String sourceurl;

	@Override
	public void onAttach(Activity activity) {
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
		view = inflater.inflate(R.layout.hot_post_item, null);
		initViews();
		return view;
	}

	private void initViews() {
		// Expects the arguments index, bean, title, sourceid, source and sourceurl; getShareString
		// also reads sourcetitle. The bean must be present, because its fields are read throughout
		// this method.
		Bundle bundle = this.getArguments();
		int index = bundle.getInt("index");
		bean = (CommentItemBean) bundle.getSerializable("bean");
		title = bundle.getString("title");
		sourceid = bundle.getString("sourceid");
		source = bundle.getString("source");
		sourceurl = bundle.getString("sourceurl");

		sepView = view.findViewById(R.id.sepline);
		sepImageView = (ImageView) view.findViewById(R.id.imageview_line);
		firstLay = (LinearLayout) view.findViewById(R.id.first_title);
		// Only the first item (index 0) keeps the top title block and the image separator. Every
		// later item shows the plain line separator instead.
		if (index != 0) {
			sepImageView.setVisibility(View.GONE);
			sepView.setVisibility(View.VISIBLE);
			firstLay.setVisibility(View.GONE);
		}
		detailLay = (RelativeLayout) view.findViewById(R.id.detail_lay);
		commentLayView = (LinearLayout) view.findViewById(R.id.comment_lay_view);
		commentLayView.setOnClickListener(this);
		zanNum = (MyTextView) view.findViewById(R.id.zan_title);
		zanNum.setOnClickListener(this);
		zanNum.setText(bean.getZanNum());
		mScreenWidth = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth();

		// 初始化分享的popwindow
		initPopWindow();

		headName = (MyTextView) view.findViewById(R.id.head_name);
		headName.setText(bean.getNickName());
		content = (MyTextView) view.findViewById(R.id.content);
		content.setText(bean.getContent());
		headPlatform = (MyTextView) view.findViewById(R.id.head_platform);
		// Picks the origin label: the bean's source when it is set, otherwise the PC or client
		// label chosen by platform. A non-empty location is appended after "-". For example, an
		// empty source, platform "pc" and location "X" give the PC label followed by "-X".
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
					headPlatform.setText(getString(R.string.client_user) + "-"
							+ bean.getLoc());
				}
			} else {
				headPlatform.setText(bean.getSource() + "-" + bean.getLoc());
			}
		}
		imageLoader = new ImageLoader(getActivity(), R.drawable.pe_phone_small,
				false);
		headImage = (ImageView) view.findViewById(R.id.head_image);
		headImageCircle = (CircleImageView) view
				.findViewById(R.id.head_image_circle);
		String url = bean.getAvatar();
		// A custom avatar loads through ImageLoader into the circular view; otherwise a fixed PC
		// or phone icon is shown. In both cases the name is re-anchored to the right of whichever
		// avatar is visible.
		if (bean.getIsDiyAvatar()) {
			imageLoader.DisplayImage(url, headImageCircle);
			headImage.setVisibility(View.GONE);
			headImageCircle.setVisibility(View.VISIBLE);
			// 将姓名放在头像右侧
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headName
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
			// 将姓名放在头像右侧
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headName
					.getLayoutParams();
			params.addRule(RelativeLayout.RIGHT_OF, R.id.head_image);
			headName.setLayoutParams(params);
		}
		headTime = (MyTextView) view.findViewById(R.id.head_time);
		headTime.setOnClickListener(this);
		SimpleDateFormat formatter;
		formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// getTime is taken as epoch milliseconds and formatted as yyyy-MM-dd HH:mm:ss, then
		// Tool.howTimePast compares it with the current time to produce the label.
		Date curDate = new Date(bean.getTime());// 评论时间
		String time2 = formatter.format(curDate);
		headTime.setText(Tool.howTimePast(Tool.getCurTime(),time2));
		zanImage = (ImageView) view.findViewById(R.id.zan_image);
		zanImage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.zan_image:
		case R.id.zan_title:
		case R.id.head_time:
			// A like happens at most once per fragment instance. When NetworkDetector returns 0,
			// only a toast is shown and the count is left unchanged.
			if (!isZaned) {
				if (Tool.NetworkDetector(getActivity()) == 0) {
					Toast.makeText(getActivity(), getString(R.string.no_net),
							Toast.LENGTH_SHORT).show();

				} else {
					// 点赞,赞的数量加1
					mHandler.sendEmptyMessage(1);
				}
			}
			break;

		// The x offset is half the screen width minus the pop_window_width value, and the y offset
		// is the pop_window_xoff value. For example, a 720-pixel screen with a width value of 100
		// places the popup 260 pixels right of the anchor's left edge.
		case R.id.comment_lay_view:
			// 点击浮出share对话框
			mPopupWindow.showAsDropDown(commentLayView,
					mScreenWidth / 2
							- getResources().getInteger(
									R.integer.pop_window_width),
					getResources().getInteger(R.integer.pop_window_xoff));
			break;
		// The popup is dismissed in both branches. A reply needs the network, and on success the
		// host receives the comment id and the author's name.
		case R.id.hf_imageview:
			// 跳转
			if (Tool.NetworkDetector(getActivity()) == 0) {
				Toast.makeText(getActivity(), getString(R.string.no_net),
						Toast.LENGTH_SHORT).show();
				if (mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
			} else {
				if (mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
				replyCommentInterface.onReplyComment(bean.getId(),
						bean.getNickName());
			}
			break;
		case R.id.fx_imageview:
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			String shareStr = getShareString();
			// The share text is passed both as the text and as the last argument, along with the
			// source url and title.
			MyView.showShareAlert(getActivity(), shareStr, "", sourceurl,
					title, shareStr);
			break;
		case R.id.fz_imageview:
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			ClipboardManager cmb = (ClipboardManager) getActivity()
					.getSystemService(getActivity().CLIPBOARD_SERVICE);
			// 将文本内容放到系统剪贴板里。
			cmb.setText(content.getText().toString());
			Toast.makeText(getActivity(), "复制成功！", Toast.LENGTH_SHORT).show();
		default:
			break;
		}
	}

	// 根据source获得分享文字
	private String getShareString() {
		// Any source other than "point", "comment" or "qa" gives an empty string.
		String shareString = "";
		if (source.equals("point")) {// 要点
			String content = bean.getContent();
			String str = getString(R.string.hk_point_good_comment) + "“” "
					+ sourceurl;
			String subContent;
			// str is the fixed part of the share text without the comment; a comment that would
			// bring the total to 140 characters or more is cut. For example, with a 40-character
			// str, a 100-character comment is cut to its first 79 characters plus "…".
			if (content.length() >= 140 - str.length()) {
				subContent = content.substring(0, Math.max(0, 119 - str.length())) + "…";
			} else {
				subContent = content;
			}
			shareString = getString(R.string.hk_point_good_comment) + "“"
					+ subContent + "”" + " " + sourceurl;
		} else if (source.equals("comment") || source.equals("qa")) {// 精彩评论,精彩回复
			String content = bean.getContent();
			String sourceTitle = this.getArguments().getString("sourcetitle");
			// With a 50-character str, a 90-character comment is cut to its first 70 characters
			// plus "…". A shorter comment is used whole.
			String str = "[" + sourceTitle + "]" + getString(R.string.good_comment) + "“”" + " " + sourceurl;
			String subContent;
			if (content.length() >= 140 - str.length()) {
				subContent = content.substring(0, Math.max(0, 120 - str.length())) + "…";
			} else {
				subContent = content;
			}
			shareString = "[" + sourceTitle + "]" + getString(R.string.good_comment) + "“" + subContent + "”" + " " + sourceurl;
		}
		return shareString;
	}

	// 点击后，向服务器提交赞的请求
	private void submitZan() {
		// Each like sends a GET to Constants.LOGIN_URL with a=comment, m=dig, the app id, the
		// comment id as cid, sourceid and title.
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
					public BaseBean onPreResult(String string) {
						// A reply that is not JSON, or that has no code field, is caught and
						// printed. Null is returned and the other callbacks are empty, so nothing
						// on screen depends on the reply.
						try {
							JSONObject json = new JSONObject(string);
							json.getString("code");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						return null;
					}

					@Override
					public void onPreLoad() {
					}

					@Override
					public void onError(String string) {
					}
				});
	}

	// 初始化分享的PopWindow
	private void initPopWindow() {
		// The window is built only once; the null check stops repeat calls from creating another
		// one. Its height is fixed at 150 pixels, and a background is set so that a touch outside
		// can close it.
		if (mPopupWindow == null) {
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.pop_hot_lay, null);
			mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, 150);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

			// 点击外部可关闭
			mPopupWindow.setOutsideTouchable(true);
			// 设置各个控件的点击响应
			ImageView fx = (ImageView) view.findViewById(R.id.fx_imageview);
			// All three popup icons are routed by id to this fragment's onClick.
			fx.setOnClickListener(this);
			ImageView fz = (ImageView) view.findViewById(R.id.fz_imageview);
			fz.setOnClickListener(this);
			ImageView hf = (ImageView) view.findViewById(R.id.hf_imageview);
			hf.setOnClickListener(this);
		}
	}
}
