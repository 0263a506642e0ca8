/*
 * Feeds ShareList entries into a grid of share targets, each cell showing the entry's title and
 * image, with the cell at selectedPosition marked activated. Every getView inflates a fresh
 * adapter_share_main row from the hosting Activity and wraps it in a ShareAdapterCache, and
 * setSelection records the chosen position and redraws all cells.
 */
package com.brirozo.hk.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirozo.hk.R;
import com.brirozo.hk.view.ShareList;

import java.util.List;

public class ShareAdapter extends ArrayAdapter<ShareList> {
	public  ShareAdapter(Context context, List<ShareList> mainlist,GridView gridView){
		// Resource 0 is passed because getView inflates its own layout.
		super(context, 0, mainlist);
		this.context=context;
	}



  ShareAdapterCache viewCache;

  ViewGroup parent;
  View convertView;
  int selectedPosition=200;
  
  Context context;
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // getContext() must be an Activity, otherwise this cast throws ClassCastException.
    Activity activity = (Activity) getContext();
    View rowView=activity.getLayoutInflater().inflate(R.layout.adapter_share_main,null);
      //创建viewcache实例
      this.viewCache = new ShareAdapterCache(rowView);
      //绑定viewCache到rowView
      rowView.setTag(viewCache);
      ShareList share = getItem(position);

      TextView titleView = viewCache.getTitleView();
    titleView.setText(share.getTitle());
    
    ImageView imageView = viewCache.getImgView();
    imageView.setBackgroundResource(share.getImg());
    // Set on every call, so a new selection deactivates the old cell when notifyDataSetChanged
    // redraws it.
    viewCache.getRelativelayout().setActivated(position == selectedPosition);

    this.convertView=convertView;
    this.parent=parent;

    return rowView;
  }

  public void setSelection(int selection){
	  		this.selectedPosition=selection;
			notifyDataSetChanged();
  }
 
 

}
