/*
 * Binds a caller-owned list of PointBean items into rows inflated from the res layout, reusing
 * rows through a ViewHolder kept in each row's tag. Each bind loads the top image through one
 * shared ImageLoader and splits the publish time into day, month and year labels. It picks plain
 * or highlighted icons from the bean's flag strings and sends taps on the three icons to the
 * ClickInterface with the row position. The list is read directly, so edits to it appear when rows
 * are rebound, and clear() empties the loader's cache.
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
import com.brirozo.hk.bean.PointBean;
import com.brirozo.hk.interfaces.ClickInterface;
import com.brirozo.hk.tool.Constants;
import com.brirozo.hk.tool.asyncbymemory.ImageLoader;
import com.brirozo.hk.widget.MyTextView;

import java.sql.Date;
import java.util.ArrayList;

public class PointListAdapter extends BaseAdapter{
	private ArrayList<PointBean> list;
	private Context context;
	/**
	 * Layout used for every new row; it must contain each id looked up in getView.
	 */
	private int res;
	private DisplayMetrics dm;
	private ImageLoader imageLoader;
	private ClickInterface clickInterface;
	/**
	 * Read again from Constants.SMALL_TEXT_SIZE at the start of every getView and applied to each
	 * text view of the row.
	 */
	private int textSize;
	/*
	 * res:标要使用的layout的ID
	 */
	public PointListAdapter(Context context,ArrayList<PointBean> list,int res,ClickInterface clickInterface) {
		this.context = context;
		this.list = list;
		this.res = res;
		this.clickInterface = clickInterface;
		imageLoader = new ImageLoader(context,R.drawable.default_icon,false);//传入一张默认图片，可以在ImageLoader根据需要改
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
		if(convertView==null){
			viewHolder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			// Inflated without a parent, so top_lay's layout params below come from its own parent
			// inside the layout.
			convertView = inflater.inflate(res,null);
			//顶部图片背景
			viewHolder.topLay = (LinearLayout) convertView.findViewById(R.id.top_lay);
			// The cast requires top_lay's parent in this layout to be a LinearLayout, otherwise a
			// ClassCastException is thrown.
			android.widget.LinearLayout.LayoutParams linearParams =(android.widget.LinearLayout.LayoutParams) viewHolder.topLay.getLayoutParams();
			// Makes the image area 16:9 against the screen width; the division runs first, so a
			// 1080-pixel width gives 1080/16 = 67, times 9 = 603 pixels.
			linearParams.height = dm.widthPixels/16*9;
			viewHolder.topLay.setLayoutParams(linearParams);
			//顶部图片
			viewHolder.topImageView = (ImageView) convertView.findViewById(R.id.point_top_img);
			//顶部时间-月
			viewHolder.monthView = (MyTextView) convertView.findViewById(R.id.month);
			//顶部时间-日
			viewHolder.dayView = (MyTextView) convertView.findViewById(R.id.day);
			//顶部时间-年
			viewHolder.yearView = (MyTextView) convertView.findViewById(R.id.year);
			//顶部内容
			viewHolder.contentView = (MyTextView) convertView.findViewById(R.id.point_content);
			
		
			//踩踩点数量
			viewHolder.goodNumView = (MyTextView) convertView.findViewById(R.id.good_num);;
			//踩
			viewHolder.goodView = (ImageView) convertView.findViewById(R.id.good);
			//转
			viewHolder.shareView = (ImageView) convertView.findViewById(R.id.share);
			//评
			viewHolder.collectView = (ImageView) convertView.findViewById(R.id.collect);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		PointBean bean = list.get(position);
		
		//顶部图片url
		String url = bean.getImg();
		// Setting the default explicitly for a null or empty url also replaces any image left on a
		// recycled row.
		if(url!=null && !url.equals("")){
			imageLoader.DisplayImage(url, viewHolder.topImageView);
		}else{
			viewHolder.topImageView.setImageResource(R.drawable.default_icon);
		}
		// getFabushijian is treated as seconds and scaled to the milliseconds Date expects;
		// toGMTString gives day, three-letter month, year, time and GMT separated by spaces, so
		// index 0 is the day, 1 the month and 2 the year, shown after a comma.
		Date date = new Date(bean.getFabushijian()*1000);
		String[] dateList = date.toGMTString().split(" ");
		if(dateList!=null){
			viewHolder.monthView.setText(dateList[1]);
			viewHolder.dayView.setText(dateList[0]);
			viewHolder.yearView.setText(","+dateList[2]);
			viewHolder.monthView.setTextSize(textSize);
			viewHolder.dayView.setTextSize(textSize);
			viewHolder.yearView.setTextSize(textSize);
		}
		//顶部内容
		viewHolder.contentView.setText(bean.getContent());
		viewHolder.contentView.setTextSize(textSize);
		//踩
		if(bean.getIsGood().equals("1")){ 
			// The flag getters must not return null since equals is called on them; good and share
			// highlight only on "1", while collect highlights on any value other than "0".
			viewHolder.goodView.setBackgroundResource(R.drawable.good_hover);
		}else{
			viewHolder.goodView.setBackgroundResource(R.drawable.good);
		}
		//转
		if(bean.getIsShare().equals("1")){
			viewHolder.shareView.setBackgroundResource(R.drawable.share_hover);
		}else{
			viewHolder.shareView.setBackgroundResource(R.drawable.share);
		}
		//评
		if(bean.getCollect().equals("0")){
			viewHolder.collectView.setBackgroundResource(R.drawable.comment);
		}else{
			viewHolder.collectView.setBackgroundResource(R.drawable.comment_hover);
		}
		//踩---事件
		viewHolder.goodView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is captured at bind time, and the listener is replaced on every bind so
				// a recycled row reports its current position rather than the one it was built
				// for.
				clickInterface.myClick(v,position);
			}
		});
		//转--事件
		viewHolder.shareView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickInterface.myClick(v,position);
			}
		});
		//评--事件
		viewHolder.collectView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickInterface.myClick(v,position);
			}
		});
		viewHolder.goodNumView.setText(bean.getGoodNum());
		viewHolder.goodNumView.setTextSize(textSize);
		return convertView;
	}
	
	/**
	 * Child views found once at inflation, so rebinding a recycled row skips findViewById.
	 */
	class ViewHolder{
		private LinearLayout topLay;
		private ImageView topImageView;
		private MyTextView monthView;
		private MyTextView dayView;
		private MyTextView yearView;
		private MyTextView contentView;
		private MyTextView goodNumView;
		private ImageView goodView;
		private ImageView shareView;
		private ImageView collectView;
		
	}
	//释放图片缓存方法
	public void clear(){
		imageLoader.clearCache();//清除缓存
	}

}
