/*
 * Shows a wash (print) order built from the static WashUI.mList of photos, works out its cost, and
 * submits it in two stages. Started with turnFlag "order", it takes the serialized WashBean from
 * the intent as WashUI.washbean and fills in the recipient fields. Submission first requests a
 * receipt number (flag 1, reply 69955). It then uploads the photos one at a time (flag 2, reply
 * 69956), each successful reply starting the next upload. After the last upload it writes the
 * order and its detail rows to the local database and opens PayUI. recipenoId, washId and
 * currentIndex carry state between these asynchronous steps, and the static WashUI fields are
 * shared with other screens.
 */
package com.privevel.ptcd;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.privevel.ptcd.Adapter.WashAdapter;
import com.privevel.ptcd.Control.TitleBar;
import com.privevel.ptcd.Data.DetailBean;
import com.privevel.ptcd.Data.LoginBean;
import com.privevel.ptcd.Data.PhotoBean;
import com.privevel.ptcd.Data.TradeBean;
import com.privevel.ptcd.Data.WashBean;
import com.privevel.ptcd.DataBase.MyDbAdapter;
import com.privevel.ptcd.Util.DialogUtil;
import com.privevel.ptcd.Util.ExitApplication;
import com.privevel.ptcd.Util.MD5;
import com.privevel.ptcd.Util.Tool;
import com.privevel.ptcd.net.NetThread;
import com.privevel.ptcd.parser.LoginParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailWashUI extends Activity{
	private Context context;
	private WashAdapter adapter;
	private TitleBar titleBar;
	private MyDbAdapter myDbAdapter;
	private LinearLayout placeLv;
	private TextView nameTv;
	private TextView phoneTv;
	private TextView addressTv;
	private ListView washList;
	private TextView allCostTv;
	private TextView payStyleTv;
	private TextView payCodeTv;
	private TextView payTimeTv;
	private TextView createTimeTv;
	private TextView sendTimeTv;
	private Button submitBtn;
	
	/**
	 * Only the value "order" changes behaviour: it loads the intent's WashBean here and makes
	 * addData delete the old detail rows before writing new ones.
	 */
	public String turnFlag;  // order
	
	/**
	 * This is the receipt number taken from C3 of the 69955 reply, and every photo upload sends it
	 * along.
	 */
	private String recipenoId;
	/**
	 * washId is set only on the "order" path, and getRecipeno refuses to submit while it is null.
	 */
	private String washId;
	/**
	 * Index in WashUI.mList of the photo whose upload is in flight; it advances one step per
	 * successful 69956 reply.
	 */
	private int currentIndex;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.detailwash);
	    ExitApplication.getInstance().addActivity(this);
	    context=this;
	    InitView();
	}
	
	private void InitView(){
		titleBar=(TitleBar) findViewById(R.id.detailwash_titlebar);
		titleBar.bindLayout(context, detailwashHandler,"冲洗订单","");
		placeLv=(LinearLayout) findViewById(R.id.detailwash_placeLv);
		nameTv=(TextView) findViewById(R.id.detailwash_name);
		phoneTv=(TextView) findViewById(R.id.detailwash_phone);
		addressTv=(TextView) findViewById(R.id.detailwash_address);
		washList=(ListView) findViewById(R.id.detailwash_listview);
		allCostTv=(TextView) findViewById(R.id.detailwash_allcost);
		payStyleTv=(TextView) findViewById(R.id.detailwash_paystyle);
		payCodeTv=(TextView) findViewById(R.id.detailwash_paycode);
		payTimeTv=(TextView) findViewById(R.id.detailwash_paytime);
		createTimeTv=(TextView) findViewById(R.id.detailwash_createtime);
		sendTimeTv=(TextView) findViewById(R.id.detailwash_sendtime);
		submitBtn=(Button) findViewById(R.id.detailwash_submitBtn);
		submitBtn.setVisibility(View.GONE);
		turnFlag=getIntent().getStringExtra("turnFlag");
		if(turnFlag!=null&&turnFlag.equals("order")){
			// This overwrites the static WashUI.washbean, which showPayInfo then reads and other
			// screens also see.
			WashUI.washbean=(WashBean)getIntent().getSerializableExtra("washbean");
			washId= WashUI.washbean.getWashId();
			nameTv.setText(WashUI.washbean.getExpressName());
			phoneTv.setText(WashUI.washbean.getExpressPhone());
			addressTv.setText(WashUI.washbean.getExpressAddress());
		}
		myDbAdapter=new MyDbAdapter(context);
		// The adapter is given WashUI.mList itself, so changes to that list followed by
		// notifyDataSetChanged show up in the list view.
		adapter=new WashAdapter(context, WashUI.mList,detailwashHandler,2);
		washList.setAdapter(adapter);
		showPayInfo();
		showCost();
		submitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getRecipeno();
			}
		});
	}
	
	Handler detailwashHandler=new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 12:
				DialogUtil.CloseProgressDialog();
				DialogUtil.showDialog(context, "网络异常", "1");
				break;
			case 69942:
		    	 finish();
		    	 break;
			// Recomputes the total from the current WashUI.mList.
			case 69954:
				showCost();
				 break;
			case 69955:
				// On success, C3 holds the receipt number and uploading restarts from index 0. On
				// failure, a message is shown only if C2 is non-null; the progress dialog has
				// already been closed.
				LoginBean recipenoBean=(LoginBean)msg.obj;
				DialogUtil.CloseProgressDialog();
				if(recipenoBean.getF1().equals("1")){
					 recipenoId=recipenoBean.getC3();
					 currentIndex=0;
					 uploadPhoto(currentIndex);
				}else{
					if(recipenoBean.getC2()!=null){
						DialogUtil.showDialog(context,recipenoBean.getC2(), "");
					}
				}
				break;
			case 69956:
				LoginBean upload=(LoginBean)msg.obj;
				if(upload.getF1().equals("1")){
					// Example with 4 photos: mLength-1 is 3, so replies for indexes 0, 1 and 2
					// each start the next upload, and the reply for index 3 ends the loop and
					// saves the order.
					int mLength=WashUI.mList.size();
					if(mLength-1>currentIndex){  //0/4   1/4
						currentIndex=currentIndex+1;
						uploadPhoto(currentIndex);
					}else if(mLength-1==currentIndex){
						DialogUtil.CloseProgressDialog();
						addData();
						// The static tradeFlag is set before the activity switch, so it already
						// holds 2 when PayUI is opened.
						PayUI.tradeFlag=2;  // 2支付冲洗方式
						Tool.TurnActivity(context, PayUI.class);
					}
				}else{
					if(upload.getC2()!=null){
						DialogUtil.showDialog(context,upload.getC2(), "");
					}
				}
				break;
			case 69953:  //remove photo from wash list
				 PhotoBean bean=(PhotoBean)msg.obj;
				 for(int i=0;i<WashUI.mList.size();i++){
					 if(WashUI.mList.get(i).getName().equals(bean.getName())){
						 WashUI.mList.remove(i);
					 }
				 }
				 adapter.notifyDataSetChanged();
				 washList.invalidate();
				break;
			}
		}
	};
	private void showPayInfo(){
		 // Trades are matched by server number. If several match, the last one in the list wins,
		 // because each match overwrites the fields.
		 List<TradeBean> tradeList=myDbAdapter.findAllTrade();
		 if(WashUI.washbean!=null){
			 for(int i=0;i<tradeList.size();i++){
				 TradeBean trade=tradeList.get(i);
				 String serverNumber=WashUI.washbean.getServerNumber();
				 // A null server number matches nothing, so the pay fields keep their layout
				 // values.
				 if(serverNumber!=null&&serverNumber.equals(trade.getServerNumber())){
					 payStyleTv.setText(trade.getStyle());
					 payCodeTv.setText(trade.getRecordNumber());
					 payTimeTv.setText(trade.getCreateTime());	
					 sendTimeTv.setText("");
				 }
			 }
			 createTimeTv.setText(WashUI.washbean.getCreateTime());
		 }
	}
	private void showCost(){
		int allNumber=0;
		for(int j=0;j<WashUI.mList.size();j++){
			allNumber=allNumber+WashUI.mList.get(j).getWashNumber();
		}
		// Each copy costs 5, and 10 is added once when the list is non-empty. For example, photos
		// with 2 and 3 copies give 5*5+10 = 35, and an empty list gives 0.
		int showCost=allNumber*5;
		if(WashUI.mList.size()!=0){
			showCost=showCost+10;   //邮寄费
		}
		allCostTv.setText(String.valueOf(showCost));
	}
	
	
	private void getRecipeno(){
		String name=nameTv.getText().toString().trim();
		String phone=phoneTv.getText().toString().trim();
	    String address=addressTv.getText().toString().trim();
	    // The checks run in order, and the first one that fails shows its toast and returns
	    // without any network call.
	    if(washId==null){
	    	Toast.makeText(context, "冲洗订单有误", Toast.LENGTH_SHORT).show();
	    	return;
	    }
	    if(name==null||"".equals(name)){
	    	Toast.makeText(context, "收货人不能为空", Toast.LENGTH_SHORT).show();
	    	return;
	    }
	    if(phone==null||"".equals(phone)){
	    	Toast.makeText(context, "联系电话不能为空", Toast.LENGTH_SHORT).show();
	    	return;
	    }
	    if(address==null||"".equals(address)){
	    	Toast.makeText(context, "收货地址不能为空", Toast.LENGTH_SHORT).show();
	    	return;
	    }
	   int allNumber=0;   //总数目
	   for(int j=0;j<WashUI.mList.size();j++){
		   allNumber=allNumber+WashUI.mList.get(j).getWashNumber();
	   }
 		if(WashUI.mList.size()==0){
			Toast.makeText(context, "请添加照片", Toast.LENGTH_SHORT).show();
			return;
		}
		// postcost is taken from the displayed total, so showCost must have run since the list
		// last changed for the sent amount to match it.
		String cost=allCostTv.getText().toString().trim();
		
		DialogUtil.ShowProgressDialog(context, "0/"+WashUI.mList.size());
    	String time= Tool.getCurrentTime();
    	String token ="YOUR_APP_KEY"+"YOUR_APP_SECRET"+time;
        String url="http://203.0.113.10:8083/api/PhotoPrint";
        Map<String,String> params=new HashMap<String,String>();
     	params.put("app_key","YOUR_APP_KEY");
        params.put("token", MD5.getMD5(token.getBytes()));
        params.put("timestamp", time);
        params.put("flag", "1");
        params.put("postid", washId);
        // Province and city are sent as fixed values, and area is always empty.
        params.put("province","广东");
        params.put("city","深圳");
        params.put("area", "");
        params.put("address",address);
        params.put("telephone",phone);
        params.put("contract",name);
        params.put("qty1",String.valueOf(allNumber));
        params.put("qty2","0");
        params.put("postcost",cost);
        params.put("createdate", Tool.getDetailTime());
       
        LoginParser recipenoParser=new LoginParser();
        // The reply comes back to detailwashHandler as 69955, which starts the photo uploads.
        NetThread netThread=new NetThread(context,detailwashHandler,69955,url,69955,recipenoParser,params);
        netThread.start();
    }
	
	
	private void uploadPhoto(int currentIndex){
		// The previous dialog is closed and reopened with a new label. The label counts photos
		// already done, so with 4 photos the upload at index 1 shows "1/4".
		DialogUtil.CloseProgressDialog();
		DialogUtil.ShowProgressDialog(context,currentIndex+"/"+WashUI.mList.size());
		PhotoBean photobean=WashUI.mList.get(currentIndex);
		String time= Tool.getCurrentTime();
    	String token ="YOUR_APP_KEY"+"YOUR_APP_SECRET"+time;
        String url="http://203.0.113.10:8083/api/PhotoPrint";
        Map<String,String> params=new HashMap<String,String>();
     	params.put("app_key","YOUR_APP_KEY");
        params.put("token", MD5.getMD5(token.getBytes()));
        params.put("timestamp", time);
        params.put("flag","2");
        params.put("recipeno",recipenoId);
        params.put("postid",washId);
        params.put("sizetype", "1");
        params.put("qty1",String.valueOf(photobean.getWashNumber()));
        // The per-photo postcost is copies times 5 with no postage; for example, 3 copies sends
        // 15.
        params.put("postcost",String.valueOf(photobean.getWashNumber()*5));
        params.put("createdate", Tool.getDetailTime());
        // The whole image is decoded and Base64-encoded on the calling (UI) thread before
        // NetThread starts.
        params.put("photo_base64",Tool.bitmapToBase64(BitmapFactory.decodeFile(photobean.getPath())));
        
        LoginParser uploadParser=new LoginParser();
        NetThread netThread=new NetThread(context,detailwashHandler,69956,url,69956,uploadParser,params);
        netThread.start();
	}
	
	
	/**
	 * Builds a new WashBean that replaces the static WashUI.washbean, then stores one detail row
	 * per photo and finally the wash row itself.
	 */
	private void addData(){
		String name=nameTv.getText().toString().trim();
		String phone=phoneTv.getText().toString().trim();
		String address=addressTv.getText().toString().trim();
		WashUI.washbean=new WashBean();
		WashUI.washbean.setWashId(washId);
		WashUI.washbean.setExpressName(name);
		WashUI.washbean.setExpressPhone(phone);
		WashUI.washbean.setExpressAddress(address);
		WashUI.washbean.setCost(allCostTv.getText().toString().trim());
		WashUI.washbean.setCreateTime(Tool.getDetailTime());
		WashUI.washbean.setUpdateTime(Tool.getDetailTime());
		WashUI.washbean.setStatus("已提交");
		WashUI.washbean.setStatus("1");
		String photoName="";
		// For an existing order, its old detail rows are deleted first so that resubmitting
		// replaces them instead of adding duplicates.
		if(turnFlag!=null&&turnFlag.equals("order")){
			myDbAdapter.deleteDetail(washId);
		}
		for(int i=0;i<WashUI.mList.size();i++){
			DetailBean detailBean=new DetailBean();
			detailBean.setCreateTime(Tool.getDetailTime());
			detailBean.setWashId(washId);
			detailBean.setPhotoName(WashUI.mList.get(i).getName());
			detailBean.setPhotoNumber(WashUI.mList.get(i).getWashNumber());
			detailBean.setPrice("5.00");
			detailBean.setSizeType("1");
			myDbAdapter.addDetail(detailBean);
			// Photo names are joined with "/", for example "a.jpg/b.jpg". DetailOrderUI.showWash
			// splits on this same separator to find the orders that contain a photo.
			if(i==0){
				photoName=WashUI.mList.get(i).getName();
			}else{
				photoName=photoName+"/"+WashUI.mList.get(i).getName();
			}
		}
		WashUI.washbean.setPhotoName(photoName);
		myDbAdapter.addWash(WashUI.washbean);
	}
}
