package com.bravetor.zontes;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start of the app here: Robolectric plays the Android host and launches MainActivity, then
 * this prints what the main screen shows. Not part of the test run (README: start command).
 * -Dtab=N starts on tab N, as the launcher's TabIndex extra does.
 */
@RunWith(RobolectricTestRunner.class)
public class StartMain {

	@Test
	public void start() {
		Intent intent = new Intent().putExtra("TabIndex", Integer.getInteger("tab", 0));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		ViewGroup tabs = activity.findViewById(R.id.bmv_main);
		StringBuilder words = new StringBuilder();
		for (int i = 0; i < tabs.getChildCount(); i++) {
			TextView word = (TextView) ((ViewGroup) tabs.getChildAt(i)).getChildAt(0);
			words.append(word.isSelected() ? " [" + word.getText() + "]" : " " + word.getText());
		}
		System.out.println("bottom menu:" + words + "   ([ ] = current tab)");
		ViewGroup pages = activity.findViewById(R.id.frm_main);
		for (int i = 0; i < pages.getChildCount(); i++) {
			if (pages.getChildAt(i).getVisibility() == View.VISIBLE) {
				System.out.println("page loaded: " + ((WebView) pages.getChildAt(i)).getUrl());
			}
		}
	}
}
