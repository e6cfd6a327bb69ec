package com.privevel.ptcd.Album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.privevel.ptcd.Control.FilterImageView;
import com.privevel.ptcd.Data.PhotoBean;
import com.privevel.ptcd.Imageloader.DisplayImageOptions;
import com.privevel.ptcd.Imageloader.ImageLoader;
import com.privevel.ptcd.R;
import com.privevel.ptcd.WashUI;

/**
 * Grid cell with a local photo, a checkbox and a status icon. It also forces a check mark on
 * photos already listed in WashUI.mList.
 */
public class SelectImageView extends FrameLayout {
	private final ImageLoader mImageLoader;
	private final ViewHolder mViewHolder;
	private final DisplayImageOptions mOptions;

	private String mPath;
	private int mPosition;

	public class ViewHolder {
		ImageView imageView;
		ImageView videoIconView;
		CheckBox checkBox;

		/**
		 * ViewHolder for thumbnail image view
		 * 
		 * @param imageView
		 *            {@link FilterImageView} in thumbnail image view
		 * @param checkBox
		 *            {@link CheckBox} in thumbnail image view
		 * @param videoIconView
		 *            status icon in thumbnail image view
		 */
		public ViewHolder(ImageView imageView, CheckBox checkBox,
				ImageView videoIconView) {
			this.imageView = imageView;
			this.checkBox = checkBox;
			this.videoIconView = videoIconView;
		}
	}

	public SelectImageView(Context context, ImageLoader imageLoader,
			DisplayImageOptions options) {
		super(context);
		inflate(context, R.layout.item_album_grid, this);

		FilterImageView imageView = (FilterImageView) findViewById(R.id.imgThumbnail);
		CheckBox checkBox = (CheckBox) findViewById(R.id.checkbox);
		ImageView ivicon = (ImageView) findViewById(R.id.videoicon);
		mViewHolder = new ViewHolder(imageView, checkBox, ivicon);

		mImageLoader = imageLoader;
		mOptions = options;
	}

	/**
	 * 设置标签，将图片内容与flag传入
	 * 
	 * @param mPhotoBean
	 *            照片
	 * @param position
	 *            显示位置
	 * @param editable
	 *            是否处于编辑状态
	 * @param selected
	 *            是否选中
	 * @return 传入的照片
	 */
	public PhotoBean setTags(PhotoBean mPhotoBean, int position,
			boolean editable, boolean selected) {
		String path = mPhotoBean.getPath();
		// The checkbox tag is the bean that a CompoundButton listener reads to add or remove the
		// selection, so it names this photo before the checked state changes.
		mViewHolder.checkBox.setTag(mPhotoBean);
		// When not editable, the checkbox is only hidden and keeps whatever checked state it last
		// had.
		if (editable) {
			mViewHolder.checkBox.setVisibility(View.VISIBLE);
			mViewHolder.checkBox.setChecked(selected);
		} else {
			mViewHolder.checkBox.setVisibility(GONE);
		}

		// 已在WashUI列表中的照片显示为选中
		for (int i = 0; i < WashUI.mList.size(); i++) {
			if (mPhotoBean.getName().equals(WashUI.mList.get(i).getName())) {
				mViewHolder.checkBox.setChecked(true);
				break;
			}
		}

		// Decoding, icon, view tag and position change only when the path differs from the last bind.
		// Rebinding the same path at another position keeps the old mPosition.
		if ((mPath == null) || !mPath.equals(path)) {
			// decodeFile returns null for a missing or unreadable file, which leaves the image
			// empty.
			final Bitmap bitmap = BitmapFactory.decodeFile(path);
			mViewHolder.imageView.setImageBitmap(bitmap);

			String status = mPhotoBean.getStatus();
			// A null or unmatched status leaves the icon's previous background in place.
			if (status != null) {
				if (status.equals("存档")) {
					mViewHolder.videoIconView
							.setBackgroundResource(R.drawable.photo_storage);
				} else if (status.equals("认证失败")) {
					mViewHolder.videoIconView
							.setBackgroundResource(R.drawable.photo_failure);
				} else if (status.equals("认证成功")) {
					mViewHolder.videoIconView
							.setBackgroundResource(R.drawable.photo_wait_payment);
				} else if (status.equals("待认证")) {
					mViewHolder.videoIconView
							.setBackgroundResource(R.drawable.photo_wait_cert);
				} else if (status.equals("支付失败")) {
					mViewHolder.videoIconView
							.setBackgroundResource(R.drawable.photo_failure);
				} else if (status.equals("支付成功")) {
					mViewHolder.videoIconView
							.setBackgroundResource(R.drawable.photo_success);
				} else if (status.equals("已支付，待确认")) {
					mViewHolder.videoIconView
							.setBackgroundResource(R.drawable.photo_payment);
				} else if (status.equals("获得回执")) {
					mViewHolder.videoIconView
							.setBackgroundResource(R.drawable.photo_success);
				}
			}

			mPath = path;
			mViewHolder.checkBox.setTag(mPhotoBean);
			setTag(mPhotoBean);
			mPosition = position;
		}

		return mPhotoBean;
	}

	/**
	 * 返回item在网格中的位置
	 */
	public int getPosition() {
		return mPosition;
	}

	/**
	 * 设置选择改变事件监听器
	 */
	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener lis) {
		mViewHolder.checkBox.setOnCheckedChangeListener(lis);
	}

	/**
	 * 设置点击事件监听器
	 */
	@Override
	public void setOnClickListener(OnClickListener o) {
		// Clicks reach the listener only through the thumbnail image, not the rest of the cell.
		mViewHolder.imageView.setOnClickListener(o);
	}
}
