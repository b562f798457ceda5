package com.elnerel.bluebox.common.util;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class UploadFile {

	// multipart POST，返回应答内容，无应答返回null
	public static String postMethod(String url, MultipartEntity entity) {
		try (CloseableHttpClient client = HttpClients.createSystem()) {
			HttpPost post = new HttpPost(url);
			post.setEntity(entity);
			try (CloseableHttpResponse response = client.execute(post)) {
				HttpEntity body = response.getEntity();
				return body == null ? null : EntityUtils.toString(body, "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
