/*
 * Shows the saved photos one per page in a full-screen pager and lets the user delete the current
 * one or continue its workflow. onCreate reads the starting page from the launching intent, and
 * loadAlbum fills the pager from AlbumUI.mList. The page listener keeps the static index and
 * thePath in step with the visible page, so the buttons always act on the photo on screen. The
 * make button then opens the screen that matches that photo's status.
 */
package com.privevel.ptcd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.privevel.ptcd.Album.AlbumViewPager;
import com.privevel.ptcd.Util.Config;
import com.privevel.ptcd.Util.ExitApplication;
import com.privevel.ptcd.Util.Tool;

import java.io.File;
import java.util.List;

//点击单张图片进入的页面
public class AlbumItemUI extends Activity implements View.OnClickListener {
	private AlbumViewPager mViewPager;
	private ImageView backBtn;
	private TextView deleteBtn;
	private Button makeBtn;
	private TextView mCountTv;
	/**
	 * Static, so the last selected path and position (with index below) outlive this instance;
	 * onPageSelected writes both.
	 */
	public static String thePath;
	public static int index = 0;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.albums);
		this.context = this;
		ExitApplication.getInstance().addActivity(this);

		mViewPager = (AlbumViewPager) findViewById(R.id.albums_albumviewpager);
		backBtn = (ImageView) findViewById(R.id.albums_backBtn);
		deleteBtn = (TextView) findViewById(R.id.albums_deleteBtn);
		makeBtn = (Button) findViewById(R.id.albums_makeBtn);
		mCountTv = (TextView) findViewById(R.id.albums_numberTv);
		backBtn.setOnClickListener(this);
		deleteBtn.setOnClickListener(this);
		makeBtn.setOnClickListener(this);
		mViewPager.setOnPageChangeListener(pageChangeListener);

		// This local shadows the static field, so the static thePath is written only by
		// onPageSelected.
		String thePath = null;
		if (getIntent().getExtras() != null) {
			thePath = getIntent().getExtras().getString("path");
			// The "index" extra must be a decimal string; "2" opens on the third page.
			index = Integer.parseInt(getIntent().getExtras().getString("index"));
		}
		if (thePath != null) {
			File file = new File(thePath);
			thePath = file.getName();
			// Keeps only the file name without its extension, e.g. ".../p123.jpg" becomes "p123";
			// a name whose only dot is at position 0 is left whole.
			if (thePath.indexOf(".") > 0) {
				thePath = thePath.substring(0, thePath.lastIndexOf("."));
			}
		}
		loadAlbum(thePath);
	}

	public void loadAlbum(String thePath) {
		// The directory listing only chooses between the filled and the empty state; the pages
		// themselves come from AlbumUI.mList, so the two must agree.
		List<File> albumList = PhotoUI.listFiles(Config.savepath, ".jpg");
		PhotoUI.sortList(albumList, false);
		if (albumList.size() > 0) {
			mViewPager.setAdapter(mViewPager.new ViewPagerAdapter(AlbumUI.mList));
			mViewPager.setCurrentItem(index);
			// The counter is one-based: index 2 of 5 photos shows "3/5".
			mCountTv.setText((index + 1) + "/" + AlbumUI.mList.size());
		} else {
			makeBtn.setText("拍摄照片");
			mCountTv.setText("0/0");
		}
	}

	// 返回activity的哪张图片
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// With no adapter the counter falls back to "0/0" and the shared path and index are
			// reset.
			if (mViewPager.getAdapter() != null) {
				String s = (position + 1) + "/"
						+ mViewPager.getAdapter().getCount();
				mCountTv.setText(s);
				thePath = AlbumUI.mList.get(position).getPath();
				index = position;

			} else {
				thePath = "";
				index = 0;
				mCountTv.setText("0/0");
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.albums_backBtn:
			finish();
			break;
		case R.id.albums_deleteBtn:
			// deleteCurrentPath returns the new counter text, or null, in which case the old text
			// stays.
			String count = mViewPager.deleteCurrentPath(context);
			if (count != null) {
				mCountTv.setText(count);
			}
			break;
		case R.id.albums_makeBtn:
			 if (AlbumUI.mList.isEmpty()) {
				 Tool.TurnActivity(this, ShotUI.class);
				 break;
			 }
			 // index points at the visible photo, whose bean becomes Config.currentPhotoBean for
			 // the next screen; a status matching none of the branches below opens nothing.
			 Config.currentPhotoBean = AlbumUI.mList.get(index);
			 String status = AlbumUI.mList.get(index).getStatus();
			 String path = AlbumUI.mList.get(index).getPath();
			 if(status.equals("存档")){
				 // CommitUI decodes the image from Config.theViewFlag whenever it is not "shot" or
				 // "modify", so the file path goes there.
				 Config.theViewFlag = path;
				 Tool.TurnActivity(this, CommitUI.class);
			 }else if(status.equals("待认证")||status.equals("认证失败")||status.equals("认证成功")){
				 Intent intent=new Intent(this,InspectPayUI.class);
				 Config.theViewFlag = path;
				 intent.putExtra("photoPath", path);
				 startActivity(intent);
			 }else if(status.equals("支付成功")||status.equals("获得回执")){
				 Intent intent=new Intent(this,ReceiptCodeUI.class);
				 intent.putExtra("index", String.valueOf(index));
				 startActivity(intent);
			 }
			break;
		}
	}

	@Override
	public void onBackPressed() {

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean isConsumed = false;
		// Finishes on the first key-down only, so a held key does not finish repeatedly, and both
		// down and up are consumed, so onBackPressed is never reached through the key.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				finish();
			}
			isConsumed = true;
		} else {
			isConsumed = super.dispatchKeyEvent(event);
		}
		return isConsumed;
	}
}
