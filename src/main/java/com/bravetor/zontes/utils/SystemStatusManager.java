package com.bravetor.zontes.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * <p>为透明状态栏着色：在状态栏下方放一个同高的色块</p>
 */
public class SystemStatusManager {

	private View mStatusBarTintView;

	public SystemStatusManager(Activity activity) {
		ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
		int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		int height = resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
		mStatusBarTintView = new View(activity);
		mStatusBarTintView.setVisibility(View.GONE);
		decorView.addView(mStatusBarTintView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setStatusBarTintResource(int res) {
		mStatusBarTintView.setBackgroundResource(res);
	}
}
