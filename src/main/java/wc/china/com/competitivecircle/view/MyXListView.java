/*
 * Subclasses XListView without changes; its only constructor forwards context and XML attributes
 * unchanged.
 */
package wc.china.com.competitivecircle.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 我的订单、我的赛事用的下拉刷新列表，与XListView相同。
 */
public class MyXListView extends XListView {

	public MyXListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
