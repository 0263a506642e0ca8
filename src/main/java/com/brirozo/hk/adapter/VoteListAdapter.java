/*
 * Binds a list of vote options to list-view rows: each row shows the option's text, its percentage
 * both as text and as a progress bar value, and a vote button whose clicks go to the given
 * ClickInterface with the row position. Rows are recycled through a ViewHolder stored in each
 * view's tag. An ImageLoader with a default icon is also built, and clear empties its cache.
 */
package com.brirozo.hk.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;

import com.brirozo.hk.R;
import com.brirozo.hk.bean.VoteOptionBean;
import com.brirozo.hk.interfaces.ClickInterface;
import com.brirozo.hk.tool.Constants;
import com.brirozo.hk.tool.asyncbymemory.ImageLoader;
import com.brirozo.hk.widget.MyTextView;

import java.util.ArrayList;

public class VoteListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<VoteOptionBean> list;
	private int res;
	private ClickInterface clickInterface;
	private DisplayMetrics dm;
	private int textSize;
	private ImageLoader imageLoader;
	/**
	 * The list is kept by reference, so changes the caller makes to it appear once the list view
	 * refreshes. res is the row layout and must contain the choice_title, vote_btn, percent and
	 * progressBar views that getView looks up.
	 */
	public VoteListAdapter(Context context, ArrayList<VoteOptionBean> list,
			int res, ClickInterface clickInterface) {
		this.context = context;
		this.list = list;
		this.res = res;
		this.clickInterface = clickInterface;
		imageLoader = new ImageLoader(context,
				R.drawable.default_icon, false);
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
		ViewHolder viewHolder = null;
		textSize = Constants.SMALL_TEXT_SIZE - 2;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(res, null);
			viewHolder.titleView = ((MyTextView) convertView
					.findViewById(R.id.choice_title));
			viewHolder.voteBtnView = ((MyTextView) convertView
					.findViewById(R.id.vote_btn));
			viewHolder.voteNumView = ((MyTextView) convertView
					.findViewById(R.id.percent));
			viewHolder.progress = (ProgressBar) convertView
					.findViewById(R.id.progressBar);
			// Keeping the holder in the tag lets recycled rows take the else branch and skip the
			// findViewById lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final VoteOptionBean bean = list.get(position);
		viewHolder.titleView.setText(bean.getValue());
		viewHolder.titleView.setTextSize(textSize);
		viewHolder.voteBtnView.setTextSize(textSize);
		// A new listener is set on every bind, so a recycled button reports the position of the
		// row it now shows, not the row it was first created for.
		viewHolder.voteBtnView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickInterface.myClick(v, position);
			}
		});
		viewHolder.voteBtnView
				.setTextSize(textSize);
		// A missing or empty percentage shows as 0% with an empty bar. Otherwise the text must be
		// a whole number: for example, "45" shows "45%" and sets the progress to 45.
		if(bean.getPer()==null||bean.getPer().equals("")){
			viewHolder.voteNumView.setText("0%");
			viewHolder.progress.setProgress(0);
		}else{
			viewHolder.voteNumView.setText(bean.getPer()+"%");
			viewHolder.progress.setProgress(Integer.valueOf(bean.getPer()));
		}
		return convertView;
	}

	class ViewHolder {
		private MyTextView titleView;
		private MyTextView voteNumView;
		private MyTextView voteBtnView;
		private ProgressBar progress;
	}
	
	/**
	 * Empties the image loader's cache and leaves the adapter's option list as it is.
	 */
	public void clear(){
		imageLoader.clearCache();
	}
}
