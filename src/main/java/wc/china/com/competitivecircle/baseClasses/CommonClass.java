/*
 * Holds a static check of phone numbers against one fixed pattern.
 */
package wc.china.com.competitivecircle.baseClasses;

import java.util.regex.Pattern;

public class CommonClass {
	/** 验证手机号：1开头，第二位3到9，共11位 */
	public static boolean isMobileNO(String mobiles) {
		// Pattern.matches tests the whole string, so "13912345678" passes while "12912345678"
		// fails on its second digit.
		return Pattern.matches("^1[3-9]\\d{9}$", mobiles);
	}
}
