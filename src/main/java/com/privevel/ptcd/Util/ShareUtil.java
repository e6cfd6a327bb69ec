/*
 * Wraps the app's private "my_config" SharedPreferences. The constructor opens the file and one
 * shared editor. Each setter writes a single key and commits synchronously, and each getter reads
 * that key with a fixed default.
 */
package com.privevel.ptcd.Util;

import android.content.Context;
import android.content.SharedPreferences;

public class ShareUtil {
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private boolean isFirst;
	private boolean isAutoLogin;
	private boolean isRememberPw;
	private String loginName;
	private String nickName;
	private String loginPassword;
	
	/**
	 * Defaults to true when the key has never been written, so a fresh install reports a first run
	 * until setIsFirst(false) is committed.
	 */
	public Boolean getIsFirst(){
		return sp.getBoolean("isFirst", true);
	}
	public void setIsFirst(boolean first){
		editor.putBoolean("isFirst", first);
		editor.commit();
	}
	public  Boolean getIsAutoLogin(){
		return sp.getBoolean("isAutoLogin", false);
	}
	
	public void setIsAutoLogin(boolean auto){
		editor.putBoolean("isAutoLogin", auto);
		editor.commit();
	}
	/**
	 * Defaults to true, unlike isAutoLogin, which defaults to false.
	 */
	public Boolean getisRememberPw(){
		return sp.getBoolean("isRememberPw", true);
	}
	public void setisRememberPw(boolean isRememberPw){
		editor.putBoolean("isRememberPw", isRememberPw);
		editor.commit();
	}
	/**
	 * Returns an empty string when nothing has been saved.
	 */
	public String getLoginName(){
		return sp.getString("loginName", "");
	}
	public void setLoginName(String loginName){
		editor.putString("loginName", loginName);
		editor.commit();
	}
	public String getNickName(){
		return sp.getString("nickName", "");
	}
	public void setNickName(String nickName){
		editor.putString("nickName", nickName);
		editor.commit();
	}
	public String getLoginPassword(){
		return sp.getString("loginPassword", "");
	}
	public void setLoginPassword(String loginPassword){
		editor.putString("loginPassword", loginPassword);
		editor.commit();
	}
	
	public ShareUtil(Context ctx){
		sp=ctx.getSharedPreferences("my_config", Context.MODE_PRIVATE);
		// This one editor is reused by every setter, and each commit writes to disk before
		// returning.
		editor=sp.edit();
	
	}
}
