/*
 * Shows one CommentBean as a page: content, image, author with date, summary, and like, collect
 * and share buttons. newInstance puts the bean in a plain field, so after the system recreates the
 * fragment, the bean returns only through the Bundle written by onSaveInstanceState and read back
 * in onCreateView. Tapping the summary opens CommentMoreActivity with the bean. Tapping collect
 * toggles the collect column through ORMLite, as that activity does. Each onCreateView takes a
 * database helper, and onDestroyView releases it.
 */
package com.brirozo.hk.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.brirozo.hk.R;
import com.brirozo.hk.bean.CommentBean;
import com.brirozo.hk.tool.Constants;
import com.brirozo.hk.tool.DatabaseHelper;
import com.brirozo.hk.tool.asyncbymemory.ImageLoader;
import com.brirozo.hk.widget.MyTextView;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.text.SimpleDateFormat;

public class CommentPagerFragment extends Fragment {

	/**
	 * Bundle key under which the bean is saved and restored across recreation.
	 */
	private static final String KEY_COMMENT_BEAN = "CommentPagerFragment:CommentBean";
	private DisplayMetrics dm;
	private CommentBean commentBean;
	private MyTextView contentView;
	private ImageLoader imageLoader;
	private ImageView imgView;
	private MyTextView nameAndTimeView;
	private Context context;
	private int textSize;
	private MyTextView commentYearView, commentDayView, commentContentView;
	private ImageView goodView, collectView, shareView;
	private DatabaseHelper databaseHelper;
	private Dao<CommentBean, Integer> commentDao;

	public static CommentPagerFragment newInstance(CommentBean commentBean) {
		CommentPagerFragment commentPagerFragment = new CommentPagerFragment();
		commentPagerFragment.commentBean = commentBean;
		return commentPagerFragment;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// After recreation the field is empty, so the bean is restored here before any view reads
		// it.
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_COMMENT_BEAN)) {
			commentBean = (CommentBean) savedInstanceState.getSerializable(KEY_COMMENT_BEAN);
		}
		context = getActivity();
		View root = inflater.inflate(R.layout.comment_item, container, false);
		// Images load through ImageLoader, with default_icon as the placeholder.
		imageLoader = new ImageLoader(context, R.drawable.default_icon, false);
		dm = context.getResources().getDisplayMetrics();
		// A fixed size is used here. It is also sent to CommentMoreActivity, which takes its own
		// size from preferences instead.
		textSize = Constants.SMALL_TEXT_SIZE;
		contentView = (MyTextView) root.findViewById(R.id.article);
		imgView = (ImageView) root.findViewById(R.id.img);
		nameAndTimeView = (MyTextView) root.findViewById(R.id.time);
		commentYearView = (MyTextView) root.findViewById(R.id.year);
		commentDayView = (MyTextView) root.findViewById(R.id.day);
		commentContentView = (MyTextView) root.findViewById(R.id.comment);
		goodView = (ImageView) root.findViewById(R.id.good);
		shareView = (ImageView) root.findViewById(R.id.share);
		collectView = (ImageView) root.findViewById(R.id.collect);
		// Each view creation acquires the helper, and onDestroyView releases it.
		databaseHelper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
		try {
			commentDao = databaseHelper.getCommentDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		contentView.setText(commentBean.getContent());
		contentView.setTextSize(textSize);
		String url = commentBean.getImg();
		// A null or empty URL shows the default icon instead of loading anything.
		if (url != null && !url.equals("")) {
			imageLoader.DisplayImage(url, imgView);
		} else {
			imgView.setImageResource(R.drawable.default_icon);
		}

		long curTime = commentBean.getPub_time();
		String userName = commentBean.getUser_name();
		// pub_time is in seconds, so it is multiplied by 1000. It is formatted in the default time
		// zone; in GMT, 86400 gives "01/02".
		SimpleDateFormat df = new SimpleDateFormat("MM/dd");
		String dateStr = df.format(curTime * 1000);
		contentView.setText(commentBean.getContent());
		contentView.setTextSize(textSize);
		nameAndTimeView.setText(userName + " " + dateStr);
		nameAndTimeView.setTextSize(textSize);

		long comTime = commentBean.getPub_time();
		// The "dd.MM.yyyy" format fixes the positions: the first two characters are the day, and
		// everything from index 3 is month and year. For example, "02.01.1970" gives "02" and
		// "01.1970".
		SimpleDateFormat dfs = new SimpleDateFormat("dd.MM.yyyy");
		String comTimeStr = dfs.format(comTime * 1000);
		commentDayView.setText(comTimeStr.substring(0, 2));
		commentYearView.setText(comTimeStr.substring(3));
		commentYearView.setTextSize(textSize);
		commentContentView.setText(commentBean.getZhaiyao());
		commentContentView.setTextSize(textSize);
		// Starts CommentMoreActivity with the bean under Constants.app_name, where its getContent
		// looks for it.
		commentContentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CommentMoreActivity.class);
				intent.putExtra(Constants.app_name, commentBean);
				intent.putExtra(Constants.TEXT_SIZE_EXTRA, textSize);
				context.startActivity(intent);

			}
		});
		// isGood "1" means liked; any other value shows the plain icon.
		if (commentBean.getIsGood().equals("1")) {
			goodView.setBackgroundResource(R.drawable.good_hover);
		} else {
			goodView.setBackgroundResource(R.drawable.good);
		}
		if (commentBean.getCollect().equals("0")) {
			collectView.setBackgroundResource(R.drawable.comment);
		} else {
			collectView.setBackgroundResource(R.drawable.comment_hover);
		}

		goodView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		collectView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String currentTime = System.currentTimeMillis() + "";
				// Same toggle as in CommentMoreActivity, but this path checks no
				// COLLECTION_MAX_SIZE limit.
				if (commentBean.getCollect().equals("0")) {
					UpdateBuilder<CommentBean, Integer> updateBuilder = commentDao.updateBuilder();
					try {
						updateBuilder.updateColumnValue("collect", currentTime);
						updateBuilder.where().eq("id", commentBean.getId());
						updateBuilder.update();
						commentBean.setCollect(currentTime);
						collectView.setBackgroundResource(R.drawable.comment_hover);
						Toast.makeText(getActivity(), getString(R.string.shoucang_ok), Toast.LENGTH_SHORT).show();

					} catch (SQLException e) {
						e.printStackTrace();
					}

				} else {
					UpdateBuilder<CommentBean, Integer> updateBuilder = commentDao.updateBuilder();
					try {
						updateBuilder.updateColumnValue("collect", "0");
						updateBuilder.where().eq("id", commentBean.getId());
						updateBuilder.update();
					} catch (SQLException e) {
						e.printStackTrace();
					}
					collectView.setBackgroundResource(R.drawable.comment);
					commentBean.setCollect("0");
					Toast.makeText(getActivity(), getString(R.string.shoucang_cancel), Toast.LENGTH_SHORT).show();
				}
			}
		});

		shareView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 以评论内容作为摘要
				MyView.showShareAlert(getActivity(), commentBean.getPinglun(), commentBean.getImg(), commentBean.getShareUrl(), commentBean.getSource(),
						commentBean.getPinglun());

			}
		});

		return root;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the bean so that onCreateView can restore it after recreation.
		outState.putSerializable(KEY_COMMENT_BEAN, commentBean);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Balances the getHelper call in onCreateView.
		OpenHelperManager.releaseHelper();
	}
}
