/*
 * Static helpers that build custom dialogs: a bottom sheet of share targets, a logout confirmation
 * and a two-choice font-size picker. Each helper creates an AlertDialog, shows it, swaps in its
 * own layout and wires button listeners that close it, so callers only pass data and callbacks.
 * The share sheet reads network state from Tool and target icons and names from Constants, and
 * hands the posting itself to ShareAbout or ShareActivity. The font picker stores its choice
 * through Tool and announces it with a broadcast.
 */
package com.brirozo.hk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.brirozo.hk.R;
import com.brirozo.hk.adapter.ShareAdapter;
import com.brirozo.hk.tool.Constants;
import com.brirozo.hk.tool.ShareAbout;
import com.brirozo.hk.tool.Tool;
import com.brirozo.hk.widget.MyTextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyView {

	public static void toast(Activity activity, String info) {
		Toast.makeText(activity, info, Toast.LENGTH_SHORT).show();
	}

	// 这是一个分享的窗体
	public static void showShareAlert(final Activity context,
			final String contentString, final String imageUrl,
			final String contentUrl, final String title, final String wechatContent) {
		// The SDK is initialised on every call, before any platform lookup below uses it.
		ShareSDK.initSDK(context);
		int state = Tool.NetworkDetector(context);
		// A state of 0 from Tool.NetworkDetector counts as no connection, so no dialog is built.
		if (state == 0) {
			Toast.makeText(context, context.getResources().getString(R.string.no_net),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Only leading spaces are removed, and the Weibo paths pass on this trimmed text.
		final String contentStringNoSpace = delBlankString(contentString);
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.setCanceledOnTouchOutside(true);
		// show() runs first so the dialog has already built its own content, which setContentView
		// then replaces with the share layout.
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.sharealert_main);
		window.setGravity(Gravity.BOTTOM);
		WindowManager windowManager = context.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
		// Stretches the sheet to the full display width so it spans the bottom edge.
		lp.width = display.getWidth(); // 设置宽度
		dlg.getWindow().setAttributes(lp);
		GridView gridView = (GridView) window.findViewById(R.id.GridView);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		Button ok = (Button) window.findViewById(R.id.share_clear);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
		List<ShareList> arraylist = new ArrayList<ShareList>();
		// Icons and names are paired by index, so Constants.Share_Name needs at least as many
		// entries as Constants.Share_img. The grid position then picks the target in the click
		// handler below.
		for (int i = 0; i < Constants.Share_img.length; i++) {
			int img = Constants.Share_img[i];
			ShareList sharelist = new ShareList(img, Constants.Share_Name[i]);
			arraylist.add(sharelist);
		}
		ShareAdapter adapter = new ShareAdapter(context, arraylist, gridView);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position,
					long id) {
				String s = context.getResources().getString(R.string.share_content);
				String f = String.format(s, contentStringNoSpace, "");
				// Positions 0 and 1 go to the Weibo targets through ShareActivity and positions 2
				// and 3 go to WeChat. Any other position only repeats the network check.
				switch (position) {
				case 2: // 微信好友
					// The network is checked again at tap time, because it may have dropped while
					// the sheet was open.
					int state = Tool.NetworkDetector(context);
					if (state == 0) {
						Toast.makeText(context, context.getResources().getString(R.string.no_net),
								Toast.LENGTH_SHORT).show();
					} else {
						dlg.cancel();
						// The dialog is already closed before the install check, so a missing
						// WeChat app only shows a toast.
						if (ShareAbout.checkWeixin(context)) {
							s = context.getResources().getString(R.string.share_content);
							f = String.format(s, wechatContent, "");
							try {
								// The final flag is true here and false in the moments case below.
								// The text is share_content formatted with wechatContent and an
								// empty second argument.
								ShareAbout.shareWeixin(context, title, contentUrl, f,
										imageUrl, true);
							} catch (IOException e) {
								e.printStackTrace();
							}
						} else {
							toast(context, context.getString(R.string.no_weixin));
						}
					}
					break;
				case 3: // 微信朋友圈

					state = Tool.NetworkDetector(context);
					if (state == 0) {
						Toast.makeText(context, context.getResources().getString(R.string.no_net),
								Toast.LENGTH_SHORT).show();
					} else {
						dlg.cancel();
						if (ShareAbout.checkWeixin(context)) {
							s = context.getResources().getString(R.string.share_content);
							f = String.format(s, wechatContent, "");
							try {
								ShareAbout.shareWeixin(context, title, contentUrl, f,
										imageUrl, false);
							} catch (IOException e) {
								e.printStackTrace();
							}
						} else {
							toast(context, context.getString(R.string.no_weixin));
						}
					}
					break;
				default:
					state = Tool.NetworkDetector(context);
					if (state == 0) {
						Toast.makeText(context, context.getResources().getString(R.string.no_net),
								Toast.LENGTH_SHORT).show();
					} else {
						if (position == 0) {//微博
							// An authorised platform goes straight to ShareActivity. Otherwise a
							// login starts and the same launch happens only in onComplete; onError
							// and onCancel leave the sheet open.
							Platform platSina = ShareAbout.checkSina(context);
							if (platSina != null && platSina.isValid()) {
								dlg.cancel();
								Intent intent = new Intent();
								intent.setClass(context, ShareActivity.class);
								// ShareActivity gets three extras keyed by Constants.package_name
								// plus "content", "image" and "num", where num is the grid
								// position, 0 or 1.
								intent.putExtra(Constants.package_name + "content",
										contentStringNoSpace);
								intent.putExtra(Constants.package_name + "image", imageUrl);
								intent.putExtra(Constants.package_name + "num", position);
								context.startActivity(intent);
							} else {
								ShareAbout.loginSina(context, new PlatformActionListener() {

									@Override
									public void onError(Platform platform, int action, Throwable t) {

									}

									@Override
									public void onComplete(Platform platform, int action,
											HashMap<String, Object> res) {
										dlg.cancel();
										Intent intent = new Intent();
										intent.setClass(context, ShareActivity.class);
										intent.putExtra(Constants.package_name + "content",
												contentStringNoSpace);
										intent.putExtra(Constants.package_name + "image", imageUrl);
										// The fixed 0 matches the position of this branch, because
										// this listener belongs to the position 0 path.
										intent.putExtra(Constants.package_name + "num", 0);
										context.startActivity(intent);
									}

									@Override
									public void onCancel(Platform platform, int action) {

									}

								});
							}
						} else if (position == 1) {//腾讯微博
							Platform platTX = ShareAbout.checkTX(context);
							if (platTX != null && platTX.isValid()) {
								dlg.cancel();
								Intent intent = new Intent();
								intent.setClass(context, ShareActivity.class);
								intent.putExtra(Constants.package_name + "content",
										contentStringNoSpace);
								intent.putExtra(Constants.package_name + "image", imageUrl);
								intent.putExtra(Constants.package_name + "num", position);
								context.startActivity(intent);
							} else {
								ShareAbout.loginTX(context, new PlatformActionListener() {

									@Override
									public void onError(Platform platform, int action, Throwable t) {

									}

									@Override
									public void onComplete(Platform platform, int action,
											HashMap<String, Object> res) {
										dlg.cancel();
										Intent intent = new Intent();
										intent.setClass(context, ShareActivity.class);
										intent.putExtra(Constants.package_name + "content",
												contentStringNoSpace);
										intent.putExtra(Constants.package_name + "image", imageUrl);
										// The fixed 1 matches the position of this branch.
										intent.putExtra(Constants.package_name + "num", 1);
										context.startActivity(intent);
									}

									@Override
									public void onCancel(Platform platform, int action) {

									}

								});
							}
						}
					}
					break;
				}
			}

		});
	}

	/**
	 * Drops leading space characters only, so tabs and trailing spaces stay, and null or empty
	 * input comes back unchanged. Example: "  hi " becomes "hi ".
	 */
	private static String delBlankString(String contentString) {
		String string = contentString;
		if (string == null || string.equals("")) {
			return string;
		}
		while (string.startsWith(" ")) {
			string = string.substring(1);
		}
		return string;
	}

	// 退出登录的提交框
	public static interface OnLogOut {
		/**
		 * Receives the title text the dialog was shown with, not anything the user typed.
		 */
		void onLogOut(String data);
	}

	/**
	 * Shows a centred confirmation whose title and intro are set after the layout is swapped in.
	 * Only OK invokes the callback.
	 */
	public static void showLogout(Context context, final OnLogOut onLogOut,
			final String titleText, String introText) {
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_logout_main);
		window.setGravity(Gravity.CENTER_HORIZONTAL);
		Button ok = (Button) window.findViewById(R.id.dialog_logout_ok);
		Button cancel = (Button) window.findViewById(R.id.dialog_logout_cancel);
		MyTextView title = (MyTextView) window.findViewById(R.id.dialog_logout_title);
		MyTextView intro = (MyTextView) window.findViewById(R.id.dialog_logout_intro);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback gets titleText as its data and runs before the dialog closes.
				onLogOut.onLogOut(titleText);
				dlg.cancel();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
		title.setText(titleText);
		intro.setText(introText);
	}

	// 点击字体大小的窗口
	public static interface OnCheckChange {
		public void checkChange(int checkId);
	}

	/**
	 * Lets the user pick between two font sizes, stored as codes 3 and 4 under
	 * Constants.package_name + "text", with Constants.text_size as the default.
	 */
	public static void showAlert(final Context context, final OnCheckChange onCheckChange) {
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_radiogroup_main);
		window.setGravity(Gravity.CENTER_HORIZONTAL);
		Button ok = (Button) window.findViewById(R.id.clear);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
		RadioButton radioButton1 = (RadioButton) window.findViewById(R.id.radioButton_1);
		RadioButton radioButton2 = (RadioButton) window.findViewById(R.id.radioButton_2);
		// Reassigning the ids makes the RadioGroup report 4 or 3 as checkedId, so the listener can
		// save and forward that value directly as the size code.
		radioButton1.setId(4);
		radioButton2.setId(3);
		// 读取已保存的字号
		int num = Tool.loadInt(context, Constants.package_name + "text",
				Constants.text_size);
		// A saved 3 checks the second button. A 4, or any other value, checks the first, so an
		// unexpected stored code shows as size 4.
		switch (num) {
		case 3:
			radioButton2.setChecked(true);
			break;
		case 4:
			radioButton1.setChecked(true);
			break;
		default:
			radioButton1.setChecked(true);
			break;
		}
		RadioGroup radioGroup = (RadioGroup) window.findViewById(R.id.radioGroup_main);
		// The listener is attached after the initial setChecked, so restoring the saved choice
		// fires no broadcast and no save.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// On a change the order is: broadcast TEXT_SIZE_CHANGE, save the new code, notify
				// the caller, then close the dialog.
				Intent intent = new Intent(Constants.TEXT_SIZE_CHANGE);
				context.sendBroadcast(intent);
				Tool.saveInt(context, Constants.package_name + "text", checkedId);
				onCheckChange.checkChange(checkedId);
				dlg.cancel();
			}
		});
	}
}
