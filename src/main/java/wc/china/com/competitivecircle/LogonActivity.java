/*
 * Signs a user in with a phone number and either a password or an SMS verification code; tapping
 * the code_logon text switches between the two modes. A send-code button requests the code and
 * then locks itself for sixty seconds. onClick routes every tap and validates the input before
 * login posts to one of two account endpoints. A successful response's token is stored with the
 * phone number through SharedService and the screen closes, and that saved number prefills the
 * phone field on the next visit. The title bar offers a register link and a close button.
 */
package wc.china.com.competitivecircle;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

public class LogonActivity extends BaseActivity {
    private ImageView img_close = null;
    private EditText ed_iphone = null, ed_pwd = null;
    private Button sendCode = null;
    private TextView code_logon = null,regist=null;
    private Button bt_logon = null;
    private String username = null, pwd = null;
    /**
     * True while the screen is in SMS-code mode; the code_logon toggle keeps it in step with
     * sendCode's visibility.
     */
    private boolean isCodeLogon = false;
    private Drawable pwd_img;
    private Drawable code_img;

    /**
     * Sixty-second countdown ticking once a second; each tick shows the whole seconds left, so
     * 42,300 ms remaining shows "42s", and keeps sendCode disabled until onFinish restores the
     * label and re-enables it.
     */
    CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            sendCode.setText(millisUntilFinished / 1000 + "s");
            sendCode.setEnabled(false);
            Log.e("CountDown", "" + millisUntilFinished);
        }

        @Override
        public void onFinish() {
            sendCode.setText(R.string.sendcode);
            sendCode.setEnabled(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logon);
        setHeadTitle();
        // sharedService must be set before the saved-info lookup below and before any login
        // response stores the token.
        sharedService=new SharedService(this);
        initView();
        // The phone field is prefilled only when a saved record with a non-null telephone exists.
        if(sharedService.getInfo()!=null){
            String tel=sharedService.getInfo().getTelephone();
            if(tel!=null){
                ed_iphone.setText(tel);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A countdown still running would otherwise hold this screen until it ends.
        timer.cancel();
    }

    protected void initView() {
        ed_iphone = (EditText) findViewById(R.id.ed_iphone);
        ed_pwd = (EditText) findViewById(R.id.ed_pwd);
        sendCode = (Button) findViewById(R.id.sendCode);
        code_logon = (TextView) findViewById(R.id.code_logon);
        bt_logon = (Button) findViewById(R.id.bt_logon);
        regist=(TextView) findViewById(R.id.regist);
        // These views route taps to this activity's onClick; the two text fields have no case
        // there, so tapping them does nothing.
        ed_iphone.setOnClickListener(this);
        ed_pwd.setOnClickListener(this);
        sendCode.setOnClickListener(this);
        code_logon.setOnClickListener(this);
        bt_logon.setOnClickListener(this);
    }

    /**
     * 初始化标题栏
     */
    protected void setHeadTitle() {
        View includelayout = findViewById(R.id.include_head);
        TextView title = (TextView) includelayout.findViewById(R.id.include_title);
        ImageView img_back = (ImageView) includelayout.findViewById(R.id.img_back);
        // The title bar's regist text is reused as the register link that opens RegisterActivity,
        // and the back icon is swapped for a close icon.
        TextView save = (TextView) includelayout.findViewById(R.id.regist);
        img_back.setVisibility(View.VISIBLE);
        img_back.setImageResource(R.mipmap.icon_close);
        save.setVisibility(View.VISIBLE);
        title.setText("登录");
        save.setText("注册");
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LogonActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });
        img_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogonActivity.this.finish();
                // The exit animation has to be set right after finish to replace the default
                // transition.
                overridePendingTransition(R.anim.other_anim,R.anim.this_out);
            }
        });

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.sendCode:
                username = ed_iphone.getText().toString().trim();
                if (CommonClass.isMobileNO(username)) {
                    // The countdown starts before the request is sent, so the button stays locked
                    // for sixty seconds even if sending throws; any exception is only printed.
                    timer.start();
                    try {
                        getloginCode(username);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(this, R.string.invalidphone, Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.code_logon:
                // Bounds are needed because setCompoundDrawables draws each drawable within its
                // own bounds, and a drawable with empty bounds shows nothing.
                Resources res =getResources();
                pwd_img =res.getDrawable(R.mipmap.icon_password);
                code_img =res.getDrawable(R.mipmap.icon_shield);
                pwd_img.setBounds(0, 0, pwd_img.getMinimumWidth(), pwd_img.getMinimumHeight());
                code_img.setBounds(0, 0, code_img.getMinimumWidth(), code_img.getMinimumHeight());

                // An invisible send button means password mode is showing, so this branch switches
                // to code mode: it shows the send button, uses the code hint and icon, and sets
                // isCodeLogon to true; the else branch reverses each step.
                if (sendCode.getVisibility() == View.INVISIBLE) {
                    code_logon.setText(R.string.pwd_logon);
                    sendCode.setVisibility(View.VISIBLE);
                    ed_pwd.setHint(R.string.verifi_code);
                    isCodeLogon = true;
                    ed_pwd.setCompoundDrawables(code_img,null,null,null);
                } else {
                    ed_pwd.setHint(R.string.pwd);
                    code_logon.setText(R.string.verfi_code_logon);
                    sendCode.setVisibility(View.INVISIBLE);
                    isCodeLogon = false;
                    ed_pwd.setCompoundDrawables(pwd_img,null,null,null);
                }
                break;
            case R.id.bt_logon:
                username = ed_iphone.getText().toString().trim();
                pwd = ed_pwd.getText().toString().trim();
                // Both modes check the phone number first and then that the second field is not
                // empty; they differ only in the empty-field message, because that field holds
                // either the password or the code.
                if (isCodeLogon) {
                    if (!CommonClass.isMobileNO(username)) {
                        Toast.makeText(this, R.string.invalidphone, Toast.LENGTH_SHORT).show();
                    } else if (pwd.equals("")) {
                        Toast.makeText(this, R.string.invalcode, Toast.LENGTH_SHORT).show();
                    } else {
                        // The progress dialog opened here is closed by login's response handlers
                        // on both success and failure.
                        showDialog(getString(R.string.netRequest));
                        login(username,pwd);
                    }
                } else {
                    if (!CommonClass.isMobileNO(username)) {
                        Toast.makeText(this, R.string.invalidphone, Toast.LENGTH_SHORT).show();
                    } else if (pwd.equals("")) {
                        Toast.makeText(this, R.string.invalpwd, Toast.LENGTH_SHORT).show();
                    } else {
                        showDialog(getString(R.string.netRequest));
                        login(username,pwd);
                    }
                }
                break;
        }
    }

    /**
     * 发送手机验证码
     *
     * @param username
     * @throws Exception
     */
    public void getloginCode(String username) throws Exception {
        // The body carries the phone number and an Event value of "1"; onJsonOk only logs the
        // response and shows the user nothing.
        JSONObject jsonobject = new JSONObject();
        jsonobject.put("CellNumber", username);
        jsonobject.put("Event", "1");
        // StringEntity can throw UnsupportedEncodingException and JSONObject.put can throw
        // JSONException, which is why this method declares throws Exception.
        StringEntity stringEntity = new StringEntity(jsonobject.toString());
        HttpClientUtils.post(this, "Accounts/SendVerificationCode", stringEntity, new MyJSONObjectResponseHandler(this) {
            @Override
            public void onJsonOk(JSONObject response) throws JSONException {
                super.onJsonOk(response);
                dissmissDialog();
                Log.e("logon",response.toString());

            }
        });
    }

    /**
     * 手机登录
     *
     * @param telephone
     * @param password
     */
    public void login(final String telephone,final String password) {
        // Building either request body can throw JSONException, and StringEntity can throw
        // UnsupportedEncodingException; both are caught below and only printed, and no request is
        // sent.
        try {
            // The endpoint is chosen by the isCodeLogon field: Accounts/Login with a password, or
            // Accounts/MobileLogin with the SMS code.
            if(!isCodeLogon){
                JSONObject jsonobject = new JSONObject();
                // IdentityKey carries the phone number typed on the form.
                jsonobject.put("IdentityKey", telephone);
                jsonobject.put("Password", password);
                jsonobject.put("From", "SOURCE");
                StringEntity stringEntity = new StringEntity(jsonobject.toString());
                HttpClientUtils.post(this, "Accounts/Login", stringEntity, new MyJSONObjectResponseHandler(this) {
                    @Override
                    public void onJsonOk(JSONObject response) throws JSONException {
                        super.onJsonOk(response);
                        dissmissDialog();
                        // Only Code 0 signs in; any other code just closes the dialog and leaves
                        // the form as it was, with no message.
                        int code = response.getInt("Code");
                        if (code == 0) {
                            JSONObject data=response.getJSONObject("Data");
                            String token=data.getString("Token");
                            data.getString("IssuedAt");
                            UserInfo userInfo=new UserInfo();
                            userInfo.setTelephone(telephone);
                            userInfo.setToken(token);
                            // Only the phone number and token are stored; onCreate reads the phone
                            // number back on the next visit.
                            sharedService.saveInfo(userInfo);
                            finish();

                        }
                    }

                    // A transport or HTTP failure only closes the dialog, and the user stays on
                    // the form.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        dissmissDialog();
                    }
                });
            }else {

                JSONObject jsonobject = new JSONObject();
                jsonobject.put("CellNumber", telephone);
                // In code mode the text of the password field is sent as the verification code.
                jsonobject.put("VerificationCode",password);
                jsonobject.put("From", "SOURCE");
                StringEntity stringEntity = new StringEntity(jsonobject.toString());
                HttpClientUtils.post(this, "Accounts/MobileLogin", stringEntity, new MyJSONObjectResponseHandler(this) {
                    @Override
                    public void onJsonOk(JSONObject response) throws JSONException {
                        super.onJsonOk(response);
                        dissmissDialog();
                        int code = response.getInt("Code");
                        if (code == 0) {
                            JSONObject data=response.getJSONObject("Data");
                            String token=data.getString("Token");
                            data.getString("IssuedAt");
                            UserInfo userInfo=new UserInfo();
                            userInfo.setTelephone(telephone);
                            userInfo.setToken(token);
                            sharedService.saveInfo(userInfo);
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        dissmissDialog();
                    }
                });

            }

        } catch (JSONException e) {
            e.printStackTrace();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
