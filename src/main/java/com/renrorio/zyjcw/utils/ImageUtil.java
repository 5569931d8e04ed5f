/*
 * Loads a bitmap from a local cache file, or downloads it into that file on the shared thread pool
 * and hands it to the caller's callback on the main thread. loadImage answers at once from the
 * file when it exists. Otherwise download writes the response body to the path, decodes the bitmap
 * from that file, and deletes the file when anything throws, so a broken download is not mistaken
 * for a cached one next time.
 */
package com.renrorio.zyjcw.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * 图片缓存：先读本地文件，没有则下载后保存并回调
 */
public class ImageUtil {

	public interface ImageCallback {
		public void loadImage(Bitmap bitmap, String imagePath);
	}

	/**
	 * Gives the lowercase hex of the MD5 of the UTF-8 bytes, 32 characters long. Masking with 0xff
	 * puts each byte in 0 to 255, so every byte gives exactly two digits.
	 */
	public static String md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @param cachePath
	 *            本地缓存文件
	 * @param url
	 *            图片地址
	 * @return 已缓存的图片；未缓存时返回 null，下载完成后在主线程回调
	 */
	public static Bitmap loadImage(final String cachePath, final String url,
			final ImageCallback callback) {
		if (new File(cachePath).exists()) {
			return BitmapFactory.decodeFile(cachePath);
		}
		// The callback runs on the main looper whichever thread called. It also runs on failure,
		// with a null bitmap. A file that is already cached gives no callback.
		final Handler handler = new Handler(Looper.getMainLooper());
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(cachePath, url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.loadImage(bitmap, cachePath);
					}
				});
			}
		});
		return null;
	}

	private static Bitmap download(String cachePath, String url) {
		HttpURLConnection conn = null;
		File file = new File(cachePath);
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			file.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
			return BitmapFactory.decodeFile(cachePath);
		} catch (Exception e) {
			e.printStackTrace();
			file.delete();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
