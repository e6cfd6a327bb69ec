/*
 * The contract for reply parsers: parser fills a bean from JSON text, and getDataBean returns that
 * bean.
 */
package com.privevel.ptcd.parser;

import android.content.Context;

import com.privevel.ptcd.Data.BaseBean;

public abstract class BaseParser {
	public abstract void parser(Context ctx, String strJSON);

	public abstract BaseBean getDataBean();

}
