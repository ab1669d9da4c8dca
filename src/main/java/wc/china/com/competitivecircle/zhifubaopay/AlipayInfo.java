/*
 * Holds three public static merchant settings and builds the order string from them. Each field is
 * written as key="value", and the pairs are joined with & in a fixed order that ends with the
 * notify URL taken from HttpClientUtils.
 */
package wc.china.com.competitivecircle.zhifubaopay;

import wc.china.com.competitivecircle.networkService.HttpClientUtils;

/**
 * 支付宝商户配置与订单信息
 */
public class AlipayInfo {
	// 以下三项是商户自己的配置，须换成商户自己的：合作者身份ID(PID)、收款支付宝账号、RSA私钥(PKCS8，Base64)。
	// 这里是占位：编造的PID和账号，以及为本项目生成的测试私钥。
	public static String ALIPAY_PARTNER = "2088000000000000";
	public static String ALIPAY_SELLER = "pay@app.example";
	public static String ALIPAY_PRIVATE_KEY = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgXFSiIFKDm5Q12oN91zJ2KpF+GCoKulWhb1R4zivL2o3YORazswQ621mf/HcOgF+ThTDYJaVntY1jo6jhFtkD9H4/8+Mvo7ljKjOW74ZBT57lcVZDO6gV2EGtbRRe9rVdB7vTjCgMF1qnYCTy+UDm4WpJY0+Ig29Cvm2jF/Uc+mL4eQOPJ8OhBOIBFGjEHSvfkiSkHtj/3o6IZ9FuMjcvlchn/YC/UhwoVv3dTr2bkxyCCX5H/7x0FNWhVspx/1RRmNE+7p9KPbAveajH/AwaZ+9PoQTPlBaofZDaFQqwtw5RrDDxE5sEpONMe4QXwRPtimYgSwMQvmRWSFY4XnOZf7FpKW2WVxvjDu0IupYgRHRQHhocHjsQ2K697SHTDa0Vx5vng36Om2f4I0VOUkKOFp3hV6haiJXZrVD7OQqY0ZSGbNLMS1AbVeQGvhQILHLGQ8ZnEV1Ric/zrmFe+Fv0jmLLlUFVoBlAhOsYfR8XhpIakn4I87HUR0gnIu176IGoeq2hmQvE5zYD/wJk20vowuiQGRQuNMGserNZlkbCIa4ppWdkasv8iI0MEk96FISVQU2ChBI7oC1AbE7USpVXYvWNlx0YxzVCE1Ggwto7fCBVSCf4mT/pDOB2Q5y5wzAwsiRe3JI4yO2lLUljo+VQBCMrezWZIHCOwZN2EQAlb0gIEirR7CeYAweU7Sq0NVA6n/z0MCmW2ICiKGYL4TfHB94TxygvfFATQjPnepHv3gOtIdfKoEDpGEA8IAUAJaHWXXRGUoY6kgSkSrZYIGIlGlUla7JCGMCY+nAES=";

	/** 创建订单信息（待签名） */
	public static String getOrderInfo(String billCode, String subject, String body, String amount) {
		// Values go between double quotes unchanged: for billCode "B1" and amount "0.01" the
		// string contains &out_trade_no="B1" and &total_fee="0.01". A null argument appears as the
		// text null.
		String orderInfo = "partner=" + "\"" + ALIPAY_PARTNER + "\"";
		orderInfo += "&seller_id=" + "\"" + ALIPAY_SELLER + "\"";
		orderInfo += "&out_trade_no=" + "\"" + billCode + "\"";
		orderInfo += "&subject=" + "\"" + subject + "\"";
		orderInfo += "&body=" + "\"" + body + "\"";
		orderInfo += "&total_fee=" + "\"" + amount + "\"";
		// The static fields are read at call time, so any change made to them before this call is
		// used.
		orderInfo += "&notify_url=" + "\"" + HttpClientUtils.ALIPAY_NOTIFY_ZHIFUBAO + "\"";
		return orderInfo;
	}
}
