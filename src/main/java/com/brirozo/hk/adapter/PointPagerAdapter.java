/*
 * Shows PointBean cards as pages of a ViewPager, with the same binding as the list adapter: a 16:9
 * image area loaded through a shared ImageLoader, day, month and year labels from the publish
 * time, flag-driven icons and taps reported to the ClickInterface with the page position.
 * instantiateItem builds a page, adds it to the pager and to mListViews, and destroyItem removes
 * it from both. The page view itself is the key object, which isViewFromObject relies on, and
 * getItemPosition answering POSITION_NONE makes each notifyDataSetChanged rebuild every page.
 */
package com.brirozo.hk.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brirozo.hk.R;
import com.brirozo.hk.bean.PointBean;
import com.brirozo.hk.interfaces.ClickInterface;
import com.brirozo.hk.tool.Constants;
import com.brirozo.hk.tool.asyncbymemory.ImageLoader;
import com.brirozo.hk.widget.MyTextView;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public class PointPagerAdapter extends PagerAdapter {
	private ArrayList<PointBean> list;
	private Context context;
	private int res;
	private DisplayMetrics dm;
	private ImageLoader imageLoader;
	private ClickInterface clickInterface;
	/**
	 * Pages currently attached to the pager, added in instantiateItem and removed again in
	 * destroyItem.
	 */
	private List<View> mListViews;
	private int textSize;
	public PointPagerAdapter(Context context,ArrayList<PointBean> list,int res,ClickInterface clickInterface) {
		this.context = context;
		this.list = list;
		this.res = res;
		this.clickInterface = clickInterface;
		imageLoader = new ImageLoader(context,R.drawable.default_icon,false);//传入一张默认图片，可以在ImageLoader根据需要改
		dm = context.getResources().getDisplayMetrics();
		mListViews = new ArrayList<View>();
	}
	/**
	 * The object here is the page view instantiateItem returned, so it can be removed from the
	 * pager and from mListViews directly.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		 ((ViewPager)container).removeView((View) object);
		 mListViews.remove(object);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object instantiateItem(View container, final int position) {
		textSize = Constants.SMALL_TEXT_SIZE;
		ViewHolder viewHolder;
		// Each page gets a view of its own, since the pager holds the current page and its
		// neighbours at once.
		View view = null;
		if(view == null){
			viewHolder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			// attachToRoot is false; the page joins the pager only through the addView call at the
			// end.
			view = inflater.inflate(res,null,false);
			//顶部图片背景
			viewHolder.topLay = (LinearLayout) view.findViewById(R.id.top_lay);
			// Here the cast needs top_lay's parent in this layout to be a RelativeLayout; the same
			// 16:9 integer math applies, e.g. a 720-pixel width gives 720/16 = 45, times 9 = 405
			// pixels.
			android.widget.RelativeLayout.LayoutParams layoutParams =(android.widget.RelativeLayout.LayoutParams) viewHolder.topLay.getLayoutParams();
			layoutParams.height = dm.widthPixels/16*9;
			viewHolder.topLay.setLayoutParams(layoutParams);
			//顶部图片
			viewHolder.topImageView = (ImageView) view.findViewById(R.id.point_top_img);
			//顶部时间-月
			viewHolder.monthView = (MyTextView) view.findViewById(R.id.month);
			//顶部时间-日
			viewHolder.dayView = (MyTextView) view.findViewById(R.id.day);
			//顶部时间-年
			viewHolder.yearView = (MyTextView) view.findViewById(R.id.year);
			//顶部内容
			viewHolder.contentView = (MyTextView) view.findViewById(R.id.point_content);
			
		
			//踩踩点数量
			viewHolder.goodNumView = (MyTextView) view.findViewById(R.id.good_num);;
			//踩
			viewHolder.goodView = (ImageView) view.findViewById(R.id.good);
			//转
			viewHolder.shareView = (ImageView) view.findViewById(R.id.share);
			//评
			viewHolder.collectView = (ImageView) view.findViewById(R.id.collect);
			view.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) view.getTag();
		}
		PointBean bean = list.get(position);
		
		//顶部图片url
		String url = bean.getImg();
		if(url!=null && !url.equals("")){
			imageLoader.DisplayImage(url, viewHolder.topImageView);
		}else{
			viewHolder.topImageView.setImageResource(R.drawable.default_icon);
		}
		// Seconds scaled to milliseconds; the space-split toGMTString parts give the day at index
		// 0, the month at 1 and the year at 2.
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
			// Flags must be non-null; good and share highlight on "1", collect on anything but
			// "0".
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
				// position is the page index captured when the page was built; since POSITION_NONE
				// rebuilds pages on each data change, the captured index matches the current list.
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
		// Index 0 in addView only sets child order; the pager places the page by the position it
		// records for the returned object.
		mListViews.add(view);
		((ViewPager) container).addView(view, 0);
		return view;
	}
	
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// An identity check is enough because instantiateItem returns the page view itself as its
		// key.
		return view == object;
	}

	/**
	 * startUpdate and finishUpdate need no work because pages are added and removed directly in
	 * instantiateItem and destroyItem.
	 */
	@Override
	public void finishUpdate(View container) {
		
	}

	/**
	 * The adapter keeps no state across recreation: saveState returns null and the Parcelable
	 * given here is ignored.
	 */
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {
		
	}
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
	/**
	 * Answering POSITION_NONE for every object makes the pager destroy and re-instantiate every
	 * page on a data change, re-inflating and rebinding each one.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE; //该函数返回值为POSITION_NONE，则每次通过notifyDataSetChanged()来更新界面 
	}

}
