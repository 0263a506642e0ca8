/*
 * Tracks the raw finger Y in onTouchEvent. Downward drags at the top become header padding, and
 * upward drags at the bottom build up mPullUp. On release, either one may start a refresh or a
 * load. The header and footer are ordinary list header and footer views, drawn by setHeaderState
 * and setFooterState. The owner must call stopRefresh or stopLoadMore when its work ends, or the
 * list stays in the loading state.
 */
package com.brirozo.hk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brirozo.hk.R;

/**
 * A ListView with pull-to-refresh and load more. Dragging down from the top past the header's
 * height and releasing calls onRefresh; tapping the footer, or pulling up at the bottom and
 * releasing, calls onLoadMore (only while pull-load is enabled).
 */
public class XListView extends ListView {

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	/**
	 * The header and the footer share these states: normal, ready to release, and loading.
	 */
	private static final int STATE_LOADING = 2;
	/** The header follows the finger at this fraction of the drag. */
	private static final float OFFSET_RATIO = 1.8f;
	/** Pulled up this far (px) at the bottom, a release loads more. */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	/**
	 * -1 means no previous Y is known.
	 */
	private float mLastY = -1;
	/**
	 * Upward drag in px gathered at the bottom since the last release.
	 */
	private float mPullUp;

	private View mHeaderView;
	private View mHeaderArrow;
	private View mHeaderProgressBar;
	private TextView mHeaderHintView;
	private TextView mHeaderTimeView;
	private int mHeaderHeight;
	private int mHeaderVisible;
	/**
	 * Matches no state, so the constructor's first setHeaderState call is not skipped.
	 */
	private int mHeaderState = -1;

	private View mFooterContent;
	private View mFooterProgressBar;
	private TextView mFooterHintView;

	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	private IXListViewListener mListener;

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);

		// 头部：平时收起（负的上边距），下拉时露出
		mHeaderView = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderArrow = mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgressBar = mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHintView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTimeView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		// Measured with unspecified specs before any layout, to learn the header's natural height.
		mHeaderView.measure(0, 0);
		mHeaderHeight = mHeaderView.getMeasuredHeight();
		setHeaderState(STATE_NORMAL);
		setHeaderVisible(0);
		// Passing false makes the header row unselectable.
		addHeaderView(mHeaderView, null, false);

		// 底部：点击加载更多
		View footer = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterProgressBar = footer.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHintView = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mEnablePullLoad && !mPullLoading) {
					startLoadMore();
				}
			}
		});
		addFooterView(footer, null, false);
		// Pull-load starts off, which hides the footer content.
		setPullLoadEnable(false);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	/** Off hides the footer. */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Also drops any load in progress, so a later tap can start another one.
		mPullLoading = false;
		setFooterState(STATE_NORMAL);
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/** true starts a refresh at once, as a pull would. */
	public void setRefreshAuto(boolean auto) {
		if (auto) {
			// Calls onRefresh right away, so the listener must be set before this is called.
			startRefresh();
		}
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/** The "last updated" time under the header's hint. */
	public void setRefreshTime(String time) {
		mHeaderTimeView.setText(time);
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			setHeaderVisible(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	private void startRefresh() {
		mPullRefreshing = true;
		setHeaderState(STATE_LOADING);
		// The header stays fully shown while loading.
		setHeaderVisible(mHeaderHeight);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private void setHeaderVisible(int height) {
		mHeaderVisible = height;
		// Top padding is the visible height minus the natural height. With a 60 px header, 0 gives
		// -60 (hidden), 60 gives 0, and 90 gives 30 px of extra space.
		mHeaderView.setPadding(0, height - mHeaderHeight, 0, 0);
	}

	private void setHeaderState(int state) {
		if (state == mHeaderState) {
			return;
		}
		mHeaderState = state;
		mHeaderArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		// The arrow turns over when a release would start a refresh.
		mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
		mHeaderProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		mHeaderHintView.setText(state == STATE_READY ? R.string.xlistview_header_hint_ready
				: state == STATE_LOADING ? R.string.xlistview_header_hint_loading
				: R.string.xlistview_header_hint_normal);
	}

	private void setFooterState(int state) {
		mFooterProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		mFooterHintView.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mFooterHintView.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A row may have taken the DOWN, so the first event seen here can be a MOVE.
		if (mLastY == -1) {
			// Seeds the starting Y, so a first MOVE gives a delta of zero.
			mLastY = ev.getRawY();
		}
		// The action is not masked, so secondary-pointer events take the default branch and end
		// the gesture as a release would.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive while the finger moves down.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header grows by a fraction of the drag: a 90 px drag shows 50 px, since 90 / 1.8
			// = 50, and the header never goes below 0.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (mHeaderVisible > 0 || deltaY > 0)) {
				// 下拉：头部随手指露出，超过头部高度即可松开刷新
				setHeaderVisible(Math.max(0, mHeaderVisible + (int) (deltaY / OFFSET_RATIO)));
				setHeaderState(mHeaderVisible > mHeaderHeight ? STATE_READY : STATE_NORMAL);
				// Keeps the list pinned to the top while the header grows.
				setSelection(0);
			} else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1) {
				// 上拉：到底后继续上拉
				mPullUp = Math.max(0, mPullUp - deltaY);
				// The count includes the header and footer rows, so the last position means the
				// footer is on screen. Upward moves have a negative delta, so three moves of -20
				// add up to 60, past the 50 px mark.
				setFooterState(mPullUp > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
			}
			break;
		// UP, CANCEL and any other action that is not a move end the drag.
		default:
			mLastY = -1;
			if (mHeaderVisible > 0 && !mPullRefreshing) {
				// Released past full height, the header starts a refresh; otherwise it snaps shut.
				if (mHeaderVisible > mHeaderHeight) {
					startRefresh();
				} else {
					setHeaderVisible(0);
				}
			}
			if (mPullUp > PULL_LOAD_MORE_DELTA && mEnablePullLoad && !mPullLoading) {
				startLoadMore();
			}
			mPullUp = 0;
			break;
		}
		// The list always gets the event too, so normal scrolling goes on.
		return super.onTouchEvent(ev);
	}
}
