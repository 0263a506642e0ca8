/*
 * Binds QABean entries into list rows inflated from the res layout, reusing rows through a tagged
 * ViewHolder. Each row shows question, answer and bold title text, plus the answer time formatted
 * as a date. Only the first row reveals the ask area, whose button opens QASubmitAcitivity. Taps
 * on the collect icon go to the ClickInterface with the row position, and the icon reflects the
 * bean's collect flag; px2dip is a standalone pixel-to-dp helper.
 */
package com.brirozo.hk.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brirozo.hk.R;
import com.brirozo.hk.bean.QABean;
import com.brirozo.hk.interfaces.ClickInterface;
import com.brirozo.hk.tool.Constants;
import com.brirozo.hk.view.QASubmitAcitivity;
import com.brirozo.hk.widget.MyTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class QAListAdapter extends BaseAdapter{
	private ArrayList<QABean> list;
	private Context context;
	private int res;
	private DisplayMetrics dm;
	private ClickInterface clickInterface;
	private int textSize;
	public QAListAdapter(Context context, ArrayList<QABean> list, int res,ClickInterface clickInterface) {
		this.context = context;
		this.list = list;
		this.res = res;
		this.clickInterface = clickInterface;
		dm = context.getResources().getDisplayMetrics();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		textSize = Constants.SMALL_TEXT_SIZE;
		ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(res,null);
			//问
			viewHolder.questionView = (MyTextView) convertView.findViewById(R.id.question);
			//答
			viewHolder.answerView = (MyTextView) convertView.findViewById(R.id.answer);
			//答案日期
			viewHolder.time = (MyTextView) convertView.findViewById(R.id.time);
			//答icon
			viewHolder.daView = (ImageView) convertView.findViewById(R.id.answer_icon);
			//问答锦集
			viewHolder.questionTitle = (MyTextView) convertView.findViewById(R.id.title);
			//评
			viewHolder.collectView = (ImageView) convertView.findViewById(R.id.collect);
			//提问
			viewHolder.askLay = (RelativeLayout) convertView.findViewById(R.id.ask_lay);
			//提问按钮
			viewHolder.askBtn = (ImageView) convertView.findViewById(R.id.ask_btn);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		QABean bean = list.get(position);
		viewHolder.questionView.setText(bean.getQuestion());
		viewHolder.questionView.setTextSize(textSize);
		viewHolder.answerView.setText(bean.getAnswer());
		viewHolder.answerView.setTextSize(textSize);
		viewHolder.questionTitle.setText(bean.getQuestion_title());
		// Fake bold is set on the view's Paint on every bind, so a recycled row keeps the bold
		// title.
		viewHolder.questionTitle.getPaint().setFakeBoldText(true);
		viewHolder.questionTitle.setTextSize(textSize);
		// The ask area is set both ways on every bind; otherwise a recycled row that was once
		// position 0 would keep it visible further down the list.
		if(position==0){
			viewHolder.askLay.setVisibility(View.VISIBLE);
		}else{
			viewHolder.askLay.setVisibility(View.GONE);
		}
		viewHolder.askBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the submit screen from the adapter's context without passing any extras.
				Intent intent = new Intent(context, QASubmitAcitivity.class);
				context.startActivity(intent);
			}
		});
		String atime = bean.getAnswer_time();
		// answer_time must be a numeric string of seconds; Long.valueOf throws
		// NumberFormatException on any other text and on null.
		long curTime = Long.valueOf(atime);
		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");  
		// Seconds become milliseconds; DateFormat.format takes a Number as a millisecond instant
		// and renders it in the default time zone as year/month/day with two-digit month and day.
		String dateStr = df.format(Long.valueOf(curTime*1000));  
		viewHolder.time.setText(dateStr);
		//评--事件
		viewHolder.collectView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Replaced on every bind so a recycled row reports its current position.
				clickInterface.myClick(v,position);
			}
		});
		//评
		if(bean.getCollect().equals("0")){
			// This sets the image source, not the background; "0" shows the plain icon and any
			// other value the hover icon, and getCollect must not be null.
			viewHolder.collectView.setImageResource(R.drawable.comment);
		}else{
			viewHolder.collectView.setImageResource(R.drawable.comment_hover);
		}
		
		return convertView;
	}
	
	class ViewHolder{
		private MyTextView questionView;
		private MyTextView answerView;
		private MyTextView time;
		private ImageView daView;
		private MyTextView questionTitle;//问答锦集
		private ImageView collectView;
		private RelativeLayout askLay;
		private ImageView askBtn;
	}
	/**
	 * Divides by the screen density and adds 0.5 before the cast truncates, so positive values
	 * round half up: 100 px at density 1.5 gives 66.67 + 0.5 = 67.17, returned as 67.
	 */
	public static int px2dip(Context context, float pxValue) {  
        final float scale = context.getResources().getDisplayMetrics().density;  
        return (int) (pxValue / scale + 0.5f);  
}  
}
