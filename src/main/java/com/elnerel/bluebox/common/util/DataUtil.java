/*
 * Small helpers for server strings, two-decimal formatting, and choosing grid columns from the
 * longest label.
 */
package com.elnerel.bluebox.common.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Locale;

public class DataUtil {

	// 接口返回空串或"null"视为空
	public static boolean netDataIsEmpty(String data) {
		return TextUtils.isEmpty(data) || "null".equals(data);
	}

	// 保留两位小数
	public static String formatDouble(double d) {
		// Locale.US keeps a dot as the separator; 5 gives 5.00 and 3.14159 gives 3.14.
		return String.format(Locale.US, "%.2f", d);
	}

	// 最长字符串长度
	public static int getArraMaxLen(ArrayList<String> list) {
		int max = 0;
		if (list != null) {
			for (String s : list) {
				if (s != null && s.length() > max) {
					max = s.length();
				}
			}
		}
		return max;
	}

	// 按最长标签长度决定列数
	public static int getGridNumColumns(int maxLen) {
		// For example, a longest label of 5 gives 3 columns and 13 gives 1; an empty or null list
		// gives length 0 and so 4 columns.
		if (maxLen <= 3) {
			return 4;
		} else if (maxLen <= 6) {
			return 3;
		} else if (maxLen <= 12) {
			return 2;
		}
		return 1;
	}
}
