/*
 * Loads local photos from the database into a static list and shows them as a thumbnail grid;
 * tapping one opens AlbumItemUI. onResume reloads the list and installs a fresh adapter each time
 * the screen comes back, so deletions made elsewhere show up. Each click passes the photo's path
 * and its index, as a string.
 */
package com.privevel.ptcd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.privevel.ptcd.Album.ThumbnaiImageView;
import com.privevel.ptcd.Data.PhotoBean;
import com.privevel.ptcd.DataBase.MyDbAdapter;
import com.privevel.ptcd.Imageloader.DisplayImageOptions;
import com.privevel.ptcd.Imageloader.ImageLoader;
import com.privevel.ptcd.Util.ExitApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地照片库（AlbumTabUI的第一个标签）
 */
public class AlbumUI extends Activity {
	private Context context;
	private GridView albumGv;// album_grid
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	// 本地照片列表，新拍的在前，AlbumItemUI按下标读取
	public static List<PhotoBean> mList = new ArrayList<PhotoBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album);
		context = this;
		ExitApplication.getInstance().addActivity(this);
		albumGv = (GridView) findViewById(R.id.album_grid);
		mImageLoader = ImageLoader.getInstance(context);
		mOptions = new DisplayImageOptions.Builder().build();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 刷新相册（可能在大图界面删除过照片）
		mList = new MyDbAdapter(context).queryAll();
		albumGv.setAdapter(new AlbumAdapter());
	}

	class AlbumAdapter extends BaseAdapter {

		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ThumbnaiImageView view;
			if (convertView == null) {
				view = new ThumbnaiImageView(context, mImageLoader, mOptions);
			} else {
				view = (ThumbnaiImageView) convertView;
			}
			view.setTags(mList.get(position), position, false, false);
			// 点击缩略图进入大图浏览
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, AlbumItemUI.class);
					// The list is read at click time, so the path comes from whatever list
					// onResume loaded last.
					intent.putExtra("path", mList.get(position).getPath());
					intent.putExtra("index", String.valueOf(position));
					startActivity(intent);
				}
			});
			return view;
		}
	}
}
