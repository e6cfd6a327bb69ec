/*
 * Shows why a photo failed its check: the image, the error text as rows, and the create and update
 * times of Config.currentPhotoBean. InitView picks the source from the intent's "flag" extra. For
 * "album" or "order", both the image file and the message come from the current PhotoBean.
 * Otherwise the image is InspectPayUI.inspectPayBitmap and the message is the "err_msg" extra. The
 * title bar reports back through failHandler.
 */
package com.privevel.ptcd;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privevel.ptcd.Control.TitleBar;
import com.privevel.ptcd.Util.Config;
import com.privevel.ptcd.Util.ExitApplication;

public class InspectFailUI extends Activity {

	private TitleBar titleBar;
	private TextView createTimeTv, inspectTimeTv;
	private LinearLayout errorLv;
	private ImageView img;
	private Context context;
	private String err_msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inspectfail);
		ExitApplication.getInstance().addActivity(this);
		context = this;

		InitView();
	}

	private void InitView() {
		titleBar = (TitleBar) findViewById(R.id.inspectfail_titlebar);
		titleBar.bindLayout(context, failHandler, "认证失败", "");
		createTimeTv = (TextView) findViewById(R.id.inspectfail_createTimeTv);
		inspectTimeTv = (TextView) findViewById(R.id.inspectfail_inspectTv);
		errorLv = (LinearLayout) findViewById(R.id.inspectfail_errorLv);
		img = (ImageView) findViewById(R.id.inspectfail_iv);
		String flag = getIntent().getStringExtra("flag");
		// A missing flag takes the else branch, as does any other value.
		if (flag != null&&(flag.equals("album")||flag.equals("order"))) {
			Bitmap bm = BitmapFactory.decodeFile(Config.currentPhotoBean
					.getPath());
			img.setImageBitmap(bm);
			ShowErrMsg(Config.currentPhotoBean.getErr_msg());
		} else {
			img.setImageBitmap(InspectPayUI.inspectPayBitmap);
			err_msg = getIntent().getStringExtra("err_msg");
			ShowErrMsg(err_msg);
		}
		ShowTime();
	}

	/**
	 * A message split by ";" becomes a numbered list. The first item drops everything up to its
	 * first ":" if it has one, e.g. "a:x;y" shows "1.x" and "2.y". A message without ";" is shown whole. An
	 * empty or null message adds no rows.
	 */
	private void ShowErrMsg(String errMsg) {
		TextView tv;
		String[] reasons, reasonParts;
		if (errMsg != null) {
			if (!"".equals(errMsg)) {
				if (errMsg.contains(";")) {
					reasons = errMsg.split(";");
					for (int i = 0; i < reasons.length; i++) {
						tv = new TextView(context);
						if (i == 0) {
							reasonParts = reasons[i].split(":");
							tv.setText(String.valueOf(i + 1) + "." + reasonParts[reasonParts.length > 1 ? 1 : 0]);
						} else {
							tv.setText(String.valueOf(i + 1) + "." + reasons[i]);
						}
						errorLv.addView(tv);
					}
				} else {
					tv = new TextView(context);
					tv.setText(errMsg);
					errorLv.addView(tv);
				}
			}
			// The times are set here for any non-null message, empty ones included; ShowTime sets
			// the same values afterwards, so a null message still gets them.
			createTimeTv.setText(Config.currentPhotoBean.getCreateTime());
			inspectTimeTv.setText(Config.currentPhotoBean.getUpdateTime());
		}
	}

	// receives the messages of the title bar
	Handler failHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Only what 69942 closes the screen; other codes are ignored.
			switch (msg.what) {
			case 69942:
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Reads Config.currentPhotoBean directly, so that bean must be non-null on both branches of
	 * InitView.
	 */
	private void ShowTime() {
		createTimeTv.setText(Config.currentPhotoBean.getCreateTime());
		inspectTimeTv.setText(Config.currentPhotoBean.getUpdateTime());

	}

}
