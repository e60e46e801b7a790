package com.bravetor.zontes.videoplayer;

import android.app.Application;
import android.content.Context;

import com.kingsoft.media.httpcache.KSYProxyService;

public class App extends Application {

	private KSYProxyService proxy;

	/*
	 * Function:应用唯一的视频缓存代理
	 */
	public static KSYProxyService getKSYProxy(Context context) {
		App app = (App) context.getApplicationContext();
		if (app.proxy == null) {
			app.proxy = new KSYProxyService(app);
		}
		return app.proxy;
	}
}
