/*
 * Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh.library), written from the
 * app's calls: the served 2.1.1 apklib has no isShownHeader()/isShownFooter(). Dragging the list
 * down past its top shows the header, up past its bottom the footer; letting go far enough calls
 * onRefresh, and onRefreshComplete() hides them again.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds a list or grid from the subclass between a header and a footer label, both hidden until
 * pulled. In dispatchTouchEvent, a downward drag at the list's top picks the header, an upward one
 * at its bottom picks the footer, and 60 dp of travel marks the pull as far enough. Lifting then
 * sets refreshing and calls the listener, while a short pull or a cancel hides both labels. While
 * refreshing, no new pull starts until onRefreshComplete is called.
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

	public interface OnRefreshListener<V extends AbsListView> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** The labels of the header and footer, as the library's loading layout proxy sets them. */
	public class LoadingLayoutProxy {
		private String pullLabel = "拉动刷新";
		private String releaseLabel = "释放刷新";
		private String refreshingLabel = "正在加载";
		private String lastUpdatedLabel = "";

		public void setPullLabel(CharSequence label) {
			pullLabel = label.toString();
			showState();
		}

		public void setReleaseLabel(CharSequence label) {
			releaseLabel = label.toString();
			showState();
		}

		public void setRefreshingLabel(CharSequence label) {
			refreshingLabel = label.toString();
			showState();
		}

		public void setLastUpdatedLabel(CharSequence label) {
			lastUpdatedLabel = label == null ? "" : label.toString();
			showState();
		}
	}

	private final T refreshableView;
	private final TextView header;
	private final TextView footer;
	private final LoadingLayoutProxy proxy = new LoadingLayoutProxy();
	private final int pullDistance;
	private OnRefreshListener<T> listener;
	private TextView pulled;
	private boolean farEnough;
	private boolean refreshing;
	private float startY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		pullDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
		header = newLabel(context);
		footer = newLabel(context);
		refreshableView = createRefreshableView(context, attrs);
		refreshableView.setId(View.NO_ID);
		addView(header);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(footer);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	private static TextView newLabel(Context context) {
		TextView label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		label.setPadding(0, 16, 0, 16);
		label.setVisibility(GONE);
		return label;
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	public LoadingLayoutProxy getLoadingLayoutProxy() {
		return proxy;
	}

	public boolean isShownHeader() {
		return header.getVisibility() == VISIBLE;
	}

	public boolean isShownFooter() {
		return footer.getVisibility() == VISIBLE;
	}

	public void onRefreshComplete() {
		refreshing = false;
		pulled = null;
		header.setVisibility(GONE);
		footer.setVisibility(GONE);
	}

	private boolean atTop() {
		T v = refreshableView;
		return v.getChildCount() == 0
				|| (v.getFirstVisiblePosition() == 0 && v.getChildAt(0).getTop() >= v.getPaddingTop());
	}

	private boolean atBottom() {
		T v = refreshableView;
		int last = v.getChildCount() - 1;
		return last < 0 || (v.getLastVisiblePosition() == v.getCount() - 1
				&& v.getChildAt(last).getBottom() <= v.getHeight() - v.getPaddingBottom());
	}

	private void showState() {
		if (pulled == null) {
			return;
		}
		String state = refreshing ? proxy.refreshingLabel : farEnough ? proxy.releaseLabel : proxy.pullLabel;
		pulled.setText(proxy.lastUpdatedLabel.length() == 0 ? state : state + "\n" + proxy.lastUpdatedLabel);
		pulled.setVisibility(VISIBLE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (!refreshing) {
			float dy = ev.getY() - startY;
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				startY = ev.getY();
				pulled = null;
				break;
			case MotionEvent.ACTION_MOVE:
				if (pulled == null && dy > 0 && atTop()) {
					pulled = header;
				} else if (pulled == null && dy < 0 && atBottom()) {
					pulled = footer;
				}
				farEnough = (pulled == header ? dy : -dy) >= pullDistance;
				showState();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (pulled != null && farEnough && ev.getActionMasked() == MotionEvent.ACTION_UP) {
					refreshing = true;
					showState();
					if (listener != null) {
						listener.onRefresh(this);
					}
				} else {
					onRefreshComplete();
				}
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
