/*
 * Manages delivery addresses. Saved addresses load from MyDbAdapter into the static placeList
 * shown by a PlaceAdapter, and three fields let the user type a new address. Title bar and adapter
 * events arrive through the static placeHandler, and the right title button stores a complete new
 * address before deciding whether to close. A touch-down on the window hides the keyboard.
 */
package com.privevel.ptcd;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.privevel.ptcd.Adapter.PlaceAdapter;
import com.privevel.ptcd.Control.TitleBar;
import com.privevel.ptcd.Data.PlaceBean;
import com.privevel.ptcd.DataBase.MyDbAdapter;
import com.privevel.ptcd.Util.ExitApplication;

import java.util.List;

public class PlaceUI extends Activity {
	private EditText addressEt, nameEt, phoneEt;
	private ListView listPlace;

	private TitleBar titlebar;

	PlaceAdapter adapter;

	/**
	 * Built before InitView runs, because the title bar and the adapter are bound to it there.
	 */
	public static Handler placeHandler;

	private Context context;

	private MyDbAdapter myDbAdapter;

	/**
	 * Shared by this screen and the adapter; addPlace appends to it, so after notifyDataSetChanged
	 * the list view shows the new address.
	 */
	public static List<PlaceBean> placeList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.place);
		ExitApplication.getInstance().addActivity(this);
		context = this;

		placeHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// 标题栏右键：完成
				case 69943:
					// The screen closes once the new address is stored, or when nothing was typed
					// (an address may have been picked from the list). A half-typed one stays.
					int before = placeList.size();
					addPlace();
					adapter.notifyDataSetChanged();
					listPlace.invalidate();
					if (placeList.size() > before || (addressEt.length() == 0
							&& nameEt.length() == 0 && phoneEt.length() == 0)) {
						finish();
					}
					break;
				// 标题栏左键：返回
				case 69942:
					finish();
					break;
				// 地址列表已修改
				case 69952:
					// Only refreshes the view from placeList; nothing is written to the database
					// here.
					adapter.notifyDataSetChanged();
					listPlace.invalidate();
					break;
				default:
					break;
				}
			}
		};
		InitView();
	}

	/**
	 * 初始化
	 */
	private void InitView() {
		titlebar = (TitleBar) findViewById(R.id.place_titlebar);
		addressEt = (EditText) findViewById(R.id.place_detailEt);
		nameEt = (EditText) findViewById(R.id.place_name);
		phoneEt = (EditText) findViewById(R.id.place_phone);
		listPlace = (ListView) findViewById(R.id.place_lst);
		myDbAdapter = new MyDbAdapter(context);

		titlebar.bindLayout(context, placeHandler, "收货地址", "完成");

		placeList = myDbAdapter.findAllPlace();
		adapter = new PlaceAdapter(context, placeList, placeHandler);
		listPlace.setAdapter(adapter);
	}

	private void addPlace() {
		String addressStr = addressEt.getText().toString();
		String nameStr = nameEt.getText().toString();
		String phoneStr = phoneEt.getText().toString();
		// Checks address, then name, then phone, and reports only the first empty field; nothing
		// is stored unless all three are filled.
		if (addressStr != null && !addressStr.equals("")) {
			if (nameStr != null && !nameStr.equals("")) {
				if (phoneStr != null && !phoneStr.equals("")) {
					PlaceBean bean = new PlaceBean();
					// The new entry is marked "Y" and appended to placeList before setFalse and
					// addPlace write it. That growth of placeList is what lets the handler close
					// the screen.
					bean.setChecked("Y");
					bean.setName(nameStr);
					bean.setPhone(phoneStr);
					bean.setAddress(addressStr);

					placeList.add(bean);
					myDbAdapter.setFalse();
					myDbAdapter.addPlace(bean);
				} else {
					Toast.makeText(context, "请添加电话号码", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, "请添加收货人", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(context, "请添加详细地址", Toast.LENGTH_SHORT).show();
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Hides the keyboard for all three fields on any touch-down that reaches the activity;
			// returning false leaves the event unconsumed.
			imm.hideSoftInputFromWindow(addressEt.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(nameEt.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(phoneEt.getWindowToken(), 0);
			break;
		}
		return false;
	}
}
