/*
 * An ImageView that reports touch positions to the rest of the app. On each press and each move it
 * posts a message with what 1 and a DataBean of the touch x and y to the static
 * ModifyUI.modifyHandler. It also keeps the last point seen in mLastX and mLastY.
 */
package com.privevel.ptcd.View;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.privevel.ptcd.Data.DataBean;
import com.privevel.ptcd.ModifyUI;

public class ColorImageView extends ImageView {

	float mLastX, mLastY;
	Context context;
	Handler handler;

	public ColorImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ColorImageView(Context context, Handler handler) {
		super(context);
		this.context = context;
		this.handler = handler;

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			float x = event.getX();
			float y = event.getY();
			mLastX = x;
			mLastY = y;
			// The coordinates are relative to this view. obtain takes a pooled Message aimed at
			// that handler, and sendToTarget queues it on the handler's thread.
			Message msg = Message.obtain(ModifyUI.modifyHandler, 1);
			DataBean dataBean = new DataBean(mLastX, mLastY);
			msg.obj = dataBean;
			msg.sendToTarget();
			break;
		case MotionEvent.ACTION_MOVE:

			Message msg1 = Message.obtain(ModifyUI.modifyHandler, 1);
			DataBean dataBean1 = new DataBean(event.getX(), event.getY());
			msg1.obj = dataBean1;
			msg1.sendToTarget();
			mLastX = event.getX();
			mLastY = event.getY();

			break;
		case MotionEvent.ACTION_UP:

			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		}
		// Returning true claims the gesture, so after DOWN the view keeps getting MOVE and UP
		// events.
		return true;
	}
}
