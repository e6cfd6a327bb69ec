/*
 * Polls the server for every local photo still marked "待认证" until none remain undecided, saving
 * each decided result through InspectService.saveStatus. The thread field works as in
 * InspectService: a newer start or onDestroy makes the old loop stop, and onDestroy interrupts its
 * sleep.
 */
package com.privevel.ptcd.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.privevel.ptcd.Data.PhotoBean;
import com.privevel.ptcd.Data.StatusBean;
import com.privevel.ptcd.DataBase.MyDbAdapter;

import java.util.List;

/**
 * 查询服务：将数据库中待认证的图片的状态与服务器同步
 */
public class QueryService extends Service {
	public static long interval = 3000;//轮询的间隔(毫秒)，测试可改短
	private volatile Thread thread;//当前的轮询线程
	private MyDbAdapter dbAdapter;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		dbAdapter = new MyDbAdapter(this);
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				query();
				stopSelf(startId);
			}
		});
		thread.start();
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		Thread t = thread;
		thread = null;
		if (t != null) {
			t.interrupt();
		}
		super.onDestroy();
	}

	//轮询待认证的图片，直到都有了结果
	private void query() {
		while (thread == Thread.currentThread()) {
			boolean isWait = false;
			// The list is reread every round, so photos saved as decided in an earlier round are
			// skipped.
			List<PhotoBean> mList = dbAdapter.findPhoto();
			for (PhotoBean photo : mList) {
				if (!"待认证".equals(photo.getStatus())) {
					continue;
				}
				StatusBean statusBean = InspectService.getImgStatus(this, photo.getImage_number());
				if (statusBean == null) {//网络异常
					// One failed request abandons the whole sync, including photos not yet asked
					// about in this round.
					return;
				}
				if (!InspectService.saveStatus(dbAdapter, photo.getName(), statusBean)) {
					isWait = true;
				}
			}
			// With no pending photos, or an empty list, the loop ends at once without sleeping.
			// Unlike InspectService, the wait here comes after the requests, not before.
			if (!isWait) {
				return;
			}
			try {
				Thread.sleep(interval);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
