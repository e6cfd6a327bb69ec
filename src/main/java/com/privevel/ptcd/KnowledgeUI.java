/*
 * Serves as a menu of four tappable rows, each of which opens one of KnowledgeItem1UI to
 * KnowledgeItem4UI. The activity itself is the click listener and dispatches on the clicked view's
 * id. The handler given to the title bar finishes the activity on code 69942 or 69943.
 */
package com.privevel.ptcd;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.privevel.ptcd.Control.TitleBar;
import com.privevel.ptcd.Util.ExitApplication;
import com.privevel.ptcd.Util.Tool;

public class KnowledgeUI extends Activity implements View.OnClickListener{
	private TitleBar titleBar;
	private LinearLayout knowledgeLv1;
	private LinearLayout knowledgeLv2;
	private LinearLayout knowledgeLv3;
	private LinearLayout knowledgeLv4;
	private Context context;
	/**
	 * Both handled codes do the same thing, which is to finish this activity. All other codes are
	 * dropped.
	 */
	Handler knowledgeHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 69942: {
				finish();
				break;
			}
			case 69943: {
				finish();
			    break;
			}
			default:
				break;
			}
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.knowledge);
		context = this;
		ExitApplication.getInstance().addActivity(this);
		InitView();
	}
	private void InitView() {
		titleBar = (TitleBar)findViewById(R.id.knowledge_titlebar);
		titleBar.bindLayout(context, knowledgeHandler, "数字证件照知识库", "");
		knowledgeLv1 = (LinearLayout)findViewById(R.id.knownledgeLv1);
		knowledgeLv2 = (LinearLayout)findViewById(R.id.knownledgeLv2);
		knowledgeLv3 = (LinearLayout)findViewById(R.id.knownledgeLv3);
		knowledgeLv4 = (LinearLayout)findViewById(R.id.knownledgeLv4);
		// All four rows share this activity's onClick. Adding a row therefore needs a listener
		// registration here and a matching case in onClick.
		knowledgeLv1.setOnClickListener(this);
		knowledgeLv2.setOnClickListener(this);
		knowledgeLv3.setOnClickListener(this);
		knowledgeLv4.setOnClickListener(this);
	}
	public void onClick(View v) {
		// Ids without a case do nothing. No row on this page opens KnowledgeItemUI.
		switch (v.getId()) {
		case R.id.knownledgeLv1: {
			Tool.TurnActivity(context, KnowledgeItem1UI.class);
			break;
		}
		case R.id.knownledgeLv2: {
			Tool.TurnActivity(context, KnowledgeItem2UI.class);
			break;
		}
		case R.id.knownledgeLv3: {
			Tool.TurnActivity(context, KnowledgeItem3UI.class);
			break;
		}
		case R.id.knownledgeLv4: {
			Tool.TurnActivity(context, KnowledgeItem4UI.class);
			break;
		}
		}
	}
}
