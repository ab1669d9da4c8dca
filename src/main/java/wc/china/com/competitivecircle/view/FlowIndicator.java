/*
 * Draws one dot per page in a row, centered inside the padding: the dot at the selected index is
 * white and the rest are grey. Radius and gap scale with screen density.
 */
package wc.china.com.competitivecircle.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 轮播图下方的小圆点，每页一个，当前页的点换色。
 */
public class FlowIndicator extends View {

	private int count = 0;
	private int seletion = 0;
	private float radius;
	private float space;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public FlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		// At density 2 the radius is 6 px and the gap is 16 px.
		radius = 3 * density;
		space = 8 * density;
	}

	public void setCount(int count) {
		this.count = count;
		// Width depends on count, so a new count needs a fresh layout as well as a redraw;
		// changing the selection only redraws.
		requestLayout();
		invalidate();
	}

	public void setSeletion(int index) {
		seletion = index;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// For 3 dots at density 2 this is 3·12 + 2·16 + 1 = 69 px plus padding. The extra pixel
		// covers float-to-int truncation, and zero dots still measure 1 px.
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(count - 1, 0) * space + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 圆点在可用区域内居中
		float dotsWidth = count * 2 * radius + Math.max(count - 1, 0) * space;
		// Starts at the first dot's center: half the unused width lies to the left, then one
		// radius more. An index outside 0..count-1 leaves all dots grey.
		float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - dotsWidth) / 2 + radius;
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == seletion ? Color.WHITE : Color.GRAY);
			canvas.drawCircle(x, y, radius, paint);
			x += 2 * radius + space;
		}
	}
}
