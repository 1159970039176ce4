package cn.gj580.luban.tools;

import java.util.Locale;

/**
 * 价格、距离的格式化。金额在程序中以分（int）保存，显示时为元，保留两位小数。
 */
public class LuBanFormatTools {

	/** 保留两位小数，小数点为 '.'，如 150.5 → "150.50"，可再由 Float.parseFloat 读回 */
	public static String formatNumber(float number) {
		return String.format(Locale.US, "%.2f", number);
	}

	/** 元 → 分，如 120.5 → 12050 */
	public static int fromatFloatPriceInt(float price) {
		return Math.round(price * 100);
	}

	/** 分 → 显示的元，如 12050 → "120.50元" */
	public static String formatIntPriceToString(int price) {
		return formatNumber(price / 100f) + "元";
	}
}
