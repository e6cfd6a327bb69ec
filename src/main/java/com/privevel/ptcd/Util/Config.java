/*
 * Static values shared between screens and services for the life of the process. Nothing here is
 * persisted, so everything resets to these defaults when the process restarts.
 */
package com.privevel.ptcd.Util;

import android.net.Uri;

import com.privevel.ptcd.Data.PhotoBean;

/**
 * 全局配置与界面间共享的状态
 */
public class Config {
	// 当前处理的相片
	public static PhotoBean currentPhotoBean = new PhotoBean();
	// 背景填充色(RGBA)，默认白色
	public static double[] FillColor = { 255, 255, 255, 255 };
	// 证件照类型："居住证"、"身份证"或"自定义"
	public static String photoType = "居住证";
	/**
	 * Size of the photo being produced. It is zero until something assigns it.
	 */
	public static float photoWidth;
	public static float photoHeight;
	// 相片来源："shot"、"modify"或本地相片的路径
	public static String theViewFlag = "";
	// 相片的保存目录，以分隔符结尾（Tool.getSavePath设置）
	public static String savepath;
	// 认证费用（服务器返回）
	public static String theInspectPrice;
	/**
	 * Both flags start false on every process start. OnlinePhotoUI reads isLogin to decide whether
	 * to request photos.
	 */
	public static boolean isLogin = false;
	public static boolean isUpload = false;
	// 三星手机
	public static boolean sanxingFlag = false;
	// 有新版本
	public static boolean UpdateVersionFlag = false;
	// 拍照所得图片的Uri
	public static Uri imageFileUri;
	// 屏幕宽高与密度
	public static int width;
	public static int height;
	public static float density;
	public static int densityDpi;
	// 图像在ModifyUI中显示时的偏移
	public static float xAlw;
	public static float yAlw;
	public static int RenderShape;
}
