/*
 * Binds saved comments to recycled rows that show a GMT date and the comment's source. Tapping a
 * row opens CommentMoreActivity and passes that bean as an extra keyed by Constants.app_name. Each
 * row's views are cached in a ViewHolder kept in the view's tag.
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
import com.brirozo.hk.bean.CommentBean;
import com.brirozo.hk.tool.Constants;
import com.brirozo.hk.view.CommentMoreActivity;
import com.brirozo.hk.widget.MyTextView;

import java.sql.Date;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/** 收藏的评论列表适配 **/
public class CollectionCommentAdapter extends BaseAdapter {

	private Context context;
	private List<CommentBean> list;
	private int res;
	/**
	 * Overwritten on every getView call with the bean being bound, so it carries no state from one
	 * row to the next.
	 */
	private CommentBean commentBean;

	public CollectionCommentAdapter(Context context, List<CommentBean> list, int res) {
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
		// A recycled row already carries its holder in its tag, so the view lookups run only for
		// newly inflated rows.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(res, null);
			viewHolder.time = (MyTextView) convertView.findViewById(R.id.collection_time_textview);
			viewHolder.title = (MyTextView) convertView.findViewById(R.id.collect_point_title_textview);
			viewHolder.commentLayout = (LinearLayout) convertView.findViewById(R.id.collection_point_ly);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		commentBean = list.get(position);
		// pub_time is in seconds; shown as year/month/day like the point favourites, all in GMT.
		Date date = new Date(commentBean.getPub_time() * 1000);
		// toGMTString gives the day, the short month name, the year and the time, separated by
		// spaces, so token 0 is the day and token 2 is the year.
		String[] dateList = date.toGMTString().split(" ");
		Calendar gmt = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		gmt.setTime(date);
		// The month comes from a GMT Calendar as a number instead of the name token. Calendar
		// months start at 0, so March gives 2 and is shown as 3.
		int mMonth = gmt.get(Calendar.MONTH) + 1;
		String timeString = dateList[2] + "/" + mMonth + "/" + dateList[0];
		viewHolder.time.setText(timeString);
		// source 是评论文章的标题
		viewHolder.title.setText(commentBean.getSource());
		// Set on every bind, so a recycled row's old listener is replaced and opens the bean for
		// its current position.
		viewHolder.commentLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CommentMoreActivity.class);
				intent.putExtra(Constants.app_name, list.get(position));
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	class ViewHolder {
		private LinearLayout commentLayout;// 评论的布局
		private MyTextView title;// 评论标题
		private MyTextView time;// 评论的时间
	}
}
