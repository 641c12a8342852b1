/*
 * Places jpg images under a QcourierImg folder on external storage; saveBitmap writes a bitmap
 * there as JPEG at quality 90.
 */
package com.dordalio.tools;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件工具
 */
public class FileUtils {

	/** 图片文件 QcourierImg/name.jpg，目录不存在时先建好 */
	public static File imageFile(String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), "QcourierImg");
		// mkdirs returns false when the folder already exists, which is normal here, so the result
		// is ignored.
		dir.mkdirs();
		return new File(dir, name + ".jpg");
	}

	/** 存成 QcourierImg/name.jpg */
	public static File saveBitmap(Bitmap bitmap, String name) throws IOException {
		File file = imageFile(name);
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
		return file;
	}
}
