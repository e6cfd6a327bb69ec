/*
 * Static helpers grouped by job: moving between screens, null-safe handler messages, timestamps,
 * base64 and JPEG conversion, file handling, starting services and comparing versions. Some
 * helpers share state through Config. getSavePath writes Config.savepath. The service starters
 * read Config.currentPhotoBean or PayUI.serverNumber at call time, so those must be set first.
 */
package com.privevel.ptcd.Util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.privevel.ptcd.PayUI;
import com.privevel.ptcd.Service.InspectService;
import com.privevel.ptcd.Service.PayService;
import com.privevel.ptcd.Service.QueryService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 常用工具方法
 */
@SuppressWarnings("deprecation")
public class Tool {

	// 跳转界面
	public static void TurnActivity(Context ctx, Class<?> cls) {
		ctx.startActivity(new Intent(ctx, cls));
	}

	// 跳转界面，带一个字符串参数
	public static void TurnActivity(Context ctx, Class<?> cls, String key, String value) {
		Intent intent = new Intent(ctx, cls);
		intent.putExtra(key, value);
		ctx.startActivity(intent);
	}

	// 发送消息
	public static void sendMessage(Handler handler, int what) {
		sendMessage(handler, what, null);
	}

	public static void sendMessage(Handler handler, int what, Object obj) {
		if (handler != null) {
			// A null handler means the message is silently skipped; Message.obtain takes a pooled
			// message.
			Message.obtain(handler, what, obj).sendToTarget();
		}
	}

	/**
	 * The context is not used; this behaves exactly like the two-argument form.
	 */
	public static void sendMessage(Context ctx, Handler handler, int what) {
		sendMessage(handler, what, null);
	}

	// 时间戳，如20150312093005
	public static String getCurrentTime() {
		// Fourteen digits. Callers send it as the request timestamp and hash it into tokens.
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
	}

	// 详细时间，如2015-03-12 09:30:05
	public static String getDetailTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	// 字符串的BASE64编码
	public static String getBASE64(String s) {
		if (s == null) {
			return null;
		}
		// getBytes uses the platform default charset, so how non-ASCII text is encoded depends on
		// it.
		return Base64.encodeToString(s.getBytes(), Base64.NO_WRAP);
	}

	public static Bitmap base64ToBitmap(String base64Data) {
		byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
		// BitmapFactory returns null for bytes it cannot decode, and that null is passed on.
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	public static String bitmapToBase64(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
	}

	// 压缩成JPEG，质量逐步降低直到不超过size KB
	public static byte[] compress(Bitmap image, int size) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 100;
		image.compress(Bitmap.CompressFormat.JPEG, options, baos);
		// Integer division rounds down, so 103000 bytes counts as 100 KB and passes a limit of
		// 100. Quality steps down 100, 90 and so on, and stops at 10 even if the result is still
		// too large.
		while (baos.toByteArray().length / 1024 > size && options > 10) {
			baos.reset();
			options -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
		}
		return baos.toByteArray();
	}

	// 保存为JPEG文件 path + name
	public static void saveBitmap(Bitmap bitmap, String path, String name) {
		File dir = new File(path);
		if (!dir.exists()) {
			// The mkdirs result is not checked. A failure shows up as an IOException when the file
			// is opened.
			dir.mkdirs();
		}
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, name));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			// Errors are only logged, so callers cannot tell whether the file was written.
			e.printStackTrace();
		}
	}

	// 缩放到指定宽高
	public static Bitmap zoomImage(Bitmap bitmap, int newWidth, int newHeight) {
		return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
	}

	// 复制文件
	public static boolean copyFile(String oldPath, String newPath) {
		File oldFile = new File(oldPath);
		if (!oldFile.exists()) {
			return false;
		}
		File newFile = new File(newPath);
		if (newFile.getParentFile() != null) {
			newFile.getParentFile().mkdirs();
		}
		try {
			InputStream in = new FileInputStream(oldFile);
			// FileOutputStream truncates an existing target, so anything already at newPath is
			// overwritten.
			OutputStream out = new FileOutputStream(newFile);
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			out.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			// false covers both a missing source and any read or write failure. A partly written
			// target may remain after a failure.
			return false;
		}
	}

	// 相片保存目录：应用的外部存储目录(不可用时为内部存储)下的photo文件夹
	public static String getSavePath(Context ctx) {
		File dir = ctx.getExternalFilesDir("photo");
		if (dir == null) {
			// Falls back to internal storage when external storage is unavailable. Either way the
			// path ends with a separator, so file names can be appended directly.
			dir = new File(ctx.getFilesDir(), "photo");
		}
		dir.mkdirs();
		Config.savepath = dir.getAbsolutePath() + File.separator;
		return Config.savepath;
	}

	/**
	 * 开启认证服务，查询当前相片的认证结果
	 * extras: "name" 相片名(Config.currentPhotoBean.getName()),
	 *         "image_number" 服务器的图片编号(Config.currentPhotoBean.getImage_number())
	 */
	public static void StartInspectService(Context ctx) {
		Intent intent = new Intent(ctx, InspectService.class);
		intent.putExtra("name", Config.currentPhotoBean.getName());
		intent.putExtra("image_number", Config.currentPhotoBean.getImage_number());
		// The values are taken from Config.currentPhotoBean at this moment, so the current photo
		// must be set before this call.
		ctx.startService(intent);
	}

	public static void StopInspectService(Context ctx) {
		ctx.stopService(new Intent(ctx, InspectService.class));
	}

	/**
	 * 开启查询服务，同步数据库中待认证相片的状态
	 * extras: 无
	 */
	public static void StartQueryService(Context ctx) {
		ctx.startService(new Intent(ctx, QueryService.class));
	}

	public static void StopQueryService(Context ctx) {
		ctx.stopService(new Intent(ctx, QueryService.class));
	}

	/**
	 * 开启支付服务，向服务器确认交易结果
	 * extras: "orderid" 服务器生成的订单号(PayUI.serverNumber)
	 */
	public static void StartPayService(Context ctx) {
		Intent intent = new Intent(ctx, PayService.class);
		// Reads PayUI.serverNumber at call time, so it must already hold the order number.
		intent.putExtra("orderid", PayUI.serverNumber);
		ctx.startService(intent);
	}

	// 网络是否可用
	public static boolean isConnect(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo info = cm.getActiveNetworkInfo();
			// Counts only a network that is connected right now, not one that is still connecting.
			return info != null && info.isConnected();
		}
		return false;
	}

	// 升级文件的地址
	public static String getUpgradeIp(Context ctx) {
		return "http://203.0.113.10:8083/update/version.xml";
	}

	// 版本名转为可比较的数字，每段占三位，如"1.2.3"为1002003，"1.10"为1010000
	public static int changeType(String versionName) {
		String[] parts = versionName == null ? new String[0] : versionName.split("\\.");
		int result = 0;
		for (int i = 0; i < 3; i++) {
			String digits = i < parts.length ? parts[i].replaceAll("[^0-9]", "") : "";
			result = result * 1000 + (digits.length() == 0 ? 0 : Integer.parseInt(digits) % 1000);
		}
		return result;
	}
}
