/*
 * Builds a title bar with a back button and an optional next button. bindLayout stores the texts
 * and handler, inflates the bar and calls setTitle, which fills the texts and attaches the
 * listeners. The buttons only post numeric message codes to the given handler: back always posts
 * 69942, and next posts 69943 only while nextTitle is non-empty. The owning screen tells them
 * apart by these codes.
 */
package com.privevel.ptcd.Control;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privevel.ptcd.R;
import com.privevel.ptcd.Util.Tool;

public class TitleBar extends LinearLayout{
	private String title,nextTitle;
	
	private LinearLayout lv;
	private TextView titleTv;
	private Button backBtn;
	private TextView nextBtn;
	
	private Context context;
	private Handler handler;
	
	private View titleView;
	
	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
	}
	
	public TitleBar(Context context) {
		super(context);
		this.context=context;
	}
	
	//给该控件绑定上下文和相应的视图元素
	public void bindLayout(Context context,Handler handler,String title,String nextTitle){
		this.context=context;
		this.handler=handler;
		this.title=title;
		this.nextTitle=nextTitle;
		
		// Inflated with no parent, so the parameters given to addView below set the bar's size.
		titleView=LayoutInflater.from(context).inflate(R.layout.titlebar, null);
		lv=(LinearLayout) titleView.findViewById(R.id.titlebar_lv);
		titleTv=(TextView) titleView.findViewById(R.id.titlebar_titleTv);
		backBtn=(Button) titleView.findViewById(R.id.titlebar_backBtn);
		nextBtn=(TextView) titleView.findViewById(R.id.titlebar_nextBtn);
		this.addView(titleView,new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		
		setTitle();
	}

	/**
	 * Needs bindLayout first for the views, the handler and nextTitle. Each call replaces both
	 * listeners.
	 */
	public void setTitle(){
		titleTv.setText(title);
		nextBtn.setText(nextTitle);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//返回消息
				Tool.sendMessage(handler, 69942);
			}
		});
		
		nextBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked at click time, so passing "" turns the next button inert. nextTitle must
				// not be null.
				if (!nextTitle.equals("")) {
					//下一步消息
					Tool.sendMessage(handler, 69943);
				}	
			}
		});
	}
}
