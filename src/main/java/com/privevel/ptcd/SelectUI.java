/*
 * Lets the user pick photos from those stored in MyDbAdapter and, on confirm, merges them into the
 * shared WashUI.mList. The grid is rebuilt from a fresh queryAll on every onResume, and the title
 * bar's back and confirm actions arrive as handler messages.
 */
package com.privevel.ptcd;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.privevel.ptcd.Album.SelectGridView;
import com.privevel.ptcd.Control.TitleBar;
import com.privevel.ptcd.Data.PhotoBean;
import com.privevel.ptcd.DataBase.MyDbAdapter;
import com.privevel.ptcd.Util.ExitApplication;

import java.util.List;
import java.util.Set;

/**
 * 选取照片Activity界面 
 */
public class SelectUI extends Activity implements SelectGridView.OnCheckedChangeListener{
	
	private Context context;
	private TitleBar titleBar;
	private SelectGridView mSelectView;
	private SelectGridView.SelectViewAdapter adapter;
	private MyDbAdapter mAdapter;
	/**
	 * Public and static, so each loadAlbum replaces it and other classes can read it.
	 */
	public static List<PhotoBean> mSelectList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select);
		context=this;
		ExitApplication.getInstance().addActivity(this);
		InitView();
	}

	private void InitView(){
		titleBar=(TitleBar)findViewById(R.id.select_titlebar);
		titleBar.bindLayout(context,selectHandler,"选取照片","确定");
		mSelectView=(SelectGridView)findViewById(R.id.mSelectView);//mSelectView
		mSelectView.setEditable(true);
	}
	/**
	 * Handler
	 */
	Handler selectHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 69942://返回
				finish();
				break;
			case 69943://确定
				Set<PhotoBean> photoBeans=mSelectView.getSelectedItems();
				// An empty selection clears WashUI.mList entirely; removing from the last index
				// down avoids shifting the elements still to be visited.
				if(photoBeans.size()==0){//长度为0,说明未选择图片
					for(int i=WashUI.mList.size()-1;i>=0;i--){
						WashUI.mList.remove(i);
					}
				}else{
					boolean isExist;
					for(PhotoBean tempBean:photoBeans){
						isExist=false;
						// Photos are matched by name, so a selected photo already in the list
						// keeps its existing wash number and only new ones are added with a count
						// of 1.
						for(int i=0;i<WashUI.mList.size();i++){
							if(tempBean.getName().equals(WashUI.mList.get(i).getName())){
								//过滤重复的数据
								isExist=true;
							}
						}
						if(!isExist){
							tempBean.setWashNumber(1);//设置数量
							WashUI.mList.add(tempBean);	
						}
						
					}
				}
				finish();
				break;
			}
		}
	};

	@Override
	public void onCheckedChanged(Set<PhotoBean> set) {
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		//刷新相册
		loadAlbum();
	}

	/**
	 * 载入相册内容
	 */
	public void loadAlbum() {
		mAdapter=new MyDbAdapter(context);
		mSelectList=mAdapter.queryAll();
		adapter=mSelectView.new SelectViewAdapter(mSelectList);
		mSelectView.setAdapter(adapter);
	}
	
}
