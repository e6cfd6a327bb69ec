/*
 * Nothing contacts Alipay: pay returns at once and the activity goes unused.
 */
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Plain billing stand-in for the Alipay SDK's PayTask (the SDK is not served). It takes no money:
 * pay answers unpaid (resultStatus 6001, cancelled) unless a test's own call sets it to paid
 * through setPaid(true); no app code calls setPaid.
 */
public class PayTask {
	private static boolean paid = false;

	public PayTask(Activity activity) {
	}

	/** Test-only: makes later pay calls answer paid (9000). */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public String pay(String payInfo) {
		if (paid) {
			return "resultStatus={9000};memo={};result={" + payInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={操作已经取消。};result={}";
	}

	/** An account is taken as logged in; paying is what the stand-in refuses. */
	public boolean checkAccountIfExist() {
		return true;
	}
}
