/*
 * Shows CommentItemBean replies as rows of the reply_item layout, with a tagged ViewHolder so
 * recycled rows skip view lookups. Each row gets the nickname, content, a platform label built
 * from location, source and platform fields, a time text from Tool.howTimePast, and a floor number
 * counted down from replyNum, which setReplyNum can replace.
 */
package com.brirozo.hk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brirozo.hk.R;
import com.brirozo.hk.bean.CommentItemBean;
import com.brirozo.hk.tool.Tool;
import com.brirozo.hk.widget.MyTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ReplyListAdapter extends BaseAdapter {

	private Context mContext;

	private ArrayList<CommentItemBean> beans;
	private int mCount;
	/**
	 * Unboxed in getView, so it must not be null when rows are bound.
	 */
	private Integer replyNum;
	public ReplyListAdapter(Context mContext,ArrayList<CommentItemBean> beans,Integer replyNum){
		this.beans = beans;
		this.mContext = mContext;
		this.replyNum = replyNum;
	}
	/**
	 * Only rows bound afterwards show the new floor numbers; notifyDataSetChanged redraws the
	 * visible ones.
	 */
	public void setReplyNum(Integer replyNum) {
		this.replyNum = replyNum;
	}


	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.reply_item, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (MyTextView) convertView.findViewById(R.id.head_name);
			viewHolder.platform = (MyTextView) convertView.findViewById(R.id.head_platform);
			viewHolder.content = (MyTextView) convertView.findViewById(R.id.repley_content);
			viewHolder.time = (MyTextView) convertView.findViewById(R.id.head_time);
			viewHolder.floorNum = (MyTextView) convertView.findViewById(R.id.floor_num);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.name.setText(beans.get(position).getNickName());
		viewHolder.content.setText(beans.get(position).getContent());
		// getLoc and getSource must be non-null, and getPlatForm too when source is empty; the
		// label is the source if present, else the pc or client string chosen by platForm equal to
		// "pc", with a non-empty loc appended after "-", e.g. source S and loc L give "S-L".
		if(beans.get(position).getLoc().equals("")){//没有地理位置信息
			if(beans.get(position).getSource().equals("")){//非ios,android用户
				if(beans.get(position).getPlatForm().equals("pc")){//pc用户
					viewHolder.platform.setText(mContext.getString(R.string.pc_user));
				}else{//client用户
					viewHolder.platform.setText(mContext.getString(R.string.client_user));
				}
			}else{//ios,android用户
				viewHolder.platform.setText(beans.get(position).getSource());
			}
		}else{//有地理位置信息
			if(beans.get(position).getSource().equals("")){//非ios,android用户
				if(beans.get(position).getPlatForm().equals("pc")){//pc用户
					viewHolder.platform.setText(mContext.getString(R.string.pc_user)+"-"+beans.get(position).getLoc());
				}else{//client用户
					viewHolder.platform.setText(mContext.getString(R.string.client_user)+"-"+beans.get(position).getLoc());
				}
			}else{//ios,android用户
				viewHolder.platform.setText(beans.get(position).getSource()+"-"+beans.get(position).getLoc());
			}
		}
		//时间
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// getTime is used directly as milliseconds, formatted in the default time zone, and handed
		// with Tool.getCurTime() to Tool.howTimePast, whose result is shown.
		Date curDate = new Date(beans.get(position).getTime());
		String time2 = formatter.format(curDate);
		viewHolder.time.setText(Tool.howTimePast(Tool.getCurTime(),time2));
		// Floors count down from replyNum: with replyNum 10, position 0 shows 10 and position 3
		// shows 7; rows past replyNum get zero or negative numbers.
		viewHolder.floorNum.setText(String.valueOf(replyNum-position));
		return convertView;
	}

	public class ViewHolder {
		public MyTextView name; 
		public MyTextView platform;
		public MyTextView content ;
		public MyTextView time ;
		public MyTextView floorNum ;
	}

}
