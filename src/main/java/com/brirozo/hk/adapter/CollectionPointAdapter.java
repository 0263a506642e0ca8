/*
 * Backs a list of PointBean items. Each row shows a GMT date as year/month/day and the first seven
 * characters of the content followed by "...". Rows reuse inflated views through a ViewHolder kept
 * in the view tag. Tapping a row's point layout opens PointMoreActivity with the item at that
 * position as an extra.
 */
package com.brirozo.hk.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.brirozo.hk.R;
import com.brirozo.hk.bean.PointBean;
import com.brirozo.hk.tool.Constants;
import com.brirozo.hk.view.PointMoreActivity;
import com.brirozo.hk.widget.MyTextView;

import java.sql.Date;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/** 爆料列表适配 **/
public class CollectionPointAdapter extends BaseAdapter {

	private Context context;
	private List<PointBean> list;
	private int res;
	/**
	 * Holds the bean of the row bound most recently. The click handler reads list.get(position)
	 * and does not use this field.
	 */
	private PointBean pointBean;

	public CollectionPointAdapter(Context context, List<PointBean> list, int res) {
		this.context = context;
		this.list = list;
		this.res = res;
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
		final ViewHolder viewHolder;
		// A new row is inflated and its views looked up once. Recycled rows get their holder back
		// from the tag, which skips the findViewById calls.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(res, null);
			viewHolder.time = (MyTextView) convertView.findViewById(R.id.collection_time_textview);
			viewHolder.title = (MyTextView) convertView.findViewById(R.id.collect_point_title_textview);
			viewHolder.pointLayout = (LinearLayout) convertView.findViewById(R.id.collection_point_ly);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		pointBean = list.get(position);
		// getFabushijian is treated as seconds since the epoch and scaled to milliseconds.
		Date date = new Date(pointBean.getFabushijian() * 1000);
		// toGMTString has the form "d MMM yyyy HH:mm:ss GMT", so index 0 is the day and index 2
		// the year. The month is taken in GMT too.
		String[] dateList = date.toGMTString().split(" ");
		Calendar gmt = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		gmt.setTime(date);
		int mMonth = gmt.get(Calendar.MONTH) + 1;
		// Suppose the GMT string splits to day "5" and year field Y, and the GMT month index is 2.
		// The text is then "Y/3/5", with no zero padding on month or day.
		String timeString = dateList[2] + "/" + mMonth + "/" + dateList[0];
		viewHolder.time.setText(timeString);
		String content = pointBean.getContent();
		// Content shorter than seven characters is shown whole, still with "..." appended, so
		// "abc" becomes "abc...". A null content throws here.
		String titleString = content.substring(0, Math.min(7, content.length())) + "...";
		viewHolder.title.setText(titleString);
		viewHolder.pointLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PointMoreActivity.class);
				// The item is looked up when the row is tapped, so the extra is whatever bean sits
				// at that position at that time.
				intent.putExtra(Constants.app_name, list.get(position));
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	class ViewHolder {
		private LinearLayout pointLayout;// 爆料点的布局
		private MyTextView title;// 爆料点标题
		private MyTextView time;// 爆料点的时间
	}
}
