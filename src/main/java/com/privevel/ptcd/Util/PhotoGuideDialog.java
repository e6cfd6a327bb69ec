/*
 * Steps the user through a five-page camera tutorial. onCreate builds parallel arrays of captions
 * and images, adds one dot indicator per page and shows page 0. Each tap on the next button
 * advances index by one and moves the highlighted dot, stopping at the last page. The skip button
 * sends a code to the caller's handler and closes the dialog, and it is the exit this code
 * provides.
 */
package com.privevel.ptcd.Util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privevel.ptcd.R;

public class PhotoGuideDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private String flag;
	private Button iconBtn;
	private TextView titleTv;
	private TextView messageTv;
	private Button passBtn, nextBtn;
	private Handler handler;
	private ImageView iv;
	private ImageView[] tips;
	private String[] content;
	private int[] photo;
	/**
	 * Zero-based number of the page now shown. It only grows, from 0 up to content.length - 1, and
	 * nothing here resets it.
	 */
	private int index = 0;

	public PhotoGuideDialog(Context context) {
		super(context, R.style.myDialogTheme);
		this.context = context;

	}

	public PhotoGuideDialog(Context context, String flag, Handler handler) {
		super(context, R.style.myDialogTheme);
		this.context = context;
		this.flag = flag;
		this.handler = handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guidedialog);
		// Disables back-key and outside-touch dismissal, so the user leaves through the skip
		// button.
		setCancelable(false);
		content = new String[] { context.getString(R.string.photo_guide1),
				context.getString(R.string.photo_guide2),
				context.getString(R.string.photo_guide3),
				context.getString(R.string.photo_guide4),
				context.getString(R.string.photo_guide5) };
		// Must keep the same length and order as content, because page i shows photo[i] with
		// content[i] and both arrays are read with the same index.
		photo = new int[] { R.drawable.camera_tutorials_01,
				R.drawable.camera_tutorials_02,
				R.drawable.camera_tutorials_03, R.drawable.camera_tutorials_04,
				R.drawable.camera_tutorials_05, };
		iv = (ImageView) findViewById(R.id.guidedialog_iv);
		messageTv = (TextView) findViewById(R.id.guidedialog_message);
		passBtn = (Button) findViewById(R.id.guidedialog_passBtn);
		nextBtn = (Button) findViewById(R.id.guidedialog_nextBtn);
		passBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		ViewGroup group = (ViewGroup) findViewById(R.id.viewGroup);
		// Creates one dot per caption and adds it to the viewGroup container with 10px margins on
		// every side. Only dot 0 starts highlighted.
		tips = new ImageView[content.length];
		for (int i = 0; i < content.length; i++) {
			ImageView imageView = new ImageView(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(10, 10, 10, 10);
			imageView.setLayoutParams(lp);
			tips[i] = imageView;
			if (i == 0) {
				tips[i].setBackgroundResource(R.drawable.point_on);
			} else {
				tips[i].setBackgroundResource(R.drawable.point_off);
			}
			group.addView(imageView);
		}
		// show the first page
		tips[index].setBackgroundResource(R.drawable.point_on);
		iv.setBackgroundResource(photo[index]);
		messageTv.setText(content[index]);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.guidedialog_passBtn:
			// Code 69945 is sent before cancelling so the handler is notified as the dialog
			// closes.
			Tool.sendMessage(handler, 69945);
			this.cancel();
			break;
		case R.id.guidedialog_nextBtn:
			setImageBackground(index);
			setContent();
			break;
		default:
			break;
		}
	}

	private void setImageBackground(int selectItems) {

	}

	/**
	 * Advances only while a later page exists. With five pages, taps move index 0→1→2→3→4, and
	 * further taps do nothing. Reaching page 4 also makes the next button unclickable. All dots
	 * are repainted so that exactly one, the one at index, is highlighted.
	 */
	private void setContent() {
		if (index < content.length-1) {
			index++;
			iv.setBackgroundResource(photo[index]);

			messageTv.setText(content[index]);
			if (index==content.length-1) {
				nextBtn.setClickable(false);
			} else {
				nextBtn.setClickable(true);
			}
			for (int i = 0; i < tips.length; i++) {
				if (i == index) {
					tips[i].setBackgroundResource(R.drawable.point_on);
				} else {
					tips[i].setBackgroundResource(R.drawable.point_off);
				}
			}
		}
	}

}
