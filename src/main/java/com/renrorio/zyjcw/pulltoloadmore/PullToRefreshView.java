/*
 * Turns a vertical LinearLayout that holds an AdapterView into a pull-up-to-load container, with a
 * footer TextView it creates itself and keeps last. Every touch goes through track, which starts a
 * pull once the first AdapterView child is at its end and the finger has risen past the touch
 * slop. From then on onInterceptTouchEvent takes the gesture, and onTouchEvent updates the footer;
 * a long enough release enters the refreshing state and calls the listener. Refreshing blocks new
 * pulls until onFooterRefreshComplete.
 */
package com.renrorio.zyjcw.pulltoloadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 包住GridView等列表的竖直LinearLayout：列表到底后继续上拉，松手时上拉超过 PULL_HEIGHT
 * 就回调 onFooterRefresh(this)，底部显示"正在加载…"，直到 onFooterRefreshComplete()。
 */
public class PullToRefreshView extends LinearLayout {

	/** 上拉加载更多回调 */
	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	/** 松手加载所需的上拉距离（px） */
	private static final int PULL_HEIGHT = 50;

	private OnFooterRefreshListener mListener;
	private TextView mFooter;
	private int mTouchSlop;
	/**
	 * NaN means no gesture start is known; UP and CANCEL reset it.
	 */
	private float mDownY = Float.NaN;
	private boolean mPulling;
	private boolean mRefreshing;

	public PullToRefreshView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mFooter = new TextView(context);
		mFooter.setGravity(Gravity.CENTER);
		mFooter.setPadding(0, 15, 0, 15);
		mFooter.setText("上拉加载更多");
		mFooter.setVisibility(View.GONE);
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// 之后加入的内容都放在底部提示之前
		if (index < 0 && mFooter != null && child != mFooter) {
			// Appended children (index -1, as when a layout is inflated) take the footer's index,
			// which pushes the footer down. With only the footer at 0, a list goes to 0 and the
			// footer moves to 1.
			index = indexOfChild(mFooter);
		}
		super.addView(child, index, params);
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mListener = listener;
	}

	/** 加载结束，恢复底部 */
	public void onFooterRefreshComplete() {
		mRefreshing = false;
		mPulling = false;
		mFooter.setText("上拉加载更多");
		mFooter.setVisibility(View.GONE);
	}

	/**
	 * 记下按下（或没收到DOWN时第一次移动）的位置；列表到底后上拉超过 touch slop 就开始上拉。
	 * 
	 * @return 是否正在上拉
	 */
	private boolean track(MotionEvent ev) {
		float y = ev.getRawY();
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = y;
			mPulling = false;
			return false;
		}
		if (Float.isNaN(mDownY)) {
			mDownY = y;
		}
		// Distance is counted from the DOWN point and grows as the finger moves up. Example: down
		// at 500 with a slop of 8, the pull starts at y 491 if the list is at its end.
		if (!mRefreshing && !mPulling && mDownY - y > mTouchSlop && isAtEnd()) {
			startPull();
		}
		return mPulling;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 列表到底后向上拉：由自己接管
		int action = ev.getActionMasked();
		// DOWN always returns false here, so children still get the press. Once a MOVE starts a
		// pull, the gesture is taken and later events come to onTouchEvent.
		return (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)
				&& track(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float y = ev.getRawY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (track(ev)) {
				mFooter.setText(mDownY - y >= PULL_HEIGHT ? "松开加载" : "上拉加载更多");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only an UP that ends a started pull loads; a CANCEL never does. The rise is again
			// measured from the DOWN point: down at 500 and up at 440 gives 60, which is at least
			// PULL_HEIGHT.
			boolean release = mPulling && !mRefreshing
					&& ev.getActionMasked() == MotionEvent.ACTION_UP
					&& !Float.isNaN(mDownY) && mDownY - y >= PULL_HEIGHT;
			mPulling = false;
			mDownY = Float.NaN;
			if (release) {
				mRefreshing = true;
				mFooter.setText("正在加载…");
				if (mListener != null) {
					mListener.onFooterRefresh(this);
				}
			} else if (!mRefreshing) {
				mFooter.setVisibility(View.GONE);
			}
			break;
		}
		// Returning true keeps the rest of the gesture coming here once a DOWN reaches this view.
		return true;
	}

	private void startPull() {
		mPulling = true;
		mFooter.setText("上拉加载更多");
		mFooter.setVisibility(View.VISIBLE);
	}

	/** 列表是否已到底（没有数据、还没布局也算） */
	private boolean isAtEnd() {
		AdapterView<?> list = findAdapterView();
		if (list == null) {
			return true;
		}
		Adapter adapter = list.getAdapter();
		if (adapter == null || adapter.getCount() == 0) {
			return true;
		}
		if (list.getChildCount() == 0) {
			return true; // 还没布局，没有可滚的内容
		}
		// Only the first AdapterView child counts, and it is at its end only when the last adapter
		// item is visible.
		if (list.getLastVisiblePosition() < adapter.getCount() - 1) {
			return false;
		}
		View last = list.getChildAt(list.getChildCount() - 1);
		// The last child must also end inside the bottom padding: a height of 800, no padding and
		// a bottom at 820 is not yet the end.
		return last == null
				|| last.getBottom() <= list.getHeight() - list.getPaddingBottom();
	}

	private AdapterView<?> findAdapterView() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AdapterView) {
				return (AdapterView<?>) getChildAt(i);
			}
		}
		return null;
	}
}
