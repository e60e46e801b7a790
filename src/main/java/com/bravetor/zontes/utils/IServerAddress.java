package com.bravetor.zontes.utils;

import com.bravetor.zontes.config.NetUrlConfig;

/**
 * <p>底部五个页面的地址与页面刷新标志</p>
 */
public class IServerAddress {

	public static final String MAIN_RENTER_CAR = NetUrlConfig.ServerUrl + "/rentcar/index.html";
	public static final String MAKE_FRIEND_LIFE = NetUrlConfig.ServerUrl + "/Friends/dynamic.html";
	public static final String MAIN_BUY_CAR = NetUrlConfig.ServerUrl + "/shopmall/index.html";
	public static final String MAIN_SECONDHAND_CAR = NetUrlConfig.ServerUrl + "/shcar/index.html";
	public static final String MAIN_MYSELF = NetUrlConfig.ServerUrl + "/usercenter/personalcenter.html";

	// 新建的页面加载完后更新信息数
	public static boolean updateShowNum = false;
	// 页面视频播放中
	public static boolean isVideoRunning = false;
	// 返回时刷新当前页面
	public static boolean remindBack = false;
	// 返回时刷新动态页面
	public static boolean updateDynamic = false;
	// 返回时刷新个人数据
	public static boolean refreshdataBack = false;
}
