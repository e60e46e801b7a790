package com.bravetor.zontes;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * <p>全屏浏览图片，从index开始，左右滑动</p>
 */
public class ImageDetailActivity extends Activity {

	private List<String> mPictures;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPictures = getIntent().getStringArrayListExtra("pictures");
		ViewPager viewPager = new ViewPager(this);
		viewPager.setBackgroundColor(Color.BLACK);
		viewPager.setAdapter(new PicturePagerAdapter());
		viewPager.setCurrentItem(getIntent().getIntExtra("index", 0));
		setContentView(viewPager);
	}

	private class PicturePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mPictures.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(ImageDetailActivity.this);
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			loadPicture(imageView, mPictures.get(position));
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	//后台线程加载图片
	private void loadPicture(final ImageView imageView, final String url) {
		new Thread(new Runnable() {
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					try {
						final Bitmap bitmap = BitmapFactory.decodeStream(in);
						runOnUiThread(new Runnable() {
							public void run() {
								imageView.setImageBitmap(bitmap);
							}
						});
					} finally {
						in.close();
					}
				} catch (IOException e) {
					Log.e("exception", "ImageDetailActivity.loadPicture" + e.toString());
				}
			}
		}).start();
	}
}
