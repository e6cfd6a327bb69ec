/*
 * Shows a receipt photo with its receipt number as text and as a Code 128 barcode, and lets the
 * user export the photo to the gallery or have an electronic receipt mailed. InitView takes the
 * photo and number from intent extras or from the shared Config.currentPhotoBean, and setBarCode
 * turns the number into a bitmap through CreateOneDCode. The mail request runs on a NetThread that
 * reports back to receiptHandler, and that handler closes the progress dialog GetReceipt opened.
 * Export and the mail request both read Config.currentPhotoBean, so it must be set before this
 * screen opens.
 */
package com.privevel.ptcd;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.privevel.ptcd.Control.TitleBar;
import com.privevel.ptcd.Data.LoginBean;
import com.privevel.ptcd.DataBase.MyDbAdapter;
import com.privevel.ptcd.Util.Config;
import com.privevel.ptcd.Util.DialogUtil;
import com.privevel.ptcd.Util.ExitApplication;
import com.privevel.ptcd.Util.MD5;
import com.privevel.ptcd.Util.ShareUtil;
import com.privevel.ptcd.Util.Tool;
import com.privevel.ptcd.net.NetThread;
import com.privevel.ptcd.parser.LoginParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

public class ReceiptCodeUI extends Activity implements View.OnClickListener{
	private Context context;
	private TitleBar titleBar;
	private ImageView receiptIv;//小票图片      				receiptcode_iv
	private TextView codeTv;//回执信息编码  					receiptcode_numberTv
	private ImageView codeImg;//条形码						receiptcode_codeImg
	private LinearLayout exportLv;//导出到相册			   receiptcode_exportLv
	private Button exportBtn;//导出到相册						receiptcode_exportBtn
	private TextView exportTv;//导出到相册					receiptcode_exportTv
	private LinearLayout receiptLv;//获取电子回执                 receiptcode_receiptLv
	private Button receiptBtn;//获取电子回执				receiptcode_receiptBtn
	private TextView receiptTv;//获取电子回执					receiptcode_receiptTv
	
	private MyDbAdapter myDbAdapter;//数据库对象
	/**
	 * Set on the "order", default and no-extra paths; the "albums" path leaves it null and shows a
	 * bitmap decoded from base64 instead.
	 */
	private Bitmap tempBitmap;//图片

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receiptcode);
		ExitApplication.getInstance().addActivity(this);
		context=this;
		InitView();
	}
	
	private void InitView(){
		titleBar=(TitleBar)findViewById(R.id.receiptCode_titlebar);//标题栏
		titleBar.bindLayout(context,receiptHandler,"回执信息","");
		receiptIv=(ImageView)findViewById(R.id.receiptcode_iv);
		codeTv=(TextView)findViewById(R.id.receiptcode_numberTv);
		codeImg=(ImageView)findViewById(R.id.receiptcode_codeImg);
		exportLv=(LinearLayout)findViewById(R.id.receiptcode_exportLv);
		exportBtn=(Button)findViewById(R.id.receiptcode_exportBtn);
		exportTv=(TextView)findViewById(R.id.receiptcode_exportTv);
		receiptLv=(LinearLayout)findViewById(R.id.receiptcode_receiptLv);
		receiptBtn=(Button)findViewById(R.id.receiptcode_receiptBtn);
		receiptTv=(TextView)findViewById(R.id.receiptcode_receiptTv);
		myDbAdapter=new MyDbAdapter(context);
		
		// A null "index" and any value other than "order" or "albums" behave like "order": the
		// photo is decoded from the path in Config.currentPhotoBean, and its receipt number is
		// shown and encoded.
		String index=getIntent().getStringExtra("index");
		//由订单print数据列表传递过来
		if(index!=null){
			//由订单传递过来
			if(index.equals("order")){
				tempBitmap=BitmapFactory.decodeFile(Config.currentPhotoBean.getPath());
				receiptIv.setImageBitmap(tempBitmap);
				codeTv.setText(Config.currentPhotoBean.getReceipt_number());
				setBarCode(Config.currentPhotoBean.getReceipt_number());
			}else if(index.equals("albums")){
				// Here the photo id is displayed and barcoded in place of a receipt number, and
				// the image arrives as a base64 string extra rather than a file path.
				String pid=getIntent().getStringExtra("photo_id");
				String photo_base64=getIntent().getStringExtra("photo_base64");
				//显示出来
				codeTv.setText(pid);
				//生成条形码
				setBarCode(pid);
				//显示图片
				receiptIv.setImageBitmap(Tool.base64ToBitmap(photo_base64));
			}else{
				tempBitmap=BitmapFactory.decodeFile(Config.currentPhotoBean.getPath());
				receiptIv.setImageBitmap(tempBitmap);
				codeTv.setText(Config.currentPhotoBean.getReceipt_number());
				//生成条形码
				setBarCode(Config.currentPhotoBean.getReceipt_number());
			}
		}else{
			//由print数据列表传递过来
			tempBitmap=BitmapFactory.decodeFile(Config.currentPhotoBean.getPath());
			codeTv.setText(Config.currentPhotoBean.getReceipt_number());
			receiptIv.setImageBitmap(tempBitmap);
			//生成条形码
			setBarCode(Config.currentPhotoBean.getReceipt_number());
		}
		
		exportLv.setOnClickListener(this);
		exportBtn.setOnClickListener(this);
		exportTv.setOnClickListener(this);
		receiptLv.setOnClickListener(this);
		receiptBtn.setOnClickListener(this);
		receiptTv.setOnClickListener(this);
	}
	
	//设置条形码
	private void setBarCode(String code){
		// A null code gives size 0, so the scan is skipped and the null/empty check below leaves
		// the barcode image unchanged.
		int size=code==null?0:code.length();
		//*查找是否存在中文汉字
		for(int i=0;i<size;i++){
			int c=code.charAt(i);
			// Any character whose code falls in [19968, 40623) aborts with a toast before
			// encoding, so codeImg keeps whatever it showed before.
			if(19968<=c&&c<40623){
				Toast.makeText(context, "生成条形码的时刻不能是中文", Toast.LENGTH_SHORT).show();
				return ;
			}
		}
		//*生成条形码
		Bitmap bmp=null;  
		if(code!=null && !"".equals(code)){
		   try {
			   // An encoding failure is only logged; bmp stays null and no image is set.
			   bmp = CreateOneDCode(code);
		} catch (WriterException e) {
			e.printStackTrace();
		}   
		}
		if(bmp!=null){
			codeImg.setImageBitmap(bmp);
		}
	} 
	
	//生成条形码
	public Bitmap CreateOneDCode(String content) throws WriterException {   
        //生成条形码矩阵   
        BitMatrix matrix = new MultiFormatWriter().encode(content,   
                BarcodeFormat.CODE_128, 500, 200);   
        // The loops use the matrix's own width and height rather than the requested 500 by 200, so
        // the pixel array always matches the size that was produced.
        int width = matrix.getWidth();   
        int height = matrix.getHeight();   
        //二维矩阵转为一维像素数组  
        int[] pixels = new int[width * height];   
        for (int y = 0; y < height; y++) {   
            for (int x = 0; x < width; x++) {   
                if (matrix.get(x, y)) {   
                    // Row-major indexing: with width 500, module (3, 2) lands at 2*500+3 = 1003.
                    // Unset entries stay 0, a fully transparent pixel in ARGB_8888, so only the
                    // bars are drawn opaque black.
                    pixels[y * width + x] = 0xff000000;   
                }   

            }   
        }   

        Bitmap bitmap = Bitmap.createBitmap(width, height,   
                Bitmap.Config.ARGB_8888); 
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);   
        return bitmap;   
    }   
	
	//*导出到相册,保存照片执行方法
	private void ExportPhoto(){
		//*将原来路径的照片复制到新路径中
		String path=Environment.getExternalStorageDirectory()+"/myFolder/"+Config.currentPhotoBean.getName();
		// The copy goes to myFolder on external storage under the photo's own name; saved reflects
		// the copy result, and the gallery insert runs only if the target file exists.
		boolean saved = Tool.copyFile(Config.currentPhotoBean.getPath(), path);
		//*更新图库
		try {
			File file =  new File(path);
			if (file.exists()) {
			   MediaStore.Images.Media.insertImage(getContentResolver(),path, "title",
		               "description");
			}
		} catch (FileNotFoundException e) {
			// A missing file during the gallery insert switches the toast to the failure message
			// even when the copy reported success.
			saved = false;
		}
		Toast.makeText(context, saved ? "图片保存成功" : "图片保存失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		// Each action is wired to the row layout, its button and its label, so a tap anywhere on
		// the row runs the same method.
		switch(v.getId()){
		case R.id.receiptcode_exportLv:
			ExportPhoto();
			break;
		case R.id.receiptcode_exportBtn:
			ExportPhoto();
			break;
		case R.id.receiptcode_exportTv:
			ExportPhoto();
			break;
		case R.id.receiptcode_receiptLv:
			GetReceipt();
			break;
		case R.id.receiptcode_receiptBtn:
			GetReceipt();
			break;
		case R.id.receiptcode_receiptTv:
			GetReceipt();
			break;
		}
	}

	/**
	 * 回执handler句柄
	 */
	Handler receiptHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The handler is created on the UI thread, so these cases run there and may touch
			// views and dialogs. Code 12 is the network-error path and must also close the
			// progress dialog GetReceipt opened.
			switch (msg.what) {
			case 12:
				DialogUtil.CloseProgressDialog();
				DialogUtil.showDialog(context, "网络异常", "1");
				break;
				/*****  标题栏返回消息  ***/
			case 69942:
				finish();
				break;
				
				/*****  获取电子回执handler消息   ****/
			case 69958:
				// 69958 is the what code GetReceipt hands to NetThread, so msg.obj is expected to
				// be the LoginBean built by LoginParser. F1 equal to "1" means the PDF was mailed;
				// otherwise the text in C2 is shown, or a generic failure message if C2 is null.
				LoginBean receiptBean=(LoginBean)msg.obj;
				DialogUtil.CloseProgressDialog();
				if(receiptBean.getF1().equals("1")){
					DialogUtil.showDialog(context, "电子回执PDF版已发送至注册邮箱中", "");
				}else {
					if(receiptBean.getC2()!=null){
						DialogUtil.showDialog(context, receiptBean.getC2(), "");
					}else{
						DialogUtil.showDialog(context, "电子回执PDF版发送失败", "");
					}
				}
				
				break;
			}
		}
	};
	
	/**
	 * 获取电子回执
	 */
	private void GetReceipt(){
		//判断是否已经登录
		if(!Config.isLogin){
			// Without a login the method stops before any progress dialog opens, so nothing is
			// left to close.
			DialogUtil.showDialog(context, "请先登录", "online");
			return ;
		}
		//开始请求网络数据
		DialogUtil.ShowProgressDialog(context, "");
		// One timestamp feeds both the token and the timestamp field, so the MD5 digest of key,
		// secret and time matches the time sent with it.
		String time=Tool.getCurrentTime();
		String token="YOUR_APP_KEY"+"YOUR_APP_SECRET"+time;
		String url="http://203.0.113.10:8083/api/ReceipMail";
		Map<String, String> receiptMap=new HashMap<String, String>();
		receiptMap.put("app_key", "YOUR_APP_KEY");
		receiptMap.put("token", MD5.getMD5(token.getBytes()));
		receiptMap.put("timestamp", time);
		ShareUtil shareUtil=new ShareUtil(context);
		receiptMap.put("loginName", shareUtil.getLoginName());
		// receipNo always comes from Config.currentPhotoBean, whatever index the screen was opened
		// with.
		receiptMap.put("receipNo", Config.currentPhotoBean.getReceipt_number());
		LoginParser recipenoParser=new LoginParser();
		// The reply reaches receiptHandler under what 69958, the case that closes the dialog and
		// shows the result.
		NetThread netThread=new NetThread(context, receiptHandler, 69958, url, 69958, recipenoParser, receiptMap);
		netThread.start();
	}
}
