package com.bravetor.zontes.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

/**
 * <p>全局位置监听：保存每次定位的经纬度，页面通过getCookie读取</p>
 */
public class MyLocationListener implements BDLocationListener {

	private Context mContext;

	public MyLocationListener(Context context) {
		mContext = context;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		SharedPreferences preferences = mContext.getSharedPreferences("userstorage", Context.MODE_PRIVATE);
		preferences.edit()
				.putString("latitude", String.valueOf(location.getLatitude()))
				.putString("longitude", String.valueOf(location.getLongitude()))
				.commit();
	}
}
