/*
 * Builds a photo-print order (photos with print counts, a delivery contact and a total cost) and
 * sends it in two network stages. Submitting first asks for an order number (reply code 69955). It
 * then uploads the photos one at a time (69956), and each successful reply starts the next upload.
 * After the last upload the order and its detail rows are saved to the local database and PayUI
 * opens. mList and washbean are static, so they outlive this instance; turnFlag decides whether
 * the screen starts from Config.currentPhotoBean or from a washbean passed in the intent.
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
import com.privevel.ptcd.Data.PlaceBean;
import com.privevel.ptcd.Data.WashBean;
import com.privevel.ptcd.DataBase.MyDbAdapter;
import com.privevel.ptcd.Util.Config;
import com.privevel.ptcd.Util.DialogUtil;
import com.privevel.ptcd.Util.ExitApplication;
import com.privevel.ptcd.Util.MD5;
import com.privevel.ptcd.Util.Tool;
import com.privevel.ptcd.net.NetThread;
import com.privevel.ptcd.parser.LoginParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WashUI extends Activity implements View.OnClickListener{

	//声明全局静态变量
	public  static List<PhotoBean> mList = new ArrayList<PhotoBean>();  //存储要洗的照片
	/**
	 * Static, so every WashUI instance shares it. InitView replaces it from the intent when
	 * turnFlag is set, and addData replaces it with a new bean after the uploads finish.
	 */
	public static WashBean washbean = new WashBean();
	
	private Context context;
	private TitleBar titleBar;//标题栏	
	private LinearLayout placeLv,placeNullLv;
	private TextView nameTv,phoneTv,addressTv,allCostTv;
	private Button placeBtn,addBtn,submitBtn;
	private ListView washList;
	private WashAdapter adapter;
	private MyDbAdapter myDbAdapter;
	
	//数据库用到的字段
	private String washId;
	
	/**
	 * Position in mList of the photo being uploaded. It is reset to 0 when the order number
	 * arrives and goes up by one after each successful upload reply.
	 */
	private int currentIndex; 
	private String recipenoId; //服务器返回的提单编号
	
	/**
	 * Null when the screen opens for a new photo; the value "order" makes submit reuse the
	 * existing order's washId and contact.
	 */
	public String turnFlag;//跳转标识，判断从哪个界面过来
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wash);
		ExitApplication.getInstance().addActivity(this);
		context = this;
		InitView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// When editing an order, the contact comes from washbean. Otherwise it comes from the
		// saved places, where the last entry checked "Y" wins; if none is checked, the text views
		// keep their earlier values.
		if("order".equals(turnFlag)){
			nameTv.setText(washbean.getExpressName());
			phoneTv.setText(washbean.getExpressPhone());
			addressTv.setText(washbean.getExpressAddress());
		}else{
			List<PlaceBean> placeList = myDbAdapter.findAllPlace();
			if(placeList.size() == 0){
				placeNullLv.setVisibility(View.VISIBLE);
				placeLv.setVisibility(View.GONE);
			}else{
				placeNullLv.setVisibility(View.GONE);
				placeLv.setVisibility(View.VISIBLE);
				for(int k=0;k<placeList.size();k++){
					PlaceBean bean = placeList.get(k);
					if("Y".equals(bean.getChecked())){
						nameTv.setText(bean.getName());
						phoneTv.setText(bean.getPhone());
						addressTv.setText(bean.getAddress());
					}
				}
			}
		}
		
		// Refreshed on every resume because the static mList may have changed while the screen was
		// away.
		adapter.notifyDataSetChanged();
		washList.invalidate();
		showCost();
	}
	
	private void InitView(){
		
		titleBar = (TitleBar)findViewById(R.id.wash_titlebar);
		titleBar.bindLayout(context, washHandler, "证件照冲洗", "");
		placeLv = (LinearLayout)findViewById(R.id.wash_placeLv);
		placeNullLv = (LinearLayout)findViewById(R.id.wash_placeNull);
		nameTv = (TextView)findViewById(R.id.wash_name);
		phoneTv = (TextView)findViewById(R.id.wash_phone);
		addressTv = (TextView)findViewById(R.id.wash_address);
		placeBtn = (Button)findViewById(R.id.wash_placeBtn);
		washList = (ListView)findViewById(R.id.wash_listview);
		addBtn = (Button)findViewById(R.id.wash_addphotoBtn);
		allCostTv = (TextView)findViewById(R.id.wash_allcost);
		submitBtn = (Button)findViewById(R.id.wash_submitBtn);
		myDbAdapter = new MyDbAdapter(context);
		
		turnFlag = getIntent().getStringExtra("turnFlag");//接收跳转标识
		
		// With no flag, the current photo is added with a count of 1. Because mList is static,
		// entries from earlier visits stay in the list.
		if(turnFlag == null){
			Config.currentPhotoBean.setWashNumber(1);
			mList.add(Config.currentPhotoBean);
		}else{
			washbean = (WashBean)getIntent().getSerializableExtra("washbean") ;
		}
		
		adapter = new WashAdapter(context, mList, washHandler,1);
		washList.setAdapter(adapter);
		
		placeLv.setOnClickListener(this);
		placeNullLv.setOnClickListener(this);
		placeBtn.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
	}

	Handler washHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 69942://返回按钮
				finish();
				break;
			case 69954://改变冲洗面数的回调接口
				showCost();
				break;
			// Removes every entry whose name matches the given bean. The i-- keeps the index on
			// the element that moved into the removed slot, so duplicates next to each other are
			// all removed.
			case 69953:
				PhotoBean bean = (PhotoBean)msg.obj;
				for (int i = 0; i < mList.size(); i++) {
					if(mList.get(i).getName().equals(bean.getName())){
						mList.remove(i--);
					}
				}
				adapter.notifyDataSetChanged();
				washList.invalidate();				
				break;
			// Order-number reply. When F1 is "1", C3 is kept as recipenoId and uploading starts at
			// index 0; otherwise C2 is shown if present.
			case 69955:
				LoginBean recipenoBean = (LoginBean)msg.obj;
				DialogUtil.CloseProgressDialog();
				if(recipenoBean.getF1().equals("1")){
					recipenoId = recipenoBean.getC3();
					currentIndex = 0;
					uploadPhoto(currentIndex);
				}else{
					if(recipenoBean.getC2() != null){
						DialogUtil.showDialog(context, recipenoBean.getC2(), "");
					}
				}
				break;
			// Upload chain, with 3 photos as an example: the replies for index 0 and 1 start the
			// next upload. The reply for index 2 (mLength-1) closes the dialog, saves the order
			// and opens PayUI with tradeFlag 2. Any failed reply stops the chain.
			case 69956:
				LoginBean upload = (LoginBean)msg.obj;
				if(upload.getF1().equals("1")){
					int mLength = mList.size();
					if((mLength-1) > currentIndex ){
						currentIndex += 1;
						uploadPhoto(currentIndex);
					}else if((mLength-1) == currentIndex ){
						DialogUtil.CloseProgressDialog();
						addData();
						PayUI.tradeFlag = 2;
						Tool.TurnActivity(context, PayUI.class);
					}
				}else{
					DialogUtil.CloseProgressDialog();
					if(upload.getC2() != null){
						DialogUtil.showDialog(context, upload.getC2(), "");
					}
				}
				break;
			case 12: 
				DialogUtil.CloseProgressDialog();
	    		DialogUtil.showDialog(context, "网络异常", "1");
				
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case 12:
			DialogUtil.CloseProgressDialog();
			DialogUtil.showDialog(context, "网络异常", "1");
			break;
		case R.id.wash_placeNull:
			Tool.TurnActivity(context, PlaceUI.class);
			break;
		case R.id.wash_placeLv:
			Tool.TurnActivity(context, PlaceUI.class);
			break;
		case R.id.wash_placeBtn:
			Tool.TurnActivity(context, PlaceUI.class);
			break;
		case R.id.wash_addphotoBtn:
			Tool.TurnActivity(context, SelectUI.class);
			break;
		// An order opened as "order" keeps its washId, so addData replaces that order's detail
		// rows. A new order gets "w" plus the current time.
		case R.id.wash_submitBtn:
			if(turnFlag != null&&turnFlag.equals("order")){
				washId = washbean.getWashId();
			}else{
				washId = "w"+Tool.getCurrentTime();
			}
			getRecipeno();
			break;
		}
	}
	
	//获取提单编号
	private void getRecipeno(){
		String name = nameTv.getText().toString().trim();
		String phone = phoneTv.getText().toString().trim();
		String address = addressTv.getText().toString().trim();
		if(name == null || "".equals(name)){
			Toast.makeText(context, "收货人不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if(phone == null || "".equals(phone)){
			Toast.makeText(context, "联系电话不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if(address == null || "".equals(address)){
			Toast.makeText(context, "收货地址不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// allNumber adds up the print counts across all photos and is sent as qty1. The cost is
		// sent as showCost displayed it, not worked out again.
		int allNumber = 0;
		for(int j=0;j<mList.size();j++){
			allNumber += mList.get(j).getWashNumber();
		}
		if(mList.size() == 0){
			Toast.makeText(context, "请添加照片", Toast.LENGTH_SHORT).show();
			return;
		}
		String cost = allCostTv.getText().toString().trim();
		//获取到提单ID
		DialogUtil.ShowProgressDialog(context, "0/"+mList.size());

		// The token is the MD5 of the key, the secret and the timestamp, as in uploadPhoto; the
		// same timestamp is sent with it.
		String lonDate = Tool.getCurrentTime();
		String logS = "YOUR_APP_KEY"+"YOUR_APP_SECRET"+lonDate;
		String url = "http://203.0.113.10:8083/api/PhotoPrint";
		Map<String,String> paramsMap = new HashMap<String,String>();
		paramsMap.put("app_key", "YOUR_APP_KEY");
		paramsMap.put("token", MD5.getMD5(logS.getBytes()));
		paramsMap.put("timestamp", lonDate);
		// flag 1 makes this the order request. uploadPhoto then sends flag 2 with the returned
		// recipeno for each photo.
		paramsMap.put("flag", "1");
		paramsMap.put("postid", washId);
		// Province and city are fixed strings and area is empty. Only address, telephone and
		// contact come from the form.
		paramsMap.put("province", "广东");
		paramsMap.put("city", "深圳");
		paramsMap.put("area","");
		paramsMap.put("address",address);
		paramsMap.put("telephone",phone);
		paramsMap.put("contract", name);
		paramsMap.put("qty1", String.valueOf(allNumber));
		paramsMap.put("qty2", "0");
		paramsMap.put("postcost", cost);
		paramsMap.put("createdate", Tool.getDetailTime());
		
		LoginParser recipenoParser = new LoginParser();
		NetThread netThread = new NetThread(context, washHandler, 69955, url, 69955, recipenoParser, paramsMap);
		netThread.start();
	}
	
	private void addData(){
		String name = nameTv.getText().toString().trim();
		String phone = phoneTv.getText().toString().trim();
		String address = addressTv.getText().toString().trim();
			
		// A new WashBean replaces the static washbean, so anything that reads it afterwards sees
		// this order.
		washbean = new WashBean();
		washbean.setWashId(washId);
		washbean.setExpressName(name);
		washbean.setExpressPhone(phone);
		washbean.setExpressAddress(address);
		washbean.setCost(allCostTv.getText().toString().trim());
		washbean.setCreateTime(Tool.getDetailTime());
		washbean.setUpdateTime(Tool.getDetailTime());
		washbean.setStatus("已提交");
		washbean.setSizeType("1");
		String photoName = "";
		// For an edited order, the old detail rows for this washId are deleted first, so the
		// inserts below do not add duplicate rows.
		if(turnFlag != null&&turnFlag.equals("order")){
			myDbAdapter.deleteDetail(washId);
		}
		for(int i=0;i<mList.size();i++){
			DetailBean detailBean = new DetailBean();
			detailBean.setCreateTime(Tool.getDetailTime());
			detailBean.setWashId(washId);
			detailBean.setPhotoName(mList.get(i).getName());
			detailBean.setPhotoNumber(mList.get(i).getWashNumber());
			detailBean.setPrice("5.00");
			detailBean.setSizeType("1");
			myDbAdapter.addDetail(detailBean);
			// photoName joins the names with "/": for photos a, b and c it becomes "a/b/c".
			if(i == 0){
				photoName = mList.get(i).getName();
			}else{
				photoName = photoName+"/"+mList.get(i).getName();
			}
		}
		washbean.setPhotoName(photoName);
		myDbAdapter.addWash(washbean);
	}
	
	//显示花费
	private void showCost(){
		int allNumber = 0;
		for(int j=0;j<mList.size();j++){
			allNumber += mList.get(j).getWashNumber();
		}
		// Each print costs 5, and a non-empty list adds 10. Two photos with counts 1 and 3 give
		// 4*5+10 = 30; an empty list shows 0.
		int showCost = allNumber*5;
		if(mList.size() != 0){
			showCost += 10;
		}
		allCostTv.setText(String.valueOf(showCost));
	}
	
	//上传指定位置的照片
	private void uploadPhoto(int currentIndex){
		// Closes and reopens the progress dialog so its text shows how many uploads are done;
		// index 1 of 3 shows "1/3".
		DialogUtil.CloseProgressDialog();
		DialogUtil.ShowProgressDialog(context, currentIndex+"/"+mList.size());
		
		PhotoBean photobean = mList.get(currentIndex);
		String lonDate = Tool.getCurrentTime();
		String logS = "YOUR_APP_KEY"+"YOUR_APP_SECRET"+lonDate;
		String url = "http://203.0.113.10:8083/api/PhotoPrint";
		Map<String,String> paramsMap = new HashMap<String,String>();
		paramsMap.put("app_key", "YOUR_APP_KEY");
		paramsMap.put("token", MD5.getMD5(logS.getBytes()));
		paramsMap.put("timestamp", lonDate);
		paramsMap.put("flag", "2");
		paramsMap.put("recipeno", recipenoId);
		paramsMap.put("postid", washId);
		paramsMap.put("sizetype", "1");
		paramsMap.put("qty1", String.valueOf(photobean.getWashNumber()));
		// The per-photo postcost is the count times 5, without the 10 that showCost adds.
		paramsMap.put("postcost", String.valueOf(photobean.getWashNumber()*5));
		paramsMap.put("createdate", Tool.getDetailTime());
		// The file at the photo's path is decoded to a Bitmap and sent as Base64 text in the form
		// field.
		paramsMap.put("photo_base64", Tool.bitmapToBase64(BitmapFactory.decodeFile(photobean.getPath())));
		
		LoginParser uploadParser = new LoginParser();
		NetThread netThread = new NetThread(context, washHandler, 69956, url, 69956, uploadParser, paramsMap);
		netThread.start();
	}
}
