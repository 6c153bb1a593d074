package com.calvemex.community.utils;

public class EditCheckUtil {
	/** 11位手机号 */
	public static boolean isPhoneNumber(String str) {
		return str != null && str.matches("1[3-9]\\d{9}");
	}

	/** 固定电话，如 0592-1234567 */
	public static boolean isMachineNumber(String str) {
		return str != null && str.matches("(0\\d{2,3}-?)?\\d{7,8}");
	}

	/** 密码4到16位 */
	public static boolean passwordCheck(String str) {
		return str != null && str.length() >= 4 && str.length() <= 16;
	}

	/** 昵称2到14位 */
	public static boolean nickNameCheck(String str) {
		return str != null && str.length() >= 2 && str.length() <= 14;
	}
}
