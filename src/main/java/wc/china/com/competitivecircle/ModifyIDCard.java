/*
 * Lets the user type an ID card number. The header's save action posts the stored name together
 * with the typed number to Users/Self/IdCard, with the stored token as a query parameter. On Code
 * 0 the screen finishes; otherwise the server's Message is shown as a toast. The back arrow closes
 * the screen without saving.
 */
package wc.china.com.competitivecircle;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONException;
import org.json.JSONObject;

import wc.china.com.competitivecircle.baseActivity.BaseActivity;
import wc.china.com.competitivecircle.baseClasses.SharedService;
import wc.china.com.competitivecircle.networkService.HttpClientUtils;
import wc.china.com.competitivecircle.networkService.MyJSONObjectResponseHandler;

public class ModifyIDCard extends BaseActivity {

    private EditText change_id;
    private String token, idcard, username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_idcard);
        initView();
        setHeadTitle();
    }

    /**
     * Reads token and name from the stored login info; the input field starts empty even when an
     * ID card number is stored.
     */
    private void initView() {
        change_id = (EditText) findViewById(R.id.change_id);

        sharedService = new SharedService(this);
        if (sharedService.getInfo() != null) {
            token = sharedService.getInfo().getToken();
            username = sharedService.getInfo().getName();
            idcard = sharedService.getInfo().getIdcard();
            change_id.setText("");
        }
    }

    protected void setHeadTitle() {
        View includelayout = findViewById(R.id.include_head);
        TextView title = (TextView) (includelayout
                .findViewById(R.id.include_title));
        ImageView img_back = (ImageView) (includelayout
                .findViewById(R.id.img_back));
        TextView save = (TextView) (includelayout.findViewById(R.id.regist));
        img_back.setVisibility(View.VISIBLE);
        save.setVisibility(View.VISIBLE);
        title.setText("修改身份证");
        save.setText("保存");

        // An input that is empty after trimming shows a toast and sends nothing. Otherwise the
        // stored username goes as the first argument, which is sent as Name, and the typed number
        // as the second, sent as IdCardNo.
        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String modifyid = change_id.getText().toString().trim();
                if (modifyid != null && !modifyid.equals("")) {
                    try {
                        // A failure while building the request is only logged, so the screen stays
                        // open without any message.
                        saveModifyName(username, modifyid);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    toast(ModifyIDCard.this, "身份证号不能为空");
                }
            }
        });

        img_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The idcard parameter hides the field of the same name, so the typed number is what is sent.
     * If modifyName is null, org.json's put removes the key, and Name is then left out of the
     * body.
     */
    protected void saveModifyName(String modifyName, String idcard)
                                                                throws Exception {
        showDialog(getString(R.string.netRequest));

        JSONObject jsonobject = new JSONObject();
        jsonobject.put("Name", modifyName);
        jsonobject.put("IdCardNo", idcard);

        // The JSON body is encoded as UTF-8 so that names in Chinese characters reach the server
        // unchanged.
        StringEntity stringEntity = new StringEntity(jsonobject.toString(),
                "UTF-8");
        HttpClientUtils.post(this, "Users/Self/IdCard?token=" + token,
                stringEntity, new MyJSONObjectResponseHandler(this) {

                    @Override
                    public void onJsonOk(JSONObject response)
                                                             throws JSONException {
                        super.onJsonOk(response);
                        // The dialog is closed before Code is read, so it closes on both success
                        // and server error.
                        dissmissDialog();
                        int code = response.getInt("Code");
                        if (code == 0) {
                            finish();
                        } else {
                            toast(ModifyIDCard.this, response.getString("Message"));
                        }
                    }
                });
    }
}
