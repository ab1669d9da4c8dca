/*
 * Holds the server endpoint paths, the filter codes shared by the home screen's popups, and static
 * helpers that turn JSON replies and raw strings into display values. The two parsers unwrap a
 * paged reply shaped as Data.Data and map each array element onto an entity object. The string
 * helpers turn blank or "null" text into an empty string and cut timestamps down to their date
 * part. The popups write districtCode and timeCode before asking for a reload, so the reload sees
 * the latest choice, and an empty code means that filter is off.
 */
package wc.china.com.competitivecircle.networkService;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wc.china.com.competitivecircle.entityClass.MatchQueryInfo;
import wc.china.com.competitivecircle.entityClass.MyCompetitionInfo;

public class NetRequestUrl {
	/**
	 * Absolute address, unlike the endpoint paths that follow, which carry no scheme or host; in
	 * those paths "%@" is not a java.util.Formatter conversion, so it cannot be filled with
	 * String.format.
	 */
	public static final String MATCH_INTRO_URL="http://weixin.matchhub.example/intro.html";
	/** 获取版本信息 */
	public static String URL_GET_VERSION = "checkupdate/android";

	/** 获取banner */
	public static String URL_GET_BANNER = "Advertise/Banners";
	/** 获取分类项 */
	public static String URL_GET_FILTER_LIST = "Competitions/QueryOptions";
	/** 获取字典 */
	public static String URL_GET_DICTIONARY = "Utilities/Dictionaries";
	/** 用户登录(密码登录) */
	public static String URL_LOGIN_WITH_PASSWORD = "Accounts/Login";
	/** 用户登录(验证码登录) */
	public static String URL_LOGIN_WITH_VERIFY_CODE = "Accounts/MobileLogin";
	/** 获取手机（注册）短信验证码 */
	public static String URL_GET_VERIFY_CODE = "Accounts/SendVerificationCode";
	/** 注册 */
	public static String URL_SIGN_UP = "Accounts/Register";
	/** 获取用户信息 */
	public static String URL_GET_USER_INFO = "Users/Self";
	/** 更新用户身份证信息 */
	public static String URL_SET_USER_INFO = "Users/Self/IdCard";

	/** 获取当前登录用户的订单列表 */
	public static String URL_GET_ORDER_LIST = "Users/Self/Orders";
	/** 获取订单详情 */
	public static String URL_GET_ORDER_DETAIL = "Orders";

	/** 获取当前登陆用户赛事列表 */
	public static String URL_GET_MY_COMPETITION_LIST = "Users/Self/Competitions";

	/** 获取赛事列表 */
	public static String URL_GET_COMPETITION_LIST = "Competitions/QueryCompetitions";
	/** 获取赛事详细信息，personalOnly:只返回个人项目 */
	public static String URL_GET_COMPETITION_DETAIL = "Competitions/%@/Details?personalOnly=true";
	/** 获取子项目表单 */
	public static String URL_GET_ITEM_FORM = "Competitions/%@/Projects/%@/Form";
	/** 选手下单报名 */
	public static String URL_PLACE_ORDER = "SignUp/%@/Orders?token=%@";
	/** 选手通过订单支付 */
	public static String URL_CONFIRM_ORDER = "Orders/%@/Confirm?token=%@";
	/** 获取微信预付款ID */
	public static String URL_WECHAT_PREPAY = "WeChatPay/APP/UnifiedBill?orderIds=%@";
	
	/** 支付宝预付款接口 */
	public static String URL_ALI_BILL_ID = "Orders/AliPayUnifiedBill";
	
	/** 获取筛选项数据 */
	public static String URL_FILT_LIST="Competitions/QueryOptions";
	
	/**
	 * Shared filter state: the district popup sets it to the chosen option's codeName and its
	 * all-districts row resets it to "", so "" means no district filter.
	 */
	public static String districtCode = "";// 地区筛选码
	public static String programCode = "";// 项目筛选码
	/**
	 * Holds the chosen month's codeName, "1" to "12" when the options come from getTimeListData;
	 * "" means no month filter.
	 */
	public static String timeCode = "";// 时间筛选码

	/** 解析赛事查询列表 */
	public static ArrayList<MatchQueryInfo> getQueryCompetitionData(JSONObject jsonObj){
		// Stays null if the reply lacks Data, the inner Data array, PageCount or RecordCount,
		// because those getters throw JSONException before the list is created; callers must cope
		// with a null result.
		ArrayList<MatchQueryInfo> mCompetitionQueryInfo=null;
		try {
			JSONObject dataJSonObject = jsonObj.getJSONObject("Data");
			JSONArray dataArray=dataJSonObject.getJSONArray("Data");
			// The counts are discarded, but getInt still throws when either is missing or not
			// numeric, so these two calls act as shape checks.
			dataJSonObject.getInt("PageCount");
			dataJSonObject.getInt("RecordCount");
			mCompetitionQueryInfo=new ArrayList<MatchQueryInfo>();
			if (dataArray.length()>0) {
				for (int i = 0; i < dataArray.length(); i++) {
					// If an element fails inside the loop, the entries added so far are returned
					// and the rest are dropped.
					JSONObject orderJSonObject = (JSONObject) dataArray.get(i);
					MatchQueryInfo mQueryInfo=new MatchQueryInfo();
					mQueryInfo.setCompetitionKey(orderJSonObject.getString("CompetitionKey"));
					mQueryInfo.setImgUrl(orderJSonObject.getString("IconUri"));
					mQueryInfo.setMatchTitle(orderJSonObject.getString("Title"));
					mQueryInfo.setMatchType(orderJSonObject.getString("BigItemName"));
					// Keeps only the part before the "T", e.g. "yyyy-MM-ddThh:mm:ss" becomes
					// "yyyy-MM-dd"; a value with no "T" is kept whole.
					mQueryInfo.setMatchEndData(orderJSonObject.getString("ApplyEndTime").split("T")[0]);
					mQueryInfo.setMatchAddr(orderJSonObject.getString("DistrictCode"));
					mQueryInfo.setIsFinish(orderJSonObject.getString("SignUpStatus"));
					mCompetitionQueryInfo.add(mQueryInfo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mCompetitionQueryInfo;
	}
	
	/**
	 * Uses the same Data.Data unwrapping and the same null or partial-list outcomes as
	 * getQueryCompetitionData, but keeps StartTime and EndTime unshortened.
	 */
	public static ArrayList<MyCompetitionInfo> getMyCompetitionData(JSONObject jsonObj){
		ArrayList<MyCompetitionInfo> mMyCompetitionData=null;
		try {
			JSONObject dataJSonObject = jsonObj.getJSONObject("Data");
			JSONArray dataArray=dataJSonObject.getJSONArray("Data");
			dataJSonObject.getInt("PageCount");
			dataJSonObject.getInt("RecordCount");
			mMyCompetitionData=new ArrayList<MyCompetitionInfo>();
			if (dataArray.length()>0) {
				for (int i = 0; i < dataArray.length(); i++) {
					JSONObject orderJSonObject = (JSONObject) dataArray.get(i);
					MyCompetitionInfo mCompetitionInfo=new MyCompetitionInfo();
					mCompetitionInfo.setCompetitionKey(orderJSonObject.getString("CompetitionKey"));
					mCompetitionInfo.setCompetitionName(orderJSonObject.getString("CompetitionName"));
					mCompetitionInfo.setStartTime(orderJSonObject.getString("StartTime"));
					mCompetitionInfo.setEndTime(orderJSonObject.getString("EndTime"));
					mCompetitionInfo.setSignUpStatus(orderJSonObject.getString("SignUpStatus"));
					mCompetitionInfo.setStatus(orderJSonObject.getString("Status"));
					mMyCompetitionData.add(mCompetitionInfo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mMyCompetitionData;
	}
	/**字符串去空处理*/
	public static String handleString(String arg) {
		
		String data="";
		String str=arg.trim();
		// Whitespace-only input becomes "" after trim, and the literal text "null" is treated the
		// same way.
		if (null!=str&&!str.equals("null")&&!str.equals("")) {
			data=str;
		}else {
			data="";
		}
		return data;
	}
	
	/**日期字符串去空处理，只保留日期部分并以"."分隔*/
	public static String handleDate(String arg) {
		
		String data="";
		String str=arg.trim();
		if (null!=str&&!str.equals("null")&&!str.equals("")) {
			// Example: "  yyyy-MM-ddThh:mm  " is trimmed, cut at the "T" and becomes "yyyy.MM.dd";
			// blank or "null" input yields "".
			data=str.split("T")[0].replaceAll("-", ".");
		}else {
			data="";
		}
		return data;
	}
	public static List<HashMap<String, String>> timeList;

	/** 生成筛选选项的月份数据 */
	public static List<HashMap<String, String>> getTimeListData() {
		// Builds a fresh list on every call, which is returned to the caller; the static timeList
		// field is not filled here.
		List<HashMap<String, String>> timeList = new ArrayList<HashMap<String, String>>();

		for (int i = 1; i < 13; i++) {
			HashMap<String, String> time = new HashMap<String, String>();
			// The month number as text, which the month popup compares with timeCode to highlight
			// the current choice.
			time.put("codeName", String.valueOf(i));
			switch (i) {
			case 1:
				time.put("valueName", "一月");
				break;
			case 2:
				time.put("valueName", "二月");
				break;
			case 3:
				time.put("valueName", "三月");
				break;
			case 4:
				time.put("valueName", "四月");
				break;
			case 5:
				time.put("valueName", "五月");
				break;
			case 6:
				time.put("valueName", "六月");
				break;
			case 7:
				time.put("valueName", "七月");
				break;
			case 8:
				time.put("valueName", "八月");
				break;
			case 9:
				time.put("valueName", "九月");
				break;
			case 10:
				time.put("valueName", "十月");
				break;
			case 11:
				time.put("valueName", "十一月");
				break;
			case 12:
				time.put("valueName", "十二月");
				break;
			default:
				break;
			}
			timeList.add(time);
		}
		return timeList;
	}
	// 获取当前年
		public static String getDateYear() {
	        Date date = new Date();
	        // Formats in the device's default time zone, so the year follows local time.
	        SimpleDateFormat df = new SimpleDateFormat("yyyy");
	        System.out.println(df.format(date));
	        return df.format(date);// new Date()为获取当前系统时间
	    }
		/**格式化成两位小数*/
		public static String getformal2(String money) {
			// Non-numeric text throws NumberFormatException, which this method does not catch.
			Double money1 = Double.parseDouble(money);
			// Pattern "0.00" always prints two decimals, e.g. "12" becomes "12.00" and "3.5"
			// becomes "3.50", using the default locale's decimal separator.
			DecimalFormat df = new DecimalFormat("0.00");// 格式化小数，不足的补0
			String formatted = df.format(money1);// 返回的是String类型的
			System.out.println(df.format(money1));
			
			return formatted;
		}
		/**筛选空*/
		public static String selectSpinner(String text) {
			String spinntext="";
			// Turns the spinner's placeholder entry into "" so an unselected spinner reads as
			// empty; any other text passes through unchanged.
			if (!text.equals("--请选择--")) {
				spinntext=text;
			}
			return spinntext;
		}
}
