package com.bravetor.zontes.bean;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * <p>当前用户，即页面通过adduser保存的用户</p>
 */
public class UserBean {

	private String userCode;
	private boolean chatting;

	public static UserBean getUser(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("userstorage", Context.MODE_PRIVATE);
		UserBean ub = new UserBean();
		ub.userCode = preferences.getString("user", "");
		return ub;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setChatting(boolean chatting) {
		this.chatting = chatting;
	}
}
