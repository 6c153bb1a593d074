package com.calvemex.community.utils;

import java.util.regex.Pattern;

/**
 * 号码格式校验
 */
public class NumberUtils {
	/** 省份简称 + 发牌机关字母 + 5位（新能源6位）字母数字，末位可为挂/学/警/港/澳 */
	private static final Pattern CAR_NUMBER = Pattern.compile(
			"^[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼][A-Z][A-Z0-9]{4,5}[A-Z0-9挂学警港澳]$");

	/** 车牌号格式 */
	public static boolean checkCarNumber(String carNumber) {
		return carNumber != null && CAR_NUMBER.matcher(carNumber.trim().toUpperCase()).matches();
	}
}
