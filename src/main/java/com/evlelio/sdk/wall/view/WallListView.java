/*
 * Fetches a list of offers from the server, groups it into tabs by app type name and routes taps
 * on each row to opening, downloading or a browser page. initContent builds the title bar, tab
 * strip, shadow and list once, scaling asset bitmaps to the screen. Each hadShow reloads the row
 * icons released by hadDismiss and calls startGetWallAd. The completion callback of that request
 * rebuilds the tabs and installs a new MyAdapter. The tab listeners and the row click listener all
 * read that adapter field, so they always act on the latest response.
 */
package com.evlelio.sdk.wall.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlelio.sdk.base.data.HqContent;
import com.evlelio.sdk.base.data.HqContentList;
import com.evlelio.sdk.base.log.LogUtil;
import com.evlelio.sdk.base.request.BaseReqService;
import com.evlelio.sdk.base.request.CompleteCallback;
import com.evlelio.sdk.base.request.ErrorCallback;
import com.evlelio.sdk.base.request.SdkRequest;
import com.evlelio.sdk.base.sys.BaseActivity;
import com.evlelio.sdk.base.sys.BaseService;
import com.evlelio.sdk.base.task.Task;
import com.evlelio.sdk.base.tool.Tool;
import com.evlelio.sdk.base.view.JumpView;
import com.evlelio.sdk.tool.bitmap.BitmapUtil;
import com.evlelio.sdk.tool.device.DeviceUtil;
import com.evlelio.sdk.tool.file.FileSdUtil;
import com.evlelio.sdk.tool.sys.PkgUtil;
import com.evlelio.sdk.tool.sys.UiUtil;
import com.evlelio.sdk.wall.data.WallRequest;
import com.evlelio.sdk.wall.task.OfferTaskProcesser;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class WallListView extends JumpView {
	private static final String tag = WallListView.class.getSimpleName();

	/**
	 * Resolved once, when the class loads, from the external storage root plus a download folder.
	 */
	public static final String downloadCachePath = Environment.getExternalStorageDirectory() + File.separator +"download" + File.separator;

	/**
	 * Asset bitmaps read and scaled in initContent; downPic and openPic are the row button icons
	 * and the only ones released on dismiss and read again on show.
	 */
	private Bitmap downPic, openPic;
	private Bitmap titleBgPic, titleShadowPic;
	private Bitmap listDividerPic, titleDividerPic;
	private Bitmap backPic;

	private TextView title;

	/**
	 * Ids are set in initContent so that siblings can be placed BELOW the title banner and the tab
	 * strip.
	 */
	private int titleBannerId, listId, groupLayoutId;
	private FrameLayout titleBanner, bottomBanner;
	private FrameLayout offerInfoPanel;
	private ListView list;
	private LinearLayout groupLayout;
	private ImageView backBtn;
	private TextView userOffer;
	private ProgressBar gettingLabel;

	/**
	 * Replaced by each successful response; read by the row click listener and by every tab
	 * listener.
	 */
	private MyAdapter adapter;

	public WallListView(Context context) {
		super(context);
	}
	public WallListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public WallListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Builds the fixed layout from top to bottom: a 42 dp title banner, the tab strip under it, a
	 * shadow under the strip and the list under the strip. The centred progress bar covers them
	 * until a response arrives.
	 */
	@Override
	protected void initContent(Context context, AttributeSet attrs) {
		// init
		long start = System.currentTimeMillis();
		int targetScreenHeight = DeviceUtil.getScreenHeight(context);
		// Assets are drawn for a 960-pixel-high screen; on a 1280-pixel-high screen the scale
		// below is 1280 / 960 ≈ 1.33, so every bitmap grows by a third.
		int srcScreenHeight = 960; //基准高
		// init icon
		downPic = BitmapUtil.readBitmapFromAssets(getContext(), "wall", "icon_download.png");
		openPic = BitmapUtil.readBitmapFromAssets(getContext(), "wall", "icon_check.png");
		// init background
		titleBgPic = BitmapUtil.readBitmapFromAssets(getContext(), "wall", "bg_title.png");
		titleShadowPic = BitmapUtil.readBitmapFromAssets(getContext(), "wall", "shadow_title.png");
		listDividerPic = BitmapUtil.readBitmapFromAssets(getContext(), "wall", "line_item.png");
		titleDividerPic = BitmapUtil.readBitmapFromAssets(getContext(), "wall", "line_right.png");
		backPic = BitmapUtil.readBitmapFromAssets(getContext(), "wall", "icon_return.png");


		// Scaling is skipped only on an exact height match, where the assets are used as read.
		if (targetScreenHeight != srcScreenHeight) {
			float scale = (float) targetScreenHeight / srcScreenHeight;
			downPic = BitmapUtil.scaleBitmap(downPic, scale, true);
			openPic = BitmapUtil.scaleBitmap(openPic, scale, true);
			titleBgPic = BitmapUtil.scaleBitmap(titleBgPic, scale, true);
			titleShadowPic = BitmapUtil.scaleBitmap(titleShadowPic, scale, true);
			listDividerPic = BitmapUtil.scaleBitmap(listDividerPic, scale, true);
			titleDividerPic = BitmapUtil.scaleBitmap(titleDividerPic, scale, true);
			backPic = BitmapUtil.scaleBitmap(backPic, scale, true);
		}
		Log.e("", "load bitmap cost "+ (System.currentTimeMillis() - start));
		// main panel
		setBackgroundColor(Color.WHITE);

		// These ids only anchor the BELOW rules, so each must differ from the others.
		titleBannerId = 100;
		listId = 104;
		groupLayoutId = 111;

		// title mainTitle
		titleBanner = new FrameLayout(context);
		titleBanner.setId(titleBannerId);
		titleBanner.setBackgroundColor(-34549);

		// initTitle
		initTitle(context, attrs);
		// initTitle has to run after titleBanner exists, because it adds its children to the
		// banner.
		RelativeLayout.LayoutParams rltitle = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42, getResources().getDisplayMetrics()));
		rltitle.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		addView(titleBanner, rltitle);

		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		gettingLabel = new ProgressBar(context);
		// The progress bar sits centred over everything and is hidden once offers arrive or the
		// request fails. An empty request leaves it showing.
		addView(gettingLabel, rlp);

		// group Title
		groupLayout = new LinearLayout(getContext());
		groupLayout.setId(groupLayoutId);
		groupLayout.setGravity(Gravity.CENTER);
		groupLayout.setBackgroundColor(Color.WHITE);
		RelativeLayout.LayoutParams rlgl = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The tab strip sits directly under the banner and stays empty until a response fills it.
		rlgl.addRule(RelativeLayout.BELOW, titleBannerId);
		addView(groupLayout, rlgl);

		// add shadow
		View shadow = new View(getContext());
		shadow.setBackgroundDrawable(new BitmapDrawable(getResources(), titleShadowPic));
		RelativeLayout.LayoutParams rlshadow = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) UiUtil.getDip(getContext(), 7.5f));
		// Drawn below the tab strip, so it falls over the top of the list.
		rlshadow.addRule(RelativeLayout.BELOW, groupLayoutId);
		addView(shadow, rlshadow);

		// container list
		list = new ListView(context);
		list.setId(listId);
		list.setDivider(new BitmapDrawable(getResources(), listDividerPic));
		list.setDividerHeight((int) UiUtil.getDip(getContext(), 1));
		list.setVerticalFadingEdgeEnabled(false);
		list.setFocusable(false);
		list.setFocusableInTouchMode(false);
		list.setBackgroundColor(-657931);
		// The width is the shorter screen side, so in landscape the list keeps its portrait width.
		RelativeLayout.LayoutParams rllist = new RelativeLayout.LayoutParams(Math.min(DeviceUtil.getScreenWidth(context),DeviceUtil.getScreenHeight(context)), LayoutParams.MATCH_PARENT);
		rllist.addRule(RelativeLayout.BELOW, groupLayoutId);
		// The list is pushed down by half the shadow's height, truncated, so that its first row is
		// not hidden under the shadow.
		rllist.topMargin = (int) (rlshadow.height * 0.5); //防止被阴影遮住
		addView(list, rllist);
	}

	/**
	 * Fills titleBanner with the back button on the left, the centred title and the userOffer
	 * label on the right. The userOffer text size scales from 18 by the screen width over 640: a
	 * 720 px wide screen gives 18 * 720 / 640 = 20 after integer division.
	 */
	private void initTitle(Context context, AttributeSet attrs) {
		int bSize = 18, sSize = 14;
		int targetScreenWidth = DeviceUtil.getScreenWidth(context);
		int srcScreenWidth = 640;
		bSize = (bSize * targetScreenWidth) / srcScreenWidth; //根据基准 初始数据放大
		int scaledSmallSize = (sSize * targetScreenWidth) / srcScreenWidth;

		// 设置 返回 按钮
		backBtn = new ImageView(context);
		backBtn.setImageDrawable(new BitmapDrawable(this.getResources(), backPic));
		backBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		int padding = (int) UiUtil.getDip(getContext(), 10);
		backBtn.setPadding(padding, padding, padding, padding);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the info panel is shown in place of the list, the first press swaps them
				// back. Any other press asks jumpListener to dismiss this view.
				if (list != null && list.getVisibility() == View.GONE
						&& offerInfoPanel != null && offerInfoPanel.getVisibility() == View.VISIBLE) {
					list.setVisibility(View.VISIBLE);
					offerInfoPanel.setVisibility(View.GONE);
				} else if (jumpListener != null) {
					jumpListener.onJumpViewDismiss(WallListView.this);
				}
			}
		});

		FrameLayout.LayoutParams fl1 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
				,Gravity.LEFT | Gravity.CENTER_VERTICAL
				);
		// The horizontal margins are a fiftieth of the screen width, e.g. 14 px on a 720 px wide
		// screen.
		fl1.setMargins(targetScreenWidth / 50, 0, targetScreenWidth / 50, 0);
		titleBanner.addView(backBtn, fl1);

		// 设置 mainTitle
		title = new TextView(context);
		title.setText("\u5e94\u7528\u63a8\u8350");
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
		title.setGravity(Gravity.CENTER);
		title.setTextColor(Color.WHITE);
		titleBanner.addView(title,
				new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT
						,Gravity.CENTER_HORIZONTAL |  Gravity.CENTER_VERTICAL
						));

		// 设置 右侧 积分
		userOffer = new TextView(context);
		userOffer.setTextColor(-12165006);
		userOffer.setGravity(android.view.Gravity.CENTER);
		userOffer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bSize);
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
				,Gravity.RIGHT | Gravity.CENTER_VERTICAL
				);
		// These margins are raw pixels and are not scaled like the rest of the banner.
		fl.setMargins(5, 0, 5, 0);
		titleBanner.addView(userOffer, fl);
	}

	@Override
	protected void hadDismiss() {
		super.hadDismiss();
		// Only the two row button icons are recycled, and hadShow reads them again. The title,
		// divider and back bitmaps stay in use by their views.
		BitmapUtil.recyle(downPic);
		BitmapUtil.recyle(openPic);
	}

	@Override
	protected void hadShow() {
		super.hadShow();
		// The row icons recycled by the last dismiss are read and scaled again, as in initContent.
		if (downPic == null || downPic.isRecycled()) {
			int targetScreenHeight = DeviceUtil.getScreenHeight(getContext());
			downPic = BitmapUtil.readBitmapFromAssets(getContext(), "wall", "icon_download.png");
			openPic = BitmapUtil.readBitmapFromAssets(getContext(), "wall", "icon_check.png");
			// This is the same 960-pixel base height as in initContent; both must change together
			// or the icons will not match the other assets.
			if (targetScreenHeight != 960) {
				downPic = BitmapUtil.scaleBitmap(downPic, (float) targetScreenHeight / 960, true);
				openPic = BitmapUtil.scaleBitmap(openPic, (float) targetScreenHeight / 960, true);
			}
		}
		// Every show issues a new request, so the tabs and the adapter are rebuilt each time.
		startGetWallAd();
	}

	/**
	 * Requests offers of ad type "7". On an error the progress bar is hidden and the error message
	 * shown; no tabs appear.
	 */
	public void startGetWallAd() {
		WallRequest req = new WallRequest();
		req.setAdType("7");
		SdkRequest sdkRequest = new SdkRequest(getContext(), req);
		// The error path only hides the progress bar; tabs and rows from an earlier show stay in
		// place.
		sdkRequest.setNormalCallback(null, new ErrorCallback() {
			@Override
			public void onMFReqError(BaseReqService req, int error_code, String error_message) {
				if (gettingLabel != null) {
					gettingLabel.setVisibility(View.GONE);
				}
				Toast.makeText(getContext(), error_message, Toast.LENGTH_SHORT).show();
			}
		}, new CompleteCallback() {
			@Override
			public void onMFReqComplete(BaseReqService req) {
				SdkRequest request = (SdkRequest) req;
				String name = null;
				// The LinkedHashMap keeps the server's order of type names, which becomes the tab
				// order. name holds the first non-empty name, and that tab starts selected.
				final LinkedHashMap<String, List<HqContent>> contentMap = new LinkedHashMap<String, List<HqContent>>();

				HqContentList hqContentList = request.getContentList();
				if (hqContentList != null && hqContentList.apptypename != null && hqContentList.apptypename.size() > 0) {
					// check select item
					for (String string : hqContentList.apptypename) {
						if (!TextUtils.isEmpty(string)) {
							List<HqContent> contentList = contentMap.get(string);
							if (contentList == null) {
								if (name == null) {
									name = string;
								}
								contentList = new ArrayList<HqContent>(20);
								contentMap.put(string, contentList);
							}
						}
					}

					List<HqContent> contents = request.getContents();
					if (contents != null && contents.size() > 0) {
						// process result
						for (HqContent hqContent : contents) {
							// Contents with an empty app type are dropped.
							if (!TextUtils.isEmpty(hqContent.getAppType())) {
								for (String string : hqContentList.apptypename) {
									// A content joins every category whose name occurs anywhere in
									// its app type. So one with type "A,B" is listed under both A
									// and B, and a name "A" also matches a type "AB".
									if (!TextUtils.isEmpty(string) && hqContent.getAppType().indexOf(string) != -1) {
										List<HqContent> contentList =  contentMap.get(string);
										if (contentList == null) {
											contentList = new ArrayList<HqContent>(20);
											contentMap.put(string, contentList);
										}
										contentList.add(hqContent);
									}
								}
							}
						}
					} else {
						// With no contents the callback returns before the tabs are touched, so
						// the progress bar stays visible.
						return;
					}
				} else {
					// empty
					return;
				}

				// init group: the tabs of an earlier show are removed first.
				groupLayout.removeAllViews();
				for (Map.Entry<String, List<HqContent>> entry : contentMap.entrySet()) {
					WallSelectTitle textView = new WallSelectTitle(getContext());
					textView.setGravity(Gravity.CENTER);
					textView.setBackgroundColor(Color.TRANSPARENT);
					// Equal weights share the strip width among the tabs. Each tab is a sixteenth
					// of the screen height tall, e.g. 80 px on a 1280 px high screen.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, DeviceUtil.getScreenHeight(getContext()) / 16, 1);
					textView.setLayoutParams(params);
					textView.setText(entry.getKey());
					if (TextUtils.equals(entry.getKey(), name)) {
						textView.setSelect(true);
					}
					textView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The tag holds the tab's key. It is set below, right after the tab is
							// added and before any click can arrive.
							Object object = v.getTag();
							if (object instanceof String) {
								String string = (String) object;
								// Every tab is cleared first so that only the clicked one shows
								// the bar; dividers are plain Views and are skipped.
								int count = groupLayout.getChildCount();
								for (int i = 0; i < count; i++) {
									View view = groupLayout.getChildAt(i);
									if (view instanceof WallSelectTitle) {
										((WallSelectTitle) view).setSelect(false);
									}
								}

								if (v instanceof WallSelectTitle) {
									((WallSelectTitle) v).setSelect(true);
								}
								// contentMap belongs to this response, so a tab only ever shows
								// lists from the request that built it.
								adapter.updateList(contentMap.get(string));
							}
						}
					});
					groupLayout.addView(textView);
					textView.setTag(entry.getKey());
					View divider = new View(getContext());
					divider.setBackgroundDrawable(new BitmapDrawable(getResources(), titleDividerPic));
					// Each divider is 2 dp wide and a twentieth of the screen height tall, e.g. 64
					// px on a 1280 px high screen.
					groupLayout.addView(divider, new LinearLayout.LayoutParams((int) UiUtil.getDip(getContext(), 2), DeviceUtil.getScreenHeight(getContext()) / 20));
				}
				// Each tab is followed by a divider, so once at least one tab exists the last
				// child is a trailing divider. Removing it leaves dividers only between tabs.
				groupLayout.removeViewAt(groupLayout.getChildCount() - 1);
				// A new adapter is made for each response and starts on the first tab's list.
				adapter = new MyAdapter(contentMap.get(name));
				list.setAdapter(adapter);
				if (bottomBanner != null) {
					bottomBanner.setVisibility(View.VISIBLE);
				}
				adapter.notifyDataSetChanged();

				if (gettingLabel != null) {
					gettingLabel.setVisibility(View.GONE);
				}
			}
		}, null, null);
		sdkRequest.startAsync();
	}

	/** 渲染 item 所需 监听器 */
	private final View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The row and its button both carry the row position as an Integer tag, set in
			// getView. The bounds check keeps a stale position from reaching past the end of a
			// list that shrank after a tab switch.
			if (v != null && v.getTag() != null && v.getTag() instanceof Integer) {
				// 渲染时 已经 给予 item 标志 可以根据该坐标 定位 点击位置 getItem
				int tagInt = ((Integer) v.getTag()).intValue();
				if (tagInt >= 0 && tagInt < adapter.list.size()) {
					HqContent content = adapter.list.get(tagInt);
					if (content != null) {
						if (content.isApk()) { // 判断是否 是 apk 应用
							String packageName = content.getPkgName();
							LogUtil.d(tag, tagInt, " ", packageName);
							if (PkgUtil.isAppInstalled(getContext(), packageName)) { // 是否已安装 运行
								// The open is reported through OfferTaskProcesser only if openApp
								// returns true.
								if (PkgUtil.openApp(getContext(), packageName)) {
									Task task = new Task("2", content.getAdStatUrl2(), Tool.cpatype(4), 0);
									OfferTaskProcesser.tryToProcessTask(getContext(), task);
								}

							} else { // 下载
								if (FileSdUtil.canSdWrite()) {
									// sd 卡可写
									// 判断 是否 正在下载
									if (!content.isDownloading()) {
										// The download goes to ServiceTaskOfferApkInstall, with
										// the whole content serialised as JSON under the HqContent
										// class name. The flag is set on the content object
										// itself, so a second tap on the same item shows the toast
										// instead.
										Task task = new Task("2", content.getAdStatUrl2(), Tool.cpatype(2), 0);
										OfferTaskProcesser.tryToProcessTask(getContext(), task);
										Bundle data = new Bundle();
										data.putString("downloadclickstat", content.getAdStatUrl2());
										data.putString("downloadpkgname", packageName);
										data.putString("downloadtitle", content.getAdViewParam1());
										data.putString("downloadurl", content.getAdClickUrl1());
										data.putString(HqContent.class.getName(), HqContent.jsonStrWithObject(content));
										BaseService.sendIntent(getContext(), data, ServiceTaskOfferApkInstall.class);
										content.setDownloading(true); //标识 正在下载
									} else {
										// 正在下载 不要重复 点击
										Toast.makeText(getContext(), "\u5e94\u7528\u6b63\u5728\u4e0b\u8f7d\uff0c\u8bf7\u4e0d\u8981\u91cd\u590d\u70b9\u51fb", Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(getContext(), "sd\u5361\u4e0d\u53ef\u7528\uff0c\u4e0b\u8f7d\u5931\u8d25", Toast.LENGTH_SHORT).show();
								}
							}
						} else { // 页面跳转  - (html 页面)
							// A non-apk offer opens its click URL in ActivityAdapterWallBrowser
							// and passes the stat URL along.
							Bundle data = new Bundle();
							data.putString("url", content.getAdClickUrl1());
							data.putString("clickstaturl", content.getAdStatUrl2());
							BaseActivity.sendIntent(getContext(), data, ActivityAdapterWallBrowser.class, 0);
						}
					}
				}
			}
		}
	};

	@Override
	protected boolean isFullScreenShow() {
		return false;
	}

	/** 渲染列表 adapter */
	public final class MyAdapter extends BaseAdapter {
		/**
		 * The adapter keeps its own list, so the clear in updateList never empties the lists held
		 * in contentMap.
		 */
		private final List<HqContent> list = new LinkedList<HqContent>();

		public MyAdapter (List<HqContent> list) {
			if (list != null) {
				this.list.addAll(list);
			}
		}

		/**
		 * A null list is ignored, and the current rows stay.
		 */
		public void updateList(List<HqContent> list) {
			if (list != null) {
				this.list.clear();
				this.list.addAll(list);
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public HqContent getItem(int pos) {
			return list.get(pos);
		}
		@Override
		public long getItemId(int pos) {
			// The id is just the position; rows have no stable ids.
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			/** item 渲染 */
			WallLineView temp = null;
			// A recycled row is reused; any other view is replaced by a new WallLineView.
			if (convertView != null && convertView instanceof WallLineView) {
				temp = (WallLineView) convertView;
			} else {
				temp = new WallLineView(getContext());
				convertView = temp;
				// The divider and both listeners are set only when a row is created. Recycled rows
				// keep them, which is why the position tags are set again on every bind below.
				temp.getDivider().setBackgroundDrawable(new BitmapDrawable(getResources(), titleDividerPic));
				//设置 监听器 - 每 构建 一条 item 都需 设置监听器 (getView 调用)
				temp.getBtn().setTag(pos); //每个 item 都有 监听器
				temp.getBtn().setOnClickListener(clickListener);
				temp.setOnClickListener(clickListener);
			}
			if (pos >= 0 && pos < list.size()) {
				// 每个 item 的 渲染 元素 都应 设置 tag 唯一标识所在 item 方便 进行 根据 元素进行 操作 如 点击
				temp.setTag(pos);
				temp.getBtn().setTag(pos);

				HqContent content = getItem(pos);
				// The icon is cleared when there is no picture, so a recycled row does not show
				// the previous item's image.
				if (content.getAdViewPic1() != null) {
					temp.getIcon().setImageBitmap(content.getAdViewPic1());
				} else {
					temp.getIcon().setImageBitmap(null);
				}

				temp.getTitle().setText(content.getAdViewParam1());
				temp.getInfo().setText(content.getAdViewParam2());
				temp.getBtn().setTag(pos);
				// bg btn
				if (!PkgUtil.isAppInstalled(getContext(), content.getPkgName()) && content.isApk()) {// 未安装
					// A new drawable is built on each bind, so rows pick up the icons that hadShow
					// read again.
					temp.getBtn().setBackgroundDrawable(new BitmapDrawable(getResources(), downPic));
					LinearLayout.LayoutParams flbtn = new LinearLayout.LayoutParams((int) UiUtil.getDip(getContext(), 24), (int) UiUtil.getDip(getContext(), 24));
					flbtn.bottomMargin = (int) UiUtil.getDip(getContext(), 8);
					temp.getBtn().setLayoutParams(flbtn);
				} else {// 已安装 或 页面
					temp.getBtn().setBackgroundDrawable(new BitmapDrawable(getResources(), openPic));
					LinearLayout.LayoutParams flbtn = new LinearLayout.LayoutParams((int) UiUtil.getDip(getContext(), 28), (int) UiUtil.getDip(getContext(), 23.5f));
					flbtn.bottomMargin = (int) UiUtil.getDip(getContext(), 8);
					temp.getBtn().setLayoutParams(flbtn);
				}
			}
			// This is either the recycled row or the one just created.
			return convertView;
		}
	}
}
