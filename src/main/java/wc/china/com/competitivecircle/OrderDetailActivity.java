/*
 * Shows one registration order, found by the key passed in the intent, and lets the user either
 * pay for it through the Alipay SDK or just confirm it when nothing is owed. onCreate reads the
 * session token, binds the views, loads the order, and routes the single button by its label,
 * which getCreateOrderDetail sets from the order status and balance. Paying runs getAliBillID,
 * which builds the order string from the server's bill, then payToZhifubao, which signs it and
 * runs the SDK on a worker thread. That thread posts its result to mHandler on the main thread.
 * Success opens SignSuccessActivity, and a failed payment offers a retry or the order list.
 */
package wc.china.com.competitivecircle;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import wc.china.com.competitivecircle.baseActivity.BaseActivity;
import wc.china.com.competitivecircle.baseClasses.SharedService;
import wc.china.com.competitivecircle.networkService.HttpClientUtils;
import wc.china.com.competitivecircle.networkService.MyJSONObjectResponseHandler;
import wc.china.com.competitivecircle.networkService.NetRequestUrl;
import wc.china.com.competitivecircle.zhifubaopay.AlipayInfo;
import wc.china.com.competitivecircle.zhifubaopay.PayResult;
import wc.china.com.competitivecircle.zhifubaopay.SignUtils;

public class OrderDetailActivity extends BaseActivity {
    private TextView detail_order_num,detail_createtime,detail_match_title,detail_match_time,detail_match_addr,detail_match_program
            ,detail_match_name,detail_match_sex,detail_match_tel,detail_match_idcard,detail_paynum,order_tips;
    private Button detail_pay;
    private String token,orderKey;
    private String orderDetail;
    /**
     * Unsigned order string built in getAliBillID from the server's bill; payToZhifubao signs it,
     * so it must be set before that call.
     */
    private String orderInfo;
    /**
     * Holds the give-up-or-retry dialog built in mHandler when a payment fails.
     */
    private AlertDialog alert = null;
    private AlertDialog.Builder builder = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        setHeaderTitle(this,"订单详情");
        sharedService = new SharedService(this);
        // With no saved user info the token stays null and is still appended to every request URL
        // below.
        if(sharedService.getInfo()!=null){
            token = sharedService.getInfo().getToken();
        }
        initView();
        // The order key arrives under the extra name "orderDetail" and is the path or query value
        // in all three requests this screen makes.
        orderKey = getIntent().getStringExtra("orderDetail");
        getCreateOrderDetail();
        detail_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is chosen by the label that getCreateOrderDetail wrote: the pay label
                // starts the bill fetch, the sign-up label confirms the order. Labels for paid,
                // closed or cancelled orders match neither, and the button is disabled for those
                // states anyway.
                if(detail_pay.getText().toString().trim().equals("去付款")) {
                   getAliBillID();
                }
                else if(detail_pay.getText().toString().trim().equals("去报名")) {
                    // The progress dialog opened here is closed in createOrderConfirm's response
                    // handler.
                    showDialog(getString(R.string.netRequest));
                    createOrderConfirm();
                }
            }
        });

    }
    protected void initView(){
        detail_order_num = (TextView) findViewById(R.id.detail_order_num);
        detail_createtime= (TextView) findViewById(R.id.detail_createtime);
        detail_match_title= (TextView) findViewById(R.id.detail_match_title);
        detail_match_time= (TextView) findViewById(R.id.detail_match_time);
        detail_match_addr= (TextView) findViewById(R.id.detail_match_addr);
        detail_match_program= (TextView) findViewById(R.id.detail_match_program);
        detail_match_name= (TextView) findViewById(R.id.detail_match_name);
        detail_match_sex= (TextView) findViewById(R.id.detail_match_sex);
        detail_match_tel= (TextView) findViewById(R.id.detail_match_tel);
        detail_match_idcard= (TextView) findViewById(R.id.detail_match_idcard);
        detail_paynum= (TextView) findViewById(R.id.detail_paynum);
        order_tips= (TextView) findViewById(R.id.order_tips);
        detail_pay= (Button) findViewById(R.id.detail_pay);
    }
    protected void getAliBillID(){
        showDialog(getString(R.string.netRequest));
        // The order key and token go in the query string with no request body; the reply is
        // expected to be a bill object, not the usual Code/Data wrapper.
        HttpClientUtils.postZhifu(this, NetRequestUrl.URL_ALI_BILL_ID
                + "?orderIds=" + orderKey + "&token=" + token, null, new MyJSONObjectResponseHandler(this) {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                dissmissDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                dissmissDialog();
                // If any bill field is missing, getString throws and the server's "Message" field
                // is shown as a toast instead; if that is missing too, only stack traces are
                // printed.
                try {
                    String Id = response.getString("Id");
                    String BillCode = response.getString("BillCode");
                    String BillName = response.getString("BillName");
                    String BillType = response.getString("BillType");
                    String Amount = response.getString("Amount");
                    // The subject passed to the Alipay order string is always the fixed
                    // registration-fee text, whatever the bill name is.
                    orderInfo = AlipayInfo.getOrderInfo(BillCode, "报名费", BillType,Amount);

                    // Runs only after orderInfo is set above, because payToZhifubao signs that
                    // field.
                    payToZhifubao();
                } catch (JSONException e) {
                    e.printStackTrace();
                    try {
                        toast(OrderDetailActivity.this,response.getString("Message"));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }
    protected void getCreateOrderDetail(){
        showDialog(getString(R.string.netRequest));
        // GET Orders/{key}?token=…; onJsonOk gets the parsed body. A non-zero Code closes the
        // dialog but leaves every view and the button as the layout defined them.
        HttpClientUtils.get(this, "Orders/"+ orderKey + "?token=" + token, null, new MyJSONObjectResponseHandler(this) {
            @Override
            public void onJsonOk(JSONObject response) throws JSONException {
                super.onJsonOk(response);
                dissmissDialog();
                int code = response.getInt("Code");
                if(code == 0){
                    JSONObject jsonObject = response.getJSONObject("Data");
                    JSONObject player = jsonObject.getJSONObject("Player");
                    detail_order_num.setText(jsonObject.getString("Code"));
                    // Only a Temporary order is payable. The balance is compared as text, so only
                    // the exact string "0.0" gives the sign-up label; any other value, for example
                    // "50.0", gives the pay label.
                    if(jsonObject.getString("OrderStatus").equals("Temporary")) {
                        order_tips.setVisibility(View.VISIBLE);
                        detail_pay.setEnabled(true);
                        detail_pay.setBackgroundColor(getResources().getColor(R.color.detail_pay));
                        if (jsonObject.getString("Balance").equals("0.0")) {
                            detail_pay.setText("去报名");
                        } else {
                            detail_pay.setText("去付款");
                        }
                    }else if(jsonObject.getString("OrderStatus").equals("Finish")){
                        detail_pay.setText("已付款");
                        order_tips.setVisibility(View.INVISIBLE);
                        detail_pay.setEnabled(false);
                        detail_pay.setBackgroundColor(Color.GRAY);
                    }else if(jsonObject.getString("OrderStatus").equals("Close")){
                        detail_pay.setText("已关闭");
                        order_tips.setVisibility(View.INVISIBLE);
                        detail_pay.setEnabled(false);
                        detail_pay.setBackgroundColor(Color.GRAY);
                    }else if(jsonObject.getString("OrderStatus").equals("Cancel")){
                        detail_pay.setText("已取消");
                        order_tips.setVisibility(View.INVISIBLE);
                        detail_pay.setEnabled(false);
                        detail_pay.setBackgroundColor(Color.GRAY);
                    }
                    // Expects an ISO-like timestamp: the part before "T" has its dashes turned
                    // into dots, and the first 8 characters after "T" (hours, minutes, seconds)
                    // are appended after a space. A value without "T", or with fewer than 8
                    // characters after it, throws out of onJsonOk.
                    detail_createtime.setText(jsonObject.getString("CreateTime").split("T")[0].replaceAll("-", ".") + " " + jsonObject.getString("CreateTime").split("T")[1].substring(0, 8));
                    detail_match_title.setText(jsonObject.getString("CompetitionName"));
                    // Only the date parts of StartTime and EndTime are shown, each with dots
                    // instead of dashes, joined by " - ".
                    detail_match_time.setText(jsonObject.getString("StartTime").split("T")[0].replaceAll("-", ".") + " - " + jsonObject.getString("EndTime").split("T")[0].replaceAll("-", "."));
                    // org.json returns a JSON null as the text "null", so that text is checked
                    // here and shown as an empty address.
                    if (jsonObject.getString("Address") != null && !jsonObject.getString("Address").equals("null")) {
                        detail_match_addr.setText(jsonObject.getString("Address"));
                    }else {
                        detail_match_addr.setText("");
                    }
                    detail_match_program.setText(jsonObject.getString("ProjectName"));
                    detail_match_name.setText(player.getString("Name"));
                    // Any Gender other than exactly "female", including a missing or unknown
                    // value, is shown as male.
                    if(player.getString("Gender").equals("female")){
                        detail_match_sex.setText("女");
                    }else{
                        detail_match_sex.setText("男");
                    }

                    detail_match_tel.setText(player.getString("CellNumber"));
                    detail_match_idcard.setText(player.getString("IdCardNo"));
                    if(jsonObject.getString("Balance").equals("0.0")) {
                        detail_paynum.setText("0 元");
                    }else {
                        // Non-zero balances are formatted by NetRequestUrl.getformal2 before the
                        // unit is added; the exact text "0.0" is shown as "0 元" directly.
                        detail_paynum.setText(NetRequestUrl.getformal2(jsonObject.getString("Balance")) + "元");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                dissmissDialog();
            }
        });
    }
    /**
     * Tag on messages carrying the SDK result from the pay thread to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the raw string returned by PayTask.pay in payToZhifubao.
                    PayResult payResult = new PayResult((String) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(OrderDetailActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.setClass(OrderDetailActivity.this,SignSuccessActivity.class);
                        startActivity(intent);
                        // Finishing removes the paid order from the back stack, so Back does not
                        // return to a stale pay button.
                        finish();
                    } else {
                        // “8000”代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            // On a pending result no navigation happens, and the button still
                            // offers payment.
                            Toast.makeText(OrderDetailActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值就可以判断为支付失败
                            Toast.makeText(OrderDetailActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                          alert = null;
                            builder = new AlertDialog.Builder(OrderDetailActivity.this);
                           // "Give up" opens the order list and closes this screen. "Continue"
                           // restarts the whole flow from getAliBillID, so a fresh bill is fetched
                           // and signed again.
                           alert= builder.setMessage("是否放弃付款？\n \n放弃后可以在个人中心-我的订单中查看已生成的订单。")
                                    .setNegativeButton("放弃付款", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent();
                                            intent.setClass(OrderDetailActivity.this,MyAllOrderActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    })
                                    .setPositiveButton("继续付款", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            getAliBillID();
                                        }
                                    }).create();
                            builder.setCancelable(false);
                            alert.show();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        };
    };

    //点击按钮后用来启动支付宝paySDK
    public void payToZhifubao(){
        // If the partner, private key or seller constant is empty, no payment is attempted and the
        // warning's OK button closes this screen.
        if (TextUtils.isEmpty(AlipayInfo.ALIPAY_PARTNER) || TextUtils.isEmpty(AlipayInfo.ALIPAY_PRIVATE_KEY)
                || TextUtils.isEmpty(AlipayInfo.ALIPAY_SELLER)) {

            new AlertDialog.Builder(this).setTitle("警告").setMessage("需要配置PARTNER | RSA_PRIVATE| SELLER")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialoginterface, int i) {
                            finish();
                        }
                    }).show();
            return;
        }

        // The signature is URL-encoded as UTF-8. If that encoding throws, the exception is caught
        // and the unencoded signature is used.
        String sign = sign(orderInfo);
        try {
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Final SDK input has the form orderInfo&sign="<encoded signature>"&sign_type="RSA"; the
        // signature covers only orderInfo.
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();


        // PayTask.pay blocks until the SDK returns, so it runs on its own thread, and the result
        // reaches the UI only through mHandler.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                dissmissDialog();
                PayTask alipay = new PayTask(OrderDetailActivity.this);
                String result = alipay.pay(payInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
    //显示支付宝SDK版本
    public void getSDKVersion() {
        PayTask payTask = new PayTask(OrderDetailActivity.this);
        String version = payTask.getVersion();
        Toast.makeText(OrderDetailActivity.this, version, Toast.LENGTH_SHORT).show();
    }

    private String sign(String content) {
        // Signs the order text with the private key constant held in AlipayInfo.
        return SignUtils.sign(content, AlipayInfo.ALIPAY_PRIVATE_KEY);
    }
    private String getSignType() {
        // Appended after the signature to name the signing algorithm.
        return "sign_type=\"RSA\"";
    }
    private void createOrderConfirm(){
        // POST Orders/{key}/Confirm with no body, used when nothing is owed. Code 0 opens the
        // success screen and finishes this one; any other code shows a failure toast and keeps the
        // screen.
        HttpClientUtils.post(this, "Orders/"+ orderKey + "/Confirm" + "?token=" + token, null, new MyJSONObjectResponseHandler(this) {
            @Override
            public void onJsonOk(JSONObject response) throws JSONException {
                super.onJsonOk(response);
                dissmissDialog();
                int code = response.getInt("Code");
                if(code==0){
                    Intent intent = new Intent();
                    intent.setClass(OrderDetailActivity.this,SignSuccessActivity.class);
                    startActivity(intent);
                    finish();
                }else{
                    toast(OrderDetailActivity.this,"报名失败");
                }
            }
        });
    }
}
