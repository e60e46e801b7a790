/*
 * Replacement for the photo picker library (not served by any registry): an Intent for the
 * system content picker. It picks images, or videos after setSelectVideo(true); several only
 * when setMaxTotal is over 1. The system picker decides itself whether it offers the camera.
 */
package com.photopicker.intent;

import android.content.Context;
import android.content.Intent;

import com.photopicker.bean.SelectModel;

public class PhotoPickerIntent extends Intent {

	public PhotoPickerIntent(Context context) {
		super(Intent.ACTION_GET_CONTENT);
		addCategory(Intent.CATEGORY_OPENABLE);
		setType("image/*");
	}

	public void setSelectModel(SelectModel selectModel) {
	}

	public void setSelectVideo(boolean selectVideo) {
		setType(selectVideo ? "video/*" : "image/*");
	}

	public void setShowCarema(boolean showCarema) {
	}

	public void setMaxTotal(int maxTotal) {
		putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxTotal > 1);
	}
}
