package com.v.service.lib.base.utils;

public class StringUtil {
	/**
	 * 不是空
	 * 
	 * @param Object
	 * @return boolean 不是空
	 */
	public static boolean isNotNull(Object Object) {
		return !isNull(Object);
	}

	/**
	 * 空
	 * 
	 * @param object
	 * @return boolean 是空
	 */
	public static boolean isNull(Object object) {
		// Dispatches on the runtime type. Null, an empty String[] and a blank String count as
		// empty; any other object never does.
		if (object == null)
			return true;
		if (object instanceof String[])
			return isNull((String[]) object);
		if (object instanceof String)
			return isNull(object.toString());
		return false;
	}

	/**
	 * 不是空
	 * 
	 * @param strings
	 *            字符串数组
	 * @return boolean 不是空
	 */
	public static boolean isNotNull(String[] strings) {
		return !isNull(strings);
	}
	/**
	 * 字符串不是空
	 * 
	 * @param str
	 * @return boolean 不是空
	 */
	private static boolean isNotNull(String str) {
		return !isNull(str);
	}

	/**
	 * 数组是空
	 * 
	 * @param strings
	 *            字符数组
	 * @return boolean [true:是空 false:不是空]
	 */
	private static boolean isNull(String[] strings) {
		if (strings == null)
			return true;
		return strings.length == 0;
	}

	/**
	 * 字符串是空
	 * 
	 * @param str
	 * @return boolean 是空
	 */
	private static boolean isNull(String str) {
		// trim() strips all characters up to U+0020, so "  \t" counts as empty.
		return str == null || str.trim().equals("");
	}
}
