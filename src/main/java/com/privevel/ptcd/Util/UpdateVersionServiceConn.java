/*
 * Performs the HTTP side of updating. getServiceVersionInfo downloads the version XML, parses it
 * with ParseUpgradeFile and keeps the result in the static updataInfoBean, which UpdateService
 * reads afterwards. downLoadApk streams the APK from a URL into the fixed file on external storage
 * and reports success, no data or no network, or an exception as distinct handler codes. Both use
 * httpsGetResquest_UpdateVersion, which returns the response body only for status 200.
 */
package com.privevel.ptcd.Util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import com.privevel.ptcd.Control.ParseUpgradeFile;
import com.privevel.ptcd.Data.UpdataInfoBean;
import com.privevel.ptcd.net.HttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class UpdateVersionServiceConn {
	private Context context;
	/**
	 * Static and replaced on every successful check. It stays null until the first one, so
	 * getServiceVersionInfo must succeed before getApkUrl is read from it.
	 */
	public static UpdataInfoBean updataInfoBean;
	public Boolean isDownLoad=true;
	public UpdateVersionServiceConn(Context context) {
		this.context = context;
	}
	/**
	 * Returns true only when a stream was obtained and parsing finished. Any exception, including
	 * a parse error, is swallowed and yields false.
	 */
	public boolean getServiceVersionInfo(String versionFile) {
		InputStream inputStream;
		try {
			inputStream = httpsGetResquest_UpdateVersion(versionFile,272);
			if (inputStream != null) {
				ParseUpgradeFile xmlParse = new ParseUpgradeFile();
				Xml.parse(inputStream, Xml.Encoding.UTF_8, xmlParse);
				updataInfoBean = xmlParse.getVersions();
				inputStream.close();
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Same flow as the GET variant but sends a POST with shorter timeouts: 1 s to obtain a pooled
	 * connection, 2 s to connect and 2 s per read. Errors are printed and null is returned.
	 */
	public InputStream httpsPostResquest_UpdateVersion(String versionFile,int flag) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParameters = httpClient.getParams();
		ConnManagerParams.setTimeout(httpParameters, 1000);
		HttpConnectionParams.setConnectionTimeout(httpParameters, 2000);
		HttpConnectionParams.setSoTimeout(httpParameters, 2000);
		try {
			HttpPost httpPost = new HttpPost(HttpUtil.mapUrl(versionFile));
			HttpResponse response = httpClient.execute(httpPost);
			InputStream inputStream = response.getEntity().getContent();
			if (response.getStatusLine().getStatusCode() == 200&&inputStream!=null) {
				return inputStream;
			}
			if (inputStream != null) {
				inputStream.close();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The URL passes through HttpUtil.mapUrl first. The request waits up to 3 s for a pooled
	 * connection, 5 s to connect and 5 s between reads. For a non-200 status the body is closed
	 * and null returned. A returned stream belongs to the caller, who must close it.
	 */
	public InputStream httpsGetResquest_UpdateVersion(String versionFile,int flag) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParameters = httpClient.getParams();
		ConnManagerParams.setTimeout(httpParameters, 3000);
		HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
		HttpConnectionParams.setSoTimeout(httpParameters, 5000);
		try {
			HttpGet httpGet = new HttpGet(HttpUtil.mapUrl(versionFile));
			HttpResponse response = httpClient.execute(httpGet);
			InputStream inputStream = response.getEntity().getContent();
			if (response.getStatusLine().getStatusCode() == 200&&inputStream!=null) {
				return inputStream;
			}
			if (inputStream != null) {
				inputStream.close();
			}
		} catch (ClientProtocolException e) {		} catch (IOException e) {		}
		return null;
	}

	/**
	 * Sends exactly one message per call. Code 274 comes after the whole file is written, 275 when
	 * there is no connection or the request gave no stream, and 69906 if any step throws.
	 */
	public void downLoadApk(String url,Handler handler) {
		Message message = new Message();
		try {
			if (Tool.isConnect(context)) {
				InputStream is = httpsGetResquest_UpdateVersion(url,273);
			if(is !=null){
				File file = new File(UpdateService.SAVEPATH);
				if (!file.exists()) {
					file.mkdir();
				}
				File apkFile = new File(UpdateService.SAVEPATH+UpdateService.SAVENAME);
				if(apkFile.exists()){
					// Any older copy is removed first, so the download is written to a fresh file.
					apkFile.delete();
				}
				FileOutputStream fos = new FileOutputStream(apkFile);
				byte[] b = new byte[1024];
				int num = 0;
				// Copies in 1 KB chunks. read returns -1 at the end of the stream and may return
				// fewer than 1024 bytes, so only b[0..num) is written each time.
				while ((num = is.read(b)) != -1) {
					fos.write(b, 0, num);
				}
				fos.close();
				is.close();
				message.what = 274;
				handler.sendMessage(message);
			}else{
				message.what = 275;
				handler.sendMessage(message);
			}
		}else{
			message.what = 275;
			handler.sendMessage(message);
		}
		} catch (Exception e) {
			message.what = 69906;
			handler.sendMessage(message);
		}
	} 
}
