/*
 * Lets the user write a question with a title and details and post it to a remote endpoint through
 * NetClient. Drafts of both fields live in SharedPreference under the keys "quesion" and "detail":
 * initViews restores them, and leaving with text present, by the back view or the back key, opens
 * a dialog that either saves or clears them before finishing. Submitting is gated by a timestamp
 * in the private "qatime" preferences, which isTimeOver compares with the current time. Only a
 * response with code 200 writes a new timestamp and clears the draft. Two text watchers show
 * toasts as the fields reach their length thresholds.
 */
package com.brirozo.hk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirozo.control.NetClient;
import com.brirozo.hk.R;
import com.brirozo.hk.bean.ResultBean;
import com.brirozo.hk.tool.SharedPreference;
import com.brirozo.net.interfaces.NetResultInterface;
import com.brirozo.protocol.BaseBean;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class QASubmitAcitivity extends Activity implements View.OnClickListener {
	private EditText questionView, detailView;
	private LinearLayout backView;
	private TextView titleView;
	private Button submitBtn;

	/**
	 * Holds the "time" key of the last successful submission; it is assigned at the end of
	 * initViews, so getQaTime and writeQaTime depend on initViews having run.
	 */
	private SharedPreferences mySharedPreferences;
	/**
	 * Replaced with a new POST client on every submit click.
	 */
	private NetClient netClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.qa_submit);
		initViews();
	}

	private void initViews() {
		questionView = (EditText) findViewById(R.id.question);
		// The watcher is attached before the restored draft is set, so restoring a long draft
		// fires it and can show a length toast at once.
		questionView.addTextChangedListener(questionWatcher);
		// This key must match the one written by the dialogs and by onResult, or a saved draft
		// would never be restored.
		String question = SharedPreference.readPreferences(this, "quesion");
		// An empty string counts as no draft, which is exactly what the discard path and a
		// successful submit write.
		if (question != null && !question.equals("")) {
			questionView.setText(question);
		}
		detailView = (EditText) findViewById(R.id.detail);
		detailView.addTextChangedListener(detailWatcher);
		String detail = SharedPreference.readPreferences(this, "detail");
		if (detail != null && !detail.equals("")) {
			detailView.setText(detail);
		}
		LinearLayout titleBarView = (LinearLayout) findViewById(R.id.top_lay);
		titleView = (TextView) titleBarView.findViewById(R.id.title);
		titleView.setText(getResources().getString(R.string.ask_title));
		backView = (LinearLayout) titleBarView.findViewById(R.id.back);
		backView.setOnClickListener(this);
		submitBtn = (Button) findViewById(R.id.submit_btn);
		submitBtn.setOnClickListener(this);
		// Kept in a separate "qatime" store from the draft text, so clearing the draft never
		// resets the submit timer.
		mySharedPreferences = getSharedPreferences("qatime",Activity.MODE_PRIVATE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// With both fields empty the page closes without writing anything, so any draft stored
			// earlier stays in preferences unchanged.
			if(questionView.getText().toString().equals("") && detailView.getText().toString().equals(""))
			{
				finish();
			}
			else {
			new AlertDialog.Builder(this).setTitle(
					getResources().getString(R.string.tip))
					.setMessage(
							getResources().getString(R.string.draft))
					.setPositiveButton(getResources().getString(R.string.save),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Saving stores the current text so the next initViews puts it
									// back into the fields.
									SharedPreference.writePreferences(QASubmitAcitivity.this, "quesion", questionView.getText().toString());	
									SharedPreference.writePreferences(QASubmitAcitivity.this, "detail", detailView.getText().toString());	
									finish();
								}
							})
					.setNegativeButton(getResources().getString(R.string.live),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Discarding writes empty strings, which initViews treats as
									// no draft.
									SharedPreference.writePreferences(QASubmitAcitivity.this, "quesion", "");
									SharedPreference.writePreferences(QASubmitAcitivity.this, "detail", "");
									finish();
								}
							}).show();
			}
			break;
		case R.id.submit_btn:
			// The client is created before the checks, so it is also made when a check returns
			// early.
			netClient = new NetClient(NetClient.POST);
			// Example: last submit at 10:00:00, now 10:14:59 gives 14 minutes and the click is
			// refused; at 10:15:00 it goes through. An empty stored time, meaning no earlier
			// submission, always passes.
			boolean isOver = isTimeOver(getQaTime(), getCurTime());
			if(!isOver)
			{
				Toast.makeText(QASubmitAcitivity.this, getResources().getString(R.string.time_not_over), Toast.LENGTH_SHORT).show();
				return;
			}
			// Only an empty title blocks here; text made of spaces passes.
			if(questionView.getText().toString()==null||questionView.getText().toString().equals(""))
			{
				Toast.makeText(QASubmitAcitivity.this, getResources().getString(R.string.title_cannot_null), Toast.LENGTH_SHORT).show();
				return;
			}
			if(detailView.getText().toString()==null||detailView.getText().toString().equals(""))
			{
				Toast.makeText(QASubmitAcitivity.this, getResources().getString(R.string.question_cannot_null), Toast.LENGTH_SHORT).show();
				return;
			}
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("question_title",questionView.getText().toString());
			params.put("question", detailView.getText().toString());
			params.put("user_name", "");
			params.put("from_type", "1");
			netClient.sendMessage("http://news-app.example/index.php?r=api/fabuWenda", params, new NetResultInterface() {

				@Override
				public void onPreLoad() {

				}

				@Override
				public BaseBean onPreResult(String result) {
					// Returns null when the response is not valid JSON, otherwise a ResultBean
					// filled by fromJson.
					ResultBean resultBean = null;
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(result);
						resultBean = new ResultBean();
						resultBean.fromJson(jsonObject);
					} catch (JSONException e) {
						resultBean = null;
						e.printStackTrace();
					}
					return resultBean;
				}

				@Override
				public void onResult(BaseBean baseProtocol) {
					ResultBean resultBean = (ResultBean) baseProtocol;
					// Only code 200 counts as success: the timestamp written next starts the
					// 15-minute wait, and both draft keys are cleared so the page opens empty next
					// time. Any other code shows the server's error message and keeps the page
					// open with the text intact.
					if (resultBean.getCode() == 200) {
						Toast.makeText(
								QASubmitAcitivity.this,
								getResources().getString(R.string.ask_success),
								Toast.LENGTH_SHORT).show();
						writeQaTime();
						SharedPreference.writePreferences(QASubmitAcitivity.this, "quesion", "");
						SharedPreference.writePreferences(QASubmitAcitivity.this, "detail", "");
						finish();
					} else {
						Toast.makeText(QASubmitAcitivity.this,
								resultBean.getError_msg(),
								Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onError(String result) {
				}
				
			});
			break;

		default:
			break;
		}
	}
	private void writeQaTime() {
		// commit writes synchronously; the stored string uses the same pattern that isTimeOver
		// parses.
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("time",getCurTime());
		editor.commit();
	}
	private String getQaTime() {  
        return mySharedPreferences.getString("time", "");  
    }  
	private String getCurTime(){ 
		// Second precision is enough for the minute-based check, and the pattern must stay
		// identical to the one in isTimeOver.
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");       
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间       
		return formatter.format(curDate);
	}
	
	// A new question may be submitted only 15 minutes after the last one.
	private boolean isTimeOver(String oldTime , String newTime){ 
		boolean result = true;
		if(oldTime.equals("")){
			return result ;
		}
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		Date d1; 
		Date d2; 
		// If either string fails to parse, these stay 0, the final test fails, and submission is
		// refused.
		long diffDays = 0; 
		long diffHours = 0; 
		long diffMinutes = 0; 
		try { 
		    d1 = df.parse(oldTime); 
		    d2 = df.parse(newTime); 
		    // Example: a difference of 1 day 0 h 3 min gives days 1 and passes; 20 min gives
		    // minutes 20 and passes. A stored time later than now makes diff negative, every part
		    // comes out 0 or below, and the result is false.
		    long diff = d2.getTime() - d1.getTime(); 
		    long days = diff / (1000 * 60 * 60 * 24); 
		    long hours = (diff-days*(1000 * 60 * 60 * 24))/(1000* 60 * 60); 
		    long minutes = (diff-days*(1000 * 60 * 60 * 24)-hours*(1000* 60 * 60))/(1000* 60); 
		    diffDays = days;
		    diffHours = hours;
		    diffMinutes = minutes;
		} catch (ParseException e) { 
		    e.printStackTrace(); 
		} 
		// Days or hours are tested first because minutes only hold the remainder below one hour,
		// so 2 h 5 min has minutes 5.
		if(diffDays>0 || diffHours>0 || diffMinutes>=15)
			result = true;
		else
			result = false;
		
		return result;
	  
	 }  
	/**
	 * temp keeps the latest text from onTextChanged for afterTextChanged to measure. At exactly 13
	 * characters it shows the remaining-count message built with "2"; at 15 or more it shows the
	 * maximum-size message on every further change.
	 */
	TextWatcher questionWatcher = new TextWatcher() {
		private CharSequence temp;
        private int editStart ;  
        private int editEnd ;  
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			editStart = questionView.getSelectionStart();
			editEnd = questionView.getSelectionEnd();
			if(temp.length()==13)
				Toast.makeText(QASubmitAcitivity.this,getResources().getString(R.string.remaind) + "2" +getResources().getString(R.string.zifu), Toast.LENGTH_SHORT).show();
			else if(temp.length()>=15 )
				Toast.makeText(QASubmitAcitivity.this,getResources().getString(R.string.max_size), Toast.LENGTH_SHORT).show();
			
			
		}
	};
	/**
	 * Same scheme as questionWatcher for the detail field, with the remaining-count toast at
	 * exactly 95 characters, built with "5", and the maximum-size toast from 100 characters on.
	 */
	TextWatcher detailWatcher = new TextWatcher() {
        private CharSequence temp;
        private int editStart ;  
        private int editEnd ;  
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}	
		@Override
		public void afterTextChanged(Editable s) {  
			editStart = detailView.getSelectionStart();
			editEnd = detailView.getSelectionEnd();
			if(temp.length()==95)
				Toast.makeText(QASubmitAcitivity.this, getResources().getString(R.string.remaind) + "5" +getResources().getString(R.string.zifu), Toast.LENGTH_SHORT).show();
			else if(temp.length()>=100 )
				Toast.makeText(QASubmitAcitivity.this,getResources().getString(R.string.max_size), Toast.LENGTH_SHORT).show();
		}  
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With both fields empty, the back key closes the page, and every key is passed on.
		if(questionView.getText().toString().equals("") && detailView.getText().toString().equals(""))
		{
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
			}
			// The back key also reaches the superclass here, after finish has already been called.
			return super.onKeyDown(keyCode, event);
		}else {
			// Requiring a repeat count of 0 keeps a held back key from opening more than one
			// dialog.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				new AlertDialog.Builder(this).setTitle(
						getResources().getString(R.string.tip))
						.setMessage(
								getResources().getString(R.string.draft))
						.setPositiveButton(getResources().getString(R.string.save),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										SharedPreference.writePreferences(QASubmitAcitivity.this, "quesion", questionView.getText().toString());	
										SharedPreference.writePreferences(QASubmitAcitivity.this, "detail", detailView.getText().toString());	
										finish();
									}
								})
						.setNegativeButton(getResources().getString(R.string.live),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										SharedPreference.writePreferences(QASubmitAcitivity.this, "quesion", "");
										SharedPreference.writePreferences(QASubmitAcitivity.this, "detail", "");
										finish();
									}
								}).show();
			}
		}
		// With text present, every key event is reported as handled, so none reaches the
		// superclass.
		return true;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics agent can track time spent on this
		// page.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
