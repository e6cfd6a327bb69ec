/*
 * Gets a portrait photo, checks that it holds exactly one face, and sets up a crop around that
 * face. If the intent has no "grade" extra, the user picks a source: PhotoUI for the camera, or
 * the gallery, whose result is decoded downsampled, turned upright from its EXIF tag and passed to
 * PaintPeople. PaintPeople runs a Haar face cascade and places the crop rectangle. The three
 * forward buttons crop the image and scale it to 358x441 in the static mShotBitmap, then go on to
 * CommitUI or ModifyUI, or run auto(). auto() fills background areas found from edges on a worker
 * thread and repaints through shotHandler.
 */
package com.privevel.ptcd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.privevel.ptcd.Crop.CropImage;
import com.privevel.ptcd.Data.PhotoBean;
import com.privevel.ptcd.Util.Config;
import com.privevel.ptcd.Util.DialogUtil;
import com.privevel.ptcd.Util.ExitApplication;
import com.privevel.ptcd.Util.Tool;
import com.privevel.ptcd.View.CropImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfRect;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.CascadeClassifier;

public class ShotUI extends Activity implements View.OnClickListener{
	private Button backBtn,autoBtn, manualBtn;
	private TextView nextBtn;
	private Context context;
	private CropImageView Imgiv;
	
	/**
	 * Static so other screens can read the image; each forward button replaces it with the cropped
	 * and scaled version.
	 */
	public static Bitmap mShotBitmap;

	/**
	 * Item order must match the which values 0, 1 and 2 tested in ShowDialog.
	 */
	final String[] sourceItems = new String[] { "拍照", "手机相册", "取消" };
	/**
	 * Null means no source yet; onResume repaints mShotBitmap only when this is set.
	 */
	private String theGrade;
	
	private CropImage mCrop;
	/**
	 * The first CropImage gets this empty rectangle; PaintPeople later replaces both the rectangle
	 * and the CropImage.
	 */
	private Rect mRect = new Rect();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shot);
		context = this;
		ExitApplication.getInstance().addActivity(this);
		InitView();

	}
	
	private void ShowDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择图片来源");
		// Not cancelable, so the dialog closes only through one of the three items, and the last
		// item closes the screen.
		builder.setCancelable(false);
				
		builder.setItems(sourceItems, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				if (which == 0) {
					theGrade = "0";
					// The camera route hands off to PhotoUI and closes this screen instead of
					// waiting for a result.
					Tool.TurnActivity(context, PhotoUI.class);
					finish();
				} else if (which == 1) {
					theGrade = "1";
					Intent getAlbum = new Intent(Intent.ACTION_PICK);
					getAlbum.setType("image/*");
					// Request code 5 is the only one onActivityResult handles.
					startActivityForResult(getAlbum, 5);
				}else if (which == 2) {
					finish();
				}
				
			}
		}).show();
	}
	
	
	
	private void InitView() {
		backBtn = (Button) findViewById(R.id.shot_backBtn);
		nextBtn = (TextView) findViewById(R.id.shot_nextBtn);
		Imgiv = (CropImageView) findViewById(R.id.shot_imgIv);
		autoBtn = (Button) findViewById(R.id.shot_autoBtn);
		manualBtn = (Button) findViewById(R.id.shot_manualBtn);
		
		backBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		autoBtn.setOnClickListener(this);
		manualBtn.setOnClickListener(this);
		
		mCrop = new CropImage(this, Imgiv, mRect);
		
		// With the extra present the bitmap is already in mShotBitmap and gets painted in
		// onResume; without it the user is asked for a source.
		theGrade=getIntent().getStringExtra("grade");
		if (theGrade==null) {
			ShowDialog();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (theGrade!=null) {
			// Runs on every resume, the first one after onCreate included; the old crop is
			// cancelled before the face detection runs again.
			mCrop.cropCancel();
			PaintPeople(mShotBitmap);
		}

	}
	
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.shot_backBtn:
			finish();
			break;
		case R.id.shot_nextBtn:			
			// Each forward action crops first and then scales to 358x441, so the next screen
			// always gets that size.
			mShotBitmap=mCrop.cropAndSave(mShotBitmap);
			mShotBitmap=Tool.zoomImage(mShotBitmap, 358, 441);
			
			Config.theViewFlag = "shot";
			Tool.TurnActivity(context, CommitUI.class);
			finish();
			break;
		case R.id.shot_autoBtn:
			mShotBitmap=mCrop.cropAndSave(mShotBitmap);
			mShotBitmap=Tool.zoomImage(mShotBitmap, 358, 441);
			
			// Stays on this screen; the filled result comes back through shotHandler and is
			// repainted.
			auto();
			break;
		case R.id.shot_manualBtn:
			mShotBitmap=mCrop.cropAndSave(mShotBitmap);
			mShotBitmap=Tool.zoomImage(mShotBitmap, 358, 441);
			
			Tool.TurnActivity(context, ModifyUI.class);
			finish();
			break;	

		}
		
	}
	
	/**
	 * Finds edges with Canny (both thresholds 100) and draws all contours back onto the edge mask
	 * in value 255. It then scans that mask to choose which pixels of mat to paint with
	 * Config.FillColor, and turns mat back into mShotBitmap. The work runs on a new thread while a
	 * progress dialog is shown.
	 */
	private void auto(){
		DialogUtil.ShowProgressDialog(context, "图像处理中");
		new Thread(new Runnable() {
			@Override
			public void run() {
				Mat mat = new Mat();
				Utils.bitmapToMat(mShotBitmap, mat);

				
				Mat canny_BkMask = new Mat();
				Imgproc.Canny(mat, canny_BkMask, 100, 100);

				List<MatOfPoint> contours = new ArrayList<MatOfPoint>();
				Imgproc.findContours(canny_BkMask, contours, new Mat(), Imgproc.RETR_TREE, Imgproc.CHAIN_APPROX_NONE);

				Scalar CONTOUR_COLOR = new Scalar(255);
				
				final int contourSize = contours.size();
				if (contourSize > 0) {
					for (int i = 0; i < contourSize; i++) {
						Imgproc.drawContours(canny_BkMask, contours, -1,
								CONTOUR_COLOR, 1);
					}
				}
				
			


				double[] array = null;
				
				final int row = canny_BkMask.rows();
				final int col = canny_BkMask.cols();
				
				// Both default to row, the full height, when a border column holds no edge pixel.
				int rightMax = row;
				int leftMax = row;
				
				// leftMax is the first edge row in column 2, and rightMax the first in column col-3,
				// one near each side border.
				for (int i = 0; i < row; i++) {
					array = canny_BkMask.get(i, 2);
					if (array[0] == 255) {
						leftMax = i;
						break;
					}
				}
				for (int i = 0; i < row; i++) {
					array = canny_BkMask.get(i, col - 3);
					if (array[0] == 255) {
						rightMax = i;
						break;
					}
				}
				
				// start point for the edge search
				int x = 1;
				int y = 1;
				if (x <= col && y <= row) {
					// From (x, y) it scans outward in the four directions, counting mask values
					// above 200 as an edge; with no edge found, each bound stays at the image
					// border.
					int left = 0, right = col, top = 0, bottom = row;
					for (int i = x; i >= 0; i--) {
						array = canny_BkMask.get(y, i);
						if (array[0] > 200) {
							left = i;
							break;
						}
					}
					for (int i = x; i < col; i++) {
						array = canny_BkMask.get(y, i);
						if (array[0] > 200) {
							right = i;
							break;
						}
					}
					for (int i = y; i >= 0; i--) {
						array = canny_BkMask.get(i, x);
						if (array[0] > 200) {
							top = i;
							break;
						}
					}
					for (int i = y; i < row; i++) {
						array = canny_BkMask.get(i, x);
						if (array[0] > 200) {
							bottom = i;
							break;
						}
					}
					// This branch fills, for each row from top to bottom, the span between the
					// nearest edges left and right of column x.
					boolean isLeftAndRight = (left > 2 && right <= col - 2);
					if (isLeftAndRight) {
						int i = top;
						for (; i < bottom; i++) {
							int the_left = 0;
							int the_right = col;
							for (int j = x; j > 1; j--) {
								array = canny_BkMask.get(i, j);
								if (array[0] == 255) {
									the_left = j;
									break;
								}
							}
							for (int j = x; j < col - 1; j++) {
								array = canny_BkMask.get(i, j);
								if (array[0] == 255) {
									the_right = j;
									break;
								}
							}
							for (int k = the_left; k < the_right; k++) {
								mat.put(i, k, Config.FillColor);
							}
						}
					} else {
						
						// Declared outside the row loop, so a row without edges reuses the
						// previous row's bounds; only before the first edge do they stay 0 and
						// col, which fills the whole row.
						int the_left = 0;
						int the_right = col;
						// Only rows above the lower of the two border edge starts are scanned.
						// Example: col 358, leftMax 40, rightMax 60, row 50 with edges at 100 and
						// 250; 40 > 50 fails, so no left fill, while 60 > 50 holds, so columns 250
						// to 356 are filled.
						int max = Math.max(leftMax, rightMax);
						for (int i = 0; i < max; i++) {
							for (int j = 2; j < col - 1; j++) {
								array = canny_BkMask.get(i, j);
								if (array[0] == 255) {
									the_left = j;
									break;
								}
							}
							for (int j = col - 1; j > 2; j--) {
								array = canny_BkMask.get(i, j);
								if (array[0] == 255) {
									the_right = j;
									break;
								}
							}
							
							if (the_left == 0 && the_right == col) {
								for (int j = the_left; j < the_right; j++){
									mat.put(i, j, Config.FillColor);
								}
							} else {
								// Otherwise it fills from the left border to the first edge while
								// above leftMax, and from the last edge to the right border while
								// above rightMax.
								if (leftMax > i) {
									for (int j = 0; j < the_left; j++) {
										mat.put(i, j, Config.FillColor);
									}
								}
								if (rightMax > i) {
									for (int j = the_right; j < col - 1; j++) {
										mat.put(i, j, Config.FillColor);
									}
								}
							}
						}
					}
					// matToBitmap needs a bitmap of the mat's size, so a new ARGB_8888 bitmap of
					// the same size is made.
					mShotBitmap = Bitmap.createBitmap(mShotBitmap.getWidth(), mShotBitmap.getHeight(), Bitmap.Config.ARGB_8888);
					Utils.matToBitmap(mat, mShotBitmap);
					// The repaint is posted to the main thread, since PaintPeople changes views.
					Tool.sendMessage(shotHandler, 1);
					
					DialogUtil.CloseProgressDialog();
				}
			}
		 }).start();
		
	}
	
	/**
	 * Created with the activity on the main thread, so handleMessage runs there.
	 */
	Handler shotHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				PaintPeople(mShotBitmap);
				break;

			}
		}};
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (tempBitmap!=null) {
			tempBitmap.recycle();
		}
	}

	public Bitmap tempBitmap;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// No data, for example when the picker is left without a choice, closes this screen.
			if(requestCode==5){
				if (data==null) {
					finish();
					return;
				}
				// Cleared because onResume runs after this callback; PaintPeople here already
				// paints once. The old photo state and ModifyUI's bitmap are reset for the new
				// image.
				theGrade=null;
				Config.currentPhotoBean = new PhotoBean();
				mShotBitmap=null;
				ModifyUI.mModifyBitmap=null;
				Uri mImageCaptureUri = data.getData();
				if (mImageCaptureUri != null) {
					String selectedImagePath = null;
					ContentResolver cr = getContentResolver();
					Cursor cursor = cr.query(mImageCaptureUri, null, null,null, null);
					if (cursor != null) {
						cursor.moveToFirst();
						// The "_data" column holds the file path that ExifInterface needs to read
						// the rotation tag. A provider without the column gives no path and no turn.
						int dataIndex = cursor.getColumnIndex("_data");
						selectedImagePath = dataIndex < 0 ? null : cursor.getString(dataIndex);
						if (cursor.getColumnIndex("orientation") >= 0) {
							cursor.getString(cursor.getColumnIndex("orientation"));
						}
						cursor.close();
						
						int theOrientation=0;
						// The EXIF tag is mapped to degrees and every other value to 0; a failed
						// read also leaves 0.
						try {
							ExifInterface exif = new ExifInterface(selectedImagePath);
							theOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
							switch (theOrientation) {
							case ExifInterface.ORIENTATION_ROTATE_90:
								theOrientation = 90;
								break;
							case ExifInterface.ORIENTATION_ROTATE_180:
								theOrientation = 180;
								break;
							case ExifInterface.ORIENTATION_ROTATE_270:
								theOrientation = 270;
								break;
							default:
								theOrientation = 0;
								break;
							}
							
						} catch (Exception e) {// no file, or no path (null)
							e.printStackTrace();
						}
						
						

						// The image is decoded near a 500 px longest side and then rotated; the
						// filter flag smooths the rotated pixels.
						mShotBitmap = getThumbnail(mImageCaptureUri,500);
						if(theOrientation!=0){
							Matrix mxtrix = new Matrix();
							int w = mShotBitmap.getWidth();
							int h = mShotBitmap.getHeight();
							mxtrix.setRotate(theOrientation);
							mShotBitmap = Bitmap.createBitmap(mShotBitmap, 0, 0, w, h,mxtrix, true);
						}
						
						PaintPeople(mShotBitmap);
					}else{
						// Without a cursor there is no path and no EXIF check; the identity matrix
						// only copies the bitmap.
						mShotBitmap = getThumbnail(mImageCaptureUri,500);
						Matrix mxtrix = new Matrix();
						int w = mShotBitmap.getWidth();
						int h = mShotBitmap.getHeight();
						mShotBitmap = Bitmap.createBitmap(mShotBitmap, 0, 0, w, h,mxtrix, true);
					
						PaintPeople(mShotBitmap);
					}
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			finish();
		} catch (IOException e) {
			e.printStackTrace();
			finish();
		}
	}
	
	
	/**
	 * CascadeClassifier loads from a file path, so the raw cascade is first copied into a private
	 * directory, which is removed after a good load. Exactly one face sets the crop; any other
	 * count shows a toast and closes the screen.
	 */
	private void PaintPeople(Bitmap mBitmap) {
		CascadeClassifier claClassifier = null;
		try {
			InputStream in = getResources().openRawResource(R.raw.haarcascade_frontalface_alt);
			File dir = this.getDir("cascade", Context.MODE_PRIVATE);
			File mFile = new File(dir, "haarcascade_frontalface_alt" + ".xml");
			FileOutputStream out = new FileOutputStream(mFile);
			byte[] buff = new byte[4096];
			while (true) {
				int num = in.read(buff);
				if (num == -1)
					break;
				out.write(buff, 0, num);
			}
			in.close();
			out.close();

			claClassifier = new CascadeClassifier(mFile.getAbsolutePath());
			// A failed load leaves an empty classifier, which is set to null, and the copied file
			// is kept.
			if (claClassifier.empty()) {
				claClassifier = null;
			} else {
				mFile.delete();
				dir.delete();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		
		Mat testmat = new Mat();
		Utils.bitmapToMat(mBitmap, testmat);

		MatOfRect faceDetections = new MatOfRect();
		claClassifier.detectMultiScale(testmat, faceDetections);
		if (faceDetections.toArray().length == 1) {
			
			
			org.opencv.core.Rect faceRect = faceDetections.toArray()[0];
			// The face box is widened 1.46 times and heightened 1.8 times around its centre.
			// Example: x 100, y 80, width and height 100 give centre (150, 130), size 146 by 180,
			// and a rectangle of left 77, right 223, top 40, bottom 220.
			double Center_LeftRight = faceRect.x + 0.5 * faceRect.width;
			double Center_TopBottom = faceRect.y + 0.5 * faceRect.height;

			double realWidth = faceRect.width * 1.46;
			double realHeight = faceRect.height * 1.8;
			mRect = new Rect();
			mRect.left = (int) (Center_LeftRight - realWidth * 0.5);
			mRect.right = (int) (Center_LeftRight + realWidth * 0.5);
			mRect.top = (int) (Center_TopBottom - realHeight * 0.5);
			mRect.bottom = (int) (Center_TopBottom + realHeight * 0.5);
			// An image no wider than 358 or no taller than 441 uses its full width or height,
			// matching the size later scaled to.
			if(mBitmap.getWidth()<=358){
				mRect.left=0;
				mRect.right=mBitmap.getWidth();
			}
			if (mBitmap.getHeight()<=441) {
				mRect.top=0;
				mRect.bottom=mBitmap.getHeight();
			}

			// The crop view gets a mutable RGB_565 copy, and the CropImage is rebuilt around the
			// new rectangle.
			Bitmap bm = mBitmap.copy(Bitmap.Config.RGB_565, true);
			Imgiv.setImageBitmapResetBase(bm, true);
			mCrop = new CropImage(this, Imgiv, mRect);
			mCrop.crop(bm, 2);
		}else{
			Toast.makeText(context, "证件照必须为单人", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	
	/**
	 * Decodes in two passes: the first reads only the size, the second decodes with a power-of-two
	 * sample size. Example: 3200x2400 with size 500 gives 3200 / 500 = 6 in integer division, so a
	 * sample size of 4 and an 800x600 bitmap.
	 */
	public Bitmap getThumbnail(Uri uri, int size) throws FileNotFoundException, IOException{
		Bitmap bitmap = null;
		
		InputStream input = context.getContentResolver().openInputStream(uri);
		
		BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
		onlyBoundsOptions.inJustDecodeBounds = true;
		onlyBoundsOptions.inDither = true;
		onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// The bounds pass uses up the stream, so it is closed here and a new one is opened for the
		// real decode.
		BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
		input.close();
		
		// -1 means the stream could not be decoded, which counts as an unreadable file.
		if ((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1)){
			throw new IOException("not a picture: " + uri);
		}
		
		int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight
				: onlyBoundsOptions.outWidth;

		double ratio = (originalSize > size) ? (originalSize / size) : 1.0;

		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
		bitmapOptions.inDither = true;
		bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		input = context.getContentResolver().openInputStream(uri);
		bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
		input.close();

		return bitmap;
	}
	
	/**
	 * Rounds the ratio down to a power of two, as inSampleSize expects: 6 gives 4 and 1.0 gives 1,
	 * and a ratio below 1 gives 0, which becomes 1.
	 */
	private int getPowerOfTwoForSampleRatio(double ratio) {
		int k = Integer.highestOneBit((int) Math.floor(ratio));
		if (k == 0)
			return 1;
		else
			return k;
	}

	static {
		// Runs once when the class loads; the native libraries are loaded only if OpenCV's own
		// initialisation succeeds.
		if (OpenCVLoader.initDebug()) {
			System.loadLibrary("opencv_java3");
			System.loadLibrary("image_proc");
		}
	}
	

}
