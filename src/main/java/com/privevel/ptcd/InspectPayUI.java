/*
 * Shows one photo's certification state and price, and decides whether the user may go on to
 * payment. On creation it picks the photo bitmap, reads the stored state from the local database
 * and requests the price. Every NetThread reply comes back to the shared handler, under the same
 * code that was passed when the thread was built. Paying needs both a passed state and a loaded
 * price, followed by a server validity check. If that check fails, the local record is reset to
 * pending and a re-upload request is sent; a successful re-upload starts the inspect service.
 */
package com.privevel.ptcd;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privevel.ptcd.Data.ServerNumberBean;
import com.privevel.ptcd.Data.StatusBean;
import com.privevel.ptcd.DataBase.MyDbAdapter;
import com.privevel.ptcd.Util.Config;
import com.privevel.ptcd.Util.DialogUtil;
import com.privevel.ptcd.Util.ExitApplication;
import com.privevel.ptcd.Util.MD5;
import com.privevel.ptcd.Util.Tool;
import com.privevel.ptcd.net.NetThread;
import com.privevel.ptcd.parser.ServerNumberParser;
import com.privevel.ptcd.parser.StatusParser;

import java.util.HashMap;
import java.util.Map;

public class InspectPayUI extends Activity {
	private ImageView payIv;
	private Button backBtn;
	private Button toPayBtn;
	private TextView typeTv;
	private TextView priceTv;
	private TextView statusTv;
	/**
	 * Static, so each new instance of this screen replaces it. All three request methods below
	 * post their replies here, so it must be assigned in InitView before getInspectPrice starts
	 * its thread.
	 */
	public static Handler inspectpayHandler;
	public static Bitmap inspectPayBitmap;
	private Context context;
	private String image_number;
	/**
	 * isCanpay follows the latest known state. isPrice becomes true only after a successful price
	 * reply. The pay button needs both to be true.
	 */
	private boolean isCanpay = false;
	private boolean isPrice = false;
	private MyDbAdapter dbAdapter;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inspectpay);	
		ExitApplication.getInstance().addActivity(this);
		context = this;
		InitView();
		// This dialog stays open until a handler case closes it. The price request started in
		// InitView closes it only when the reply reports failure.
		DialogUtil.ShowProgressDialog(context, "认证检测中...");
	}
	private void InitView() {
		payIv = (ImageView)findViewById(R.id.inspectpay_iv);
		statusTv = (TextView)findViewById(R.id.inspectpay_statusTv);
		typeTv = (TextView)findViewById(R.id.inspectpay_typeTv);
		priceTv = (TextView)findViewById(R.id.inspectpay_priceTv);
		backBtn = (Button)findViewById(R.id.inspectpay_backBtn);
		toPayBtn = (Button)findViewById(R.id.inspectpay_payBtn);
		//Status
		statusTv.setText(Config.currentPhotoBean.getStatus());
		//Image
		if (Config.theViewFlag.equals("shot")) {
			inspectPayBitmap = ShotUI.mShotBitmap;
		} else if (Config.theViewFlag.equals("modify")) {
			inspectPayBitmap = ModifyUI.mModifyBitmap;
		} else {
			inspectPayBitmap = BitmapFactory.decodeFile(Config.theViewFlag);
		}
		//BackButton
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		//ToPayButton
		toPayBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isCanpay && isPrice) {
					checkEnable();
				} else {
					Toast.makeText(context, "未认证通过", Toast.LENGTH_SHORT).show();
				}
			}
		});

		//Handler
		inspectpayHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 12: {
					DialogUtil.CloseProgressDialog();
					DialogUtil.showDialog(context, "网络异常", "1");
					break;
				}
				//认证
				case 69922: {
					StatusBean statusBean = (StatusBean)msg.obj;
					String statusCode = statusBean.getStatus();
					DialogUtil.CloseProgressDialog();
					// Status "0" marks the photo as failed and opens InspectFailUI with the
					// server's err_msg. Status "1" marks it as passed. Any other value only closes
					// the dialog and leaves the state as it was.
					if (statusCode.equals("0")) {
						isCanpay = false;
						statusTv.setText("认证失败");
						toPayBtn.setBackgroundResource(R.drawable.blue_button);
						Tool.TurnActivity(context, InspectFailUI.class, "err_msg", statusBean.getErr_msg());
					} else if (statusCode.equals("1")) {
						isCanpay = true;
						statusTv.setText("认证通过");
						toPayBtn.setBackgroundResource(R.drawable.yellow_button);
					}
					
					break;
				}
				//重新认证
				case 69941: {
					DialogUtil.CloseProgressDialog();
					StatusBean reuploadBean = (StatusBean)msg.obj;
					// On code "0" the inspect service is started. Otherwise the server's err_msg
					// is shown in a toast.
					if (reuploadBean.getCode().equals("0")) {
						Tool.StartInspectService(context);
					} else {
						Toast.makeText(context, reuploadBean.getErr_msg(), Toast.LENGTH_SHORT).show();
					}
					break;
				}
				//认证费用
				case 69954: {
					ServerNumberBean costBean = (ServerNumberBean)msg.obj;
					// When F1 is "1", the price is marked as loaded and C3 is stored in the shared
					// Config.theInspectPrice. Otherwise C2 is shown in a dialog and isPrice stays
					// false, so paying remains blocked.
					if (costBean.getF1().equals("1")) {
						isPrice = true;
						Config.theInspectPrice = costBean.getC3();
						priceTv.setText(Config.theInspectPrice);
					} else {
						DialogUtil.CloseProgressDialog();
						DialogUtil.showDialog(context, costBean.getC2(), "");
					}
					break;
				}
				//认证有效性
				case 1118505: {
					DialogUtil.CloseProgressDialog();
					StatusBean checkBean = (StatusBean)msg.obj;
					// Status "1" moves on to PayUI with tradeFlag set to 1. Any other value resets
					// the label and button, writes the pending state to the database and starts a
					// re-upload, whose reply arrives as 69941.
					if (checkBean.getStatus().equals("1")) {
						PayUI.tradeFlag = 1;
						Tool.TurnActivity(context, PayUI.class);
					} else {
						isCanpay = false;
						statusTv.setText("待认证");
						toPayBtn.setBackgroundResource(R.drawable.blue_bt);
						//修改本地状态
						reDataBaseStatus();
						//重新认证
						reInspect();
					}
					break;
				}
				// Performs the same reset and re-upload as a failed validity check, but leaves the
				// label and button unchanged.
				case 1118512: {
					//修改本地状态
					reDataBaseStatus();
					//重新认证
					reInspect();
					break;
				}
				default:
					break;
				}
			}
		};
		payIv.setImageBitmap(inspectPayBitmap);
		setStatus();
		getInspectPrice();//获取认证费用
	}
	//设置认证状态
	private void setStatus() {
		// The adapter is kept in a field, so reDataBaseStatus relies on this method having run
		// first.
		dbAdapter = new MyDbAdapter(context);//数据库
		String status = dbAdapter.findInspect(Config.currentPhotoBean);
		// Only the stored success value, which is shown with the "passed" label, allows paying. An
		// unrecognised value keeps the label set in InitView and leaves isCanpay false.
		if (status.equals("待认证")) {
			isCanpay = false;
			statusTv.setText("待认证");
			toPayBtn.setBackgroundResource(R.drawable.blue_bt);
		} else if (status.equals("认证成功")) {
			isCanpay = true;
			statusTv.setText("认证通过");
			toPayBtn.setBackgroundResource(R.drawable.yellow_button);
		} else if (status.equals("认证失败")) {
			isCanpay = false;
			statusTv.setText("认证失败");
			toPayBtn.setBackgroundResource(R.drawable.blue_bt);
		}
	}
	
	//认证有效性
	private void checkEnable() {
		DialogUtil.ShowProgressDialog(context, "认证有效性检测中...");
		String time = Tool.getCurrentTime();// 得到当前的时间戳
		// The token is the MD5 of the app key, app secret and timestamp joined together, and it is
		// sent along with that same timestamp. StatusParser parses the reply, which is posted
		// under code 1118505.
		String token = "YOUR_APP_KEY" + "YOUR_APP_SECRET" + time;
		// MD5得到密钥
		String requestUrl = "http://203.0.113.10:8083/api/CheckEnable";
		Map<String, String> params = new HashMap<String, String>();
		params.put("app_key", "YOUR_APP_KEY");
		params.put("token", MD5.getMD5(token.getBytes()));
		params.put("timestamp", time);
		params.put("image_number", Config.currentPhotoBean.getImage_number());

		StatusParser checkParser = new StatusParser();
		NetThread netThread = new NetThread(context, inspectpayHandler,
				1118505, requestUrl, 1118505, checkParser,
				params);
		netThread.start();
	}
	
	//重新认证
	private void reInspect() {
		// Sends the same signed fields as checkEnable to a different endpoint. The reply comes
		// back as 69941.
		DialogUtil.ShowProgressDialog(context, "认证失效，重新认证中...");
		String time = Tool.getCurrentTime();// 得到当前的时间戳
		String token = "YOUR_APP_KEY" + "YOUR_APP_SECRET" + time;
		// MD5得到密钥
		String requestUrl = "http://203.0.113.10:8083/api/ReUploadNoImg";
		Map<String, String> params = new HashMap<String, String>();
		params.put("app_key", "YOUR_APP_KEY");
		params.put("token", MD5.getMD5(token.getBytes()));
		params.put("timestamp", time);
		params.put("image_number", Config.currentPhotoBean.getImage_number());

		StatusParser reuploadParser = new StatusParser();
		NetThread netThread = new NetThread(context, inspectpayHandler,
				69941, requestUrl, 69941, reuploadParser,
				params);
		netThread.start();
	}
	
	//修改本地状态
	private void reDataBaseStatus() {
		// Changes the shared current bean in memory as well as its database row, and stamps it
		// with a fresh update time.
		Config.currentPhotoBean.setStatus("待认证");//待认证
		Config.currentPhotoBean.setUpdateTime(Tool.getDetailTime());
		dbAdapter.updateInfo(Config.currentPhotoBean);
	}
	
	//获取认证费用
	private void getInspectPrice() {
		String time = Tool.getCurrentTime();// 得到当前的时间戳
		String token = "YOUR_APP_KEY" + "YOUR_APP_SECRET" + time;
		
		// MD5得到密钥
		String requestUrl = "http://203.0.113.10:8083/api/Cost";
		Map<String, String> params = new HashMap<String, String>();
		params.put("app_key", "YOUR_APP_KEY");
		params.put("token", MD5.getMD5(token.getBytes()));
		params.put("timestamp", time);
		// Unlike the other requests, this one sends a fixed typeFlag of "1" and no image number.
		// ServerNumberParser parses the reply, which is posted as 69954.
		params.put("typeFlag", "1");

		ServerNumberParser costParser = new ServerNumberParser();
		NetThread netThread = new NetThread(context, inspectpayHandler,
				69954, requestUrl, 69954, costParser, params);
		netThread.start();
	}
}
