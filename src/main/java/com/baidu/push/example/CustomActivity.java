/*
 * Shows one pushed message on a screen with a title, a date and an HTML body. onCreate reads the
 * message id from the intent, and setContent() posts it to the push-info endpoint. Each response
 * callback parses title, intro, content and date into the list field with getTuisong and, on
 * success, signals the handler, which renders list through setContent(TuisongList). The back area
 * returns to StartActivity, and onResume/onPause report the page to Umeng analytics.
 */
package com.baidu.push.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brirozo.control.NetClient;
import com.brirozo.hk.R;
import com.brirozo.hk.bean.ListBean;
import com.brirozo.hk.tool.Constants;
import com.brirozo.hk.tool.TuisongList;
import com.brirozo.hk.view.StartActivity;
import com.brirozo.hk.widget.MyTextView;
import com.brirozo.net.interfaces.NetResultInterface;
import com.brirozo.protocol.BaseBean;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomActivity extends Activity implements android.view.View.OnClickListener{
	NetClient netClient;
	MyTextView  title ,time;
	WebView web;
	ImageView img;
	LinearLayout mBackLay;
	WebSettings webSet;
	TuisongList list;
	/**
	 * Created with the activity, so it is bound to that thread's looper and setContent(list) runs
	 * there whichever thread sends the message; list is read when the message is handled, not when
	 * it is sent.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			setContent(list);
		};
	};
	/**
	 * Holds the push message id; getStringExtra yields null when the intent lacks the key, and
	 * that null is then sent as the id.
	 */
	String extra="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_message);
		// Must run before setContent(), which sends extra as the id parameter.
		extra=getContent();
		initView();
		// Only starts the request; the views are filled later through the handler.
		setContent();
		setView();
	}
	private void initView(){
		title=(MyTextView) findViewById(R.id.title);
		title.setTextSize(28);
		title.getPaint().setFakeBoldText(true);  
		web=(WebView) findViewById(R.id.webview);
		time=(MyTextView) findViewById(R.id.time);
	
		mBackLay=(LinearLayout) findViewById(R.id.point_back_lay);
		mBackLay.setOnClickListener(this);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public String getContent(){
		Intent intent=this.getIntent();
		//获取自定义消息内容
		return intent.getStringExtra("extra_extra_custom_content");
	}
	public void setContent(){
		netClient = new NetClient(NetClient.POST);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", extra);
		netClient.sendMessage("http://news.example/index.php?r=api/getPushInfo", params,
				new NetResultInterface() {

			@Override
			public void onPreLoad() {

			}

			@Override
			public BaseBean onPreResult(String preResult) {
				try {
					// If parsing throws, list keeps its earlier value, so with no earlier success
					// nothing is rendered.
					list=getTuisong(preResult);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (list!=null) {
					handler.sendEmptyMessage(0);
				}

				return null;
			}

			@Override
			public void onResult(BaseBean baseProtocol) {
				// Re-serializes the bean and parses it the same way; the cast throws unless the
				// client delivers a ListBean.
				ListBean bean = (ListBean) baseProtocol;
				try {
					list=getTuisong(bean.toJson().toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (list!=null) {
					handler.sendEmptyMessage(0);
				}

			}

			@Override
			public void onError(String errorResult) {
				
			}

		});
	}
	public void setView(){
		
	}
	
	public void setContent(TuisongList con){
		String pinglunString = "<html>"
				+ "<style>"
				+ "body{color:#424242;font-name: Hiragino Sans GB W3;font-size:17pt;text-align:justify;"
				+ "text-justify:distribute-all-lines;text-indent: 2em;line-height:22pt;} p{padding:0 0 50px 0;}</style><body>"
				+ con.getbody() + "</body></html>";
		// Turns pre elements into p elements so they pick up the p padding rule in the style
		// above.
		pinglunString=pinglunString.replace("<pre", "<p").replace("</pre", "</p");
		web.loadData(pinglunString,"text/html; charset=UTF-8", null);
		title.setText(con.getTitle());
		String commentTimeString = con.gettime();

		// The date must be "yyyy-MM-dd HH:mm:ss". For "2014-03-05 08:30:00" on a UTC+8 device,
		// toGMTString gives "5 Mar 2014 00:30:00 GMT": the day and year come from that GMT form,
		// and the month index is taken in GMT too.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = sdf.parse(commentTimeString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String[] dateList=date.toGMTString().split(" ");
		Calendar gmt = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		gmt.setTime(date);
		// Reads as month name, day, then year; Calendar.MONTH is 0-based, so January uses MONTH[0]
		// and March uses MONTH[2].
		time.setText(Constants.MONTH[gmt.get(Calendar.MONTH)]+" "+dateList[0]+" ,"+dateList[2]);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with MobclickAgent.onResume so the analytics library can time the visit to this
		// page.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.point_back_lay:
			// The back area always opens StartActivity and closes this screen, instead of
			// returning to whatever screen lay below it.
			Intent intent = new Intent(CustomActivity.this,StartActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * All four keys must be present, because JSONObject.getString throws JSONException for a
	 * missing key, which the callers catch. Values go to the constructor in the order title,
	 * intro, content, date.
	 */
	public static TuisongList getTuisong(String jsonString) throws JSONException {
		JSONObject json = new JSONObject(jsonString);
		return new TuisongList(json.getString("title"),
				json.getString("intro"), json.getString("content"),
				json.getString("date"));
	}
}
