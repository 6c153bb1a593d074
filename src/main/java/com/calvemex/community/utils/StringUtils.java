package com.calvemex.community.utils;

import org.json.JSONArray;

import java.math.BigDecimal;
import java.util.ArrayList;

public class StringUtils {
	/** null、空白或服务器返回的"null"都算空 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
	}

	/** 去掉html标签 */
	public static String replaceHtmlTag(String str) {
		if (str == null) {
			return "";
		}
		return str.replaceAll("<[^>]*>", "").replace("&nbsp;", " ");
	}

	/** "yyyy-MM-dd HH:mm:ss" 取日期部分 */
	public static String cutStrDate(String str) {
		if (str == null || str.length() <= 10) {
			return str;
		}
		return str.substring(0, 10);
	}

	/** 手机号中间四位隐藏 */
	public static String replacePhone(String phone) {
		if (phone == null || phone.length() < 11) {
			return phone;
		}
		return phone.substring(0, 3) + "****" + phone.substring(7);
	}

	/** 18位身份证号校验（含校验位） */
	public static boolean personIdValidation(String id) {
		if (id == null || !id.matches("\\d{17}[\\dXx]")) {
			return false;
		}
		int[] weight = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
		String check = "10X98765432";
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * weight[i];
		}
		return check.charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
	}

	/** 保留两位小数 */
	public static double setDoubleScale(double d) {
		return new BigDecimal(d).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	public static ArrayList<String> getJsonToStringArray(JSONArray array) {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.optString(i));
		}
		return list;
	}
}
