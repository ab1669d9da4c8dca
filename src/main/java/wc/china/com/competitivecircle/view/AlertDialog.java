/*
 * Nests a Builder that only forwards its Context to the platform AlertDialog.Builder, so it
 * inherits all of that builder's behavior.
 */
package wc.china.com.competitivecircle.view;

import android.content.Context;

/**
 * 版本更新提示框。Builder沿用系统AlertDialog.Builder的标题、内容和按钮；
 * 只设了确定按钮时就只显示它。
 */
public class AlertDialog {

	public static class Builder extends android.app.AlertDialog.Builder {

		public Builder(Context context) {
			super(context);
		}
	}
}
