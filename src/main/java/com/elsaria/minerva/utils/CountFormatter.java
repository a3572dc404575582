package com.elsaria.minerva.utils;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 计数的显示格式，以及登录、找回密码时手机号和密码的格式检查。
 */
public class CountFormatter {
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern PASSWORD = Pattern.compile("^\\S{6,16}$");

	private CountFormatter() {
		/* cannot be instantiated */
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	/**
	 * 一万以下原样显示，一万起以“万”为单位保留一位小数，一亿起以“亿”为单位，
	 * 例如 9999 显示 9999，12345 显示 1.2万，20000 显示 2万，150000000 显示 1.5亿。
	 */
	public static String format(long count) {
		if (count < 10000) {
			return String.valueOf(count);
		}
		if (count < 100000000) {
			return trim(count / 10000.0) + "万";
		}
		return trim(count / 100000000.0) + "亿";
	}

	public static String formatCount(long count) {
		return format(count);
	}

	private static String trim(double value) {
		// Rounds down to one decimal, so 19999 shows 1.9万 rather than 2万.
		String text = String.format(Locale.CHINA, "%.1f", Math.floor(value * 10) / 10);
		return text.endsWith(".0") ? text.substring(0, text.length() - 2) : text;
	}

	/**
	 * 大陆手机号：1 开头、第二位 3-9 的 11 位数字
	 */
	public static boolean isPhoneNumber(String phone) {
		return phone != null && PHONE.matcher(phone).matches();
	}

	/**
	 * 密码：6 到 16 位，不含空白字符
	 */
	public static boolean isValidPassword(String password) {
		return password != null && PASSWORD.matcher(password).matches();
	}
}
