/*
 * Static helpers shared by the SDK: manifest meta-data lookups that fall back to 0 or "", a
 * null-to-empty string mapping, and an MD5 hex digest.
 */
package com.syroro.mangosdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * SDK工具类
 */
public class MangoUtil {
	/**
	 * 读取Application的meta-data整数值
	 * @return 整数值，没有时为0
	 */
	public static int getIntMetaData(Context context, String name) {
		Bundle metaData = getMetaData(context);
		// Bundle.getInt also returns 0 for a key that holds a value of another type, so a result
		// of 0 cannot tell a missing entry from a mistyped one.
		return metaData == null ? 0 : metaData.getInt(name);
	}

	/**
	 * 读取Application的meta-data字符串值
	 * @return 字符串值，没有时为""
	 */
	public static String getStringMetaData(Context context, String name) {
		Bundle metaData = getMetaData(context);
		Object value = metaData == null ? null : metaData.get(name);
		// Reading the value with get and String.valueOf keeps numeric meta-data usable; for
		// example, an integer 12 comes back as "12".
		return value == null ? "" : String.valueOf(value);
	}

	/**
	 * 把null转为""
	 */
	public static String toValidString(String value) {
		return value == null ? "" : value;
	}

	/**
	 * 计算UTF-8字节的MD5，32位小写十六进制
	 */
	public static String getMd5(String value) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] digest = md5.digest(toValidString(value).getBytes(Charset.forName("UTF-8")));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xFF turns a negative byte such as -1 into 255, printed as "ff";
				// %02x pads 0x0a to "0a", so the 16 digest bytes give 32 characters.
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private static Bundle getMetaData(Context context) {
		try {
			return context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA).metaData;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
