/*
 * Static helpers for image code: one converts a dp value to pixels using the display density from
 * GlobalConfig.context, and the other copies a file from one path to another through a 1 KB
 * buffer.
 */
package com.sellario.ImageLib.utils;

import com.sellario.ImageLib.config.GlobalConfig;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * @ClassName: ImageUtil
 * @Description: 图片工具类
 */
public class ImageUtil {

	/**
	 * dp转px
	 */
	public static int dip2px(float dpValue) {
		final float scale = GlobalConfig.context.getResources()
				.getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
		// 27.5 + 0.5 = 28.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 复制文件
	 */
	public static void CopySdcardFile(String sourceFile, String targetPath)
			throws IOException {
		InputStream fosfrom = null;
		OutputStream fosto = null;
		try {
			fosfrom = new FileInputStream(sourceFile);
			fosto = new FileOutputStream(targetPath);
			byte bt[] = new byte[1024];
			int c;
			while ((c = fosfrom.read(bt)) > 0) {
				fosto.write(bt, 0, c);
			}
		} finally {
			// The nested finally still closes the output stream when closing the input stream
			// throws.
			try {
				if (fosfrom != null) {
					fosfrom.close();
				}
			} finally {
				if (fosto != null) {
					fosto.close();
				}
			}
		}
	}
}
