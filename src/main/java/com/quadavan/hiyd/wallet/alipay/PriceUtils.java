/*
 * Turns an amount in cents into a yuan string, optionally cutting trailing characters.
 */
package com.quadavan.hiyd.wallet.alipay;

public class PriceUtils {

	public static String price(long yuan) {
		String tmp = String.valueOf(yuan);
		// 以分为单位
		if (tmp.length() > 2) {
			// 12345 becomes 123.45. Two digits or fewer take the format branch, so 5 gives 0.05.
			tmp = new StringBuffer(tmp).insert(tmp.length() - 2, '.').toString();
		} else {
			try {
				tmp = String.format("%.2f", Long.parseLong(tmp) / 100.0f);
			} catch (NumberFormatException e) {
			}
		}
		return tmp;
	}

	/*********
	 * 长度超过3时去掉末尾的 count 个字符
	 * 
	 * @param yuan
	 *            价格的分
	 * @param count
	 *            去掉的字符数
	 * 
	 * @return
	 */
	public static String price(long yuan, int count) {
		String price = price(yuan);
		if (price.length() > 3) {
			// price(12345, 3) trims 123.45 to 123.
			return price.substring(0, price.length() - count);
		}
		return price;
	}
}
