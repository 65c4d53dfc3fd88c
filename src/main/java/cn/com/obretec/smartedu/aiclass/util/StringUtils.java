/*
 * Null-safe emptiness checks: isBlank also treats whitespace-only strings as empty, and isEmpty
 * does not.
 */
package cn.com.obretec.smartedu.aiclass.util;

public class StringUtils {

    /**
     * 判断字符串是否为空
     */
    public static boolean isBlank(String str) {
        return (str == null || str.trim().length() == 0);
    }

    public static boolean isEmpty( CharSequence str ){
        return str == null || str.length() == 0;
    }

}
