/*
 * Gives every screen a shared base: it caches the application object in onCreate, keeps at most
 * one progress dialog, wires the title bar's back arrow, shows short toasts and loads images over
 * HTTP into an ImageView. Subclasses must call super.onCreate before using app, and must call
 * setHeaderTitle only after setContentView.
 */
package wc.china.com.competitivecircle.baseActivity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.BinaryHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import wc.china.com.competitivecircle.R;
import wc.china.com.competitivecircle.baseClasses.SharedService;
import wc.china.com.competitivecircle.networkService.HttpClientUtils;

/**
 * 所有页面的基类：进度框、标题栏、提示和图片加载
 */
public class BaseActivity extends Activity implements View.OnClickListener {
	public BaseApplication app;
	public SharedService sharedService;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the running Application to be a BaseApplication; otherwise onCreate
		// throws ClassCastException.
		app = (BaseApplication) getApplication();
	}

	/** 显示进度框，同时只有一个 */
	public void showDialog(String msg) {
		// The dialog is created lazily and reused, so calling showDialog again while it is up only
		// replaces the message.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage(msg);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	public void dissmissDialog() {
		// Does nothing if showDialog was never called or the dialog is already closed.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/** 设置标题栏的标题，显示返回键 */
	public void setHeaderTitle(final Activity activity, String title) {
		// Both views must exist in the activity's current layout; before setContentView they are
		// null and setText throws.
		TextView titleView = (TextView) activity.findViewById(R.id.include_title);
		ImageView img_back = (ImageView) activity.findViewById(R.id.img_back);
		titleView.setText(title);
		img_back.setVisibility(View.VISIBLE);
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}

	public void toast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** 下载图片并显示 */
	public void createImg(String url, final ImageView img) {
		HttpClientUtils.getImg(url, new BinaryHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				Bitmap b = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				img.setImageBitmap(b);
			}

			// A failed download leaves the ImageView as it was.
			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
			}
		});
	}

	/**
	 * Left empty so subclasses can override it and pass this activity as the listener of their own
	 * views.
	 */
	@Override
	public void onClick(View v) {
	}
}
