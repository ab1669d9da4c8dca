/*
 * Turns vertical drags at the ends of the list into pull-to-refresh and pull-to-load. Dragging
 * down at the top grows an inner header view's height, and dragging up at the bottom grows the
 * footer's bottom padding. Releasing past a threshold calls the listener once and sets a flag that
 * keeps the header open, or the footer spinner on, until stopRefresh or stopLoadMore clears it.
 * Tapping the footer also starts a load.
 */
package wc.china.com.competitivecircle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import wc.china.com.competitivecircle.R;

/**
 * 下拉刷新、上拉加载更多的ListView。构造时加入自己的刷新头（位置0），
 * 界面再加的头部从位置1开始；底部的"查看更多"在setAdapter时加入。
 */
public class XListView extends ListView {

	/**
	 * Each callback runs on the touch or click that starts the action; the owner ends it with
	 * stopRefresh or stopLoadMore.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Finger travel is divided by this, so a 90 px drag stretches the header or footer by 50 px.
	 */
	private static final float OFFSET_RATIO = 1.8f; // 手指移动与拉伸距离之比

	private IXListViewListener mListViewListener;
	/**
	 * -1 means no earlier touch point is known; the next MOVE only records its position, so the
	 * stretch stays unchanged.
	 */
	private float mLastY = -1;

	// 刷新头：外层包着高度可变的head布局
	private LinearLayout mHeaderView;
	private View mHeaderContent;
	private TextView mHeaderTips;
	/**
	 * At density 2 this is 120 px: releasing above it starts a refresh, and the header then stays
	 * at 120 px until stopRefresh.
	 */
	private int mHeaderHeight; // 松开即刷新的高度，也是刷新时头的高度
	private boolean mPullRefreshing = false;
	private String mRefreshTime = "";

	// 加载更多的底部
	private View mFooterView;
	private View mFooterContent;
	private View mFooterProgress;
	private TextView mFooterHint;
	/**
	 * On release, bottom padding beyond this starts a load; at density 2 that is 100 px.
	 */
	private int mFooterPullHeight;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	private boolean mIsFooterReady = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		mHeaderHeight = (int) (60 * density);
		mFooterPullHeight = (int) (50 * density);
		LayoutInflater inflater = LayoutInflater.from(context);

		// 外层高度随内容，内层高度为0，下拉时加高
		mHeaderView = new LinearLayout(context);
		mHeaderView.setOrientation(LinearLayout.VERTICAL);
		mHeaderContent = inflater.inflate(R.layout.head, mHeaderView, false);
		// The inner layout starts at height 0, so the header takes no space until it is pulled;
		// pulling changes this LayoutParams height.
		mHeaderView.addView(mHeaderContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		mHeaderTips = (TextView) mHeaderContent.findViewById(R.id.head_tipsTextView);
		setHeaderTips("下拉刷新");
		// Added as not selectable, so it never acts as a clickable list item.
		addHeaderView(mHeaderView, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the same path as a pull past the threshold, so the enabled and
				// already-loading checks apply to taps too.
				startLoadMore();
			}
		});
		mFooterContent.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加一次，且在设置适配器之前
		if (!mIsFooterReady) {
			// The flag keeps the footer from being added twice when setAdapter is called again.
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * 显示或隐藏"查看更多"
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(mPullLoading ? "正在加载..." : "查看更多");
		} else {
			// Clearing the loading flag here means a later stopLoadMore does nothing.
			mPullLoading = false;
			setFooterPull(0);
			mFooterContent.setVisibility(View.GONE);
		}
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			// Without this call after onRefresh, the header stays open at mHeaderHeight.
			setHeaderHeight(0);
			setHeaderTips("下拉刷新");
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			// This also hides the spinner, since setFooterState reads the now-cleared flag.
			setFooterState("查看更多");
		}
	}

	/**
	 * 上次刷新时间，跟在头部提示文字后面
	 */
	public void setRefreshTime(String time) {
		mRefreshTime = time == null ? "" : time;
		setHeaderTips(mPullRefreshing ? "正在刷新..." : "下拉刷新");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			// deltaY is positive for a downward drag. An upward drag of 36 px gives −20, which
			// grows the footer padding by 20 px in the branch below.
			float deltaY = (ev.getRawY() - mLastY) / OFFSET_RATIO;
			mLastY = ev.getRawY();
			// Position 0 is the refresh header itself, so this runs only while it is on screen; an
			// open header follows upward drags too until it closes.
			if (getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉
				setHeaderHeight((int) (getHeaderHeight() + deltaY));
				if (!mPullRefreshing) {
					setHeaderTips(getHeaderHeight() > mHeaderHeight ? "松开刷新数据" : "下拉刷新");
				}
				// Keeps the list scrolled to the top while the header grows.
				setSelection(0);
			} else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
					&& (mFooterContent.getPaddingBottom() > 0 || deltaY < 0)) {
				// 在底部上拉
				setFooterPull((int) (mFooterContent.getPaddingBottom() - deltaY));
				setFooterState(mFooterContent.getPaddingBottom() > mFooterPullHeight ? "松开载入更多" : "查看更多");
			}
			break;
		default: // ACTION_UP、ACTION_CANCEL
			// Also runs on CANCEL, so the next gesture starts with no stale touch point.
			mLastY = -1;
			if (getHeaderHeight() > 0) {
				// A refresh starts only once per pull; releasing again while refreshing just snaps
				// the header back to mHeaderHeight.
				if (!mPullRefreshing && getHeaderHeight() > mHeaderHeight) {
					mPullRefreshing = true;
					setHeaderTips("正在刷新...");
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				// 刷新中停在刷新高度，否则收起
				setHeaderHeight(mPullRefreshing ? mHeaderHeight : 0);
			}
			if (mFooterContent.getPaddingBottom() > 0) {
				// Read before setFooterPull(0) resets the padding this decision depends on.
				boolean load = mFooterContent.getPaddingBottom() > mFooterPullHeight;
				setFooterPull(0);
				if (load) {
					startLoadMore();
				} else if (!mPullLoading) {
					// While a load is running, the footer keeps the text that startLoadMore set.
					setFooterState("查看更多");
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		// Blocks overlapping loads, whether they come from taps or from pulls.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		// The flag is set before setFooterState so that the spinner shows.
		mPullLoading = true;
		setFooterState("正在加载...");
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private int getHeaderHeight() {
		return ((LinearLayout.LayoutParams) mHeaderContent.getLayoutParams()).height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		// Clamped at 0 because an upward drag can push the computed height below zero.
		lp.height = Math.max(height, 0);
		mHeaderContent.setLayoutParams(lp);
	}

	private void setHeaderTips(String tips) {
		// With a refresh time set, the tip gains a second line holding that time; an empty time
		// shows the tip alone.
		mHeaderTips.setText(mRefreshTime.length() > 0 ? tips + "\n最后更新：" + mRefreshTime : tips);
	}

	private void setFooterPull(int height) {
		mFooterContent.setPadding(0, 0, 0, Math.max(height, 0));
	}

	private void setFooterState(String hint) {
		mFooterHint.setText(hint);
		// The spinner follows mPullLoading, so set the flag before changing the hint.
		mFooterProgress.setVisibility(mPullLoading ? View.VISIBLE : View.GONE);
	}
}
