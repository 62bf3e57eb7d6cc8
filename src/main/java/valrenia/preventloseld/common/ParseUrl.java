/*
 * Recognises scanned QR text by three marker strings from JsonCmd and keeps the part after the
 * marker as "LDBB" plus the code. The constructor does all the parsing; the getters only read its
 * result and return false or null when no marker matched.
 */
package valrenia.preventloseld.common;

import valrenia.preventloseld.jsonhttp.JsonCmd;
import valrenia.preventloseld.utils.UtilsTool;

/**
 * 二维码解析工具类
 * 
 */
 final public class ParseUrl {
	String subString = null;
	private final String mLDBBFamilyCode = JsonCmd.MLDBBFAMILYCODE;
	private final String mLDBBFamilyCodeNew = JsonCmd.MLDBBFAMILYCODENew;
	private final String mLDBBFamilyCodeNews = JsonCmd.MLDBBFAMILYCODENews;

	private boolean urlType;
	private String data = null;

	public ParseUrl(String url) {
		String temp = url;
		temp = temp.trim();
		// Markers are tried in order and the first one found wins. The code is the text after that
		// marker's last occurrence, so for "...M12345" with marker M the stored value is
		// "LDBB12345" after blank removal.
		if (temp.contains(mLDBBFamilyCode)&&temp.contains(mLDBBFamilyCode)) {
			urlType = true;

			subString = "LDBB"
					+ temp.substring(temp.lastIndexOf(mLDBBFamilyCode)
							+ mLDBBFamilyCode.length());
           subString=UtilsTool.replaceBlank(subString);
		// 扫二维码新的规则
		} else if (temp.contains(mLDBBFamilyCodeNew) && temp.contains(mLDBBFamilyCodeNew)) {
			urlType = true;

			subString = "LDBB"
					+ temp.substring(temp.lastIndexOf(mLDBBFamilyCodeNew)
							+ mLDBBFamilyCodeNew.length());

			subString=UtilsTool.replaceBlank(subString);
		}else if(temp.contains(mLDBBFamilyCodeNews) && temp.contains(mLDBBFamilyCodeNews)){
			urlType = true;
			subString = "LDBB"
					+ temp.substring(temp.lastIndexOf(mLDBBFamilyCodeNews)
							+ mLDBBFamilyCodeNews.length());

			subString=UtilsTool.replaceBlank(subString);

		} else {
			urlType = false;
		}

	}

	/**
	 * 验证是否是公司内的二维码
	 * 
	 * @return
	 */
	public boolean isLDCode() {
		if (!urlType) {
			return false;
		}
		return true;
	}

	/**
	 * 获取二维码的种类
	 * 
	 * @return
	 */
	public String getCodeType() {
		if (!urlType) {
			return null;
		}
		// The first four characters, which come from the "LDBB" prefix.
		return subString.substring(0, 4);
	}

	/**
	 * 获取二维码代码
	 * 
	 * @return
	 */
	public String getCode() {
		if (!urlType) {
			return null;
		}
		return subString.substring(4);
	}
}
