/*
 * Shows one tracked progress dialog at a time, plus simple alert dialogs. ShowProgressDialog and
 * CloseProgressDialog share the static progressDialog. A second show replaces the reference, so
 * only the newest dialog can be closed here. The three-argument showDialog picks its buttons from
 * flag.
 */
package com.privevel.ptcd.Util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.privevel.ptcd.LoginUI;
import com.privevel.ptcd.SettingUI;

/**
 * 进度框与提示框
 */
@SuppressWarnings("deprecation")
public class DialogUtil {
	private static ShowLogin progressDialog;

	// 显示进度框，由CloseProgressDialog关闭
	public static void ShowProgressDialog(Context ctx, String msg) {
		progressDialog = new ShowLogin(ctx, msg);
		progressDialog.show();
	}

	// 关闭进度框
	public static void CloseProgressDialog() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Clearing the reference makes a second close call do nothing.
			progressDialog = null;
		}
	}

	// 生成一个进度框，由调用者显示
	public static ProgressDialog showDialog(Context ctx, String msg) {
		// This dialog is neither shown nor tracked in progressDialog, so the caller must show and
		// dismiss it.
		ProgressDialog dialog = new ProgressDialog(ctx);
		dialog.setMessage(msg);
		dialog.setCancelable(false);
		return dialog;
	}

	/**
	 * 提示框
	 * 
	 * @param flag
	 *            "online"：确定后打开登录界面；"exitLogin"：确定后通知设置界面退出账号；其他：只显示信息
	 */
	public static void showDialog(final Context ctx, String msg, String flag) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle("提示");
		builder.setMessage(msg);
		if ("online".equals(flag)) {
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Tool.TurnActivity(ctx, LoginUI.class);
				}
			});
			builder.setNegativeButton("取消", null);
		} else if ("exitLogin".equals(flag)) {
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Tool.sendMessage skips the send when SettingUI.setHandler is null.
					Tool.sendMessage(SettingUI.setHandler, 69928);
				}
			});
			builder.setNegativeButton("取消", null);
		} else {
			// Any other flag, including empty or null, shows only a confirm button that closes the
			// dialog.
			builder.setPositiveButton("确定", null);
		}
		builder.show();
	}
}
