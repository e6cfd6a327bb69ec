/*
 * Lets the user pick a photo type, size and background colour, then either opens the gallery or
 * moves to PhotoUI. Both buttons first store the spinner's type and the parsed width and height in
 * Config, and stop on a bad size. A gallery pick comes back through onActivityResult. It decodes a
 * downscaled bitmap with getThumbnail and hands it to setface, which runs face detection and opens
 * ShotUI only for a single face with enough confidence. The three check boxes act as one choice,
 * and the matching entry of colorList goes to Config.FillColor.
 */
package com.privevel.ptcd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.FaceDetector;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.privevel.ptcd.Adapter.TypeAdapter;
import com.privevel.ptcd.Data.PhotoBean;
import com.privevel.ptcd.Util.Config;
import com.privevel.ptcd.Util.ExitApplication;
import com.privevel.ptcd.Util.Tool;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FormatUI extends Activity implements CompoundButton.OnCheckedChangeListener {

	private Button backBtn, colorBtn, selcetPhotoBtn, takePhotoBtn;
	private EditText widthEt, heightEt;
	private CheckBox whiteCb, redCb, blueCb;
	private Spinner TypeSpn;

	/**
	 * Static, so it holds the most recently created instance; it is set in onCreate before
	 * InitView needs it for the adapter, the toasts and setface.
	 */
	private static Context context;

	private String[] typeItems = { "居住证", "身份证", "自定义" };
	/**
	 * Filled in InitView in the same order as the white, red and blue boxes, so hasCheck can use
	 * the box index to pick the entry.
	 */
	private List<double[]> colorList = new ArrayList<double[]>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.format);
		context = this;
		ExitApplication.getInstance().addActivity(this);
		InitView();
	}

	private void InitView() {

		backBtn = (Button) findViewById(R.id.format_backBtn);
		TypeSpn = (Spinner) findViewById(R.id.format_typeSpn);
		widthEt = (EditText) findViewById(R.id.format_width);
		heightEt = (EditText) findViewById(R.id.format_height);
		colorBtn = (Button) findViewById(R.id.format_colorBtn);
		selcetPhotoBtn = (Button) findViewById(R.id.format_albumBtn);
		takePhotoBtn = (Button) findViewById(R.id.format_nextBtn);
		whiteCb = (CheckBox) findViewById(R.id.format_whiteCb);
		redCb = (CheckBox) findViewById(R.id.format_redCb);
		blueCb = (CheckBox) findViewById(R.id.format_blueCb);

		// The list must be filled before whiteCb.setChecked(true) below, since that call reaches
		// hasCheck(0), which reads colorList.get(0).
		colorList.add(new double[] { 255, 255, 255, 255 });
		colorList.add(new double[] { 255, 0, 0, 255 });
		colorList.add(new double[] { 0, 80, 255, 255 });
		whiteCb.setOnCheckedChangeListener(this);
		redCb.setOnCheckedChangeListener(this);
		blueCb.setOnCheckedChangeListener(this);

		// Runs after the listeners are attached, so the default box also sets Config.FillColor
		// through onCheckedChanged.
		whiteCb.setChecked(true);

		TypeAdapter adapter = new TypeAdapter(context, typeItems);
		TypeSpn.setAdapter(adapter);

		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		selcetPhotoBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The selected item id is used directly as an index into typeItems; the same
				// lookup is repeated in the other button and in the spinner listener.
				int id = (int) TypeSpn.getSelectedItemId();
				Config.photoType = typeItems[id];
				if (!readPhotoSize()) {
					return;
				}
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");// 相片类型
				// Request code 5 is the one onActivityResult checks for.
				startActivityForResult(intent, 5);
			}
		});

		takePhotoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				int id = (int) TypeSpn.getSelectedItemId();
				Config.photoType = typeItems[id];
				if (!readPhotoSize()) {
					return;
				}
				Tool.TurnActivity(context, PhotoUI.class);
			}
		});

		TypeSpn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				int id = (int) TypeSpn.getSelectedItemId();
				Config.photoType = typeItems[id];
				// Only the third type lets the user edit width and height; the other two types
				// disable both fields.
				if(Config.photoType.equals("自定义")){
					widthEt.setEnabled(true);
					heightEt.setEnabled(true);
				}else{
					widthEt.setEnabled(false);
					heightEt.setEnabled(false);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

	}

	/**
	 * Handles only request 5 with data; a pick that returns null data does nothing. The current
	 * PhotoBean and the static ShotUI and ModifyUI bitmaps are reset before decoding so an earlier
	 * photo is not reused. An IOException from opening or decoding, including the one getThumbnail
	 * throws for a non-image, ends in a toast.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Uri originalUri = null;
		Bitmap bm = null;

		if (requestCode == 5) {
			if (data != null) {
				try {
					Config.currentPhotoBean = new PhotoBean();
					ShotUI.mShotBitmap = null;
					ModifyUI.mModifyBitmap = null;
					originalUri = data.getData(); // 获得图片的uri
					bm = getThumbnail(originalUri, 500);
					setface(bm);
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(context, "图片无法读取", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = ((InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE));
		// The down press only hides the keyboard from both size fields, and returning false leaves
		// the event unconsumed.
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			imm.hideSoftInputFromWindow(widthEt.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(heightEt.getWindowToken(), 0);
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		}
		return false;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonview, boolean isChecked) {
		// Only a box becoming checked calls hasCheck; the unchecks that hasCheck itself causes
		// fall through without action.
		switch (buttonview.getId()) {
		case R.id.format_whiteCb:
			if (isChecked) {
				hasCheck(0);
			}
			break;
		case R.id.format_redCb:
			if (isChecked) {
				hasCheck(1);
			}
			break;
		case R.id.format_blueCb:
			if (isChecked) {
				hasCheck(2);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Reads the typed width and height into Config. A size that isn't a number shows a toast and
	 * gives false, so the caller stays on this screen.
	 */
	private boolean readPhotoSize() {
		try {
			Config.photoWidth = Float.parseFloat(widthEt.getText().toString());
			Config.photoHeight = Float.parseFloat(heightEt.getText().toString());
		} catch (NumberFormatException e) {
			Toast.makeText(context, "请输入相片尺寸", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * Unchecks all three boxes and then checks the one at index i, so at most one stays checked; i
	 * must be 0, 1 or 2, or colorList.get throws.
	 */
	private void hasCheck(int i) {
		whiteCb.setChecked(false);
		redCb.setChecked(false);
		blueCb.setChecked(false);
		if (i == 0) {
			whiteCb.setChecked(true);
		} else if (i == 1) {
			redCb.setChecked(true);
		} else if (i == 2) {
			blueCb.setChecked(true);
		}
		Config.FillColor = colorList.get(i);
	}

	private void setface(Bitmap bm) {
		// The RGB_565 copy is the bitmap FaceDetector.findFaces scans; the detector is sized from
		// bm, which has the same width and height.
		PhotoUI.mSaveBitmap = bm.copy(Bitmap.Config.RGB_565, true);
		int MAX_FACES = 10;
		FaceDetector.Face[] mFaces = new FaceDetector.Face[MAX_FACES];
		FaceDetector mFaceDetector = null;
		int FaceCount = 0;
		mFaceDetector = new FaceDetector(bm.getWidth(),
				bm.getHeight(), MAX_FACES);
		FaceCount = mFaceDetector.findFaces(PhotoUI.mSaveBitmap, mFaces);
		// More than one face rejects the photo. With exactly one face, confidence above 0.51
		// passes the copy to ShotUI along with a grade from PhotoUI.getGrade; otherwise the copy
		// is recycled.
		if (FaceCount > 1) {
			Toast.makeText(context, "证件照必须为单人", Toast.LENGTH_SHORT).show();
		} else if (FaceCount > 0) {
			if (mFaces[0].confidence() > 0.51) {
				Intent it = new Intent(context, ShotUI.class);
				it.putExtra("grade", PhotoUI.getGrade(mFaces[0].confidence()));
				ShotUI.mShotBitmap = PhotoUI.mSaveBitmap;
				context.startActivity(it);
			} else {
				PhotoUI.mSaveBitmap.recycle();
				Toast.makeText(context, "人脸模糊", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(context, "没有检测到人脸", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Decodes twice: first with inJustDecodeBounds to read only the dimensions, then for real with
	 * a sample size. The stream is reopened because the first decode has consumed it.
	 */
	public Bitmap getThumbnail(Uri uri, int size)
			throws FileNotFoundException, IOException {
		InputStream input = context.getContentResolver().openInputStream(uri);
		BitmapFactory.Options optionBounds = new BitmapFactory.Options();
		optionBounds.inJustDecodeBounds = true;
		optionBounds.inDither = true;
		optionBounds.inPreferredConfig = Bitmap.Config.ARGB_8888;
		BitmapFactory.decodeStream(input, null, optionBounds);
		input.close();

		// -1 means the bounds could not be decoded, which counts as an unreadable file.
		if (optionBounds.outWidth == -1 || optionBounds.outHeight == -1) {
			throw new IOException("not a picture: " + uri);
		}

		// The longer side decides the scale. For a 1600x1200 image and size 500, originalSize is
		// 1600, and the integer division 1600 / 500 gives 3, so ratio is 3.0 and the sample size
		// becomes 2.
		int originalSize = (optionBounds.outHeight > optionBounds.outWidth) ? optionBounds.outHeight
				: optionBounds.outWidth;

		double ratio = (originalSize > size) ? (originalSize / size) : 1.0;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
		options.inDither = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		input = context.getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
		input.close();
		return bitmap;
	}

	/**
	 * Rounds the ratio down to a power of two, e.g. 3.0 gives 2 and 5.0 gives 4. A ratio below 1
	 * floors to 0, and highestOneBit(0) is 0, so 1 is returned instead.
	 */
	private int getPowerOfTwoForSampleRatio(double ratio) {
		int k = Integer.highestOneBit((int) Math.floor(ratio));
		if (k == 0)
			return 1;
		else
			return k;
	}

}
