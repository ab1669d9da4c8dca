/*
 * Response handler tied to an activity, which the casts require to be a BaseActivity. onSuccess
 * reads the server envelope's "Code" and "Message", dismisses the activity's dialog and routes by
 * Code. Code 0 calls onJsonOk, 10 toasts Message and opens LogonActivity, and 20, -1 and 40 only
 * toast Message; other codes do nothing. A missing field is rerouted as failure 50, and transport
 * failures with status 0 or 40 show the netquestion string.
 */
package wc.china.com.competitivecircle.networkService;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

import wc.china.com.competitivecircle.LogonActivity;
import wc.china.com.competitivecircle.R;
import wc.china.com.competitivecircle.baseActivity.BaseActivity;

/**
 * @描述 自定义请求返回
 */
public class MyJSONObjectResponseHandler extends JsonHttpResponseHandler {
	/**
	 * Used as the toast context, as the starter for LogonActivity and, through a cast, as the
	 * BaseActivity whose dialog is dismissed.
	 */
	private  Activity parent=null;
	public MyJSONObjectResponseHandler(Activity act){
		parent=act;
	}

	/**
	 * Runs only for Code 0. onSuccess has already dismissed the dialog, so an override that skips
	 * this body still leaves the dialog closed.
	 */
	public void onJsonOk(JSONObject response)throws JSONException{
		((BaseActivity)parent).dissmissDialog();
	}

	public void onJsonFail(Throwable throwable){
		((BaseActivity)parent).dissmissDialog();
		Toast.makeText(parent,"json解析异常",Toast.LENGTH_SHORT).show();
		Log.e("net error", "error", throwable);
	}

	@Override
	public   void  onSuccess(int statusCode, Header[] headers, JSONObject response){
		try {
			Log.e("System.out.println",response.toString());
			// Code is read before the dialog is dismissed. For {"Message":"x"} with no Code,
			// getInt throws, and the catch path dismisses the dialog through onFailure(50).
			final int serCode =response.getInt("Code");
			((BaseActivity)parent).dissmissDialog();
			// Message is required even when Code is 0. If it is absent, getString throws and
			// onJsonOk never runs.
			final String msg = response.getString("Message");
			switch (serCode){
				case 0: //Code==0服务器端交互数据成功
					this.onJsonOk(response);
					break;
				case 10:
						/*未登录*/
					Toast.makeText(parent, msg, Toast.LENGTH_SHORT).show();
					// No flags are set, so the current activity stays on the back stack beneath
					// the login screen.
					Intent intent = new Intent();
					intent.setClass(parent, LogonActivity.class);
					parent.startActivity(intent);
					break;
				case 20:
						/*其他错误*/
					Toast.makeText(parent, msg, Toast.LENGTH_SHORT).show();
					break;
				case -1:
						/*弹出错误信息*/
					Toast.makeText(parent, msg, Toast.LENGTH_SHORT).show();
					break;
				case 40:
					Toast.makeText(parent, msg, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// 50 is not an HTTP status. It is chosen to hit the log-only branch of onFailure, so
			// parse errors show no toast.
			onFailure(50,null,"json解析异常",null);
		}

	}

	// 连不上服务器（没有响应体）时库调用的是这个重载，转给下面的处理
	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse) {
		// String.valueOf turns a null errorResponse into the text "null" before it reaches the
		// String overload.
		onFailure(statusCode, headers, String.valueOf(errorResponse), error);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
						  String responseString, Throwable error) {
		System.out.println(responseString);
		Log.v("error",responseString);
		((BaseActivity)parent).dissmissDialog();
		switch (statusCode){
			case 50:
				Log.e("elliottl","json解析异常");
				break;
			case 0: // 连不上服务器或超时，没有应答
			// 40 is the status HttpClientUtils passes for its offline short-circuit.
			case 40:
				Toast.makeText(parent, R.string.netquestion, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
		}
	}

}
