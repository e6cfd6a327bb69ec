/*
 * Sends blocking HTTP GET and POST requests through one static client, which is built once in the
 * static block and shared by every call. Each request first sets 5-second timeouts on the client's
 * own parameters, then rewrites the URL through mapUrl, then executes. A 200 reply returns the
 * body text. Any other status returns null after the body is read out. Any exception returns the
 * text "error_net", which NetThread checks for.
 */
package com.privevel.ptcd.net;

import android.content.Context;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 【网络连接类】
 * 
 */
public class HttpUtil {
	// 构造HttpClient的实例
	private static HttpClient httpClient = null;
	/**
	 * These are the shared client's own parameter set, so whatever setTimeouts writes here applies
	 * to every request made on httpClient.
	 */
	private static HttpParams httpParams = null;
	static {
		httpClient = new DefaultHttpClient();
		httpParams = httpClient.getParams();
	}

	/**
	 * Sets 5000 ms (5 s) for getting a pooled connection, connecting, and each socket read. Each
	 * request calls it first; setting the same values again changes nothing.
	 */
	public static void setTimeouts() {
		ConnManagerParams.setTimeout(httpParams, 5000L);
		HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
		HttpConnectionParams.setSoTimeout(httpParams, 5000);
	}

	/**
	 * 服务器地址：设了系统属性 ptcd.server（如 http://127.0.0.1:PORT）时，代码里的地址换成它，未设时不变
	 */
	public static String mapUrl(String url) {
		String server = System.getProperty("ptcd.server");
		// Every occurrence of the fixed server prefix is swapped for the property value, so the
		// path and query stay as they were. A null url, or an unset property, returns the url
		// unchanged.
		return server == null || url == null ? url : url.replace("http://203.0.113.10:8083", server);
	}

	/**
	 * 【get】请求方法
	 * 
	 * @param url
	 * @return
	 */
	public static String getRequest(String url) {
		setTimeouts();
		// 构造HttpGet的实例
		HttpGet httpGet = new HttpGet(mapUrl(url));
		// Stays null for a status other than 200, so callers get null for a refused reply and
		// "error_net" for a thrown failure.
		String result = null;
		try {
			// 执行请求
			HttpResponse response = httpClient.execute(httpGet);
			// 判断是否请求成功
			if (response.getStatusLine().getStatusCode() == 200) {
				// 获得响应的字符串
				result = EntityUtils.toString(response.getEntity());
			} else {
				// 读完其余的响应，把共用的连接交还
				EntityUtils.consume(response.getEntity());
			}
		} catch (ClientProtocolException e) {
			result = "error_net";
		} catch (IOException e) {
			result = "error_net";
		} catch (Exception e) {
			// Any exception from execute or from reading the body ends as the same "error_net"
			// text, so callers cannot tell kinds of failure apart.
			result = "error_net";
		}
		return result;
	}

	/**
	 * 【post】请求方法
	 * 
	 * @param url
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static String postResquest(Context ctx, String url,
			Map<String, String> rawParams) throws UnsupportedEncodingException {
		setTimeouts();
		// 构造HttpPost的实例
		HttpPost httpPost = new HttpPost(mapUrl(url));
		// 将请求参数转成httpPost的参数列表
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		// 如果有参数就将参数放入参数列表
		if (rawParams != null) {
			// Each map entry becomes one form field, in the map's iteration order. A null
			// rawParams sends an empty form body.
			for (String key : rawParams.keySet()) {
				// 封装请求参数
				parameters
						.add(new BasicNameValuePair(key, rawParams.get(key)));
			}
		}

		String result = null;
		// The form entity encodes names and values as UTF-8 in application/x-www-form-urlencoded
		// form. For example, a=1 and b="x y" become a=1&b=x+y.
		try {
			// 设置请求參
			httpPost.setEntity(new UrlEncodedFormEntity(parameters, "utf-8"));
			// 执行请求，获得响应
			HttpResponse response = httpClient.execute(httpPost);
			// 判断请求是否成功
			if (response.getStatusLine().getStatusCode() == 200) {
				// 获得响应的字符串
				result = EntityUtils.toString(response.getEntity());
			} else {
				// 读完其余的响应，把共用的连接交还
				EntityUtils.consume(response.getEntity());
			}
		} catch (ClientProtocolException e) {
			result = "error_net";
		} catch (IOException e) {
			result = "error_net";
		} catch (Exception e) {
			result = "error_net";
		}
		return result;
	}

	/**
	 * Follows the same GET flow as getRequest: body text on 200, null on any other status,
	 * "error_net" on an exception.
	 */
	public static String getStream(String url) {
		setTimeouts();
		// 构造HttpGet的实例
		HttpGet httpGet = new HttpGet(mapUrl(url));
		String result = null;
		try {
			// 执行请求
			HttpResponse response = httpClient.execute(httpGet);
			// 判断是否请求成功
			if (response.getStatusLine().getStatusCode() == 200) {
				// 获得响应的字符串
				result = EntityUtils.toString(response.getEntity());
			} else {
				// 读完其余的响应，把共用的连接交还
				EntityUtils.consume(response.getEntity());
			}
		} catch (ClientProtocolException e) {
			result = "error_net";
		} catch (IOException e) {
			result = "error_net";
		} catch (Exception e) {
			result = "error_net";
		}
		return result;
	}

}
