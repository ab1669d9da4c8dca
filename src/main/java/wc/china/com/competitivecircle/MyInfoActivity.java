/*
 * Shows the signed-in user's profile and lets the user edit it. onCreate fills the name, phone and
 * ID card from the UserInfo cached in SharedService. onResume fetches the profile from the server
 * with the cached token, saves it back to the cache and refreshes all four fields, gender
 * included. The rows open edit screens, and logging out overwrites the cache with an empty user
 * before the screen closes.
 */
package wc.china.com.competitivecircle;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import wc.china.com.competitivecircle.baseActivity.BaseActivity;
import wc.china.com.competitivecircle.baseClasses.SharedService;
import wc.china.com.competitivecircle.entityClass.UserInfo;
import wc.china.com.competitivecircle.networkService.HttpClientUtils;
import wc.china.com.competitivecircle.networkService.MyJSONObjectResponseHandler;
import wc.china.com.competitivecircle.networkService.NetRequestUrl;

public class MyInfoActivity extends BaseActivity {
	private RelativeLayout rel_name ,rel_idcar,rel_sex,rel_tel;
	private TextView  myinfo_gener;
	private String token,idcard;
	private AlertDialog alert = null;
	private AlertDialog.Builder builder = null;
	private TextView  myinfo_next,myinfo_telnum,telphoneNum,nyinfo_id;
	private Button loginout;
	private String username;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info);
		setHeaderTitle(MyInfoActivity.this, "个人资料");
		telphoneNum = (TextView) findViewById(R.id.myinfo_telnum);
		rel_name = (RelativeLayout) findViewById(R.id.relative_name);
		rel_idcar = (RelativeLayout) findViewById(R.id.relative_id);
		myinfo_next = (TextView) findViewById(R.id.myinfo_next);
		myinfo_gener = (TextView) findViewById(R.id.myinfo_gener);
		myinfo_telnum = (TextView) findViewById(R.id.myinfo_telnum);
		nyinfo_id = (TextView) findViewById(R.id.myinfo_next_id);
		loginout = (Button) findViewById(R.id.loginout);
		sharedService = new SharedService(this);
		if (sharedService.getInfo() != null) {
			token = sharedService.getInfo().getToken();
			// Null, an empty string and the literal text "null" are all shown as blank; gender is
			// not set here and appears only after the server reply.
			if (sharedService.getInfo().getName() != null&&!sharedService.getInfo().getName().equals("")&&!sharedService.getInfo().getName().equals("null")) {
				myinfo_next.setText(sharedService.getInfo().getName());
			}else {
				myinfo_next.setText("");
			}
			myinfo_telnum.setText(sharedService.getInfo().getTelephone());
			if (sharedService.getInfo().getIdcard() != null&&!sharedService.getInfo().getIdcard().equals("")&&!sharedService.getInfo().getIdcard().equals("null")) {
				nyinfo_id.setText(sharedService.getInfo().getIdcard());
			}else {
				nyinfo_id.setText("");
			}
		}
		rel_name.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MyInfoActivity.this, ModifyUserInfo.class);
				startActivity(intent);
			}
		});
	
		rel_idcar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The ID card can be edited only while the shown value is blank after trimming;
				// once any ID is present, a toast says changes are not supported.
				String idcardString = nyinfo_id.getText().toString().trim();
				if (idcardString!=null&&!idcardString.equals("")&&!idcardString.equals("null")) {
					toast(MyInfoActivity.this, "暂不支持身份证修改");
				}else {
					Intent intent = new Intent();
					intent.setClass(MyInfoActivity.this, ModifyIDCard.class);
					startActivity(intent);
				}
			}
		});
		
		// Logout asks for confirmation first; the cancel button just closes the dialog.
		loginout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				builder = new AlertDialog.Builder(MyInfoActivity.this);
				alert = builder
						.setMessage("确实要退出当前账户？")
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								})
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Every cached field, token included, is set to an empty
										// string and saved in place of the current user before the
										// screen finishes.
										UserInfo userInfo = new UserInfo();
										userInfo.setToken("");
										userInfo.setPassword("");
										userInfo.setName("");
										userInfo.setGender("");
										userInfo.setTelephone("");
										userInfo.setIdcard("");
										sharedService.saveInfo(userInfo);
										finish();
									}
								}).create();
				alert.show();
			
			}
		});
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The cache is re-read on each resume, so the request uses whatever token is cached now;
		// without a cached UserInfo no request is made.
		sharedService = new SharedService(this);
		if (sharedService.getInfo() != null) {
			token = sharedService.getInfo().getToken();
			getUserInfo();
		}
		
	}
	
	
	/**
	 * Fetches the profile with the token. On Code 0 it caches the reply and updates the views; any
	 * other Code changes nothing.
	 */
	protected void getUserInfo() {
		RequestParams params = new RequestParams();
		params.put("token", token);
		HttpClientUtils.get(this, NetRequestUrl.URL_GET_USER_INFO,
				params, new MyJSONObjectResponseHandler(this) {
					@Override
					public void onJsonOk(JSONObject response)
							throws JSONException {
						super.onJsonOk(response);
						 Log.e("devtag", response.toString());
						 int code = response.getInt("Code");
							if (code == 0) {
								JSONObject data = response.getJSONObject("Data");
								data.getString("Key");
								// A JSON null in RealName or IdCardNo becomes a Java null rather
								// than the string "null"; CellNumber and Gender are read as
								// strings directly.
								String realName = data.isNull("RealName") ? null : data.getString("RealName");
								String cellNumber = data.getString("CellNumber");
								String gender = data.getString("Gender");
								String idCardNo = data.isNull("IdCardNo") ? null : data.getString("IdCardNo");
								// The saved record carries the current token but no password, and
								// it replaces the cached one.
								UserInfo userInfo = new UserInfo();
								userInfo.setToken(token);
								userInfo.setName(realName);
								userInfo.setGender(gender);
								userInfo.setTelephone(cellNumber);
								userInfo.setIdcard(idCardNo);
								sharedService.saveInfo(userInfo);
								if (realName!=null&&!realName.equals("")&&!realName.equals("null")) {
									myinfo_next.setText(realName);
								}else {
									myinfo_next.setText("");
								}
								if (gender!=null&&!gender.equals("null")) {
									// "female" shows 女 and any other non-null value shows 男; null
									// or the text "null" leaves gender blank.
									if (gender.equals("female")) {
										myinfo_gener.setText("女");
									}else {
										myinfo_gener.setText("男");
									}
								}else {
									myinfo_gener.setText("");
								}
								myinfo_telnum.setText(cellNumber);
								// A null ID card leaves the ID row empty, which lets the ID row
								// open ModifyIDCard again.
								nyinfo_id.setText(idCardNo);
							}
					}
			
		});
	}

	
}
