/*
 * Builds and creates one folder per kind of file under BlueBox on external storage and returns its
 * absolute path.
 */
package com.elnerel.bluebox.common.util;

import android.os.Environment;

import java.io.File;

public class SDUtil {

	// 头像目录
	public static String getAvatarDirPath() {
		return getDirPath("avatar");
	}

	// 视频目录
	public static String getVideoDirPath() {
		return getDirPath("video");
	}

	// 分享图片目录
	public static String getShareDirPath() {
		return getDirPath("share");
	}

	static String getDirPath(String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), "BlueBox/" + name);
		dir.mkdirs();
		// The path has no trailing slash, so callers append names that begin with /.
		return dir.getAbsolutePath();
	}
}
