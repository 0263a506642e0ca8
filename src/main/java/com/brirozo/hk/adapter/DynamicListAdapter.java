/*
 * Binds DynamicBean items to timeline rows. Each row shows a GMT month name, day and year, a
 * fake-bold title, content text, and up to two cover images with a count. Row views are cached in
 * a ViewHolder kept in the view tag. Images load through a single ImageLoader with default_icon as
 * the placeholder. Only the first row shows the top layout and hides the first connector line.
 * Taps on either image go to the ClickInterface with the row position.
 */
package com.brirozo.hk.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brirozo.hk.R;
import com.brirozo.hk.bean.DynamicBean;
import com.brirozo.hk.interfaces.ClickInterface;
import com.brirozo.hk.tool.Constants;
import com.brirozo.hk.tool.asyncbymemory.ImageLoader;
import com.brirozo.hk.widget.MyTextView;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class DynamicListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<DynamicBean> list;
	private int res;

	class ViewHolder {
		private MyTextView monthView;// 新闻发布的月份显示
		private MyTextView dayView;// 新闻图表下面发布时间日期
		private MyTextView yearView;// 新闻图表下面年份
		private MyTextView contentView;// 文字内容
		private MyTextView titleView;// 新闻标题
		private ImageView img1;// 封面图片1
		private ImageView img2;// 封面图片2
		private MyTextView imgNumView;// 封面图片数字
		private LinearLayout imagesLay;// 封面图片布局
		private LinearLayout topLay;// 新闻时间布局的第一个
		private ImageView line1;// 竖线在日期下面的第一个
		private ImageView line2;// 竖线在日期下面的第二个
	}

	private ClickInterface clickInterface;

	private ImageLoader imageLoader;
	private DisplayMetrics dm;
	private int textSize;

	public DynamicListAdapter(Context context, ArrayList<DynamicBean> list, int res, ClickInterface clickInterface) {
		this.context = context;
		this.list = list;
		this.res = res;
		this.clickInterface = clickInterface;
		imageLoader = new ImageLoader(context, R.drawable.default_icon, false);
		dm = context.getResources().getDisplayMetrics();
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// Reset on each bind. Content uses two points below this size and the title one point
		// above, so 14 gives 12 and 15.
		textSize = Constants.SMALL_TEXT_SIZE;
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(res, null);
			viewHolder.monthView = (MyTextView) convertView.findViewById(R.id.month);
			viewHolder.dayView = (MyTextView) convertView.findViewById(R.id.day);
			viewHolder.yearView = (MyTextView) convertView.findViewById(R.id.year);
			viewHolder.contentView = (MyTextView) convertView.findViewById(R.id.content_text);
			viewHolder.titleView = (MyTextView) convertView.findViewById(R.id.title);
			viewHolder.img1 = (ImageView) convertView.findViewById(R.id.img1);
			viewHolder.img2 = (ImageView) convertView.findViewById(R.id.img2);
			viewHolder.imgNumView = (MyTextView) convertView.findViewById(R.id.img_num);
			viewHolder.imagesLay = (LinearLayout) convertView.findViewById(R.id.dynamic_imgs);
			viewHolder.topLay = (LinearLayout) convertView.findViewById(R.id.top_lay);
			// The holder is tagged before line1 and line2 are looked up. This works because the
			// tag holds the same object, which is filled in right after.
			convertView.setTag(viewHolder);
			viewHolder.line1 = (ImageView) convertView.findViewById(R.id.line_a);
			viewHolder.line2 = (ImageView) convertView.findViewById(R.id.line_b);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Set in both branches because a recycled view may come from another position.
		if (position == 0) {
			viewHolder.line1.setVisibility(View.INVISIBLE);
			viewHolder.topLay.setVisibility(View.VISIBLE);
		} else {
			viewHolder.line1.setVisibility(View.VISIBLE);
			viewHolder.topLay.setVisibility(View.GONE);
		}

		DynamicBean bean = list.get(position);
		// pub_time is treated as seconds and scaled to milliseconds.
		Date date = new Date(bean.getPub_time() * 1000);
		String[] dateList = date.toGMTString().split(" ");
		Calendar gmt = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		gmt.setTime(date);
		if (dateList != null) {
			// MONTH is indexed 0 to 11 by the GMT month. Day and year come from fields 0 and 2 of
			// the GMT string.
			viewHolder.monthView.setText(Constants.MONTH[gmt.get(Calendar.MONTH)]);
			viewHolder.dayView.setText(dateList[0]);
			viewHolder.yearView.setText("," + dateList[2]);
		}
		viewHolder.contentView.setText(bean.getContent());
		viewHolder.contentView.setTextSize(textSize - 2);
		viewHolder.titleView.setText(bean.getTitle());
		viewHolder.titleView.setTextSize(textSize + 1);
		viewHolder.titleView.getPaint().setFakeBoldText(true);
		ArrayList<String> urls = bean.getImgs();
		// getImgs must return a non-null list, since size() is called on it directly.
		if (urls.size() == 0) {
			viewHolder.imagesLay.setVisibility(View.GONE);
		} else if (urls.size() == 1) {
			String url = urls.get(0);
			if (url != null && !url.equals("")) {
				imageLoader.DisplayImage(url, viewHolder.img1);
				viewHolder.imagesLay.setVisibility(View.VISIBLE);
				viewHolder.img1.setVisibility(View.VISIBLE);
				viewHolder.img2.setVisibility(View.GONE);
			} else {
				viewHolder.imagesLay.setVisibility(View.GONE);
			}
		} else if (urls.size() >= 2) {
			viewHolder.imagesLay.setVisibility(View.VISIBLE);
			viewHolder.img1.setVisibility(View.VISIBLE);
			viewHolder.img2.setVisibility(View.VISIBLE);
			viewHolder.imgNumView.setText(String.valueOf(urls.size()));
			if (urls.get(0) != null && !urls.get(0).equals("")) {
				imageLoader.DisplayImage(urls.get(0), viewHolder.img1);
			} else {
				viewHolder.img1.setImageResource(R.drawable.default_icon);
			}
			if (urls.get(1) != null && !urls.get(1).equals("")) {
				imageLoader.DisplayImage(urls.get(1), viewHolder.img2);
			} else {
				viewHolder.img2.setImageResource(R.drawable.default_icon);
			}
		}

		// Listeners are attached again on each bind, so the captured position matches the current
		// row and not the one the view was first built for.
		viewHolder.img1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickInterface.myClick(v, position);
			}
		});
		viewHolder.img2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickInterface.myClick(v, position);
			}
		});

		return convertView;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {

		return list.get(position);
	}

	public long getItemId(int position) {

		return position;
	}

	/**
	 * Only the image cache is emptied. The list is left as it is.
	 */
	public void clear() {
		imageLoader.clearCache();
	}

}
