/*
 * Image view that darkens while pressed: on each drawable state change it adds a translucent black
 * SRC_ATOP filter if pressed and clears it otherwise.
 */
package com.privevel.ptcd.Control;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 缩略图控件，按下时加一层灰色滤镜
 */
public class FilterImageView extends ImageView {

	public FilterImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (isPressed()) {
			setColorFilter(0x66000000, PorterDuff.Mode.SRC_ATOP);
		} else {
			clearColorFilter();
		}
	}
}
