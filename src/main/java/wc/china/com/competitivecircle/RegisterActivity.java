/*
 * Registers a new account with a phone number, an SMS verification code and a password. Sending a
 * code checks the number, posts it, and starts a 60-second countdown that disables the send
 * button. Registering checks all three fields in order, posts them, and on Code 0 saves the
 * returned token with the number and password through SharedService before opening MyTabActivity.
 * The eye icon switches the password field between masked and plain text.
 */
package wc.china.com.competitivecircle;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import wc.china.com.competitivecircle.baseActivity.BaseActivity;
import wc.china.com.competitivecircle.baseClasses.CommonClass;
import wc.china.com.competitivecircle.baseClasses.SharedService;
import wc.china.com.competitivecircle.entityClass.UserInfo;
import wc.china.com.competitivecircle.networkService.HttpClientUtils;
import wc.china.com.competitivecircle.networkService.MyJSONObjectResponseHandler;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private EditText ed_iphone,ed_code,ed_pwd;
    private ImageView img_close,img_showpwd;
    private Button sendCode_reg,bt_register;
    /**
     * These hold the field text read at click time; username is shared by both requests and is
     * re-read before each one.
     */
    private String username = "";
    private String ed_code_Str = "";
    private String ed_pwd_Str = "";
    /**
     * True while the password is shown in plain text; each eye click flips it and the matching
     * icon.
     */
    private boolean showPwd = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setHeaderTitle(this,"注册");
        initView();
        // Assigned after initView, but clicks cannot run before onCreate returns, so
        // registerRequest always finds it set.
        sharedService = new SharedService(this);
    }
    public void initView(){
        ed_iphone = (EditText) findViewById(R.id.ed_iphone);
        ed_code = (EditText) findViewById(R.id.ed_code);
        ed_pwd = (EditText) findViewById(R.id.ed_pwd);
        sendCode_reg = (Button) findViewById(R.id.sendCode_reg);
        bt_register = (Button) findViewById(R.id.bt_register);
        img_showpwd= (ImageView)findViewById(R.id.img_showpwd);
        sendCode_reg.setOnClickListener(this);
        bt_register.setOnClickListener(this);
        ed_pwd.setOnClickListener(this);
        img_showpwd.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.sendCode_reg:
                // The number is re-read on every click, so edits made since the last send are
                // used.
                username = ed_iphone.getText().toString().trim();
                if(CommonClass.isMobileNO(username)){
                    try {
                        // Errors from building or sending the request are caught and printed here.
                        getcodeMob();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The countdown starts once the number is valid, whether or not the request
                    // call above threw.
                    timer.start();
                }else {
                    toast(this, getString(R.string.invalidphone));
                }
                break;
            case R.id.img_showpwd:
                if (!showPwd) {//显示密码
                    ed_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    img_showpwd.setImageResource(R.mipmap.icon_eye_open);
                    showPwd = true;
                } else {//隐藏密码
                    ed_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    img_showpwd.setImageResource(R.mipmap.icon_eye_close);
                    showPwd = false;
                }
                break;
            case R.id.bt_register:
                username = ed_iphone.getText().toString().trim();
                ed_code_Str = ed_code.getText().toString().trim();
                ed_pwd_Str = ed_pwd.getText().toString().trim();
                // Checks run phone, then code, then password; the first one that fails shows its
                // toast and no request is sent. The code and password are only checked for being
                // non-empty.
                if(!CommonClass.isMobileNO(username)){
                    toast(this, getString(R.string.invalidphone));
                }else{
                    if(ed_code_Str.equals("")){
                        toast(this, getString(R.string.invalcode));                    }
                    else{
                        if(ed_pwd_Str.equals("")){
                            toast(this, getString(R.string.invalpwd));
                        }
                        else{
                            // This dialog is closed in registerRequest's onJsonOk or onFailure.
                            showDialog(getString(R.string.netRequest));
                            registerRequest(username,ed_code_Str,ed_pwd_Str);
                        }
                    }
                }

                break;
        }
    }
    /**
     * The body is JSON with CellNumber and Event; the reply is only logged. Errors from building
     * the JSON or the entity are thrown to onClick.
     */
    public void getcodeMob() throws Exception {
        JSONObject jsonobject = new JSONObject();
        jsonobject.put("CellNumber", username);
        jsonobject.put("Event", "0");
        StringEntity stringEntity = new StringEntity(jsonobject.toString());
        HttpClientUtils.post(this, "Accounts/SendVerificationCode", stringEntity, new MyJSONObjectResponseHandler(this) {
            @Override
            public void onJsonOk(JSONObject response) throws JSONException {
                super.onJsonOk(response);
                dissmissDialog();
                Log.e("devlog",response.toString());
            }
            });
    }
    /**
     * The username parameter shadows the field but is passed the same value.
     */
    public void registerRequest(String username,String code,String pwd){
        try {
            JSONObject jsonobject = new JSONObject();
            jsonobject.put("CellNumber", username);
            jsonobject.put("Password",pwd);
            jsonobject.put("VerificationCode", code);
            StringEntity stringEntity = new StringEntity(jsonobject.toString());
            HttpClientUtils.post(this, "Accounts/Register", stringEntity, new MyJSONObjectResponseHandler(this) {
                @Override
                public void onJsonOk(JSONObject response) throws JSONException {
                    super.onJsonOk(response);
                    dissmissDialog();
                    // A non-zero Code only closes the dialog; nothing is shown to the user.
                    int code = response.getInt("Code");
                    if(code==0){
                        JSONObject jsonObject = response.getJSONObject("Data");
                        String token = jsonObject.getString("Token");
                        String IssuedAt = jsonObject.getString("IssuedAt");
                        UserInfo userInfo = new UserInfo();
                        userInfo.setTelephone(username);
                        userInfo.setPassword(pwd);
                        userInfo.setName("");
                        userInfo.setToken(token);
                        // The user info is saved before MyTabActivity starts; finish removes the
                        // register screen from the back stack.
                        sharedService.saveInfo(userInfo);
                        Intent intent = new Intent(RegisterActivity.this,MyTabActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Super is not called, so the only reaction to a failed request is closing the
                    // dialog.
                    dissmissDialog();
                }
            });
        }catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    /**
     * Runs for 60000 ms with a tick every 1000 ms. Integer division makes the label whole seconds:
     * 59400 ms left shows "59s". The button stays disabled on each tick, and onFinish restores its
     * label and enables it again.
     */
    CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            sendCode_reg.setText(millisUntilFinished / 1000 + "s");
            sendCode_reg.setEnabled(false);
            Log.e("CountDown", "" + millisUntilFinished);
        }
        @Override
        public void onFinish() {
            sendCode_reg.setText(R.string.sendcode);
            sendCode_reg.setEnabled(true);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A countdown still running would otherwise hold this screen until it ends.
        timer.cancel();
    }
}
