/*
 * Shows the photo held in Config.currentPhotoBean: it decodes the image file, fills in the type
 * and time, adds one InspectBar for the photo, and adds one WashBar for each stored wash order
 * whose photo-name list contains this photo. Taps lead to one of three actions: export, which
 * copies the file to external storage and inserts it into the media store; a receipt request,
 * whose reply comes back to detailOrderHandler as message 69958; or opening WashUI after clearing
 * its static photo list. The bars and the title bar are given the same handler.
 * Config.currentPhotoBean must be set before this activity starts, because InitView dereferences
 * it without a null check.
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

import com.privevel.ptcd.Control.InspectBar;
import com.privevel.ptcd.Control.TitleBar;
import com.privevel.ptcd.Control.WashBar;
import com.privevel.ptcd.Data.LoginBean;
import com.privevel.ptcd.Data.WashBean;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailOrderUI extends Activity implements View.OnClickListener{
	private TitleBar titleBar;
	private Context context;
	private MyDbAdapter myDbAdapter;
	
	private ImageView imageIv;
	private TextView photoTypeTv;
	private TextView photoTimeTv;
	
	private LinearLayout inspectOrderLv;
	private LinearLayout washOrderLv;
	
	private LinearLayout exportLv;
	private Button exportBtn;
	private TextView exportTv;
	
	private LinearLayout receiptLv;
	private Button receiptBtn;
	private TextView receiptTv;
	
	private LinearLayout washLv;
	private Button washBtn;
	private TextView washTv;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.detailorder);
	    context=this;
	    ExitApplication.getInstance().addActivity(this);
	    InitView();
	}
	private void InitView(){
     	titleBar=(TitleBar) findViewById(R.id.detailOrder_titlebar);
     	titleBar.bindLayout(context, detailOrderHandler,"订单详情","");
     	imageIv=(ImageView) findViewById(R.id.detailorder_iv);
     	photoTypeTv=(TextView) findViewById(R.id.detailorder_phototypeTv);
     	photoTimeTv=(TextView) findViewById(R.id.detailorder_phototimeTv);
     	inspectOrderLv=(LinearLayout) findViewById(R.id.detailorder_inspectOrderLv);
     	washOrderLv=(LinearLayout) findViewById(R.id.detailorder_washOrderLv);
     	exportLv=(LinearLayout) findViewById(R.id.detailorder_exportLv);
     	exportBtn=(Button) findViewById(R.id.detailorder_exportBtn);
     	exportTv=(TextView) findViewById(R.id.detailorder_exportTv);
     	receiptLv=(LinearLayout) findViewById(R.id.detailorder_receiptLv);
     	receiptBtn=(Button) findViewById(R.id.detailorder_receiptBtn);
     	receiptTv=(TextView) findViewById(R.id.detailorder_receiptTv);
     	washLv=(LinearLayout) findViewById(R.id.detailorder_washLv);
     	washBtn=(Button) findViewById(R.id.detailorder_washBtn);
     	washTv=(TextView) findViewById(R.id.detailorder_washTv);
     	
     	// BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded, and
     	// setImageBitmap(null) then leaves the image view empty.
     	Bitmap bm=BitmapFactory.decodeFile(Config.currentPhotoBean.getPath());   //相册路径
     	imageIv.setImageBitmap(bm);
     	photoTypeTv.setText(Config.currentPhotoBean.getType());
     	photoTimeTv.setText(Config.currentPhotoBean.getCreateTime());
     	
     	// The adapter must exist before showWash runs, because showWash reads every wash order
     	// through it.
     	myDbAdapter=new MyDbAdapter(context);
     	showInspect();
     	showWash();
     	
     	
     	// The export and receipt rows wire up their container, button and label. For the wash row
     	// only the button and the label get the listener; washLv itself does not.
     	exportLv.setOnClickListener(this);
     	exportBtn.setOnClickListener(this);
     	exportTv.setOnClickListener(this);
     	receiptLv.setOnClickListener(this);
     	receiptBtn.setOnClickListener(this);
     	receiptTv.setOnClickListener(this);
     	washBtn.setOnClickListener(this);
     	washTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
	   // Within each row, the container, button and label all run the same action, so a tap
	   // anywhere in that row behaves the same.
	   switch (v.getId()) {
	   case R.id.detailorder_exportLv:
		  ExportPhoto();
		break;
	   case R.id.detailorder_exportBtn:
		   ExportPhoto();
		break;
	   case R.id.detailorder_exportTv:
		   ExportPhoto();
		break;
	   case R.id.detailorder_receiptLv:
		   GetReceipt();
		break;
	   case R.id.detailorder_receiptBtn:
		   GetReceipt();
		break;
	   case R.id.detailorder_receiptTv:
		   GetReceipt();
		break;
	   case R.id.detailorder_washBtn:
		   // WashUI.mList is static and is shared with DetailWashUI, so clearing it here gives
		   // WashUI an empty selection instead of leftovers from an earlier order.
		   WashUI.mList.clear();
		   Tool.TurnActivity(context, WashUI.class);
		break;
	   case R.id.detailorder_washTv:
		   WashUI.mList.clear();
		   Tool.TurnActivity(context, WashUI.class);
		break;
	default:
		break;
	   }
	}
   

	/**
	 * The handler is created as a field of an activity that is built on the main thread, so
	 * network results posted to it run on the UI thread and can touch views.
	 */
	Handler detailOrderHandler=new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			// Message 12 closes any open progress dialog and shows the network-error dialog.
			case 12:
				DialogUtil.CloseProgressDialog();
				DialogUtil.showDialog(context, "网络异常", "1");
				break;
			case 69942:
		    	 finish();
		    	 break;
				
			case 69958:
				// msg.obj is the LoginBean that LoginParser built from the GetReceipt reply. An F1
				// of "1" means success; otherwise the server text in C2 is shown, or a generic
				// failure text when C2 is null.
				LoginBean receiptBean=(LoginBean)msg.obj;
				DialogUtil.CloseProgressDialog();
				if(receiptBean.getF1().equals("1")){
					DialogUtil.showDialog(context, "电子回执PDF版已发送至注册邮箱中", "");	
				}else{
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
    
	
	private void showInspect(){
		InspectBar inspectBar=new InspectBar(context);
		inspectBar.bindLayout(context, detailOrderHandler,Config.currentPhotoBean);
		inspectOrderLv.addView(inspectBar);
	}
	
	
	private void showWash(){
		List<WashBean> washList=myDbAdapter.findAllWash();
		for(int i=0;i<washList.size();i++){
			WashBean wash=washList.get(i);
			// The wash's photo name is split on "/" and checked for an exact element match. For
			// example, "a.jpg/b.jpg" becomes [a.jpg, b.jpg], so a photo named b.jpg matches but
			// one named b does not.
			if(Arrays.asList(wash.getPhotoName().split("/")).contains(Config.currentPhotoBean.getName())){
				WashBar washbar=new WashBar(context);
				washbar.bindLayout(context, detailOrderHandler, wash);
				washOrderLv.addView(washbar);
			}
		}
	}
	
	
	private void GetReceipt(){
		// When not logged in, the method returns before the progress dialog opens, so no dialog is
		// left hanging.
		if(!Config.isLogin){
			DialogUtil.showDialog(context, "请先登录", "online");
			return;
		}else{
			DialogUtil.ShowProgressDialog(context, "");
		}
		String time=Tool.getCurrentTime();
    	// The token is the MD5 of key, secret and timestamp joined together, and the same time
    	// string goes out as timestamp, so both must come from this single call.
    	String token ="YOUR_APP_KEY"+"YOUR_APP_SECRET"+time;
        String url="http://203.0.113.10:8083/api/ReceipMail";
        Map<String,String>params=new HashMap<String,String>();
        params.put("app_key","YOUR_APP_KEY");
        params.put("token", MD5.getMD5(token.getBytes()));
        params.put("timestamp", time);
        params.put("loginName",new ShareUtil(context).getLoginName());
        params.put("receipNo", Config.currentPhotoBean.getReceipt_number());
		LoginParser recipenoParser=new LoginParser();
        // 69958 is the code the handler switches on to process this reply.
        NetThread netThread=new NetThread(context,detailOrderHandler,69958,url,69958,recipenoParser,params);
        netThread.start();
	}
	
	private void ExportPhoto(){
		
		String path=Environment.getExternalStorageDirectory()+"/myFolder/"+Config.currentPhotoBean.getName();
		boolean saved = Tool.copyFile(Config.currentPhotoBean.getPath(), path);
		// 其次把文件插入到系统图库
		try {
		  File file=new File(path);
		  // The media store insert runs only if the copy produced a file. If insertImage throws
		  // FileNotFoundException, the toast reports failure even when the copy succeeded.
		  if(file.exists()){
		       MediaStore.Images.Media.insertImage(getContentResolver(),path, "title", "description");  
		  }
		} catch (FileNotFoundException e) {
		  e.printStackTrace();
		  saved = false;
		}
		Toast.makeText(context, saved ? "图片保存成功" : "图片保存失败", Toast.LENGTH_SHORT).show();
	}
}
