/*
 * Runs the payment screen for either a residence-permit certification (tradeFlag 1) or a photo
 * print order (tradeFlag 2). It prices the order, asks the server for an order number, hands off
 * to Alipay or WeChat Pay, and records each step. Network replies and payment results all arrive
 * as Messages on the static payHandler, and its switch moves the flow forward: onClick, then
 * checkEnable (tradeFlag 1 only), then getServerNumber, then either getSign with the Alipay check
 * and pay, or getWxObject with the WeChat request. State is shared through static fields and
 * Config.currentPhotoBean or WashUI.washbean, which each branch updates and writes through
 * MyDbAdapter alongside one TradeBean log.
 */
package com.privevel.ptcd;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privevel.ptcd.Alipay.AliOrderBean;
import com.privevel.ptcd.Alipay.AliPayHelper;
import com.privevel.ptcd.Alipay.PayResult;
import com.privevel.ptcd.Data.PayBean;
import com.privevel.ptcd.Data.ServerNumberBean;
import com.privevel.ptcd.Data.StatusBean;
import com.privevel.ptcd.Data.TradeBean;
import com.privevel.ptcd.Data.WxPayReqBean;
import com.privevel.ptcd.DataBase.MyDbAdapter;
import com.privevel.ptcd.Util.Config;
import com.privevel.ptcd.Util.DialogUtil;
import com.privevel.ptcd.Util.ExitApplication;
import com.privevel.ptcd.Util.MD5;
import com.privevel.ptcd.Util.PayDialog;
import com.privevel.ptcd.Util.Tool;
import com.privevel.ptcd.net.NetThread;
import com.privevel.ptcd.parser.PayParser;
import com.privevel.ptcd.parser.ServerNumberParser;
import com.privevel.ptcd.parser.StatusParser;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付界面
 */
@SuppressWarnings("deprecation")
public class PayUI extends Activity implements View.OnClickListener{
    private Button backBtn;
    private TextView pay_content;//支付内容，图片
    private TextView pay_money;//需支付的金额
    private LinearLayout alipayLv,wxpayLv;//支付宝支付按钮布局，微信支付按钮布局
    
    
    private Context context;
    
    /**
     * Read in InitView and again on every click and handler message, so it must be set before this
     * activity starts; any value other than 1 or 2 leaves cost null and builds no Alipay order
     * bean.
     */
    public static int tradeFlag=1;//支付类型1--》认证，2--》冲洗
    /**
     * Amount in yuan as a string, set once in InitView and sent as paycost by getServerNumber.
     */
    private String cost;
    public String price;
    /**
     * Taken from field C1 of a server reply; in the signing branch it is the value passed with
     * serverNumber to aliPayHelper.pay.
     */
    private String signNumber;//获取到的签名信息
    
    /**
     * Public and static so code holding the class can post to it; a new instance replaces it every
     * time InitView runs.
     */
    public static Handler payHandler;//支付的Handler
    
    /**
     * Created only in getSign, yet the signing and check branches of the handler dereference it,
     * so those messages must come after getSign has run.
     */
    private AliPayHelper aliPayHelper;//阿里支付的helper
    private MyDbAdapter myDbAdapter;//数据库对象
    /**
     * Set to "1" for Alipay or "2" for WeChat in onClick; the initial "0" matches neither branch
     * once an order number arrives.
     */
    private String payPattern="0";//支付方式
    
    
    private AliOrderBean aliOrderbean;//订单信息封装
    private TradeBean tradebean;//交易信息的封装
    
    /**
     * Order number from the 135424 reply, also copied onto the photo or wash bean and onto the
     * trade record.
     */
    public static String serverNumber;//服务器根据传输过来的信息生成的订单号
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.pay);
    	
    	ExitApplication.getInstance().addActivity(this);
    	this.context=this;
    	
    	InitView();
    }

    /**
     * 初始化界面控件
     */
    private void InitView() {
    	
    	backBtn=(Button) this.findViewById(R.id.pay_backBtn);
    	pay_content=(TextView) this.findViewById(R.id.pay_content);
    	pay_money=(TextView) this.findViewById(R.id.pay_money);
    	alipayLv=(LinearLayout) this.findViewById(R.id.pay_alipay);
    	wxpayLv=(LinearLayout) this.findViewById(R.id.pay_wxpay);
    	
    	//初始化连接数据库
		this.myDbAdapter=new MyDbAdapter(context);
		
    	if(tradeFlag==1){//支付认证信息
    		this.cost=Config.theInspectPrice;//认证收费
    		pay_content.setText(getResources().getString(R.string.inspect_pass));
    		
    		this.aliOrderbean=new AliOrderBean("居住证认证", "居住证认证", Config.theInspectPrice);//认证收费设定
    		
    	}else if(tradeFlag==2){//支付冲洗信息
    		int allNumber=0;
    		// An empty WashUI.mList gives length 0 and allNumber 0, so the print cost falls back
    		// to the flat "10".
    		int length=WashUI.mList.size();
    		for (int i = 0; i < length; i++) {
				int washNumber=WashUI.mList.get(i).getWashNumber();
				allNumber+=washNumber;
			}
    		
    		// Charges 5 per copy plus a flat 10; for example, entries of 3 and 2 copies give
    		// allNumber 5 and cost "35".
    		this.cost=String.valueOf(allNumber*5+10);//冲洗收费的计算
    		pay_content.setText("一寸相片"+length+"份  共"+allNumber+"张");
    		
    		this.aliOrderbean=new AliOrderBean("照片冲洗", "照片冲洗", cost);//冲洗收费设定
    		
    	}
    	
    	//设定支付金额
    	pay_money.setText("您共需要支付"+cost+"元");
    	
    	// One TradeBean per screen is reused and written with addTrade at each step, with its
    	// result, style and time fields changing between writes.
    	this.tradebean=new TradeBean();//初始化交易信息封装bean
    	tradebean.setCost(cost);//交易的总的金额
    	
		//创建交易的类型
    	if(tradeFlag==1){//交易类型-》认证
    		tradebean.setType("认证");
    	}else if(tradeFlag==2){//交易类型-》冲洗
    		tradebean.setType("冲洗");
    	}
    	
    	//注册点击事件
    	backBtn.setOnClickListener(this);
    	alipayLv.setOnClickListener(this);
    	wxpayLv.setOnClickListener(this);
    	
    	
    	//初始化处理网络与支付回调的handler
    	payHandler=new Handler(){
    		// handleMessage runs on the looper of the thread that created the Handler, here the
    		// main thread via onCreate, so the UI and database calls in every branch run on that
    		// thread.
    		@Override
    		public void handleMessage(Message msg) {
    			switch(msg.what){
				// Payment outcome from the server: F1 "0" shows C2 and records failure, while F1
				// "1" stores C1 as the trade's record number and then continues by tradeFlag.
				case 69938://服务器返回的信息
					ServerNumberBean serverBean=(ServerNumberBean) msg.obj;
					DialogUtil.CloseProgressDialog();
					if(serverBean.getF1().equals("0")){
						DialogUtil.CloseProgressDialog();
						DialogUtil.showDialog(context, serverBean.getC2(),"");//弹出异常框
					if(tradeFlag==1){//支付认证界面
						Config.currentPhotoBean.setStatus("支付失败");
						Config.currentPhotoBean.setUpdateTime(Tool.getDetailTime());
						
						myDbAdapter.updateInfo(Config.currentPhotoBean);
					}else if(tradeFlag==2){//支付冲洗界面
						
						WashUI.washbean.setStatus("冲洗支付失败");
						WashUI.washbean.setUpdateTime(Tool.getDetailTime());
						
						myDbAdapter.addWash(WashUI.washbean);
					}
					
					tradebean.setResult("支付失败");
					tradebean.setUpdateTime(Tool.getDetailTime());
					myDbAdapter.addTrade(tradebean);
					}else if(serverBean.getF1().equals("1")){
						
						signNumber=serverBean.getC1();
						tradebean.setRecordNumber(signNumber);
						tradebean.setResult("支付成功");
						tradebean.setUpdateTime(Tool.getDetailTime());
						
						myDbAdapter.addTrade(tradebean);
						
						if(tradeFlag==1){//支付认证界面
							Config.currentPhotoBean.setStatus("支付成功");
							Config.currentPhotoBean.setUpdateTime(Tool.getDetailTime());
							
							myDbAdapter.updateInfo(Config.currentPhotoBean);
							
							// Only the permit path asks for a receipt here; the print path opens
							// OrderUI instead.
							ReceiptAction();//获取回执
							
						}else if(tradeFlag==2){//支付冲洗界面
							
							WashUI.washbean.setStatus("冲洗已支付");
							WashUI.washbean.setUpdateTime(Tool.getDetailTime());
							
							myDbAdapter.addWash(WashUI.washbean);
							
							//跳转到我的冲洗界面
							Tool.TurnActivity(context, OrderUI.class);
						}
						
					}
					
					break;
				case 135425://获取签名的结果
					// Reply to getSign: F1 "0" shows C2, and F1 "1" keeps C1 as the signature
					// before the Alipay check is started.
					ServerNumberBean signBean=(ServerNumberBean) msg.obj;
					if(signBean.getF1().equals("0")){
						DialogUtil.CloseProgressDialog();
						DialogUtil.showDialog(context, signBean.getC2(),"");//弹出异常框
					}else if(signBean.getF1().equals("1")){
						signNumber=signBean.getC1();
						//获得签名后，检测支付宝
						aliPayHelper.check();
					}
					break;
				case 69929://支付宝检测结果
					// A false flag only shows a toast and changes no record; true calls pay with
					// the stored order number and signature.
					boolean checkFlag=(Boolean) msg.obj;
					if(!checkFlag){
						Toast.makeText(context, "请登录支付宝", Toast.LENGTH_SHORT).show();
					}else{
						//调用阿里支付
						aliPayHelper.pay(serverNumber, signNumber);
					}
					break;
				case 135424://生成订单号的结果
					// Reply to getServerNumber: F1 "0" shows C2 and stops, while F1 "1" takes C1
					// as the order number, marks the photo or wash record as awaiting payment and
					// logs the trade before branching on payPattern.
					ServerNumberBean bean=(ServerNumberBean) msg.obj;
					if(bean.getF1().equals("0")){
						DialogUtil.CloseProgressDialog();
						DialogUtil.showDialog(context, bean.getC2(),"");//弹出异常框
						
					}else if(bean.getF1().equals("1")){
						
						serverNumber=bean.getC1();
						
						//订单生成之后，更新订单的状态
						if(tradeFlag==1){//支付认证界面
							Config.currentPhotoBean.setServer_number(serverNumber);
							Config.currentPhotoBean.setStatus("待支付");
							
							myDbAdapter.updateInfo(Config.currentPhotoBean);
						}else if(tradeFlag==2){//支付冲洗界面
							
							//冲洗实体，状态更改为正在支付中
							WashUI.washbean.setServerNumber(serverNumber);//服务器端支付编号
							WashUI.washbean.setStatus("冲洗支付中");
							
							myDbAdapter.addWash(WashUI.washbean);
						}

						tradebean.setServerNumber(serverNumber);//服务器端支付编号
						tradebean.setCreateTime(Tool.getDetailTime());
						tradebean.setUpdateTime(Tool.getDetailTime());
						myDbAdapter.addTrade(tradebean);//添加订单纪录
						
						// Alipay needs a server signature first, so the flow continues in getSign
						// and then in the 135425 case.
						if(payPattern.equals("1")){//支付宝支付
							tradebean.setStyle("支付宝支付");
							myDbAdapter.addTrade(tradebean);
							
							//获取签名
							getSign(serverNumber);
							
						}else if(payPattern.equals("2")){//微信支付
							
							// WeChat needs no second round trip because C3 already carries the
							// request fields, so the progress dialog is closed here.
							DialogUtil.CloseProgressDialog();
							
							//微信的实体信息的封装
							PayReq req=getWxObject(bean.getC3());
							
							tradebean.setStyle("微信支付");
							myDbAdapter.addTrade(tradebean);
							
							//发送请求到微信
							msgApi.registerApp(req.appId);
							msgApi.sendReq(req);
						}
					}
					break;
				case 69936://支付宝支付结果
					// PayResult parses the raw string from the helper; "9000" counts as paid,
					// "8000" only shows a toast and changes no record, and any other status shows
					// a PayDialog and records failure.
					PayResult payResult = new PayResult((String) msg.obj);
					payResult.getResult();
					String resultStatus = payResult.getResultStatus();
					DialogUtil.CloseProgressDialog();
					
					tradebean.setTime(Tool.getDetailTime());
					if (TextUtils.equals(resultStatus, "9000")) {
						//支付成功，更改界面的状态信息
						if(tradeFlag==1){//支付认证界面
							Config.currentPhotoBean.setStatus("已支付，待确认");
							Config.currentPhotoBean.setUpdateTime(Tool.getDetailTime());
							
							myDbAdapter.updateInfo(Config.currentPhotoBean);
						}else if(tradeFlag==2){//支付冲洗界面
							
							WashUI.washbean.setStatus("冲洗已支付待确认");
							WashUI.washbean.setUpdateTime(Tool.getDetailTime());
							
							myDbAdapter.addWash(WashUI.washbean);
						}
						
						tradebean.setResult("已支付，待确认");
						myDbAdapter.addTrade(tradebean);
						
						// Success is only provisional here: records are set to
						// paid-pending-confirmation rather than success, and a progress dialog
						// stays up while Tool.StartPayService runs.
						DialogUtil.ShowProgressDialog(context,"查询支付结果");
						//开启服务-》查询交易状态
						Tool.StartPayService(context);
						
					} else {
						// 判断resultStatus 为非“9000”则代表可能支付失败
						// “8000”代表支付结果还在等待确认
						if (TextUtils.equals(resultStatus, "8000")) {
							Toast.makeText(context,"支付结果确认中", Toast.LENGTH_SHORT).show();
						}else{

							PayDialog payDialog=new PayDialog(context,"pay_fail",payHandler);
							payDialog.show();
							if(tradeFlag==1){//支付认证界面
								Config.currentPhotoBean.setStatus("支付失败");
								Config.currentPhotoBean.setUpdateTime(Tool.getDetailTime());
								
								myDbAdapter.updateInfo(Config.currentPhotoBean);
							}else if(tradeFlag==2){//支付冲洗界面
								
								WashUI.washbean.setStatus("冲洗支付失败");
								WashUI.washbean.setUpdateTime(Tool.getDetailTime());
								
								myDbAdapter.addWash(WashUI.washbean);
							}
							
							tradebean.setResult("支付失败");
							myDbAdapter.addTrade(tradebean);
						}
					}
					break;
    			case 69937:
    				// Shows only a toast; no record or dialog state changes.
    				Toast.makeText(context, "支付宝配置问题", Toast.LENGTH_SHORT).show();
    				break;
    				
    			case 69939://支付过程异常
    				// A general failure closes the dialog and marks both the photo or wash record
    				// and the trade as failed; the trade's update time is left as it was.
    				DialogUtil.CloseProgressDialog();
    				
    				if(tradeFlag==1){//支付认证界面
						Config.currentPhotoBean.setStatus("支付失败");
						Config.currentPhotoBean.setUpdateTime(Tool.getDetailTime());
						
						myDbAdapter.updateInfo(Config.currentPhotoBean);
					}else if(tradeFlag==2){//支付冲洗界面
						
						WashUI.washbean.setStatus("冲洗支付失败");
						WashUI.washbean.setUpdateTime(Tool.getDetailTime());
						
						myDbAdapter.addWash(WashUI.washbean);
					}

					tradebean.setResult("支付失败");
					myDbAdapter.addTrade(tradebean);
    				
    				break;
    				
    			case 69984://微信支付最后的结果
    				// The result code arrives as a string: "0" success, "-2" cancelled, and any
    				// other value failure; only success starts the pay service.
    				String resultStr=(String) msg.obj;
    				if(resultStr.equals("0")){//支付成功
						//支付成功，更改界面的状态信息
    					if(tradeFlag==1){//支付认证界面
							Config.currentPhotoBean.setStatus("已支付，待确认");
							Config.currentPhotoBean.setUpdateTime(Tool.getDetailTime());
							
							myDbAdapter.updateInfo(Config.currentPhotoBean);
						}else if(tradeFlag==2){//支付冲洗界面
							
							WashUI.washbean.setStatus("冲洗已支付待确认");
							WashUI.washbean.setUpdateTime(Tool.getDetailTime());
							
							myDbAdapter.addWash(WashUI.washbean);
						}
						
						tradebean.setResult("已支付，待确认");
						tradebean.setUpdateTime(Tool.getDetailTime());
						myDbAdapter.addTrade(tradebean);
						
						DialogUtil.ShowProgressDialog(context,"查询支付结果");
						//开启服务-》查询交易状态
						Tool.StartPayService(context);
						
    				}else if(resultStr.equals("-2")){//用户取消支付
    					if(tradeFlag==1){//支付认证界面
							Config.currentPhotoBean.setStatus("支付失败");
							Config.currentPhotoBean.setUpdateTime(Tool.getDetailTime());
							
							myDbAdapter.updateInfo(Config.currentPhotoBean);
						}else if(tradeFlag==2){//支付冲洗界面
							
							WashUI.washbean.setStatus("冲洗支付失败");
							WashUI.washbean.setUpdateTime(Tool.getDetailTime());
							
							myDbAdapter.addWash(WashUI.washbean);
						}

						tradebean.setResult("支付失败");
						myDbAdapter.addTrade(tradebean);
    					
    					Toast.makeText(context, "取消支付", Toast.LENGTH_SHORT).show();
    				}else{//其他状态
    					if(tradeFlag==1){//支付认证界面
							Config.currentPhotoBean.setStatus("支付失败");
							Config.currentPhotoBean.setUpdateTime(Tool.getDetailTime());
							
							myDbAdapter.updateInfo(Config.currentPhotoBean);
						}else if(tradeFlag==2){//支付冲洗界面
							
							WashUI.washbean.setStatus("冲洗支付失败");
							WashUI.washbean.setUpdateTime(Tool.getDetailTime());
							
							myDbAdapter.addWash(WashUI.washbean);
						}

						tradebean.setResult("支付失败");
						myDbAdapter.addTrade(tradebean);
    					
    					Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
    				}
    				
    				break;
    				
    			case 1118505://认证有效性检测结果
    				// Answer from checkEnable: only status "1" goes on to getServerNumber with the
    				// pattern chosen in onClick, and any other status ends the activity after a
    				// toast.
    				DialogUtil.CloseProgressDialog();
    				StatusBean checkBean=(StatusBean) msg.obj;
    				
    				if(checkBean.getStatus().equals("1")){
    					//有效的状态，生成订单号
    					getServerNumber(payPattern);
    					
    				}else{
    					//过期的状态
    					
    					Toast.makeText(context, "认证已失效", Toast.LENGTH_SHORT).show();
    					finish();
    				}
    				
    				break;
    				
    			case 12:
    				// Network-error code that any request above may end in; it shows a dialog and
    				// updates no record.
    				DialogUtil.CloseProgressDialog();
    				
    				//网络异常
    				DialogUtil.showDialog(context, "网络异常", "1");
    				break;
    			case 69924://获取回执的结果
    				// Reply from ReceiptAction: code "0" with status "1" stores the receipt number
    				// and opens ReceiptCodeUI, while status "0" or any other code keeps the record
    				// at paid, saves err_msg and shows a dialog.
    				DialogUtil.CloseProgressDialog();
    				
    				PayBean payBean=(PayBean) msg.obj;
    				
    				String code=payBean.getCode();
    				// The literal is on the left, so a null code falls to the error branch instead
    				// of throwing.
    				if("0".equals(code)){
    					String status=payBean.getStatus();
    					
        				if(status.equals("1")){
        					
        					String receipt_number=payBean.getImage_number();

        					Config.currentPhotoBean.setStatus("获得回执");
        					Config.currentPhotoBean.setUpdateTime(Tool.getDetailTime());
        					Config.currentPhotoBean.setReceipt_number(receipt_number);
        					
        					myDbAdapter.updateInfo(Config.currentPhotoBean);
        					
        					//交易成功
        					tradebean.setResult("获得回执");
        					tradebean.setUpdateTime(Tool.getDetailTime());
        					myDbAdapter.addTrade(tradebean);
        					
        					Tool.TurnActivity(context, ReceiptCodeUI.class);
        					
        				}else if(status.equals("0")){
        					//获取回执失败，弹出框提示
        					DialogUtil.showDialog(context, "获取回执失败", "1");
        					
        					Config.currentPhotoBean.setStatus("支付成功");
        					Config.currentPhotoBean.setUpdateTime(Tool.getDetailTime());
        					Config.currentPhotoBean.setErr_msg(payBean.getErr_msg());
        					
        					myDbAdapter.updateInfo(Config.currentPhotoBean);
        					tradebean.setResult("支付成功");
        					tradebean.setUpdateTime(Tool.getDetailTime());
        					myDbAdapter.addTrade(tradebean);      					
        					
        				}
    				}else{
    					//错误信息，弹出框提示
    					DialogUtil.showDialog(context, payBean.getErr_msg(), "1");
    					
    					Config.currentPhotoBean.setStatus("支付成功");
						Config.currentPhotoBean.setUpdateTime(Tool.getDetailTime());
						Config.currentPhotoBean.setErr_msg(payBean.getErr_msg());
						
						myDbAdapter.updateInfo(Config.currentPhotoBean);
						
    					tradebean.setResult("支付成功");
    					tradebean.setUpdateTime(Tool.getDetailTime());
    					myDbAdapter.addTrade(tradebean);
    				}
    				
    				break;
				}
    		};
    	};
    }

	@Override
	public void onClick(View v) {
		
		// Both payment buttons only set payPattern and start the chain; the permit path first
		// re-validates the certification, while prints request an order number directly.
		switch (v.getId()) {
		case R.id.pay_backBtn://返回按钮
			finish();
			break;
		case R.id.pay_alipay:
			payPattern="1";
			//判断认证的有效性
			if(tradeFlag==1){
				checkEnable();
			}else if(tradeFlag==2){
				getServerNumber(payPattern);
			}   		
			break;
		case R.id.pay_wxpay:
			payPattern="2";
			if(tradeFlag==1){
				checkEnable();
			}else if(tradeFlag==2){
				getServerNumber(payPattern);
			}   	
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Asks the server whether the current photo's certification is still valid, sending its
	 * image_number with the signed parameters; StatusParser builds the StatusBean handled in case
	 * 1118505.
	 */
	private void checkEnable(){
		
		DialogUtil.ShowProgressDialog(context, "认证有效性检测中...");
		
		// Every request signs with the MD5 of app key, secret and time, and sends that same time
		// as timestamp, so token and timestamp must come from one getCurrentTime call.
		String time=Tool.getCurrentTime();
		String token="YOUR_APP_KEY"+"YOUR_APP_SECRET"+time;
		
		String url="http://203.0.113.10:8083/api/CheckEnable";
		Map<String, String>params=new HashMap<String, String>();
		
		params.put("app_key", "YOUR_APP_KEY");
		params.put("token", MD5.getMD5(token.getBytes()));
		params.put("timestamp", time);
		
		params.put("image_number", Config.currentPhotoBean.getImage_number());
		
		StatusParser checkParser=new StatusParser();
		NetThread netThread=new NetThread(context, payHandler, 1118505, url, 1118505, checkParser, params);
		netThread.start();
	}
	
	/**
	 * 生成订单号
	 * 
	 * @param payPattern:使用的支付方式
	 */
	private void getServerNumber(String payPattern) {

		// Requests an order number (flag "1") for cost, tradeFlag and the chosen pattern; the
		// parsed ServerNumberBean goes to case 135424, whose F1, C1, C2 and C3 fields drive the
		// next step.
		DialogUtil.ShowProgressDialog(context, "支付环境检测中...");

		
		
		String time = Tool.getCurrentTime();
		String token = "YOUR_APP_KEY" + "YOUR_APP_SECRET" + time;

		String url = "http://203.0.113.10:8083/api/PayOrder";
		Map<String, String> params = new HashMap<String, String>();

		params.put("app_key", "YOUR_APP_KEY");
		params.put("token", MD5.getMD5(token.getBytes()));
		params.put("timestamp", time);

		params.put("flag", "1");// 获取订单编号，和金额描述
		// The timestamp doubles as orderid, so two calls made within one getCurrentTime value send
		// the same id.
		params.put("orderid", time);// 订单编号
		params.put("paycost", cost);// 支付的金额
		params.put("ptype", String.valueOf(tradeFlag));// 支付项目的类型编号
		params.put("pattern", payPattern);//获取对应的编号 1--》支付宝支付，2--》微信支付

		ServerNumberParser serverNumberParser = new ServerNumberParser();
		// 参数用户的网络操作
		NetThread netThread = new NetThread(context, payHandler, 135424, url, 135424,
				 serverNumberParser, params);
		/* 调用start方法来执行run方法 */
		netThread.start();
	}
	
	/**
	 * Builds a fresh AliPayHelper and the Alipay order string for serverNumber, then
	 * Base64-encodes it and posts it with flag "2" to the same PayOrder endpoint; the 135425 case
	 * reads C1 of the reply as the signature.
	 */
	private void getSign(String serverNumber){
		
		
		//初始化支付宝的支付实例
		aliPayHelper=new AliPayHelper(context, this, payHandler, aliOrderbean);
		
		//生成订单字符串
		String orderInfo=aliPayHelper.getAliOrderInfo(serverNumber, aliOrderbean);
		
		String time=Tool.getCurrentTime();
		String token="YOUR_APP_KEY"+"YOUR_APP_SECRET"+time;
		
		String url="http://203.0.113.10:8083/api/PayOrder";
		Map<String, String>params=new HashMap<String, String>();
		
		params.put("app_key", "YOUR_APP_KEY");
		params.put("token", MD5.getMD5(token.getBytes()));
		params.put("timestamp", time);

		params.put("flag", "2");//获取后台的签名，将订单编号换为签名
		params.put("orderspec",Tool.getBASE64(orderInfo));//订单信息

		ServerNumberParser serverNumberParser = new ServerNumberParser();
		//参数用户的网络操作
		NetThread netThread=new NetThread(context,payHandler,135425,url,135425, serverNumberParser, params);
		/*调用start方法来执行run方法*/
		netThread.start(); 
	}
	
	/**
	 * Called only from the 69938 success branch for permit payments; it closes any open progress
	 * dialog before showing its own and asks PayNoImg for the receipt of the current image_number,
	 * with the answer handled in case 69924.
	 */
	private void ReceiptAction(){
		//支付成功后，获取回执
		DialogUtil.CloseProgressDialog();
		DialogUtil.ShowProgressDialog(context, "获取回执中...");
		
		
		String time=Tool.getCurrentTime();
		String token="YOUR_APP_KEY"+"YOUR_APP_SECRET"+time;
		
		String url="http://203.0.113.10:8083/api/PayNoImg";
		Map<String, String>params=new HashMap<String, String>();
		
		params.put("app_key", "YOUR_APP_KEY");
		params.put("token", MD5.getMD5(token.getBytes()));
		params.put("timestamp", time);
		
		params.put("image_number",Config.currentPhotoBean.getImage_number());
		PayParser payParser=new PayParser();
		NetThread netThread=new NetThread(context, payHandler, 69924, url, 69924, payParser, params);
		netThread.start();
	}
	
	/**
	 * 微信支付实体信息的封装
	 * 
	 * @param c3：服务器返回的微信支付信息
	 * 
	 * @return
	 */
	private PayReq getWxObject(String c3){
		// Copies only the keys present in the server JSON into a new PayReq, so missing keys leave
		// fields unset; malformed JSON is logged and the partly filled request is still returned,
		// so sendReq always receives an object.
		PayReq request=new PayReq();
		try {
			JSONObject jsonObj=new JSONObject(c3);
			
			if(jsonObj.has(WxPayReqBean.APP_ID)){
				request.appId=jsonObj.getString(WxPayReqBean.APP_ID);
			}
			if(jsonObj.has(WxPayReqBean.PARTNER_Id)){
				request.partnerId=jsonObj.getString(WxPayReqBean.PARTNER_Id);
			}
			if(jsonObj.has(WxPayReqBean.PREPAY_Id)){
				request.prepayId=jsonObj.getString(WxPayReqBean.PREPAY_Id);
			}
			if(jsonObj.has(WxPayReqBean.PACKAGE)){
				request.packageValue=jsonObj.getString(WxPayReqBean.PACKAGE);
			}
			if(jsonObj.has(WxPayReqBean.NONCE_STR)){
				request.nonceStr=jsonObj.getString(WxPayReqBean.NONCE_STR);
			}
			if(jsonObj.has(WxPayReqBean.TIME_STAMP)){
				request.timeStamp=jsonObj.getString(WxPayReqBean.TIME_STAMP);
			}
			if(jsonObj.has(WxPayReqBean.SIGN)){
				request.sign=jsonObj.getString(WxPayReqBean.SIGN);
			}
			
		} catch (JSONException e) {
            e.printStackTrace();
		}
		return request;
	}
	
	//微信支付接口
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
}
