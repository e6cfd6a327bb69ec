/*
 * Shows online photos in a grid whose inner adapter decodes each photo's base64 data into a bitmap
 * and records checked photos in a set. getSelectedItems and notifyDataSetChanged on the grid cast
 * the attached adapter to OnlineViewAdapter, so such an adapter must be set first. Calling the
 * adapter's notifyDataSetChanged(listener) empties the selection and swaps the listener before the
 * rows refresh.
 */
package com.privevel.ptcd.Album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.privevel.ptcd.Data.OnlinePhotoBean;
import com.privevel.ptcd.Imageloader.DisplayImageOptions;
import com.privevel.ptcd.Imageloader.ImageLoader;
import com.privevel.ptcd.R;
import com.privevel.ptcd.Util.Tool;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OnlineGridView extends GridView {
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	private boolean mEditable;

	public OnlineGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mImageLoader = ImageLoader.getInstance(context);
		// Loading shows a stub drawable and failure shows an error drawable; images are cached in
		// memory only and drawn with a corner radius of 20.
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
				.cacheOnDisk(false).displayer(new RoundedBitmapDisplayer(20))
				.build();
		setBackgroundColor(Color.WHITE);
		this.setVerticalScrollBarEnabled(false);
	}

	/**
	 * Throws ClassCastException if the attached adapter is not an OnlineViewAdapter.
	 */
	public Set<OnlinePhotoBean> getSelectedItems() {
		return ((OnlineViewAdapter) getAdapter()).getSelectedItems();
	}

	public void notifyDataSetChanged() {
		((OnlineViewAdapter) getAdapter()).notifyDataSetChanged();
	}

	public static interface OnCheckedChangeListener {
		public void onCheckedChanged(Set<OnlinePhotoBean> onlineset);
	}

	public class OnlineViewAdapter extends BaseAdapter implements OnClickListener,
			CompoundButton.OnCheckedChangeListener {
		Set<OnlinePhotoBean> itemSelectedSet = new HashSet<OnlinePhotoBean>();
		OnCheckedChangeListener listener = null;
		Context context;
		List<OnlinePhotoBean> mList;

		public OnlineViewAdapter(Context context, List<OnlinePhotoBean> mList) {
			this.context = context;
			this.mList = mList;
		}

		public void notifyDataSetChanged(OnCheckedChangeListener listener) {
			// Assigns a new set instead of clearing the old one, so a set returned earlier by
			// getSelectedItems keeps its old contents.
			itemSelectedSet = new HashSet<OnlinePhotoBean>();
			this.listener = listener;
			super.notifyDataSetChanged();
		}

		public Set<OnlinePhotoBean> getSelectedItems() {
			return itemSelectedSet;
		}

		public int getCount() {
			return mList.size();
		}

		public String getItem(int position) {
			// Returns the photo id string, not the bean.
			return mList.get(position).getPhoto_id();
		}

		public long getItemId(int position) {
			// All rows report id 0.
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.onlineitem, null);
				holder = new ViewHolder();
				holder.lv = (LinearLayout) convertView
						.findViewById(R.id.onlineitem_lv);
				holder.iv = (ImageView) convertView
						.findViewById(R.id.onlineitem_iv);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				
			}
			// Runs on every bind, recycled rows included, so scrolling back to a row decodes its
			// bitmap again.
			Bitmap oriImage = Tool.base64ToBitmap(mList.get(position)
					.getPhoto_base64());
			holder.iv.setImageBitmap(oriImage);
			return convertView;
		}

		public void onClick(View v) {
			if (getOnItemClickListener() != null) {
				// Expects the clicked view to sit two levels inside a ThumbnaiImageView. The
				// reported position is the one that view stored at its last bind, and the id
				// argument is 0, matching getItemId.
				ThumbnaiImageView view = (ThumbnaiImageView) v.getParent()
						.getParent();
				getOnItemClickListener().onItemClick(OnlineGridView.this, view,
						view.getPosition(), 0);
			}
		}

		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Checkboxes without a tag are ignored. Adding and removing a bean in the HashSet
			// depend on OnlinePhotoBean's equals and hashCode.
			if (buttonView.getTag() != null) {
				// 如果状态改变，将checkbox状态记录
				if (isChecked) {
					itemSelectedSet.add((OnlinePhotoBean) buttonView.getTag());
				} else {
					itemSelectedSet.remove((OnlinePhotoBean) buttonView
							.getTag());
				}

				// 事件
				if (listener != null) {
					// The listener receives the live set, not a copy.
					listener.onCheckedChanged(itemSelectedSet);
				}
			}
		}
	}

	static class ViewHolder {
		ImageView iv;
		LinearLayout lv;
	}
}
