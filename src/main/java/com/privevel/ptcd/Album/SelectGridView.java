/*
 * Grid of photo cells with check boxes that tracks which photos are checked. The adapter binds
 * each recycled SelectImageView to a photo and tells it whether editing is on and whether the
 * photo is already selected. It then listens for check changes and adds or removes that photo from
 * one set, which getSelectedItems hands back.
 */
package com.privevel.ptcd.Album;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;

import com.privevel.ptcd.Data.PhotoBean;
import com.privevel.ptcd.Imageloader.DisplayImageOptions;
import com.privevel.ptcd.Imageloader.ImageLoader;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 选取照片的网格，格子为SelectImageView
 */
public class SelectGridView extends GridView {
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	private boolean mEditable;

	public SelectGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mImageLoader = ImageLoader.getInstance(context);
		mOptions = new DisplayImageOptions.Builder().build();
	}

	// 设置是否可编辑（显示选择框）
	public void setEditable(boolean editable) {
		mEditable = editable;
	}

	public Set<PhotoBean> getSelectedItems() {
		// Returns the adapter's live set, not a copy; the adapter must be a SelectViewAdapter.
		return ((SelectViewAdapter) getAdapter()).itemSelectedSet;
	}

	public static interface OnCheckedChangeListener {
		public void onCheckedChanged(Set<PhotoBean> set);
	}

	public class SelectViewAdapter extends BaseAdapter implements
			CompoundButton.OnCheckedChangeListener {
		/**
		 * PhotoBean does not override equals, so membership is by object identity; a reloaded list
		 * of new objects matches none of the earlier selections.
		 */
		Set<PhotoBean> itemSelectedSet = new HashSet<PhotoBean>();
		List<PhotoBean> mList;

		public SelectViewAdapter(List<PhotoBean> mList) {
			this.mList = mList;
		}

		public int getCount() {
			return mList.size();
		}

		public PhotoBean getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			SelectImageView view;
			if (convertView == null) {
				view = new SelectImageView(getContext(), mImageLoader, mOptions);
			} else {
				view = (SelectImageView) convertView;
			}
			// 先解除监听，免得复用格子时把旧照片的勾选改掉
			view.setOnCheckedChangeListener(null);
			PhotoBean bean = mList.get(position);
			// mEditable is read at bind time, so a later setEditable change shows only on cells
			// bound afterwards.
			view.setTags(bean, position, mEditable, itemSelectedSet.contains(bean));
			view.setOnCheckedChangeListener(this);
			return view;
		}

		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// The button's tag is taken as its photo; a button without a tag changes nothing.
			if (buttonView.getTag() != null) {
				if (isChecked) {
					itemSelectedSet.add((PhotoBean) buttonView.getTag());
				} else {
					itemSelectedSet.remove((PhotoBean) buttonView.getTag());
				}
			}
		}
	}
}
