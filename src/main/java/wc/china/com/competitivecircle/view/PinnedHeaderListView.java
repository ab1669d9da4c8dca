/*
 * After the list draws its rows, it looks up the section of the topmost adapter row and asks the
 * adapter for that section's header view. It lays that view out to the list's inner width and
 * paints it over the top edge, shifted up when the next header comes close. Only a
 * SectionedBaseAdapter gets this; with any other adapter nothing extra is drawn.
 */
package wc.china.com.competitivecircle.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 配合SectionedBaseAdapter使用：顶部那一组的组头固定画在列表顶端，
 * 下一组的组头上来时把它顶上去。addHeaderView加的头部照常滚动。
 */
public class PinnedHeaderListView extends ListView {

	private SectionedBaseAdapter mAdapter;
	private View mPinnedHeader;

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mAdapter = adapter instanceof SectionedBaseAdapter ? (SectionedBaseAdapter) adapter : null;
		// Dropped so that a header view built by the previous adapter is not handed to the new one
		// as convertView.
		mPinnedHeader = null;
		super.setAdapter(adapter);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// 减去addHeaderView加的头部，得到适配器里的位置
		int position = getFirstVisiblePosition() - getHeaderViewsCount();
		// Nothing is pinned while the top row is one of the list's own header views (position
		// below 0) or lies past the adapter's rows.
		if (mAdapter == null || getChildCount() == 0 || position < 0 || position >= mAdapter.getCount()) {
			return;
		}
		int section = mAdapter.getSectionForPosition(position);
		// The same view is passed back as convertView each frame, so the adapter rebinds it
		// instead of inflating a new one.
		mPinnedHeader = mAdapter.getSectionHeaderView(section, mPinnedHeader, this);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// Width is fixed to the list's inner width, and height is left open so the header takes
		// its natural height.
		mPinnedHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = mPinnedHeader.getMeasuredHeight();
		mPinnedHeader.layout(0, 0, width, height);

		// 下一组的组头已进入顶部区域时往上推
		int offset = 0;
		for (int i = 1; i < getChildCount(); i++) {
			int p = position + i;
			if (p >= mAdapter.getCount()) {
				break;
			}
			if (mAdapter.isSectionHeader(p)) {
				// Child i is adapter position position + i, since children start at the first
				// visible position. With a header height of 40 and the next header's top at 25,
				// offset is -15 and the pinned header slides 15 px up.
				int top = getChildAt(i).getTop() - getPaddingTop();
				if (top < height) {
					offset = top - height;
				}
				break;
			}
		}
		canvas.save();
		// Padding is added back here because the header was laid out at 0,0.
		canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
		mPinnedHeader.draw(canvas);
		canvas.restore();
	}
}
