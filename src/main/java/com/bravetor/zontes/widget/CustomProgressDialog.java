package com.bravetor.zontes.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * <p>页面加载中的进度对话框</p>
 */
public class CustomProgressDialog extends ProgressDialog {

	public CustomProgressDialog(Context context) {
		super(context);
	}

	public static CustomProgressDialog createDialog(Context context) {
		return new CustomProgressDialog(context);
	}
}
