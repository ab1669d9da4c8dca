/*
 * Splits the raw SDK text on ";" and keeps the values inside the braces of resultStatus and
 * result. memo and any other item are skipped, and a field that is not found stays null.
 */
package wc.china.com.competitivecircle.zhifubaopay;

/**
 * 支付宝SDK返回的结果：resultStatus={...};memo={...};result={...}
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		for (String item : rawResult.split(";")) {
			if (item.startsWith("resultStatus={")) {
				resultStatus = getValue(item, "resultStatus={");
			} else if (item.startsWith("result={")) {
				result = getValue(item, "result={");
			}
		}
	}

	private String getValue(String content, String prefix) {
		// Takes everything after the prefix up to the item's last "}", so "result={a}" gives "a".
		return content.substring(prefix.length(), content.lastIndexOf("}"));
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
