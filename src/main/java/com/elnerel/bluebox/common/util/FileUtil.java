/*
 * File helpers that save a bitmap as JPEG, download a URL into the video or share folder, and read
 * a local picture. Both downloads go through download(), which streams the response body to disk
 * via copy().
 */
package com.elnerel.bluebox.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUtil {

	// 保存头像
	public static boolean saveAvatar(Bitmap bitmap, File file) {
		// A null bitmap returns false before any directory is created.
		if (bitmap == null) {
			return false;
		}
		// Creates missing parent folders. The result is not checked; if the folders still don't
		// exist, the open below throws and the method returns false.
		file.getParentFile().mkdirs();
		try {
			OutputStream os = new FileOutputStream(file);
			try {
				// Writes JPEG at quality 100 and returns compress's own success flag.
				return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
			} finally {
				os.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	// 下载视频，name以"/"开头
	public static boolean downloadVideo(String url, String name) {
		return download(url, new File(SDUtil.getVideoDirPath() + name));
	}

	// 下载分享图片，picName以"/"开头
	public static boolean downloadShareImage(String url, String picName) {
		return download(url, new File(SDUtil.getDirPath("share") + picName));
	}

	// 读取本地图片，不存在返回null
	public static Bitmap getLocalPic(String path) {
		// A null path or a missing file gives null without calling the decoder.
		if (path == null || !new File(path).exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	static boolean download(String url, File file) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Any status other than 200 returns false without writing a file.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			copy(conn.getInputStream(), file);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// A failed transfer removes the partly written file, so a later existence check does
			// not find a broken copy.
			file.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	// 把流写入文件，写完关闭两边
	static void copy(InputStream is, File file) throws IOException {
		try {
			OutputStream os = new FileOutputStream(file);
			try {
				// Copies in 8 KB chunks until read returns no bytes.
				byte[] b = new byte[8192];
				int len;
				while ((len = is.read(b)) > 0) {
					os.write(b, 0, len);
				}
			} finally {
				os.close();
			}
		} finally {
			is.close();
		}
	}
}
