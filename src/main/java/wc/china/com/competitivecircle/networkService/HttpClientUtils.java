/*
 * Static wrapper around one shared AsyncHttpClient whose 15-second timeout is set in the static
 * initializer. get and post prepend BASE_URL, and postZhifu prepends BASE_PAYCENTER_URL. All three
 * first check connectivity: when offline they toast, call the handler's onFailure with status 40
 * and return without sending. getImg and httpRequestPost take a complete URL and go straight to
 * the client with no connectivity check.
 */
package wc.china.com.competitivecircle.networkService;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.HttpEntity;

public class HttpClientUtils {
	/**
	 * 域名网址
	 */
	public static final String BASE_PAYCENTER_URL = "http://app.example/PayCenter/";   //支付中心的域名

	public static final String TYPE = "application/json";
	public static final String BASE_URL = "http://app.example/CE.Api/";
	public static final String ALIPAY_NOTIFY_ZHIFUBAO = "http://app.example/PayCenter/PayPage/Pay/AliPayMobilePayNotify";//支付宝
	public static final String MATCH_INTRO_URL = "http://web.example/intro.html";//赛事介绍页面

	public enum EHttpMethod {
		GET, POST
	}


	/**
	 * All requests share this single client, so a setting changed on it applies to every later
	 * call.
	 */
	public static AsyncHttpClient client = new AsyncHttpClient();
	public static int TOASTTIME=2000;
	static {
		client.setTimeout(15000);// 设置链接超时

	}
	public static void get(Context context, String url, RequestParams params,
						   MyJSONObjectResponseHandler resp) {
		if (!isNetWorking(context)) {
			// Status 40 matches the case in MyJSONObjectResponseHandler's failure switch that
			// shows the network toast.
			resp.onFailure(40,null,"暂无网络".getBytes(),null);
			return;
		}
		client.get(context,getAbsoluteUrl(url), params, resp);
	}

	/**
	 * 下载图片
	 */
	public static void getImg(String url, BinaryHttpResponseHandler resp) {
		client.get(url, resp);
	}
   /*只是用Asynchttpclient的post请求方式*/
	public static void post(Context context, String url,HttpEntity entity,
							MyJSONObjectResponseHandler resp) {
		if (!isNetWorking(context)) {
			resp.onFailure(40,null,"暂无网络".getBytes(),null);
			return;
		}
		client.post(context,getAbsoluteUrl(url),entity, "application/json", resp);
	}
//支付相关的post提交
	public static void postZhifu(Context context, String url,HttpEntity entity,
								 MyJSONObjectResponseHandler resp) {
		if (!isNetWorking(context)) {
			resp.onFailure(40,null,"暂无网络".getBytes(),null);
			return;
		}
		client.post(context,getAbsoluteZhifuUrl(url),entity, "application/json", resp);
	}



	/**
	 * 得到访问路径
	 */
	public static String getAbsoluteUrl(String url) {
		String url1 = BASE_URL + url;
		Log.e("dddddd", url1);
		return BASE_URL + url;
	}

	public static String getAbsoluteZhifuUrl(String url) {
		String url1 = BASE_PAYCENTER_URL + url;
		Log.e("dddddd", url1);
		return BASE_PAYCENTER_URL + url;
	}

	/**
	 * 以JSON内容类型向完整地址发送POST请求
	 */
	public static void httpRequestPost(Context context, String url,
									   HttpEntity entity, String string, MyJSONObjectResponseHandler resp) {
		// url is sent as given, with TYPE as the content type and no connectivity check.
		client.post(context, url, entity, HttpClientUtils.TYPE, resp);
	}

	/**
	 * Returns false when context is null or there is no active network; otherwise it returns the
	 * active network's isAvailable result.
	 */
	private static boolean checkNet(Context context) {
		boolean netState = false;
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				// is network available
				netState = mNetworkInfo.isAvailable();
			}
		}
		return netState;
	}
	/*
	 * 检查网络
	 */
	public static boolean isNetWorking(Context context){
		// Each failed check also shows a toast, so repeated calls while offline repeat the
		// message.
		boolean check= checkNet(context);
		if(!check){
			Toast.makeText(context,"网络异常",Toast.LENGTH_SHORT).show();
			Log.e("elliottl","应用当前处于离线操作状态");
		}
		return check;
	}

}
