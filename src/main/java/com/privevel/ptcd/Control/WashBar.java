/*
 * Shows one wash order as a card whose action label depends on the order status. bindLayout stores
 * the order, inflates the card, calls setValue and attaches the listener. setValue maps the status
 * to pay now, pay again or see order, sets a header colour, and fills in the order and trade
 * fields. On a tap, the order is published through the static WashUI.washbean, and WashUI.mList is
 * rebuilt from the database by setWashList before PayUI or DetailWashUI is opened.
 */
package com.privevel.ptcd.Control;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privevel.ptcd.Data.DetailBean;
import com.privevel.ptcd.Data.PhotoBean;
import com.privevel.ptcd.Data.TradeBean;
import com.privevel.ptcd.Data.WashBean;
import com.privevel.ptcd.DataBase.MyDbAdapter;
import com.privevel.ptcd.DetailWashUI;
import com.privevel.ptcd.PayUI;
import com.privevel.ptcd.R;
import com.privevel.ptcd.Util.Tool;
import com.privevel.ptcd.WashUI;

import java.util.List;

public class WashBar extends LinearLayout{
	private TextView typeTv,statusTv,washIdTv,sendTimeTv;
	private TextView payStyleTv,payCodeTv,createTimeTv,payTimeTv;
	private LinearLayout statusLv;
	private TextView functionTv;
	private WashBean washbean;
	private Context context;
	private Handler handler;
	private View view;
	private MyDbAdapter myDbAdapter;
	
	/**
	 * The labels double as the keys the click handler dispatches on.
	 */
	private String PAY_NOW="立即支付";
	private String PAY_AGAIN="重新支付";
	private String SEE_ORDER="查看订单";
	
	public WashBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
	}

	public WashBar(Context context) {
		super(context);
		this.context=context;
	}
	
	//给该控件绑定上下文和相应的视图元素
	public void bindLayout(Context context,Handler handler,WashBean washbean){
		this.context=context;
		this.handler=handler;
		this.washbean=washbean;
		
		this.myDbAdapter=new  MyDbAdapter(context);
		
		view=LayoutInflater.from(context).inflate(R.layout.washbar, null);
		statusLv=(LinearLayout) view.findViewById(R.id.washbar_statusLv);
		statusTv=(TextView) view.findViewById(R.id.washbar_statusTv);
		typeTv=(TextView) view.findViewById(R.id.washbar_type);
		washIdTv=(TextView) view.findViewById(R.id.washbar_washid);
		payStyleTv=(TextView) view.findViewById(R.id.washbar_payStyle);
		payCodeTv=(TextView) view.findViewById(R.id.washbar_payCode);
		createTimeTv=(TextView) view.findViewById(R.id.washbar_createTime);
		payTimeTv=(TextView) view.findViewById(R.id.washbar_payTime);	
		sendTimeTv=(TextView) view.findViewById(R.id.washbar_sendTime);	
		functionTv=(TextView) view.findViewById(R.id.washbar_funtionTv);
		
		this.addView(view,new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		setValue();

		functionTv.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				String functionStr=functionTv.getText().toString().trim();
				// Every tap, whatever the label, first makes this order the shared WashUI.washbean,
				// which PayUI updates.
				WashUI.washbean=washbean;
				// Pay now and pay again take the same path; only the label differs.
				if (PAY_NOW.equals(functionStr)) {
					setWashList(washbean);
					// Tells PayUI this is a wash-order trade; InspectBar sets 1.
					PayUI.tradeFlag=2;
					Tool.TurnActivity(context, PayUI.class);
				}else if (PAY_AGAIN.equals(functionStr)) {
					setWashList(washbean);
					PayUI.tradeFlag=2;
					Tool.TurnActivity(context, PayUI.class);
				}else if (SEE_ORDER.equals(functionStr)) {
					//进入订单详情
					setWashList(washbean);
					WashUI.washbean=washbean;
					
					// DetailWashUI gets the order both as the serializable extra "washbean" and
					// through the static field, with turnFlag "order".
					Intent intent =new Intent();
					intent.setClass(context, DetailWashUI.class);
					intent.putExtra("turnFlag", "order");
					Bundle bundle=new Bundle();
					bundle.putSerializable("washbean", washbean);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			}
		});
		
	}
	//根据状态设置按钮文字、背景及各项显示值
	public void setValue(){
		// The status must be non-null. Submitted or paying shows pay now, failed or
		// paid-unconfirmed shows pay again, paid through shipped shows see order in green, and
		// completed shows it in blue. Any other status keeps the inflated label.
		if (washbean.getStatus().equals("已提交")||washbean.getStatus().equals("冲洗支付中")) {
			statusLv.setBackgroundResource(R.drawable.order_bg_up_red);
			functionTv.setText(PAY_NOW);
		}else if (washbean.getStatus().equals("冲洗支付失败")||washbean.getStatus().equals("冲洗已支付待确认")) {
			statusLv.setBackgroundResource(R.drawable.order_bg_up_red);
			functionTv.setText(PAY_AGAIN);
		}else if (washbean.getStatus().equals("冲洗已支付")||washbean.getStatus().equals("订单生成")||
				washbean.getStatus().equals("生产中")||washbean.getStatus().equals("已打包")||
				washbean.getStatus().equals("已发送")) {
			statusLv.setBackgroundResource(R.drawable.order_bg_up_green);
			functionTv.setText(SEE_ORDER);
		}else if(washbean.getStatus().equals("已完成")){
			statusLv.setBackgroundResource(R.drawable.order_bg_up_blue);
			functionTv.setText(SEE_ORDER);
		}
		
		if (washbean!=null) {
			// Only size type "1" sets a label; other values leave the type view as inflated.
			if (washbean.getSizeType().equals("1")) {
				typeTv.setText("一寸");
			}
			//设置订单状态
			statusTv.setText(washbean.getStatus());
			//设置冲洗编号
			washIdTv.setText(washbean.getWashId());
			//设置创建时间
			createTimeTv.setText(washbean.getCreateTime());
			//设置配送时间
			sendTimeTv.setText(washbean.getSendTime());
			//设置支付信息
			if (washbean.getServerNumber()!=null) {
				// The trade row must exist for the order's payment number. The shown number comes
				// from the trade, and the time from its update time.
				TradeBean trade=myDbAdapter.findTrade(washbean.getServerNumber());
				//设置支付方式
				payStyleTv.setText(trade.getStyle());
				//设置支付编号
				payCodeTv.setText(trade.getServerNumber());
				//设置支付时间
				payTimeTv.setText(trade.getUpdateTime());
			}		
		}
	}	
	
	/**
	 * Fills the shared WashUI.mList with this order's photos, each carrying its wash count. The
	 * list is cleared first so it never mixes orders.
	 */
	private void setWashList(WashBean washbean){
		WashUI.mList.clear();
		String name=washbean.getPhotoName();
		String washid=washbean.getWashId();
		List<PhotoBean> photoList=myDbAdapter.findPhoto();
		List<DetailBean> detailList= myDbAdapter.findDetail(washid);
		// A name without "/" is one photo. For example, "a/b" splits into "a" and "b", and each is
		// matched separately.
		if (!name.contains("/")) {//不包含/
			for (int i = 0; i < photoList.size(); i++) {
				PhotoBean photo=photoList.get(i);
				if (photo.getName().equals(name)) {
					for (int k = 0; k < detailList.size(); k++) {
						DetailBean detail=detailList.get(k);
						if (detail.getPhotoName().equals(name)) {
							// Sets the count on the bean from findPhoto's list, the same object
							// then added to WashUI.mList.
							photo.setWashNumber(detail.getPhotoNumber());
							WashUI.mList.add(photo);
							break;
						}
					}
				}
			}	
		}else{
			String[] args=name.split("/");
			for (int m = 0; m < args.length; m++) {
				for (int n = 0; n < photoList.size(); n++) {
					PhotoBean photo=photoList.get(n);
					// Each photo row with this name is added, but a photo with no matching detail
					// row is skipped.
					if (photo.getName().equals(args[m])) {
						// Added once, at its first matching detail row.
						for (int k = 0; k < detailList.size(); k++) {
							DetailBean detail=detailList.get(k);
							if (detail.getPhotoName().equals(args[m])) {
								photo.setWashNumber(detail.getPhotoNumber());
								WashUI.mList.add(photo);
								break;
							}
						}
					}
				}
			}
		}
	}

}
