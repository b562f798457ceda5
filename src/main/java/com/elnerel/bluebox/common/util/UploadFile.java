/*
 * Sends a MultipartEntity by HTTP POST and returns the response body as UTF-8 text.
 */
package com.elnerel.bluebox.common.util;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UploadFile {

	// multipart POST，返回应答内容，无应答返回null
	// 用 HttpURLConnection 发送：httpclient 4.5 的连接类与 android.jar 里旧的 org.apache.http 类冲突（NoSuchFieldError INSTANCE）
	public static String postMethod(String url, MultipartEntity entity) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			// The entity's content type carries the multipart boundary, so it is sent exactly as
			// the entity reports it.
			conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
			OutputStream os = conn.getOutputStream();
			try {
				entity.writeTo(os);
			} finally {
				os.close();
			}
			// Codes of 400 and above are read from the error stream, so error bodies are returned
			// too. Null comes only from an exception or a missing stream.
			InputStream is = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			try {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] b = new byte[8192];
				// Reads in 8 KB chunks; a null stream skips the loop.
				for (int len; is != null && (len = is.read(b)) > 0; ) {
					body.write(b, 0, len);
				}
				return is == null ? null : body.toString("UTF-8");
			} finally {
				if (is != null) {
					is.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
