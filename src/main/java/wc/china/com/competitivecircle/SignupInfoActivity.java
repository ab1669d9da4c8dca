/*
 * Collects one player's sign-up details for a single project of a competition and submits them as
 * an order. The competition and project keys, names and fee arrive in the starting Intent. On
 * creation the screen requests the project's form, and each PlayerForm flag that reads "true"
 * reveals the matching input row. The flags stay in fields and are read again when the order
 * button is pressed, so the form request must have succeeded before a submit can build its body.
 * The submit sends only the flagged fields as one member, with the token read from SharedService,
 * and on success opens the order detail screen with the returned key.
 */
package wc.china.com.competitivecircle;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wc.china.com.competitivecircle.baseActivity.BaseActivity;
import wc.china.com.competitivecircle.baseClasses.SharedService;
import wc.china.com.competitivecircle.networkService.HttpClientUtils;
import wc.china.com.competitivecircle.networkService.MyJSONObjectResponseHandler;
import wc.china.com.competitivecircle.networkService.NetRequestUrl;

public class SignupInfoActivity extends BaseActivity{
    private String token;
    private Button makeOrder;
    private LinearLayout name_linear,idcard_linear,sex_linear,xuexing_linear,jiankang,zhiye,danwei,quyu,re_tel,email,dianhua,jinjiren;
    private TextView signup_title,signup_name,signup_sum;
    private EditText ed_name,ed_idcard,ed_jiankang,ed_zhiye,ed_danwei,ed_tel,ed_email,ed_dianhua,ed_jinjiren;
    private Spinner ed_sex,ed_xuexing,ed_fuzhuang,ed_xiezi,ed_quyu;
    private ArrayAdapter<String> xingbiedapter,xuexingdapter,fuzhuanadapter,xieziadapter,quyudapter;
    private List<String> showProgram,xuexingList,sexList,fuzhuangProgram;
    private String[] xuexing;
    /**
     * username, idcard and tel are read from the inputs at click time, just before the order body
     * is built.
     */
    private String username,idcard,tel,gender;
    /**
     * Name and the String fields after it hold the server's PlayerForm flags as text. They stay
     * null until the form request succeeds, and a field is asked for only when its flag equals
     * "true".
     */
    String Name;
    /**
     * These keys come from the Intent extras and are used in both request paths; projectKey and
     * projectName also go into the order body.
     */
    private String projectKey,projectName,competitiveKey;
    private LinearLayout fuzhuang,xiezi;
    String IdCardNo;
    String Gender;
    String Blood;
    String Health;
    String Occupation;
    String Company;
    String Province;
    String City;
    String District;
    String Mobile;
    String Email;
    String Tel;
    String Address;
    String EmergencyContact;
    String DressSize;
    String ShoesSize;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_info);
        setHeaderTitle(this, "报名信息");
        showProgram=new ArrayList<>();
        // The spinner lists put the placeholder at index 0, so it is what a spinner shows before
        // the user picks. The gender check in getSignUpItemInfo relies on this and refuses
        // anything that is not one of the two real choices.
        xuexing=new String[]{"A型","B型","O型","AB型"};//血型写死
        xuexingList=new ArrayList<>();
        xuexingList.add("--请选择--");
        xuexingList.add("A型");
        xuexingList.add("B型");
        xuexingList.add("O型");
        xuexingList.add("AB型");
        sexList=new ArrayList<>();
        sexList.add("--请选择--");
        sexList.add("男");
        sexList.add("女");
        // The token stays null when SharedService has no stored info; onResume repeats this read.
        sharedService = new SharedService(this);//判断是否登录
        if (sharedService.getInfo() != null)
            token = sharedService.getInfo().getToken();//获取token
        // initView must run after sexList and xuexingList are built, because the adapters it
        // creates wrap those lists.
        initView();
        Intent intent=getIntent();
        projectKey=intent.getStringExtra("ProjectKey");
        projectName=intent.getStringExtra("competitionProgram");
        competitiveKey=intent.getStringExtra("competitionKey");
        signup_title.setText(intent.getStringExtra("competitionName"));
        signup_name.setText(intent.getStringExtra("competitionProgram"));
        // The extra is compared with the literal text "null" as well as with a missing value.
        // Either case shows a fee of 0 instead of passing it to getformal2.
        if(intent.getStringExtra("moneyAccount")!=null&&!intent.getStringExtra("moneyAccount").equals("null")){
            signup_sum.setText(NetRequestUrl.getformal2(intent.getStringExtra("moneyAccount"))+"元");
        }else{
            signup_sum.setText("0元");
        }
        // The form request is asynchronous. Until its response arrives the flag fields are null,
        // and a click in that window fails inside getSignUpItemInfo.
        getOrderFormInfo();//获取报名内容
        makeOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                username=ed_name.getText().toString().trim();
                // The name may stay empty only where the form does not ask for it.
                if(!username.equals("")||!"true".equals(Name)){
                    idcard=ed_idcard.getText().toString().trim();
                    tel=ed_tel.getText().toString().trim();
                    // Any exception thrown while building or sending the order, such as a form that
                    // has not answered yet, closes the loading dialog and tells the user.
                    try {
                        getSignUpItemInfo();//立即报名
                    } catch (Exception e) {
                        e.printStackTrace();
                        dissmissDialog();
                        toast(SignupInfoActivity.this,"报名失败，请稍后重试");
                    }
                }else{
                    toast(SignupInfoActivity.this,"用户名不能为空");
                }
            }
        });
    }

    /**
     * Looks up every view and attaches spinner adapters. It only wires views and does no
     * visibility changes; rows are revealed later by getOrderFormInfo.
     */
    protected void initView() {
        signup_title=(TextView) findViewById(R.id.signup_title);
        signup_name=(TextView) findViewById(R.id.signup_name);
        signup_sum=(TextView) findViewById(R.id.signup_sum);
        ed_name = (EditText) findViewById(R.id.ed_name);
        ed_idcard=(EditText) findViewById(R.id.ed_idcard);
        ed_sex=(Spinner) findViewById(R.id.ed_sex);
        ed_xuexing=(Spinner) findViewById(R.id.ed_xuexing);
        ed_jiankang =(EditText)findViewById(R.id.ed_jiankang);
        ed_zhiye =(EditText)findViewById(R.id.ed_zhiye);
        ed_danwei =(EditText)findViewById(R.id.ed_danwei);
        ed_quyu =(Spinner)findViewById(R.id.ed_quyu);
        ed_tel =(EditText)findViewById(R.id.ed_tel);
        ed_email =(EditText)findViewById(R.id.ed_email);
        ed_dianhua=(EditText)findViewById(R.id.ed_dianhua);
        ed_jinjiren =(EditText)findViewById(R.id.ed_jinjiren);
        ed_fuzhuang=(Spinner) findViewById(R.id.ed_fuzhuang);
        ed_xiezi=(Spinner) findViewById(R.id.ed_xiezi);
        name_linear = (LinearLayout) findViewById(R.id.name_linear);
        idcard_linear=(LinearLayout) findViewById(R.id.idcard_linear);
        sex_linear=(LinearLayout) findViewById(R.id.sex_linear);
        xuexing_linear=(LinearLayout) findViewById(R.id.xuexing_linear);
        jiankang =(LinearLayout) findViewById(R.id.jiankang);
        zhiye =(LinearLayout) findViewById(R.id.zhiye);
        danwei =(LinearLayout) findViewById(R.id.danwei);
        quyu =(LinearLayout) findViewById(R.id.quyu);
        re_tel =(LinearLayout) findViewById(R.id.re_tel);
        email =(LinearLayout) findViewById(R.id.email);
        dianhua=(LinearLayout) findViewById(R.id.dianhua);
        jinjiren =(LinearLayout) findViewById(R.id.jinjiren);
        fuzhuang=(LinearLayout) findViewById(R.id.fuzhuang);
        xiezi=(LinearLayout) findViewById(R.id.xiezi);
        makeOrder = (Button) findViewById(R.id.makeorder);
        xingbiedapter = new ArrayAdapter<String>(this,R.layout.spnner_text_item,sexList);//性别数据源
        ed_sex.setAdapter(xingbiedapter);
        xuexingdapter = new ArrayAdapter<String>(this, R.layout.spnner_text_item, xuexingList);//血型数据源
        ed_xuexing.setAdapter(xuexingdapter);
        // The clothes, shoe and district spinners get an adapter only when the app has a non-empty
        // list. With an empty or not yet loaded list, the spinner has no items to select.
        if(app.getClothesSizeString()!=null&&app.getClothesSizeString().size()>0){
            fuzhuanadapter = new ArrayAdapter<String>(this, R.layout.spnner_text_item, app.getClothesSizeString());//服装尺码数据源
            ed_fuzhuang.setAdapter(fuzhuanadapter);
        }
        if(app.getShoeSizeString()!=null&&app.getShoeSizeString().size()>0){
            xieziadapter= new ArrayAdapter<String>(this, R.layout.spnner_text_item, app.getShoeSizeString());//鞋子尺码数据源
            ed_xiezi.setAdapter(xieziadapter);
        }
        if(app.getDistrictString()!=null&&app.getDistrictString().size()>0){
            quyudapter=new ArrayAdapter<String>(this, R.layout.spnner_text_item, app.getDistrictString());//区域数据源
            ed_quyu.setAdapter(quyudapter);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The token is read again on every resume, so a login stored while this screen was in the
        // background is used by the next order.
        sharedService = new SharedService(this);
        if (sharedService.getInfo() != null)
            token = sharedService.getInfo().getToken();
    }
    /**
     * 获取报名内容
     */
    protected void getOrderFormInfo(){
        showDialog(getString(R.string.netRequest));
        // The request path is built from the two Intent keys. Example: competitiveKey "c1" and
        // projectKey "p1" give "Competitions/c1/Projects/p1/Form".
        HttpClientUtils.get(this, "Competitions/" + competitiveKey + "/Projects/" + projectKey + "/Form", null, new MyJSONObjectResponseHandler(SignupInfoActivity.this) {
            @Override
            public void onJsonOk(JSONObject response) throws JSONException {
                super.onJsonOk(response);
                // The dialog is closed before parsing, so it is gone even if a later getString
                // throws or the code is non-zero.
                dissmissDialog();
                Log.e("signup", response.toString());
                int code=response.getInt("Code");
                // With a non-zero Code no flags are stored and no rows are shown, which leaves the
                // flag fields null.
                if(code==0){
                    JSONObject jobject=response.getJSONObject("Data");
                    JSONObject playerForm=jobject.getJSONObject("PlayerForm");
                    // With org.json, getString throws when a key is missing, so a PlayerForm
                    // lacking any of these keys stops the parse partway. The fields assigned
                    // before that key keep their values.
                    Name=playerForm.getString("Name");
                    IdCardNo=playerForm.getString("IdCardNo");
                    Gender=playerForm.getString("Gender");
                    Blood=playerForm.getString("Blood");
                    Health=playerForm.getString("Health");
                    Occupation=playerForm.getString("Occupation");
                    Company=playerForm.getString("Company");
                    Province=playerForm.getString("Province");
                    City=playerForm.getString("City");
                    District=playerForm.getString("District");
                    Mobile=playerForm.getString("Mobile");
                    Email=playerForm.getString("Email");
                    Tel=playerForm.getString("Tel");
                    Address=playerForm.getString("Address");
                    EmergencyContact=playerForm.getString("EmergencyContact");
                    DressSize=playerForm.getString("DressSize");
                    ShoesSize=playerForm.getString("ShoesSize");
                    // Each flag is compared as text, so only the exact string "true" counts. Any
                    // other value, such as "false", leaves the row unchanged.
                    if(Name.equals("true")){
                        name_linear.setVisibility(View.VISIBLE);
                    }
                    if(IdCardNo.equals("true")){
                        idcard_linear.setVisibility(View.VISIBLE);
                    }
                    if(Gender.equals("true")){
                        sex_linear.setVisibility(View.VISIBLE);
                    }
                    if(Blood.equals("true")){
                        xuexing_linear.setVisibility(View.VISIBLE);
                    }
                    if(Health.equals("true")){
                        jiankang.setVisibility(View.VISIBLE);
                    }
                    if(Occupation.equals("true")){
                        zhiye.setVisibility(View.VISIBLE);
                    }
                    if(Company.equals("true")){
                        danwei.setVisibility(View.VISIBLE);
                    }
                    if(District.equals("true")){
                        quyu.setVisibility(View.VISIBLE);
                    }
                    if(Mobile.equals("true")){
                        re_tel.setVisibility(View.VISIBLE);
                    }
                    if(Email.equals("true")){
                        email.setVisibility(View.VISIBLE);
                    }
                    if(Tel.equals("true")){
                        dianhua.setVisibility(View.VISIBLE);
                    }
                    if(EmergencyContact.equals("true")){
                        jinjiren.setVisibility(View.VISIBLE);
                    }
                    if(DressSize.equals("true")){
                        fuzhuang.setVisibility(View.VISIBLE);
                    }
                    if(ShoesSize.equals("true")){
                        xiezi.setVisibility(View.VISIBLE);
                    }

                }
            }
        });

    }
    /**
     * 立即报名接口
     */
    protected void getSignUpItemInfo() throws Exception {
        showDialog(getString(R.string.netRequest));
        JSONArray jsonArray=new JSONArray();
        // jobject describes the single member being signed up; only fields whose flag is "true"
        // are added.
        JSONObject jobject=new JSONObject();
        if(Name.equals("true")){
            jobject.put("Name", username);
        }
        if(IdCardNo.equals("true")){
            jobject.put("IdCardNo", idcard);
        }
        if(Gender.equals("true")){
            // "男" maps to "male" and "女" to "female"; the placeholder is refused before anything
            // is sent.
            if(ed_sex.getSelectedItem().toString().trim().equals("男")){
                jobject.put("Gender","male");
            }else if(ed_sex.getSelectedItem().toString().trim().equals("女")){
                jobject.put("Gender","female");
            }else{
                dissmissDialog();
                toast(SignupInfoActivity.this,"请选择性别");
                // Returning here sends nothing, and the dialog was closed just above.
                return;
            }
        }
        if(Blood.equals("true")){
            // The spinner text is passed through NetRequestUrl.selectSpinner before being stored;
            // the district, clothes and shoe values below go through it the same way.
            jobject.put("Blood",NetRequestUrl.selectSpinner(ed_xuexing.getSelectedItem().toString().trim()) );
        }
        if(Health.equals("true")) {
            jobject.put("Health", ed_jiankang.getText().toString().trim());
        }
        if(Occupation.equals("true")) {
            jobject.put("Occupation",ed_zhiye.getText().toString().trim() );
        }
        if(Company.equals("true")) {
            jobject.put("Company", ed_danwei.getText().toString().trim());
        }
        if(District.equals("true")) {
            jobject.put("District",NetRequestUrl.selectSpinner(ed_quyu.getSelectedItem().toString()));
        }
        if(Mobile.equals("true")) {
            jobject.put("Mobile",ed_tel.getText().toString().trim());
        }
        if(Email.equals("true")) {
            jobject.put("Email", ed_email.getText().toString().trim());
        }
        if(Tel.equals("true")) {
            jobject.put("Tel", ed_dianhua.getText().toString().trim());
        }
        if(EmergencyContact.equals("true")) {
            jobject.put("EmergencyContact",ed_jinjiren.getText().toString().trim());
        }
        if(DressSize.equals("true")) {
            jobject.put("DressSize",NetRequestUrl.selectSpinner(ed_fuzhuang.getSelectedItem().toString()));
        }
        if(ShoesSize.equals("true")) {
            jobject.put("ShoesSize",NetRequestUrl.selectSpinner(ed_xiezi.getSelectedItem().toString()));
        }
        // The Members array always carries exactly one entry. Example: with only Name and Gender
        // flagged, typing "A" and picking 女 gives
        // {"ProjectKey":…,"ProjectName":…,"Members":[{"Name":"A","Gender":"female"}]}.
        jsonArray.put(jobject);
        JSONObject jsonobject=new JSONObject();
        jsonobject.put("ProjectKey", projectKey);
        jsonobject.put("ProjectName", projectName);
        jsonobject.put("Members",jsonArray);
        // The body is encoded as UTF-8, so Chinese text typed into the fields is sent in that
        // encoding.
        StringEntity stringEntity = new StringEntity(jsonobject.toString(), "UTF-8");
        // The token travels in the query string of the order path, after the competition key.
        HttpClientUtils.post(this, "SignUp/" + competitiveKey + "/Orders?token=" + token, stringEntity, new MyJSONObjectResponseHandler(SignupInfoActivity.this) {
            @Override
            public void onJsonOk(JSONObject response) throws JSONException {
                super.onJsonOk(response);
                dissmissDialog();
                int code=response.getInt("Code");
                // On a non-zero Code the dialog has closed and the user stays on this screen;
                // nothing further is done here.
                if(code==0){
                   JSONObject jobject=response.getJSONObject("Data");
                    Intent intent = new Intent();
                    intent.setClass(SignupInfoActivity.this, OrderDetailActivity.class);
                    // The Key from the response's Data object is handed to OrderDetailActivity
                    // under the extra name "orderDetail".
                    intent.putExtra("orderDetail",jobject.getString("Key"));
                    startActivity(intent);
                }
            }
        });
    }
}
