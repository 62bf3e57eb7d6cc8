/*
 * Turns any object into its fastjson JSON text, trims it, and Base64-encodes the bytes on one line
 * with no line breaks.
 */
package valrenia.preventloseld.common;

import android.util.Base64;

import com.alibaba.fastjson.JSON;

/**
 * Base64 字符串生成Class
 * 
 */

public class CommonBase64 {

	/**
	 * 获取base64字符串
	 * 
	 * @param md
	 * @return
	 */
	public static String getBase64String(Object md) {
		String base64 = "";
		String str = JSON.toJSONString(md);
		base64 = Base64.encodeToString(str.trim().getBytes(), Base64.NO_WRAP);
		return base64;
	}
}
