// 代替支付宝 SDK 的 com.alipay.sdk.util.i（混淆名）：网址检查、UA 后缀、取支付宝客户端及其签名公钥
package com.alipay.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPublicKey;

public class i {

	public static class a {
		public final PackageInfo a;

		a(PackageInfo info) {
			this.a = info;
		}
	}

	public static boolean b(String url) {
		return url != null && (url.startsWith("http://") || url.startsWith("https://"));
	}

	public static String c(Context context) {
		return " AlipaySDK(" + context.getPackageName() + ")";
	}

	// 没装该客户端时返回 null
	public static a a(Context context, String packageName) {
		try {
			return new a(context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES));
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	// 签名证书的 RSA 公钥模数（十六进制）
	public static String a(PackageInfo info) {
		try {
			RSAPublicKey key = (RSAPublicKey) CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(info.signatures[0].toByteArray())).getPublicKey();
			return key.getModulus().toString(16);
		} catch (Exception e) {
			return null;
		}
	}
}
