package com.bravetor.zontes.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * <p>底部菜单：租车、车友、买车、二手车、我的</p>
 */
public class BottomMenuView extends LinearLayout {

	public interface OnTabChangeListener {
		void onTabChange(int tabIndex);
	}

	private static final String[] TAB_NAMES = {"租车", "车友", "买车", "二手车", "我的"};
	private static final int COLOR_NORMAL = Color.GRAY;
	private static final int COLOR_SELECTED = 0xff1976d2;
	// 未读消息小红点所在的车友TAB
	private static final int FRIENDS_TAB = 1;

	private TextView[] mTabs = new TextView[TAB_NAMES.length];
	private View mRedPoint;
	private OnTabChangeListener mListener;

	public BottomMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		for (int i = 0; i < TAB_NAMES.length; i++) {
			final int index = i;
			FrameLayout tab = new FrameLayout(context);
			mTabs[i] = new TextView(context);
			mTabs[i].setText(TAB_NAMES[i]);
			mTabs[i].setTextColor(COLOR_NORMAL);
			tab.addView(mTabs[i], new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentTab(index);
				}
			});
			addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}

		GradientDrawable point = new GradientDrawable();
		point.setShape(GradientDrawable.OVAL);
		point.setColor(Color.RED);
		mRedPoint = new View(context);
		mRedPoint.setBackground(point);
		mRedPoint.setVisibility(GONE);
		int size = (int) (8 * getResources().getDisplayMetrics().density);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT);
		params.setMargins(0, size, size * 2, 0);
		((FrameLayout) getChildAt(FRIENDS_TAB)).addView(mRedPoint, params);
	}

	public void setOnTabChangeListener(OnTabChangeListener listener) {
		mListener = listener;
	}

	public void setCurrentTab(int index) {
		for (int i = 0; i < mTabs.length; i++) {
			mTabs[i].setTextColor(i == index ? COLOR_SELECTED : COLOR_NORMAL);
			mTabs[i].setSelected(i == index);
		}
		if (mListener != null) {
			mListener.onTabChange(index);
		}
	}

	public void showRedPoint() {
		mRedPoint.setVisibility(VISIBLE);
	}

	public void hideRedPoint() {
		mRedPoint.setVisibility(GONE);
	}

	public boolean getRedPoint() {
		return mRedPoint.getVisibility() == VISIBLE;
	}
}
