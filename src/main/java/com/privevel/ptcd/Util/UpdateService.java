/*
 * Checks for and installs app updates. update fetches version info through
 * UpdateVersionServiceConn, compares the server version with the running one and reports the
 * outcome as handler messages. DownloadNewApk then fetches the APK on a new thread into
 * SAVEPATH+SAVENAME, and installApk opens that file with the package installer. Downloading
 * depends on a successful update first, since the APK URL comes from the static info bean that
 * update fills.
 */
package com.privevel.ptcd.Util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.privevel.ptcd.SettingUI;

import java.io.File;

public class UpdateService {
	
	/**
	 * Root of external storage with a trailing separator. downLoadApk writes and installApk reads
	 * this same path.
	 */
	public static final String SAVEPATH=(Environment.getExternalStorageDirectory().getAbsolutePath())+File.separator;
	public static final String SAVENAME="AeroBics_Championship.apk";
	public Boolean isDownLoad=true;
	public String currentVersionName;
	public String versionName;
	private Context context;
	private  UpdateVersionServiceConn updateVersionServiceConn;
	/**
	 * Static, so the last check result is shared by all instances.
	 */
	public   static Boolean connectServiceFlag;
	private Handler	 handler;

	public UpdateService(Context context) {// 使用构造方法传递上下文
		this.context = context;
	}
   public  UpdateService(Context context,Handler handler){
	   this.context=context;
	   this.handler = handler;
   }
	/**
	 * Runs the network request on the calling thread. An init of "auto" marks a background check,
	 * where a failed connection and an already-current version stay silent. Any other value sends
	 * 69904 in both cases.
	 */
	public void update(Context context,final String init) {
				String SERVICE_IP=Tool.getUpgradeIp(context);
				updateVersionServiceConn = new UpdateVersionServiceConn(
						context);
				connectServiceFlag = updateVersionServiceConn
						.getServiceVersionInfo(
								SERVICE_IP);
				currentVersionName=SettingUI.currentVersionName;
				
				if (connectServiceFlag == true) {
					
					versionName = UpdateVersionServiceConn.updataInfoBean
							.getVersionName();
					compare(versionName,init);
				} else {
					if(!init.equals("auto")){
					Tool.sendMessage( context,handler, 69904);
					}
				}
	}
	private void compare(String versionName,String flag){
		if (isDownLoad==true) {
			// Both names go through Tool.changeType and are compared numerically against
			// SettingUI.currentVersionName. Only a strictly larger server value sets the update
			// flag and sends 69905; equal values count as no update.
			if (Tool.changeType(versionName) > Tool.changeType(SettingUI.currentVersionName)) {// 判断是否更新
				Config.UpdateVersionFlag = true; 
				Tool.sendMessage( context,handler, 69905);
			}else if(!flag.equals("auto")){
         	Message msg =Message.obtain(handler, 69904);
			msg.sendToTarget();
			}
		}
	}
	public void DownloadNewApk() {
		new Thread(new Runnable() {
			public void run() {
				String ServiceApk = UpdateVersionServiceConn.updataInfoBean.getApkUrl();
				UpdateVersionServiceConn updateVersionServiceConn = new UpdateVersionServiceConn(context);
				updateVersionServiceConn.downLoadApk(ServiceApk,handler);
			}
		}).start();
	}

	public void installApk() {
		File apkFile = new File(SAVEPATH+SAVENAME);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.parse("file://" + apkFile.toString()),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}
	public String showRes(int	id){
		String	str	=	context.getResources().getString(id);
		return	str;
	}
}
