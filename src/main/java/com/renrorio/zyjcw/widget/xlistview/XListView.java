/*
 * Adds pull-down refresh and load-more to a ListView, using a header row and a footer row that it
 * creates itself. The touch methods track the finger. Pulling down while row 0 is showing grows
 * the header's inner layout, and lifting past REFRESH_HEIGHT enters refreshing and calls
 * onRefresh. Load-more starts from a footer click, or from onScrollStateChanged after an upward
 * swipe, through startLoadMore. Each state lasts until stopRefresh or stopLoadMore, and a running
 * refresh also blocks load-more.
 */
package com.renrorio.zyjcw.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、加载更多的ListView。
 * 头部（第0行）平时高度为0，在顶部下拉时变高，松手时超过 REFRESH_HEIGHT 就回调 onRefresh，
 * 并停在 REFRESH_HEIGHT 直到 stopRefresh()。
 * 底部（最后一行）是"查看更多"：点击它，或向上滑到最后一行停下，回调 onLoadMore，直到 stopLoadMore()。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** 刷新、加载更多回调 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** 下拉阻尼：手指移动距离 / 头部增高 */
	private static final float OFFSET_RADIO = 1.8f;
	/** 松手刷新所需的头部高度（px） */
	private static final int REFRESH_HEIGHT = 60;

	private IXListViewListener mListener;

	private LinearLayout mHeaderContent; // 头部内层，高度即下拉距离
	private TextView mHintText;
	private TextView mTimeText;
	private LinearLayout mFooter;
	private TextView mFooterText;

	/**
	 * NaN means no gesture start is known. UP and CANCEL reset it, so a MOVE that arrives without
	 * a DOWN becomes its own start.
	 */
	private float mLastY = Float.NaN;
	private float mHeaderPull; // 头部当前高度
	private boolean mMovedUp; // 本次手势是否向上滑过
	private boolean mRefreshing;
	private boolean mEnableLoad;
	private boolean mLoading;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setOverScrollMode(OVER_SCROLL_NEVER);
		// 头部：外层随内容，内层高度即下拉距离（ListView把高度0当作自适应，所以套一层）
		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setOrientation(LinearLayout.VERTICAL);
		mHeaderContent.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		mHeaderContent.setPadding(0, 0, 0, 8);
		mHintText = new TextView(context);
		mHintText.setText("下拉刷新");
		mTimeText = new TextView(context);
		mTimeText.setTextSize(12);
		mTimeText.setVisibility(View.GONE);
		mHeaderContent.addView(mHintText);
		mHeaderContent.addView(mTimeText);
		LinearLayout header = new LinearLayout(context);
		// 至少1px高：列表在顶部时第0行总算可见，加载更多后仍能下拉
		header.setMinimumHeight(1);
		header.addView(mHeaderContent, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);
		// 底部：查看更多
		mFooter = new LinearLayout(context);
		mFooter.setGravity(Gravity.CENTER);
		mFooterText = new TextView(context);
		mFooterText.setText("查看更多");
		mFooterText.setGravity(Gravity.CENTER);
		mFooterText.setPadding(0, 20, 0, 20);
		mFooter.addView(mFooterText, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(mFooter, null, false);
		// Load-more starts disabled; the footer row stays in the list with its text hidden.
		setPullLoadEnable(false);
		// AbsListView holds one scroll listener, so a later setOnScrollListener call would replace
		// this one and end scroll-triggered loading.
		super.setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/** 是否允许加载更多；关闭时底部收起且不响应 */
	public void setPullLoadEnable(boolean enable) {
		mEnableLoad = enable;
		mFooterText.setVisibility(enable ? View.VISIBLE : View.GONE);
		mFooter.setClickable(enable);
		if (!enable) {
			// Disabling also drops any running load, so a later enable starts clean.
			stopLoadMore();
		}
	}

	public void stopRefresh() {
		mRefreshing = false;
		mHintText.setText("下拉刷新");
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterText.setText("查看更多");
	}

	public void setRefreshTime(String time) {
		mTimeText.setText("上次更新：" + time);
		mTimeText.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 按下可能落在子项上，这里也记下起点和方向
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mLastY = ev.getRawY();
			mMovedUp = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE
				&& ev.getRawY() < mLastY) {
			mMovedUp = true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float y = ev.getRawY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = y;
			mMovedUp = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Float.isNaN(mLastY)) {
				mLastY = y; // 没收到DOWN，以第一次MOVE为起点
			}
			// dy is measured from the previous event, not from the DOWN, so the header follows
			// each step.
			float dy = y - mLastY;
			mLastY = y;
			if (dy < 0) {
				mMovedUp = true;
			}
			// The header moves only while row 0 is on screen. Once it has height, upward moves
			// shrink it back. While refreshing, the hint text is left alone.
			if (getFirstVisiblePosition() == 0 && (mHeaderPull > 0 || dy > 0)) {
				// Example: from 0, a single 108 px downward move gives 108 / 1.8 = 60. That still
				// shows 下拉刷新, because the test is strictly above 60. Two more px make it about
				// 61.1 and show 松开刷新.
				setHeaderHeight(mHeaderPull + dy / OFFSET_RADIO);
				if (!mRefreshing) {
					mHintText.setText(mHeaderPull > REFRESH_HEIGHT ? "松开刷新" : "下拉刷新");
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = Float.NaN;
			// A release past 60 settles the header at REFRESH_HEIGHT, where it stays. A pull made
			// during a refresh also returns to 60, and any other release returns to 0.
			if (!mRefreshing && mHeaderPull > REFRESH_HEIGHT) {
				mRefreshing = true;
				mHintText.setText("正在刷新…");
				setHeaderHeight(REFRESH_HEIGHT);
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else {
				setHeaderHeight(mRefreshing ? REFRESH_HEIGHT : 0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 向上滑动停下时，最后一行可见就加载更多
		if (scrollState == SCROLL_STATE_IDLE && mMovedUp
				&& getLastVisiblePosition() >= getCount() - 1) {
			// getCount includes the header and footer, so the footer row itself must be on screen.
			// mMovedUp keeps a downward-only gesture from loading, for example on a list short
			// enough that the footer is always visible.
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	private void startLoadMore() {
		// Load-more needs all of these: it is enabled, no load is running, no refresh is running,
		// a listener is set, and there is at least one data row.
		if (!mEnableLoad || mLoading || mRefreshing || mListener == null
				|| dataCount() == 0) {
			return;
		}
		mLoading = true;
		mFooterText.setText("正在加载…");
		mListener.onLoadMore();
	}

	/** 除去头尾的数据行数 */
	private int dataCount() {
		ListAdapter adapter = getAdapter();
		if (adapter == null) {
			return 0;
		}
		// getAdapter returns the wrapper, which also counts the header and footer rows: 10 data
		// rows give 12 - 1 - 1 = 10.
		return adapter.getCount() - getHeaderViewsCount() - getFooterViewsCount();
	}

	private void setHeaderHeight(float height) {
		// Clamped at 0 so upward moves cannot give a negative height. The float is kept for smooth
		// damping, while the layout takes an int.
		mHeaderPull = Math.max(0, height);
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		lp.height = (int) mHeaderPull;
		mHeaderContent.setLayoutParams(lp);
	}
}
