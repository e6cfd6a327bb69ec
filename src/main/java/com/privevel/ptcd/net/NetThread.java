/*
 * Runs one network request off the calling thread and posts the parsed result back to a Handler.
 * Whichever constructor is used, run always calls HttpUtil.postResquest with url and postParams,
 * which may be null and then sends an empty form. The given parser fills its bean from the reply.
 * The Message then carries that bean as obj. Its what is type on a usable reply and 12 otherwise.
 */
package com.privevel.ptcd.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.privevel.ptcd.Data.BaseBean;
import com.privevel.ptcd.parser.BaseParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 【联网线程类】
 * 
 */
public class NetThread extends Thread {

	String url;
	Context ctx;
	Handler baseHandler;
	int type;
	BaseParser baseParser;
	int whatValue;
	BaseBean baseBean;
	Map<String, String> postParams = null;
	long exitTime = 0;

	/**
	 * @param ctx
	 * @param handler
	 * @param url
	 * @param type
	 * @param baseParser
	 */
	public NetThread(Context ctx, Handler handler, String url, int type,
			BaseParser baseParser) {
		baseHandler = handler;
		this.url = url;
		this.type = type;
		this.baseParser = baseParser;
		this.ctx = ctx;
	}

	/**
	 * post请求
	 * 
	 * @param ctx
	 * @param handler
	 * @param whatValue
	 * @param url
	 * @param type
	 * @param baseParser
	 * @param postParams
	 */
	public NetThread(Context ctx, Handler handler, int whatValue, String url,
			int type, BaseParser baseParser, Map<String, String> postParams) {
		baseHandler = handler;
		this.url = url;
		this.type = type;
		this.whatValue = whatValue;
		this.baseParser = baseParser;
		this.ctx = ctx;
		this.postParams = postParams;
	}

	public NetThread(Context ctx, Handler handler, String url, int type,
			BaseParser baseParser, BaseBean paramsBean) {
		baseHandler = handler;
		this.url = url;
		this.type = type;
		this.baseParser = baseParser;
		this.baseBean = paramsBean;
		this.ctx = ctx;
	}

	/**
	 * 线程的执行方法
	 */
	@Override
	public void run() {
		// parser() has to run before msg.what is read, because it is the step that sets whatValue.
		Message msg = new Message();
		msg.obj = parser();
		msg.what = whatValue;
		// sendMessage delivers the message on the handler's own thread, so the receiver handles
		// the bean there rather than on this worker thread.
		baseHandler.sendMessage(msg);
	}

	/**
	 * 解析返回的数据
	 * 
	 * @return
	 */
	private BaseBean parser() {
		try {
			String strResponse = HttpUtil.postResquest(ctx, url, postParams);

			// A null body (non-200 status), an empty body and "error_net" (exception) all take the
			// failure branch.
			if (strResponse != null && !"".equals(strResponse)
					&& !"error_net".equals(strResponse)) {

				whatValue = type;

				baseParser.parser(this.ctx, strResponse);

			} else {
				// 网络错误或无响应
				whatValue = 12;

			}
		} catch (UnsupportedEncodingException e) {

		}

		// The bean is returned even on failure. In that case it is the bean as it stood before
		// this call, because the parser was not run.
		return baseParser.getDataBean();
	}
}
