/*
 * Shows one local photo per page from a list shared with the caller, and can delete the photo on
 * screen. Pages are decoded from each photo's path when created and dropped when the pager
 * discards them. deleteCurrentPath removes the entry from that list, deletes its file and database
 * row, then forces every page to rebuild.
 */
package com.privevel.ptcd.Album;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privevel.ptcd.Data.PhotoBean;
import com.privevel.ptcd.DataBase.MyDbAdapter;

import java.io.File;
import java.util.List;

/**
 * 大图浏览的ViewPager，每页一张本地照片
 */
public class AlbumViewPager extends ViewPager {

	public AlbumViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 删除当前照片的文件和数据库记录
	 * 
	 * @return 删除后的"当前/总数"，没有可删的照片时返回null
	 */
	public String deleteCurrentPath(Context context) {
		// The adapter must be a ViewPagerAdapter or null; a null adapter or an empty list returns
		// null before anything is touched.
		ViewPagerAdapter adapter = (ViewPagerAdapter) getAdapter();
		if (adapter == null || adapter.mList.size() == 0) {
			return null;
		}
		int index = getCurrentItem();
		// The list is shared with the caller, so this also shrinks the caller's list; the file and
		// record go only after this removal.
		PhotoBean bean = adapter.mList.remove(index);
		new File(bean.getPath()).delete();
		new MyDbAdapter(context).deleteInfo(bean);
		adapter.notifyDataSetChanged();
		if (adapter.mList.size() == 0) {
			return "0/0";
		}
		// Read after notifyDataSetChanged, so the position matches the shortened list; deleting
		// index 0 of three photos returns "1/2".
		return (getCurrentItem() + 1) + "/" + adapter.mList.size();
	}

	public class ViewPagerAdapter extends PagerAdapter {
		// 与调用者共用同一个列表，删除时一并移除
		private List<PhotoBean> mList;

		public ViewPagerAdapter(List<PhotoBean> mList) {
			this.mList = mList;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(getContext());
			// decodeFile returns null for a missing or unreadable file, which leaves that page
			// blank.
			imageView.setImageBitmap(BitmapFactory.decodeFile(mList.get(
					position).getPath()));
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		// 删除后让所有页面重建
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}
}
