/*
 * Shows each PhotoBean with its image, a copy count and a total of one-inch photos at nine per
 * copy. The flag chosen at construction sets the mode: 1 shows the plus and minus buttons, and 2
 * hides them and adds a unit suffix to the count. The buttons change the count on screen and in
 * the static WashUI.mList, then send message code 69954 to the handler given to the constructor.
 */
package com.privevel.ptcd.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privevel.ptcd.Data.PhotoBean;
import com.privevel.ptcd.R;
import com.privevel.ptcd.Util.Tool;
import com.privevel.ptcd.WashUI;

import java.util.List;

public class WashAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<PhotoBean> orderlist;
	private Handler handler;
	private int flag;

	public WashAdapter() {
	}

	public WashAdapter(Context context, List<PhotoBean> orderlist, Handler handler, int flag) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.orderlist = orderlist;
		this.handler = handler;
		this.flag = flag;
	}

	public int getCount() {
		return orderlist.size();
	}

	public Object getItem(int arg0) {
		return orderlist.get(arg0);
	}

	public long getItemId(int arg0) {
		return arg0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.washitems, null);
			holder = new ViewHolder();
			holder.lv = (LinearLayout) convertView.findViewById(R.id.washitem_lv);
			holder.iv = (ImageView) convertView.findViewById(R.id.washitem_iv);
			holder.allNumberTv = (TextView) convertView.findViewById(R.id.washitem_allnumberTv);
			holder.onePlusBtn = (Button) convertView.findViewById(R.id.washitem_oneplusBtn);
			holder.oneReduceBtn = (Button) convertView.findViewById(R.id.washitem_onereduceBtn);
			holder.numberTv = (TextView) convertView.findViewById(R.id.washitem_numberTv);
			// Visibility is set only when a row is inflated. This holds because flag never changes
			// after construction, so every recycled row already has the right state.
			if (flag == 1) {
				holder.onePlusBtn.setVisibility(View.VISIBLE);
				holder.oneReduceBtn.setVisibility(View.VISIBLE);
			} else if (flag == 2) {
				holder.onePlusBtn.setVisibility(View.GONE);
				holder.oneReduceBtn.setVisibility(View.GONE);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final PhotoBean photobean = orderlist.get(position);
		Bitmap bm = BitmapFactory.decodeFile(photobean.getPath());
		holder.iv.setImageBitmap(bm);
		// With flag 2 a count of 3 shows as "3份"; for either flag the total line reads "一寸照片
		// 共27张".
		String numberStr = String.valueOf(photobean.getWashNumber());
		if (flag == 2) {
			numberStr += "份";
		}
		holder.numberTv.setText(numberStr);
		holder.allNumberTv.setText("一寸照片 共" + (photobean.getWashNumber() * 9) + "张");

		// The holder is copied to a final local so the click listeners can reach this row's text
		// views.
		final ViewHolder capturedHolder = holder;
		holder.onePlusBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the count back from the text view. It holds a plain number when flag is 1;
				// with flag 2 the buttons are hidden.
				int number = Integer.parseInt(capturedHolder.numberTv.getText().toString());
				number += 1;
				capturedHolder.numberTv.setText(String.valueOf(number));
				capturedHolder.allNumberTv.setText("一寸照片 共" + (number * 9) + "张");
				// Writes to WashUI.mList at this row's position, not to orderlist.
				WashUI.mList.get(position).setWashNumber(number);
				Tool.sendMessage(handler, 69954);
			}
		});
		holder.oneReduceBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int number = Integer.parseInt(capturedHolder.numberTv.getText().toString());
				// At 1 the count is not lowered on screen. The handler gets 69953 with the bean,
				// the entry's count is set to 0, and 69954 follows.
				if (number == 1) {
					Tool.sendMessage(handler, 69953, photobean);
					WashUI.mList.get(position).setWashNumber(0);
					Tool.sendMessage(handler, 69954);
				} else if (number > 1) {
					number -= 1;
					capturedHolder.numberTv.setText(String.valueOf(number));
					capturedHolder.allNumberTv.setText("一寸照片 共" + (number * 9) + "张");
					WashUI.mList.get(position).setWashNumber(number);
					Tool.sendMessage(handler, 69954);
				}
			}
		});
		return convertView;
	}

	static class ViewHolder {
		LinearLayout lv;
		ImageView iv;
		Button onePlusBtn;
		Button oneReduceBtn;
		TextView numberTv;
		TextView allNumberTv;
	}
}
