/*
 * Fills a list with one text row per string in the array given at construction, reusing inflated
 * rows through a holder kept in the view's tag.
 */
package com.privevel.ptcd.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privevel.ptcd.R;

public class TypeAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private String[] typeItems;

	/**
	 * The array is kept, not copied, and its length is the row count; a null array would throw in
	 * getCount.
	 */
	public TypeAdapter(Context context, String[] typeItems) {
		super();
		this.context = context;
		this.typeItems=typeItems;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return typeItems.length;
	}

	@Override
	public Object getItem(int arg0) {
		return typeItems[arg0];
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TheViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.typeitem, null);
			holder = new TheViewHolder();
			holder.term_lv = (LinearLayout) convertView.findViewById(R.id.typeitem_lv);
			holder.term_tv = (TextView) convertView.findViewById(R.id.typeitem_tv);
			convertView.setTag(holder);
		} else {
			holder = (TheViewHolder) convertView.getTag();
		}
		// Only the text differs between positions, so it is the one thing rebound on a recycled
		// row.
		holder.term_tv.setText(typeItems[position]);
		return convertView;
	}

	static class TheViewHolder {
		LinearLayout term_lv;
		TextView term_tv;
	}
}
