/*
 * Lets the user edit their name, prefilled from the stored login info. Save posts the trimmed name
 * together with the stored ID card number to Users/Self/IdCard, with the stored token in the query
 * string. On Code 0 the screen finishes; any other code leaves it open with no message. The back
 * arrow closes the screen without saving.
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

public class ModifyUserInfo extends BaseActivity {

    private EditText name;
    private String token, idcard, username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_user_info);
        initView();
        setHeadTitle();
    }

    private void initView() {
        name = (EditText) findViewById(R.id.change_name);

        sharedService = new SharedService(this);
        if (sharedService.getInfo() != null) {
            token = sharedService.getInfo().getToken();
            username = sharedService.getInfo().getName();
            idcard = sharedService.getInfo().getIdcard();
            // The stored name is shown unless it is null, the literal text "null" or empty; in
            // those cases the field is cleared.
            if (sharedService.getInfo().getName() != null && !sharedService.getInfo().getName().equals("null") && !sharedService.getInfo().getName().equals("")) {
                name.setText(sharedService.getInfo().getName());
            } else {
                name.setText("");
            }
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
        title.setText("修改名字");
        save.setText("保存");

        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leading and trailing spaces are trimmed before sending; an empty result shows a
                // toast and sends nothing.
                String modifyName = name.getText().toString().trim();
                if (modifyName != null && !modifyName.equals("")) {
                    try {
                        // The stored idcard goes with the new name, since the request body carries
                        // both fields.
                        saveModifyName(modifyName, idcard);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    toast(ModifyUserInfo.this, "名字不能为空");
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
     * Errors from building the JSON object or the entity are passed up to the save listener, which
     * only logs them.
     */
    protected void saveModifyName(String modifyName, String idcard)
            throws Exception {
        showDialog(getString(R.string.netRequest));

        JSONObject jsonobject = new JSONObject();
        jsonobject.put("Name", modifyName);
        jsonobject.put("IdCardNo", idcard);

        StringEntity stringEntity = new StringEntity(jsonobject.toString(),
                "UTF-8");
        HttpClientUtils.post(this, "Users/Self/IdCard?token=" + token,
                stringEntity, new MyJSONObjectResponseHandler(this) {

                    @Override
                    public void onJsonOk(JSONObject response)
                            throws JSONException {
                        super.onJsonOk(response);
                        // The dialog is closed before Code is checked, so it closes whatever the
                        // result.
                        dissmissDialog();
                        int code = response.getInt("Code");
                        // Only success is handled; on a non-zero Code the screen stays open with
                        // the typed name still in place.
                        if (code == 0) {
                            finish();
                        }
                    }
                });
    }

}
