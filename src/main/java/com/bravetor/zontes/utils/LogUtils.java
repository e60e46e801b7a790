package com.bravetor.zontes.utils;

import android.content.Context;
import android.widget.Toast;

public class LogUtils {

	public static void toast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
