/*
 * Lets the user paint over parts of a photo, taken from the "path" extra or from
 * ShotUI.mShotBitmap, with all edits written into the OpenCV Mat currentMat. Taps arrive as
 * DataBean messages on the static modifyHandler. In magic mode, a square around the tap is filled
 * with Config.FillColor; in contour mode, the fill is bounded by a Canny edge map that setContour
 * builds on a worker thread. TempSave pushes snapshots onto listBitmap and RegretMat steps back
 * through them. Next copies currentMat into bmp2 and publishes it in mModifyBitmap before opening
 * CommitUI.
 */
package com.privevel.ptcd;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.privevel.ptcd.Data.DataBean;
import com.privevel.ptcd.Util.Config;
import com.privevel.ptcd.Util.DialogUtil;
import com.privevel.ptcd.Util.ExitApplication;
import com.privevel.ptcd.Util.Tool;
import com.privevel.ptcd.View.ColorImageView;

import java.util.ArrayList;
import java.util.List;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

public class ModifyUI extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener{
	
	private Context context;
	
	/**
	 * X scale of the displayed image, read after layout in InitView's posted Runnable; stays 1
	 * until then.
	 */
	private float mScale = 1;
	private int ImgIvWidth = 0,ImgIvHeight = 0;
	
	private Button backBtn;
	private TextView nextBtn;
	private ColorImageView Imgiv;
	private TextView seekbarTv,seekbarValue;
	private SeekBar seekbar;
	private Button magicBtn,contourBtn,tempSaveBtn, regretBtn;
	/**
	 * Shared by both tools: the half-size of the square brush in getMagic, and one fifth of both
	 * Canny thresholds in setContour.
	 */
	private int seekValue = 20;
	/**
	 * Set to bmp2 when Next is pressed, together with Config.theViewFlag = "modify", just before
	 * CommitUI opens.
	 */
	public static Bitmap mModifyBitmap;
	/**
	 * Snapshot stack for undo; the first entry is the loaded image, and RegretMat never removes
	 * it.
	 */
	private List<Bitmap> listBitmap = new ArrayList<Bitmap>();
	/**
	 * Chooses the tap handler: false sends taps to getMagic, true to getContour.
	 */
	private boolean renderFlag = false;
	public Bitmap tempBitmap ;
	/**
	 * Same size as tempBitmap; currentMat is copied into it after every edit so it can be shown.
	 */
	private Bitmap bmp2 = null;
	private Mat currentMat;
	private Mat contourMat;
	/**
	 * Written by the worker thread in setContour and read by getContour, so it is null until
	 * contour mode has run once.
	 */
	private Mat edgeMat;
	/**
	 * The first rows where columns 2 and col-3 hold an edge pixel; both default to the row count
	 * when none is found.
	 */
	private int leftMax,rightMax;
	
	
	static {
		// The native libraries load only if OpenCVLoader.initDebug() succeeds.
		if (OpenCVLoader.initDebug()) {
			System.loadLibrary("opencv_java3"); // load opencv_java lib
			System.loadLibrary("image_proc");
		}
	}
	
	/**
	 * Public and static so tap coordinates can be posted from outside the activity; only what == 1
	 * is handled.
	 */
	public static Handler modifyHandler;
	private int index;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify);
		context = this;
		ExitApplication.getInstance().addActivity(this); 
		modifyHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					DataBean data = (DataBean)msg.obj;
					if(!renderFlag){
						//没有点击轮廓魔术的情况(原始的瑕疵修改)
						getMagic(data);
					}else{
						//点击轮廓魔术后
						getContour(data);
					}
					
					break;

				default:
					break;
				}
			}
		};
		InitView();
	}
	
	private void InitView(){
		backBtn = (Button)findViewById(R.id.modify_backBtn);
		nextBtn = (TextView)findViewById(R.id.modify_nextBtn);
		Imgiv = (ColorImageView)findViewById(R.id.modify_imgIv);
		seekbarTv = (TextView)findViewById(R.id.modify_seekbarTv);
		seekbar = (SeekBar)findViewById(R.id.modify_seekBar);
		seekbarValue = (TextView)findViewById(R.id.modify_seekbarValue);
		magicBtn = (Button)findViewById(R.id.modify_magicBtn);
		contourBtn = (Button)findViewById(R.id.modify_contourBtn);
		tempSaveBtn = (Button)findViewById(R.id.modify_tempSaveBtn);
		regretBtn = (Button)findViewById(R.id.modify_regretBtn);
		
		seekbar.setMax(100);
		seekbar.setProgress(seekValue);
		seekbarValue.setText(String.valueOf(seekValue));
		seekbar.setOnSeekBarChangeListener(this);
		
		magicBtn.setOnClickListener(this);
		contourBtn.setOnClickListener(this);
		tempSaveBtn.setOnClickListener(this);
		regretBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		
		// 获取传来的信息
		String thePath = getIntent().getStringExtra("path");
		if (thePath != null) {
			tempBitmap = BitmapFactory.decodeFile(thePath);
		} else {
			tempBitmap = ShotUI.mShotBitmap;
		}
		currentMat = new Mat();
		// All later edits go into currentMat rather than into tempBitmap, which keeps the original
		// image.
		Utils.bitmapToMat(tempBitmap, currentMat);
		listBitmap.add(tempBitmap);
		
		Imgiv.setImageBitmap(tempBitmap);
		// Matches tempBitmap's size and uses ARGB_8888, so matToBitmap can copy currentMat into
		// it.
		bmp2 = Bitmap.createBitmap(tempBitmap.getWidth(), tempBitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		//获取Imageview的高宽和缩放值mScale
		Imgiv.post(new Runnable() {

			@Override
			public void run() {
				// Runs after layout through post(), when the drawable bounds and image matrix are
				// set; values[0] and values[4] are the matrix's x and y scale entries.
				int dw = Imgiv.getDrawable().getBounds().width();
				int dh = Imgiv.getDrawable().getBounds().height();
				ImgIvWidth = dw;
				ImgIvHeight = dh;
				// 计算缩放系数
				// 1.获取图像显示矩阵
				Matrix m = Imgiv.getImageMatrix();
				// 获取Imageview的缩放系数
				float[] values = new float[10];
				m.getValues(values);
				float sx = values[0]; // x方向的缩放系数
				float sy = values[4]; // y方向的缩放系数

				mScale = sx;
				// 计算imageview显示图像的宽高
				int cw = (int) (dw * sx);//经过缩放后的显示图像宽
				int ch = (int) (dh * sy);//经过缩放后的显示图像高

				// For example, with density 2 and a displayed width of 400 px, xAlw = 560 − 400 =
				// 160, and both tap handlers subtract half of it (80) as the horizontal offset.
				Config.xAlw = 280 * Config.density - cw;
				Config.yAlw = 320 * Config.density - ch;

			}
		});
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.modify_backBtn:
			finish();
			break;
		case R.id.modify_nextBtn:
			// Copies the latest edits into bmp2 before handing it on.
			Utils.matToBitmap(currentMat, bmp2);
			mModifyBitmap = bmp2;
			Config.theViewFlag = "modify";
			Tool.TurnActivity(this, CommitUI.class);
			break;
		case R.id.modify_tempSaveBtn:
			TempSave();
			break;
		case R.id.modify_contourBtn:
			//设置轮廓魔术
			setButtonBg(1);
			setContour();
			
			break;
		case R.id.modify_magicBtn:
			//设置魔术工具
			setButtonBg(0);
			setMagic();
			break;
		case R.id.modify_regretBtn:
			RegretMat();
			break;

		default:
			break;
		}
	}
	
	//设置魔术工具
	private void setMagic(){
		renderFlag = false;
		seekbarTv.setText("大小");
	}
	//设置轮廓魔术(Canny边缘检测后查找并绘制轮廓)
	private void setContour(){
		// The worker thread closes this dialog when its scan finishes.
		DialogUtil.ShowProgressDialog(context, "图像处理中");
		renderFlag = true;
		seekbarTv.setText("容差");
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				Mat tempMat = new Mat();
				Utils.bitmapToMat(tempBitmap, tempMat);
				
				edgeMat = new Mat();
				//可以自己调节门限值+_+
				Imgproc.Canny(tempMat, edgeMat, seekValue * 5, seekValue * 5);
				List<MatOfPoint> contours = new ArrayList<MatOfPoint>();
		        Imgproc.findContours(edgeMat, contours, new Mat(), Imgproc.RETR_TREE, Imgproc.CHAIN_APPROX_NONE);  
		        Scalar mBlobColorRgba = new Scalar(255);  
		        int countourSize = contours.size();  
		        if (countourSize > 0) {  
		            for (int i = 0; i < countourSize; i++) {  
		                // Index −1 draws every contour back into edgeMat with value 255, so the
		                // scans below and in getContour look for 255.
		                Imgproc.drawContours(edgeMat, contours, -1, mBlobColorRgba, 1);  
		            }  
		        }
		        
		        int row = edgeMat.rows();
		        int col = edgeMat.cols();
		        // The row count is the fallback when a column holds no edge pixel.
		        leftMax = row;
		        rightMax = row;
		        
		        for (int m1 = 0; m1 < row; m1++) {
					if (edgeMat.get(m1, 2)[0] == 255) {
						leftMax = m1;
						break;
					}
				}
		        
		        for (int m1 = 0; m1 < row; m1++) {
					if (edgeMat.get(m1, col - 3)[0] == 255) {
						rightMax = m1;
						break;
					}
				}
		        
		        DialogUtil.CloseProgressDialog();
			}
		}).start();
		
		
	
		
	}
	
	//临时保存
	private void TempSave(){
		// Snapshots currentMat into a new bitmap and pushes it onto the undo stack.
		Bitmap bp = Bitmap.createBitmap(tempBitmap.getWidth(), tempBitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Utils.matToBitmap(currentMat, bp);
		listBitmap.add(bp);
		index = listBitmap.size();
	}
	//撤销
	private void RegretMat(){
		if(listBitmap == null){
			Imgiv.setImageBitmap(listBitmap.get(0));
		}else{
			int length = listBitmap.size();
			// With only the loaded image left, it is just redisplayed and currentMat is left
			// unchanged.
			if(length == 0 || length == 1){
				Imgiv.setImageBitmap(listBitmap.get(0));
			}else{
				// For example, after two saves the list holds 3 entries; undo drops the last one
				// and restores the first save into currentMat, and a mutable copy of it goes into
				// bmp2 so later edits build on it.
				listBitmap.remove(length - 1);
				int endlength = listBitmap.size();
				Utils.bitmapToMat(listBitmap.get(endlength - 1), currentMat);
				bmp2 = listBitmap.get(endlength - 1).copy(Bitmap.Config.ARGB_8888, true);
				Imgiv.setImageBitmap(listBitmap.get(endlength - 1));
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Config.RenderShape = 0;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The edge map is not rebuilt here; a new tolerance takes effect only when the contour
		// button is pressed again.
		seekValue = progress;
		seekbarValue.setText(String.valueOf(progress));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
	
	/**
	 * 瑕疵魔术状态下，手指点击图片获得点击的坐标，x,y坐标都要经过伸缩系数和偏移值的转换
	 * 以这个点为中心，seekValue为大小，用Config.FillColor填充
	 * @param data
	 */
	private void getMagic(DataBean data){
		double xx = data.getxValue();
		double yy = data.getyValue();
		
		// 经过缩放并根据偏移量计算获取的实际(x,y)
		int x = (int) ((int) xx / mScale - Config.xAlw / 2.0);
		int y = (int) ((int) yy / mScale - Config.yAlw / 2.0);
		
		int left = x - seekValue;
		int right = x + seekValue;
		int top = y - seekValue;
		int bottom = y + seekValue;
		// Near the left or top edge, the square is pinned to start at 0; past the drawable's width
		// or height, it is pinned to end there.
		if (x < seekValue) {
			left = 0;
			right = seekValue;
		}
		if (x > ImgIvWidth) {
			left = ImgIvWidth - seekValue;
			right = ImgIvWidth;
		}
		if (y < seekValue) {
			top = 0;
			bottom = seekValue;
		}
		if (y > ImgIvHeight) {
			top = ImgIvHeight - seekValue;
			bottom = ImgIvHeight;
		}
		// m walks columns and j walks rows, because Mat.put takes the row first.
		for (int m = left; m < right; m++) {
			for (int j = top; j < bottom; j++) {
				currentMat.put(j, m, Config.FillColor);
			}
		}
		
		Utils.matToBitmap(currentMat, bmp2);
		Imgiv.setImageBitmap(bmp2);
		
	}
	/**
	 * 轮廓魔术状态下，手指点击图片获得点击的坐标，根据轮廓魔术找到的轮廓
	 * 从该点向四周查找边界，并用Config.FillColor填充边界内的区域
	 * @param data
	 */
	private void getContour(final DataBean data){
		double xx = data.getxValue();
		double yy = data.getyValue();
		
		// 经过缩放并根据偏移量计算获取的实际(x,y)
		int x = (int) (xx / mScale - Config.xAlw / 2.0);
		int y = (int) (yy / mScale - Config.yAlw / 2.0);
		int row = edgeMat.rows();
	    int col = edgeMat.cols();
	    // Taps that map outside the edge map are ignored.
	    if(x >= col || y >= row || x < 0 || y < 0){
	    	return ;
	    }
	    
	    int left_value = 0;
	    int right_value = col;
	    int top_value = 0;
	    int bottom_value = row;
	    
	    // Scans left, right, up and down from the tap for a pixel above 200; if none is found, the
	    // bounds stay at the image borders.
	    for (int i = x; i >= 0; i--) {
			if (edgeMat.get(y, i)[0] > 200) {
				left_value = i;
				break;
			}
		}
	    for (int i = x; i < col; i++) {
			if (edgeMat.get(y, i)[0] > 200) {
				right_value = i;
				break;
			}
		}
	    for (int i = y; i >= 0; i--) {
			if (edgeMat.get(i, x)[0] > 200) {
				top_value = i;
				break;
			}
		}
	    for (int i = y; i < row; i++) {
			if (edgeMat.get(i, x)[0] > 200) {
				bottom_value = i;
				break;
			}
		}
	    
	    boolean isClose = false;
	    // Counts as closed when an edge lies left of the tap beyond column 2 and one lies to its
	    // right within the image. Each row between top_value and bottom_value is then filled
	    // between the nearest 255 pixels on either side of x.
	    if (left_value > 2 && right_value <= col - 2){
	    	isClose = true;
	    }
	    int theLeft = 0;
	    int theRight = 0;
	    if (isClose) {
	    	for (int i = top_value; i < bottom_value; i++) {
		    	theLeft = 0;
				theRight = col;
				
				// The scan stops before column 1, so theLeft stays 0 when no edge lies to the
				// left.
				for (int m = x; m > 1; m--) {
					if (edgeMat.get(i, m)[0] == 255) {
						theLeft = m;
						break;
					}
				}
				for (int m = x; m < col - 1; m++) {
					if (edgeMat.get(i, m)[0] == 255) {
						theRight = m;
						break;
					}
				}
				
				for (int m = theLeft; m < theRight; m++) {
					currentMat.put(i, m, Config.FillColor);
				}
			}
		}else {
			theLeft = 0;
			theRight = col;
			
			// In the open case, only rows above the lower of the two border edge rows are filled.
			// Rows with no edge are filled across the whole width; otherwise the fill runs from
			// each border up to the first edge.
			int top = Math.max(leftMax, rightMax);
					for (int m1 = 0; m1 < top; m1++) {
						for (int m = 2; m < col - 1; m++) {
							if (edgeMat.get(m1, m)[0] == 255) {
								theLeft = m;
								break;
							}
						}

						for (int m = col - 1; m > 2; m--) {
							if (edgeMat.get(m1, m)[0] == 255) {
								theRight = m;
								break;
							}
						}

						if (theLeft == 0 && theRight == col) {
							for (int m = theLeft; m < theRight; m++) {
								currentMat.put(m1, m, Config.FillColor);
							}
						} else {
							// The left part is filled only above leftMax and the right part only
							// above rightMax.
							if (leftMax > m1) {
								for (int m = 0; m < theLeft; m++) {
									
									currentMat.put(m1, m, Config.FillColor);
								}
							}
							if (rightMax > m1) {
								for (int m = theRight; m < col - 1; m++) {
									
									currentMat.put(m1, m, Config.FillColor);
								}
							}
						}
			}
		}
	    
	    
	    
	    Utils.matToBitmap(currentMat, bmp2);
		Imgiv.setImageBitmap(bmp2);
		
	}
	
	/**
	 * 0 highlights the magic (eraser) button and 1 the contour button; any other value changes
	 * nothing.
	 */
	private void setButtonBg(int flag){
		if(flag == 0){
			magicBtn.setBackgroundResource(R.drawable.erasered);
			contourBtn.setBackgroundResource(R.drawable.magic_tool);
		}else if (flag == 1) {
			magicBtn.setBackgroundResource(R.drawable.eraser);
			contourBtn.setBackgroundResource(R.drawable.magic_tooled);
		}
	}
	
	
	
	
}
