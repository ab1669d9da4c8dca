package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask (a billing service not served by any registry here).
 * It pays nothing and reaches no server: pay() answers unpaid (resultStatus 6001, the user
 * cancelled) unless a test calls setTestResultStatus, e.g. with "9000" (paid) or "8000" (pending).
 */
public class PayTask {
	private static String testResultStatus = "6001";

	public PayTask(Activity activity) {
	}

	/** Only tests call this. */
	public static void setTestResultStatus(String resultStatus) {
		testResultStatus = resultStatus;
	}

	public String pay(String payInfo, boolean isShowPayLoading) {
		return "resultStatus={" + testResultStatus + "};memo={stand-in, no payment made};result={}";
	}

	public String getVersion() {
		return "stand-in";
	}
}
