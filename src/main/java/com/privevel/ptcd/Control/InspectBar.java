/*
 * Shows one photo record as a card whose action label depends on the record's status. bindLayout
 * stores the context, handler and photo, inflates the card, fills it through setValue and then
 * attaches the action listener. setValue turns the status into a label and a header colour, then
 * copies the record's fields in, plus the payment style and time of the matching trade row when
 * there is a payment number. The click handler reads the label back and picks the next screen from
 * it. The status mapping and the label constants must therefore stay in step.
 */
package com.privevel.ptcd.Control;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privevel.ptcd.CommitUI;
import com.privevel.ptcd.Data.PhotoBean;
import com.privevel.ptcd.Data.TradeBean;
import com.privevel.ptcd.DataBase.MyDbAdapter;
import com.privevel.ptcd.InspectFailUI;
import com.privevel.ptcd.PayUI;
import com.privevel.ptcd.R;
import com.privevel.ptcd.ReceiptCodeUI;
import com.privevel.ptcd.Util.Config;
import com.privevel.ptcd.Util.Tool;

public class InspectBar extends LinearLayout{
	private TextView typeTv,statusTv,receiptCodeTv,inspectTimeTv;
	private TextView payStyleTv,payCodeTv,createTimeTv,payTimeTv;
	private LinearLayout statusLv;
	private TextView functionTv;
	private PhotoBean photobean;
	private Context context;
	private Handler handler;
	private View view;
	private MyDbAdapter myDbAdapter;
	
	/**
	 * These four labels are both the text shown and the keys the click handler compares against,
	 * so editing one string changes display and dispatch together.
	 */
	private String INSPECT_NOW="上传认证";
	private String DETAIL_NOW="查看详情";
	private String PAY_NOW="立即支付";
	private String SEE_RECEIPT="查看回执";

	public InspectBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
	}

	public InspectBar(Context context) {
		super(context);
		this.context=context;
	}
	
	//给该控件绑定上下文和相应的视图元素
	public void bindLayout(Context context,Handler handler,PhotoBean photobean){
		this.context=context;
		this.handler=handler;
		this.photobean=photobean;
		
		// Each bar opens its own adapter, which setValue uses to look up the trade row.
		this.myDbAdapter=new  MyDbAdapter(context);
		
		// Inflated with no parent, so the layout's root parameters are not applied; the parameters
		// passed to addView decide width and height.
		view=LayoutInflater.from(context).inflate(R.layout.inspectbar, null);
		statusLv=(LinearLayout) view.findViewById(R.id.inspectbar_statusLv);
		statusTv=(TextView) view.findViewById(R.id.inspectbar_statusTv);
		typeTv=(TextView) view.findViewById(R.id.inspectbar_type);
		receiptCodeTv=(TextView) view.findViewById(R.id.inspectbar_receiptcode);
		inspectTimeTv=(TextView) view.findViewById(R.id.inspectbar_inspectTime);
		payStyleTv=(TextView) view.findViewById(R.id.inspectbar_payStyle);
		payCodeTv=(TextView) view.findViewById(R.id.inspectbar_payCode);
		createTimeTv=(TextView) view.findViewById(R.id.inspectbar_createTime);
		payTimeTv=(TextView) view.findViewById(R.id.inspectbar_payTime);	
		functionTv=(TextView) view.findViewById(R.id.inspectbar_funtionTv);
		
		this.addView(view,new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		// Must run after every findViewById above, because setValue writes into those views.
		setValue();

		functionTv.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Nothing happens unless the trimmed label equals one of the four constants.
				String functionStr=functionTv.getText().toString().trim();
				if (functionStr.equals(INSPECT_NOW)) {
					// CommitUI receives this bar's photo path through the shared Config field,
					// not through the intent.
					Config.theViewFlag=photobean.getPath();
					Tool.TurnActivity(context, CommitUI.class);
				}else if (functionStr.equals(DETAIL_NOW)) {
					// The extra "flag"="order" goes with the screen launch.
					Tool.TurnActivity(context, InspectFailUI.class, "flag", "order");
				}else if (functionStr.equals(PAY_NOW)) {
					// PayUI reads this static field to tell the trade kind; it is 1 here and 2
					// from WashBar.
					PayUI.tradeFlag=1;
					Tool.TurnActivity(context, PayUI.class);
				}else if (functionStr.equals(SEE_RECEIPT)) {
					Tool.TurnActivity(context, ReceiptCodeUI.class,"index","order");
				}
				
			}
		});
		
	}
	//根据状态设置按钮文字、背景及各项显示值
	public void setValue(){
		// The status must be non-null. Matching is exact, so an unlisted status leaves the label
		// and background as inflated.
		String status=photobean.getStatus();
		// The first two statuses lead to upload, the failed one to details, the next three to
		// payment and the last three to the receipt; only the background colour separates statuses
		// that share a label.
		if (status.equals("存档")) {
			functionTv.setText(INSPECT_NOW);
			statusLv.setBackgroundResource(R.drawable.order_bg_up_yellow);
		}else if (status.equals("待认证")) {
			functionTv.setText(INSPECT_NOW);
			statusLv.setBackgroundResource(R.drawable.order_bg_up_green);
		}else if(status.equals("认证失败")){
			functionTv.setText(DETAIL_NOW);
			statusLv.setBackgroundResource(R.drawable.order_bg_up_red);
		}else if(status.equals("认证成功")){
			functionTv.setText(PAY_NOW);
			statusLv.setBackgroundResource(R.drawable.order_bg_up_blue);
		}else if(status.equals("待支付")){
			statusLv.setBackgroundResource(R.drawable.order_bg_up_red);
			functionTv.setText(PAY_NOW);
		}else if(status.equals("支付失败")){
			statusLv.setBackgroundResource(R.drawable.order_bg_up_red);
			functionTv.setText(PAY_NOW);
		}else if (status.equals("支付成功")) {
			functionTv.setText(SEE_RECEIPT);
			statusLv.setBackgroundResource(R.drawable.order_bg_up_blue);
		}else if (status.equals("已支付，待确认")) {
			functionTv.setText(SEE_RECEIPT);
			statusLv.setBackgroundResource(R.drawable.order_bg_up_yellow);
		}else if (status.equals("获得回执")) {
			functionTv.setText(SEE_RECEIPT);
			statusLv.setBackgroundResource(R.drawable.order_bg_up_blue);
		}
		
		if (photobean!=null) {
			//设置订单状态
			statusTv.setText(photobean.getStatus());
			statusTv.setText(photobean.getStatus());
			//设置类型
			typeTv.setText(photobean.getType());
			//设置回执编号
			receiptCodeTv.setText(photobean.getReceipt_number());
			//设置认证时间
			inspectTimeTv.setText(photobean.getInspectTime());
			//设置支付编号
			payCodeTv.setText(photobean.getServer_number());
			//设置拍照时间
			createTimeTv.setText(photobean.getCreateTime());
			//设置支付方式和支付时间
			if (photobean.getServer_number()!=null) {
				// The result is used without a check, so a trade row must exist for every stored
				// payment number.
				TradeBean tradebean=myDbAdapter.findTrade(photobean.getServer_number());
				//设置支付方式
				payStyleTv.setText(tradebean.getStyle());
				//设置支付时间
				payTimeTv.setText(tradebean.getCreateTime());
			}
			
			
		}
	}

}
