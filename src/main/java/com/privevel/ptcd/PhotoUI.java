/*
 * Captures an ID photo. The shutter asks the CameraContainer for a picture, and the resulting
 * bitmap is rotated upright from the EXIF orientation of the image at Config.imageFileUri, then
 * checked with Android's FaceDetector. Only a shot with exactly one face whose confidence exceeds
 * 0.51 goes on to ShotUI, through the static ShotUI.mShotBitmap and with a two-digit grade. Every
 * other case shows a toast and resets the camera. A progress dialog shown on shutter press is
 * cancelled by the face check, and the shutter stays unclickable until onTakePictureEnd. Static
 * helpers list a directory's files by suffix, newest first.
 */
package com.privevel.ptcd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.FaceDetector;
import android.media.FaceDetector.Face;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.privevel.ptcd.Camera.CameraContainer;
import com.privevel.ptcd.Camera.CameraView.FlashMode;
import com.privevel.ptcd.Data.PhotoBean;
import com.privevel.ptcd.Util.Config;
import com.privevel.ptcd.Util.DialogUtil;
import com.privevel.ptcd.Util.ExitApplication;
import com.privevel.ptcd.Util.PhotoGuideDialog;
import com.privevel.ptcd.Util.Tool;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/*
 * 拍摄证件照主界面
 */
public class PhotoUI extends Activity implements View.OnClickListener,
		CameraContainer.TakePictureListener {
	private ImageView HomeIv, SwitchIv, FlashIv;

	// 机器视觉相关方法
	private ImageView mWaterIconView, waterMark;
	/**
	 * Tracks whether the camera_people overlay in waterMark is shown; it starts true and flips on
	 * each watericon click.
	 */
	private boolean isWater = true; // 水印
	/**
	 * Holds the upright RGB_565 copy of the last shot from getVertical and setface until it is
	 * handed to ShotUI; it is recycled when the shot is rejected.
	 */
	public static Bitmap mSaveBitmap; // 保存临时图片

	private ImageButton mCameraShutterBtn;

	private ImageView mHelpBtn;// 引导图

	private CameraContainer mContainer;
	private Context context;
	ProgressDialog dialog;

	/**
	 * Static so that other objects, such as PhotoGuideDialog, can post to this screen; each
	 * onCreate replaces it.
	 */
	public static Handler photoHandler;

	private String mSaveRoot;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo);
		context = this;
		ExitApplication.getInstance().addActivity(this);
		InitView();
		// The container gets this fixed name as its root path before any picture is taken.
		mSaveRoot = "ming";
		mContainer.setRootPath(mSaveRoot);

		photoHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// 人脸检测测试
				case 1:
					Toast.makeText(context, "width:" + msg.arg1 + ";" + "height:"
							+ msg.arg2, Toast.LENGTH_SHORT).show();
					break;
				// 引导图关闭
				case 69945:
					mHelpBtn.setBackgroundResource(R.drawable.camera_help_off);
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	protected void onResume(){
		super.onResume();
		// Each return to this screen starts a fresh PhotoBean and drops the bitmaps left in ShotUI
		// and ModifyUI, so a new shot never mixes with an earlier session's data.
		Config.currentPhotoBean = new PhotoBean();
		ShotUI.mShotBitmap = null;
		ModifyUI.mModifyBitmap = null;
	}
	/**
	 * 初始化页面
	 */
	private void InitView() {
		mContainer = (CameraContainer) findViewById(R.id.container);
		HomeIv = (ImageView) findViewById(R.id.btn_home_camera);
		SwitchIv = (ImageView) findViewById(R.id.btn_switch_camera);
		FlashIv = (ImageView) findViewById(R.id.btn_flash_mode);
		waterMark = (ImageView) findViewById(R.id.waterMark);
		mCameraShutterBtn = (ImageButton) findViewById(R.id.btn_shutter_camera);
		mHelpBtn = (ImageView) findViewById(R.id.btn_help_mode);

		// 机器视觉相关方法
		mWaterIconView = (ImageView) findViewById(R.id.watericon);
		// The dialog is only created here; it is shown on shutter press and cancelled in setface.
		dialog = DialogUtil.showDialog(context, "图片检测中...");
		HomeIv.setOnClickListener(this);
		SwitchIv.setOnClickListener(this);
		FlashIv.setOnClickListener(this);

		// 机器视觉相关方法
		mWaterIconView.setOnClickListener(this);
		mCameraShutterBtn.setOnClickListener(this);
		mHelpBtn.setOnClickListener(this);
	}

	public void onClick(View v) {
		Bitmap bitmap;
		switch (v.getId()) {
		// 切换水印
		case R.id.watericon:
			// Turning the overlay off clears waterMark and shows the off icon; turning it on
			// restores both the icon and the camera_people image.
			if (isWater) {
				isWater = false;
				bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.camera_unwatermark);
				mWaterIconView.setImageBitmap(bitmap);
				waterMark.setImageBitmap(null);
			} else {
				isWater = true;
				bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.camera_watermark);
				mWaterIconView.setImageBitmap(bitmap);

				Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(),
						R.drawable.camera_people);
				waterMark.setImageBitmap(bitmap2);

			}
			break;
		// 拍摄事件
		case R.id.btn_shutter_camera:
			dialog.show();
			// Stays disabled until onTakePictureEnd re-enables it, so a second press cannot start
			// another capture while one is running.
			mCameraShutterBtn.setClickable(false);
			mContainer.takePicture(this);
			break;
		// 显示引导图
		case R.id.btn_help_mode:
			mHelpBtn.setBackgroundResource(R.drawable.camera_help_on);
			PhotoGuideDialog myDialog = new PhotoGuideDialog(context, "",
					photoHandler);
			myDialog.show();
			break;
		// 保留框架的相关方法
		case R.id.btn_home_camera:
			Tool.TurnActivity(context, MainUI.class);
			break;
		case R.id.btn_switch_camera:
			mContainer.switchCamera();
			break;
		case R.id.btn_flash_mode:
			// Cycles ON to OFF to AUTO to TORCH and back to ON, updating the icon to match; a mode
			// outside these four leaves everything unchanged.
			if (mContainer.getFlashMode() == FlashMode.ON) {
				mContainer.setFlashMode(FlashMode.OFF);
				FlashIv.setImageResource(R.drawable.btn_flash_off);
			} else if (mContainer.getFlashMode() == FlashMode.OFF) {
				mContainer.setFlashMode(FlashMode.AUTO);
				FlashIv.setImageResource(R.drawable.btn_flash_auto);
			} else if (mContainer.getFlashMode() == FlashMode.AUTO) {
				mContainer.setFlashMode(FlashMode.TORCH);
				FlashIv.setImageResource(R.drawable.btn_flash_torch);
			} else if (mContainer.getFlashMode() == FlashMode.TORCH) {
				mContainer.setFlashMode(FlashMode.ON);
				FlashIv.setImageResource(R.drawable.btn_flash_on);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onTakePictureEnd(Bitmap bm) {
		mCameraShutterBtn.setClickable(true);
	}

	/**
	 * 图像处理化操作
	 */
	public void onAnimtionEnd(Bitmap bm, boolean isVideo) {
		// 图像处理化操作
		// ---face detecte
		if (bm != null) {
			// Rotation comes before detection, so the detector and ShotUI both get the upright
			// image.
			mSaveBitmap = getVertical(bm);
			if (mSaveBitmap != null) {
				setface(mSaveBitmap);
			}
		}
	}

	/**
	 * 相片旋转
	 * 
	 * @param btmp
	 * @return
	 */
	private Bitmap getVertical(Bitmap btmp) {

		// Without a stored image URI, or when the query finds no rows, the bitmap is returned as
		// taken.
		if (Config.imageFileUri != null) {
			ContentResolver cr = getContentResolver();
			Cursor cursor = cr.query(Config.imageFileUri, null, null, null,
					null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				// The DATA column supplies the file path that ExifInterface reads.
				String filePath = cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.Media.DATA));
				cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
				cursor.close();

				int degree = 0;
				try {
					ExifInterface exifInterface = new ExifInterface(filePath);
					// A missing tag reads as ORIENTATION_NORMAL. Flipped or transposed values
					// match no case, and an IOException is only logged, so these cases all leave
					// degree at 0 and skip rotation.
					int theOrientation = exifInterface.getAttributeInt(
							ExifInterface.TAG_ORIENTATION,
							ExifInterface.ORIENTATION_NORMAL);

					switch (theOrientation) {
					case ExifInterface.ORIENTATION_NORMAL:
						degree = 0;
						break;
					case ExifInterface.ORIENTATION_ROTATE_90:
						degree = 90;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						degree = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						degree = 270;
						break;
					}

				} catch (IOException e) {
					e.printStackTrace();
				}

				if (degree != 0) {
					// 旋转图片
					Matrix m = new Matrix();
					int width = btmp.getWidth();
					int height = btmp.getHeight();
					m.setRotate(degree); // 旋转angle度
					// A 90 or 270 degree rotation swaps the dimensions; for example, a 640x480
					// bitmap tagged ROTATE_90 comes back 480x640, and the final true turns on
					// filtering.
					btmp = Bitmap.createBitmap(btmp, 0, 0, width, height, m,
							true);// 从新生成图片
				}
			}
		}
		return btmp;
	}

	/**
	 * 检测人脸
	 * 
	 * @param bm
	 */
	private void setface(Bitmap bm) {

		// FaceDetector.findFaces accepts only RGB_565 bitmaps, so detection runs on a mutable
		// RGB_565 copy, and that copy is what later goes to ShotUI.
		mSaveBitmap = bm.copy(Bitmap.Config.RGB_565, true);

		// Up to 10 faces are reported, and count tells how many array slots were filled.
		int MAX_FACES = 10;
		Face[] faces = new Face[MAX_FACES];
		FaceDetector fd = new FaceDetector(bm.getWidth(), bm.getHeight(),
				MAX_FACES);
		int count = fd.findFaces(mSaveBitmap, faces);

		// Two or more faces reject the shot before any confidence check.
		if (count > 1) // 有多张人脸
		{
			dialog.cancel();
			Toast.makeText(context, "证件照必须为单人", Toast.LENGTH_SHORT).show();
		} else if (count > 0) {
			double d = faces[0].confidence();
			// Confidence must be above 0.51; for example, 0.53 passes with grade "53", while
			// exactly 0.51 is treated as blurred.
			if (d > 0.51) // 单张并且清晰的人脸
			{
				Intent it = new Intent(context, ShotUI.class);
				it.putExtra("grade", getGrade(d));
				dialog.cancel();
				// The bitmap is passed through the static field, not the intent, and this screen
				// finishes so the user moves on to ShotUI.
				ShotUI.mShotBitmap = mSaveBitmap;
				context.startActivity(it);
				finish();
			} else // 不清晰人脸
			{
				dialog.cancel();
				mSaveBitmap.recycle();
				Toast.makeText(context, "人脸模糊", Toast.LENGTH_SHORT).show();
			}
		} else {
			dialog.cancel();
			mSaveBitmap.recycle();
			Toast.makeText(context, "没有检测到人脸", Toast.LENGTH_SHORT).show();
		}

		// Runs after every outcome, including a successful hand-off.
		mContainer.resetCamera();
	}

	/**
	 * Scales confidence to a percentage and keeps the first two characters of its decimal text;
	 * for example, 0.5234 gives 52.34 and so "52". The caller passes only values above 0.51, so
	 * that text has two digits before the point.
	 */
	static String getGrade(double d) {
		Double temp = 100.0 * d;
		String grade = String.valueOf(temp).substring(0, 2);

		return grade;
	}

	/********************************************************************
	 * 
	 * 简介： 列出符合名称的文件，按时间从最新到最旧排列
	 * 列出路径下符合文件后缀名的文件 listFiles(file, ".txt",null) 列出路径下符合名字中包含有a且以.txt结尾的文件
	 * listFiles(file, ".txt","a"
	 * )
	 * 
	 * @param
	 * @return List<File>
	 */
	public static List<File> listFiles(String file, String format) {
		// Filters by suffix alone, and like the three-argument form it can return null.
		return listFiles(new File(file), format, null);
	}

	/**
	 * 功能：列出文件夹中的文件列表
	 * 
	 * @param file
	 *            ：父路径
	 * @param extension
	 *            ：文件后缀名 ,如:传".txt",则能够查询到后缀名为txt的文件
	 * @param content
	 *            ：文件名子包含的内容,如:传"a",则能能够查询到名字中含有a的文件
	 * @return 列出遵循过滤规则的list集合，且最新到最旧列出
	 */
	public static List<File> listFiles(File file, final String extension,
			final String content) {
		List<File> list = null;
		// Returns null, not an empty list, for a null, missing or non-directory path, or when
		// listing fails.
		if (file != null && file.exists() && file.isDirectory()) {
			File[] files = file.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					// A null or empty content matches on suffix alone; otherwise the name must
					// contain content and end with extension. For example, "a1.txt" matches
					// (".txt", "a") but "b.txt" does not.
					if (content == null || content.equals("")) {
						return name.endsWith(extension);
					}
					return name.contains(content) && name.endsWith(extension);
				}
			});
			if (files != null) {
				list = new ArrayList<File>(Arrays.asList(files));
				// Passes asc as false, so the most recently modified file comes first.
				sortList(list, false);
			}
		}
		return list;
	}

	/**
	 * 功能：根据时间先后顺序排列文件<br>
	 * asc表示由旧到新
	 */
	public static void sortList(List<File> list, final boolean asc) {
		Collections.sort(list, new Comparator<File>() {
			public int compare(File file, File newFile) {
				// With asc false, a file with a larger lastModified returns -1 and sorts earlier.
				// Equal times return 0 and keep their order, because Collections.sort is stable.
				if (file.lastModified() > newFile.lastModified()) {
					return asc ? 1 : -1;
				} else if (file.lastModified() == newFile.lastModified()) {
					return 0;
				} else {
					return asc ? -1 : 1;
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
