/*
 * Binds CommentBean items to list rows showing article text, an optional cover image, a date and a
 * summary. Rows reuse inflated views through a ViewHolder kept in the view tag. Images load
 * through a single ImageLoader with default_icon as the placeholder, and clear empties its cache.
 * Tapping the summary opens CommentMoreActivity with the bean and the text size used for the row.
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
import android.widget.LinearLayout;

import com.brirozo.hk.R;
import com.brirozo.hk.bean.CommentBean;
import com.brirozo.hk.interfaces.ClickInterface;
import com.brirozo.hk.tool.Constants;
import com.brirozo.hk.tool.asyncbymemory.ImageLoader;
import com.brirozo.hk.view.CommentMoreActivity;
import com.brirozo.hk.widget.MyTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

// 评论列表
public class CommentListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<CommentBean> list;
	private int res;

	class ViewHolder {
		private MyTextView contentView;// 新闻介绍内容
		private MyTextView commentContentView;// 评论摘要
		private ImageView imgView;// 新闻封面图片
		private MyTextView commentTimeView;// 评论的时间显示
	}

	private ClickInterface clickInterface;

	private ImageLoader imageLoader;
	private DisplayMetrics dm;
	private int textSize;

	public CommentListAdapter(Context context, ArrayList<CommentBean> list, int res, ClickInterface clickInterface) {
		this.context = context;
		this.list = list;
		this.res = res;
		this.clickInterface = clickInterface;
		imageLoader = new ImageLoader(context, R.drawable.default_icon, false);
		dm = context.getResources().getDisplayMetrics();
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recomputed on each bind, so every row uses SMALL_TEXT_SIZE minus one. For example, a
		// SMALL_TEXT_SIZE of 14 gives 13, and the click extra carries the same value.
		textSize = Constants.SMALL_TEXT_SIZE;
		textSize--;
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(res, null);
			viewHolder.contentView = (MyTextView) convertView.findViewById(R.id.article);
			viewHolder.imgView = (ImageView) convertView.findViewById(R.id.img);
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) viewHolder.imgView.getLayoutParams();
			// Gives the image a 16:9 height based on the screen width less 30 pixels. Integer
			// division floors before the multiply, so a width of 1080 gives 1050 / 16 = 65, and 65
			// * 9 = 585.
			linearParams.height = (dm.widthPixels - 30) / 16 * 9;
			viewHolder.imgView.setLayoutParams(linearParams);

			viewHolder.commentTimeView = (MyTextView) convertView.findViewById(R.id.time);
			viewHolder.commentContentView = (MyTextView) convertView.findViewById(R.id.comment);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final CommentBean bean = list.get(position);
		String url = bean.getImg();
		// Visibility is set in both branches because a recycled row may still hold an earlier
		// item's state.
		if (url != null && !url.equals("")) {
			viewHolder.imgView.setVisibility(View.VISIBLE);// 当前内容存在图片时，显示，否则隐藏
			imageLoader.DisplayImage(url, viewHolder.imgView);
		} else {
			viewHolder.imgView.setVisibility(View.GONE);
		}

		long curTime = bean.getPub_time();
		bean.getUser_name();
		SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd");
		// pub_time is taken as seconds and scaled to milliseconds. It is then formatted in the
		// device's default time zone as four-digit year, two-digit month and two-digit day,
		// separated by dots.
		String dateStr = df.format(curTime * 1000);
		viewHolder.contentView.setText(bean.getContent());
		viewHolder.contentView.setTextSize(textSize);

		df = new SimpleDateFormat("dd.MM.yyyy");
		String comTimeStr = dateStr;
		comTimeStr.substring(0, 1);
		comTimeStr.substring(1, 2);
		// The time row shows the yyyy.MM.dd text built from pub_time.
		viewHolder.commentTimeView.setText(comTimeStr);

		// An ellipsis is always appended, and a null summary shows as "null…" because string
		// concatenation renders null that way.
		viewHolder.commentContentView.setText(bean.getZhaiyao() + "\u2026");
		viewHolder.commentContentView.setTextSize(textSize);
		viewHolder.commentContentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CommentMoreActivity.class);
				intent.putExtra(Constants.app_name, bean);
				intent.putExtra(Constants.TEXT_SIZE_EXTRA, textSize);
				context.startActivity(intent);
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
	 * Only the image cache is emptied. The list and its items stay as they are.
	 */
	public void clear() {
		imageLoader.clearCache();
	}

}
