/*
 * Runs the launch screen. A version check runs only when no successful check has been recorded for
 * today, and it decides whether to offer an update before anything else happens. When no update is
 * needed, the update is declined, or no check runs, intit starts requests that fill the
 * application object with dictionary codes, size and district choices, filter options and banner
 * data. It then either logs in again with stored credentials or waits TIME milliseconds before
 * opening MyTabActivity, without waiting for those requests to finish. An accepted update
 * downloads the APK on a worker thread, which reports progress, completion and failure to mHandler
 * on the main thread; the file is installed only when its signatures match the installed app's.
 */
package wc.china.com.competitivecircle;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.RemoteViews;

import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wc.china.com.competitivecircle.baseActivity.BaseActivity;
import wc.china.com.competitivecircle.baseClasses.SharedService;
import wc.china.com.competitivecircle.entityClass.UserInfo;
import wc.china.com.competitivecircle.networkService.HttpClientUtils;
import wc.china.com.competitivecircle.networkService.MyJSONObjectResponseHandler;
import wc.china.com.competitivecircle.networkService.NetRequestUrl;

public class FlashActivity extends BaseActivity {
	private final int SPLASH_DISPLAY_LENGHT = 3000; // 延迟3秒

	/**
	 * Delay in milliseconds before runnable opens the tab screen. It is used for the first post
	 * from intit, after a failed login, for each re-post and on resume.
	 */
	private int TIME = 3000;
	/**
	 * Banner height handed to app when the banner response carries no items; otherwise the Height
	 * of the last item replaces it.
	 */
	private int height = 354;

	/**
	 * Message codes for mHandler. DOWNLOAD, DOWNLOAD_FINISH and DOWNLOAD_FAIL come from the
	 * download thread, CHECKUPLOAD and CHECKUPLOADCANCLE from the version check, and NOOPTION
	 * moves startup on to intit.
	 */
	private static final int DOWNLOAD = 1;

	private static final int DOWNLOAD_FINISH = 2;
	private static final int CHECKUPLOAD = 3;
	private static final int CHECKUPLOADCANCLE = 4;
	private static final int NOOPTION = 5;
	private static final int DOWNLOAD_FAIL = 6;
	/**
	 * Filled by checkVersionfromService and read by the update prompts and the download thread, so
	 * apkDownloadUrl is set before any download can start.
	 */
	private String lastVersionService, versionName, summary, apkDownloadUrl;
	private AlertDialog alert = null;
	private AlertDialog.Builder builder = null;
	public List<HashMap<String, String>> optionsList;
	public List<HashMap<String, String>> districtList;
	private Dialog mDownloadDialog;

	private NotificationManager notificationManager;// 获取系统通知管理器对象

	private Notification notification;// 这里定义了通知的实例对象，用于添加通知

	private ProgressBar mProgress;

	/**
	 * Percent of the APK downloaded, written by the download thread and read when mHandler redraws
	 * the notification.
	 */
	private int progress = 0;
	private boolean cancelUpdate = false;
	private int versionCodeService;
	/** The update prompt last offered, CHECKUPLOAD or CHECKUPLOADCANCLE; a failed download offers it again. */
	private int updateNotice;
	/**
	 * Set by the download thread and read by installApk to find the downloaded file.
	 */
	private String mSavePath;
	/**
	 * File name of the downloaded APK, also used as the title of the progress notification.
	 */
	private String NAME = "saiquanerAndroid.apk";
	private List<String> districtString;
	private List<String> shoeSizeString;
	private List<String> clothesSizeString;
	private List<String> listString;
	private List<String> bannerUrlString;

	private SharedPreferences sharedServices;
	private int notificationId = 1234;
	/**
	 * Created with the activity on the main thread, so every case runs on the UI thread even when
	 * the download thread sends it. DOWNLOAD rebuilds the notification view from the current
	 * progress each time, so notification must already exist from showDownloadDialog.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				RemoteViews rv = new RemoteViews(getPackageName(),
						R.layout.progross_notify);
				rv.setTextViewText(R.id.common_title, NAME);
				rv.setProgressBar(R.id.common_progress_bar, 100, progress,
						false);
				notification.contentView = rv;
				notificationManager.notify(0, notification);
				break;
			case DOWNLOAD_FINISH:
				installApk();
				break;

			case CHECKUPLOAD:
				showNoticeDialog();
				break;
			case CHECKUPLOADCANCLE:
				showNoticeDialogCancle();
				break;
			case NOOPTION:
				intit();
				break;
			case DOWNLOAD_FAIL:
				toast(FlashActivity.this, "下载失败，请检查网络后重试");
				// Sending the stored prompt again lets the user retry; after a forced update
				// prompt only the confirm button is offered again.
				mHandler.sendEmptyMessage(updateNotice);
				break;
			}
		}
	};
	private String telphone;
	private String pwd;
	private String token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flash);
		// Both dates are yyyy-MM-dd strings. With nothing stored the stored value defaults to an
		// empty string, which never equals a formatted date, so a first launch always checks the
		// version.
		String systemTime = getLocalDate();
		String recordTime = getSharePreferenceTime();
		if (systemTime.compareTo(recordTime) == 0) {
			mHandler.sendEmptyMessage(NOOPTION);
		} else {
			checkVersionfromService();
		}

	}

	/**
	 * Formats the device's local date as yyyy-MM-dd.
	 */
	private String getLocalDate() {
		Date now = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		System.out.println(df.format(now));
		return df.format(now);
	}

	/**
	 * Creates the lists fresh because the response handlers append to them, starts the three data
	 * requests without waiting, then picks the next step: stored telephone and password lead to a
	 * login, and anything missing leads to the delayed runnable.
	 */
	protected void intit() {
		listString = new ArrayList<String>();
		districtString = new ArrayList<String>();
		shoeSizeString = new ArrayList<String>();
		clothesSizeString = new ArrayList<String>();
		bannerUrlString = new ArrayList<String>();
		getOrderFormInfo();
		getMatchFilterList();
		try {
			getBanner();
		} catch (Exception e) {
			e.printStackTrace();
		}
		sharedService = new SharedService(FlashActivity.this);
		if (sharedService.getInfo() != null) {
			if (sharedService.getInfo().getTelephone() != null
					&& sharedService.getInfo().getPassword() != null) {
				telphone = sharedService.getInfo().getTelephone();
				pwd = sharedService.getInfo().getPassword();
				getInitMessages(telphone, pwd);
			} else {
				handler.postDelayed(runnable, TIME);
			}
		} else {
			handler.postDelayed(runnable, TIME);
		}
	}

	/**
	 * Fetches the dictionary code list and hands all codes to app. listString must already exist
	 * from intit before this response arrives.
	 */
	protected void getOrderFormInfo() {
		HttpClientUtils.get(FlashActivity.this,
				"Utilities/Dictionaries", null, new MyJSONObjectResponseHandler(this){
					@Override
					public void onJsonOk(JSONObject response) throws JSONException {
						super.onJsonOk(response);
						dissmissDialog();
						Log.e("elliott", response.toString());
						JSONArray data = response.getJSONArray("Data");
						if(data.length()>0){
							for (int i = 0; i < data.length(); i++) {
								JSONObject dataObject=(JSONObject) data.get(i);
								listString.add(dataObject.getString("Code"));
							}
							app.setListString(listString);
						}
						// Only district, clothesSize and shoeSize get a second request; other
						// codes are just stored.
						if(listString.size()>0){
							for (int i = 0; i < listString.size(); i++) {
								if(listString.get(i).equals("district")){
									getItemSelect(listString.get(i));
								}else if(listString.get(i).equals("clothesSize")){
									getItemSelect(listString.get(i));
								}else if(listString.get(i).equals("shoeSize")){
									getItemSelect(listString.get(i));
								}
							}
						}
					}
				});
	}
	/**
	 * Records today's date under checkTime in the version_info preferences, so onCreate skips the
	 * check for the rest of that day; commit writes before returning.
	 */
	protected void putSharePreferenceTime() {
		String mNowTime = getLocalDate();
		sharedServices = getSharedPreferences("version_info",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedServices.edit();
		edit.putString("checkTime", mNowTime);
		edit.commit();
	}

	protected String getSharePreferenceTime() {
		sharedServices = getSharedPreferences("version_info",
				Context.MODE_PRIVATE);
		String nowTime = sharedServices.getString("checkTime", "");
		return nowTime;
	}

	/**
	 * Nothing is stored unless Code is 0. Both Projects and Districts must be present, because
	 * getJSONObject throws on a missing key before either loop runs. Each option becomes a map
	 * with codeName and valueName keys, and a list reaches app only when it has entries.
	 */
	private void getMatchFilterList() {
		optionsList = new ArrayList<HashMap<String, String>>();
		 districtList = new ArrayList<HashMap<String, String>>();
			HttpClientUtils.get(FlashActivity.this,NetRequestUrl.URL_FILT_LIST,
					null, new MyJSONObjectResponseHandler(FlashActivity.this) {
						@Override
						public void onJsonOk(JSONObject response)
								throws JSONException {
							super.onJsonOk(response);
							int code = response.getInt("Code");
							if (code == 0) {
								JSONObject data = response.getJSONObject("Data");
								JSONObject projects = data.getJSONObject("Projects");
								JSONObject distrctObject=data.getJSONObject("Districts");
								JSONArray disctrctArray=distrctObject.getJSONArray("Options");
								JSONArray options = projects.getJSONArray("Options");
								if (options.length() > 0) {
									for (int i = 0; i < options.length(); i++) {
										JSONObject optionsObject=(JSONObject) options.get(i);
										String codeName=optionsObject.getString("Code");
										String valueName=optionsObject.getString("Value");
										HashMap<String, String> map=new HashMap<String, String>();
										map.put("codeName", NetRequestUrl.handleString(codeName));
										map.put("valueName", NetRequestUrl.handleString(valueName));
										optionsList.add(map);
									}
									app.setSelectList(optionsList);
								}
								if (disctrctArray.length() > 0) {
									for (int i = 0; i < disctrctArray.length(); i++) {
										JSONObject optionsObject=(JSONObject) disctrctArray.get(i);
										String codeName=optionsObject.getString("Code");
										String valueName=optionsObject.getString("Value");
										HashMap<String, String> map=new HashMap<String, String>();
										map.put("codeName", NetRequestUrl.handleString(codeName));
										map.put("valueName", NetRequestUrl.handleString(valueName));
										districtList.add(map);
									}
									app.setDistictList(districtList);
								}
							}
						}
					});
		}

	/**
	 * Loads the entries of one dictionary code into its list, putting the placeholder string
	 * before the first value. For example, values S and M give the placeholder, S, M. app receives
	 * the same list object after every append. An empty response adds nothing, not even the
	 * placeholder, and other codes are ignored.
	 */
	protected void getItemSelect(final String code) {
		HttpClientUtils.get(FlashActivity.this,
				"Utilities/Dictionaries/" + code, 
				null, new MyJSONObjectResponseHandler(this){
					@Override
					public void onJsonOk(JSONObject response) throws JSONException {
						super.onJsonOk(response);
						dissmissDialog();
						Log.e("elliott", response.toString());
						JSONArray data = response.getJSONArray("Data");
						if(data.length()>0){
							for (int i = 0; i < data.length(); i++) {
								JSONObject dataObject=(JSONObject) data.get(i);
								if(code.equals("district")){
									if(i==0){
										districtString.add("--请选择--");
									}
									districtString.add(dataObject.getString("Value"));
									app.setDistrictString(districtString);
								}else if(code.equals("clothesSize")){
									if(i==0){
										clothesSizeString.add("--请选择--");
									}
									clothesSizeString.add(dataObject.getString("Value"));
									app.setClothesSizeString(clothesSizeString);
								}else if(code.equals("shoeSize")){
									if(i==0){
										shoeSizeString.add("--请选择--");
									}
									shoeSizeString.add(dataObject.getString("Value"));
									app.setShoeSizeString(shoeSizeString);
								}
							}
						}
					}
				});
	}

	/**
	 * Bound to the main thread; intit, a failed login and onResume all schedule runnable through
	 * it.
	 */
	Handler handler = new Handler();
	/**
	 * True when onPause removed a runnable that had not yet run, so onResume must post it again.
	 */
	private boolean waiting;
	/**
	 * Opens MyTabActivity and finishes the splash; an exception is only printed, leaving the
	 * screen in place.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try {
				// Re-posts itself before leaving; onPause and onDestroy remove the callback so it
				// does not fire again, and onResume posts it again only after a pause took it back.
				handler.postDelayed(this, TIME);
				Intent intent = new Intent(FlashActivity.this,
						MyTabActivity.class);
				startActivity(intent);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("exception...");
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Keeps a pending or re-posted runnable from opening the tab screen after the activity is
		// gone.
		handler.removeCallbacks(runnable);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A move to the tab screen that onPause took back is posted again.
		if (waiting) {
			waiting = false;
			handler.postDelayed(runnable, TIME);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// handler carries only runnable, posted as message 0: remember whether it was still due.
		waiting = handler.hasMessages(0);
		handler.removeCallbacks(runnable);
	}

	@SuppressWarnings("deprecation")
	protected void getInitMessages(final String telphone, final String pwd) {
		JSONObject jsonobject = new JSONObject();
		try {
			jsonobject.put("IdentityKey", telphone);
			jsonobject.put("Password", pwd);
			jsonobject.put("From", "SOURCE");
			// If building the body throws, the exception is printed and the method returns with no
			// request sent and no runnable scheduled.
			StringEntity stringEntity = new StringEntity(jsonobject.toString());
			HttpClientUtils.post(FlashActivity.this,
					NetRequestUrl.URL_LOGIN_WITH_PASSWORD, stringEntity,
					new MyJSONObjectResponseHandler(FlashActivity.this) {
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							try {
								int code = response.getInt("Code");
								if (code == 0) {
									JSONObject data = response
											.getJSONObject("Data");
									token = data.getString("Token");
									UserInfo userInfo = new UserInfo();
									userInfo.setTelephone(telphone);
									userInfo.setPassword(pwd);
									userInfo.setToken(token);
									sharedService.saveInfo(userInfo);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Intent in = new Intent(FlashActivity.this,
									MyTabActivity.class);
							startActivity(in);
							finish();
						}

						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							handler.postDelayed(runnable, TIME);
						}

					});
		} catch (org.json.JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	// 图片轮换
	private void getBanner() throws Exception {
		// Asks for mobile banners with num set to -1. Each Url is appended in response order, and
		// height takes each item's Height in turn, so the last one is kept. app receives the
		// height and list even when Code is not 0, with no new entries in that case.
		RequestParams params = new RequestParams();
		params.put("bannerType", "mobile");
		params.put("num", -1);
		HttpClientUtils.get(FlashActivity.this, NetRequestUrl.URL_GET_BANNER,
				params, new MyJSONObjectResponseHandler(this) {
					public void onJsonOk(JSONObject response) throws JSONException {
						super.onJsonOk(response);
						Log.e("elliott", response.toString());
						int code = response.getInt("Code");
						if (code == 0) {
							JSONArray data = response.getJSONArray("Data");
							for (int i = 0; i < data.length(); i++) {
								JSONObject js = (JSONObject) data.get(i);
								String url=js.getString("Url");
								height= js.getInt("Height");
								bannerUrlString.add(url);
							}
						} 
						app.setHeight(height);
						app.setBannerUrlString(bannerUrlString);
					}
				});
	}

	/**
	 * Prompt for an update below the minimum version; it has no cancel button, so nothing here
	 * moves startup on to intit.
	 */
	private void showNoticeDialogCancle() {
		// 构造对话框
		wc.china.com.competitivecircle.view.AlertDialog.Builder builder = new wc.china.com.competitivecircle.view.AlertDialog.Builder(
				this);
		builder.setMessage("新版本:" + lastVersionService + "\n " + "\n 更新内容为：\n"
				+ summary);

		builder.setTitle("发现新版本");

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});

		builder.create().show();
	}

	/**
	 * Prompt for an optional update: confirm starts the download, and cancel continues startup
	 * through NOOPTION.
	 */
	private void showNoticeDialog() {
		// 构造对话框
		wc.china.com.competitivecircle.view.AlertDialog.Builder builder = new wc.china.com.competitivecircle.view.AlertDialog.Builder(
				this);
		builder.setMessage("新版本:" + lastVersionService + "\n " + "\n 更新内容为：\n"
				+ summary);

		builder.setTitle("发现新版本");

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mHandler.sendEmptyMessage(NOOPTION);
			}
		});
		builder.create().show();
	}

	/**
	 * The date is stored only after a Code of 0, so a failed check runs again on the next launch.
	 * Below the latest version but at or above the minimum gives CHECKUPLOAD, and below the
	 * minimum gives CHECKUPLOADCANCLE. For example, installed 1.2 with latest 1.5 and minimum 1.3
	 * gives CHECKUPLOADCANCLE. Any other outcome, including a network failure, continues with
	 * NOOPTION.
	 */
	public void checkVersionfromService() {
		HttpClientUtils.get(FlashActivity.this,
				NetRequestUrl.URL_GET_VERSION, null, 
				new MyJSONObjectResponseHandler(FlashActivity.this){

					@Override
					public void onJsonOk(JSONObject response) throws JSONException {
						super.onJsonOk(response);
						int code = response.getInt("Code");
						if(code==0){
							JSONObject js = response.getJSONObject("Data");
							String lastCode=js.getString("LatestVersion");
							lastVersionService = lastCode;
							String minimumCode=js.getString("MinimumVersion");
							summary = js.getString("Summary");
							// org.json's getString returns the text null for a JSON null, so both
							// forms become an empty summary.
							if (summary == null || summary.equals("null")) {
								summary = "";
							}
							apkDownloadUrl = js.getString("DownloadURL");
							versionName = getVersionName(FlashActivity.this);
							putSharePreferenceTime();
							// Versions are compared part by part as numbers, e.g. "10.0" against
							// "9.0" gives >= 0 and skips the update.
							if (compareVersion(versionName, lastCode) >= 0) {
								mHandler.sendEmptyMessage(NOOPTION);
							} else if (compareVersion(versionName, lastCode) < 0) {
								if (compareVersion(versionName, minimumCode) < 0) {
									// updateNotice is assigned in the same expression so that
									// DOWNLOAD_FAIL can repeat this prompt.
									mHandler.sendEmptyMessage(updateNotice = CHECKUPLOADCANCLE);
								} else {
									mHandler.sendEmptyMessage(updateNotice = CHECKUPLOAD);
								}

							}
						}else {
							mHandler.sendEmptyMessage(NOOPTION);
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						mHandler.sendEmptyMessage(NOOPTION);
					}
				});
	}

	/**
	 * Compares dotted versions part by part as numbers, reading only the digits of a part; a missing
	 * or digitless part counts as 0, so "1.0" equals "1.0.0".
	 */
	private static int compareVersion(String a, String b) {
		// For example, 2.10 against 2.9 gives 1 because 10 > 9 as numbers, though 2.10 sorts first
		// as text.
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long p = i < x.length ? Long.parseLong("0" + x[i].replaceAll("\\D", "")) : 0;
			long q = i < y.length ? Long.parseLong("0" + y[i].replaceAll("\\D", "")) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}

	/**
	 * Also stores the result in the versionName field; if the package lookup fails, the field's
	 * earlier value, null at first, is returned.
	 */
	private String getVersionName(Context context) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Shows no dialog. It builds the download notification with the system download icon and
	 * lights only, then starts the download, so notificationManager and notification are set
	 * before the thread's first DOWNLOAD message.
	 */
	private void showDownloadDialog() {
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		int icon = R.mipmap.logo;
		CharSequence tickerText = "Notification01";
		long when = System.currentTimeMillis();
		notification = new Notification(icon, tickerText, when);

		notification.icon = android.R.drawable.stat_sys_download;
		notification.tickerText = getString(R.string.app_name) + "更新";
		notification.when = System.currentTimeMillis();
		notification.defaults = Notification.DEFAULT_LIGHTS;
		downloadApk();
	}

	private void downloadApk() {
		new downloadApkThread().start();
	}

	/**
	 * Downloads apkDownloadUrl into mSavePath/NAME in 1 KB reads while external storage is
	 * mounted; otherwise the thread returns without sending any message.
	 */
	private class downloadApkThread extends Thread {
		@Override
		public void run() {
			try {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					String sdpath = Environment.getExternalStorageDirectory()
							+ "/";
					mSavePath = sdpath + "saiquan";
					URL url = new URL(apkDownloadUrl);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setConnectTimeout(5 * 1000);
					conn.connect();
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();

					File file = new File(mSavePath);
					if (!file.exists()) {
						file.mkdir();
					}
					File apkFile = new File(mSavePath, NAME);
					FileOutputStream fos = new FileOutputStream(apkFile);
					int count = 0;
					byte buf[] = new byte[1024];

					do {
						int numread = is.read(buf);
						count += numread;

						// Percent is bytes read over the reported length; for example, 512000 of
						// 1024000 gives 50. A DOWNLOAD message follows every read.
						progress = (int) (((float) count / length) * 100);
						mHandler.sendEmptyMessage(DOWNLOAD);
						// At end of stream read returns -1, and DOWNLOAD_FINISH hands installation
						// to the main thread.
						if (numread <= 0) {
							mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
							break;
						}
						fos.write(buf, 0, numread);
					} while (!cancelUpdate);

					fos.close();
					is.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
			}
		}
	}

	/**
	 * Starts the system installer only when the file exists and isSignedAsInstalledPackage accepts
	 * it; a file that fails the check is deleted.
	 */
	private void installApk() {

		File apkfile = new File(mSavePath, NAME);
		if (!apkfile.exists()) {
			return;
		}
		if (!isSignedAsInstalledPackage(apkfile)) {
			apkfile.delete();
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		startActivity(i);
	}

	/**
	 * Accepts the archive only when it parses, declares this app's package name, carries at least
	 * one signature, and has a signature array equal to the installed one element by element in
	 * the same order. A failed lookup of the installed package returns false.
	 */
	private boolean isSignedAsInstalledPackage(File apkFile) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(
				apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || !getPackageName().equals(archive.packageName)
				|| archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			Signature[] installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES).signatures;
			return installed != null && Arrays.equals(installed, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}
}
